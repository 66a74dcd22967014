/*
 * Maps the album_with_imageitems link table, in which each row pairs a parentId with an imageId,
 * to and from Java objects through one Room database handle. Writes run inside an explicit
 * transaction that commits only if the adapter or statement call returns without throwing. Reads
 * acquire a pooled query, bind their arguments, walk a Cursor, and close the cursor and release
 * the query in finally. The two album readers join imageitem to the link table, so one query
 * returns every image linked to a given parentId, and they rebuild the nested thumbnail, GPS,
 * original-item and EXIF objects from prefixed flat columns. The insertion, deletion and
 * prepared-delete helpers are built once in the constructor and reused by every write call.
 */
package com.zalvono.dsphoto.room.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.VideoLink;
import com.zalvono.dsphoto.room.RoomConverters;
import com.zalvono.dsphoto.room.entity.AlbumWithImageItems;
import com.zalvono.dsphoto.room.entity.ImageItem;
import com.zalvono.dsphoto.room.entity.SimpleImageItem;
import com.zalvono.dsphoto.vos.BasicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields below are declared with raw types, so passing typed entities into them is an
 * unchecked operation; this annotation silences those warnings for the whole class rather than at
 * each call site.
 */
@SuppressWarnings("unchecked")
public class AlbumWithImageItemsDao_Impl implements AlbumWithImageItemsDao {
  /**
   * Database handle shared by every method. It runs the queries and owns the begin, success and
   * end transaction calls, and it is handed to each adapter and statement so they all work against
   * the same database.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and the binding of one AlbumWithImageItems per row; both
   * insert and insertList go through it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAlbumWithImageItems;

  /**
   * Holds the DELETE that matches a link row on both parentId and imageId; both delete overloads
   * go through it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlbumWithImageItems;

  /**
   * Reusable compiled statement for deletePhotosById. It must be acquired before binding and
   * released afterwards so that the next call can acquire it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePhotosById;

  /**
   * Only stores the handle and builds the three write helpers; each helper supplies its SQL
   * through createQuery, and none of them touches a table until a DAO method invokes it.
   */
  public AlbumWithImageItemsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlbumWithImageItems = new EntityInsertionAdapter<AlbumWithImageItems>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a new row clashing with an existing one under the table's unique
        // or key constraints replaces the old row instead of aborting the insert.
        return "INSERT OR REPLACE INTO `album_with_imageitems`(`parentId`,`imageId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlbumWithImageItems value) {
        // Placeholders are numbered from 1 in the column order of the INSERT: slot 1 is parentId
        // and slot 2 is imageId. A null field is bound as SQL NULL instead of being passed to
        // bindString, so a pair with a missing id can still be written.
        if (value.getParentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getParentId());
        }
        if (value.getImageId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageId());
        }
      }
    };
    // The deletion adapter binds the same two fields in the same order as the insertion adapter,
    // so a value that was inserted can be removed by passing an equal object back.
    this.__deletionAdapterOfAlbumWithImageItems = new EntityDeletionOrUpdateAdapter<AlbumWithImageItems>(__db) {
      @Override
      public String createQuery() {
        // Both columns must match. Deleting the pair ("a", "b") leaves ("a", "c") and ("b", "b")
        // in place. Because the values are compared with =, and NULL = NULL is not true in SQL, a
        // pair holding a null id matches no row and deletes nothing.
        return "DELETE FROM `album_with_imageitems` WHERE `parentId` = ? AND `imageId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlbumWithImageItems value) {
        // Slot order must stay aligned with the WHERE clause: slot 1 feeds parentId and slot 2
        // feeds imageId; swapping them would delete the mirrored pair instead.
        if (value.getParentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getParentId());
        }
        if (value.getImageId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageId());
        }
      }
    };
    // Unlike the entity adapters, this statement has no bind method of its own; deletePhotosById
    // binds both of its placeholders on every call.
    this.__preparedStmtOfDeletePhotosById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // OR lets one id match either column. With id "x", the rows ("x", "y") and ("z", "x") are
        // both removed, while ("y", "z") stays.
        final String _query = "DELETE FROM album_with_imageitems WHERE parentId =? OR imageId =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(AlbumWithImageItems item) {
    // The transaction lets the insert roll back if the adapter throws: endTransaction in finally
    // commits only when setTransactionSuccessful was reached first.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlbumWithImageItems.insert(item);
      // Marking success must stay after the write and before endTransaction; if it moved above the
      // insert, a failure would still be committed.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes a whole batch of link rows through the same insertion adapter as insert.
   */
  @Override
  public void insertList(List<AlbumWithImageItems> items) {
    __db.beginTransaction();
    try {
      // All rows of the list are written in one transaction, so an exception on any row undoes the
      // rows already written in this call.
      __insertionAdapterOfAlbumWithImageItems.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes one link row, matching it on both of its ids.
   */
  @Override
  public void delete(AlbumWithImageItems item) {
    __db.beginTransaction();
    try {
      // handle binds the item's two ids into the DELETE and executes it. A pair with no matching
      // row removes nothing and does not throw.
      __deletionAdapterOfAlbumWithImageItems.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch form of delete, using the same adapter and the same both-columns match.
   */
  @Override
  public void delete(List<AlbumWithImageItems> items) {
    __db.beginTransaction();
    try {
      // handleMultiple applies the DELETE to each item within this single transaction, so either
      // the deletions of every listed pair are committed together or, if one throws, none are.
      __deletionAdapterOfAlbumWithImageItems.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePhotosById(String parentId) {
    // The shared statement is acquired before the transaction begins and released only after it
    // ends, in finally, so it is returned for reuse even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePhotosById.acquire();
    __db.beginTransaction();
    try {
      // Slot 1 compares the argument with parentId. A null argument binds NULL, and since NULL
      // never compares equal, a null call deletes no rows.
      int _argIndex = 1;
      if (parentId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, parentId);
      }
      // The same argument also fills slot 2, which is compared with imageId, so one id removes the
      // rows where it is the parent as well as the rows where it is the image.
      _argIndex = 2;
      if (parentId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, parentId);
      }
      // The row count that executeUpdateDelete returns is discarded, so the caller cannot tell
      // whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePhotosById.release(_stmt);
    }
  }

  /**
   * Reads the whole link table with no filter and no ordering.
   */
  @Override
  public List<AlbumWithImageItems> getAll() {
    final String _sql = "SELECT * FROM album_with_imageitems";
    // Zero arguments are declared because this SQL has no placeholders. The count given to acquire
    // must equal the number of ? markers in each query: 0 here, 2 in getItem and 1 in the three
    // parentId readers.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs outside any explicit transaction. From this point the cursor and the pooled
    // query are the resources that finally must free.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop, so the column order that
      // SELECT * produces does not matter. A missing column throws IllegalArgumentException here,
      // before any row is read.
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
      // The list is presized from the row count. An empty table yields an empty list, never null.
      final List<AlbumWithImageItems> _result = new ArrayList<AlbumWithImageItems>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // ends when it returns false.
      while(_cursor.moveToNext()) {
        final AlbumWithImageItems _item;
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        final String _tmpImageId;
        _tmpImageId = _cursor.getString(_cursorIndexOfImageId);
        _item = new AlbumWithImageItems(_tmpParentId,_tmpImageId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every exit, including an exception thrown
      // while mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single link row by its exact pair of ids.
   */
  @Override
  public AlbumWithImageItems getItem(String parentId, String imageId) {
    final String _sql = "SELECT * FROM album_with_imageitems WHERE parentId =? AND imageId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Arguments bind in placeholder order: slot 1 is parentId and slot 2 is imageId. A null id
    // becomes SQL NULL, and parentId = NULL is never true, so a null for either argument makes the
    // method return null.
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    _argIndex = 2;
    if (imageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imageId);
    }
    // Both arguments must be bound before the query runs, because the cursor is produced from the
    // statement as it stands at this call.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
      final AlbumWithImageItems _result;
      // Only the first row is read. If several rows share this pair the rest are ignored, and when
      // none match the result is null, so callers must check for null.
      if(_cursor.moveToFirst()) {
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        final String _tmpImageId;
        _tmpImageId = _cursor.getString(_cursorIndexOfImageId);
        _result = new AlbumWithImageItems(_tmpParentId,_tmpImageId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every link row of one parent; the image rows themselves are not fetched here.
   */
  @Override
  public List<AlbumWithImageItems> getItemsByParentId(String parentId) {
    // There is no ORDER BY, so rows come back in whatever order SQLite yields them. No match or a
    // null parentId gives an empty list.
    final String _sql = "SELECT * FROM album_with_imageitems WHERE parentId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    // The rows are mapped exactly as in getAll, one AlbumWithImageItems per row built from the two
    // columns.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
      final List<AlbumWithImageItems> _result = new ArrayList<AlbumWithImageItems>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlbumWithImageItems _item;
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        final String _tmpImageId;
        _tmpImageId = _cursor.getString(_cursorIndexOfImageId);
        _item = new AlbumWithImageItems(_tmpParentId,_tmpImageId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the full image records of one album, each rebuilt with its nested objects.
   */
  @Override
  public List<ImageItem> getImageItemsFromAlbum(String parentId) {
    // The inner join keeps only link rows whose imageId equals some imageitem id, so a link
    // pointing to a missing image contributes nothing. If the link table held the same pair twice,
    // the image would appear twice. SELECT * returns the columns of both tables, which is why the
    // name parentId occurs in both.
    final String _sql = "SELECT * FROM imageitem INNER JOIN album_with_imageitems ON imageitem.id=album_with_imageitems.imageId WHERE album_with_imageitems.parentId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    // The same parentId binding rules apply here: a null argument matches no link row and yields
    // an empty list.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column the ImageItem is filled from is located by name up front. If the joined result
      // lacks any of them, getColumnIndexOrThrow throws before a single row is read.
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfThumbResId = _cursor.getColumnIndexOrThrow("thumbResId");
      final int _cursorIndexOfPublicShareUrl = _cursor.getColumnIndexOrThrow("publicShareUrl");
      final int _cursorIndexOfOriginIP = _cursor.getColumnIndexOrThrow("originIP");
      final int _cursorIndexOfThumbStatus = _cursor.getColumnIndexOrThrow("thumbStatus");
      final int _cursorIndexOfDirty = _cursor.getColumnIndexOrThrow("dirty");
      final int _cursorIndexOfFileLocation = _cursor.getColumnIndexOrThrow("file_location");
      final int _cursorIndexOfSig = _cursor.getColumnIndexOrThrow("sig");
      final int _cursorIndexOfDir = _cursor.getColumnIndexOrThrow("dir");
      final int _cursorIndexOfIsUploadable = _cursor.getColumnIndexOrThrow("isUploadable");
      final int _cursorIndexOfIsManager = _cursor.getColumnIndexOrThrow("isManager");
      final int _cursorIndexOfIsMostRecent = _cursor.getColumnIndexOrThrow("isMostRecent");
      final int _cursorIndexOfItemCount = _cursor.getColumnIndexOrThrow("itemCount");
      final int _cursorIndexOfSubAlbumCount = _cursor.getColumnIndexOrThrow("subAlbumCount");
      final int _cursorIndexOfPermissionType = _cursor.getColumnIndexOrThrow("permissionType");
      final int _cursorIndexOfAlbumPass = _cursor.getColumnIndexOrThrow("albumPass");
      final int _cursorIndexOfLoadedPages = _cursor.getColumnIndexOrThrow("loadedPages");
      final int _cursorIndexOfIsSmartAlbum = _cursor.getColumnIndexOrThrow("isSmartAlbum");
      final int _cursorIndexOfIsSharedAlbum = _cursor.getColumnIndexOrThrow("isSharedAlbum");
      final int _cursorIndexOfSharePath = _cursor.getColumnIndexOrThrow("sharePath");
      final int _cursorIndexOfCategoryType = _cursor.getColumnIndexOrThrow("categoryType");
      final int _cursorIndexOfFullPath = _cursor.getColumnIndexOrThrow("fullPath");
      final int _cursorIndexOfPublicShareStatus = _cursor.getColumnIndexOrThrow("publicShareStatus");
      final int _cursorIndexOfIsPublicSharedAlbum = _cursor.getColumnIndexOrThrow("isPublicSharedAlbum");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfResolutionX = _cursor.getColumnIndexOrThrow("resolutionX");
      final int _cursorIndexOfResolutionY = _cursor.getColumnIndexOrThrow("resolutionY");
      final int _cursorIndexOfTimeTaken = _cursor.getColumnIndexOrThrow("timeTaken");
      final int _cursorIndexOfTimeCreate = _cursor.getColumnIndexOrThrow("timeCreate");
      final int _cursorIndexOfTimeTakenTimeStamp = _cursor.getColumnIndexOrThrow("timeTakenTimeStamp");
      final int _cursorIndexOfTimeCreateTimeStamp = _cursor.getColumnIndexOrThrow("timeCreateTimeStamp");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfVideoLink = _cursor.getColumnIndexOrThrow("videoLink");
      final int _cursorIndexOfVideoQuality = _cursor.getColumnIndexOrThrow("videoQuality");
      final int _cursorIndexOfVideoCodec = _cursor.getColumnIndexOrThrow("videoCodec");
      // Nested thumbnail fields are stored flat under one prefix per size. The url, cachePath,
      // width, height and originIP of the small thumbnail sit in thumbSmallurl through
      // thumbSmalloriginIP, and the medium, big, large and xLarge sizes follow the same pattern.
      final int _cursorIndexOfThumbSmalllocalUrlSmall = _cursor.getColumnIndexOrThrow("thumbSmallurl");
      final int _cursorIndexOfThumbSmalllocalUrlSmallCachePath = _cursor.getColumnIndexOrThrow("thumbSmallcachePath");
      final int _cursorIndexOfThumbSmalllocalUrlSmallWidth = _cursor.getColumnIndexOrThrow("thumbSmallwidth");
      final int _cursorIndexOfThumbSmalllocalUrlSmallHeight = _cursor.getColumnIndexOrThrow("thumbSmallheight");
      final int _cursorIndexOfThumbSmalllocalUrlSmallOriginIP = _cursor.getColumnIndexOrThrow("thumbSmalloriginIP");
      final int _cursorIndexOfThumbMediumlocalUrlMedium = _cursor.getColumnIndexOrThrow("thumbMediumurl");
      final int _cursorIndexOfThumbMediumlocalUrlMediumCachePath = _cursor.getColumnIndexOrThrow("thumbMediumcachePath");
      final int _cursorIndexOfThumbMediumlocalUrlMediumWidth = _cursor.getColumnIndexOrThrow("thumbMediumwidth");
      final int _cursorIndexOfThumbMediumlocalUrlMediumHeight = _cursor.getColumnIndexOrThrow("thumbMediumheight");
      final int _cursorIndexOfThumbMediumlocalUrlMediumOriginIP = _cursor.getColumnIndexOrThrow("thumbMediumoriginIP");
      final int _cursorIndexOfThumbBiglocalUrlBig = _cursor.getColumnIndexOrThrow("thumbBigurl");
      final int _cursorIndexOfThumbBiglocalUrlBigCachePath = _cursor.getColumnIndexOrThrow("thumbBigcachePath");
      final int _cursorIndexOfThumbBiglocalUrlBigWidth = _cursor.getColumnIndexOrThrow("thumbBigwidth");
      final int _cursorIndexOfThumbBiglocalUrlBigHeight = _cursor.getColumnIndexOrThrow("thumbBigheight");
      final int _cursorIndexOfThumbBiglocalUrlBigOriginIP = _cursor.getColumnIndexOrThrow("thumbBigoriginIP");
      final int _cursorIndexOfThumbLargelocalUrlLarge = _cursor.getColumnIndexOrThrow("thumbLargeurl");
      final int _cursorIndexOfThumbLargelocalUrlLargeCachePath = _cursor.getColumnIndexOrThrow("thumbLargecachePath");
      final int _cursorIndexOfThumbLargelocalUrlLargeWidth = _cursor.getColumnIndexOrThrow("thumbLargewidth");
      final int _cursorIndexOfThumbLargelocalUrlLargeHeight = _cursor.getColumnIndexOrThrow("thumbLargeheight");
      final int _cursorIndexOfThumbLargelocalUrlLargeOriginIP = _cursor.getColumnIndexOrThrow("thumbLargeoriginIP");
      final int _cursorIndexOfThumbxLargelocalUrlxLarge = _cursor.getColumnIndexOrThrow("thumbxLargeurl");
      final int _cursorIndexOfThumbxLargelocalUrlxLargeCachePath = _cursor.getColumnIndexOrThrow("thumbxLargecachePath");
      final int _cursorIndexOfThumbxLargelocalUrlxLargeWidth = _cursor.getColumnIndexOrThrow("thumbxLargewidth");
      final int _cursorIndexOfThumbxLargelocalUrlxLargeHeight = _cursor.getColumnIndexOrThrow("thumbxLargeheight");
      final int _cursorIndexOfThumbxLargelocalUrlxLargeOriginIP = _cursor.getColumnIndexOrThrow("thumbxLargeoriginIP");
      // GPS fields use the GPSInfo prefix and the original item fields use the originalBasicItem
      // prefix, each followed by the field's own column name.
      final int _cursorIndexOfGpsInfoIsGpsSet = _cursor.getColumnIndexOrThrow("GPSInfoisGpsSet");
      final int _cursorIndexOfGpsInfoLatitude = _cursor.getColumnIndexOrThrow("GPSInfolatitude");
      final int _cursorIndexOfGpsInfoLongitude = _cursor.getColumnIndexOrThrow("GPSInfolongitude");
      final int _cursorIndexOfOriginalBasicItemType = _cursor.getColumnIndexOrThrow("originalBasicItemtype");
      final int _cursorIndexOfOriginalBasicItemName = _cursor.getColumnIndexOrThrow("originalBasicItemname");
      final int _cursorIndexOfOriginalBasicItemId = _cursor.getColumnIndexOrThrow("originalBasicItemid");
      final int _cursorIndexOfOriginalBasicItemInfo = _cursor.getColumnIndexOrThrow("originalBasicIteminfo");
      final int _cursorIndexOfOriginalBasicItemAdditional = _cursor.getColumnIndexOrThrow("originalBasicItemadditional");
      final int _cursorIndexOfOriginalBasicItemThumbnailStatus = _cursor.getColumnIndexOrThrow("originalBasicItemthumbnail_status");
      final int _cursorIndexOfOriginalBasicItemPublicShareUrl = _cursor.getColumnIndexOrThrow("originalBasicItempublic_share_url");
      // EXIF fields follow under the photoExif prefix, with the same flat layout.
      final int _cursorIndexOfPhotoExifTakenDate = _cursor.getColumnIndexOrThrow("photoExiftakendate");
      final int _cursorIndexOfPhotoExifCamera = _cursor.getColumnIndexOrThrow("photoExifcamera");
      final int _cursorIndexOfPhotoExifCameraModel = _cursor.getColumnIndexOrThrow("photoExifcamera_model");
      final int _cursorIndexOfPhotoExifExposure = _cursor.getColumnIndexOrThrow("photoExifexposure");
      final int _cursorIndexOfPhotoExifAperture = _cursor.getColumnIndexOrThrow("photoExifaperture");
      final int _cursorIndexOfPhotoExifIso = _cursor.getColumnIndexOrThrow("photoExifiso");
      // This lookup uses the same name as the one stored in _cursorIndexOfParentId, so both
      // indices come from identical calls and point at the same column of the joined result.
      final int _cursorIndexOfParentId_1 = _cursor.getColumnIndexOrThrow("parentId");
      final List<ImageItem> _result = new ArrayList<ImageItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImageItem _item;
        final int _tmpType;
        // Each row is read into locals first, the nested objects are built next, and the ImageItem
        // is created and filled last, one row at a time.
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpParentId_1;
        _tmpParentId_1 = _cursor.getString(_cursorIndexOfParentId);
        final int _tmpThumbResId;
        _tmpThumbResId = _cursor.getInt(_cursorIndexOfThumbResId);
        final String _tmpPublicShareUrl;
        _tmpPublicShareUrl = _cursor.getString(_cursorIndexOfPublicShareUrl);
        final String _tmpOriginIP;
        _tmpOriginIP = _cursor.getString(_cursorIndexOfOriginIP);
        final String _tmpThumbStatus;
        _tmpThumbStatus = _cursor.getString(_cursorIndexOfThumbStatus);
        // Booleans are stored as integers. Any nonzero value reads as true, so 1 gives true and 0
        // gives false; the same conversion is used for every boolean column below.
        final boolean _tmpDirty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirty);
        _tmpDirty = _tmp != 0;
        final String _tmpFile_location;
        _tmpFile_location = _cursor.getString(_cursorIndexOfFileLocation);
        final String _tmpSig;
        _tmpSig = _cursor.getString(_cursorIndexOfSig);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        final boolean _tmpIsUploadable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUploadable);
        _tmpIsUploadable = _tmp_1 != 0;
        final boolean _tmpIsManager;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsManager);
        _tmpIsManager = _tmp_2 != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_3 != 0;
        final int _tmpItemCount;
        _tmpItemCount = _cursor.getInt(_cursorIndexOfItemCount);
        final int _tmpSubAlbumCount;
        _tmpSubAlbumCount = _cursor.getInt(_cursorIndexOfSubAlbumCount);
        final int _tmpPermissionType;
        _tmpPermissionType = _cursor.getInt(_cursorIndexOfPermissionType);
        final String _tmpAlbumPass;
        _tmpAlbumPass = _cursor.getString(_cursorIndexOfAlbumPass);
        final int _tmpLoadedPages;
        _tmpLoadedPages = _cursor.getInt(_cursorIndexOfLoadedPages);
        final boolean _tmpIsSmartAlbum;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSmartAlbum);
        _tmpIsSmartAlbum = _tmp_4 != 0;
        final boolean _tmpIsSharedAlbum;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSharedAlbum);
        _tmpIsSharedAlbum = _tmp_5 != 0;
        final String _tmpSharePath;
        _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
        final String _tmpCategoryType;
        _tmpCategoryType = _cursor.getString(_cursorIndexOfCategoryType);
        final String _tmpFullPath;
        _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        final String _tmpPublicShareStatus;
        _tmpPublicShareStatus = _cursor.getString(_cursorIndexOfPublicShareStatus);
        final boolean _tmpIsPublicSharedAlbum;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublicSharedAlbum);
        _tmpIsPublicSharedAlbum = _tmp_6 != 0;
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        final int _tmpResolutionX;
        _tmpResolutionX = _cursor.getInt(_cursorIndexOfResolutionX);
        final int _tmpResolutionY;
        _tmpResolutionY = _cursor.getInt(_cursorIndexOfResolutionY);
        final String _tmpTimeTaken;
        _tmpTimeTaken = _cursor.getString(_cursorIndexOfTimeTaken);
        final String _tmpTimeCreate;
        _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
        final long _tmpTimeTakenTimeStamp;
        // The two timestamps and the size are read as long, so values beyond the int range are
        // kept. The matching timeTaken and timeCreate columns are kept as text.
        _tmpTimeTakenTimeStamp = _cursor.getLong(_cursorIndexOfTimeTakenTimeStamp);
        final long _tmpTimeCreateTimeStamp;
        _tmpTimeCreateTimeStamp = _cursor.getLong(_cursorIndexOfTimeCreateTimeStamp);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        final List<VideoLink> _tmpVideoLink;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfVideoLink);
        // List and enum fields are stored as single text columns and turned back into objects by
        // the RoomConverters helpers. What a null or malformed string yields depends on those
        // helpers.
        _tmpVideoLink = RoomConverters.stringToVideoLinkList(_tmp_7);
        final List<BasicItem.VideoQuality> _tmpVideoQuality;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfVideoQuality);
        _tmpVideoQuality = RoomConverters.stringToVideoQualityList(_tmp_8);
        final BasicItem.VideoCodec _tmpVideoCodec;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfVideoCodec);
        _tmpVideoCodec = RoomConverters.stringToVideoCodec(_tmp_9);
        // Reads the second parentId lookup, which points at the same column as the first, so this
        // value equals _tmpParentId_1.
        final String _tmpParentId_2;
        _tmpParentId_2 = _cursor.getString(_cursorIndexOfParentId_1);
        final AlbumItem.Thumb _tmpThumbSmall;
        // A Thumb is built only when at least one of its five columns is non-NULL. With every
        // column NULL the field stays null, but a row whose url is NULL while cachePath holds a
        // path still produces a Thumb with a null url. The same all-NULL test guards each
        // thumbnail size, the GPS info, the original item and the EXIF block.
        if (! (_cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmall) && _cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmallCachePath) && _cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmallWidth) && _cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmallHeight) && _cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmallOriginIP))) {
          _tmpThumbSmall = new AlbumItem.Thumb();
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfThumbSmalllocalUrlSmall);
          _tmpThumbSmall.setUrl(_tmpUrl);
          final String _tmpCachePath;
          _tmpCachePath = _cursor.getString(_cursorIndexOfThumbSmalllocalUrlSmallCachePath);
          _tmpThumbSmall.setCachePath(_tmpCachePath);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfThumbSmalllocalUrlSmallWidth);
          _tmpThumbSmall.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfThumbSmalllocalUrlSmallHeight);
          _tmpThumbSmall.setHeight(_tmpHeight);
          final String _tmpOriginIP_1;
          _tmpOriginIP_1 = _cursor.getString(_cursorIndexOfThumbSmalllocalUrlSmallOriginIP);
          _tmpThumbSmall.setOriginIP(_tmpOriginIP_1);
        }  else  {
          _tmpThumbSmall = null;
        }
        // The medium size repeats the small-size rule on its own five columns, so each size can be
        // present or null independently of the others.
        final AlbumItem.Thumb _tmpThumbMedium;
        if (! (_cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMedium) && _cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMediumCachePath) && _cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMediumWidth) && _cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMediumHeight) && _cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMediumOriginIP))) {
          _tmpThumbMedium = new AlbumItem.Thumb();
          final String _tmpUrl_1;
          _tmpUrl_1 = _cursor.getString(_cursorIndexOfThumbMediumlocalUrlMedium);
          _tmpThumbMedium.setUrl(_tmpUrl_1);
          final String _tmpCachePath_1;
          _tmpCachePath_1 = _cursor.getString(_cursorIndexOfThumbMediumlocalUrlMediumCachePath);
          _tmpThumbMedium.setCachePath(_tmpCachePath_1);
          final int _tmpWidth_1;
          _tmpWidth_1 = _cursor.getInt(_cursorIndexOfThumbMediumlocalUrlMediumWidth);
          _tmpThumbMedium.setWidth(_tmpWidth_1);
          final int _tmpHeight_1;
          _tmpHeight_1 = _cursor.getInt(_cursorIndexOfThumbMediumlocalUrlMediumHeight);
          _tmpThumbMedium.setHeight(_tmpHeight_1);
          final String _tmpOriginIP_2;
          _tmpOriginIP_2 = _cursor.getString(_cursorIndexOfThumbMediumlocalUrlMediumOriginIP);
          _tmpThumbMedium.setOriginIP(_tmpOriginIP_2);
        }  else  {
          _tmpThumbMedium = null;
        }
        final AlbumItem.Thumb _tmpThumbBig;
        if (! (_cursor.isNull(_cursorIndexOfThumbBiglocalUrlBig) && _cursor.isNull(_cursorIndexOfThumbBiglocalUrlBigCachePath) && _cursor.isNull(_cursorIndexOfThumbBiglocalUrlBigWidth) && _cursor.isNull(_cursorIndexOfThumbBiglocalUrlBigHeight) && _cursor.isNull(_cursorIndexOfThumbBiglocalUrlBigOriginIP))) {
          _tmpThumbBig = new AlbumItem.Thumb();
          final String _tmpUrl_2;
          _tmpUrl_2 = _cursor.getString(_cursorIndexOfThumbBiglocalUrlBig);
          _tmpThumbBig.setUrl(_tmpUrl_2);
          final String _tmpCachePath_2;
          _tmpCachePath_2 = _cursor.getString(_cursorIndexOfThumbBiglocalUrlBigCachePath);
          _tmpThumbBig.setCachePath(_tmpCachePath_2);
          final int _tmpWidth_2;
          _tmpWidth_2 = _cursor.getInt(_cursorIndexOfThumbBiglocalUrlBigWidth);
          _tmpThumbBig.setWidth(_tmpWidth_2);
          final int _tmpHeight_2;
          _tmpHeight_2 = _cursor.getInt(_cursorIndexOfThumbBiglocalUrlBigHeight);
          _tmpThumbBig.setHeight(_tmpHeight_2);
          final String _tmpOriginIP_3;
          _tmpOriginIP_3 = _cursor.getString(_cursorIndexOfThumbBiglocalUrlBigOriginIP);
          _tmpThumbBig.setOriginIP(_tmpOriginIP_3);
        }  else  {
          _tmpThumbBig = null;
        }
        final AlbumItem.Thumb _tmpThumbLarge;
        if (! (_cursor.isNull(_cursorIndexOfThumbLargelocalUrlLarge) && _cursor.isNull(_cursorIndexOfThumbLargelocalUrlLargeCachePath) && _cursor.isNull(_cursorIndexOfThumbLargelocalUrlLargeWidth) && _cursor.isNull(_cursorIndexOfThumbLargelocalUrlLargeHeight) && _cursor.isNull(_cursorIndexOfThumbLargelocalUrlLargeOriginIP))) {
          _tmpThumbLarge = new AlbumItem.Thumb();
          final String _tmpUrl_3;
          _tmpUrl_3 = _cursor.getString(_cursorIndexOfThumbLargelocalUrlLarge);
          _tmpThumbLarge.setUrl(_tmpUrl_3);
          final String _tmpCachePath_3;
          _tmpCachePath_3 = _cursor.getString(_cursorIndexOfThumbLargelocalUrlLargeCachePath);
          _tmpThumbLarge.setCachePath(_tmpCachePath_3);
          final int _tmpWidth_3;
          _tmpWidth_3 = _cursor.getInt(_cursorIndexOfThumbLargelocalUrlLargeWidth);
          _tmpThumbLarge.setWidth(_tmpWidth_3);
          final int _tmpHeight_3;
          _tmpHeight_3 = _cursor.getInt(_cursorIndexOfThumbLargelocalUrlLargeHeight);
          _tmpThumbLarge.setHeight(_tmpHeight_3);
          final String _tmpOriginIP_4;
          _tmpOriginIP_4 = _cursor.getString(_cursorIndexOfThumbLargelocalUrlLargeOriginIP);
          _tmpThumbLarge.setOriginIP(_tmpOriginIP_4);
        }  else  {
          _tmpThumbLarge = null;
        }
        final AlbumItem.Thumb _tmpThumbxLarge;
        if (! (_cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLarge) && _cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLargeCachePath) && _cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLargeWidth) && _cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLargeHeight) && _cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLargeOriginIP))) {
          _tmpThumbxLarge = new AlbumItem.Thumb();
          final String _tmpUrl_4;
          _tmpUrl_4 = _cursor.getString(_cursorIndexOfThumbxLargelocalUrlxLarge);
          _tmpThumbxLarge.setUrl(_tmpUrl_4);
          final String _tmpCachePath_4;
          _tmpCachePath_4 = _cursor.getString(_cursorIndexOfThumbxLargelocalUrlxLargeCachePath);
          _tmpThumbxLarge.setCachePath(_tmpCachePath_4);
          final int _tmpWidth_4;
          _tmpWidth_4 = _cursor.getInt(_cursorIndexOfThumbxLargelocalUrlxLargeWidth);
          _tmpThumbxLarge.setWidth(_tmpWidth_4);
          final int _tmpHeight_4;
          _tmpHeight_4 = _cursor.getInt(_cursorIndexOfThumbxLargelocalUrlxLargeHeight);
          _tmpThumbxLarge.setHeight(_tmpHeight_4);
          final String _tmpOriginIP_5;
          _tmpOriginIP_5 = _cursor.getString(_cursorIndexOfThumbxLargelocalUrlxLargeOriginIP);
          _tmpThumbxLarge.setOriginIP(_tmpOriginIP_5);
        }  else  {
          _tmpThumbxLarge = null;
        }
        final AlbumItem.GPSInfo _tmpGpsInfo;
        // Only these three columns decide. Latitude and longitude are doubles, so a stored 0.0 is
        // non-NULL and still produces a GPSInfo.
        if (! (_cursor.isNull(_cursorIndexOfGpsInfoIsGpsSet) && _cursor.isNull(_cursorIndexOfGpsInfoLatitude) && _cursor.isNull(_cursorIndexOfGpsInfoLongitude))) {
          _tmpGpsInfo = new AlbumItem.GPSInfo();
          final boolean _tmpIsGpsSet;
          final int _tmp_10;
          _tmp_10 = _cursor.getInt(_cursorIndexOfGpsInfoIsGpsSet);
          _tmpIsGpsSet = _tmp_10 != 0;
          _tmpGpsInfo.setIsGpsSet(_tmpIsGpsSet);
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfGpsInfoLatitude);
          _tmpGpsInfo.setLatitude(_tmpLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfGpsInfoLongitude);
          _tmpGpsInfo.setLongitude(_tmpLongitude);
        }  else  {
          _tmpGpsInfo = null;
        }
        final BasicItem _tmpOriginalBasicItem;
        // Seven columns decide whether the original item exists. Its info and additional fields
        // are stored as text and rebuilt through RoomConverters below.
        if (! (_cursor.isNull(_cursorIndexOfOriginalBasicItemType) && _cursor.isNull(_cursorIndexOfOriginalBasicItemName) && _cursor.isNull(_cursorIndexOfOriginalBasicItemId) && _cursor.isNull(_cursorIndexOfOriginalBasicItemInfo) && _cursor.isNull(_cursorIndexOfOriginalBasicItemAdditional) && _cursor.isNull(_cursorIndexOfOriginalBasicItemThumbnailStatus) && _cursor.isNull(_cursorIndexOfOriginalBasicItemPublicShareUrl))) {
          _tmpOriginalBasicItem = new BasicItem();
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfOriginalBasicItemType);
          _tmpOriginalBasicItem.setType(_tmpType_1);
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfOriginalBasicItemName);
          _tmpOriginalBasicItem.setName(_tmpName_1);
          final String _tmpId_1;
          _tmpId_1 = _cursor.getString(_cursorIndexOfOriginalBasicItemId);
          _tmpOriginalBasicItem.setId(_tmpId_1);
          final BasicItem.ItemInfo _tmpInfo;
          final String _tmp_11;
          _tmp_11 = _cursor.getString(_cursorIndexOfOriginalBasicItemInfo);
          _tmpInfo = RoomConverters.stringToItemInfo(_tmp_11);
          _tmpOriginalBasicItem.setInfo(_tmpInfo);
          final BasicItem.Additional _tmpAdditional;
          final String _tmp_12;
          _tmp_12 = _cursor.getString(_cursorIndexOfOriginalBasicItemAdditional);
          _tmpAdditional = RoomConverters.stringToAdditional(_tmp_12);
          _tmpOriginalBasicItem.setAdditional(_tmpAdditional);
          final String _tmpThumbnail_status;
          _tmpThumbnail_status = _cursor.getString(_cursorIndexOfOriginalBasicItemThumbnailStatus);
          _tmpOriginalBasicItem.setThumbnail_status(_tmpThumbnail_status);
          final String _tmpPublic_share_url;
          _tmpPublic_share_url = _cursor.getString(_cursorIndexOfOriginalBasicItemPublicShareUrl);
          _tmpOriginalBasicItem.setPublic_share_url(_tmpPublic_share_url);
        }  else  {
          _tmpOriginalBasicItem = null;
        }
        final AlbumItem.PhotoExifInfo _tmpPhotoExif;
        // If all six EXIF columns are NULL, photoExif stays null instead of holding an empty
        // object, so readers must check for null before using it.
        if (! (_cursor.isNull(_cursorIndexOfPhotoExifTakenDate) && _cursor.isNull(_cursorIndexOfPhotoExifCamera) && _cursor.isNull(_cursorIndexOfPhotoExifCameraModel) && _cursor.isNull(_cursorIndexOfPhotoExifExposure) && _cursor.isNull(_cursorIndexOfPhotoExifAperture) && _cursor.isNull(_cursorIndexOfPhotoExifIso))) {
          _tmpPhotoExif = new AlbumItem.PhotoExifInfo();
          final String _tmpTakendate;
          _tmpTakendate = _cursor.getString(_cursorIndexOfPhotoExifTakenDate);
          _tmpPhotoExif.setTakendate(_tmpTakendate);
          final String _tmpCamera;
          _tmpCamera = _cursor.getString(_cursorIndexOfPhotoExifCamera);
          _tmpPhotoExif.setCamera(_tmpCamera);
          final String _tmpCamera_model;
          _tmpCamera_model = _cursor.getString(_cursorIndexOfPhotoExifCameraModel);
          _tmpPhotoExif.setCamera_model(_tmpCamera_model);
          final String _tmpExposure;
          _tmpExposure = _cursor.getString(_cursorIndexOfPhotoExifExposure);
          _tmpPhotoExif.setExposure(_tmpExposure);
          final String _tmpAperture;
          _tmpAperture = _cursor.getString(_cursorIndexOfPhotoExifAperture);
          _tmpPhotoExif.setAperture(_tmpAperture);
          final String _tmpIso;
          _tmpIso = _cursor.getString(_cursorIndexOfPhotoExifIso);
          _tmpPhotoExif.setIso(_tmpIso);
        }  else  {
          _tmpPhotoExif = null;
        }
        // Setters are applied only after every column of the row has been read.
        _item = new ImageItem();
        _item.setType(_tmpType);
        _item.setTitle(_tmpTitle);
        _item.setDesc(_tmpDesc);
        _item.setName(_tmpName);
        _item.setId(_tmpId);
        // parentId is set here and then set again from _tmpParentId_2 further down. Both values
        // came from the same column, so the final value equals this one.
        _item.setParentId(_tmpParentId_1);
        _item.setThumbResId(_tmpThumbResId);
        _item.setPublicShareUrl(_tmpPublicShareUrl);
        _item.setOriginIP(_tmpOriginIP);
        _item.setThumbStatus(_tmpThumbStatus);
        _item.setDirty(_tmpDirty);
        _item.setFile_location(_tmpFile_location);
        _item.setSig(_tmpSig);
        _item.setDir(_tmpDir);
        _item.setUploadable(_tmpIsUploadable);
        _item.setManager(_tmpIsManager);
        _item.setMostRecent(_tmpIsMostRecent);
        _item.setItemCount(_tmpItemCount);
        _item.setSubAlbumCount(_tmpSubAlbumCount);
        _item.setPermissionType(_tmpPermissionType);
        _item.setAlbumPass(_tmpAlbumPass);
        _item.setLoadedPages(_tmpLoadedPages);
        _item.setSmartAlbum(_tmpIsSmartAlbum);
        _item.setSharedAlbum(_tmpIsSharedAlbum);
        _item.setSharePath(_tmpSharePath);
        _item.setCategoryType(_tmpCategoryType);
        _item.setFullPath(_tmpFullPath);
        _item.setPublicShareStatus(_tmpPublicShareStatus);
        _item.setPublicSharedAlbum(_tmpIsPublicSharedAlbum);
        _item.setRating(_tmpRating);
        _item.setResolutionX(_tmpResolutionX);
        _item.setResolutionY(_tmpResolutionY);
        _item.setTimeTaken(_tmpTimeTaken);
        _item.setTimeCreate(_tmpTimeCreate);
        _item.setTimeTakenTimeStamp(_tmpTimeTakenTimeStamp);
        _item.setTimeCreateTimeStamp(_tmpTimeCreateTimeStamp);
        _item.setSize(_tmpSize);
        _item.setVideoUrl(_tmpVideoUrl);
        _item.setDuration(_tmpDuration);
        _item.setVideoLink(_tmpVideoLink);
        _item.setVideoQuality(_tmpVideoQuality);
        _item.setVideoCodec(_tmpVideoCodec);
        _item.setParentId(_tmpParentId_2);
        _item.setThumbSmall(_tmpThumbSmall);
        _item.setThumbMedium(_tmpThumbMedium);
        _item.setThumbBig(_tmpThumbBig);
        _item.setThumbLarge(_tmpThumbLarge);
        _item.setThumbxLarge(_tmpThumbxLarge);
        _item.setGpsInfo(_tmpGpsInfo);
        _item.setOriginalBasicItem(_tmpOriginalBasicItem);
        _item.setPhotoExif(_tmpPhotoExif);
        // Each finished item is appended in cursor order, so the list follows the order in which
        // SQLite returned the joined rows.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Freed on every exit, including a converter or a column lookup throwing partway through a
      // row.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lighter reader over the same album join, returning SimpleImageItem objects.
   */
  @Override
  public List<SimpleImageItem> getSimpleImageItemsFromAlbum(String parentId) {
    // Same join and binding as getImageItemsFromAlbum, so for a given parentId both readers cover
    // the same images and differ only in how much of each row they map.
    final String _sql = "SELECT * FROM imageitem INNER JOIN album_with_imageitems ON imageitem.id=album_with_imageitems.imageId WHERE album_with_imageitems.parentId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Only a subset of columns is looked up. parentId, file_location, videoUrl, the video link,
      // quality and codec columns, and the original-item and EXIF columns are not read, so no
      // RoomConverters call is made and their absence would not make this method throw.
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfThumbResId = _cursor.getColumnIndexOrThrow("thumbResId");
      final int _cursorIndexOfPublicShareUrl = _cursor.getColumnIndexOrThrow("publicShareUrl");
      final int _cursorIndexOfOriginIP = _cursor.getColumnIndexOrThrow("originIP");
      final int _cursorIndexOfThumbStatus = _cursor.getColumnIndexOrThrow("thumbStatus");
      final int _cursorIndexOfDirty = _cursor.getColumnIndexOrThrow("dirty");
      final int _cursorIndexOfSig = _cursor.getColumnIndexOrThrow("sig");
      final int _cursorIndexOfDir = _cursor.getColumnIndexOrThrow("dir");
      final int _cursorIndexOfIsUploadable = _cursor.getColumnIndexOrThrow("isUploadable");
      final int _cursorIndexOfIsManager = _cursor.getColumnIndexOrThrow("isManager");
      final int _cursorIndexOfIsMostRecent = _cursor.getColumnIndexOrThrow("isMostRecent");
      final int _cursorIndexOfItemCount = _cursor.getColumnIndexOrThrow("itemCount");
      final int _cursorIndexOfSubAlbumCount = _cursor.getColumnIndexOrThrow("subAlbumCount");
      final int _cursorIndexOfPermissionType = _cursor.getColumnIndexOrThrow("permissionType");
      final int _cursorIndexOfAlbumPass = _cursor.getColumnIndexOrThrow("albumPass");
      final int _cursorIndexOfLoadedPages = _cursor.getColumnIndexOrThrow("loadedPages");
      final int _cursorIndexOfIsSmartAlbum = _cursor.getColumnIndexOrThrow("isSmartAlbum");
      final int _cursorIndexOfIsSharedAlbum = _cursor.getColumnIndexOrThrow("isSharedAlbum");
      final int _cursorIndexOfSharePath = _cursor.getColumnIndexOrThrow("sharePath");
      final int _cursorIndexOfCategoryType = _cursor.getColumnIndexOrThrow("categoryType");
      final int _cursorIndexOfFullPath = _cursor.getColumnIndexOrThrow("fullPath");
      final int _cursorIndexOfPublicShareStatus = _cursor.getColumnIndexOrThrow("publicShareStatus");
      final int _cursorIndexOfIsPublicSharedAlbum = _cursor.getColumnIndexOrThrow("isPublicSharedAlbum");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfResolutionX = _cursor.getColumnIndexOrThrow("resolutionX");
      final int _cursorIndexOfResolutionY = _cursor.getColumnIndexOrThrow("resolutionY");
      final int _cursorIndexOfTimeTaken = _cursor.getColumnIndexOrThrow("timeTaken");
      final int _cursorIndexOfTimeCreate = _cursor.getColumnIndexOrThrow("timeCreate");
      final int _cursorIndexOfTimeTakenTimeStamp = _cursor.getColumnIndexOrThrow("timeTakenTimeStamp");
      final int _cursorIndexOfTimeCreateTimeStamp = _cursor.getColumnIndexOrThrow("timeCreateTimeStamp");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfThumbSmalllocalUrlSmall = _cursor.getColumnIndexOrThrow("thumbSmallurl");
      final int _cursorIndexOfThumbSmalllocalUrlSmallCachePath = _cursor.getColumnIndexOrThrow("thumbSmallcachePath");
      final int _cursorIndexOfThumbSmalllocalUrlSmallWidth = _cursor.getColumnIndexOrThrow("thumbSmallwidth");
      final int _cursorIndexOfThumbSmalllocalUrlSmallHeight = _cursor.getColumnIndexOrThrow("thumbSmallheight");
      final int _cursorIndexOfThumbSmalllocalUrlSmallOriginIP = _cursor.getColumnIndexOrThrow("thumbSmalloriginIP");
      final int _cursorIndexOfThumbMediumlocalUrlMedium = _cursor.getColumnIndexOrThrow("thumbMediumurl");
      final int _cursorIndexOfThumbMediumlocalUrlMediumCachePath = _cursor.getColumnIndexOrThrow("thumbMediumcachePath");
      final int _cursorIndexOfThumbMediumlocalUrlMediumWidth = _cursor.getColumnIndexOrThrow("thumbMediumwidth");
      final int _cursorIndexOfThumbMediumlocalUrlMediumHeight = _cursor.getColumnIndexOrThrow("thumbMediumheight");
      final int _cursorIndexOfThumbMediumlocalUrlMediumOriginIP = _cursor.getColumnIndexOrThrow("thumbMediumoriginIP");
      final int _cursorIndexOfThumbBiglocalUrlBig = _cursor.getColumnIndexOrThrow("thumbBigurl");
      final int _cursorIndexOfThumbBiglocalUrlBigCachePath = _cursor.getColumnIndexOrThrow("thumbBigcachePath");
      final int _cursorIndexOfThumbBiglocalUrlBigWidth = _cursor.getColumnIndexOrThrow("thumbBigwidth");
      final int _cursorIndexOfThumbBiglocalUrlBigHeight = _cursor.getColumnIndexOrThrow("thumbBigheight");
      final int _cursorIndexOfThumbBiglocalUrlBigOriginIP = _cursor.getColumnIndexOrThrow("thumbBigoriginIP");
      final int _cursorIndexOfThumbLargelocalUrlLarge = _cursor.getColumnIndexOrThrow("thumbLargeurl");
      final int _cursorIndexOfThumbLargelocalUrlLargeCachePath = _cursor.getColumnIndexOrThrow("thumbLargecachePath");
      final int _cursorIndexOfThumbLargelocalUrlLargeWidth = _cursor.getColumnIndexOrThrow("thumbLargewidth");
      final int _cursorIndexOfThumbLargelocalUrlLargeHeight = _cursor.getColumnIndexOrThrow("thumbLargeheight");
      final int _cursorIndexOfThumbLargelocalUrlLargeOriginIP = _cursor.getColumnIndexOrThrow("thumbLargeoriginIP");
      final int _cursorIndexOfThumbxLargelocalUrlxLarge = _cursor.getColumnIndexOrThrow("thumbxLargeurl");
      final int _cursorIndexOfThumbxLargelocalUrlxLargeCachePath = _cursor.getColumnIndexOrThrow("thumbxLargecachePath");
      final int _cursorIndexOfThumbxLargelocalUrlxLargeWidth = _cursor.getColumnIndexOrThrow("thumbxLargewidth");
      final int _cursorIndexOfThumbxLargelocalUrlxLargeHeight = _cursor.getColumnIndexOrThrow("thumbxLargeheight");
      final int _cursorIndexOfThumbxLargelocalUrlxLargeOriginIP = _cursor.getColumnIndexOrThrow("thumbxLargeoriginIP");
      final int _cursorIndexOfGpsInfoIsGpsSet = _cursor.getColumnIndexOrThrow("GPSInfoisGpsSet");
      final int _cursorIndexOfGpsInfoLatitude = _cursor.getColumnIndexOrThrow("GPSInfolatitude");
      final int _cursorIndexOfGpsInfoLongitude = _cursor.getColumnIndexOrThrow("GPSInfolongitude");
      final List<SimpleImageItem> _result = new ArrayList<SimpleImageItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SimpleImageItem _item;
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpThumbResId;
        _tmpThumbResId = _cursor.getInt(_cursorIndexOfThumbResId);
        final String _tmpPublicShareUrl;
        _tmpPublicShareUrl = _cursor.getString(_cursorIndexOfPublicShareUrl);
        final String _tmpOriginIP;
        _tmpOriginIP = _cursor.getString(_cursorIndexOfOriginIP);
        final String _tmpThumbStatus;
        _tmpThumbStatus = _cursor.getString(_cursorIndexOfThumbStatus);
        // As in the full reader, a nonzero stored integer reads as true and 0 reads as false.
        final boolean _tmpDirty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirty);
        _tmpDirty = _tmp != 0;
        final String _tmpSig;
        _tmpSig = _cursor.getString(_cursorIndexOfSig);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        final boolean _tmpIsUploadable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUploadable);
        _tmpIsUploadable = _tmp_1 != 0;
        final boolean _tmpIsManager;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsManager);
        _tmpIsManager = _tmp_2 != 0;
        final boolean _tmpIsMostRecent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_3 != 0;
        final int _tmpItemCount;
        _tmpItemCount = _cursor.getInt(_cursorIndexOfItemCount);
        final int _tmpSubAlbumCount;
        _tmpSubAlbumCount = _cursor.getInt(_cursorIndexOfSubAlbumCount);
        final int _tmpPermissionType;
        _tmpPermissionType = _cursor.getInt(_cursorIndexOfPermissionType);
        final String _tmpAlbumPass;
        _tmpAlbumPass = _cursor.getString(_cursorIndexOfAlbumPass);
        final int _tmpLoadedPages;
        _tmpLoadedPages = _cursor.getInt(_cursorIndexOfLoadedPages);
        final boolean _tmpIsSmartAlbum;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSmartAlbum);
        _tmpIsSmartAlbum = _tmp_4 != 0;
        final boolean _tmpIsSharedAlbum;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSharedAlbum);
        _tmpIsSharedAlbum = _tmp_5 != 0;
        final String _tmpSharePath;
        _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
        final String _tmpCategoryType;
        _tmpCategoryType = _cursor.getString(_cursorIndexOfCategoryType);
        final String _tmpFullPath;
        _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        final String _tmpPublicShareStatus;
        _tmpPublicShareStatus = _cursor.getString(_cursorIndexOfPublicShareStatus);
        final boolean _tmpIsPublicSharedAlbum;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublicSharedAlbum);
        _tmpIsPublicSharedAlbum = _tmp_6 != 0;
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        final int _tmpResolutionX;
        _tmpResolutionX = _cursor.getInt(_cursorIndexOfResolutionX);
        final int _tmpResolutionY;
        _tmpResolutionY = _cursor.getInt(_cursorIndexOfResolutionY);
        final String _tmpTimeTaken;
        _tmpTimeTaken = _cursor.getString(_cursorIndexOfTimeTaken);
        final String _tmpTimeCreate;
        _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
        final long _tmpTimeTakenTimeStamp;
        _tmpTimeTakenTimeStamp = _cursor.getLong(_cursorIndexOfTimeTakenTimeStamp);
        final long _tmpTimeCreateTimeStamp;
        _tmpTimeCreateTimeStamp = _cursor.getLong(_cursorIndexOfTimeCreateTimeStamp);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final String _tmpDuration;
        // duration is kept as text here as well, while the timestamps and size above are read as
        // long.
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        final AlbumItem.Thumb _tmpThumbSmall;
        // Thumbnails follow the full reader's rule: a Thumb is built if any of its five prefixed
        // columns is non-NULL and is otherwise left null.
        if (! (_cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmall) && _cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmallCachePath) && _cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmallWidth) && _cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmallHeight) && _cursor.isNull(_cursorIndexOfThumbSmalllocalUrlSmallOriginIP))) {
          _tmpThumbSmall = new AlbumItem.Thumb();
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfThumbSmalllocalUrlSmall);
          _tmpThumbSmall.setUrl(_tmpUrl);
          final String _tmpCachePath;
          _tmpCachePath = _cursor.getString(_cursorIndexOfThumbSmalllocalUrlSmallCachePath);
          _tmpThumbSmall.setCachePath(_tmpCachePath);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfThumbSmalllocalUrlSmallWidth);
          _tmpThumbSmall.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfThumbSmalllocalUrlSmallHeight);
          _tmpThumbSmall.setHeight(_tmpHeight);
          final String _tmpOriginIP_1;
          _tmpOriginIP_1 = _cursor.getString(_cursorIndexOfThumbSmalllocalUrlSmallOriginIP);
          _tmpThumbSmall.setOriginIP(_tmpOriginIP_1);
        }  else  {
          _tmpThumbSmall = null;
        }
        final AlbumItem.Thumb _tmpThumbMedium;
        if (! (_cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMedium) && _cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMediumCachePath) && _cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMediumWidth) && _cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMediumHeight) && _cursor.isNull(_cursorIndexOfThumbMediumlocalUrlMediumOriginIP))) {
          _tmpThumbMedium = new AlbumItem.Thumb();
          final String _tmpUrl_1;
          _tmpUrl_1 = _cursor.getString(_cursorIndexOfThumbMediumlocalUrlMedium);
          _tmpThumbMedium.setUrl(_tmpUrl_1);
          final String _tmpCachePath_1;
          _tmpCachePath_1 = _cursor.getString(_cursorIndexOfThumbMediumlocalUrlMediumCachePath);
          _tmpThumbMedium.setCachePath(_tmpCachePath_1);
          final int _tmpWidth_1;
          _tmpWidth_1 = _cursor.getInt(_cursorIndexOfThumbMediumlocalUrlMediumWidth);
          _tmpThumbMedium.setWidth(_tmpWidth_1);
          final int _tmpHeight_1;
          _tmpHeight_1 = _cursor.getInt(_cursorIndexOfThumbMediumlocalUrlMediumHeight);
          _tmpThumbMedium.setHeight(_tmpHeight_1);
          final String _tmpOriginIP_2;
          _tmpOriginIP_2 = _cursor.getString(_cursorIndexOfThumbMediumlocalUrlMediumOriginIP);
          _tmpThumbMedium.setOriginIP(_tmpOriginIP_2);
        }  else  {
          _tmpThumbMedium = null;
        }
        final AlbumItem.Thumb _tmpThumbBig;
        if (! (_cursor.isNull(_cursorIndexOfThumbBiglocalUrlBig) && _cursor.isNull(_cursorIndexOfThumbBiglocalUrlBigCachePath) && _cursor.isNull(_cursorIndexOfThumbBiglocalUrlBigWidth) && _cursor.isNull(_cursorIndexOfThumbBiglocalUrlBigHeight) && _cursor.isNull(_cursorIndexOfThumbBiglocalUrlBigOriginIP))) {
          _tmpThumbBig = new AlbumItem.Thumb();
          final String _tmpUrl_2;
          _tmpUrl_2 = _cursor.getString(_cursorIndexOfThumbBiglocalUrlBig);
          _tmpThumbBig.setUrl(_tmpUrl_2);
          final String _tmpCachePath_2;
          _tmpCachePath_2 = _cursor.getString(_cursorIndexOfThumbBiglocalUrlBigCachePath);
          _tmpThumbBig.setCachePath(_tmpCachePath_2);
          final int _tmpWidth_2;
          _tmpWidth_2 = _cursor.getInt(_cursorIndexOfThumbBiglocalUrlBigWidth);
          _tmpThumbBig.setWidth(_tmpWidth_2);
          final int _tmpHeight_2;
          _tmpHeight_2 = _cursor.getInt(_cursorIndexOfThumbBiglocalUrlBigHeight);
          _tmpThumbBig.setHeight(_tmpHeight_2);
          final String _tmpOriginIP_3;
          _tmpOriginIP_3 = _cursor.getString(_cursorIndexOfThumbBiglocalUrlBigOriginIP);
          _tmpThumbBig.setOriginIP(_tmpOriginIP_3);
        }  else  {
          _tmpThumbBig = null;
        }
        final AlbumItem.Thumb _tmpThumbLarge;
        if (! (_cursor.isNull(_cursorIndexOfThumbLargelocalUrlLarge) && _cursor.isNull(_cursorIndexOfThumbLargelocalUrlLargeCachePath) && _cursor.isNull(_cursorIndexOfThumbLargelocalUrlLargeWidth) && _cursor.isNull(_cursorIndexOfThumbLargelocalUrlLargeHeight) && _cursor.isNull(_cursorIndexOfThumbLargelocalUrlLargeOriginIP))) {
          _tmpThumbLarge = new AlbumItem.Thumb();
          final String _tmpUrl_3;
          _tmpUrl_3 = _cursor.getString(_cursorIndexOfThumbLargelocalUrlLarge);
          _tmpThumbLarge.setUrl(_tmpUrl_3);
          final String _tmpCachePath_3;
          _tmpCachePath_3 = _cursor.getString(_cursorIndexOfThumbLargelocalUrlLargeCachePath);
          _tmpThumbLarge.setCachePath(_tmpCachePath_3);
          final int _tmpWidth_3;
          _tmpWidth_3 = _cursor.getInt(_cursorIndexOfThumbLargelocalUrlLargeWidth);
          _tmpThumbLarge.setWidth(_tmpWidth_3);
          final int _tmpHeight_3;
          _tmpHeight_3 = _cursor.getInt(_cursorIndexOfThumbLargelocalUrlLargeHeight);
          _tmpThumbLarge.setHeight(_tmpHeight_3);
          final String _tmpOriginIP_4;
          _tmpOriginIP_4 = _cursor.getString(_cursorIndexOfThumbLargelocalUrlLargeOriginIP);
          _tmpThumbLarge.setOriginIP(_tmpOriginIP_4);
        }  else  {
          _tmpThumbLarge = null;
        }
        final AlbumItem.Thumb _tmpThumbxLarge;
        if (! (_cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLarge) && _cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLargeCachePath) && _cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLargeWidth) && _cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLargeHeight) && _cursor.isNull(_cursorIndexOfThumbxLargelocalUrlxLargeOriginIP))) {
          _tmpThumbxLarge = new AlbumItem.Thumb();
          final String _tmpUrl_4;
          _tmpUrl_4 = _cursor.getString(_cursorIndexOfThumbxLargelocalUrlxLarge);
          _tmpThumbxLarge.setUrl(_tmpUrl_4);
          final String _tmpCachePath_4;
          _tmpCachePath_4 = _cursor.getString(_cursorIndexOfThumbxLargelocalUrlxLargeCachePath);
          _tmpThumbxLarge.setCachePath(_tmpCachePath_4);
          final int _tmpWidth_4;
          _tmpWidth_4 = _cursor.getInt(_cursorIndexOfThumbxLargelocalUrlxLargeWidth);
          _tmpThumbxLarge.setWidth(_tmpWidth_4);
          final int _tmpHeight_4;
          _tmpHeight_4 = _cursor.getInt(_cursorIndexOfThumbxLargelocalUrlxLargeHeight);
          _tmpThumbxLarge.setHeight(_tmpHeight_4);
          final String _tmpOriginIP_5;
          _tmpOriginIP_5 = _cursor.getString(_cursorIndexOfThumbxLargelocalUrlxLargeOriginIP);
          _tmpThumbxLarge.setOriginIP(_tmpOriginIP_5);
        }  else  {
          _tmpThumbxLarge = null;
        }
        final AlbumItem.GPSInfo _tmpGpsInfo;
        // GPS info is built if any of its three columns holds a value. A 1 in GPSInfoisGpsSet
        // gives isGpsSet true, and the coordinates are copied as stored.
        if (! (_cursor.isNull(_cursorIndexOfGpsInfoIsGpsSet) && _cursor.isNull(_cursorIndexOfGpsInfoLatitude) && _cursor.isNull(_cursorIndexOfGpsInfoLongitude))) {
          _tmpGpsInfo = new AlbumItem.GPSInfo();
          final boolean _tmpIsGpsSet;
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfGpsInfoIsGpsSet);
          _tmpIsGpsSet = _tmp_7 != 0;
          _tmpGpsInfo.setIsGpsSet(_tmpIsGpsSet);
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfGpsInfoLatitude);
          _tmpGpsInfo.setLatitude(_tmpLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfGpsInfoLongitude);
          _tmpGpsInfo.setLongitude(_tmpLongitude);
        }  else  {
          _tmpGpsInfo = null;
        }
        // No parentId, video or EXIF data is set on a SimpleImageItem, so callers that need the
        // album id must keep the parentId they passed in.
        _item = new SimpleImageItem();
        _item.setType(_tmpType);
        _item.setTitle(_tmpTitle);
        _item.setDesc(_tmpDesc);
        _item.setName(_tmpName);
        _item.setId(_tmpId);
        _item.setThumbResId(_tmpThumbResId);
        _item.setPublicShareUrl(_tmpPublicShareUrl);
        _item.setOriginIP(_tmpOriginIP);
        _item.setThumbStatus(_tmpThumbStatus);
        _item.setDirty(_tmpDirty);
        _item.setSig(_tmpSig);
        _item.setDir(_tmpDir);
        _item.setUploadable(_tmpIsUploadable);
        _item.setManager(_tmpIsManager);
        _item.setMostRecent(_tmpIsMostRecent);
        _item.setItemCount(_tmpItemCount);
        _item.setSubAlbumCount(_tmpSubAlbumCount);
        _item.setPermissionType(_tmpPermissionType);
        _item.setAlbumPass(_tmpAlbumPass);
        _item.setLoadedPages(_tmpLoadedPages);
        _item.setSmartAlbum(_tmpIsSmartAlbum);
        _item.setSharedAlbum(_tmpIsSharedAlbum);
        _item.setSharePath(_tmpSharePath);
        _item.setCategoryType(_tmpCategoryType);
        _item.setFullPath(_tmpFullPath);
        _item.setPublicShareStatus(_tmpPublicShareStatus);
        _item.setPublicSharedAlbum(_tmpIsPublicSharedAlbum);
        _item.setRating(_tmpRating);
        _item.setResolutionX(_tmpResolutionX);
        _item.setResolutionY(_tmpResolutionY);
        _item.setTimeTaken(_tmpTimeTaken);
        _item.setTimeCreate(_tmpTimeCreate);
        _item.setTimeTakenTimeStamp(_tmpTimeTakenTimeStamp);
        _item.setTimeCreateTimeStamp(_tmpTimeCreateTimeStamp);
        _item.setSize(_tmpSize);
        _item.setDuration(_tmpDuration);
        _item.setThumbSmall(_tmpThumbSmall);
        _item.setThumbMedium(_tmpThumbMedium);
        _item.setThumbBig(_tmpThumbBig);
        _item.setThumbLarge(_tmpThumbLarge);
        _item.setThumbxLarge(_tmpThumbxLarge);
        _item.setGpsInfo(_tmpGpsInfo);
        // Items are appended one per joined row, in the order the cursor yields them.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool whether the mapping finished or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }
}
