package com.zalvono.dsphoto.vos;

import java.util.List;

/**
 * Smart album listing; the items arrive under "smart_albums" instead of "items".
 */
public class SmartAlbumContentVo extends BaseVo {
    private AlbumContent data;

    public AlbumContent getData() {
        return data;
    }

    public static class AlbumContent {
        private int total;
        private int offset;
        private List<BasicItem> smart_albums;

        public int getTotal() {
            return total;
        }

        public List<BasicItem> getSmart_albums() {
            return smart_albums;
        }
    }
}
