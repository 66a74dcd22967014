/*
 * Shared base for virtual album listings: total and offset are parsed here, while each subclass
 * binds getItems to its own JSON array key.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VirtualAlbumContentVo {
    public abstract static class VirtualAlbumContent {
        @SerializedName("total")
        private int total;
        @SerializedName("offset")
        private int offset;

        public int getTotal() {
            return total;
        }

        abstract public List<BasicItem> getItems();
    }
}
