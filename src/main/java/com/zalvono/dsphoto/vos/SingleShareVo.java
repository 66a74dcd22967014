/*
 * Share state of a single item: whether it is shared, and its public URL.
 */
package com.zalvono.dsphoto.vos;

public class SingleShareVo extends BaseVo {

    private SingleLink data;

    public SingleLink getData() {
        return data;
    }

    public class SingleLink {
        private boolean is_shared;
        /**
         * Null until assigned; no check links it to is_shared.
         */
        private String public_share_url;

        public boolean isShared() {
            return is_shared;
        }

        public String getPublicShareUrl() {
            return public_share_url;
        }
    }
}
