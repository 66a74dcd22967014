/*
 * Browseable item with an album type code; ItemInfo maps server strings to the first three codes.
 */
package com.zalvono.dsphoto.connection.daos;

public interface AlbumItem extends BrowseableItem {
    int PUBLIC = 0;
    int PRIVATE = 1;
    int PASSWORD = 2;
    int FAKE = 3;
    int FAKE_SHORT = 4;

    int HEADER_ALBUM = 5;
    int HEADER_PHOTO = 6;

    int PLACE_HOLDER = 7;

    int getAlbumType();
}
