/*
 * Gson response for an album's contents: BaseVo's success and error plus a data object whose
 * getItems returns the BasicItem list read from the items key.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumContentVo extends BaseVo {
    @SerializedName("data")
    private AlbumContent data;

    public AlbumContent getData() {
        return data;
    }

    public static class AlbumContent extends VirtualAlbumContentVo.VirtualAlbumContent {
        @SerializedName("items")
        private List<BasicItem> items;

        @Override
        public List<BasicItem> getItems() {
            return items;
        }
    }
}
