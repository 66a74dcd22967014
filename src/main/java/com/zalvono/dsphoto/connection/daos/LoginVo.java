/*
 * Gson model of a login response: the "data" object becomes a LoginInfo holding session id, user
 * name, admin flag, per-album permission and comment and public-share flags, of which only the
 * admin flag, public-share flag and permission have getters.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

public class LoginVo extends BaseVo {
    @SerializedName("data")
    private LoginInfo data;

    public LoginInfo getData() {
        return data;
    }

    public static class LoginInfo {
        @SerializedName("username")
        private String username;
        @SerializedName("sid")
        private String sid;
        @SerializedName("is_admin")
        private boolean is_admin;
        @SerializedName("permission")
        private PermissionVo.AlbumPermission permission;
        @SerializedName("allow_comment")
        private boolean allow_comment;

        @SerializedName("allow_public_share")
        private boolean allow_public_share;

        public boolean isAdmin() {
            return is_admin;
        }

        public boolean isAllowPublicShare() {
            return allow_public_share;
        }

        public PermissionVo.AlbumPermission getPermission() {
            return permission;
        }
    }
}
