/*
 * Holds one album, photo or video entry as a mutable bean: ids, titles, thumbnails in five sizes,
 * sharing and permission flags, counts, timestamps, EXIF data, video data and a dirty flag. Every
 * member besides the constants and constructor is a plain getter or setter with no validation, so
 * a setter stores whatever it is given, null included. Some fields start from fixed defaults:
 * rating -1, publicShareStatus "none", several strings empty, and dirty true.
 */
package com.zalvono.dsphoto.room.entity;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.VideoLink;
import com.zalvono.dsphoto.vos.BasicItem;

import java.util.List;

public class ImageItem{

    /**
     * Initial value of rating; compare against it to tell an item with no rating from one rated 0.
     */
    public static final int RATING_NOT_EXIST = -1;

    /**
     * Size codes for thumbnails; the sequence skips 3, no code in this class reads them, and
     * thumbnails are picked by getter rather than by code.
     */
    public static final int THUMB_SMALL = 0;
    public static final int THUMB_MEDIUM = 1;
    public static final int THUMB_BIG = 2;
    public static final int THUMB_LARGE = 4;
    public static final int THUMB_XLARGE = 5;
    public static final int THUMB_ORIGINAL = 6;

    /**
     * Item type
     */
    public static final int TYPE_ALBUM = 0;

    /**
     * type is a plain int, and nothing here keeps it to TYPE_ALBUM, TYPE_PHOTO or TYPE_VIDEO.
     */
    public static final int TYPE_PHOTO = 1;

    public static final int TYPE_VIDEO = 2;

    private String id;

    private String title;
    private int type;
    private String dir;
    private String parentId;                        // the album which stores the photo
    /**
     * Five thumbnail slots, each null until set; THUMB_ORIGINAL has no slot of its own.
     */
    private AlbumItem.Thumb thumbSmall;
    private AlbumItem.Thumb thumbMedium;
    private AlbumItem.Thumb thumbBig;
    private AlbumItem.Thumb thumbxLarge;
    private AlbumItem.Thumb thumbLarge;
    private String name;
    private String desc;
    private AlbumItem.GPSInfo gpsInfo;
    private int thumbResId;
    /**
     * Stays null until setOriginalBasicItem is called.
     */
    private BasicItem originalBasicItem = null;
    /**
     * publicShareUrl, originIP and thumbStatus start as empty strings, so their getters return ""
     * rather than null until a setter stores null.
     */
    private String publicShareUrl = "";

    private String originIP = "";
    private String thumbStatus = "";
    private String sig;
    /**
     * itemCount, subAlbumCount and permissionType start at 0 and change only through their
     * setters.
     */
    private int itemCount;
    private int subAlbumCount;
    private int permissionType;
    private boolean isUploadable;
    private boolean isManager;              // true if you are manager of the album
    private boolean isMostRecent;           // true if album is the "MostRecent" album
    private String albumPass;                // album password
    /**
     * Starts at 0 and changes only through setLoadedPages.
     */
    private int loadedPages;                // how many pages loaded
    private boolean isSmartAlbum;
    private boolean isSharedAlbum;

    private String  sharePath ="";               // for get shared file path
    private String  categoryType;                   // category album type
    private String  fullPath;
    /**
     * Starts as "none" while isPublicSharedAlbum starts false; nothing in this class keeps the two
     * values in agreement.
     */
    private String publicShareStatus = "none";
    private boolean isPublicSharedAlbum = false;

    private int rating = RATING_NOT_EXIST;
    /**
     * Both resolutions are 0 until set.
     */
    private int resolutionX;
    private int resolutionY;
    /**
     * The string times and the long timestamps are separate fields; setting one never updates the
     * other.
     */
    private String timeCreate;
    private String timeTaken;
    private long timeTakenTimeStamp;
    private long timeCreateTimeStamp;
    /**
     * A long, so sizes past the int range are kept whole.
     */
    private long size;
    private AlbumItem.PhotoExifInfo photoExif;

    private String videoUrl;
    private String duration;
    /**
     * Both video lists are null until set, and their setters keep the caller's list itself, so
     * later changes to that list show through the getters.
     */
    private List<BasicItem.VideoQuality> videoQuality;
    private List<VideoLink> videoLink;
    private BasicItem.VideoCodec videoCodec;

    /**
     * Starts true from the constructor and changes only through setDirty.
     */
    private boolean dirty;
    /**
     * Null until setFile_location is called.
     */
    private String  file_location;

    /**
     * Marks each new item dirty; every other field keeps its declared default.
     */
    public ImageItem() {
        dirty = true;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AlbumItem.Thumb getThumbSmall() {
        return thumbSmall;
    }

    public void setThumbSmall(AlbumItem.Thumb thumbSmall) {
        this.thumbSmall = thumbSmall;
    }

    public AlbumItem.Thumb getThumbMedium() {
        return thumbMedium;
    }

    public void setThumbMedium(AlbumItem.Thumb thumbMedium) {
        this.thumbMedium = thumbMedium;
    }

    public AlbumItem.Thumb getThumbBig() {
        return thumbBig;
    }

    public void setThumbBig(AlbumItem.Thumb thumbBig) {
        this.thumbBig = thumbBig;
    }

    public AlbumItem.Thumb getThumbLarge() {
        return thumbLarge;
    }

    public void setThumbLarge(AlbumItem.Thumb thumbLarge) {
        this.thumbLarge = thumbLarge;
    }

    public AlbumItem.Thumb getThumbxLarge() {
        return thumbxLarge;
    }

    public void setThumbxLarge(AlbumItem.Thumb thumbxLarge) {
        this.thumbxLarge = thumbxLarge;
    }

    public AlbumItem.GPSInfo getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(AlbumItem.GPSInfo gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public void setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
    }

    public BasicItem getOriginalBasicItem() {
        return originalBasicItem;
    }

    /**
     * Stores the given reference, which may be null.
     */
    public void setOriginalBasicItem(BasicItem basicItem) {
        this.originalBasicItem = basicItem;
    }

    public String getPublicShareUrl() { return publicShareUrl; }

    public void setPublicShareUrl(String publicShareUrl) { this.publicShareUrl = publicShareUrl; }

    public String getOriginIP() { return originIP; }

    public void setOriginIP(String originIP) { this.originIP = originIP; }

    public String getThumbStatus() {
        return thumbStatus;
    }

    public void setThumbStatus(String thumbStatus) {
        this.thumbStatus = thumbStatus;
    }

    public int getType() {
        return type;
    }

    /**
     * Accepts any int, including values outside the TYPE_ constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(final String sig) {
        this.sig = sig;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public boolean isUploadable() {
        return isUploadable;
    }

    public void setUploadable(boolean uploadable) {
        isUploadable = uploadable;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public boolean isMostRecent() {
        return isMostRecent;
    }

    public void setMostRecent(boolean mostRecent) {
        isMostRecent = mostRecent;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getSubAlbumCount() {
        return subAlbumCount;
    }

    public void setSubAlbumCount(int subAlbumCount) {
        this.subAlbumCount = subAlbumCount;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public String getAlbumPass() {
        return albumPass;
    }

    public void setAlbumPass(String albumPass) {
        this.albumPass = albumPass;
    }

    public int getLoadedPages() {
        return loadedPages;
    }

    public void setLoadedPages(int loadedPages) {
        this.loadedPages = loadedPages;
    }

    public boolean isSmartAlbum() {
        return isSmartAlbum;
    }

    public void setSmartAlbum(boolean smartAlbum) {
        isSmartAlbum = smartAlbum;
    }

    public boolean isSharedAlbum() {
        return isSharedAlbum;
    }

    public void setSharedAlbum(boolean sharedAlbum) {
        isSharedAlbum = sharedAlbum;
    }

    public String getSharePath() {
        return sharePath;
    }

    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getPublicShareStatus() {
        return publicShareStatus;
    }

    public void setPublicShareStatus(String publicShareStatus) {
        this.publicShareStatus = publicShareStatus;
    }

    public boolean isPublicSharedAlbum() {
        return isPublicSharedAlbum;
    }

    public void setPublicSharedAlbum(boolean publicSharedAlbum) {
        isPublicSharedAlbum = publicSharedAlbum;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Accepts any int; storing RATING_NOT_EXIST marks the item as unrated again.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getResolutionX() {
        return resolutionX;
    }

    public void setResolutionX(int resolutionX) {
        this.resolutionX = resolutionX;
    }

    public int getResolutionY() {
        return resolutionY;
    }

    public void setResolutionY(int resolutionY) {
        this.resolutionY = resolutionY;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(String timeCreate) {
        this.timeCreate = timeCreate;
    }

    public long getTimeTakenTimeStamp() {
        return timeTakenTimeStamp;
    }

    public void setTimeTakenTimeStamp(long timeTakenTimeStamp) {
        this.timeTakenTimeStamp = timeTakenTimeStamp;
    }

    public long getTimeCreateTimeStamp() {
        return timeCreateTimeStamp;
    }

    public void setTimeCreateTimeStamp(long timeCreateTimeStamp) {
        this.timeCreateTimeStamp = timeCreateTimeStamp;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public AlbumItem.PhotoExifInfo getPhotoExif() {
        return photoExif;
    }

    public void setPhotoExif(AlbumItem.PhotoExifInfo photoExif) {
        this.photoExif = photoExif;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<BasicItem.VideoQuality> getVideoQuality() {
        return videoQuality;
    }

    /**
     * Keeps the list given, so it and the caller share one instance.
     */
    public void setVideoQuality(List<BasicItem.VideoQuality> videoQuality) {
        this.videoQuality = videoQuality;
    }

    public List<VideoLink> getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(List<VideoLink> videoLink) {
        this.videoLink = videoLink;
    }

    public BasicItem.VideoCodec getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(BasicItem.VideoCodec videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Only this setter changes dirty after construction.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getFile_location() {
        return file_location;
    }

    public void setFile_location(String file_location) {
        this.file_location = file_location;
    }
}
