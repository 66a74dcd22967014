/*
 * A plain, mutable record for one photo-library entry. It holds identity strings, five thumbnail
 * slots, album and sharing flags, counters, and media metadata such as resolution, times, GPS
 * info, size and rating. Every accessor reads or writes its field directly, with no checks and no
 * effect on any other field. The constructor sets several string fields to empty strings and the
 * share status to "none". A new instance therefore starts with those fields non-null, marked dirty
 * and with no rating, while the other references stay null until set.
 */
package com.zalvono.dsphoto.room.entity;

import com.zalvono.dsphoto.AlbumItem;

public class SimpleImageItem {
    /**
     * Initial value of rating, set both by the field initializer and by the constructor. It lets a
     * caller tell an untouched item apart from one whose rating came through setRating.
     */
    public static final int RATING_NOT_EXIST = -1;

    private int type;
    private String id;
    private String title;
    private String name;
    private int thumbResId;
    private String originIP;
    private String thumbStatus;
    /**
     * The five thumbnail slots are never filled by this class, so each getter returns null until
     * its setter has been called.
     */
    private AlbumItem.Thumb thumbSmall;
    private AlbumItem.Thumb thumbMedium;
    private AlbumItem.Thumb thumbBig;
    private AlbumItem.Thumb thumbLarge;
    private AlbumItem.Thumb thumbxLarge;
    private String sig;
    private String dir;
    /**
     * These flags start false by Java default; the constructor also sets isManager and
     * isMostRecent to false explicitly.
     */
    private boolean isUploadable;
    private boolean isManager;
    private boolean isMostRecent;
    private int loadedPages;
    private int itemCount;
    private int subAlbumCount;
    private int permissionType;
    private String albumPass;

    private boolean isSmartAlbum;

    private boolean isSharedAlbum;
    private String sharePath;
    private String publicShareUrl;
    private String categoryType;
    private String fullPath;
    private String publicShareStatus;
    private boolean isPublicSharedAlbum;

    /**
     * Starts true, here and again in the constructor, so every new instance reads as dirty until
     * setDirty(false) is called.
     */
    private boolean dirty = true;

    private int resolutionX;
    private int resolutionY;
    private String timeTaken;
    private String timeCreate;
    /**
     * The timestamps are held apart from the string forms timeTaken and timeCreate, and nothing
     * here keeps the two in step; each pair is set independently.
     */
    private long timeTakenTimeStamp;
    private long timeCreateTimeStamp;
    private String duration;
    private String desc;
    private AlbumItem.GPSInfo gpsInfo;
    private long size;
    /**
     * Any int is accepted later through setRating; only this initial value carries the sentinel
     * meaning.
     */
    private int rating = RATING_NOT_EXIST;

    /**
     * Only publicShareUrl, originIP, thumbStatus, sharePath, fullPath and publicShareStatus get
     * non-null defaults. title, name, id, sig, dir, albumPass, categoryType, timeTaken,
     * timeCreate, duration, desc and every thumbnail or GPS reference stay null, so callers must
     * null-check those.
     */
    public SimpleImageItem() {
        publicShareUrl = "";
        originIP = "";
        thumbStatus = "";
        dirty = true;
        isManager = false;
        isMostRecent = false;
        isSmartAlbum = false;
        isSharedAlbum = false;
        sharePath = "";
        fullPath = "";
        // Defaults to the literal "none" rather than an empty string, unlike the other string
        // defaults set here.
        publicShareStatus = "none";
        isPublicSharedAlbum = false;
        rating = RATING_NOT_EXIST;
    }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public boolean isDirty() { return dirty; }

    /**
     * The only way the dirty flag changes; nothing else in this class clears or sets it.
     */
    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public int getThumbResId() { return thumbResId; }

    public void setThumbResId(int thumbResId) { this.thumbResId = thumbResId; }

    public String getOriginIP() { return originIP; }

    public void setOriginIP(String originIP) { this.originIP = originIP; }

    public String getThumbStatus() { return thumbStatus; }

    public void setThumbStatus(String thumbStatus) { this.thumbStatus = thumbStatus; }

    public AlbumItem.Thumb getThumbSmall() { return thumbSmall; }

    public void setThumbSmall(AlbumItem.Thumb thumbSmall) { this.thumbSmall = thumbSmall; }

    public AlbumItem.Thumb getThumbMedium() { return thumbMedium; }

    public void setThumbMedium(AlbumItem.Thumb thumbMedium) { this.thumbMedium = thumbMedium; }

    public AlbumItem.Thumb getThumbBig() { return thumbBig; }

    public void setThumbBig(AlbumItem.Thumb thumbBig) { this.thumbBig = thumbBig; }

    public AlbumItem.Thumb getThumbLarge() { return thumbLarge; }

    public void setThumbLarge(AlbumItem.Thumb thumbLarge) { this.thumbLarge = thumbLarge; }

    public AlbumItem.Thumb getThumbxLarge() { return thumbxLarge; }

    public void setThumbxLarge(AlbumItem.Thumb thumbxLarge) { this.thumbxLarge = thumbxLarge; }

    public String getSig() { return sig; }

    public void setSig(String sig) { this.sig = sig; }

    public String getDir() { return dir; }

    public void setDir(String dir) { this.dir = dir; }

    public boolean isUploadable() { return isUploadable; }

    /**
     * Boolean setters drop the "is" prefix of their fields, e.g. setUploadable writes
     * isUploadable.
     */
    public void setUploadable(boolean uploadable) { isUploadable = uploadable; }

    public boolean isManager() { return isManager; }

    public void setManager(boolean manager) { isManager = manager; }

    public boolean isMostRecent() { return isMostRecent; }

    public void setMostRecent(boolean mostRecent) { isMostRecent = mostRecent; }

    public int getItemCount() { return itemCount; }

    public void setItemCount(int itemCount) { this.itemCount = itemCount; }

    public int getSubAlbumCount() { return subAlbumCount; }

    public void setSubAlbumCount(int subAlbumCount) { this.subAlbumCount = subAlbumCount; }

    public int getPermissionType() { return permissionType; }

    public void setPermissionType(int permissionType) { this.permissionType = permissionType; }

    public String getAlbumPass() { return albumPass; }

    public void setAlbumPass(String albumPass) { this.albumPass = albumPass; }

    public int getLoadedPages() { return loadedPages; }

    public void setLoadedPages(int loadedPages) { this.loadedPages = loadedPages; }

    public boolean isSmartAlbum() { return isSmartAlbum; }

    public void setSmartAlbum(boolean smartAlbum) { isSmartAlbum = smartAlbum; }

    public boolean isSharedAlbum() { return isSharedAlbum; }

    public void setSharedAlbum(boolean sharedAlbum) { isSharedAlbum = sharedAlbum; }

    public String getSharePath() { return sharePath; }

    public void setSharePath(String sharePath) { this.sharePath = sharePath; }

    public String getCategoryType() { return categoryType; }

    public void setCategoryType(String categoryType) { this.categoryType = categoryType; }

    public String getFullPath() { return fullPath; }

    public void setFullPath(String fullPath) { this.fullPath = fullPath; }

    public String getPublicShareStatus() { return publicShareStatus; }

    public void setPublicShareStatus(String publicShareStatus) { this.publicShareStatus = publicShareStatus; }

    public boolean isPublicSharedAlbum() { return isPublicSharedAlbum; }

    public void setPublicSharedAlbum(boolean publicSharedAlbum) { isPublicSharedAlbum = publicSharedAlbum; }

    public int getResolutionX() { return resolutionX; }

    public void setResolutionX(int resolutionX) { this.resolutionX = resolutionX; }

    public int getResolutionY() { return resolutionY; }

    public void setResolutionY(int resolutionY) { this.resolutionY = resolutionY; }

    public String getTimeTaken() { return timeTaken; }

    public void setTimeTaken(String timeTaken) { this.timeTaken = timeTaken; }

    public String getTimeCreate() { return timeCreate; }

    public void setTimeCreate(String timeCreate) { this.timeCreate = timeCreate; }

    public long getTimeTakenTimeStamp() { return timeTakenTimeStamp; }

    public void setTimeTakenTimeStamp(long timeTakenTimeStamp) { this.timeTakenTimeStamp = timeTakenTimeStamp; }

    public long getTimeCreateTimeStamp() { return timeCreateTimeStamp; }

    public void setTimeCreateTimeStamp(long timeCreateTimeStamp) { this.timeCreateTimeStamp = timeCreateTimeStamp; }

    public String getDuration() { return duration; }

    public void setDuration(String duration) { this.duration = duration; }

    public String getDesc() { return desc; }

    public void setDesc(String desc) { this.desc = desc; }

    public AlbumItem.GPSInfo getGpsInfo() { return gpsInfo; }

    public void setGpsInfo(AlbumItem.GPSInfo gpsInfo) { this.gpsInfo = gpsInfo; }

    public String getPublicShareUrl() { return publicShareUrl; }

    public void setPublicShareUrl(String publicShareUrl) { this.publicShareUrl = publicShareUrl; }

    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }

    public int getRating() { return rating; }

    /**
     * Passing RATING_NOT_EXIST here puts the item back into the unrated state it had on
     * construction.
     */
    public void setRating(int rating) { this.rating = rating; }
}
