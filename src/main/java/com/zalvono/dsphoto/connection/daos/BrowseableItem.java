/*
 * Shared contract of every browseable item, with two thumbnail size codes.
 */
package com.zalvono.dsphoto.connection.daos;

public interface BrowseableItem {
    int THUMB_TYPE_SMALL = 0;
    int THUMB_TYPE_LARGE = 1;

    String getTitle();
    String getImageUrl(int type);
    String getType();
    String getId();
}
