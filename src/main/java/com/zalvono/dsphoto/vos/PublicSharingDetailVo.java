/*
 * Public-share details for one item: status, share id, public URL, and start and end times.
 */
package com.zalvono.dsphoto.vos;

public class PublicSharingDetailVo extends BaseVo {

    private Detail data;

    public Detail getData() {
        return data;
    }

    /**
     * Inner class that SharedAlbumContentVo.Additional also uses for its public-share data.
     */
    public class Detail {

        private String share_status;
        private String shareid;
        private String public_share_url;
        /**
         * Times stay strings; nothing here parses or validates them.
         */
        private String start_time;
        private String end_time;

        public String getShareStatus() {
            return share_status;
        }

        public String getShareId() {
            return shareid;
        }

        public String getPublicShareUrl() {
            return public_share_url;
        }

        public String getStartTime() {
            return start_time;
        }

        public String getEndTime() {
            return end_time;
        }
    }
}
