package com.zalvono.dsphoto.vos;

import java.util.List;

/**
 * Reply of an album or photo listing (and of album getinfo): one page of items.
 */
public class AlbumContentVo extends BaseVo {
    private AlbumContent data;

    public AlbumContent getData() {
        return data;
    }

    /**
     * total is the full count on the server and offset the start of this page, so total may exceed
     * the items returned.
     */
    public static class AlbumContent {
        private int total;
        private int offset;
        private List<BasicItem> items;

        public int getTotal() {
            return total;
        }

        /**
         * Null, not empty, when the response has no "items" key.
         */
        public List<BasicItem> getItems() {
            return items;
        }
    }
}
