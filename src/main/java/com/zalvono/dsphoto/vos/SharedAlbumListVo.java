/*
 * Paged shared-album listing: data holds a total count, an offset and the items of this response.
 */
package com.zalvono.dsphoto.vos;

import java.util.List;

public class SharedAlbumListVo extends BaseVo {
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * Plain ints that read as 0 when never assigned.
         */
        private int total;
        private int offset;
        private List<SharedAlbumContentVo> items;

        public int getTotal() {
            return this.total;
        }

        public int getOffset() {
            return this.offset;
        }

        /**
         * Returned by reference, or null if never assigned.
         */
        public List<SharedAlbumContentVo> getItems() {
            return this.items;
        }
    }
}
