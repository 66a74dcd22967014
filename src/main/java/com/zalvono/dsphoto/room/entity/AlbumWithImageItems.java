/*
 * Holds an immutable pair of parent id and image id; both are fixed in the constructor and may be
 * null.
 */
package com.zalvono.dsphoto.room.entity;

public class AlbumWithImageItems {
    private final String parentId;

    private final String imageId;

    public AlbumWithImageItems(final String parentId, final String imageId) {
        this.parentId = parentId;
        this.imageId = imageId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getImageId() {
        return imageId;
    }
}
