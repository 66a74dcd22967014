/*
 * Represents the location tag category as a browseable tag list: id and tag type are both
 * GEO_TYPE, the localized title comes from DaoUtils, getImageUrl gives null for any size, and the
 * item type is TYPE_TAG_LIST.
 */
package com.zalvono.dsphoto.connection.MockDaos;

import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;
import com.zalvono.dsphoto.connection.daos.DaoUtils;

public class GeoTagAlbumItem implements BrowseableItem, TagAlbum {

    @Override
    public String getTitle() {
        return DaoUtils.getTagNameFromType(getTagType());
    }

    @Override
    public String getId() {
        return GEO_TYPE;
    }

    @Override
    public String getImageUrl(int type) {
        return null;
    }

    @Override
    public String getTagType() {
        return GEO_TYPE;
    }

    @Override
    public String getType() {
        return BasicItem.TYPE_TAG_LIST;
    }
}
