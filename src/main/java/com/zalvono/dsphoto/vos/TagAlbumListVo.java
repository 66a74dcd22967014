/*
 * JSON reply of a tag listing, whose data object carries the total count, an offset and the tags.
 */
package com.zalvono.dsphoto.vos;

import java.util.List;

public class TagAlbumListVo extends BaseVo {
    private TagAlbumList data;

    public TagAlbumList getData() {
        return data;
    }

    public static class TagAlbumList {
        private int total;
        private int offset;
        /**
         * Tags are read as BasicItem, the same type the album listings use for their items.
         */
        private List<BasicItem> tags;

        public int getTotal() {
            return total;
        }

        /**
         * Null when the response has no "tags" key.
         */
        public List<BasicItem> getTags() {
            return tags;
        }
    }
}
