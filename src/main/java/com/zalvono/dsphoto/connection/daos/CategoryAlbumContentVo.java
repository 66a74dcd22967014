/*
 * Gson response for a category's contents, shaped like AlbumContentVo: BaseVo's success and error,
 * and a data object whose getItems returns the BasicItem list parsed from the items key.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryAlbumContentVo extends BaseVo {
    @SerializedName("data")
    private CategoryAlbumContent data;

    public CategoryAlbumContent getData() {
        return data;
    }

    public static class CategoryAlbumContent extends VirtualAlbumContentVo.VirtualAlbumContent {
        @SerializedName("items")
        private List<BasicItem> items;

        @Override
        public List<BasicItem> getItems() {
            return items;
        }
    }
}
