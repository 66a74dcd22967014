/*
 * Implements AppDatabase by giving Room an open helper whose delegate creates, drops and validates
 * the three tables, an invalidation tracker over the same tables, a bulk clear, and lazily created
 * DAO instances. Room calls createOpenHelper during setup. RoomOpenHelper then calls
 * createAllTables and onCreate for a new file, validateMigration after migrations, and onOpen on
 * each open, which stores the connection and starts invalidation tracking. The schema is restated
 * separately in createAllTables, dropAllTables, validateMigration, createInvalidationTracker and
 * clearAllTables. Any change to a table's name, columns or indices must be made in each of these
 * places and must also match the stored identity hash.
 */
package com.zalvono.dsphoto.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import com.zalvono.dsphoto.room.dao.AlbumWithImageItemsDao;
import com.zalvono.dsphoto.room.dao.AlbumWithImageItemsDao_Impl;
import com.zalvono.dsphoto.room.dao.AlbumWithImageItemsOrderDao;
import com.zalvono.dsphoto.room.dao.AlbumWithImageItemsOrderDao_Impl;
import com.zalvono.dsphoto.room.dao.ImageItemDao;
import com.zalvono.dsphoto.room.dao.ImageItemDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Cached DAO, null until imageItemDao() first runs. It is volatile so that a thread reading it
  // outside the lock sees a fully constructed object.
  private volatile ImageItemDao _imageItemDao;

  // Cached DAO for albumWithImageItemsDao(), published under the same volatile rule as
  // _imageItemDao.
  private volatile AlbumWithImageItemsDao _albumWithImageItemsDao;

  // Cached DAO for albumWithImageItemsOrderDao(), published under the same volatile rule as
  // _imageItemDao.
  private volatile AlbumWithImageItemsOrderDao _albumWithImageItemsOrderDao;

  // Builds the SQLite open helper from Room's configuration. The anonymous delegate holds every
  // schema-specific step, RoomOpenHelper adds the version and identity-hash handling around it,
  // and the configured factory turns the result into a helper.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching @Database(version = 1). The first hash
    // argument passed to RoomOpenHelper must equal the literal that createAllTables writes into
    // room_master_table, because RoomOpenHelper compares the stored value with it on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ImageItem` (`type` INTEGER NOT NULL, `title` TEXT, `desc` TEXT, `name` TEXT, `id` TEXT NOT NULL, `parentId` TEXT, `thumbResId` INTEGER NOT NULL, `publicShareUrl` TEXT, `originIP` TEXT, `thumbStatus` TEXT, `dirty` INTEGER NOT NULL, `file_location` TEXT, `sig` TEXT, `dir` TEXT, `isUploadable` INTEGER NOT NULL, `isManager` INTEGER NOT NULL, `isMostRecent` INTEGER NOT NULL, `itemCount` INTEGER NOT NULL, `subAlbumCount` INTEGER NOT NULL, `permissionType` INTEGER NOT NULL, `albumPass` TEXT, `loadedPages` INTEGER NOT NULL, `isSmartAlbum` INTEGER NOT NULL, `isSharedAlbum` INTEGER NOT NULL, `sharePath` TEXT, `categoryType` TEXT, `fullPath` TEXT, `publicShareStatus` TEXT, `isPublicSharedAlbum` INTEGER NOT NULL, `rating` INTEGER NOT NULL, `resolutionX` INTEGER NOT NULL, `resolutionY` INTEGER NOT NULL, `timeTaken` TEXT, `timeCreate` TEXT, `timeTakenTimeStamp` INTEGER NOT NULL, `timeCreateTimeStamp` INTEGER NOT NULL, `size` INTEGER NOT NULL, `videoUrl` TEXT, `duration` TEXT, `videoLink` TEXT, `videoQuality` TEXT, `videoCodec` TEXT, `thumbSmallurl` TEXT, `thumbSmallcachePath` TEXT, `thumbSmallwidth` INTEGER, `thumbSmallheight` INTEGER, `thumbSmalloriginIP` TEXT, `thumbMediumurl` TEXT, `thumbMediumcachePath` TEXT, `thumbMediumwidth` INTEGER, `thumbMediumheight` INTEGER, `thumbMediumoriginIP` TEXT, `thumbBigurl` TEXT, `thumbBigcachePath` TEXT, `thumbBigwidth` INTEGER, `thumbBigheight` INTEGER, `thumbBigoriginIP` TEXT, `thumbLargeurl` TEXT, `thumbLargecachePath` TEXT, `thumbLargewidth` INTEGER, `thumbLargeheight` INTEGER, `thumbLargeoriginIP` TEXT, `thumbxLargeurl` TEXT, `thumbxLargecachePath` TEXT, `thumbxLargewidth` INTEGER, `thumbxLargeheight` INTEGER, `thumbxLargeoriginIP` TEXT, `GPSInfoisGpsSet` INTEGER, `GPSInfolatitude` REAL, `GPSInfolongitude` REAL, `originalBasicItemtype` TEXT, `originalBasicItemname` TEXT, `originalBasicItemid` TEXT, `originalBasicIteminfo` TEXT, `originalBasicItemadditional` TEXT, `originalBasicItemthumbnail_status` TEXT, `originalBasicItempublic_share_url` TEXT, `photoExiftakendate` TEXT, `photoExifcamera` TEXT, `photoExifcamera_model` TEXT, `photoExifexposure` TEXT, `photoExifaperture` TEXT, `photoExifiso` TEXT, PRIMARY KEY(`id`))");
        // Secondary index on id, separate from the primary key. validateMigration expects an index
        // with this name, non-unique and on id alone, so changing it here alone breaks validation
        // of migrated files.
        _db.execSQL("CREATE  INDEX `index_ImageItem_id` ON `ImageItem` (`id`)");
        // Links a parent to an image. The composite primary key allows each (parentId, imageId)
        // pair only once, so inserting the same pair twice is a conflict, not a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `album_with_imageitems` (`parentId` TEXT NOT NULL, `imageId` TEXT NOT NULL, PRIMARY KEY(`parentId`, `imageId`))");
        // Non-unique index on parentId, the only index validateMigration expects for this table.
        _db.execSQL("CREATE  INDEX `index_album_with_imageitems_parentId` ON `album_with_imageitems` (`parentId`)");
        // Same pair key as album_with_imageitems, plus a NOT NULL photoStationOrder. This table
        // has no secondary index, and validateMigration expects none.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `album_with_imageitems_order` (`parentId` TEXT NOT NULL, `imageId` TEXT NOT NULL, `photoStationOrder` INTEGER NOT NULL, PRIMARY KEY(`parentId`, `imageId`))");
        // Room's bookkeeping table is created alongside the entity tables but is not an entity.
        // dropAllTables therefore leaves it in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row. Rerunning this step
        // overwrites that row rather than adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8c5f742b60af5cb7b0c7d7d5d3b37424\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ImageItem`");
        _db.execSQL("DROP TABLE IF EXISTS `album_with_imageitems`");
        _db.execSQL("DROP TABLE IF EXISTS `album_with_imageitems_order`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection before anything else, so the tracker setup and the callbacks
        // that follow see a database that is already assigned.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection. Without this step, changes to the
        // tracked tables would not reach observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Initial capacity 83 equals the number of columns put below.
        final HashMap<String, TableInfo.Column> _columnsImageItem = new HashMap<String, TableInfo.Column>(83);
        // The third Column argument is notNull: true mirrors INTEGER NOT NULL in the CREATE
        // statement. The fourth argument is the 1-based primary-key position, with 0 meaning the
        // column is not in the key.
        _columnsImageItem.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsImageItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsImageItem.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsImageItem.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        // Position 1 makes id the sole key column, matching PRIMARY KEY(`id`) in createAllTables.
        _columnsImageItem.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsImageItem.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        _columnsImageItem.put("thumbResId", new TableInfo.Column("thumbResId", "INTEGER", true, 0));
        _columnsImageItem.put("publicShareUrl", new TableInfo.Column("publicShareUrl", "TEXT", false, 0));
        _columnsImageItem.put("originIP", new TableInfo.Column("originIP", "TEXT", false, 0));
        _columnsImageItem.put("thumbStatus", new TableInfo.Column("thumbStatus", "TEXT", false, 0));
        _columnsImageItem.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0));
        _columnsImageItem.put("file_location", new TableInfo.Column("file_location", "TEXT", false, 0));
        _columnsImageItem.put("sig", new TableInfo.Column("sig", "TEXT", false, 0));
        _columnsImageItem.put("dir", new TableInfo.Column("dir", "TEXT", false, 0));
        _columnsImageItem.put("isUploadable", new TableInfo.Column("isUploadable", "INTEGER", true, 0));
        _columnsImageItem.put("isManager", new TableInfo.Column("isManager", "INTEGER", true, 0));
        _columnsImageItem.put("isMostRecent", new TableInfo.Column("isMostRecent", "INTEGER", true, 0));
        _columnsImageItem.put("itemCount", new TableInfo.Column("itemCount", "INTEGER", true, 0));
        _columnsImageItem.put("subAlbumCount", new TableInfo.Column("subAlbumCount", "INTEGER", true, 0));
        _columnsImageItem.put("permissionType", new TableInfo.Column("permissionType", "INTEGER", true, 0));
        _columnsImageItem.put("albumPass", new TableInfo.Column("albumPass", "TEXT", false, 0));
        _columnsImageItem.put("loadedPages", new TableInfo.Column("loadedPages", "INTEGER", true, 0));
        _columnsImageItem.put("isSmartAlbum", new TableInfo.Column("isSmartAlbum", "INTEGER", true, 0));
        _columnsImageItem.put("isSharedAlbum", new TableInfo.Column("isSharedAlbum", "INTEGER", true, 0));
        _columnsImageItem.put("sharePath", new TableInfo.Column("sharePath", "TEXT", false, 0));
        _columnsImageItem.put("categoryType", new TableInfo.Column("categoryType", "TEXT", false, 0));
        _columnsImageItem.put("fullPath", new TableInfo.Column("fullPath", "TEXT", false, 0));
        _columnsImageItem.put("publicShareStatus", new TableInfo.Column("publicShareStatus", "TEXT", false, 0));
        _columnsImageItem.put("isPublicSharedAlbum", new TableInfo.Column("isPublicSharedAlbum", "INTEGER", true, 0));
        _columnsImageItem.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0));
        _columnsImageItem.put("resolutionX", new TableInfo.Column("resolutionX", "INTEGER", true, 0));
        _columnsImageItem.put("resolutionY", new TableInfo.Column("resolutionY", "INTEGER", true, 0));
        _columnsImageItem.put("timeTaken", new TableInfo.Column("timeTaken", "TEXT", false, 0));
        _columnsImageItem.put("timeCreate", new TableInfo.Column("timeCreate", "TEXT", false, 0));
        _columnsImageItem.put("timeTakenTimeStamp", new TableInfo.Column("timeTakenTimeStamp", "INTEGER", true, 0));
        _columnsImageItem.put("timeCreateTimeStamp", new TableInfo.Column("timeCreateTimeStamp", "INTEGER", true, 0));
        _columnsImageItem.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsImageItem.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0));
        _columnsImageItem.put("duration", new TableInfo.Column("duration", "TEXT", false, 0));
        _columnsImageItem.put("videoLink", new TableInfo.Column("videoLink", "TEXT", false, 0));
        _columnsImageItem.put("videoQuality", new TableInfo.Column("videoQuality", "TEXT", false, 0));
        _columnsImageItem.put("videoCodec", new TableInfo.Column("videoCodec", "TEXT", false, 0));
        _columnsImageItem.put("thumbSmallurl", new TableInfo.Column("thumbSmallurl", "TEXT", false, 0));
        _columnsImageItem.put("thumbSmallcachePath", new TableInfo.Column("thumbSmallcachePath", "TEXT", false, 0));
        // The thumb width and height columns are nullable INTEGER, unlike the NOT NULL counters
        // above. The flag must match the CREATE statement exactly, or equality fails.
        _columnsImageItem.put("thumbSmallwidth", new TableInfo.Column("thumbSmallwidth", "INTEGER", false, 0));
        _columnsImageItem.put("thumbSmallheight", new TableInfo.Column("thumbSmallheight", "INTEGER", false, 0));
        _columnsImageItem.put("thumbSmalloriginIP", new TableInfo.Column("thumbSmalloriginIP", "TEXT", false, 0));
        _columnsImageItem.put("thumbMediumurl", new TableInfo.Column("thumbMediumurl", "TEXT", false, 0));
        _columnsImageItem.put("thumbMediumcachePath", new TableInfo.Column("thumbMediumcachePath", "TEXT", false, 0));
        _columnsImageItem.put("thumbMediumwidth", new TableInfo.Column("thumbMediumwidth", "INTEGER", false, 0));
        _columnsImageItem.put("thumbMediumheight", new TableInfo.Column("thumbMediumheight", "INTEGER", false, 0));
        _columnsImageItem.put("thumbMediumoriginIP", new TableInfo.Column("thumbMediumoriginIP", "TEXT", false, 0));
        _columnsImageItem.put("thumbBigurl", new TableInfo.Column("thumbBigurl", "TEXT", false, 0));
        _columnsImageItem.put("thumbBigcachePath", new TableInfo.Column("thumbBigcachePath", "TEXT", false, 0));
        _columnsImageItem.put("thumbBigwidth", new TableInfo.Column("thumbBigwidth", "INTEGER", false, 0));
        _columnsImageItem.put("thumbBigheight", new TableInfo.Column("thumbBigheight", "INTEGER", false, 0));
        _columnsImageItem.put("thumbBigoriginIP", new TableInfo.Column("thumbBigoriginIP", "TEXT", false, 0));
        _columnsImageItem.put("thumbLargeurl", new TableInfo.Column("thumbLargeurl", "TEXT", false, 0));
        _columnsImageItem.put("thumbLargecachePath", new TableInfo.Column("thumbLargecachePath", "TEXT", false, 0));
        _columnsImageItem.put("thumbLargewidth", new TableInfo.Column("thumbLargewidth", "INTEGER", false, 0));
        _columnsImageItem.put("thumbLargeheight", new TableInfo.Column("thumbLargeheight", "INTEGER", false, 0));
        _columnsImageItem.put("thumbLargeoriginIP", new TableInfo.Column("thumbLargeoriginIP", "TEXT", false, 0));
        _columnsImageItem.put("thumbxLargeurl", new TableInfo.Column("thumbxLargeurl", "TEXT", false, 0));
        _columnsImageItem.put("thumbxLargecachePath", new TableInfo.Column("thumbxLargecachePath", "TEXT", false, 0));
        _columnsImageItem.put("thumbxLargewidth", new TableInfo.Column("thumbxLargewidth", "INTEGER", false, 0));
        _columnsImageItem.put("thumbxLargeheight", new TableInfo.Column("thumbxLargeheight", "INTEGER", false, 0));
        _columnsImageItem.put("thumbxLargeoriginIP", new TableInfo.Column("thumbxLargeoriginIP", "TEXT", false, 0));
        _columnsImageItem.put("GPSInfoisGpsSet", new TableInfo.Column("GPSInfoisGpsSet", "INTEGER", false, 0));
        // REAL with notNull false, matching the nullable GPS columns in the CREATE statement.
        _columnsImageItem.put("GPSInfolatitude", new TableInfo.Column("GPSInfolatitude", "REAL", false, 0));
        _columnsImageItem.put("GPSInfolongitude", new TableInfo.Column("GPSInfolongitude", "REAL", false, 0));
        _columnsImageItem.put("originalBasicItemtype", new TableInfo.Column("originalBasicItemtype", "TEXT", false, 0));
        _columnsImageItem.put("originalBasicItemname", new TableInfo.Column("originalBasicItemname", "TEXT", false, 0));
        _columnsImageItem.put("originalBasicItemid", new TableInfo.Column("originalBasicItemid", "TEXT", false, 0));
        _columnsImageItem.put("originalBasicIteminfo", new TableInfo.Column("originalBasicIteminfo", "TEXT", false, 0));
        _columnsImageItem.put("originalBasicItemadditional", new TableInfo.Column("originalBasicItemadditional", "TEXT", false, 0));
        _columnsImageItem.put("originalBasicItemthumbnail_status", new TableInfo.Column("originalBasicItemthumbnail_status", "TEXT", false, 0));
        _columnsImageItem.put("originalBasicItempublic_share_url", new TableInfo.Column("originalBasicItempublic_share_url", "TEXT", false, 0));
        _columnsImageItem.put("photoExiftakendate", new TableInfo.Column("photoExiftakendate", "TEXT", false, 0));
        _columnsImageItem.put("photoExifcamera", new TableInfo.Column("photoExifcamera", "TEXT", false, 0));
        _columnsImageItem.put("photoExifcamera_model", new TableInfo.Column("photoExifcamera_model", "TEXT", false, 0));
        _columnsImageItem.put("photoExifexposure", new TableInfo.Column("photoExifexposure", "TEXT", false, 0));
        _columnsImageItem.put("photoExifaperture", new TableInfo.Column("photoExifaperture", "TEXT", false, 0));
        _columnsImageItem.put("photoExifiso", new TableInfo.Column("photoExifiso", "TEXT", false, 0));
        // No table declares foreign keys, so each expected foreign-key set is empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageItem = new HashSet<TableInfo.Index>(1);
        // Describes the created index_ImageItem_id: not unique, with the single column id.
        _indicesImageItem.add(new TableInfo.Index("index_ImageItem_id", false, Arrays.asList("id")));
        final TableInfo _infoImageItem = new TableInfo("ImageItem", _columnsImageItem, _foreignKeysImageItem, _indicesImageItem);
        // Reads the actual table definition from the open file. A missing table yields no columns,
        // so it fails the equality check below.
        final TableInfo _existingImageItem = TableInfo.read(_db, "ImageItem");
        // Equality covers the name, columns, foreign keys and indices built above, so any one
        // difference triggers the exception.
        if (!_infoImageItem.equals(_existingImageItem)) {
          throw new IllegalStateException("Migration didn't properly handle ImageItem(com.zalvono.dsphoto.room.entity.ImageItem).\n"
                  + " Expected:\n" + _infoImageItem + "\n"
                  + " Found:\n" + _existingImageItem);
        }
        final HashMap<String, TableInfo.Column> _columnsAlbumWithImageitems = new HashMap<String, TableInfo.Column>(2);
        // Key positions 1 and 2 encode the order (parentId, imageId). Swapping them would no
        // longer match the composite PRIMARY KEY declared in createAllTables.
        _columnsAlbumWithImageitems.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 1));
        _columnsAlbumWithImageitems.put("imageId", new TableInfo.Column("imageId", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumWithImageitems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbumWithImageitems = new HashSet<TableInfo.Index>(1);
        // Must describe index_album_with_imageitems_parentId as created: not unique, on parentId
        // only.
        _indicesAlbumWithImageitems.add(new TableInfo.Index("index_album_with_imageitems_parentId", false, Arrays.asList("parentId")));
        final TableInfo _infoAlbumWithImageitems = new TableInfo("album_with_imageitems", _columnsAlbumWithImageitems, _foreignKeysAlbumWithImageitems, _indicesAlbumWithImageitems);
        final TableInfo _existingAlbumWithImageitems = TableInfo.read(_db, "album_with_imageitems");
        if (!_infoAlbumWithImageitems.equals(_existingAlbumWithImageitems)) {
          throw new IllegalStateException("Migration didn't properly handle album_with_imageitems(com.zalvono.dsphoto.room.entity.AlbumWithImageItems).\n"
                  + " Expected:\n" + _infoAlbumWithImageitems + "\n"
                  + " Found:\n" + _existingAlbumWithImageitems);
        }
        final HashMap<String, TableInfo.Column> _columnsAlbumWithImageitemsOrder = new HashMap<String, TableInfo.Column>(3);
        _columnsAlbumWithImageitemsOrder.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 1));
        _columnsAlbumWithImageitemsOrder.put("imageId", new TableInfo.Column("imageId", "TEXT", true, 2));
        // photoStationOrder is outside the key (position 0) but NOT NULL, as in its CREATE
        // statement.
        _columnsAlbumWithImageitemsOrder.put("photoStationOrder", new TableInfo.Column("photoStationOrder", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumWithImageitemsOrder = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 0 because this table has no index to expect. An index added in createAllTables
        // would also need an entry here.
        final HashSet<TableInfo.Index> _indicesAlbumWithImageitemsOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlbumWithImageitemsOrder = new TableInfo("album_with_imageitems_order", _columnsAlbumWithImageitemsOrder, _foreignKeysAlbumWithImageitemsOrder, _indicesAlbumWithImageitemsOrder);
        final TableInfo _existingAlbumWithImageitemsOrder = TableInfo.read(_db, "album_with_imageitems_order");
        if (!_infoAlbumWithImageitemsOrder.equals(_existingAlbumWithImageitemsOrder)) {
          throw new IllegalStateException("Migration didn't properly handle album_with_imageitems_order(com.zalvono.dsphoto.room.entity.AlbumWithImageItemsOrder).\n"
                  + " Expected:\n" + _infoAlbumWithImageitemsOrder + "\n"
                  + " Found:\n" + _existingAlbumWithImageitemsOrder);
        }
      }
    }, "8c5f742b60af5cb7b0c7d7d5d3b37424", "635afc16519d1b4bf92a1206fd8d3c6e");
    // The helper configuration carries the context, the database name from Room's configuration
    // and the RoomOpenHelper callback. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied through Room's configuration chooses the concrete SQLite open helper.
    // This method returns it unchanged.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "ImageItem","album_with_imageitems","album_with_imageitems_order");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // Uses the writable connection because the deletes, the checkpoint and VACUUM all need it.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction makes the three deletes all-or-nothing. If any delete throws,
      // setTransactionSuccessful is skipped and endTransaction rolls them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ImageItem`");
      _db.execSQL("DELETE FROM `album_with_imageitems`");
      _db.execSQL("DELETE FROM `album_with_imageitems_order`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction always ends. The checkpoint and vacuum attempt that
      // follow also run when a delete has failed.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is refused inside a transaction. It is therefore skipped while a caller's outer
      // transaction is still open, for example when clearAllTables runs inside runInTransaction.
      if (!_db.inTransaction()) {
        // Rebuilds the file so that the space freed by the deletes is released.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ImageItemDao imageItemDao() {
    if (_imageItemDao != null) {
      return _imageItemDao;
    } else {
      synchronized(this) {
        if(_imageItemDao == null) {
          _imageItemDao = new ImageItemDao_Impl(this);
        }
        return _imageItemDao;
      }
    }
  }

  @Override
  public AlbumWithImageItemsDao albumWithImageItemsDao() {
    if (_albumWithImageItemsDao != null) {
      return _albumWithImageItemsDao;
    } else {
      synchronized(this) {
        if(_albumWithImageItemsDao == null) {
          _albumWithImageItemsDao = new AlbumWithImageItemsDao_Impl(this);
        }
        return _albumWithImageItemsDao;
      }
    }
  }

  @Override
  public AlbumWithImageItemsOrderDao albumWithImageItemsOrderDao() {
    if (_albumWithImageItemsOrderDao != null) {
      return _albumWithImageItemsOrderDao;
    } else {
      synchronized(this) {
        if(_albumWithImageItemsOrderDao == null) {
          _albumWithImageItemsOrderDao = new AlbumWithImageItemsOrderDao_Impl(this);
        }
        return _albumWithImageItemsOrderDao;
      }
    }
  }
}
