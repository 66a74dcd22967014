/*
 * Keeps a local SQLite copy of photos, videos and albums saved for offline viewing, next to their
 * image and thumbnail files in the cache folders given by CacheUtils. One shared handler opens the
 * database once, and its nested helper creates three tables and migrates older layouts, which
 * includes moving files into per-album folders. Writes turn ImageItem objects into rows through
 * contentValuesFactory, keyed by a local id that joins the origin and the server id. Reads turn
 * cursor rows back into Photo, Video and Album objects and use a stored JSON copy when there is
 * one. Album listing, search, deletion and cover changes all work through these keys and through
 * the LocalPath folder and file names.
 */
package com.zalvono.dsphoto.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalvono.SynoLog;
import com.zalvono.SynologyLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.GPSInfo;
import com.zalvono.dsphoto.AlbumItem.ItemType;
import com.zalvono.dsphoto.AlbumItem.Photo;
import com.zalvono.dsphoto.AlbumItem.PhotoExifInfo;
import com.zalvono.dsphoto.AlbumItem.Thumb;
import com.zalvono.dsphoto.AlbumItem.Video;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.CacheUtils;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.util.SortComparator;
import com.zalvono.dsphoto.vos.BasicItem;
import com.zalvono.dsphoto.vos.BasicItem.VideoCodec;
import com.zalvono.dsphoto.vos.OfflineBasicItem;
import com.zalvono.lib.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method works on the one SQLiteDatabase held in mDB. updateOfflinePhotoDB,
 * deleteLocalImages, addAlbum and updateSizeAndResolution are synchronized on this instance.
 * deleteAlbumByID, updateAlbumCover and the loaders are not.
 */
public class OfflineAlbumHandler {

   private static final String LOG_TAG = "OfflineAlbumHandler.java";
   
   /**
    * Sentinel id of the top-level album. getLocalId(String, String) returns it unchanged instead
    * of adding an origin prefix, getAlbumFolderName maps it to an empty folder name, and items
    * stored at top level carry it as their ParentID.
    */
   public static final String ROOT_ALBUM_ID = "__[root_album]__";

   /**
    * Created by openDB in the constructor; it is used only to get mDB.
    */
   private OfflineAlbumDB mDBhelper = null;
   
   private Context context = null;
   /**
    * Writable handle shared by every query here. It stays null if opening failed, and isClosed
    * then reports true so that getInstance builds a new handler on its next call.
    */
   private SQLiteDatabase mDB;
   
   /**
    * Cached singleton. getInstance replaces it whenever its database is missing or closed.
    */
   private static OfflineAlbumHandler instance = null;
   
   /**
    * Synchronized on the class so that two threads cannot both build a handler. An instance that
    * is closed or failed to open is dropped and a new one is opened in its place.
    */
   public static synchronized OfflineAlbumHandler getInstance() {
      if ( instance == null || instance.isClosed() ) {
         instance = new OfflineAlbumHandler();
      } 
      return instance;
   }
   
   /**
    * Uses the application context from App, so the helper is not tied to a caller's activity. A
    * SQLiteException is only logged, and the object is still returned with mDB null.
    */
   private OfflineAlbumHandler() {
      context = App.getContext();
      openDB( context );
      try
      {
         // getWritableDatabase first runs onCreate or onUpgrade when the file is new or carries an
         // older version than _DBVersion.
         mDB = mDBhelper.getWritableDatabase();
         SynoLog.e(LOG_TAG, "version : " + mDB.getVersion());
      }
      catch ( SQLiteException ex )
      {
         SynoLog.e(LOG_TAG, "Opening the database failed");
      }
   }

   /**
    * Only creates the helper; the file is opened later by getWritableDatabase.
    */
   private synchronized void openDB(Context context) {
      mDBhelper = new OfflineAlbumDB(context);
   }
   
   private class OfflineAlbumDB extends SQLiteOpenHelper {
      /**
       * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and the new
       * version, so onUpgrade needs a matching case for the new value.
       */
      private static final int    _DBVersion = 3;
      private static final String _DBName    = "DS_Photo.db";

      public OfflineAlbumDB(Context context) {
         super(context, _DBName, null, OfflineAlbumDB._DBVersion);
      }

      @Override
      public synchronized void onCreate(SQLiteDatabase db) {
         // A fresh install gets the current schema directly and onUpgrade does not run, so every
         // column that a migration adds must also appear in these CREATE statements.
         createImageTable(db);
         createVideoTable(db);
         createAlbumTable(db);
      }

      @Override
      public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         SynologyLog.d( " onUpgrade oldVersion: " + oldVersion + " , newVersion: " + newVersion);
         // Applies each step after the stored version in order, one case per target version. For
         // example, oldVersion 1 and newVersion 3 runs case 2 and then case 3, while oldVersion 2
         // runs only case 3. Because of the pre-increment, the case for the stored version itself
         // is never run again.
         while ( ++oldVersion <= newVersion ) {
            switch( oldVersion ) {
            case 2:
               // The columns must exist before ver1ToVer2 runs, because it writes LocalPath into
               // both tables.
               db.execSQL("ALTER TABLE OfflineImages ADD COLUMN JSONString VARCHAR");
               db.execSQL("ALTER TABLE OfflineAlbums ADD COLUMN JSONString VARCHAR");
               db.execSQL("ALTER TABLE OfflineImages ADD COLUMN LocalPath VARCHAR");
               db.execSQL("ALTER TABLE OfflineAlbums ADD COLUMN LocalPath VARCHAR");
               ver1ToVer2(db);
               break;
            case 3:
               // Removes the old table and clears the cached files before the video table is added
               // for version 3.
               db.execSQL("DROP TABLE RecebtlyBrowsed");

               CacheUtils.deleteCacheFiles();

               // The statement uses IF NOT EXISTS, so it does not fail on a database that already
               // has OfflineVideos.
               createVideoTable(db);

               break;
            }
         }
      }

      /**
       * Flag-like columns such as inRB, inAlbum and Rotated are VARCHAR holding the text true or
       * false, and readers compare or parse them as strings. RealID and ParentID hold local ids
       * built by getLocalId.
       */
      private void createImageTable(SQLiteDatabase db) {
         db.execSQL("CREATE TABLE IF NOT EXISTS OfflineImages( " 
                 + "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                 + "RealID VARCHAR, " 
                 + "ThumbnailStatus VARCHAR, " 
                 + "Name VARCHAR, " 
                 + "Title VARCHAR, " 
                 + "CreateDate VARCHAR, " 
                 + "Size INTEGER, " 
                 + "ResolutionX INTEGER, " 
                 + "ResolutionY INTEGER, " 
                 + "Description VARCHAR, " 
                 + "Rotated VARCHAR, " 
                 + "TakenDate VARCHAR, " 
                 + "Camera VARCHAR, " 
                 + "CameraModel VARCHAR, " 
                 + "Exposure VARCHAR, " 
                 + "Aperture VARCHAR, " 
                 + "ISO VARCHAR, "
                 + "GPSLat DOUBLE, " 
                 + "GPSLng DOUBLE, " 
                 + "ParentID VARCHAR, " 
                 + "OriginIP VARCHAR, "
                 + "inRB VARCHAR, " 
                 + "inAlbum VARCHAR, " 
                 + "JSONString VARCHAR, " 
                 + "LocalPath VARCHAR);");
      }

      /**
       * Same columns as OfflineImages plus duration, videoUrl and video_codec_container, so the
       * video reader can use the same column names as the photo reader.
       */
      private void createVideoTable(SQLiteDatabase db) {
         db.execSQL("CREATE TABLE IF NOT EXISTS OfflineVideos( " + 
                 "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                 + "RealID VARCHAR, " 
                 + "ThumbnailStatus VARCHAR, " 
                 + "Name VARCHAR, " 
                 + "Title VARCHAR, " 
                 + "CreateDate VARCHAR, " 
                 + "Size INTEGER, " 
                 + "duration VARCHAR, " 
                 + "videoUrl VARCHAR, "
                 + "video_codec_container VARCHAR, " 
                 + "ResolutionX INTEGER, "
                 + "ResolutionY INTEGER, " 
                 + "Description VARCHAR, " 
                 + "Rotated VARCHAR, "
                 + "TakenDate VARCHAR, " 
                 + "Camera VARCHAR, " 
                 + "CameraModel VARCHAR, "
                 + "Exposure VARCHAR, " 
                 + "Aperture VARCHAR, " 
                 + "ISO VARCHAR, " 
                 + "GPSLat DOUBLE, " 
                 + "GPSLng DOUBLE, " 
                 + "ParentID VARCHAR, " 
                 + "OriginIP VARCHAR, "
                 + "inRB VARCHAR, inAlbum VARCHAR, " 
                 + "JSONString VARCHAR, " 
                 + "LocalPath VARCHAR);");
      }

      /**
       * LocalPath holds the album's folder name under both the local images folder and the
       * thumbnails folder. ThumbID holds the id of the cover item.
       */
      private void createAlbumTable(SQLiteDatabase db) {
         db.execSQL("CREATE TABLE IF NOT EXISTS OfflineAlbums( " + 
                 "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                 + "RealID VARCHAR, "
                 + "ThumbnailStatus VARCHAR, " 
                 + "SharePath VARCHAR, " 
                 + "Name VARCHAR, " 
                 + "Title VARCHAR, " 
                 + "Description VARCHAR, " 
                 + "OriginIP VARCHAR, " 
                 + "ThumbID VARCHAR, " 
                 + "DirName VARCHAR, "
                 + "Dir VARCHAR, " 
                 + "AdditionalAlbumSortingSortBy VARCHAR, "
                 + "AdditionalAlbumSortingSortDirection VARCHAR, " 
                 + "AdditionalAlbumSortingSortCustomized VARCHAR, "
                 + "JSONString VARCHAR, " 
                 + "LocalPath VARCHAR);");
      }

      /**
       * Rewrites version 1 data in three passes. Albums get local ids and folders. Album images
       * get local ids and parents, and their files move into their album folder. Images that were
       * only in the recent list are deleted and the cache folder is emptied. The album pass must
       * come first, because the image pass looks up each parent in the two maps that it fills.
       */
      private synchronized void ver1ToVer2(SQLiteDatabase db) {
         // convert old real id to new local id
         HashMap<String, String> realID2LocalIDMap = new HashMap<String, String>();
         // Maps an old album RealID to its folder name. The root maps to an empty name, so images
         // at top level are not moved.
         HashMap<String, String> albumID2FolderNameMap = new HashMap<String, String>();

         realID2LocalIDMap.put(ROOT_ALBUM_ID, ROOT_ALBUM_ID);
         albumID2FolderNameMap.put(ROOT_ALBUM_ID, "");

         // Rows are read newest first. When two albums share an old RealID, the later put into the
         // maps wins, and that is the oldest row.
         Cursor c = db.query("OfflineAlbums", null, null, null, null, null, "_ID DESC");

         if (c != null) {
            int IDCol = c.getColumnIndex("_ID");
            int nameCol = c.getColumnIndex("Name");
            int RealIDCol = c.getColumnIndex("RealID");
            int OriginIPCol = c.getColumnIndex("OriginIP");
            while (c.moveToNext()) {
               ContentValues cv = new ContentValues();
               Integer ID = c.getInt(IDCol);
               // The folder name comes from Util.getNameFromPath applied to the Name column.
               String name = Util.getNameFromPath(c.getString(nameCol));
               String RealID = c.getString(RealIDCol);
               String OriginIP = c.getString(OriginIPCol);
               // getLocalId keeps the root id as it is and adds the origin prefix to any other id.
               String localID = getLocalId(RealID, OriginIP);

               cv.put("RealID", localID);
               realID2LocalIDMap.put(RealID, localID);

               // create album source
               new File(CacheUtils.getLocalImagesFolderPath() + name).mkdirs();

               // Storing the folder name here is what later lets getAlbumFolderName find it.
               cv.put("LocalPath", name);
               albumID2FolderNameMap.put(RealID, name);

               db.update("OfflineAlbums", cv, "_ID=?", new String[] { ID.toString() });
            }
            c.close();
         }

         c = db.query("OfflineImages", null, null, null, null, null, "_ID DESC");
         if (c != null) {
            int nameCol = c.getColumnIndex("Name");
            int IDCol = c.getColumnIndex("_ID");
            int inAlbumCol = c.getColumnIndex("inAlbum");
            int inRBCol = c.getColumnIndex("inRB");
            int RealIDCol = c.getColumnIndex("RealID");
            int OriginIPCol = c.getColumnIndex("OriginIP");
            int ParentIDCol = c.getColumnIndex("ParentID");

            while (c.moveToNext()) {
               Integer ID = c.getInt(IDCol);
               String RealID = c.getString(RealIDCol);
               String OriginIP = c.getString(OriginIPCol);

               // Only the exact text true counts; any other value, including other letter cases,
               // counts as false.
               boolean inAlbum = c.getString(inAlbumCol).equals("true") ? true : false;
               boolean inRB = c.getString(inRBCol).equals("true") ? true : false;

               // Rows that are not in an album are left unchanged here. Rows that are only in the
               // recent list are deleted after this loop.
               if (inAlbum) {
                  // move files from recent folder to directly specified folder
                  ContentValues cv = new ContentValues();
                  cv.put("RealID", getLocalId(RealID, OriginIP));
                  String parent = c.getString(ParentIDCol);
                  // A parent that is not in the map gets a null ParentID.
                  cv.put("ParentID", realID2LocalIDMap.get(parent));
                  String name = Util.getNameFromPath(c.getString(nameCol));

                  cv.put("LocalPath", name);

                  // move albums source
                  String parentFolderName = albumID2FolderNameMap.get(parent);
                  // An empty or unknown folder name, which includes the root's empty name, leaves
                  // the file where it is.
                  if (!StringUtils.isEmpty(parentFolderName)) {
                     File source = new File(CacheUtils.getLocalImagesFolderPath() + name);
                     // The target lies inside the album folder created in the album pass.
                     File target = new File(CacheUtils.getLocalImagesFolderPath() + parentFolderName + File.separator + name);

                     try {
                        // The file is copied and then deleted. On IOException the source stays in
                        // the images folder, so the row is kept at the root where that file is found.
                        copyFile(source.getPath(), target.getPath());
                        source.delete();
                     } catch (IOException e) {
                        e.printStackTrace();
                        cv.put("ParentID", ROOT_ALBUM_ID);
                     }
                  }

                  // A single update changes RealID, ParentID and LocalPath together.
                  db.update("OfflineImages", cv, "_ID=?", new String[] { ID.toString() });
               }
            }
            c.close();

            // remove recent data
            db.delete("OfflineImages", "inRB =? AND inAlbum =?", new String[] { "true", "false" });

            // remove every cached file except .nomedia
            File folder = new File(CacheUtils.getCacheFolderPath());
            // Entries are matched on their last path part, and only .nomedia, the Android marker
            // that keeps media scanners out of a folder, is kept.
            File[] listOfFiles = folder.listFiles();
            for (File file : listOfFiles) {
               String path = file.getPath();
               String fileName = path.substring(path.lastIndexOf("/") + 1);
               boolean isInDb = fileName.equals(".nomedia");
               if (!isInDb) {
                  file.delete();
               }
            }
         }
      }
   }

   /**
    * Builds the key used as RealID and ParentID: the origin, two colons, then the server id. For
    * example, origin nas and id photo_12 give nas::photo_12. The root id is returned as it is, so
    * it still equals ROOT_ALBUM_ID.
    */
   public String getLocalId(String realID, String origin) {
      return realID.equals(ROOT_ALBUM_ID) ? realID : origin + "::" + realID;
   }

   /**
    * The id part is the first non-empty choice of three: the item's id, otherwise an album's dir,
    * otherwise the item's name. Unlike the String overload, this one gives ROOT_ALBUM_ID no
    * special case.
    */
   public String getLocalId(ImageItem dsPhotoBasicItem, String origin) {
      String localID = "";
      if (!StringUtils.isEmpty(dsPhotoBasicItem.getId())) {
         localID = origin + "::" + dsPhotoBasicItem.getId();
      } else if (dsPhotoBasicItem instanceof Album) {
         localID = origin + "::" + ((Album)dsPhotoBasicItem).getDir();
      } else {
         localID = origin + "::" + dsPhotoBasicItem.getName();
      }
      return localID;
   }

   /**
    * Update photo
    */
   public synchronized void updateOfflinePhotoDB(ImageItem dsPhotoImageItem, String parentID, String origin, String localFilePath) {
      // Items with neither an original basic item nor an original JSON string are skipped. This
      // includes items read back from this database, because the factories clear both fields.
      Object orgBasicItem = dsPhotoImageItem.getOriginalBasicItem();
      if (orgBasicItem == null && dsPhotoImageItem.getOriginalJSONString() == null) {
         return;
      }

      // update contentValues
      ContentValues cv = contentValuesFactory(dsPhotoImageItem, origin, null, localFilePath);

      // update parent ID
      if (!parentID.equals(ROOT_ALBUM_ID)) {
         // parentID arrives as a server id and is turned into a local id here. The root keeps its
         // sentinel value.
         cv.put("ParentID", getLocalId(parentID, origin));
      } else {
         cv.put("ParentID", parentID);
      }

      boolean isVideo = dsPhotoImageItem.getItemType() == ItemType.VIDEO ? true : false;
      // update RealID.
      String realID = getLocalId(dsPhotoImageItem, origin);

      String tableName = isVideo ? "OfflineVideos" : "OfflineImages";
      // Looks for an existing row with the same local id. If one is found, its id, which the
      // factories copy from RealID, selects every row with that RealID for the update. Otherwise a
      // new row is inserted.
      List<ImageItem> items = queryPhotoDBbyRealID(tableName, realID);
      if (items != null && items.size() > 0) {
         ImageItem updateItem = items.get(0);
         String _id = updateItem.getId();
         mDB.update(tableName, cv, "RealID=?", new String[] { _id });
      } else {
         mDB.insert(tableName, null, cv);
      }
   }

   /**
    * Builds one row for any of the three tables. Fields are copied according to the item's runtime
    * type, so which columns are set depends on whether the item is a Photo, a Video or an Album.
    * RealID is always set last, from getLocalId.
    */
   private ContentValues contentValuesFactory(ImageItem dsPhotoImageItem, String origin, String thumbID, String path) {
      ContentValues cv = new ContentValues();
      
      boolean isVideo = dsPhotoImageItem.getItemType() == ItemType.VIDEO ? true : false;

      // LocalPath is left out when the path is empty, so an update does not clear the stored name.
      if (!StringUtils.isEmpty(path)) {
         cv.put("LocalPath", path);
      }

      cv.put("ThumbnailStatus", dsPhotoImageItem.getThumbStatus());

      cv.put("Name", dsPhotoImageItem.getName());
      cv.put("Title", dsPhotoImageItem.getTitle());
      cv.put("OriginIP", origin);

      if (dsPhotoImageItem instanceof Photo) {
         Photo photo = (Photo) dsPhotoImageItem;

         cv.put("CreateDate", photo.getTimeCreate());
         cv.put("TakenDate", photo.getTimeTaken());
         cv.put("Size", photo.getSize());
         cv.put("ResolutionX", photo.getResolutionX());
         cv.put("ResolutionY", photo.getResolutionY());
         cv.put("Description", photo.getDesc());

         PhotoExifInfo photoExifInfo = photo.getPhotoExifInfo();

         // When EXIF or GPS data is missing, those columns are left out of the row rather than set
         // to null.
         if (photoExifInfo != null) {
            cv.put("Camera", photoExifInfo.getCamera());
            cv.put("CameraModel", photoExifInfo.getCameraModel());
            cv.put("Aperture", photoExifInfo.getAperture());
            cv.put("Exposure", photoExifInfo.getExposure());
            cv.put("ISO", photoExifInfo.getISO());
         }

         GPSInfo gpsInfo = photo.getGpsInfo();
         if (gpsInfo != null) {
            cv.put("GPSLat", gpsInfo.getLatitude());
            cv.put("GPSLng", gpsInfo.getLongitude());
         }
      }

      if (dsPhotoImageItem instanceof Video) {
         Video video = (Video) dsPhotoImageItem;
         cv.put("CreateDate", video.getTimeCreate());
         cv.put("TakenDate", video.getTimeTaken());
         cv.put("Size", video.getSize());
         cv.put("Description", video.getDesc());
      }

      if (dsPhotoImageItem instanceof Album) {
         Album album = (Album) dsPhotoImageItem;

         cv.put("SharePath", album.getSharePath());
         cv.put("Description", album.getDesc());
      }

      // The codec's resolution goes into the shared ResolutionX and ResolutionY columns, which
      // videoImageItemsFactory reads back into a VideoCodec.
      if (isVideo) {
         Video video = (Video) dsPhotoImageItem;
         cv.put("duration", video.getDuration());

         VideoCodec videoCodec = video.getVideoCodec();
         if (videoCodec != null) {
            cv.put("video_codec_container", videoCodec.getContainer());
            cv.put("ResolutionX", videoCodec.getResolutionX());
            cv.put("ResolutionY", videoCodec.getResolutionY());
         }

         cv.put("videoUrl", video.getVideoUrl());
      }
      cv.put("RealID", getLocalId(dsPhotoImageItem, origin));

      return cv;
   }

   /**
    * Turns each OfflineImages row into a Photo. A row with a JSONString is rebuilt from that JSON
    * and given the stored local id. Other rows fill a BasicItem column by column, and their
    * offline image and thumbnail paths are worked out. The caller keeps the cursor and must close
    * it. A null cursor gives an empty list.
    */
   private ArrayList<ImageItem> photoImageItemsFactory(Cursor cursor) {
      ArrayList<ImageItem> items = new ArrayList<ImageItem>();
      if (cursor == null) {
         return items;
      }
      
      int realIDCol = cursor.getColumnIndex("RealID");
      int ThumbnailStatus = cursor.getColumnIndex("ThumbnailStatus");
      int nameCol = cursor.getColumnIndex("Name");
      int titleCol = cursor.getColumnIndex("Title");
      int createDateCol = cursor.getColumnIndex("CreateDate");
      int sizeCol = cursor.getColumnIndex("Size");
      int ressXCol = cursor.getColumnIndex("ResolutionX");
      int ressYCol = cursor.getColumnIndex("ResolutionY");
      int rotateCol = cursor.getColumnIndex("Rotated");
      int takenDateCol = cursor.getColumnIndex("TakenDate");
      int cameraCol = cursor.getColumnIndex("Camera");
      int cameraModelCol = cursor.getColumnIndex("CameraModel");
      int ApertureCol = cursor.getColumnIndex("Aperture");
      int ExposureCol = cursor.getColumnIndex("Exposure");
      int ISOCol = cursor.getColumnIndex("ISO");
      int GPSLatCol = cursor.getColumnIndex("GPSLat");
      int GPSLngCol = cursor.getColumnIndex("GPSLng");
      int jsonStringCol = cursor.getColumnIndex("JSONString");
      int parentIDCol = cursor.getColumnIndex("ParentID");

      int originIpCol = cursor.getColumnIndex("OriginIP");

      while (cursor.moveToNext()) {
         String origin = cursor.getString(originIpCol);

         Photo photo = null;
         String jsonString = null;
         // If the JSONString fails to parse, only that row is dropped and the rest of the cursor
         // is still read.
         if (!cursor.isNull(jsonStringCol)) {
            String id = cursor.getString(realIDCol);
            try {
               jsonString = cursor.getString(jsonStringCol);
               JSONObject json = new JSONObject(jsonString);
               photo = Photo.fromJSON(context, json, origin);
               photo.setId(id);
            } catch (JSONException exception) {
               continue;
            }
         } else {
            OfflineBasicItem basicItem = new OfflineBasicItem();

            BasicItem.ItemInfo info = new BasicItem.ItemInfo();

            BasicItem.Additional additional = new BasicItem.Additional();
            BasicItem.PhotoExif photoExif = new BasicItem.PhotoExif();
            BasicItem.Gps gps = new BasicItem.Gps();

            basicItem.setId(cursor.getString(realIDCol));
            basicItem.setThumbnailStatus(cursor.getString(ThumbnailStatus));

            info.setName(cursor.getString(nameCol));
            info.setTitle(cursor.getString(titleCol));
            info.setCreatedate(cursor.getString(createDateCol));
            info.setTakendate(cursor.getString(takenDateCol));
            info.setSize(cursor.getLong(sizeCol));
            info.setResolutionx(cursor.getInt(ressXCol));
            info.setResolutiony(cursor.getInt(ressYCol));
            // Rotated is stored as text. Anything other than true, in any letter case, gives
            // false, and so does null.
            info.setRotated(Boolean.parseBoolean(cursor.getString(rotateCol)));
            basicItem.setInfo(info);

            photoExif.setTakenDate(cursor.getString(takenDateCol));
            photoExif.setCamera(cursor.getString(cameraCol));
            photoExif.setCameraModel(cursor.getString(cameraModelCol));
            photoExif.setAperture(cursor.getString(ApertureCol));
            photoExif.setExposure(cursor.getString(ExposureCol));
            photoExif.setISO(cursor.getString(ISOCol));

            // GPS is attached only when both coordinates are non-null, so a row with only one
            // coordinate gives no location.
            if (!cursor.isNull(GPSLatCol) && !cursor.isNull(GPSLngCol)) {
               gps.setLat(cursor.getDouble(GPSLatCol));
               gps.setLng(cursor.getDouble(GPSLngCol));
               photoExif.setGps(gps);
            }

            additional.setPhotoExif(photoExif);
            basicItem.setAdditional(additional);

            // getColumnIndex gives -1 for a missing column, and _ID is column 0 in a full-table
            // query, so any positive index means the ParentID column is present.
            if (parentIDCol > 0) {
               String parentID = cursor.getString(parentIDCol);
               for (String targetDirPath : new String[] { CacheUtils.getLocalImagesFolderPath(), CacheUtils.getLocalThumbsFolderPath() }) {
                  String albumFolderName = getAlbumFolderName(parentID);
                  // Each path is the base folder, then the album's folder unless the parent is the
                  // root, then the item's stored file name from queryFileNameByID. For example, an
                  // item whose LocalPath is a.jpg, in an album whose LocalPath is Trip, gives
                  // images-folder/Trip/a.jpg and thumbs-folder/Trip/a.jpg.
                  String fullPath = parentID.equals(ROOT_ALBUM_ID) ? new File(targetDirPath, queryFileNameByID(basicItem.getId())).getPath() : new File(targetDirPath + File.separator + albumFolderName, queryFileNameByID(basicItem.getId())).getPath();

                  if (targetDirPath.equals(CacheUtils.getLocalImagesFolderPath())) {
                     basicItem.setOfflineImagePath(fullPath);
                  } else if (targetDirPath.equals(CacheUtils.getLocalThumbsFolderPath())) {
                     basicItem.setOfflineThumbPath(fullPath);
                  }
               }
            } else {
               basicItem.setOfflineImagePath(cursor.getString(cursor.getColumnIndex("LocalPathBig")));
               basicItem.setOfflineThumbPath(cursor.getString(cursor.getColumnIndex("LocalPathSmall")));
            }
            photo = Photo.photofromVo(context, basicItem, origin);
         }

         // Clearing the originals marks the item as read from this store, and updateOfflinePhotoDB
         // ignores such items.
         photo.setOriginalBasicItem(null);
         photo.setOriginalJSONString(null);
         items.add(photo);
      }
      return items;
   }

   /**
    * Reads OfflineVideos the same way photoImageItemsFactory reads images, and adds the duration,
    * a VideoCodec built from the container and resolution columns, and an empty quality list. The
    * stored videoUrl is set on every item, including items rebuilt from JSON.
    */
   private ArrayList<ImageItem> videoImageItemsFactory(Cursor cursor) {
      ArrayList<ImageItem> items = new ArrayList<ImageItem>();
      if (cursor == null) {
         return items;
      }
      
      int realIDCol = cursor.getColumnIndex("RealID");
      int ThumbnailStatus = cursor.getColumnIndex("ThumbnailStatus");
      int nameCol = cursor.getColumnIndex("Name");
      int titleCol = cursor.getColumnIndex("Title");
      int createDateCol = cursor.getColumnIndex("CreateDate");
      int sizeCol = cursor.getColumnIndex("Size");
      int ressXCol = cursor.getColumnIndex("ResolutionX");
      int ressYCol = cursor.getColumnIndex("ResolutionY");
      int rotateCol = cursor.getColumnIndex("Rotated");
      int takenDateCol = cursor.getColumnIndex("TakenDate");
      int cameraCol = cursor.getColumnIndex("Camera");
      int cameraModelCol = cursor.getColumnIndex("CameraModel");
      int ApertureCol = cursor.getColumnIndex("Aperture");
      int ExposureCol = cursor.getColumnIndex("Exposure");
      int ISOCol = cursor.getColumnIndex("ISO");
      int GPSLatCol = cursor.getColumnIndex("GPSLat");
      int GPSLngCol = cursor.getColumnIndex("GPSLng");
      int jsonStringCol = cursor.getColumnIndex("JSONString");
      int parentIDCol = cursor.getColumnIndex("ParentID");

      int originIpCol = cursor.getColumnIndex("OriginIP");
      int durationCol = cursor.getColumnIndex("duration");

      while (cursor.moveToNext()) {
         String origin = cursor.getString(originIpCol);

         Video video = null;
         String jsonString = null;
         if (!cursor.isNull(jsonStringCol)) {
            String id = cursor.getString(realIDCol);
            try {
               jsonString = cursor.getString(jsonStringCol);
               JSONObject json = new JSONObject(jsonString);
               video = Video.fromJSON(context, json, origin);
               video.setId(id);
            } catch (JSONException exception) {
               continue;
            }
         } else {
            OfflineBasicItem basicItem = new OfflineBasicItem();

            BasicItem.ItemInfo info = new BasicItem.ItemInfo();
            BasicItem.Additional additional = new BasicItem.Additional();
            BasicItem.PhotoExif photoExif = new BasicItem.PhotoExif();

            BasicItem.Gps gps = new BasicItem.Gps();

            basicItem.setId(cursor.getString(realIDCol));
            basicItem.setThumbnailStatus(cursor.getString(ThumbnailStatus));


            info.setName(cursor.getString(nameCol));
            info.setTitle(cursor.getString(titleCol));
            info.setCreatedate(cursor.getString(createDateCol));
            info.setTakendate(cursor.getString(takenDateCol));
            info.setSize(cursor.getLong(sizeCol));
            info.setResolutionx(cursor.getInt(ressXCol));
            info.setResolutiony(cursor.getInt(ressYCol));
            info.setRotated(Boolean.parseBoolean(cursor.getString(rotateCol)));
            info.setDuration(cursor.getString(durationCol));
            basicItem.setInfo(info);

            photoExif.setTakenDate(cursor.getString(takenDateCol));
            photoExif.setCamera(cursor.getString(cameraCol));
            photoExif.setCameraModel(cursor.getString(cameraModelCol));
            photoExif.setAperture(cursor.getString(ApertureCol));
            photoExif.setExposure(cursor.getString(ExposureCol));
            photoExif.setISO(cursor.getString(ISOCol));

            if (!cursor.isNull(GPSLatCol) && !cursor.isNull(GPSLngCol)) {
               gps.setLat(cursor.getDouble(GPSLatCol));
               gps.setLng(cursor.getDouble(GPSLngCol));
               photoExif.setGps(gps);
            }

            additional.setPhotoExif(photoExif);
            
            VideoCodec videoCodec = new VideoCodec();
            videoCodec.setContainer(cursor.getString(cursor.getColumnIndex("video_codec_container")));
            videoCodec.setResolutionX(cursor.getInt(cursor.getColumnIndex("ResolutionX")));
            videoCodec.setResolutionY(cursor.getInt(cursor.getColumnIndex("ResolutionY")));
            additional.setVideoCodec(videoCodec);
            additional.setVideoQuality(new ArrayList<>());
            basicItem.setAdditional(additional);
            
            if (parentIDCol > 0) {
               String parentID = cursor.getString(parentIDCol);
               for (String targetDirPath : new String[] { CacheUtils.getLocalImagesFolderPath(), CacheUtils.getLocalThumbsFolderPath() }) {
                  String albumFolderName = getAlbumFolderName(parentID);
                  String fullPath = parentID.equals(ROOT_ALBUM_ID) ? new File(targetDirPath, queryFileNameByID(basicItem.getId())).getPath() : new File(targetDirPath + File.separator + albumFolderName, queryFileNameByID(basicItem.getId())).getPath();

                  if (targetDirPath.equals(CacheUtils.getLocalImagesFolderPath())) {
                     basicItem.setOfflineImagePath(fullPath);
                  } else if (targetDirPath.equals(CacheUtils.getLocalThumbsFolderPath())) {
                     basicItem.setOfflineThumbPath(fullPath);
                  }
               }
            } else {
               basicItem.setOfflineImagePath(cursor.getString(cursor.getColumnIndex("LocalPathBig")));
               basicItem.setOfflineThumbPath(cursor.getString(cursor.getColumnIndex("LocalPathSmall")));
            }
            
            video = Video.videoFromVo(context, basicItem, origin);
         }

         video.setOriginalBasicItem(null);
         video.setOriginalJSONString(null);
         video.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
         items.add(video);
      }
      return items;
   }

   /**
    * Turns OfflineAlbums rows into Album objects, from JSONString when it is present or otherwise
    * from the info and sorting columns, with the type fixed to public. A row whose JSON fails to
    * parse leaves album null and is skipped. setAlbumThumbnail picks each cover and may run more
    * queries on the same database while this cursor is still open.
    */
   private ArrayList<ImageItem> albumImageItemsFactory(Cursor cursor) {
      ArrayList<ImageItem> items = new ArrayList<ImageItem>();
      if (cursor == null) {
         return items;
      }

      int realIDCol = cursor.getColumnIndex("RealID");
      int ThumbnailStatus = cursor.getColumnIndex("ThumbnailStatus");
      int sharePathCol = cursor.getColumnIndex("SharePath");
      int nameCol = cursor.getColumnIndex("Name");
      int titleCol = cursor.getColumnIndex("Title");
      int descCol = cursor.getColumnIndex("Description");
      int thumbIDCol = cursor.getColumnIndex("ThumbID");
      int additionalAlbumSortingSortByCol = cursor.getColumnIndex("AdditionalAlbumSortingSortBy");
      int additionalAlbumSortingSortDirectionCol = cursor.getColumnIndex("AdditionalAlbumSortingSortDirection");
      int additionalAlbumSortingSortCustomizedCol = cursor.getColumnIndex("AdditionalAlbumSortingSortCustomized");
      int originIpCol = cursor.getColumnIndex("OriginIP");
      int jsonStringCol = cursor.getColumnIndex("JSONString");

      while (cursor.moveToNext()) {
         String origin = cursor.getString(originIpCol);

         Album album = null;
         String jsonString = null;
         if (!cursor.isNull(jsonStringCol)) {
            String id = cursor.getString(realIDCol);
            try {
               jsonString = cursor.getString(jsonStringCol);
               JSONObject json = new JSONObject(jsonString);
               album = Album.itemFromJSON(context, json, origin);
               album.setId(id);
            } catch (JSONException exception) {
            }
         } else {
            BasicItem basicItem = new BasicItem();

            BasicItem.ItemInfo info = new BasicItem.ItemInfo();
            BasicItem.ThumbSize thumbSize = new BasicItem.ThumbSize();

            BasicItem.Additional additional = new BasicItem.Additional();
            BasicItem.AlbumSorting additionalAlbumSorting = new BasicItem.AlbumSorting();

            basicItem.setId(cursor.getString(realIDCol));
            basicItem.setThumbnailStatus(cursor.getString(ThumbnailStatus));

            info.setName(cursor.getString(nameCol));
            info.setTitle(cursor.getString(titleCol));
            info.setSharepath(cursor.getString(sharePathCol));
            info.setDescription(cursor.getString(descCol));
            info.setType("public");
            basicItem.setInfo(info);
            
            additionalAlbumSorting.setSortBy(cursor.getString(additionalAlbumSortingSortByCol));
            additionalAlbumSorting.setSortDirection(cursor.getString(additionalAlbumSortingSortDirectionCol));
            // Stored as text and parsed the same way as Rotated.
            additionalAlbumSorting.setSortCustomized(Boolean.parseBoolean(cursor.getString(additionalAlbumSortingSortCustomizedCol)));
            additional.setAlbumSorting(additionalAlbumSorting);


            thumbSize.setSmall(null);
            thumbSize.setLarge(null);
            basicItem.setAdditional(additional);
            
            album = Album.albumFromVo(context, null, basicItem, origin);
         }

         if (album != null) {
            album.setOriginalBasicItem(null);
            album.setOriginalJSONString(null);
            // ThumbID is looked up in images and then in videos. If neither matches,
            // setAlbumThumbnail falls back to the album's first child.
            setAlbumThumbnail(getPhotoImageItemByID(cursor.getString(thumbIDCol)), album);

            items.add(album);
         }

      }
      return items;
   }

   /**
    * Copies all five thumb sizes from the cover item, so the album shows that item's images. When
    * neither the given item nor any child exists, it sets empty Thumb objects and returns false,
    * so the album never keeps thumbs from an earlier state.
    */
   private boolean setAlbumThumbnail(ImageItem thumbItem, ImageItem album) {
      if (thumbItem == null) {
         // Fallback cover: lists the album's own contents sorted by id ascending and takes the
         // first entry.
         List<ImageItem> childItems = listAlbum(album.getId(), "id", "asc");
         if (childItems.size() > 0) {
            thumbItem = childItems.get(0);
         }
      }

      if (thumbItem != null) {
         album.setThumbSmall(thumbItem.getThumbSmall());
         album.setThumbMedium(thumbItem.getThumbMedium());
         album.setThumbBig(thumbItem.getThumbBig());
         album.setThumbLarge(thumbItem.getThumbLarge());
         album.setThumbxLarge(thumbItem.getThumbxLarge());
         return true;
      } else {
         album.setThumbSmall(new Thumb());
         album.setThumbMedium(new Thumb());
         album.setThumbBig(new Thumb());
         album.setThumbLarge(new Thumb());
         album.setThumbxLarge(new Thumb());
         return false;
      }
   }

   /**
    * Returns null, not an empty list, for a null or empty id, so callers check for both. Any table
    * name other than OfflineImages is read with the video factory.
    */
   private List<ImageItem> queryPhotoDBbyRealID(String tableName, String ID) {
      if (StringUtils.isEmpty(ID)) {
         return null;
      }
      Cursor cursor = mDB.query(tableName, null, "RealID=?", new String[] { ID }, null, null, "_ID DESC");

      ArrayList<ImageItem> items = tableName.equals("OfflineImages") ? photoImageItemsFactory(cursor) : videoImageItemsFactory(cursor);

      if (cursor != null) {
         cursor.close();
      }
      return items;
   }

   /**
    * Images are searched before videos. A null result means the id is in neither table.
    */
   private ImageItem getPhotoImageItemByID(String ID) {
      List<ImageItem> items = queryPhotoDBbyRealID("OfflineImages", ID);
      if (items != null && items.size() > 0) {
         return items.get(0);
      } else {
         List<ImageItem> items2 = queryPhotoDBbyRealID("OfflineVideos", ID);
         if (items2 != null && items2.size() > 0) {
            return items2.get(0);
         } else {
            return null;
         }
      }
   }

   /**
    * Returns an album's direct children. For the root this starts with every album row. Then come
    * images and then videos whose ParentID equals realID, each ordered by DBUtils.photoSortStr.
    * The root check compares references, so callers must pass the ROOT_ALBUM_ID constant itself
    * for albums to be listed.
    */
   private List<ImageItem> listAlbum(String realID, String sortBy, String sortDirection) {
      List<ImageItem> items = new ArrayList<ImageItem>();
      // get album info
      if (ROOT_ALBUM_ID == realID) {
         Cursor cursor = mDB.query("OfflineAlbums", null, null, null, null, null, "_ID ASC");
         items.addAll(albumImageItemsFactory(cursor));
         cursor.close();
      }

      // get photos in album
      Cursor cursor = mDB.query("OfflineImages", null, "ParentID=?", new String[] { realID }, null, null, DBUtils.photoSortStr(sortBy, sortDirection));

      items.addAll(photoImageItemsFactory(cursor));
      cursor.close();

      cursor = mDB.query("OfflineVideos", null, "ParentID=?", new String[] { realID }, null, null, DBUtils.photoSortStr(sortBy, sortDirection));

      items.addAll(videoImageItemsFactory(cursor));

      // When sortBy is given, the combined list is sorted again as a whole. When sortBy is null,
      // as in deleteLocalImages, the order stays as queried: albums, then images, then videos.
      if (sortBy != null) {
         // SortComparator is a shared instance, so all of its settings are set again before each
         // sort.
         SortComparator sortComparator = SortComparator.getInstance();
         sortComparator.setSortType(sortBy);
         sortComparator.setSortOrder(sortDirection);
         sortComparator.setAlbumType(10);
         sortComparator.convertSortTypeIfAlbumDoesNotSupport();
         Collections.sort(items, sortComparator);
      }

      cursor.close();

      return items;
   }

   /**
    * Deletes items that all sit in album realID, where null means the root. Albums are handled
    * recursively: their contents are listed and deleted with the album's id as parent, and only
    * then are the album's row and folders removed. For each video, the file at its videoUrl is
    * also deleted.
    */
   public synchronized void deleteLocalImages(List<ImageItem> itemList, String realID) {
      if (realID == null) {
         realID = ROOT_ALBUM_ID;
      }

      ArrayList<String> albumIDs = new ArrayList<String>();
      ArrayList<String> photoIDs = new ArrayList<String>();
      ArrayList<String> paths = new ArrayList<String>();

      for (ImageItem basicItem : itemList) {
         boolean isAlbum = ItemType.ALBUM == basicItem.getItemType();
         boolean isVideo = ItemType.VIDEO == basicItem.getItemType();
         if (isAlbum) {
            albumIDs.add(basicItem.getId());
         } else {
            photoIDs.add(basicItem.getId());
         }
         // Videos are also in photoIDs, so their rows and stored files are removed below as well.
         if (isVideo) {
            paths.add(((Video) basicItem).getVideoUrl());
         }
      }

      if (albumIDs.size() > 0) {
         // for each album inside list
         for (String albumID : albumIDs) {
            // delete the photos within it
            deleteLocalImages(listAlbum(albumID, null, null), albumID);
            // and then the album
            deleteAlbumByID(albumID);
         }
      }

      if (paths.size() > 0) {
         for (String path : paths) {
            File file = new File(path);
            file.delete();
         }
      }
      if (photoIDs.size() > 0) {
         // The folder name of the containing album, empty for the root, tells CacheUtils where the
         // files are. File names are collected before any row is deleted, because
         // queryFileNameByID reads them from those rows.
         String folderName = getAlbumFolderName(realID);

         List<String> fileNames = new ArrayList<String>();
         for (String photoID : photoIDs) {
            fileNames.add(queryFileNameByID(photoID));
         }

         CacheUtils.deleteLocalImagesByFileName(folderName, fileNames);

         // remove photo record from db
         for (String photoID : photoIDs) {
            // Each id is removed from both tables, so it does not matter which table holds the
            // row.
            mDB.delete("OfflineImages", "RealID=?", new String[] { photoID });
            mDB.delete("OfflineVideos", "RealID=?", new String[] { photoID });
         }
      }
   }

   /**
    * Load album content
    * 
    * @return The album
    */

   public Album loadAlbumContent(final Album album, int page, Boolean shouldUseCache, String sortBy, String sortDirection) {
      // Builds a new Album that holds the listed children and stores it in AlbumImageManager under
      // its map key. An empty sortBy means no choice was made. The root then falls back to id
      // ascending, and any other album uses the sort saved in its OfflineAlbums row. If that row
      // is missing, the empty strings are passed on as they are.
      Album newAlbum = new Album();
      List<ImageItem> items = null;
      if (album.getId().equals(ROOT_ALBUM_ID)) {
         if (sortBy.equals("")) {
            sortBy = "id";
            sortDirection = "asc";
         }
         items = listAlbum(ROOT_ALBUM_ID, sortBy, sortDirection);
      } else {
         if (sortBy.equals("")) {
            // Reads the album row by the album's id, which the factories set to the local id.
            Cursor c = queryAlbumDBbyRealID(album.getId());
            int sortByIndex = c.getColumnIndex("AdditionalAlbumSortingSortBy");
            int sortDirectionIndex = c.getColumnIndex("AdditionalAlbumSortingSortDirection");
            if (c != null && c.moveToFirst()) {
               sortBy = c.getString(sortByIndex);
               sortDirection = c.getString(sortDirectionIndex);
            }
            c.close();
         }

         items = listAlbum(album.getId(), sortBy, sortDirection);
      }
      newAlbum.setItems(items);
      newAlbum.setItemCount(items.size());
      AlbumImageManager.getInstance().put(newAlbum.getAlbumMapKey(), newAlbum);

      return newAlbum;
   }

   /**
    * Opens the root album with the sort saved in the default shared preferences, or name ascending
    * when none is saved. offset and flush are passed on as page and shouldUseCache.
    */
   public Album loadAlbumList(int offset, boolean flush, boolean reload) {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      String sortType = settings.getString("sort_type", "name");
      String sortOrder = settings.getString("sort_order", "asc");
      Album album = new Album();
      album.setId(ROOT_ALBUM_ID);
      return loadAlbumContent(album, offset, flush, sortType, sortOrder);
   }

   /**
    * Inserts an album row unless one with the same local id already exists, so saving the same
    * album twice keeps the first row and its folder name. The folder name is built from the album
    * name and made unique within the local images folder. ThumbID stores the cover item's local
    * id, so thumbItem must not be null.
    */
   public synchronized void addAlbum(ImageItem dsPhotoImageItem, String origin, ImageItem thumbItem) {
      boolean isExist = false;
      Cursor cursor = queryAlbumDBbyRealID(getLocalId(dsPhotoImageItem, origin));
      if (cursor != null && cursor.moveToFirst()) {
         isExist = true;
      }

      if (cursor != null) {
         cursor.close();
      }

      if (!isExist) {
         String newName = Util.generateUniqueFileName(CacheUtils.getLocalImagesFolderPath(), dsPhotoImageItem.getName());
         ContentValues cv = contentValuesFactory(dsPhotoImageItem, origin, thumbItem.getId(), newName);
         cv.put("RealID", getLocalId(dsPhotoImageItem, origin));
         cv.put("ThumbID", getLocalId(thumbItem, origin));

         mDB.insert("OfflineAlbums", null, cv);
      }
   }

   /**
    * Returns null for a null id. Otherwise it returns a cursor, newest row first, that the caller
    * must close.
    */
   private Cursor queryAlbumDBbyRealID(String ID) {
      if (ID == null) {
         return null;
      }
      return mDB.query("OfflineAlbums", null, "RealID=?", new String[] { ID }, null, null, "_ID DESC");
   }

   /**
    * Removes the album's folders under the images and thumbnails paths, then its row. The folder
    * name must be read before the row is deleted, because getAlbumFolderName looks it up in that
    * row. File.delete removes a directory only when it is empty, and deleteLocalImages deletes an
    * album's contents before calling here.
    */
   public void deleteAlbumByID(String ID) {
      String folderName = getAlbumFolderName(ID);

      if (!StringUtils.isEmpty(folderName)) {
         File file1 = new File(CacheUtils.getLocalImagesFolderPath() + folderName);
         File file2 = new File(CacheUtils.getLocalThumbsFolderPath() + folderName);

         if (file1.exists()) {
            file1.delete();
         }
         if (file2.exists()) {
            file2.delete();
         }
      }
      mDB.delete("OfflineAlbums", "RealID=?", new String[] { ID });
   }

   /**
    * Matches the keyword anywhere in Title. In a LIKE pattern, a percent sign or underscore in the
    * keyword acts as a wildcard, and SQLite compares ASCII letters without regard to case. Images
    * come first, newest first, followed by videos.
    */
   public Album loadSearchResult(String keyword, int page) {
      Album newAlbum = new Album();

      Cursor cursor = mDB.query("OfflineImages", null, "Title LIKE ?", new String[] { "%" + keyword + "%" }, null, null, "_ID DESC");
      ArrayList<ImageItem> items = photoImageItemsFactory(cursor);
      cursor.close();

      cursor = mDB.query("OfflineVideos", null, "Title LIKE ?", new String[] { "%" + keyword + "%" }, null, null, "_ID DESC");
      items.addAll(videoImageItemsFactory(cursor));

      newAlbum.setItems(items);
      newAlbum.setItemCount(items.size());
      cursor.close();
      return newAlbum;
   }

   //
   // Public method
   //

   public String getAlbumFolderName(ImageItem sessionItem, String origin) {
      // An item without an id is cast to Album and its dir is used, in line with the fallback in
      // getLocalId(ImageItem, String).
      String folderName = "";

      if (StringUtils.isEmpty(sessionItem.getId())) {
         folderName = getAlbumFolderName(((Album) sessionItem).getDir(), origin);
      } else {
         folderName = getAlbumFolderName(sessionItem.getId(), origin);
      }
      return folderName;
   }

   public String getAlbumFolderName(String ID, String origin) {
      // Turns the server id into a local id first, so callers pass the id as they received it.
      return getAlbumFolderName(getLocalId(ID, origin));
   }

   /**
    * Returns an empty string for the root, the LocalPath of the newest matching album row, or null
    * when no album has that id.
    */
   public String getAlbumFolderName(String realID) {
      // ROOT_ALBUM
      if (ROOT_ALBUM_ID.equals(realID)) {
         return "";
      }
      String folderName = null;
      Cursor cursor = mDB.query("OfflineAlbums", null, "RealID=?", new String[] { realID }, null, null, "_ID DESC");
      if (cursor != null) {
         int path = cursor.getColumnIndex("LocalPath");
         if (cursor.moveToNext()) {
            folderName = cursor.getString(path);
         }
         cursor.close();
      }
      return folderName;
   }
   
   
   /**
    * Returns the file name to store an item under: the name already recorded for its local id, or
    * else a new name made unique in the local images folder. For a video, .jpg is appended before
    * the uniqueness check, so clip.mp4 becomes clip.mp4.jpg.
    */
   public String getFileNameByID(ImageItem dsPhotoBasicItem, String origin) {
      String realID = getLocalId(dsPhotoBasicItem, origin);
      String fileName = null;
      String newName = Util.getNameFromPath(dsPhotoBasicItem.getName());
      
      boolean isVideo = dsPhotoBasicItem.getItemType() == ItemType.VIDEO ? true : false;
      
      if (isVideo) {
         newName += ".jpg";
      }

      String originName = queryFileNameByID(realID);
      if (StringUtils.isEmpty(originName)) {
         fileName = Util.generateUniqueFileName(CacheUtils.getLocalImagesFolderPath(), newName);
      } else {
         fileName = Util.getNameFromPath(originName);
      }
      return fileName;
   }
   
   /**
    * Joins the item's name and the extension from Utilities.getFileExtension with a dot; for
    * example, name clip and extension mov give clip.mov. The item must be a Video, and the name is
    * not checked for uniqueness.
    */
   public String getVideoNameByID(ImageItem dsPhotoBasicItem, String origin) {
      String newName = Util.getNameFromPath(dsPhotoBasicItem.getName());
      String format = Utilities.getFileExtension(((Video) dsPhotoBasicItem).getFile_location());
      newName += "." + format;

      return newName;
   }

   /**
    * Looks in OfflineImages first and turns to OfflineVideos only when no non-empty LocalPath was
    * found there. Returns null when neither table has one.
    */
   private String queryFileNameByID(String realID) {
      if (realID == null) {
         return null;
      }

      String localPath = null;
      Cursor cursor = mDB.query("OfflineImages", null, "RealID=?", new String[] { realID }, null, null, "_ID DESC");
      if (cursor != null) {
         int path = cursor.getColumnIndex("LocalPath");
         if (cursor.moveToNext()) {
            localPath = cursor.getString(path);
         }
         cursor.close();
      }

      if (TextUtils.isEmpty(localPath)) {
         // not found among images, look in the video table
         cursor = mDB.query("OfflineVideos", null, "RealID=?", new String[] { realID }, null, null, "_ID DESC");
         if (cursor != null) {
            int path = cursor.getColumnIndex("LocalPath");
            if (cursor.moveToNext()) {
               localPath = cursor.getString(path);
            }
            cursor.close();
         }
      }

      return localPath;
   }

   /**
    * The reverse of getAlbumFolderName: returns the RealID of the newest album whose LocalPath
    * equals dirname, or null.
    */
   private String getAlbumIdByFolderName(String dirname) {
      String[] columns = { "RealID" };
      String[] selectionArgs = { dirname };
      String realID = null;

      Cursor cursor = mDB.query("OfflineAlbums", columns, "LocalPath =?", selectionArgs, null, null, "_ID DESC");

      if (cursor != null && cursor.moveToFirst()) {
         realID = cursor.getString(cursor.getColumnIndexOrThrow("RealID"));
      }
      if (cursor != null) {
         cursor.close();
      }
      return realID;
   }

   /**
    * Sets size and resolution on the image row identified by its album folder and file name. A
    * folderName equal to the local images folder name with its slashes removed means the root, so
    * a value such as /x/ is compared as x. Any other name is turned into an album id through
    * getAlbumIdByFolderName.
    */
   public synchronized void updateSizeAndResolution(String folderName, String path, long fileSize, int ressX, int ressY) {
      ContentValues cv = new ContentValues();
      cv.put("Size", fileSize);
      cv.put("ResolutionX", ressX);
      cv.put("ResolutionY", ressY);

      // realID
      String photoLocalID = CacheUtils.getLocalImagesFolderName().replace("/", "").equals(folderName) ? ROOT_ALBUM_ID : getAlbumIdByFolderName(folderName);

      // Only OfflineImages is updated; rows in OfflineVideos are not touched.
      mDB.update("OfflineImages", cv, "ParentID =? AND LocalPath=?", new String[] { photoLocalID, path });
   }

   /**
    * Stores thumbItem's id as the album's ThumbID and refreshes the album's thumbs only when
    * exactly one row changed. Zero rows (unknown album) or several rows return false without
    * changing the album object.
    */
   public boolean updateAlbumCover(final ImageItem thumbItem, ImageItem album) {
      ContentValues cv = new ContentValues();
      cv.put("ThumbID", thumbItem.getId());

      int rows = mDB.update("OfflineAlbums", cv, "RealID =?", new String[] { album.getId() });
      if (rows == 1) {
         return setAlbumThumbnail(thumbItem, album);
      } else {
         return false;
      }
   }

   /**
    * Replaces newPath with a copy of oldPath. An existing target is deleted and created again
    * empty, then the bytes are moved with FileChannel.transferFrom. Both channels are closed in
    * finally, and closing a channel also closes the stream it came from. A missing source throws
    * FileNotFoundException, an IOException, after the empty target has already been created.
    */
   public void copyFile(String oldPath, String newPath) throws IOException {
      File oldFile = new File(oldPath);
      File newFile = new File(newPath);
      if (newFile.exists()) {
         newFile.delete();
      }

      newFile.createNewFile();

      FileChannel source = null;
      FileChannel destination = null;

      try {
         source = new FileInputStream(oldFile).getChannel();
         destination = new FileOutputStream(newFile).getChannel();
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

   /**
    * True when the database never opened or has been closed. getInstance uses it to decide whether
    * to build a new handler.
    */
   private synchronized Boolean isClosed() {
      return mDB == null || !mDB.isOpen();
   }
}
