/*
 * Holds the metadata of one photo-station entry: titles, name, five thumbnail slots, GPS data, ids
 * and the origin it came from. The thumbnail slots are filled either by setThumbs from a server
 * status string or by setOfflineThumbs from local file paths. Lookups by size constant
 * (getThumbUrl, getCachePath, isCacheExists, getThumbBitmap) map each constant to a slot and fall
 * back to thumbBig. Parceling writes and reads a fixed subset of fields in one shared order.
 * Subclasses supply getItemType.
 */
package com.zalvono.dsphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumItem.GPSInfo;
import com.zalvono.dsphoto.AlbumItem.ItemType;
import com.zalvono.dsphoto.AlbumItem.Thumb;
import com.zalvono.dsphoto.vos.BasicItem;
import com.zalvono.dsphoto.vos.OfflineBasicItem;

import java.io.File;
import java.io.Serializable;

/**
 * Parcelable for passing between Android components and Serializable as well; concrete subclasses
 * decide the item type and must provide a Parcelable CREATOR that calls the Parcel constructor.
 */
public abstract class ImageItem implements Parcelable, Serializable {
    private static final long serialVersionUID = -3791381143030792401L;

    private String title;
    private String desc;
    private String name;

    private Thumb thumbSmall;
    private Thumb thumbMedium;
    private Thumb thumbBig;
    private Thumb thumbLarge;
    private Thumb thumbxLarge;

    private GPSInfo gpsInfo;

    private String id;
    /**
     * These string fields default to empty rather than null, so callers can test length() without
     * a null check unless a setter stores null.
     */
    private String parentId = "";
    private String originalJSONString = "";
    private BasicItem originalBasicItem = null;
    private String publicShareUrl =  "";
    private String originIP =  "";
    private String thumbStatus =  "";
    /**
     * Starts true for every new instance; only setDirty changes it.
     */
    private boolean dirty =  true;

    /**
     * Stays -1 until setPhotoStationOrder assigns a position.
     */
    private int photoStationOrder = -1;

    protected boolean isMarked;

    /**
     * Size keys used by all lookup methods; no constant has value 3, and any value not matched
     * explicitly, including THUMB_BIG itself, takes the final branch and resolves to thumbBig.
     */
    public static final int THUMB_SMALL = 0;
    public static final int THUMB_MEDIUM = 1;
    public static final int THUMB_BIG = 2;
    public static final int THUMB_LARGE = 4;
    public static final int THUMB_XLARGE = 5;
    public static final int THUMB_ORIGINAL = 6;

    /**
     * Drawable resource id set by the constructors and by setThumbs or setOfflineThumbs; it stays
     * 0 on instances built from a Parcel.
     */
    private int thumbResId;
    private boolean isSimple = false;

    private String file_location;

    public abstract ItemType getItemType();

    /**
     * Does not run the main constructor, so isMarked and thumbResId keep their Java defaults
     * rather than the values set there.
     */
    public ImageItem(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Stores every argument as given with no null checks; the thumb lookups later dereference
     * these slots, so callers should pass real Thumb and GPSInfo objects.
     */
    public ImageItem(String title, String desc, String name, Thumb thumbSmall,
                     Thumb thumbMedium, Thumb thumbBig, Thumb thumbLarge, Thumb thumbxLarge,
                     GPSInfo gpsInfo) {
        this.title = title;
        this.desc = desc;
        this.name = name;
        this.thumbSmall = thumbSmall;
        this.thumbMedium = thumbMedium;
        this.thumbBig = thumbBig;
        this.thumbLarge = thumbLarge;
        this.thumbxLarge = thumbxLarge;
        this.gpsInfo = gpsInfo;
        this.isMarked = false;
        this.thumbResId = R.drawable.default_album;
    }

    public ImageItem() {
        this("", "");
    }

    public ImageItem(String title, String desc) {
        // Each slot gets its own empty Thumb and an empty GPSInfo, so a default-built item can be
        // parceled and queried without null dereferences.
        this(title, desc, "", new Thumb(), new Thumb(), new Thumb(), new Thumb(), new Thumb(), new GPSInfo(), "", "");
    }

    public ImageItem(String title, String desc, String name, Thumb thumbSmall,
                     Thumb thumbMedium, Thumb thumbBig, Thumb thumbLarge, Thumb thumbxLarge,
                     GPSInfo gpsInfo, String JSONString, String originIP) {
        // Delegates the shared setup first, then overrides the JSON text and origin that the field
        // initializers left empty.
        this(title, desc, name, thumbSmall, thumbMedium, thumbBig, thumbLarge, thumbxLarge, gpsInfo);
        this.originalJSONString  = JSONString;
        this.originIP  = originIP;
    }

    @Override
    public String toString() {
        return getShowTitle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly; parentId, originIP,
        // originalJSONString, publicShareUrl, dirty, photoStationOrder, isSimple, file_location
        // and isMarked are not written and take their defaults on the receiving side, while every
        // thumb and gpsInfo must be non-null here.
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(name);
        thumbSmall.writeToParcel(dest, 0);
        thumbMedium.writeToParcel(dest, 0);
        thumbBig.writeToParcel(dest, 0);
        thumbLarge.writeToParcel(dest, 0);
        thumbxLarge.writeToParcel(dest, 0);
        gpsInfo.writeToParcel(dest, 0);
        dest.writeString(id);
        dest.writeString(thumbStatus);
    }

    /**
     * Reads fields back in the order writeToParcel produced them; each Thumb and the GPSInfo
     * consume their own section of the parcel in turn.
     */
    private void readFromParcel(Parcel parcel) {
        title = parcel.readString();
        desc = parcel.readString();
        name = parcel.readString();
        thumbSmall = Thumb.CREATOR.createFromParcel(parcel);
        thumbMedium = Thumb.CREATOR.createFromParcel(parcel);
        thumbBig = Thumb.CREATOR.createFromParcel(parcel);
        thumbLarge = Thumb.CREATOR.createFromParcel(parcel);
        thumbxLarge = Thumb.CREATOR.createFromParcel(parcel);
        gpsInfo = GPSInfo.CREATOR.createFromParcel(parcel);
        id = parcel.readString();
        thumbStatus = parcel.readString();
    }

    /**
     * Checks for the temporary ".tmp" file next to the cache file rather than the finished file.
     */
    public boolean isPreLoadingCache(int thumbSize){
        return isCacheExists(thumbSize, true);
    }

    public boolean isCacheExists(int thumbSize) {
        return isCacheExists(thumbSize, false);
    }

    /**
     * Small and medium are chosen only when their slot is non-null, and xlarge and large only when
     * their stored cache path is non-empty; anything else checks thumbBig's path. For example
     * THUMB_LARGE with an empty large cache path tests thumbBig's file.
     */
    public boolean isCacheExists(int thumbSize, boolean isPreLoad) {
        String path;

        // photo station
        if (thumbSize == THUMB_SMALL && thumbSmall != null) {
            path = thumbSmall.getCachePath();
        } else if (THUMB_MEDIUM == thumbSize && thumbMedium != null) {
            path = thumbMedium.getCachePath();
        } else if (THUMB_XLARGE == thumbSize && thumbxLarge.getCachePath().length() > 0) {
            path = thumbxLarge.getCachePath();
        } else if (THUMB_LARGE == thumbSize && thumbLarge.getCachePath().length() > 0) {
            path = thumbLarge.getCachePath();
        } else {
            path = thumbBig.getCachePath();
        }
        
        // With a cache path "/cache/abc" and isPreLoad true, the file checked is "/cache/abc.tmp".
        if (isPreLoad) path += ".tmp";

        File cacheFile = new File(path);
        return cacheFile.exists();
    }

    /**
     * Derives the path from the thumbnail URL for that size plus the given origin, instead of
     * reading the path stored in the Thumb.
     */
    public String getCacheFilePath(int thumbSize, String ip){
        return CacheUtils.getCacheFilePathForPhotoStationThumb(getThumbUrl(thumbSize), ip);
    }

    /**
     * Small and medium bitmaps go through Common.getBitmapForFile; larger sizes are decoded
     * directly, and an OutOfMemoryError during that decode yields null after asking for garbage
     * collection.
     */
    public Bitmap getThumbBitmap(int thumbSize) {
        Bitmap temp = null;

        if (thumbSize == THUMB_SMALL) {
            temp = Common.getBitmapForFile(getCacheFilePath(ImageItem.THUMB_SMALL, getOriginIP()));
        } else if (THUMB_MEDIUM == thumbSize) {
            temp = Common.getBitmapForFile(getCacheFilePath(ImageItem.THUMB_MEDIUM, getOriginIP()));
        } else {
            String path;
            // The xlarge or large path is used only when the computed path is non-empty; otherwise
            // the big path is decoded.
            if (THUMB_XLARGE == thumbSize && getCacheFilePath(ImageItem.THUMB_XLARGE, getOriginIP()).length() > 0) {
                path = getCacheFilePath(ImageItem.THUMB_XLARGE, getOriginIP());
            } else if (THUMB_LARGE == thumbSize && getCacheFilePath(ImageItem.THUMB_LARGE, getOriginIP()).length() > 0) {
                path = getCacheFilePath(ImageItem.THUMB_LARGE, getOriginIP());
            } else {
                path = getCacheFilePath(ImageItem.THUMB_BIG, getOriginIP());
            }

            try {
                temp = BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError e) {
                temp = null;
                System.gc();
            }
        }

        return temp;
    }

    /**
     * Treats the item as not password protected.
     */
    public void setThumbs(String status, String mTime){
        setThumbs(status, mTime, false);
    }

    /**
     * First picks the placeholder drawable from status, then builds thumbnails from substrings of
     * status; status must be non-null because the contains checks below run on every call.
     */
    public void setThumbs(String status, String mTime, boolean isPasswordProtected) {
        String thumbSize = "";
        String url = "";
        String cachePath = "";

        // Empty status gives the loading drawable, "default" gives the lock drawable for protected
        // items or the album drawable otherwise, and any other status gives the album drawable.
        if (TextUtils.isEmpty(status)) {
            setThumbResId(R.drawable.default_loading);
        } else if(status.equals("default")){
            if(isPasswordProtected){
                setThumbResId(R.drawable.default_lock);
            }else{
                setThumbResId(R.drawable.default_album);
            }
        } else{
            setThumbResId(R.drawable.default_album);
        }

        // Matching is by substring and "small" is tested first, so a status naming both small and
        // preview requests size "small".
        if (status.contains("small")) {
            thumbSize = "small";
        } else if(status.contains("preview")){
            thumbSize = "preview";
        }

        if (!TextUtils.isEmpty(thumbSize)) {
            // With id "42", size "small" and mTime "9" the URL becomes "id=42&size=small&mtime=9";
            // a null mTime omits the mtime part.
            url = String.format("id=%s&size=%s", getId(), thumbSize);
            if(mTime != null){
                url += "&mtime=" + mTime;
            }
            cachePath = CacheUtils.getCacheFilePathForPhotoStationThumb(url, originIP);

            // The same 320x320 Thumb object is stored in both the small and medium slots, so
            // changing one changes the other.
            Thumb thumb = new Thumb(url, cachePath, 320, 320, originIP);
            setThumbSmall(thumb);
            setThumbMedium(thumb);
        }

        // Independent of the small/preview branch, so a status containing both words fills all
        // five slots; if neither matches, the existing thumbs are left untouched.
        if (status.contains("large")) {
            thumbSize = "large";
            url = String.format("id=%s&size=%s", getId(), thumbSize);
            if(mTime != null){
                url += "&mtime=" + mTime;
            }
            cachePath = CacheUtils.getCacheFilePathForPhotoStationThumb(url, originIP);

            // One 1280x1280 Thumb is shared by the big, large and xlarge slots.
            Thumb thumb = new Thumb(url, cachePath, 1280, 1280, originIP);
            setThumbBig(thumb);
            setThumbLarge(thumb);
            setThumbxLarge(thumb);
        }
    }

    /**
     * thumbPaths must hold at least two entries, because index 1 is read on every call regardless
     * of status.
     */
    public void setOfflineThumbs(String status, String[] thumbPaths) {
        String thumbSize = "";
        String url = "";
        String cachePath = "";

        int width = 0;
        int height = 0;

        setThumbResId(R.drawable.default_album);

        // thumbPaths[0] is the small thumb, thumbPaths[1] the large one
        if (status.contains("small") || status.contains("preview")) {
            // When status mentions neither small nor preview, the small and medium slots also
            // point at the large file with 1280 dimensions.
            thumbSize = thumbPaths[0];
            width = 320;
            height = 320;
        } else{
            thumbSize = thumbPaths[1];
            width = 1280;
            height = 1280;
        }

        // The offline URL is the scheme prefix followed directly by the local path, and the cache
        // path is derived from that URL.
        url = OfflineBasicItem.OFFLINE_CACHE_PATH_SCHEME + thumbSize;
        cachePath = CacheUtils.getCacheFilePathForOfflinePhotoThumb(url, getOriginIP());

        Thumb thumb = new Thumb(url, cachePath, width, height, getOriginIP());
        setThumbSmall(thumb);
        setThumbMedium(thumb);

        url = OfflineBasicItem.OFFLINE_CACHE_PATH_SCHEME + thumbPaths[1] ;
        cachePath = CacheUtils.getCacheFilePathForOfflinePhotoThumb(url, getOriginIP());

        // The big, large and xlarge slots always share this Thumb built from the second path.
        Thumb largeThumb = new Thumb(url, cachePath, 1280, 1280, getOriginIP());
        setThumbBig(largeThumb);
        setThumbLarge(largeThumb);
        setThumbxLarge(largeThumb);
    }

    /**
     * Unlike isCacheExists, the xlarge and large choices here depend on a non-empty URL rather
     * than a non-empty cache path, and the small and medium slots are not null-checked.
     */
    public String getCachePath(int thumbSize) {
        if (thumbSize == THUMB_SMALL) {
            return thumbSmall.getCachePath();
        } else if(THUMB_MEDIUM == thumbSize){
            return thumbMedium.getCachePath();
        } else if(THUMB_XLARGE == thumbSize && thumbxLarge.getUrl().length() > 0){
            return thumbxLarge.getCachePath();
        } else if(THUMB_LARGE == thumbSize && thumbLarge.getUrl().length() > 0){
            return thumbLarge.getCachePath();
        } else{
            return thumbBig.getCachePath();
        }
    }

    public String getThumbUrl(int thumbSize) {
        if (thumbSize == THUMB_SMALL) {
            return thumbSmall.getUrl();
        } else if(THUMB_MEDIUM == thumbSize){
            return thumbMedium.getUrl();
        } else if(THUMB_ORIGINAL == thumbSize){
            // Derived by replacing every "large" in the large URL: "id=7&size=large&mtime=9"
            // becomes "id=7&size=original&mtime=9".
            return thumbLarge.getUrl().replace("large", "original");
        } else if(THUMB_XLARGE == thumbSize && thumbxLarge.getUrl().length() > 0){
            return thumbxLarge.getUrl();
        } else if(THUMB_LARGE == thumbSize && thumbLarge.getUrl().length() > 0){
            return thumbLarge.getUrl();
        } else{
            return thumbBig.getUrl();
        }
    }

    public int getOrientationMode() {
        // Returns 0 only when the large thumbnail is taller than wide; square or 0x0 dimensions
        // give 1.
        if (thumbLarge.getWidth() < thumbLarge.getHeight()) {
            return 0;
        }

        return 1;
    }

    public float getImageRatio() {
        float ratio;
        float fromW = thumbLarge.getWidth();
        float fromH = thumbLarge.getHeight();
        // A 1280x960 large thumbnail gives 1.333; a zero or negative height gives 1.0 so no
        // division happens.
        if (0 < fromH) {
            ratio = fromW / fromH;
        } else {
            ratio = 1.0F;
        }

        return ratio;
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

    public String getShowTitle(){
        // title must be non-null; when it is empty the name passed through Util.getNameFromPath is
        // shown instead.
        if(title.length() > 0) return title;
        else return Util.getNameFromPath(name);
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GPSInfo getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(GPSInfo gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public LatLng getPosition() {
        // Returns null only when gpsInfo is null; otherwise a new LatLng is built from the stored
        // coordinates on each call.
        if (getGpsInfo() != null) {
            return new LatLng(getGpsInfo().getLatitude(), getGpsInfo().getLongitude());
        } else {
            return null;
        }
    }
    public boolean isMarked() {
        return isMarked;
    }

    public void setMarked(boolean isMarked) {
        this.isMarked = isMarked;
    }

    public Thumb getThumbSmall() {
        return thumbSmall;
    }

    public void setThumbSmall(Thumb thumbSmall) {
        this.thumbSmall = thumbSmall;
    }

    public Thumb getThumbMedium() {
        return thumbMedium;
    }

    public void setThumbMedium(Thumb thumbMedium) {
        this.thumbMedium = thumbMedium;
    }

    public Thumb getThumbBig() {
        return thumbBig;
    }

    public void setThumbBig(Thumb thumbBig) {
        this.thumbBig = thumbBig;
    }

    public Thumb getThumbLarge() {
        return thumbLarge;
    }

    public void setThumbLarge(Thumb thumbLarge) {
        this.thumbLarge = thumbLarge;
    }

    public Thumb getThumbxLarge() {
        return thumbxLarge;
    }

    public void setThumbxLarge(Thumb thumbxLarge) {
        this.thumbxLarge = thumbxLarge;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public String getLocalId() {
        // Combines origin and id so items with the same id from different sources stay distinct,
        // for example "srv::42".
        return getOriginIP() + "::" + getId();
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public void setThumbResId(int thumbResId) {
        this.thumbResId = thumbResId;
    }

    public String getOriginalJSONString() {
        return originalJSONString;
    }

    public void setOriginalJSONString(String originalJSONString) {
        this.originalJSONString = originalJSONString;
    }

    public BasicItem getOriginalBasicItem() {
        return originalBasicItem;
    }

    public void setOriginalBasicItem(BasicItem originalBasicItem) {
        this.originalBasicItem = originalBasicItem;
    }

    public String getPublicShareUrl() {
        return publicShareUrl;
    }

    public void setPublicShareUrl(String publicShareUrl) {
        this.publicShareUrl = publicShareUrl;
    }

    public String getOriginIP() {
        return originIP;
    }

    public void setOriginIP(String originIP) {
        this.originIP = originIP;
    }

    public String getThumbStatus() {
        return thumbStatus;
    }

    public void setThumbStatus(String thumbStatus) {
        this.thumbStatus = thumbStatus;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String id) {
        this.parentId = id;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean value) {
        this.dirty = value;
    }

    public int getPhotoStationOrder() {
        return photoStationOrder;
    }

    public void setPhotoStationOrder(int photoStationOrder) {
        this.photoStationOrder = photoStationOrder;
    }

    public boolean isSimple() {
        return isSimple;
    }

    public void setSimple(boolean simple) {
        this.isSimple = simple;
    }

    public String getFile_location() {
        return file_location;
    }

    public void setFile_location(String file_location) {
        this.file_location = file_location;
    }
}
