/*
 * Gson model of a smart album listing: "data" takes total and offset from VirtualAlbumContent and
 * reads its items from the "smart_albums" array.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SmartAlbumContentVo extends BaseVo {
    @SerializedName("data")
    private SmartAlbumContent data;

    public SmartAlbumContent getData() {
        return data;
    }

    public static class SmartAlbumContent extends VirtualAlbumContentVo.VirtualAlbumContent {
        @SerializedName("smart_albums")
        private List<BasicItem> items;

        @Override
        public List<BasicItem> getItems() {
            return items;
        }
    }
}
