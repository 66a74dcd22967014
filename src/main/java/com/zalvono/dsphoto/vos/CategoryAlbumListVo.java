package com.zalvono.dsphoto.vos;

import java.util.List;

/**
 * Items of one category: albums, smart albums and tags mixed under "items".
 */
public class CategoryAlbumListVo extends BaseVo {
    private CategoryAlbumList data;

    public CategoryAlbumList getData() {
        return data;
    }

    public static class CategoryAlbumList {
        private int total;
        private int offset;
        private List<BasicItem> items;

        public int getTotal() {
            return total;
        }

        /**
         * Null when the response has no "items" key.
         */
        public List<BasicItem> getItems() {
            return items;
        }
    }
}
