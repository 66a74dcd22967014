/*
 * Represents the people tag category as a browseable tag list: id and tag type are both
 * PEOPLE_TYPE, the localized title comes from DaoUtils, there is no thumbnail, and the item type
 * is TYPE_TAG_LIST.
 */
package com.zalvono.dsphoto.connection.MockDaos;

import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;
import com.zalvono.dsphoto.connection.daos.DaoUtils;

public class PeopleTagAlbumItem implements BrowseableItem, TagAlbum {

    @Override
    public String getTitle() {
        return DaoUtils.getTagNameFromType(getTagType());
    }

    @Override
    public String getId() {
        return PEOPLE_TYPE;
    }

    @Override
    public String getImageUrl(int type) {
        return null;
    }

    @Override
    public String getTagType() {
        return PEOPLE_TYPE;
    }

    @Override
    public String getType() {
        return BasicItem.TYPE_TAG_LIST;
    }
}
