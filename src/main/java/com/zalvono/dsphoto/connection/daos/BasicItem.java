/*
 * Models one item parsed by Gson from JSON through the @SerializedName fields: a photo, video,
 * album, smart album or tag, told apart only by the type string. Because it implements every item
 * interface, one object can be handed to album, photo and video code; getters valid for only some
 * types first check the type with the static is* helpers and otherwise throw IllegalStateException
 * with a message from createIncorrectTypeMessage. Nested classes mirror the info and additional
 * JSON objects, and thumbnail and video URLs are built by ConnectionManager from the id plus
 * thumbnail mtime, signature and the chosen video quality.
 */
package com.zalvono.dsphoto.connection.daos;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BasicItem implements Serializable, BrowseableItem, AlbumItem, VideoItem, PhotoItem {
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_SMART = "smart";
    public static final String TYPE_TAG = "tag";
    public static final String TYPE_TAG_LIST = "tag_list";

    /**
     * Same value ItemInfo.rating starts with, so getRating returns it when parsing never sets the
     * rating.
     */
    public static final int RATING_NOT_EXIST = -1;

    private static final String INCORRECT_TYPE_MESSAGE = "Incorrect Type : %s is not one of %s";

    @SerializedName("type")
    private String type;
    @SerializedName("id")
    private String id;
    @SerializedName("public_share_url")
    private String public_share_url;
    @SerializedName("thumbnail_status")
    private String thumbnail_status;
    @SerializedName("name")
    private String name;
    @SerializedName("info")
    private ItemInfo info;
    @SerializedName("additional")
    private Additional additional;

    /**
     * Identity is the id alone, so a photo and an album sharing an id compare equal; anything that
     * is not a BasicItem, null included, gives false. This item's own id must be non-null, or
     * getId().equals throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BasicItem)) {
            return false;
        }
        BasicItem basicItem = (BasicItem) obj;
        return getId().equals(basicItem.getId());
    }

    /**
     * Albums and media take the title from the info object, smart and tag albums from the
     * top-level name; any other type, such as TYPE_TAG_LIST or a null type, yields null.
     */
    @Override
    public String getTitle() {
        if (isAlbum(this) || isMedia(this)) {
            return info.getTitle();
        } else if (isSmartAlbum(this) || isTagAlbum(this)) {
            return name;
        }
        return null;
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    /**
     * Rating, file name, resolution and size are for photos and videos only; any other type throws
     * IllegalStateException naming both allowed types.
     */
    @Override
    public int getRating() {
        if (!isMedia(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_VIDEO, TYPE_PHOTO}));
        }
        return info.rating;
    }

    @Override
    public String getFileName() {
        if (!isMedia(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_VIDEO, TYPE_PHOTO}));
        }
        // A missing info object gives null here, while getRating and getDescription need info to
        // be present.
        return info == null ? null : info.name;
    }

    @Override
    public String getResolution() {
        if (!isMedia(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_VIDEO, TYPE_PHOTO}));
        }

        // Photos read the size from info, videos from additional.video_codec; 1920 and 1080 give
        // "1920 x 1080". A video lacking either object gives null.
        if (isPhoto(this)) {
            return info == null ? null : info.resolutionx + " x " + info.resolutiony;
        } else {
            if (additional == null || additional.video_codec == null) return null;
            return additional.video_codec.resolutionx + " x " + additional.video_codec.resolutiony;
        }
    }

    @Override
    public String getFileSize() {
        if (!isMedia(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_VIDEO, TYPE_PHOTO}));
        }
        // Integer division truncates to whole kilobytes: 2560 bytes gives "2 KB", and anything
        // under 1024 gives "0 KB".
        return info == null ? null : (info.size / 1024) + " KB";
    }

    /**
     * Without additional data only id and thumb type are passed, with null mtime and signature;
     * otherwise the small thumbnail's mtime and the signature are passed, whatever thumbType is
     * asked for.
     */
    @Override
    public String getImageUrl(int thumbType) {
        return additional == null ? ConnectionManager.getInstance().getThumbUrl(id, thumbType, null, null) :
                ConnectionManager.getInstance().getThumbUrl(id, thumbType, additional.getThumbMTime(), additional.getSig());
    }

    @Override
    public String getVideoUrl() {
        if (!isVideo(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_VIDEO}));
        }
        // The parsed quality list is copied so that appending the source-quality entry leaves
        // additional.video_quality unchanged on the item.
        try {
            // This dirty hack is to get origin quality
            // A fake VideoQuality is created
            List<VideoQuality> videoQualities = new ArrayList<>(additional.video_quality);
            // This entry represents the source encoding: bitrate and container come from
            // video_codec, and its null id means choosing it adds no quality_id to the URL.
            VideoQuality originQuality = new VideoQuality();
            originQuality.video_bitrate = additional.video_codec.video_bitrate;
            originQuality.container = additional.video_codec.container;
            originQuality.id = null;
            videoQualities.add(originQuality);
            // An IOException from ConnectionManager becomes an empty string, so callers get ""
            // rather than null on failure.
            return ConnectionManager.getInstance().getVideoUrl(id, getBiasVideoSuffix(videoQualities));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Turns the chosen id into a query fragment, e.g. id "a" gives "&quality_id=a"; a null id
     * gives "", leaving the URL without a quality parameter.
     */
    private String getBiasVideoSuffix(List<VideoQuality> videoQualities) {
        String qualityId = getBiasVideoId(videoQualities);
        return qualityId == null ? "" : "&quality_id=" + qualityId;
    }

    /**
     * Picks by the speed_first preference: lowest video bitrate when set, otherwise highest.
     * Strict comparisons keep the earliest of equal bitrates, and the appended source entry is
     * last, so it wins only when strictly best. With bitrates 1000 (id "a") and 3000 (source
     * entry), speed_first picks "a", otherwise null comes back.
     */
    private String getBiasVideoId(List<VideoQuality> videoQualities) {
        if (videoQualities == null || videoQualities.size() == 0)
            return null;
        // Read on every call from setting_pref, defaulting to false, so a changed setting applies
        // to the next URL built.
        final boolean speedFirst = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).
                getBoolean("speed_first", false);
        if (speedFirst) {
            VideoQuality smallestVideoQuality = videoQualities.get(0);
            for (VideoQuality quality : videoQualities) {
                if (quality.getVideoBitrate() < smallestVideoQuality.getVideoBitrate()) {
                    smallestVideoQuality = quality;
                }
            }
            return smallestVideoQuality.getId();
        } else {
            VideoQuality biggestVideoQuality = videoQualities.get(0);
            for (VideoQuality quality : videoQualities) {
                if (quality.getVideoBitrate() > biggestVideoQuality.getVideoBitrate()) {
                    biggestVideoQuality = quality;
                }
            }
            return biggestVideoQuality.getId();
        }
    }

    @Override
    public String getTime() {
        if (!isVideo(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_VIDEO}));
        }
        return info == null ? null : info.createdate;
    }

    @Override
    public String getLength() {
        if (!isVideo(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_VIDEO}));
        }
        // Splits the duration in seconds into hours, minutes and seconds, each padded to two
        // digits: 3725 gives "01:02:05". Locale.US keeps ASCII digits.
        return info == null ? null :
                String.format(
                    Locale.US,
                    "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(info.duration),
                    TimeUnit.SECONDS.toMinutes(info.duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(info.duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    @Override
    public String getFormat() {
        if (!isVideo(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_VIDEO}));
        }
        // The container from video_codec, the same one getVideoUrl copies into its source-quality
        // entry.
        return additional == null || additional.video_codec == null ? null : additional.video_codec.container;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Only albums have one; info.getType maps the access string to PUBLIC, PRIVATE, PASSWORD or
     * -1.
     */
    @Override
    public int getAlbumType() {
        if (!isAlbum(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_ALBUM}));
        }
        return info.getType();
    }

    @Override
    public PhotoExif getPhotoExif() {
        if (!isPhoto(this)) {
            throw new IllegalStateException(createIncorrectTypeMessage(new String[]{TYPE_PHOTO}));
        }
        return additional == null ? null : additional.getPhotoExif();
    }

    /**
     * True for the four collection types: album, smart album, tag and tag list.
     */
    public static boolean isMediaCollection(BrowseableItem item) {
        return isAlbum(item) || isSmartAlbum(item) || isTagAlbum(item) || isTagListAlbum(item);
    }

    /**
     * Every type helper calls equals on the constant, so an item with a null type matches none of
     * them instead of throwing.
     */
    public static boolean isAlbum(BrowseableItem item) {
        return TYPE_ALBUM.equals(item.getType());
    }

    public static boolean isSmartAlbum(BrowseableItem item) {
        return TYPE_SMART.equals(item.getType());
    }

    public static boolean isTagAlbum(BrowseableItem item) {
        return TYPE_TAG.equals(item.getType());
    }

    public static boolean isTagListAlbum(BrowseableItem item) {
        return TYPE_TAG_LIST.equals(item.getType());
    }

    public static boolean isPhoto(BrowseableItem item) {
        return TYPE_PHOTO.equals(item.getType());
    }

    public static boolean isVideo(BrowseableItem item) {
        return TYPE_VIDEO.equals(item.getType());
    }

    public static boolean isMedia(BrowseableItem item) {
        return isVideo(item) || isPhoto(item);
    }

    /**
     * E.g. a photo asked for its length gives "Incorrect Type : photo is not one of [video]".
     */
    private String createIncorrectTypeMessage(String[] requiredTypes){
        return String.format(INCORRECT_TYPE_MESSAGE, getType(), Arrays.toString(requiredTypes));
    }

    public static class ItemInfo implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("title")
        private String title;

        @SerializedName("type")
        private String type;

        /**
         * Starts at -1, so a rating missing from the JSON reads as RATING_NOT_EXIST rather than 0.
         */
        @SerializedName("rating")
        private int rating = -1;

        // Photo
        @SerializedName("resolutionx")
        private int resolutionx;
        @SerializedName("resolutiony")
        private int resolutiony;
        @SerializedName("size")
        private long size;

        @SerializedName("description")
        private String description;

        @SerializedName("rotated")
        private boolean rotated;

        @SerializedName("createdate")
        private String createdate;
        @SerializedName("takendate")
        private String takendate;

        @SerializedName("hits")
        private String hits;

        @SerializedName("sharepath")
        private String sharepath;

        @SerializedName("duration")
        private int duration;

        @SerializedName("gps")
        private Gps gps;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Unknown strings give -1; a null type throws NullPointerException, since a switch on a
         * String needs a value.
         */
        int getType() {
            switch (type) {
                case "public":
                    return AlbumItem.PUBLIC;
                case "private":
                    return AlbumItem.PRIVATE;
                case "password":
                    return AlbumItem.PASSWORD;
                default:
                    return -1;
            }
        }
    }

    @SuppressWarnings("unused")
    public static class Thumb implements Serializable {
        @SerializedName("resolutionx")
        private int resolutionx;
        @SerializedName("resolutioy")
        private int resolutiony;
        @SerializedName("mtime")
        private String mtime;

        public String getMTime() {
            return mtime;
        }
    }

    /**
     * Signature plus small and large thumbnail info; only the small one's mtime is read, by
     * Additional.getThumbMTime.
     */
    public static class ThumbSize implements Serializable {
        @SerializedName("sig")
        private String sig;
        @SerializedName("small")
        private Thumb small;
        @SerializedName("large")
        private Thumb large;

        /**
         * Both null and empty come back as null, so ConnectionManager sees one form for an absent
         * signature.
         */
        public String getSig() {
            return TextUtils.isEmpty(sig) ? null : sig;
        }

        public Thumb getSmall(){
            return small;
        }
    }

    @SuppressWarnings("unused")
    public static class PhotoExif implements Serializable {
        @SerializedName("takendate")
        private String takendate;
        @SerializedName("camera")
        private String camera;
        @SerializedName("camera_model")
        private String camera_model;
        @SerializedName("exposure")
        private String exposure;
        @SerializedName("aperture")
        private String aperture;
        @SerializedName("iso")
        private String iso;
        @SerializedName("gps")
        private Gps gps;

        /**
         * Returns seven label and value pairs in fixed order: date, camera, model, exposure,
         * aperture, ISO and GPS. Labels come from string resources; values may be null and are
         * passed on unchanged.
         */
        public List<Pair<String, String>> getAggregatedData(){
            List<Pair<String, String>> aggregatedData = new ArrayList<>();
            aggregatedData.add(new Pair<>(App.getContext().getString(R.string.label_date), takendate));
            aggregatedData.add(new Pair<>(App.getContext().getString(R.string.label_image_camera), camera));
            aggregatedData.add(new Pair<>(App.getContext().getString(R.string.label_image_camera_model), camera_model));
            aggregatedData.add(new Pair<>(App.getContext().getString(R.string.label_image_exposure), exposure));
            aggregatedData.add(new Pair<>(App.getContext().getString(R.string.label_image_aperature), aperture));
            aggregatedData.add(new Pair<>(App.getContext().getString(R.string.label_image_iso), iso));

            // Locale.US gives a dot decimal and %f six places: 25.033 and 121.5654 format as
            // "(25.033000, 121.565400)"; no GPS gives null.
            String gpsString = gps == null ? null : String.format(Locale.US, "(%f, %f)", gps.lat, gps.lng);
            aggregatedData.add(new Pair<>(App.getContext().getString(R.string.label_image_gps), gpsString));

            return aggregatedData;
        }
    }

    /**
     * Mirrors the additional JSON object; any part may be missing, and its getters return null
     * rather than throwing.
     */
    public static class Additional implements Serializable {
        @SerializedName("thumb_size")
        private ThumbSize thumb_size;
        @SerializedName("photo_exif")
        private PhotoExif photo_exif;
        @SerializedName("album_sorting")
        private AlbumSorting album_sorting;
        @SerializedName("video_quality")
        private ArrayList<VideoQuality> video_quality;
        @SerializedName("video_codec")
        private VideoCodec video_codec;
        @SerializedName("album_permission")
        private PermissionVo.AlbumPermission album_permission;

        /**
         * Walks thumb_size then small, giving null at the first missing level.
         */
        public String getThumbMTime() {
            if (thumb_size == null) return null;
            if (thumb_size.getSmall() == null) return null;
            return thumb_size.getSmall().getMTime();
        }

        public String getSig() {
            return thumb_size == null ? null : thumb_size.getSig();
        }

        public PhotoExif getPhotoExif() {
            return photo_exif;
        }
    }

    @SuppressWarnings("unused")
    public static class AlbumSorting implements Serializable {
        @SerializedName("sort_by")
        private String sort_by;
        @SerializedName("sort_customized")
        private boolean sort_customized;
        @SerializedName("sort_direction")
        private String sort_direction;
    }

    /**
     * One converted rendition; getBiasVideoId compares only its video_bitrate and returns its id.
     */
    @SuppressWarnings("unused")
    public static class VideoQuality implements Serializable {
        private static final long serialVersionUID = 2079434864320205288L;
        @SerializedName("id")
        private String id;
        @SerializedName("resolutionx")
        private int resolutionx;
        @SerializedName("resolutiony")
        private int resolutiony;

        @SerializedName("vcodec")
        private String vcodec;
        @SerializedName("video_bitrate")
        private long video_bitrate;

        @SerializedName("acodec")
        private String acodec;
        @SerializedName("audio_bitrate")
        private long audio_bitrate;
        @SerializedName("container")
        private String container;
        @SerializedName("profile_name")
        private String profile_name;

        public long getVideoBitrate(){
            return video_bitrate;
        }

        public String getId(){
            return id;
        }
    }

    /**
     * Source encoding details: getResolution and getFormat read it for videos, and getVideoUrl
     * copies its bitrate and container into the extra quality entry.
     */
    @SuppressWarnings("unused")
    public static class VideoCodec implements Serializable {
        private static final long serialVersionUID = -1061365504310749490L;
        @SerializedName("resolutionx")
        private int resolutionx;
        @SerializedName("resolutiony")
        private int resolutiony;

        @SerializedName("vcodec")
        private String vcodec;
        @SerializedName("video_bitrate")
        private long video_bitrate;

        @SerializedName("acodec")
        private String acodec;
        @SerializedName("audio_bitrate")
        private long audio_bitrate;
        @SerializedName("container")
        private String container;
    }

    @SuppressWarnings("unused")
    public static class Gps implements Serializable {
        @SerializedName("lat")
        private double lat;
        @SerializedName("lng")
        private double lng;
    }
}
