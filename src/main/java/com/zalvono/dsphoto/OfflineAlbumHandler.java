/*
 * Keeps offline copies of albums and photos, plus a list of recently browsed photos, in a local
 * SQLite database, and rebuilds album and photo items from those rows. One handler instance owns a
 * single writable database opened through the inner SQLiteOpenHelper, and every query and write
 * goes through it. Writes turn an ImageItem into ContentValues through one shared factory and then
 * update or insert; reads query a table and turn each cursor row into an item, either from stored
 * JSON or from individual columns. Saved photos and albums are keyed by a local id that joins the
 * origin IP and the server id, while recently browsed rows keep the bare id. Deletions remove
 * cache files on disk as well as rows, and the version 2 upgrade moves version 1 data into that id
 * and folder layout.
 */
package com.zalvono.dsphoto;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.zalvono.SynoLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.ItemType;
import com.zalvono.dsphoto.AlbumItem.Photo;
import com.zalvono.dsphoto.AlbumItem.Thumb;
import com.zalvono.dsphoto.vos.BasicItem;
import com.zalvono.dsphoto.vos.OfflineBasicItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineAlbumHandler {
	private static final String LOG_TAG = "OfflineAlbumHandler.java";
    /**
     * Sentinel id for the top-level offline album; the String overload of getLocalId returns it
     * unchanged, so root rows carry the same ParentID whatever server they came from.
     */
    public static final String ROOT_ALBUM_ID = "__[root_album]__";
    /**
     * Sentinel id of the pseudo-album whose contents come from the RecebtlyBrowsed table instead
     * of OfflineAlbums.
     */
    public static final String RECENTLY_BROWSED_ALBUM_ID = "__[recently_browsed]__";
    
	/**
	 * Shared handler; getInstance replaces it once its database reports closed.
	 */
	private static OfflineAlbumHandler instance = null;    
	private OfflineAlbumDB mDBhelper = null;
	/**
	 * Used by every query and write below; it keeps its default null if getWritableDatabase threw
	 * in the constructor.
	 */
	private SQLiteDatabase mDB;
	private Context context;                    
	
	/**********************************
	 * Singleton methods
	 **********************************/
	
	public static synchronized OfflineAlbumHandler getInstance() {
		// A closed database leaves the old handler without a connection, so a new one is built and
		// opens the database again.
		if (instance == null || instance.isClosed()) {
			instance = new OfflineAlbumHandler();
		}
		return instance;		
	}
	
    /**
     * The helper must exist before getWritableDatabase is asked for, and that call runs onCreate
     * for a new file or onUpgrade for one older than version 2.
     */
    private OfflineAlbumHandler() {
        context = App.getContext();
        openDB(context);
        try {
    		mDB = mDBhelper.getWritableDatabase();
            SynoLog.e(LOG_TAG, "version : "+mDB.getVersion());
    	} catch(SQLiteException e) {
            SynoLog.e(LOG_TAG, "Opening the database failed");
    	}
    }
	
	/**********************************
	 * Private methods
	 **********************************/
	
	private synchronized void openDB(Context context) {
        mDBhelper = new OfflineAlbumDB(context);
    }
	
	private synchronized Boolean isClosed() {
		return !mDB.isOpen();
	}

	/**
	 * Prefixes the origin IP so the same server id from two servers maps to different rows, and
	 * leaves the root id bare. Example: id "12" with originIP "A" gives "A::12".
	 */
	public String getLocalId(String id, String originIP) {
		return (!id.equals(ROOT_ALBUM_ID) ? originIP + "::" + id : id);
	}
	
	/**
	 * Falls back from the item id, to the Album's dir, to the item name, and prefixes whichever is
	 * used with originIP and "::". Unlike the String overload, this one does not treat the root id
	 * specially.
	 */
	public String getLocalId(ImageItem item, String originIP) {
		return (!StringUtils.isEmpty(item.getId()) ?
				originIP + "::" + item.getId() : 
				((item instanceof Album) ? originIP + "::" + ((Album)item).getDir() : originIP + "::" + item.getName()));
	}
	
	/**********************************
	 * Update database
	 **********************************/
		
	public synchronized void updateOfflinePhotoDB(ImageItem item, String parentID, String originIP, String localFileName) {
		if (item.getOriginalBasicItem() == null && item.getOriginalJSONString() == null) return;
		
		ContentValues values = localImageContentValuesFactory(item, originIP, null, localFileName);
		String photoId = getLocalId(item, originIP);
		List<ImageItem> photoList = queryPhotoDBbyRealID("OfflineImages", photoId);

		/* Update with local ID */
        if (!parentID.equals(ROOT_ALBUM_ID)) {
            values.put("ParentID", getLocalId(parentID, originIP));
        } else {
        	values.put("ParentID", parentID);
        }
        
		// The update targets the id of the newest matching item as returned by
		// photoImageItemsFactory.
		if (photoList != null && photoList.size() > 0) {
			String[] whereArgs = {photoList.get(0).getId()};
			String whereClause = "RealID=?";
			mDB.update("OfflineImages", values, whereClause, whereArgs);
		} else {
			mDB.insert("OfflineImages", null, values);
		}
	}
    
	/**
	 * Upserts a viewed photo in RecebtlyBrowsed. Here RealID is the raw server id, or the name
	 * when the id is empty, with no origin prefix. Photos whose thumbnail status is empty or
	 * "broken" are not recorded. The row mainly records the cache paths of each thumbnail size.
	 */
	public synchronized void updateRecentPhotoDB(ImageItem item, String originIP) {
		if (item.getOriginalBasicItem() == null && item.getOriginalJSONString() == null) return;
		if (item.getThumbStatus().equals("") || item.getThumbStatus().equals("broken")) return;
				
		String photoId;
		if (StringUtils.isEmpty(item.getId())) {
			photoId = item.getName();
		} else {
			photoId = item.getId();
		}

		ContentValues values = recentImageContentValuesFactory(item, originIP, null, null);
		List<ImageItem> photoList = queryPhotoDBbyRealID("RecebtlyBrowsed", photoId);

		if (photoList != null && photoList.size() > 0) {
        	// The where clause uses the same raw id that recentImageContentValuesFactory writes
        	// into RealID.
        	String[] whereArgs = {photoId};
			String whereClause = "RealID=?";
			mDB.update("RecebtlyBrowsed", values, whereClause, whereArgs);
		} else {
			mDB.insert("RecebtlyBrowsed", null, values);
		}
	}

	/**
	 * Builds the column values shared by all three tables. A parsed BasicItem is spread over
	 * individual columns, with the photo or album fields chosen by its type. Without one, the raw
	 * JSON is stored whole in JSONString next to name, title and origin, and both cursor factories
	 * read a row through JSON whenever JSONString is non-null.
	 */
	private ContentValues contentValuesFactory(ImageItem item,  String originIP, String thumbID, String localName) {
		ContentValues retValues = new ContentValues();
		BasicItem basicItem = item.getOriginalBasicItem();
		String OriginalJSONString = item.getOriginalJSONString();
		
		// LocalPath is left out when empty, so an update keeps the stored value.
		if (!StringUtils.isEmpty(localName)) {
			retValues.put("LocalPath", localName);
		}
		if (basicItem != null) {
			retValues.put("ThumbnailStatus", basicItem.getThumbnailStatus());
			retValues.put("Name", basicItem.getInfo().getName());
			retValues.put("Title", basicItem.getInfo().getTitle());
			retValues.put("OriginIP", originIP);

			// The type is compared case-insensitively; any type other than photo or album stores
			// only the common columns set above.
			if (basicItem.getType().equalsIgnoreCase("photo")) {
				retValues.put("CreateDate", basicItem.getInfo().getCreatedate());
				retValues.put("Size", basicItem.getInfo().getSize());
				retValues.put("ResolutionX", basicItem.getInfo().getResolutionx());
				retValues.put("ResolutionY", basicItem.getInfo().getResolutiony());
				retValues.put("Description", basicItem.getInfo().getDescription());
				retValues.put("Rotated", basicItem.getInfo().getRotated());
				retValues.put("TakenDate", basicItem.getInfo().getTakendate());
				// EXIF and GPS are optional; when absent their columns are left out, which means
				// null on insert and unchanged on update.
				if (basicItem.getAdditional() != null && basicItem.getAdditional().getPhotoExif() != null) {
					BasicItem.PhotoExif photoExif = basicItem.getAdditional().getPhotoExif();
					retValues.put("Camera", photoExif.getCamera());
					retValues.put("CameraModel", photoExif.getCameraModel());
					retValues.put("Aperture", photoExif.getAperture());
					retValues.put("Exposure", photoExif.getExposure());
					retValues.put("ISO", photoExif.getISO());
					if (photoExif.getGps() != null) {
						retValues.put("GPSLat", photoExif.getGps().getLat());
						retValues.put("GPSLng", photoExif.getGps().getLng());
					}
				}
			} else if (basicItem.getType().equalsIgnoreCase("album")) {
				retValues.put("SharePath", basicItem.getInfo().getSharepath());
				retValues.put("Description", basicItem.getInfo().getDescription());
				if (basicItem.getAdditional() != null && basicItem.getAdditional().getAlbumSorting() != null) {
					retValues.put("AdditionalAlbumSortingSortBy", basicItem.getAdditional().getAlbumSorting().getSortBy());
					retValues.put("AdditionalAlbumSortingSortDirection", basicItem.getAdditional().getAlbumSorting().getSortDirection());
					retValues.put("AdditionalAlbumSortingSortCustomized", basicItem.getAdditional().getAlbumSorting().getSortCustomized());
				}
			}
		} else if (!StringUtils.isEmpty(OriginalJSONString)) {
			retValues.put("Name", item.getName());
			retValues.put("Title", item.getTitle());
			retValues.put("OriginIP", originIP);
			retValues.put("ThumbnailStatus", "");
			retValues.put("JSONString", OriginalJSONString);
		}
		
		return retValues;
	}

	/**
	 * Adds the prefixed RealID for OfflineAlbums rows and produces the same values as
	 * localImageContentValuesFactory.
	 */
	private ContentValues albumContentValuesFactory(ImageItem item, String originIP, String thumbID, String  localName) {
		ContentValues retValues = contentValuesFactory(item, originIP, thumbID, localName);
		retValues.put("RealID", getLocalId(item, originIP));
		
		return retValues;
	}
	
	private ContentValues localImageContentValuesFactory(ImageItem item, String originIP, String thumbID, String localName) {		
		ContentValues retValues = contentValuesFactory(item, originIP, thumbID, localName);
		retValues.put("RealID", getLocalId(item, originIP));
		
		return retValues;
	}
		
	/**
	 * RealID here is the unprefixed id or name, which is the key updateRecentPhotoDB looks up and
	 * the recently browsed branch of deleteLocalImages deletes by. Every thumbnail size's cache
	 * path is stored so that deleteRBPhoto can find the row from any one of them and remove all of
	 * its files.
	 */
	private ContentValues recentImageContentValuesFactory(ImageItem item, String originIP, String thumbID, String localName) {

		ContentValues retValues = contentValuesFactory(item, originIP, thumbID, localName);
		
		retValues.put("RealID", (StringUtils.isEmpty(item.getId()) ? item.getName() : item.getId()));
		
		// The integers are size codes passed to getCacheFilePath, each paired with the LocalPath
		// column of the matching size below.
		String thumbPathXlarge = item.getCacheFilePath(5, originIP);
		String thumbPathLarge = item.getCacheFilePath(4, originIP);
		String thumbPathBig = item.getCacheFilePath(2, originIP);
		String thumbPathMedium = item.getCacheFilePath(1, originIP);
		String thumbPathSmall = item.getCacheFilePath(0, originIP);		
		
		retValues.put("LocalPathXlarge", thumbPathXlarge);
		retValues.put("LocalPathLarge", thumbPathLarge);
		retValues.put("LocalPathBig", thumbPathBig);
		retValues.put("LocalPathMedium", thumbPathMedium);
		retValues.put("LocalPathSmall", thumbPathSmall);

		return retValues;
	}
	
	/**********************************
	 * PhotoDB related query methods
	 **********************************/

	private static boolean parseStoredBoolean(String value) {
		return "1".equals(value) || Boolean.parseBoolean(value);
	}

	/**
	 * Turns every remaining row of an OfflineImages or RecebtlyBrowsed cursor into a Photo. It
	 * reads from the cursor's current position to the end and does not close the cursor, so
	 * callers do. Column indexes are looked up once, and a column missing from the table gives -1.
	 */
	private ArrayList<ImageItem> photoImageItemsFactory(Cursor cursor) {

		ArrayList<ImageItem> retItems = new ArrayList<ImageItem>();
		if (cursor != null) {
			int realIDColumnIndex = cursor.getColumnIndex("RealID");
			int thumbnailStatusColumnIndex = cursor.getColumnIndex("ThumbnailStatus");
			int nameColumnIndex = cursor.getColumnIndex("Name");
			int titleColumnIndex = cursor.getColumnIndex("Title");
			int createdateColumnIndex = cursor.getColumnIndex("CreateDate");
			int sizeColumnIndex = cursor.getColumnIndex("Size");
			int resolutionXColumnIndex = cursor.getColumnIndex("ResolutionX");
			int resolutionYColumnIndex = cursor.getColumnIndex("ResolutionY");
			int retatedColumnIndex = cursor.getColumnIndex("Rotated");
			int takenDateIndex = cursor.getColumnIndex("TakenDate");
			int exifCameraColumnIndex = cursor.getColumnIndex("Camera");
			int exifCameraModelColumnIndex = cursor.getColumnIndex("CameraModel");
			int exifApertureColumnIndex = cursor.getColumnIndex("Aperture");
			int exifExposureColumnIndex = cursor.getColumnIndex("Exposure");
			int exifISOCloumnIndex = cursor.getColumnIndex("ISO");
			int exifGPSLatColumnIndex = cursor.getColumnIndex("GPSLat");
			int exifGPSLngColumnIndex = cursor .getColumnIndex("GPSLng");
			int jsonStringColumnIndex = cursor.getColumnIndex("JSONString");
			int parentIDColumnIndex = cursor.getColumnIndex("ParentID");
			int originIPColumnIndex = cursor.getColumnIndex("OriginIP");
			
			while(cursor.moveToNext()) {
				Photo tempPhoto = null;
					String originIP = cursor.getString(originIPColumnIndex);
					// A non-null JSONString takes precedence over the columns, and the row's
					// RealID replaces the id parsed from the JSON. A JSONException leaves
					// tempPhoto null, so the row is dropped from the result.
					if (!cursor.isNull(jsonStringColumnIndex)) {
						String realId = cursor.getString(realIDColumnIndex);
						JSONObject jsonObject;
						try {
							String JSONString = cursor.getString(jsonStringColumnIndex);
							jsonObject = new JSONObject(JSONString);
							tempPhoto = Photo.fromJSON(context, jsonObject, originIP);
							tempPhoto.setId(realId);
						} catch (JSONException e) {
						}
					} else {
						OfflineBasicItem tempBasicItem = new OfflineBasicItem();
						BasicItem.ItemInfo tempBasicItemInfo = new BasicItem.ItemInfo();
						BasicItem.Additional tempBasicItemAdditional = new BasicItem.Additional();
						BasicItem.PhotoExif tempBasicItemExif = new BasicItem.PhotoExif();
						BasicItem.Gps tempBasicItemExifGPS = new BasicItem.Gps();
						
						tempBasicItem.setId(cursor.getString(realIDColumnIndex));
						tempBasicItem.setThumbnailStatus(cursor.getString(thumbnailStatusColumnIndex));
						
						tempBasicItemInfo.setName(cursor.getString(nameColumnIndex));
						tempBasicItemInfo.setTitle(cursor.getString(titleColumnIndex));
						tempBasicItemInfo.setCreatedate(cursor.getString(createdateColumnIndex));
						tempBasicItemInfo.setTakendate(cursor.getString(takenDateIndex));
						tempBasicItemInfo.setSize(cursor.getLong(sizeColumnIndex));
						tempBasicItemInfo.setResolutionx(cursor.getInt(resolutionXColumnIndex));
						tempBasicItemInfo.setResolutiony(cursor.getInt(resolutionYColumnIndex));
						tempBasicItemInfo.setRotated(parseStoredBoolean(cursor.getString(retatedColumnIndex)));			
						
						tempBasicItem.setInfo(tempBasicItemInfo);
						
						// TakenDate is copied into both the info and the EXIF object, so either
						// getter sees it.
						tempBasicItemExif.setTakenDate(cursor.getString(takenDateIndex));
						tempBasicItemExif.setCamera(cursor.getString(exifCameraColumnIndex));
						tempBasicItemExif.setCameraModel(cursor.getString(exifCameraModelColumnIndex));
						tempBasicItemExif.setAperture(cursor.getString(exifApertureColumnIndex));
						tempBasicItemExif.setExposure(cursor.getString(exifExposureColumnIndex));
						tempBasicItemExif.setISO(cursor.getString(exifISOCloumnIndex));
						
						// GPS is attached only when both coordinates are present, so a photo never
						// gets half a location.
						if (!cursor.isNull(exifGPSLatColumnIndex) && !cursor.isNull(exifGPSLngColumnIndex)) {
							tempBasicItemExifGPS.setLat(cursor.getDouble(exifGPSLatColumnIndex));
							tempBasicItemExifGPS.setLng(cursor.getDouble(exifGPSLngColumnIndex));
							tempBasicItemExif.setGps(tempBasicItemExifGPS);
						}
						tempBasicItemAdditional.setPhotoExif(tempBasicItemExif);
						tempBasicItem.setAdditional(tempBasicItemAdditional);
			
						// Only OfflineImages has a ParentID column; for RecebtlyBrowsed rows
						// getColumnIndex returns -1 and the else branch uses the stored thumbnail
						// paths instead.
						if (parentIDColumnIndex > 0) {
							String parentID = cursor.getString(parentIDColumnIndex);
							// Two passes over the same file name: one under the images folder and
							// one under the thumbs folder. Root photos sit directly in each
							// folder, and other photos sit in a subfolder named by the album's
							// LocalPath. Example: prefix P, album folder "Trip", file "a.jpg"
							// gives P/Trip/a.jpg. Each pass queries the file name again.
							String[] folderPrefix = {CacheUtils.getLocalImagesFolderPath(),
													CacheUtils.getLocalThumbsFolderPath()};
						    for (String nextFolderTypePrefix : folderPrefix) {
								String localPath;
						    	if (parentID.equals(ROOT_ALBUM_ID)) {
						    		localPath = new File(nextFolderTypePrefix, queryFileNameByID(tempBasicItem.getId())).getPath();
						    	} else {
						    		localPath = new File(nextFolderTypePrefix + File.separator + getAlbumFolderName(parentID), queryFileNameByID(tempBasicItem.getId())).getPath();
						    	}
								
						    	if (nextFolderTypePrefix.equals(CacheUtils.getLocalImagesFolderPath())) {
						    		tempBasicItem.setOfflineImagePath(localPath);
						    	} else if (nextFolderTypePrefix.equals(CacheUtils.getLocalThumbsFolderPath())){
						    		tempBasicItem.setOfflineThumbPath(localPath);
						    	}
						    }
						} else {
							// Recently browsed rows have no offline original, so the Big thumbnail
							// serves as the image path and the Small one as the thumb.
							tempBasicItem.setOfflineImagePath(cursor.getString(cursor.getColumnIndex("LocalPathBig")));
							tempBasicItem.setOfflineThumbPath(cursor.getString(cursor.getColumnIndex("LocalPathSmall")));
						}
						
						tempPhoto = Photo.photofromVo(context, tempBasicItem, originIP);
					}
					// The source BasicItem and JSON are cleared, so an item read back here and
					// passed straight to updateOfflinePhotoDB or updateRecentPhotoDB is skipped by
					// their first check.
					if (tempPhoto != null) {
						tempPhoto.setOriginalBasicItem(null);
						tempPhoto.setOriginalJSONString(null);
						retItems.add(tempPhoto);
					}
			}

		}

		return retItems;
	}

	/**
	 * Same pattern as photoImageItemsFactory, for OfflineAlbums rows producing Album items. After
	 * each album is built its thumbnails are filled in, which costs one photo query per album and
	 * possibly a listAlbum query more. The cursor is read to the end and left open for the caller.
	 */
	private ArrayList<ImageItem> albumImageItemsFactory(Cursor cursor) {

		ArrayList<ImageItem> retItems = new ArrayList<ImageItem>();
		if (cursor != null) {
			int realIDColumnIndex = cursor.getColumnIndex("RealID");
			int thumbnailStatusColumnIndex = cursor.getColumnIndex("ThumbnailStatus");
			int sharepathStatusColumnIndex = cursor.getColumnIndex("SharePath");
			int nameColumnIndex = cursor.getColumnIndex("Name");
			int titleColumnIndex = cursor.getColumnIndex("Title");
			int descriptionColumnIndex = cursor.getColumnIndex("Description");
			int thumbIdColumnIndex = cursor.getColumnIndex("ThumbID");
				
			int sortingSortByColumnIndex = cursor.getColumnIndex("AdditionalAlbumSortingSortBy");
			int sortingSortDirectionColumnIndex = cursor.getColumnIndex("AdditionalAlbumSortingSortDirection");
			int sortingSortCustomizedColumnIndex = cursor.getColumnIndex("AdditionalAlbumSortingSortCustomized");
			
			int originIPColumnIndex = cursor.getColumnIndex("OriginIP");
			int jsonStringColumnIndex = cursor.getColumnIndex("JSONString");
			
			while(cursor.moveToNext()) {
				Album tempAlbum = null;
					String originIP = cursor.getString(originIPColumnIndex);
					if (!cursor.isNull(jsonStringColumnIndex)) {
						String realId = cursor.getString(realIDColumnIndex);
						JSONObject jsonObject;
						try {
							String JSONString = cursor.getString(jsonStringColumnIndex);
							jsonObject = new JSONObject(JSONString);
							tempAlbum = Album.itemFromJSON(context, jsonObject, originIP);
							tempAlbum.setId(realId);
						} catch (JSONException e) {
						}
					} else {
						BasicItem tempBasicItem = new BasicItem();
						BasicItem.ItemInfo tempBasicItemInfo = new BasicItem.ItemInfo();
						BasicItem.ThumbSize tempBasicItemThumbSize = new BasicItem.ThumbSize();
						BasicItem.Additional tempBasicItemAdditional = new BasicItem.Additional();
						BasicItem.AlbumSorting tempBasicItemSorting = new BasicItem.AlbumSorting();

						tempBasicItem.setId(cursor.getString(realIDColumnIndex));
						tempBasicItem.setThumbnailStatus(cursor.getString(thumbnailStatusColumnIndex));
					
						tempBasicItemInfo.setName(cursor.getString(nameColumnIndex));
						tempBasicItemInfo.setTitle(cursor.getString(titleColumnIndex));
						tempBasicItemInfo.setSharepath(cursor.getString(sharepathStatusColumnIndex));			
						tempBasicItemInfo.setDescription(cursor.getString(descriptionColumnIndex));
						// Albums rebuilt from columns are always given the info type "public".
						tempBasicItemInfo.setType("public");
						
						tempBasicItem.setInfo(tempBasicItemInfo);

						tempBasicItemSorting.setSortBy(cursor.getString(sortingSortByColumnIndex));
						tempBasicItemSorting.setSortDirection(cursor.getString(sortingSortDirectionColumnIndex));
						tempBasicItemSorting.setSortCustomized(parseStoredBoolean(cursor.getString(sortingSortCustomizedColumnIndex)));
						tempBasicItemAdditional.setAlbumSorting(tempBasicItemSorting);			
						
						tempBasicItemThumbSize.setSmall(null);
						tempBasicItemThumbSize.setLarge(null);
						tempBasicItem.setAdditional(tempBasicItemAdditional);
											
						// A null second argument is passed to albumFromVo.
						tempAlbum = Album.albumFromVo(context, null,tempBasicItem, originIP);
					}
					if (tempAlbum != null) {
						tempAlbum.setOriginalBasicItem(null);
						tempAlbum.setOriginalJSONString(null);
						// addAlbum stores ThumbID in local-id form, which matches RealID in
						// OfflineImages; if no row matches, setAlbumThumbnail falls back to the
						// album's first photo.
						String thumbID = cursor.getString(thumbIdColumnIndex);
						setAlbumThumbnail(getPhotoImageItemByID(thumbID), tempAlbum);
						retItems.add(tempAlbum);
					}
			}
		}

		return retItems;
	}

	/**
	 * Copies all five thumbnail sizes from thumbItem onto the album. With no thumbItem, it uses
	 * the first entry listAlbum returns for the album ordered by _ID ascending. If there is still
	 * none, every size gets a new empty Thumb, so no stale thumbnail is kept. Returns true only
	 * when a source item was found.
	 */
	private boolean setAlbumThumbnail(ImageItem thumbItem, ImageItem album) {
		boolean thumbSet = false;
		
		if (thumbItem == null) {
			List<ImageItem> tempList = listAlbum(album.getId(), "id", "asc");
			if (tempList.size() > 0) {
				thumbItem = tempList.get(0);
			}
		}
		
		if (thumbItem != null) {
			album.setThumbSmall(thumbItem.getThumbSmall());
			album.setThumbMedium(thumbItem.getThumbMedium());
			album.setThumbBig(thumbItem.getThumbBig());
			album.setThumbLarge(thumbItem.getThumbLarge());
			album.setThumbxLarge(thumbItem.getThumbxLarge());
			thumbSet = true;
		} else {
			album.setThumbSmall(new Thumb());
			album.setThumbMedium(new Thumb());
			album.setThumbBig(new Thumb());
			album.setThumbLarge(new Thumb());
			album.setThumbxLarge(new Thumb());
		}
		
		return thumbSet;
	}
	
	/**
	 * Returns null for a null or empty id; otherwise a list, possibly empty, ordered newest row
	 * first. The cursor is closed here after the factory has read it.
	 */
	private List<ImageItem> queryPhotoDBbyRealID(String tableName, String id) {
		List<ImageItem> retList = null;
		
		if (!StringUtils.isEmpty(id)) {
			String selectionClause = "RealID=?";
			String[] selectionArgs = { id };
			Cursor cursor = mDB.query(tableName, null, selectionClause, selectionArgs, null, null, "_ID DESC");
			retList = photoImageItemsFactory(cursor);
			
			if (cursor != null) {
				cursor.close();
			}				
			
		}
		return retList;
	}
	
	/**
	 * Every recently browsed photo, newest first; the first item is the one
	 * initRecentlyBrowsedAlbum uses as its cover.
	 */
	private List<ImageItem> queryAllRecentPhotosFromDB() {

		Cursor cursor = mDB.query("RecebtlyBrowsed", null, null, null, null, null, "_ID DESC");
		List<ImageItem> retList = photoImageItemsFactory(cursor);
		
		if (cursor != null) {
			cursor.close();
		}
		
		return retList;
	}
	
	/**
	 * Newest OfflineImages row with that RealID, or null when there is none or the id is empty.
	 */
	private ImageItem getPhotoImageItemByID(String id) {

		List<ImageItem> itemWithTheId = queryPhotoDBbyRealID("OfflineImages", id);
		
		return (itemWithTheId != null && itemWithTheId.size() > 0 ? itemWithTheId.get(0) : null);
	}
	
	/**
	 * Never returns null, so callers can check size() directly.
	 */
	private List<ImageItem> listRecentlyBrowsed() {
		List<ImageItem> list = queryAllRecentPhotosFromDB();
		return (list == null ? new ArrayList<ImageItem>() : list);
	}
	
	/**
	 * The recently browsed id reads its own table, and any other id lists OfflineImages rows whose
	 * ParentID equals albumId, sorted through photoSortStr. When albumId is the ROOT_ALBUM_ID
	 * constant itself (compared by reference), every OfflineAlbums row is put first in _ID order,
	 * ahead of the root photos, and the requested sort does not apply to those albums.
	 */
	private List<ImageItem> listAlbum(String albumId, String sortType, String sortOrder) {
		List<ImageItem> items;
		
		if (albumId.equals(RECENTLY_BROWSED_ALBUM_ID)) {
			items = listRecentlyBrowsed();
		} else {
			items = new ArrayList<ImageItem>();
			
			if (OfflineAlbumHandler.ROOT_ALBUM_ID == albumId) {
            	Cursor cursor = mDB.query("OfflineAlbums", null, null, null, null, null, "_ID ASC");
				items.addAll(albumImageItemsFactory(cursor));
				cursor.close();
            }
            
            String selectionClause = "ParentID=?";
			String[] selectionArgs = { albumId };
			Cursor cursor = mDB.query("OfflineImages", null, selectionClause, selectionArgs,null, null, photoSortStr(sortType, sortOrder));
			items.addAll(photoImageItemsFactory(cursor));					
			cursor.close();
		}
		return items;
	}
	
	/**
	 * Builds the ORDER BY text only from fixed column names, so caller strings never reach SQL.
	 * Examples: ("time", "desc") gives "TakenDate DESC", ("id", null) gives "_ID ASC", and ("foo",
	 * "x") or (null, null) gives "Name ASC".
	 */
	private String photoSortStr(String sortType, String sortOrder) {
		StringBuilder retStr = new StringBuilder();
		
		if (sortType != null) {
			if (sortType.equalsIgnoreCase("name")) {
				retStr.append("Name");
			} else if (sortType.equalsIgnoreCase("time")) {
				retStr.append("TakenDate");
			} else if (sortType.equalsIgnoreCase("create")) {
				retStr.append("CreateDate");
			} else if (sortType.equalsIgnoreCase("id")) {
				retStr.append("_ID");
			} else {
				retStr.append("Name");
			}
		} else { // If null, set to default (Name ASC)
			retStr.append("Name");
		}
		
		if (sortOrder != null) {
			if (sortOrder.equalsIgnoreCase("desc")) {
				retStr.append(" DESC");
			} else {
				retStr.append(" ASC");
			}
		} else { // If null, set to default (Name ASC)
			retStr.append(" ASC");
		}
		
		return retStr.toString();
	}
	
	/**
	 * Deletes the listed items and their files within one album context; a null albumId means
	 * root. Items of recently browsed lose their cache files through CacheUtils and then their
	 * rows. Elsewhere, each album item is emptied by a recursive call with the album as context
	 * before its folder and row go. Photos have their LocalPath names read before their rows are
	 * deleted, because the name lookup reads those rows.
	 */
	public synchronized void deleteLocalImages(List<ImageItem> deleteItemList, String albumId) {
		if (albumId == null) {
			albumId = ROOT_ALBUM_ID;
		}
			
		if (albumId.equalsIgnoreCase(RECENTLY_BROWSED_ALBUM_ID)) {
			
			ArrayList<String> filesToBeDeleted = new ArrayList<String>();

			for (ImageItem deleteItem : deleteItemList) {
				filesToBeDeleted.add(deleteItem.getId());
			}
			// Files are removed before the rows that list them.
			CacheUtils.deleteCacheFilesById(filesToBeDeleted);

			String whereClause = "RealID=?";
			for (String deleteImageID : filesToBeDeleted) {
				String[] whereArgs = {deleteImageID};
				mDB.delete("RecebtlyBrowsed", whereClause, whereArgs);	
			}
			
		} else {
			ArrayList<String> albumsToBeDeleted = new ArrayList<String>();
			ArrayList<String> filesToBeDeleted = new ArrayList<String>();
		
			for (ImageItem deleteItem : deleteItemList) {
				if (ItemType.ALBUM == deleteItem.getItemType()) {
					albumsToBeDeleted.add(deleteItem.getId());
				} else {
					filesToBeDeleted.add(deleteItem.getId());
				}
			}	
			
			if (albumsToBeDeleted.size() > 0) {
			    for (String deleteAlbum : albumsToBeDeleted) {
			    	// Recursion goes through the same synchronized method, which is allowed
			    	// because Java monitors are reentrant. A null sort means Name ASC, and the
			    	// order does not matter here.
			    	List<ImageItem> photos = listAlbum(deleteAlbum, null, null);
			    	deleteLocalImages(photos, deleteAlbum);
					// Delete album from OfflineAlbums (cache files shall have been deleted in previous recursive calls)
			    	if (!deleteAlbum.equals(RECENTLY_BROWSED_ALBUM_ID)) {
			    		deleteAlbumByID(deleteAlbum);
			    	}
				} 
			}
			
		    if (filesToBeDeleted.size() > 0) {
		        // "" for root, so files are taken from the base folder; otherwise the album's
		        // LocalPath folder.
		        String folderName = getAlbumFolderName(albumId);			    
			    List<String> deleteFileNames = new ArrayList<String>();  
			    for(String deleteImageId : filesToBeDeleted) {
			    	// Names are collected before any row is deleted, since queryFileNameByID reads
			    	// them from OfflineImages.
			    	deleteFileNames.add(queryFileNameByID(deleteImageId));	
			    }
				// Delete local cached files
			    CacheUtils.deleteLocalImagesByFileName(folderName, deleteFileNames);
				// Delete photo entry from OfflineImages
				String whereClause = "RealID=?";
				for (String deleteImageId : filesToBeDeleted) {
					String[] whereArgs = {deleteImageId};
					mDB.delete("OfflineImages", whereClause, whereArgs);
				}
		    }
		}
	}
	
	
	/**
	 * Given any one cached thumbnail path, finds the oldest RecebtlyBrowsed row that has it in any
	 * size column. It deletes every size file of that row that exists, then the row. Returns the
	 * total bytes of the files actually deleted, or 0 when no row matches.
	 */
	public long deleteRBPhoto(String cacheFilePath) {

		long deleteFileSize = 0;
		String selection = "LocalPathXlarge =? OR LocalPathLarge =? OR LocalPathBig =? OR LocalPathMedium =? OR LocalPathSmall =?";
		String[] selectionArgs = {cacheFilePath, cacheFilePath, cacheFilePath, cacheFilePath, cacheFilePath};
		String[] columns = {"_ID", "LocalPathXlarge", "LocalPathLarge", "LocalPathBig", "LocalPathMedium", "LocalPathSmall"};

		Cursor cursor = mDB.query("RecebtlyBrowsed", columns, selection, selectionArgs, null, null, "_ID ASC");
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				String[] dbId = new String[] { cursor.getString(cursor.getColumnIndex("_ID")) };
				// Starts at 1 to skip _ID, the first entry of columns.
				for (int i = 1; i < columns.length; i++) {
					int columnIndex = cursor.getColumnIndex(columns[i]);
					String thumbPath = cursor.getString(columnIndex);
					File thumbFile = new File(thumbPath);
					if (thumbFile.exists()) {
						// The length is read before deletion, because a deleted file reports
						// length 0.
						long fileLength = thumbFile.length();
						if (thumbFile.delete()) {
							deleteFileSize += fileLength;
						}
					}
				}

				mDB.delete("RecebtlyBrowsed", "_ID =? ", dbId);
			}


			cursor.close();
		}

		return deleteFileSize;
	}
	
	/**
	 * Lists the given album into a new Album and registers it with AlbumImageManager under its map
	 * key. An empty sortType means no choice was made. For root it falls back to _ID ascending;
	 * for a regular album it uses the sort stored in its OfflineAlbums row. If that row is
	 * missing, sortType stays "" and photoSortStr turns it into Name with the passed sortOrder.
	 */
	public AlbumItem.Album loadAlbumContent(Album album, int requestPage, Boolean isRefresh, String sortType, String sortOrder) {
		
		AlbumItem.Album retAlbum = new AlbumItem.Album(); 
		List<ImageItem> items;
				
		if (album.getId().equals(ROOT_ALBUM_ID)) {
			if (sortType.equals("")) {
				sortType = "id";
				sortOrder = "asc";
			}
			items = listAlbum(ROOT_ALBUM_ID, sortType, sortOrder);
			AlbumItem.Album recentlyBrowsed = initRecentlyBrowsedAlbum();
			// The recently browsed pseudo-album is always placed first in the root listing, ahead
			// of the saved albums.
			items.add(0, recentlyBrowsed);
		} else if (album.getId().equals(RECENTLY_BROWSED_ALBUM_ID)) {
			items = listRecentlyBrowsed();
		} else {
			if (sortType.equals("")) {
				Cursor cur = queryAlbumDBbyRealID(album.getId());
				int sortTypeColumnIndex = cur.getColumnIndex("AdditionalAlbumSortingSortBy");
	            int sortOrderColumnIndex = cur.getColumnIndex("AdditionalAlbumSortingSortDirection");
				if (cur != null && cur.moveToFirst()) {
					sortType = cur.getString(sortTypeColumnIndex);
					sortOrder = cur.getString(sortOrderColumnIndex);
				}
				cur.close();
			}
			items = listAlbum(album.getId(), sortType, sortOrder);
		}

		retAlbum.setItems(items);
		retAlbum.setItemCount(items.size());
		AlbumImageManager.getInstance().put(retAlbum.getAlbumMapKey(), retAlbum);
		return retAlbum;
	}
	
	/**
	 * Reads the global sort preferences with defaults "name" and "asc". Because the default is
	 * non-empty, root falls back to _ID order only when the stored preference is an empty string.
	 */
	public AlbumItem.Album loadAlbumList(int pageNum, boolean isRefresh, boolean isAlbumOnly) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String sortType = prefs.getString("sort_type", "name");
		String sortOrder = prefs.getString("sort_order", "asc");
		
		AlbumItem.Album localRoot = new Album();
		localRoot.setId(ROOT_ALBUM_ID);
		
		return loadAlbumContent(localRoot, pageNum, isRefresh, sortType, sortOrder);
	}
	
	/**
	 * Builds the pseudo-album shown first in root. It takes its thumbnails and origin from the
	 * newest browsed photo; with nothing browsed, those stay unset. It loads the whole recently
	 * browsed list just to get that cover.
	 */
	private AlbumItem.Album initRecentlyBrowsedAlbum() {
		AlbumItem.Album recentlyBrowsed = new AlbumItem.Album();
		recentlyBrowsed.setName(context.getResources().getString(R.string.str_recently_browsed));
	    recentlyBrowsed.setId(RECENTLY_BROWSED_ALBUM_ID);
	    
		List<ImageItem> rbItems = listRecentlyBrowsed();
		if (rbItems.size() > 0) {
			ImageItem item = rbItems.get(0);
			recentlyBrowsed.setThumbSmall(item.getThumbSmall());
			recentlyBrowsed.setThumbMedium(item.getThumbMedium());
			recentlyBrowsed.setThumbBig(item.getThumbBig());
			recentlyBrowsed.setThumbLarge(item.getThumbLarge());
			recentlyBrowsed.setThumbxLarge(item.getThumbxLarge());
			recentlyBrowsed.setOriginIP(item.getOriginIP());
		}
		
		return recentlyBrowsed;
	}
	
	/**********************************
	 * AlbumDB related query methods
	 **********************************/

	public synchronized void addAlbum(ImageItem item, String originIP, ImageItem thumbnail) {
		String albumId = getLocalId(item, originIP);
		Cursor cursor = queryAlbumDBbyRealID(albumId);
		boolean albumExists = (cursor != null ? cursor.moveToFirst() : false); 
		
		if (cursor != null) {
			cursor.close();
		}
		
		if (!albumExists) {
			String folderName = Util.generateUniqueFileName(CacheUtils.getLocalImagesFolderPath(), item.getName());
			ContentValues values = albumContentValuesFactory(item, originIP, thumbnail.getId(), folderName);
			values.put("RealID", getLocalId(item, originIP));
			values.put("ThumbID", getLocalId(thumbnail, originIP));
			mDB.insert("OfflineAlbums", null, values);
		} 
	}

	/**
	 * Returns an open cursor that the caller must close, or null for a null id.
	 */
	private Cursor queryAlbumDBbyRealID(String id) {
		Cursor cursor = null;
		if (id != null) {
			String selectionClause = "RealID=?";
			String[] selectionArgs = { id };
			cursor = mDB.query("OfflineAlbums", null, selectionClause, selectionArgs, null, null, "_ID DESC");
		}
		return cursor;
	}
	
	/**
	 * Reads the folder name before deleting the row, because the name comes from that row.
	 * File.delete removes only empty directories, so the folders go only once their files have
	 * been deleted, as deleteLocalImages does beforehand. An empty or missing folder name skips
	 * the disk step.
	 */
	public void deleteAlbumByID(String id) {
		String folderName = getAlbumFolderName(id);
		
		if (!StringUtils.isEmpty(folderName)) {
			File albumFolder = new File(CacheUtils.getLocalImagesFolderPath() + folderName);
			File albumThumbFolder = new File(CacheUtils.getLocalThumbsFolderPath() + folderName);

			if(albumFolder.exists()) {
				albumFolder.delete();
			}

			if(albumThumbFolder.exists()) {
				albumThumbFolder.delete();
			}
		}
		
		String whereClause = "RealID=?";
		String[] whereArgs = {id};
		mDB.delete("OfflineAlbums", whereClause, whereArgs);
	}
	
	/**********************************
	 * Public methods
	 **********************************/
	
	public AlbumItem.Album loadSearchResult(String queryString, int requestPage) {
		
		AlbumItem.Album retAlbum = new AlbumItem.Album();
		
        String selectionClause = "Title LIKE ?";
		String[] selectionArgs = { "%" + queryString + "%" };   
		Cursor cursor = mDB.query("OfflineImages", null, selectionClause, selectionArgs,null, null,"_ID DESC");
		ArrayList<ImageItem> items = photoImageItemsFactory(cursor);
		retAlbum.setItems(items);
		retAlbum.setItemCount(items.size());
		cursor.close();
		
		return retAlbum;
	}
	
	/**
	 * Uses the album id, or the album's dir when the id is empty, and then prefixes it through the
	 * String overload, which leaves root bare; the cast assumes an Album in the dir case.
	 */
	public String getAlbumFolderName(ImageItem album, String originIP) {
		return (StringUtils.isEmpty(album.getId()) ? getAlbumFolderName(((Album)album).getDir(), originIP) : getAlbumFolderName(album.getId(), originIP));
	}
	
	public String getAlbumFolderName(String albumId, String originIP) {
		return getAlbumFolderName(getLocalId(albumId, originIP));
	}
	
	/**
	 * Root maps to "", because its files sit directly in the base folders. An album with no row
	 * gives null; otherwise the result is the LocalPath of the newest matching row.
	 */
	public String getAlbumFolderName(String albumId) {
		String folderName;
		if (ROOT_ALBUM_ID.equals(albumId)) {
			folderName = ""; 
		} else {
			folderName = null;
			String selectionClause = "RealID=?";
			String[] selectionArgs = { albumId };
			Cursor cursor = mDB.query("OfflineAlbums", null, selectionClause, selectionArgs, null, null, "_ID DESC");
			
			if (cursor != null) {
				int localPathColumnIndex = cursor.getColumnIndex("LocalPath");
				
				if (cursor.moveToNext()){
					folderName = cursor.getString(localPathColumnIndex);
				}
				
				cursor.close();
			}	
		}
		
		return folderName;
	}
	
	/**
	 * Picks the local file name for a photo to be saved. It reuses the name already recorded for
	 * the photo's local id, so the same photo keeps one file name. Otherwise it makes a new name,
	 * unique within the local images folder, from the last path segment of the item's name.
	 */
	public String getFileNameByID(ImageItem item, String originIP) {			
		
		String itemId = getLocalId(item, originIP);
		String defaultFileName = Util.getNameFromPath(item.getName());
		String localFileName = queryFileNameByID(itemId);
        String uniqueFileName;		
        
        if (StringUtils.isEmpty(localFileName)) {
        	uniqueFileName = Util.generateUniqueFileName(CacheUtils.getLocalImagesFolderPath(), defaultFileName);
        } else {
        	uniqueFileName = Util.getNameFromPath(localFileName);
        }

        return uniqueFileName;
	}

	/**
	 * Returns the LocalPath of the newest OfflineImages row with that RealID, or null when the id
	 * is null or no row matches.
	 */
	private String queryFileNameByID(String id) {
		String fileName = null;
		
		if (id != null) { 
			String selectionClause = "RealID=?";
			String[] selectionArgs = { id };
			Cursor cursor = mDB.query("OfflineImages", null, selectionClause, selectionArgs, null, null, "_ID DESC");
			
			if (cursor != null) {
				int localNameColumnIndex = cursor.getColumnIndex("LocalPath");
				if (cursor.moveToNext()) {
					fileName = cursor.getString(localNameColumnIndex);
				} else {
					fileName = null;
				}
				
				cursor.close();
			}
		}
		
		return fileName;
	}
	
	/**
	 * Reverse of getAlbumFolderName: returns the RealID of the newest album whose LocalPath equals
	 * the folder name, or null.
	 */
	private String getAlbumIdByFolderName(String parentFolderName) {
		String id = null;
		String columns[] = {"RealID"};
		String selectionArg[] = {parentFolderName};
		Cursor cursor = mDB.query("OfflineAlbums", columns, "LocalPath =?", selectionArg, null, null, "_ID DESC");
		
		if (cursor != null) {
		   if(cursor.moveToFirst()) {
			   id = cursor.getString(cursor.getColumnIndexOrThrow("RealID"));
		   }
		   cursor.close();
		}
		return id;
	}
	
	/**
	 * Records the measured size and resolution of a saved file identified by its folder name and
	 * file name. A folder name equal to the images folder name with its slashes removed means
	 * root; for example, "/img/" would be compared as "img". Any other folder name is looked up as
	 * an album's LocalPath.
	 */
	public synchronized void updateSizeAndResolution(String parentFolderName, String fileName, long size, int resX, int resY) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("Size", size);
		contentValues.put("ResolutionX", resX);
		contentValues.put("ResolutionY", resY);

		String whereClause = "ParentID =? AND LocalPath=?";
		String parentId = null;
		if (CacheUtils.getLocalImagesFolderName().replace("/", "").equals(parentFolderName)) {
			parentId = ROOT_ALBUM_ID;
		} else {
			parentId = getAlbumIdByFolderName(parentFolderName);
		}
		String[] whereArgs = {parentId, fileName};
		mDB.update("OfflineImages", contentValues, whereClause, whereArgs);
	}
	
	/**
	 * Stores thumb's id as the album's ThumbID, and copies the thumbnails onto the in-memory album
	 * only when exactly one row changed. album.getId() must equal the row's RealID, in local-id
	 * form, for the update to hit.
	 */
	public boolean updateAlbumCover(ImageItem thumb, ImageItem album) {
		boolean isUpdated = false;
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("ThumbID", thumb.getId());

		String whereClause = "RealID =?";
		String[] whereArgs = {album.getId()};
		
		if (mDB.update("OfflineAlbums", contentValues, whereClause, whereArgs) == 1) {
			isUpdated = setAlbumThumbnail(thumb, album);
		}
		
		return isUpdated;
	} 
	
	/**
	 * Copies the bytes with FileChannel.transferFrom, replacing any existing target. Both channels
	 * are closed in finally even if the transfer throws. An IOException is thrown when the source
	 * is missing or the target cannot be created, and ver1ToVer2 relies on that to fall back.
	 */
	public void copyFile(String path, String newpath) throws IOException {

        File file = new File(path);
        File newfile = new File(newpath);
        
        if (newfile.exists()) {
           newfile.delete();
        }
            
        newfile.createNewFile();
        
        FileChannel source = null;
        FileChannel destination = null; 

        try {
            source = new FileInputStream(file).getChannel();
            destination = new FileOutputStream(newfile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

	
	/**********************************
	 * Database Helper
	 **********************************/
	
	private class OfflineAlbumDB extends SQLiteOpenHelper {
		private static final String _DBName = "DS_Photo.db";
		/**
		 * Raising this needs a matching case in onUpgrade and updated create statements, because a
		 * new database skips onUpgrade.
		 */
		private static final int _DBVersion = 2;
				
		public OfflineAlbumDB(Context context) {
			super(context, _DBName, null, _DBVersion);
		}
		
		@Override
		public synchronized void onCreate(SQLiteDatabase db) {
			createImageTable(db);
			createAlbumTable(db);
			createRBTable(db);
		}
		
		@Override
		public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs every step from oldVersion+1 up to newVersion in order, so a database several
			// versions behind passes through each intermediate migration.
			for (int updateTo = oldVersion + 1; updateTo <= newVersion; updateTo++) {
				switch (updateTo) {
				case 2: //ver1 to ver2
					// The columns are added first, because ver1ToVer2 writes LocalPath.
					db.execSQL("ALTER TABLE OfflineImages ADD COLUMN JSONString VARCHAR");
					db.execSQL("ALTER TABLE OfflineAlbums ADD COLUMN JSONString VARCHAR");
					db.execSQL("ALTER TABLE OfflineImages ADD COLUMN LocalPath VARCHAR");
					db.execSQL("ALTER TABLE OfflineAlbums ADD COLUMN LocalPath VARCHAR");						
					createRBTable(db);
					ver1ToVer2(db);
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * inRB and inAlbum are read only by ver1ToVer2; nothing else in this class writes them.
		 * ParentID holds the album's local id, or the root sentinel.
		 */
		private void createImageTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS OfflineImages( "
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "RealID VARCHAR, ThumbnailStatus VARCHAR, "
					+ "Name VARCHAR, Title VARCHAR, "
					+ "CreateDate VARCHAR, Size INTEGER, "
					+ "ResolutionX INTEGER, ResolutionY INTEGER, "
					+ "Description VARCHAR, Rotated VARCHAR, "
					+ "TakenDate VARCHAR, Camera VARCHAR, "
					+ "CameraModel VARCHAR, Exposure VARCHAR, "
					+ "Aperture VARCHAR, ISO VARCHAR, "
					+ "GPSLat DOUBLE, GPSLng DOUBLE, "
					+ "ParentID VARCHAR, OriginIP VARCHAR, "
					+ "inRB VARCHAR, inAlbum VARCHAR, "
					+ "JSONString VARCHAR, LocalPath VARCHAR"
					+ ");");				

		}
		
		/**
		 * LocalPath holds the album's folder name under the images and thumbs folders, and ThumbID
		 * holds the local id of its cover photo.
		 */
		private void createAlbumTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS OfflineAlbums( "
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "RealID VARCHAR, ThumbnailStatus VARCHAR, "
					+ "SharePath VARCHAR, Name VARCHAR, "
					+ "Title VARCHAR, Description VARCHAR, "
					+ "OriginIP VARCHAR, ThumbID VARCHAR, "
					+ "DirName VARCHAR, Dir VARCHAR, "
					+ "AdditionalAlbumSortingSortBy VARCHAR, "
					+ "AdditionalAlbumSortingSortDirection VARCHAR, "
					+ "AdditionalAlbumSortingSortCustomized VARCHAR, JSONString VARCHAR, LocalPath VARCHAR"
					+ ");");
		}
		
		/**
		 * There is no ParentID column, and photoImageItemsFactory uses that absence to tell these
		 * rows apart. Each LocalPath column holds a full cache file path for one thumbnail size.
		 */
		private void createRBTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS RecebtlyBrowsed( "
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "RealID VARCHAR, ThumbnailStatus VARCHAR, "
					+ "Name VARCHAR, Title VARCHAR, "
					+ "CreateDate VARCHAR, Size INTEGER, "
					+ "ResolutionX INTEGER, ResolutionY INTEGER, "
					+ "Description VARCHAR, Rotated VARCHAR, "
					+ "TakenDate VARCHAR, Camera VARCHAR, "
					+ "CameraModel VARCHAR, Exposure VARCHAR, "
					+ "Aperture VARCHAR, ISO VARCHAR, "
					+ "GPSLat DOUBLE, GPSLng DOUBLE, "
					+ "OriginIP VARCHAR, JSONString VARCHAR, "
					+ "LocalPathXlarge VARCHAR, LocalPathLarge VARCHAR, "
					+ "LocalPathBig VARCHAR, LocalPathMedium VARCHAR, "
					+ "LocalPathSmall VARCHAR"
					+ ");");
		}
		
		/**
		 * Converts version 1 rows. Albums get prefixed RealIDs and a folder named after them.
		 * Photos flagged inAlbum get prefixed ids, a remapped ParentID and a LocalPath, and their
		 * files move from the flat images folder into the album folder. Rows only in recently
		 * browsed are removed, and the old cache folder is emptied except for .nomedia. Two maps
		 * keyed by old RealID carry the album results from the first pass to the second.
		 */
		private synchronized void ver1ToVer2(SQLiteDatabase db) {			
			//Map<OldRealId, NewLocalId>
			Map<String, String> albumIDUpdateMap = new HashMap<String, String>();
			//Map<OldRealId, AlbumFolderName/"">
			Map<String, String> albumFolderMap = new HashMap<String, String>();	
			
			// Root is seeded in both maps, so root photos keep their ParentID and get an empty
			// folder name, which skips the file move.
			albumIDUpdateMap.put(ROOT_ALBUM_ID, ROOT_ALBUM_ID);
			albumFolderMap.put(ROOT_ALBUM_ID, "");
			
			Cursor albumCursor = db.query("OfflineAlbums", null, null, null, null, null, "_ID DESC");
			
			if (albumCursor != null) {
				int DBIDColumnIndex = albumCursor.getColumnIndex("_ID");
				int albumNameColumnIndex = albumCursor.getColumnIndex("Name");
				int realIDColumnIndex = albumCursor.getColumnIndex("RealID");
				int originIPColumnIndex = albumCursor.getColumnIndex("OriginIP");
							
				while (albumCursor.moveToNext()) {
					ContentValues updateValues = new ContentValues();
					
					// Parse values from current row
					Integer DBID = albumCursor.getInt(DBIDColumnIndex);
					// Only the last path segment of the name is used as the folder name.
					String albumName = Util.getNameFromPath(albumCursor.getString(albumNameColumnIndex));
					String realID = albumCursor.getString(realIDColumnIndex);
					String originIP = albumCursor.getString(originIPColumnIndex);

					// Update values and albumFolderMap
					String newLocalID = getLocalId(realID, originIP);
                    updateValues.put("RealID", newLocalID);
                    albumIDUpdateMap.put(realID, newLocalID);
					// Use album name as album directory name and create the local dir
					File albumFolder = new File(CacheUtils.getLocalImagesFolderPath() + albumName);
					// The folder is created before any photo is copied into it in the second pass.
					albumFolder.mkdirs();
					updateValues.put("LocalPath",albumName);
					albumFolderMap.put(realID, albumName);
										
					// update
					String updateWhereClause = "_ID=?";
			        String[] updateWhereArgs = new String[1];
			        updateWhereArgs[0]=DBID.toString();		        
					db.update("OfflineAlbums", updateValues, updateWhereClause, updateWhereArgs);
				}
				
				albumCursor.close();
			}
			
			Cursor imageCursor = db.query("OfflineImages", null, null, null, null, null, "_ID DESC");
			
			if (imageCursor != null) {
				int fileNameColumnIndex = imageCursor.getColumnIndex("Name");
				int DBIDColumnIndex = imageCursor.getColumnIndex("_ID");
                int inAlbumColumnIndex = imageCursor.getColumnIndex("inAlbum");
                int inRBColumnIndex = imageCursor.getColumnIndex("inRB");
                int realIDColumnIndex = imageCursor.getColumnIndex("RealID");
                int originIPColumnIndex = imageCursor.getColumnIndex("OriginIP");
                int parentIDColumnIndex = imageCursor.getColumnIndex("ParentID");
				
				while (imageCursor.moveToNext()) {					
					// Parse inAlbum and inRB
					Integer DBID = imageCursor.getInt(DBIDColumnIndex);
					String realID = imageCursor.getString(realIDColumnIndex);	
					String originIP = imageCursor.getString(originIPColumnIndex);
					
					// The flags were stored as text; anything other than exactly "true" counts as
					// false.
					boolean inAlbum = imageCursor.getString(inAlbumColumnIndex).equals("true") ? true : false;			
					boolean inRB = imageCursor.getString(inRBColumnIndex).equals("true") ? true : false;		
															
					if (inAlbum) {
						ContentValues updateValues = new ContentValues();
						
						// update RealID
						String localID = getLocalId(realID, originIP);
						updateValues.put("RealID", localID);
									
						// update parentId
						String originalParentID = imageCursor.getString(parentIDColumnIndex);
						String newParentID = albumIDUpdateMap.get(originalParentID);
						updateValues.put("ParentID", newParentID);		
		
						// Parse ImageName as ImageFileName in album folder
						String fileName = Util.getNameFromPath(imageCursor.getString(fileNameColumnIndex));
						updateValues.put("LocalPath", fileName);
						
	
						String folderName = albumFolderMap.get(originalParentID);
						
						// An empty folder name means root, where the file already sits in the
						// images folder.
						if (!StringUtils.isEmpty(folderName)) {					
							File sourceFile = new File(CacheUtils.getLocalImagesFolderPath() + fileName);
							File destinationFile = new File(CacheUtils.getLocalImagesFolderPath() + folderName + File.separator + fileName);
							
							try {
								copyFile(sourceFile.getPath(), destinationFile.getPath());
							    // The source is deleted only after the copy succeeded. On an
							    // IOException the file stays at the top level and the row is
							    // pointed at root, so its path still resolves.
							    sourceFile.delete();	
							} catch (IOException e) {
								e.printStackTrace();
								updateValues.put("ParentID", ROOT_ALBUM_ID);
							}
						}
						
						// update
						String updateWhereClause = "_ID=?";
				        String[] updateWhereArgs = new String[1];
				        updateWhereArgs[0]=DBID.toString();		        
						db.update("OfflineImages", updateValues, updateWhereClause, updateWhereArgs);
					} 
				}
				
				imageCursor.close();
				
				// Remove entries that were only in recently browsed
				String deleteWhereClause = "inRB =? AND inAlbum =?";
				String[] deleteWhereArgs = new String[2];		        
				deleteWhereArgs[0]="true";
				deleteWhereArgs[1]="false";
											
				db.delete("OfflineImages", deleteWhereClause, deleteWhereArgs);
				
				//Remove old files in cache, keeping .nomedia
				File[] cacheFiles = new File(CacheUtils.getCacheFolderPath()).listFiles();
				if (cacheFiles != null) {
					for (File cacheFile : cacheFiles) {
						String oldFilePath = cacheFile.getPath();					
						String oldFileName = oldFilePath.substring(oldFilePath.lastIndexOf("/") + 1);
						if (!oldFileName.equals(".nomedia")) {
							cacheFile.delete();
						}
					}
				}
			}
		}
	}
}
