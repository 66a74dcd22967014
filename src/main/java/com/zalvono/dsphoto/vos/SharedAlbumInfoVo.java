/*
 * Response whose data lists shared albums as SharedAlbumContentVo entries.
 */
package com.zalvono.dsphoto.vos;

import java.util.List;

public class SharedAlbumInfoVo extends BaseVo {
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * Null until assigned; the getter returns it as is.
         */
        private List<SharedAlbumContentVo> shared_albums;

        public List<SharedAlbumContentVo> getSharedAlbums() {
            return shared_albums;
        }
    }
}
