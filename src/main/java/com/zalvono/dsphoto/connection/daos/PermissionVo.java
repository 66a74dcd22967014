/*
 * Gson model of a permission response whose "data" object is a UserPermission: session id, user
 * name, admin flag, an AlbumPermission with browse, upload and manage flags, and comment, download
 * and detail flags. UserPermission also has setters for its first five fields, so a parsed object
 * can be altered afterwards.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

public class PermissionVo extends BaseVo {
    @SerializedName("data")
    private UserPermission data;

    public UserPermission getData() {
        return data;
    }

    /**
     * Only the upload flag has a getter; browse and manage are parsed but cannot be read through
     * this class.
     */
    public static class AlbumPermission {
        @SerializedName("browse")
        private boolean browse;
        @SerializedName("upload")
        private boolean upload;
        @SerializedName("manage")
        private boolean manage;

        public boolean isUploadable() {
            return upload;
        }
    }

    public static class UserPermission {
        @SerializedName("sid")
        private String sid;
        @SerializedName("username")
        private String username;
        @SerializedName("is_admin")
        private boolean is_admin;
        @SerializedName("permission")
        private AlbumPermission permission;
        @SerializedName("allow_comment")
        private boolean allow_comment;
        /**
         * Boxed with a null default, so a response without this key yields null from the getter
         * and callers can tell an absent key from an explicit false.
         */
        @SerializedName("allow_download")
        private Boolean allow_download = null;
        /**
         * Same as allow_download: null means the response carried no such key.
         */
        @SerializedName("show_detail")
        private Boolean show_detail = null;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public boolean isIs_admin() {
            return is_admin;
        }

        public void setIs_admin(boolean is_admin) {
            this.is_admin = is_admin;
        }

        public AlbumPermission getPermission() {
            return permission;
        }

        public void setPermission(AlbumPermission permission) {
            this.permission = permission;
        }

        public boolean getAllowComment() {
            return allow_comment;
        }

        public void setAllowComment(boolean allow_comment) {
            this.allow_comment = allow_comment;
        }

        public Boolean getAllowDownload() {
            return allow_download;
        }

        public Boolean getShowDetail() {
            return show_detail;
        }
    }
}
