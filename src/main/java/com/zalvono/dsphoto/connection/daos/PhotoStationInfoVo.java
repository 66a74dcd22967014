/*
 * Gson model of the server's info response: the "data" object becomes PhotoStationInfo, carrying
 * title, version strings, sort settings, download and social-share policy flags, search and GPS
 * visibility flags, an external QuickConnect host and a VirtualTagInfo saying which virtual tag
 * kinds (geo, people, description) are enabled. Several flags have field initializers, so a key
 * the response omits keeps that default instead of reading false.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoStationInfoVo extends BaseVo {
    @SerializedName("data")
    private PhotoStationInfo data;

    public PhotoStationInfo getData() {
        return data;
    }

    /**
     * Implements Serializable, so an instance can be written with Java serialization apart from
     * the enclosing response.
     */
    public static class VirtualTagInfo implements Serializable {
        @SerializedName("geo_tag")
        private boolean geo_tag;
        @SerializedName("people_tag")
        private boolean people_tag;
        @SerializedName("desc_tag")
        private boolean desc_tag;

        public boolean isPeopleTag() {
            return people_tag;
        }

        public boolean isGeoTag() {
            return geo_tag;
        }

        public boolean isDescTag() {
            return desc_tag;
        }
    }

    public static class PhotoStationInfo {
        @SerializedName("title")
        private String title;
        @SerializedName("version")
        private String version;
        @SerializedName("version_string")
        private String version_string;
        @SerializedName("sort_by")
        private String sort_by;
        @SerializedName("sort_direction")
        private String sort_direction;
        /**
         * The five policy flags below start as true: Gson only overwrites fields whose keys are
         * present, so a response lacking one of these keys is read as allowing that action.
         */
        @SerializedName("allow_download_orig")
        private boolean allow_download_orig = true;
        @SerializedName("allow_social_share")
        private boolean allow_social_share = true;
        @SerializedName("allow_social_upload")
        private boolean allow_social_upload = true;
        @SerializedName("allow_social_upload_guest")
        private boolean allow_social_upload_guest = true;
        @SerializedName("allow_download_album")
        private boolean allow_download_album = true;
        @SerializedName("home_category")
        private String home_category;
        @SerializedName("hide_search")
        private boolean hide_search;
        @SerializedName("virtual_tag")
        private VirtualTagInfo virtual_tag;
        @SerializedName("external_host_quickconnect")
        private String external_host_quickconnect;
        /**
         * These two start as false, so an absent key reads as large files unsupported and GPS not
         * hidden.
         */
        @SerializedName("support_large_file")
        private boolean support_large_file = false;
        @SerializedName("hide_gps_from_normal_user")
        private boolean hide_gps_from_normal_user = false;

        public String getVersion() {
            return version;
        }

        /**
         * The only setter here; version can be replaced after parsing while every other field
         * keeps the value the response gave.
         */
        public void setVersion(String version) {
            this.version = version;
        }

        public boolean isAllowDownloadOrig() {
            return allow_download_orig;
        }

        public boolean isHideSearch() {
            return hide_search;
        }

        public VirtualTagInfo getVirtualTag() {
            return virtual_tag;
        }

        public String getExternalHostQuickconnect() {return external_host_quickconnect;}

        public boolean isAllowSocialUpload() {
            return allow_social_upload;
        }

        public boolean isAllowSocialUploadGuest() {
            return allow_social_upload_guest;
        }

        public boolean isAllowSocialShare() {
            return allow_social_share;
        }

        public boolean isAllowDownloadAlbum() {
            return allow_download_album;
        }

        public boolean isSupportLargeFile() {
            return support_large_file;
        }

        public boolean isHideGPSFromUser() {
            return hide_gps_from_normal_user;
        }
    }
}
