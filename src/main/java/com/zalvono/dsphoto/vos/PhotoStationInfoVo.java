/*
 * Server settings response. data holds a PhotoStationInfo with version, title, default sort field
 * and direction, home category, virtual-tag switches and a set of permission flags. Social upload,
 * guest upload, social share, original download and album download start enabled. Search hiding,
 * large-file support, GPS hiding and name-only folder sort start off. VirtualTagInfo carries the
 * three virtual tag switches and is Serializable.
 */
package com.zalvono.dsphoto.vos;

import java.io.Serializable;

public class PhotoStationInfoVo extends BaseVo {

    public static class PhotoStationInfo {
        private String version;
        private String version_string;
        private String title;
        /**
         * Sort field and direction are raw strings; nothing here checks their values.
         */
        private String sort_by;
        private String sort_direction;
        private String home_category;
        private VirtualTagInfo virtual_tag;
        /**
         * Kept as a plain string; no parsing happens in this class.
         */
        private String external_host_quickconnect;

        /**
         * No initializer here; the constructor turns the three social flags on, and hide_search
         * stays false until set.
         */
        private boolean hide_search;
        private boolean allow_social_upload;
        private boolean allow_social_upload_guest;
        private boolean allow_social_share;
        /**
         * Both download permissions default to true through field initializers, which run before
         * the constructor body.
         */
        private boolean allow_download_orig = true;
        private boolean allow_download_album = true;
        /**
         * These three are false by default, as any boolean left unassigned would be.
         */
        private boolean support_large_file = false;
        private boolean hide_gps_from_normal_user = false;
        private boolean folder_sort_only_name = false;

        /**
         * Enables social upload, guest upload and social share for every instance built through
         * this constructor.
         */
        public PhotoStationInfo() {
            allow_social_upload = true;
            allow_social_upload_guest = true;
            allow_social_share = true;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * version and version_string are separate fields with separate accessors; neither is
         * derived from the other.
         */
        public String getVersionString() {
            return this.version_string;
        }

        public void setVersionString(String version_string) {
            this.version_string = version_string;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSortBy() {
            return sort_by;
        }

        public void setSortBy(String sort_by) {
            this.sort_by = sort_by;
        }

        public String getSortDirection() {
            return sort_direction;
        }

        public void setSortDirection(String sort_direction) {
            this.sort_direction = sort_direction;
        }

        public boolean isAllowDownloadOrig() {
            return allow_download_orig;
        }

        public void setAllowDownloadOrig(boolean allow_download_orig) {
            this.allow_download_orig = allow_download_orig;
        }

        public String getHomeCategory() {
            return home_category;
        }

        public void setHomeCategory(String home_category) {
            this.home_category = home_category;
        }

        public boolean isHideSearch() {
            return hide_search;
        }

        public void setHideSearch(boolean hide_search) {
            this.hide_search = hide_search;
        }

        public VirtualTagInfo getVirtualTag() {
            return virtual_tag;
        }

        /**
         * Replaces the whole VirtualTagInfo object, not single switches inside it.
         */
        public void setVirtual_tag(VirtualTagInfo virtual_tag) {
            this.virtual_tag = virtual_tag;
        }

        public String getExternalHostQuickconnect() {
            return external_host_quickconnect;
        }

        public void setExternalHostQuickconnect(String external_host_quickconnect) {
            this.external_host_quickconnect = external_host_quickconnect;
        }

        public boolean isAllowSocialUpload() {
            return allow_social_upload;
        }

        public void setIsAllowSocialUpload(boolean allow_social_upload) {
            this.allow_social_upload = allow_social_upload;
        }

        public boolean isAllowSocialUploadGuest() {
            return allow_social_upload_guest;
        }

        public void setIsAllowSocialUploadGuest(boolean allow_social_upload_guest) {
            this.allow_social_upload_guest = allow_social_upload_guest;
        }

        public boolean isAllowSocialShare() {
            return allow_social_share;
        }

        public void setIsAllowSocialShare(boolean allow_social_share) {
            this.allow_social_share = allow_social_share;
        }

        public boolean isAllowDownloadAlbum() {
            return allow_download_album;
        }

        public void setIsAllowDownloadAlbum(boolean allow_download_album) {
            this.allow_download_album = allow_download_album;
        }

        public boolean isSupportLargeFile() {
            return support_large_file;
        }

        /**
         * Stores into support_large_file, which isSupportLargeFile reads.
         */
        public void setIsSupportLargeFile(boolean supprt_large_file) {
            this.support_large_file = supprt_large_file;
        }

        /**
         * hide_gps_from_normal_user has no setter, so the only value this class itself gives it is
         * false.
         */
        public boolean isHideGPSFromUser() {
            return hide_gps_from_normal_user;
        }

        /**
         * Also has no setter; within this class the flag only ever holds its false default.
         */
        public boolean isFolder_sort_only_name() {
            return folder_sort_only_name;
        }
    }

    private PhotoStationInfo data;

    public PhotoStationInfo getData() {
        return data;
    }

    public void setData(PhotoStationInfo data) {
        this.data = data;
    }

    /**
     * Serializable with a fixed serialVersionUID, so serialized instances stay readable as long as
     * that UID is left unchanged.
     */
    public static class VirtualTagInfo implements Serializable {
        private static final long serialVersionUID = -5790969296732437974L;

        private boolean people_tag;
        private boolean geo_tag;
        private boolean desc_tag;

        public boolean isPeopleTag() {
            return people_tag;
        }

        public void setIsPeopleTag(boolean peopleTag) {
            this.people_tag = peopleTag;
        }

        /**
         * Getter for geo_tag; setIsGeoTag is its setter.
         */
        public boolean isGeoTaag() {
            return geo_tag;
        }

        public void setIsGeoTag(boolean geoTag) {
            this.geo_tag = geoTag;
        }

        public boolean isDescTag() {
            return desc_tag;
        }

        public void setIsDescTag(boolean descTag) {
            this.desc_tag = descTag;
        }
    }
}
