/*
 * Pairs a parent id and image id, both fixed at construction, with a mutable photoStationOrder.
 * The DAO in this package writes all three columns and rebuilds a row by calling the constructor,
 * then setPhotoStationOrder.
 */
package com.zalvono.dsphoto.room.entity;

public class AlbumWithImageItemsOrder {
    private final String parentId;

    private final String imageId;

    private int photoStationOrder = -1; // -1 until an order is set

    public AlbumWithImageItemsOrder(final String parentId, final String imageId) {
        this.parentId = parentId;
        this.imageId = imageId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getImageId() {
        return imageId;
    }

    public int getPhotoStationOrder() {
        return photoStationOrder;
    }

    /**
     * Stores any int as given, with no range check.
     */
    public void setPhotoStationOrder(int photoStationOrder) {
        this.photoStationOrder = photoStationOrder;
    }
}
