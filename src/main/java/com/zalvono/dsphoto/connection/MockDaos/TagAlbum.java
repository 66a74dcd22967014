/*
 * Tag category keys shared by the tag list items and DaoUtils.
 */
package com.zalvono.dsphoto.connection.MockDaos;

public interface TagAlbum {
    String PEOPLE_TYPE = "people";
    String GEO_TYPE = "geo";
    String DESC_TYPE = "desc";

    String getTagType();
}
