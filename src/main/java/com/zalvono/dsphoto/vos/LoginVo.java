/*
 * Login response. data holds the session id, username, admin flag and the comment and public-share
 * permissions, plus a nested Permission with browse, upload and manage flags. Each getter and
 * setter maps straight to one field. Some accessor names differ from their field names, such as
 * getUesrname for username and setBrowsble for browse.
 */
package com.zalvono.dsphoto.vos;

public class LoginVo extends BaseVo {
    private LoginInfo data;

    public static class LoginInfo {

        /**
         * Plain booleans default to false and the object fields to null until something assigns
         * them.
         */
        private boolean is_admin;
        private Permission permission;
        private String sid;
        private String username;
        private boolean allow_comment;
        private boolean allow_public_share;

        /**
         * Reads and writes the username field despite the accessor spelling.
         */
        public String getUesrname() {
            return username;
        }

        public void setUesrname(String uesrname) {
            this.username = uesrname;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public boolean isAdmin() {
            return is_admin;
        }

        public void setIsAdmin(boolean is_admin) {
            this.is_admin = is_admin;
        }

        public Permission getPermission() {
            return permission;
        }

        public void setPermission(Permission permission) {
            this.permission = permission;
        }

        public boolean isAllowComment() {
            return allow_comment;
        }

        public void setIsAllowComment(boolean allow_comment) {
            this.allow_comment = allow_comment;
        }

        public boolean isAllowPublicShare() {
            return allow_public_share;
        }

        public void setIsAllowPublicShare(boolean allow_public_share) {
            this.allow_public_share = allow_public_share;
        }
    }

    /**
     * Per-user rights for browsing, uploading and managing; each is false until set.
     */
    public static class Permission {

        private boolean browse;
        private boolean upload;
        private boolean manage;

        public boolean isBrowsable() {
            return browse;
        }

        /**
         * Sets the browse flag that isBrowsable reads.
         */
        public void setBrowsble(boolean browse) {
            this.browse = browse;
        }

        public boolean isUploadable() {
            return upload;
        }

        public void setUploadable(boolean upload) {
            this.upload = upload;
        }

        public boolean isManage() {
            return manage;
        }

        public void setManage(boolean manage) {
            this.manage = manage;
        }
    }

    /**
     * Null until set; nothing here fills it in.
     */
    public LoginInfo getData() {
        return data;
    }

    public void setData(LoginInfo data) {
        this.data = data;
    }
}
