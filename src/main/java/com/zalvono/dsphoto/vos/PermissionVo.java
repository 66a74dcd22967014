package com.zalvono.dsphoto.vos;

/**
 * Gson wrapper whose "data" holds the signed-in user's permissions (checkauth reply).
 */
public class PermissionVo extends BaseVo {
    private UserPermission data;

    public UserPermission getData() {
        return data;
    }

    /**
     * Unlike the primitive flags, allow_download and show_detail are boxed so callers can tell
     * "not sent by the server" (null) from an explicit false.
     */
    @SuppressWarnings("unused")
    public static class UserPermission {
        private String sid;
        private String username;
        private boolean is_admin;
        private BasicItem.AlbumPermission permission;
        private boolean allow_comment;
        private Boolean allow_download = null;
        private Boolean show_detail = null;

        public String getUsername() {
            return username;
        }

        /**
         * Rights on the top level; null when the reply has no "permission" object.
         */
        public BasicItem.AlbumPermission getPermission() {
            return permission;
        }

        public boolean getAllowComment() {
            return allow_comment;
        }

        /**
         * Returns null when the response omitted "allow_download"; unboxing it directly throws.
         */
        public Boolean getAllowDownload() {
            return allow_download;
        }

        /**
         * Returns null when the response omitted "show_detail"; check before unboxing.
         */
        public Boolean getShowDetail() {
            return show_detail;
        }
    }
}
