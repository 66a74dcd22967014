/*
 * Gson model of a tag album listing: "data" takes total and offset from VirtualAlbumContent and
 * reads its items from the "tags" array.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagAlbumContentVo extends BaseVo {
    @SerializedName("data")
    private TagAlbumContent data;

    public TagAlbumContent getData() {
        return data;
    }

    public static class TagAlbumContent extends VirtualAlbumContentVo.VirtualAlbumContent {
        @SerializedName("tags")
        private List<BasicItem> items;

        @Override
        public List<BasicItem> getItems() {
            return items;
        }
    }
}
