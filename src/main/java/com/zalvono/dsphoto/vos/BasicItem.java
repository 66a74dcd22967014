/*
 * Holds one server item as Gson fills it. The id, type and name sit at the top, the item's details
 * in info, and the optional per-request extras in additional (thumbnails, EXIF, sorting, video
 * streams and codec, permissions, file path, album date). Nested classes mirror nested JSON
 * objects, and every one of them is Serializable, so a whole item graph can go through Java
 * serialization. Getters return the stored references, so keys missing from a reply reach callers
 * as null or as Java defaults. Only ThumbSize.getSig and Additional.getThumbMTime turn absent or
 * empty values into null themselves.
 */
package com.zalvono.dsphoto.vos;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One Gson-mapped class stands for every server item kind (album, photo, video, smart, tag); the
 * "type" field tells which. Field names are the JSON keys. Serializable because the items built
 * from it keep it, and Room stores its info and additional parts as Gson text.
 */
public class BasicItem implements Serializable {

    /**
     * Only stored here; no member of this class reads it to pick fields, so callers check it
     * before relying on kind-specific parts such as video_quality.
     */
    private String type;
    private String id;
    private String public_share_url;
    /**
     * Both setThumbnailStatus and setThumbnail_status write this one field, and both getters read
     * it, so the two namings stay in step.
     */
    private String thumbnail_status;
    private String name;
    /**
     * One ItemInfo serves every kind. Fields a kind does not send keep their Java defaults (0,
     * false, null), except rating, which starts at -1.
     */
    private ItemInfo info;
    /**
     * Filled only with the parts the request asked for; each part inside may itself be null.
     */
    private Additional additional;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Smart and tag albums carry their display name here; albums and media use info instead.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null when the response has no "info" object.
     */
    public ItemInfo getInfo() {
        return info;
    }

    public void setInfo(ItemInfo info) {
        this.info = info;
    }

    /**
     * Null when the request asked for no additional data.
     */
    public Additional getAdditional() {
        return additional;
    }

    public void setAdditional(Additional additional) {
        this.additional = additional;
    }

    public String getThumbnailStatus() {
        return thumbnail_status;
    }

    public void setThumbnailStatus(String thumbnailStatus) {
        this.thumbnail_status = thumbnailStatus;
    }

    public String getThumbnail_status() {
        return thumbnail_status;
    }

    public void setThumbnail_status(String thumbnail_status) {
        this.thumbnail_status = thumbnail_status;
    }

    /**
     * Reads the same field as getPublic_share_url.
     */
    public String getPublicShareUrl() {
        return public_share_url;
    }

    public String getPublic_share_url() {
        return public_share_url;
    }

    public void setPublic_share_url(String public_share_url) {
        this.public_share_url = public_share_url;
    }

    public static class ItemInfo implements Serializable {
        private String name;
        private String title;

        /**
         * Albums: "public", "private" or "password".
         */
        private String type;

        /**
         * -1 when the server leaves out the rating.
         */
        private int rating = -1;

        // Photo
        private int resolutionx;
        /**
         * 0 when the reply leaves it out, so code dividing resolutionx by it must handle 0.
         */
        private int resolutiony;
        /**
         * A long, so file sizes above 2147483647 bytes still fit.
         */
        private long size;

        private String description;

        private boolean rotated;

        /**
         * Both dates stay the server's text; nothing here parses them.
         */
        private String createdate;
        private String takendate;

        private String hits;

        private String sharepath;

        /**
         * Video length as text; its first token is the number of seconds.
         */
        private String duration;

        /**
         * The same Gps type that PhotoExif uses, with coordinates as doubles.
         */
        private Gps gps;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * There is no setter, so an item built in code keeps -1 unless Gson filled it.
         */
        public int getRating() {
            return rating;
        }

        public int getResolutionx() {
            return resolutionx;
        }

        public void setResolutionx(int resolutionx) {
            this.resolutionx = resolutionx;
        }

        public int getResolutiony() {
            return resolutiony;
        }

        public void setResolutiony(int resolutiony) {
            this.resolutiony = resolutiony;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setRotated(boolean rotated) {
            this.rotated = rotated;
        }

        public String getCreatedate() {
            return createdate;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public String getTakendate() {
            return takendate;
        }

        public void setTakendate(String takendate) {
            this.takendate = takendate;
        }

        public String getSharepath() {
            return sharepath;
        }

        public void setSharepath(String sharepath) {
            this.sharepath = sharepath;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        /**
         * Video position; null when the server sends none.
         */
        public Gps getGps() {
            return gps;
        }
    }

    /**
     * One thumbnail size. Only mtime has a getter; the resolutions are filled only by Gson.
     */
    @SuppressWarnings("unused")
    public static class Thumb implements Serializable {
        private int resolutionx;
        /**
         * The JSON key is spelled "resolutioy", so it must stay as it is to match the server.
         */
        @SerializedName("resolutioy")
        private int resolutiony;
        private String mtime;

        /**
         * Additional.getThumbMTime passes on this value from the small size.
         */
        public String getMtime() {
            return mtime;
        }
    }

    public static class ThumbSize implements Serializable {
        private String sig;
        private Thumb small;
        private Thumb large;

        /**
         * TextUtils.isEmpty covers both null and "", so callers need only test the result for
         * null.
         */
        public String getSig() {
            // An empty signature is treated as absent.
            return TextUtils.isEmpty(sig) ? null : sig;
        }

        public Thumb getSmall() {
            return small;
        }

        public void setSmall(Thumb small) {
            this.small = small;
        }

        public void setLarge(Thumb large) {
            this.large = large;
        }
    }

    /**
     * EXIF values of a photo, each kept as the server's string, plus an optional position.
     */
    public static class PhotoExif implements Serializable {
        private String takendate;
        private String camera;
        /**
         * The accessors getCameraModel and setCameraModel use camel case; the field keeps the
         * underscore of its JSON key.
         */
        private String camera_model;
        private String exposure;
        private String aperture;
        private String iso;
        private Gps gps;

        public String getTakenDate() {
            return takendate;
        }

        public void setTakenDate(String takendate) {
            this.takendate = takendate;
        }

        public String getCamera() {
            return camera;
        }

        public void setCamera(String camera) {
            this.camera = camera;
        }

        public String getCameraModel() {
            return camera_model;
        }

        public void setCameraModel(String camera_model) {
            this.camera_model = camera_model;
        }

        public String getExposure() {
            return exposure;
        }

        public void setExposure(String exposure) {
            this.exposure = exposure;
        }

        public String getAperture() {
            return aperture;
        }

        public void setAperture(String aperture) {
            this.aperture = aperture;
        }

        public String getISO() {
            return iso;
        }

        public void setISO(String iso) {
            this.iso = iso;
        }

        /**
         * Null when the photo has no position.
         */
        public Gps getGps() {
            return gps;
        }

        public void setGps(Gps gps) {
            this.gps = gps;
        }
    }

    /**
     * The extras a request can ask for. Each object part is null when it was not asked for or not
     * sent.
     */
    public static class Additional implements Serializable {
        private ThumbSize thumb_size;
        private PhotoExif photo_exif;
        private AlbumSorting album_sorting;
        /**
         * An ArrayList, which is Serializable, so the quality list is written along with the item;
         * null when not requested.
         */
        private ArrayList<VideoQuality> video_quality;
        private VideoCodec video_codec;
        private AlbumPermission album_permission;
        /**
         * Path of the file on the server; its extension tells the video format.
         */
        private String file_location;
        /**
         * 0 when the server leaves it out.
         */
        private long album_createdate;

        /**
         * The mtime of the small thumbnail is used for every thumbnail type.
         */
        public String getThumbMTime() {
            // Each step returns null at the first missing level. A reply without thumb_size, or
            // with thumb_size but no small entry, gives null instead of an exception.
            if (thumb_size == null) return null;
            if (thumb_size.getSmall() == null) return null;
            return thumb_size.getSmall().getMtime();
        }

        public ThumbSize getThumb_size() {
            return thumb_size;
        }

        public PhotoExif getPhotoExif() {
            return photo_exif;
        }

        public void setPhotoExif(PhotoExif photoExif) {
            this.photo_exif = photoExif;
        }

        public void setAlbumSorting(AlbumSorting albumSorting) {
            this.album_sorting = albumSorting;
        }

        /**
         * Returns the stored list itself, so a caller's changes to it show up in this item.
         */
        public ArrayList<VideoQuality> getVideoQuality() {
            return video_quality;
        }

        public void setVideoQuality(ArrayList<VideoQuality> videoQuality) {
            this.video_quality = videoQuality;
        }

        public VideoCodec getVideoCodec() {
            return video_codec;
        }

        public void setVideoCodec(VideoCodec videoCodec) {
            this.video_codec = videoCodec;
        }

        /**
         * Null when the request did not ask for album_permission.
         */
        public AlbumPermission getAlbumPermission() {
            return album_permission;
        }

        /**
         * Null when the reply has no "file_location" key.
         */
        public String getFile_location() {
            return file_location;
        }

        public long getAlbum_createdate() {
            return album_createdate;
        }
    }

    /**
     * Sort settings of an album. The class has only setters, so its values come from Gson or from
     * code that builds an item.
     */
    @SuppressWarnings("unused")
    public static class AlbumSorting implements Serializable {
        /**
         * sort_by and sort_direction are kept as text, with no check against allowed values.
         */
        private String sort_by;
        private boolean sort_customized;
        private String sort_direction;

        public void setSortBy(String sortBy) {
            this.sort_by = sortBy;
        }

        public void setSortCustomized(boolean sortCustomized) {
            this.sort_customized = sortCustomized;
        }

        public void setSortDirection(String sortDirection) {
            this.sort_direction = sortDirection;
        }
    }

    /**
     * Rights of the signed-in user on one album (or, from checkauth, on the top level).
     */
    @SuppressWarnings("unused")
    public static class AlbumPermission implements Serializable {
        private boolean browse;
        private boolean upload;
        private boolean manage;

        /**
         * Primitive, so a reply that omits "upload" reads as false, the same as an explicit false.
         */
        public boolean isUpload() {
            return upload;
        }

        public boolean isManage() {
            return manage;
        }
    }

    @SuppressWarnings("unused")
    public static class VideoQuality implements Serializable {
        /**
         * Static, so Gson skips it; it matters only to Java serialization, where a stored object
         * with a different value fails to load.
         */
        private static final long serialVersionUID = 2079434864320205288L;
        /**
         * Sent as quality_id when streaming; null stands for the original stream.
         */
        private String id;
        private int resolutionx;
        private int resolutiony;

        private String vcodec;
        private long video_bitrate;

        private String acodec;
        private long audio_bitrate;
        private String container;
        private String profile_name;

        /**
         * Bit rate of this stream as the server sends it; 0 when absent.
         */
        public long getVideoBitrate() {
            return video_bitrate;
        }

        public void setVideoBitrate(long videoBitrate) {
            this.video_bitrate = videoBitrate;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContainer() {
            return container;
        }

        public void setContainer(String container) {
            this.container = container;
        }
    }

    /**
     * The original encoding of a video.
     */
    @SuppressWarnings("unused")
    public static class VideoCodec implements Serializable {
        /**
         * Same rule as in VideoQuality: static and ignored by Gson, but fixing it ties serialized
         * objects to this value.
         */
        private static final long serialVersionUID = -1061365504310749490L;
        private int resolutionx;
        private int resolutiony;

        private String vcodec;
        private long video_bitrate;

        private String acodec;
        private long audio_bitrate;
        private String container;

        /**
         * Camel-case accessors over the lowercase JSON fields resolutionx and resolutiony; 0 when
         * absent.
         */
        public int getResolutionX() {
            return resolutionx;
        }

        public void setResolutionX(int resolutionX) {
            this.resolutionx = resolutionX;
        }

        public int getResolutionY() {
            return resolutiony;
        }

        public void setResolutionY(int resolutionY) {
            this.resolutiony = resolutionY;
        }

        /**
         * Spelled getVideoBitRate here but getVideoBitrate in VideoQuality; each reads its own
         * class's video_bitrate.
         */
        public long getVideoBitRate() {
            return video_bitrate;
        }

        public String getContainer() {
            return container;
        }

        public void setContainer(String container) {
            this.container = container;
        }
    }

    /**
     * A Gps object is null when the reply has none, but a missing lat or lng inside a present
     * object reads as 0.0.
     */
    public static class Gps implements Serializable {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
