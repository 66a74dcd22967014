/*
 * Stores ImageItem objects as rows of one SQLite table through Room, and reads them back as full
 * ImageItem or reduced SimpleImageItem objects. The constructor builds five reusable statement
 * holders over the shared RoomDatabase: two insert adapters that differ only in conflict policy, a
 * delete adapter and an update adapter keyed on the id column, and a one-column category update.
 * Each write method runs one of these holders inside a transaction. The read methods issue SELECT
 * * queries, find each needed column by name, and rebuild objects field by field. Nested
 * thumbnail, GPS, basic-item and EXIF objects are flattened into prefixed columns on write and
 * gathered back on read, so the column order in the SQL texts must match the bind indices in every
 * bind method.
 */
package com.zalvono.dsphoto.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.room.RoomConverters;
import com.zalvono.dsphoto.room.entity.ImageItem;
import com.zalvono.dsphoto.room.entity.SimpleImageItem;
import com.zalvono.dsphoto.vos.BasicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements each ImageItemDao method against the database handed to the constructor. The adapter
 * fields are declared with raw generic types, so calls such as insert and handle on them are
 * unchecked, and this annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public final class ImageItemDao_Impl implements ImageItemDao {
  /**
   * Database that every statement and query runs against. Its beginTransaction,
   * setTransactionSuccessful and endTransaction calls bracket each write method below, and its
   * query method serves the four readers.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter using INSERT OR REPLACE. When a new row conflicts with an existing one on a key
   * or unique constraint, the old row is removed and this one is written in full. insert,
   * insertAll and insertList use it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfImageItem;

  /**
   * Second insert adapter with identical binding but INSERT OR IGNORE. A row that would violate a
   * constraint is skipped without an error and the stored row stays as it was. Only
   * insertListIgnore uses this adapter.
   */
  private final EntityInsertionAdapter __insertionAdapterOfImageItem_1;

  /**
   * Delete adapter that matches rows by the id column alone. Every other field of the entity
   * passed in is ignored when it picks the row to remove.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfImageItem;

  /**
   * Update adapter that rewrites all 83 columns of the row whose id equals the entity's id. Its
   * statement has 84 placeholders, the last one being the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfImageItem;

  /**
   * Reusable prepared statement behind updateImageItemCategory. acquire hands out a compiled
   * statement, and release must follow each use so later calls can reuse it rather than compile a
   * new one.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateImageItemCategory;

  /**
   * Only stores the database and builds the statement holders. No SQL runs here: each holder asks
   * its createQuery for the text when a statement is first needed, so a typo in a query surfaces
   * on first use, not at construction.
   */
  public ImageItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Adapter behind insert, insertAll and insertList. Its bind method fills placeholders 1 to 83
    // in the order of the column list in createQuery, so adding or moving a column means changing
    // that list and shifting every bind index after it.
    this.__insertionAdapterOfImageItem = new EntityInsertionAdapter<ImageItem>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes placeholder positions: type is 1, id is 5, categoryType is 26, the
        // embedded thumbnail groups start at 43, and photoExifiso is last at 83. OR REPLACE means
        // a conflicting row is deleted and replaced, not merged, so fields absent from the new
        // entity become NULL or their bound default.
        return "INSERT OR REPLACE INTO `ImageItem`(`type`,`title`,`desc`,`name`,`id`,`parentId`,`thumbResId`,`publicShareUrl`,`originIP`,`thumbStatus`,`dirty`,`file_location`,`sig`,`dir`,`isUploadable`,`isManager`,`isMostRecent`,`itemCount`,`subAlbumCount`,`permissionType`,`albumPass`,`loadedPages`,`isSmartAlbum`,`isSharedAlbum`,`sharePath`,`categoryType`,`fullPath`,`publicShareStatus`,`isPublicSharedAlbum`,`rating`,`resolutionX`,`resolutionY`,`timeTaken`,`timeCreate`,`timeTakenTimeStamp`,`timeCreateTimeStamp`,`size`,`videoUrl`,`duration`,`videoLink`,`videoQuality`,`videoCodec`,`thumbSmallurl`,`thumbSmallcachePath`,`thumbSmallwidth`,`thumbSmallheight`,`thumbSmalloriginIP`,`thumbMediumurl`,`thumbMediumcachePath`,`thumbMediumwidth`,`thumbMediumheight`,`thumbMediumoriginIP`,`thumbBigurl`,`thumbBigcachePath`,`thumbBigwidth`,`thumbBigheight`,`thumbBigoriginIP`,`thumbLargeurl`,`thumbLargecachePath`,`thumbLargewidth`,`thumbLargeheight`,`thumbLargeoriginIP`,`thumbxLargeurl`,`thumbxLargecachePath`,`thumbxLargewidth`,`thumbxLargeheight`,`thumbxLargeoriginIP`,`GPSInfoisGpsSet`,`GPSInfolatitude`,`GPSInfolongitude`,`originalBasicItemtype`,`originalBasicItemname`,`originalBasicItemid`,`originalBasicIteminfo`,`originalBasicItemadditional`,`originalBasicItemthumbnail_status`,`originalBasicItempublic_share_url`,`photoExiftakendate`,`photoExifcamera`,`photoExifcamera_model`,`photoExifexposure`,`photoExifaperture`,`photoExifiso`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the statement. Every position from 1 to 83 is always bound, either
      // to a value or to NULL, so when the same statement is reused for the next entity in a
      // batch, no value from the earlier entity is left behind.
      @Override
      public void bind(SupportSQLiteStatement stmt, ImageItem value) {
        // Numeric getters such as getType are bound with bindLong without any null check, so these
        // columns always receive a number. An entity that never set its type is stored with
        // whatever the getter returns, typically 0 for an untouched int.
        stmt.bindLong(1, value.getType());
        // Text fields take bindNull when absent and bindString otherwise. The same two-branch
        // pattern fills positions 2 to 6 (title, desc, name, id and parentId), and the readers
        // turn NULL back into a null String.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDesc());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // The id bound at position 5 is the value that the delete and update adapters later match
        // on. A null id is stored as NULL, and such a row can never be found by an `id = ?`
        // comparison afterwards.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getParentId());
        }
        // thumbResId at position 7 is numeric and bound directly. Positions 8 to 10 that follow
        // are optional strings bound with the null check.
        stmt.bindLong(7, value.getThumbResId());
        if (value.getPublicShareUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPublicShareUrl());
        }
        if (value.getOriginIP() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOriginIP());
        }
        if (value.getThumbStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbStatus());
        }
        // The dirty flag is stored as 1 for true and 0 for false. Every reader below turns any
        // non-zero value back into true, so a stored 2 would also read as true.
        final int _tmp;
        _tmp = value.isDirty() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getFile_location() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFile_location());
        }
        if (value.getSig() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSig());
        }
        if (value.getDir() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDir());
        }
        // The isUploadable, isManager and isMostRecent flags fill positions 15, 16 and 17, each
        // converted to 0 or 1 the same way as dirty.
        final int _tmp_1;
        _tmp_1 = value.isUploadable() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isManager() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isMostRecent() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        // itemCount, subAlbumCount and permissionType fill positions 18 to 20 as numbers. The
        // readers take them back with getInt, so they keep their int range on the return trip.
        stmt.bindLong(18, value.getItemCount());
        stmt.bindLong(19, value.getSubAlbumCount());
        stmt.bindLong(20, value.getPermissionType());
        // albumPass at position 21 is optional text. It is stored exactly as the entity holds it,
        // with no transformation in this class.
        if (value.getAlbumPass() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getAlbumPass());
        }
        // loadedPages at 22 is numeric, followed by the isSmartAlbum and isSharedAlbum flags at 23
        // and 24 as 0 or 1.
        stmt.bindLong(22, value.getLoadedPages());
        final int _tmp_4;
        _tmp_4 = value.isSmartAlbum() ? 1 : 0;
        stmt.bindLong(23, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isSharedAlbum() ? 1 : 0;
        stmt.bindLong(24, _tmp_5);
        // Positions 25 to 28 hold sharePath, categoryType, fullPath and publicShareStatus as
        // optional text. categoryType at 26 is also the column that updateImageItemCategory
        // rewrites on its own.
        if (value.getSharePath() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSharePath());
        }
        if (value.getCategoryType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getCategoryType());
        }
        if (value.getFullPath() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getFullPath());
        }
        if (value.getPublicShareStatus() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getPublicShareStatus());
        }
        // isPublicSharedAlbum at 29 is a 0/1 flag. rating and the two resolution values at 30 to
        // 32 are bound as plain numbers.
        final int _tmp_6;
        _tmp_6 = value.isPublicSharedAlbum() ? 1 : 0;
        stmt.bindLong(29, _tmp_6);
        stmt.bindLong(30, value.getRating());
        stmt.bindLong(31, value.getResolutionX());
        stmt.bindLong(32, value.getResolutionY());
        // The two time strings at 33 and 34 are stored as text, kept separately from the numeric
        // timestamps at 35 and 36. The two forms are not kept in sync by this class.
        if (value.getTimeTaken() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getTimeTaken());
        }
        if (value.getTimeCreate() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getTimeCreate());
        }
        // Both timestamps and size, at positions 35 to 37, are bound as longs and read back with
        // getLong. Values beyond the int range, such as a size of 5 000 000 000, therefore survive
        // the round trip.
        stmt.bindLong(35, value.getTimeTakenTimeStamp());
        stmt.bindLong(36, value.getTimeCreateTimeStamp());
        stmt.bindLong(37, value.getSize());
        // videoUrl and duration at 38 and 39 are optional text. duration is a string column, not a
        // number, so it is neither parsed nor checked here.
        if (value.getVideoUrl() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getVideoUrl());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getDuration());
        }
        // The video link list, the video quality list and the codec cannot be bound directly, so
        // RoomConverters turns each into one string for positions 40 to 42. The stringTo…
        // converters used by the readers rebuild them, and a null converter result is stored as
        // NULL.
        final String _tmp_7;
        _tmp_7 = RoomConverters.videoLinkListToString(value.getVideoLink());
        if (_tmp_7 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, _tmp_7);
        }
        final String _tmp_8;
        _tmp_8 = RoomConverters.videoQualityListToString(value.getVideoQuality());
        if (_tmp_8 == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = RoomConverters.videoCodecToString(value.getVideoCodec());
        if (_tmp_9 == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmp_9);
        }
        // Each thumbnail size is flattened into five columns in the order url, cachePath, width,
        // height, originIP. Small starts at 43, and each later size starts five higher: medium at
        // 48, big at 53, large at 58, xLarge at 43 + 4 × 5 = 63.
        AlbumItem.Thumb _tmpThumbSmall;
        _tmpThumbSmall = value.getThumbSmall();
        // A present thumbnail always writes width and height as numbers. At least two of its five
        // columns are therefore non-NULL, and the readers rebuild a Thumb for the row even when
        // its url, cachePath and originIP are all null.
        if (_tmpThumbSmall != null) {
          if (_tmpThumbSmall.getUrl() == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpThumbSmall.getUrl());
          }
          if (_tmpThumbSmall.getCachePath() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpThumbSmall.getCachePath());
          }
          stmt.bindLong(45, _tmpThumbSmall.getWidth());
          stmt.bindLong(46, _tmpThumbSmall.getHeight());
          if (_tmpThumbSmall.getOriginIP() == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmpThumbSmall.getOriginIP());
          }
        } else {
          // A missing thumbnail stores all five of its columns as NULL. The readers treat exactly
          // that all-NULL pattern as "no thumbnail" and set the field to null.
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
        }
        // Medium thumbnail at positions 48 to 52, using the same five-column layout and null
        // handling as the small one.
        AlbumItem.Thumb _tmpThumbMedium;
        _tmpThumbMedium = value.getThumbMedium();
        if (_tmpThumbMedium != null) {
          if (_tmpThumbMedium.getUrl() == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmpThumbMedium.getUrl());
          }
          if (_tmpThumbMedium.getCachePath() == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmpThumbMedium.getCachePath());
          }
          stmt.bindLong(50, _tmpThumbMedium.getWidth());
          stmt.bindLong(51, _tmpThumbMedium.getHeight());
          if (_tmpThumbMedium.getOriginIP() == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmpThumbMedium.getOriginIP());
          }
        } else {
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
        }
        // Big thumbnail at positions 53 to 57. Its width and height go to 55 and 56, the third and
        // fourth slots of the group.
        AlbumItem.Thumb _tmpThumbBig;
        _tmpThumbBig = value.getThumbBig();
        if (_tmpThumbBig != null) {
          if (_tmpThumbBig.getUrl() == null) {
            stmt.bindNull(53);
          } else {
            stmt.bindString(53, _tmpThumbBig.getUrl());
          }
          if (_tmpThumbBig.getCachePath() == null) {
            stmt.bindNull(54);
          } else {
            stmt.bindString(54, _tmpThumbBig.getCachePath());
          }
          stmt.bindLong(55, _tmpThumbBig.getWidth());
          stmt.bindLong(56, _tmpThumbBig.getHeight());
          if (_tmpThumbBig.getOriginIP() == null) {
            stmt.bindNull(57);
          } else {
            stmt.bindString(57, _tmpThumbBig.getOriginIP());
          }
        } else {
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
          stmt.bindNull(56);
          stmt.bindNull(57);
        }
        // Large thumbnail at positions 58 to 62. Here the url is at 58 and the originIP at 62.
        AlbumItem.Thumb _tmpThumbLarge;
        _tmpThumbLarge = value.getThumbLarge();
        if (_tmpThumbLarge != null) {
          if (_tmpThumbLarge.getUrl() == null) {
            stmt.bindNull(58);
          } else {
            stmt.bindString(58, _tmpThumbLarge.getUrl());
          }
          if (_tmpThumbLarge.getCachePath() == null) {
            stmt.bindNull(59);
          } else {
            stmt.bindString(59, _tmpThumbLarge.getCachePath());
          }
          stmt.bindLong(60, _tmpThumbLarge.getWidth());
          stmt.bindLong(61, _tmpThumbLarge.getHeight());
          if (_tmpThumbLarge.getOriginIP() == null) {
            stmt.bindNull(62);
          } else {
            stmt.bindString(62, _tmpThumbLarge.getOriginIP());
          }
        } else {
          stmt.bindNull(58);
          stmt.bindNull(59);
          stmt.bindNull(60);
          stmt.bindNull(61);
          stmt.bindNull(62);
        }
        // Extra-large thumbnail at 63 to 67, the last five-column group before the GPS columns
        // begin at 68.
        AlbumItem.Thumb _tmpThumbxLarge;
        _tmpThumbxLarge = value.getThumbxLarge();
        if (_tmpThumbxLarge != null) {
          if (_tmpThumbxLarge.getUrl() == null) {
            stmt.bindNull(63);
          } else {
            stmt.bindString(63, _tmpThumbxLarge.getUrl());
          }
          if (_tmpThumbxLarge.getCachePath() == null) {
            stmt.bindNull(64);
          } else {
            stmt.bindString(64, _tmpThumbxLarge.getCachePath());
          }
          stmt.bindLong(65, _tmpThumbxLarge.getWidth());
          stmt.bindLong(66, _tmpThumbxLarge.getHeight());
          if (_tmpThumbxLarge.getOriginIP() == null) {
            stmt.bindNull(67);
          } else {
            stmt.bindString(67, _tmpThumbxLarge.getOriginIP());
          }
        } else {
          stmt.bindNull(63);
          stmt.bindNull(64);
          stmt.bindNull(65);
          stmt.bindNull(66);
          stmt.bindNull(67);
        }
        // GPS data takes three columns: the isGpsSet flag as 0 or 1 at 68, and the latitude and
        // longitude at 69 and 70 bound as doubles, so the coordinates keep full floating-point
        // precision.
        AlbumItem.GPSInfo _tmpGpsInfo;
        _tmpGpsInfo = value.getGpsInfo();
        if (_tmpGpsInfo != null) {
          final int _tmp_10;
          _tmp_10 = _tmpGpsInfo.isGpsSet() ? 1 : 0;
          stmt.bindLong(68, _tmp_10);
          stmt.bindDouble(69, _tmpGpsInfo.getLatitude());
          stmt.bindDouble(70, _tmpGpsInfo.getLongitude());
        } else {
          // With no GPS object, all three columns become NULL. A present object always writes its
          // flag as a number, so the readers can tell "no GPS object" apart from "GPS object with
          // the flag off".
          stmt.bindNull(68);
          stmt.bindNull(69);
          stmt.bindNull(70);
        }
        // The original basic item fills positions 71 to 77. Type, name and id are plain text, info
        // and additional pass through RoomConverters at 74 and 75, and thumbnail status and share
        // URL follow at 76 and 77.
        BasicItem _tmpOriginalBasicItem;
        _tmpOriginalBasicItem = value.getOriginalBasicItem();
        // Unlike a thumbnail, this group has no numeric column. A BasicItem whose seven bound
        // values are all NULL is stored the same way as a missing one, and it reads back as null
        // rather than as an empty BasicItem.
        if (_tmpOriginalBasicItem != null) {
          if (_tmpOriginalBasicItem.getType() == null) {
            stmt.bindNull(71);
          } else {
            stmt.bindString(71, _tmpOriginalBasicItem.getType());
          }
          if (_tmpOriginalBasicItem.getName() == null) {
            stmt.bindNull(72);
          } else {
            stmt.bindString(72, _tmpOriginalBasicItem.getName());
          }
          if (_tmpOriginalBasicItem.getId() == null) {
            stmt.bindNull(73);
          } else {
            stmt.bindString(73, _tmpOriginalBasicItem.getId());
          }
          final String _tmp_11;
          _tmp_11 = RoomConverters.itemInfoToString(_tmpOriginalBasicItem.getInfo());
          if (_tmp_11 == null) {
            stmt.bindNull(74);
          } else {
            stmt.bindString(74, _tmp_11);
          }
          final String _tmp_12;
          _tmp_12 = RoomConverters.additionalToString(_tmpOriginalBasicItem.getAdditional());
          if (_tmp_12 == null) {
            stmt.bindNull(75);
          } else {
            stmt.bindString(75, _tmp_12);
          }
          if (_tmpOriginalBasicItem.getThumbnail_status() == null) {
            stmt.bindNull(76);
          } else {
            stmt.bindString(76, _tmpOriginalBasicItem.getThumbnail_status());
          }
          if (_tmpOriginalBasicItem.getPublic_share_url() == null) {
            stmt.bindNull(77);
          } else {
            stmt.bindString(77, _tmpOriginalBasicItem.getPublic_share_url());
          }
        } else {
          // A missing basic item stores NULL in all seven of its columns, 71 through 77.
          stmt.bindNull(71);
          stmt.bindNull(72);
          stmt.bindNull(73);
          stmt.bindNull(74);
          stmt.bindNull(75);
          stmt.bindNull(76);
          stmt.bindNull(77);
        }
        // EXIF data fills the last six positions, 78 to 83: taken date, camera, camera model,
        // exposure, aperture and ISO, all as optional text. As with the basic item, an EXIF object
        // whose six values are all null reads back as null.
        AlbumItem.PhotoExifInfo _tmpPhotoExif;
        _tmpPhotoExif = value.getPhotoExif();
        if (_tmpPhotoExif != null) {
          if (_tmpPhotoExif.getTakendate() == null) {
            stmt.bindNull(78);
          } else {
            stmt.bindString(78, _tmpPhotoExif.getTakendate());
          }
          if (_tmpPhotoExif.getCamera() == null) {
            stmt.bindNull(79);
          } else {
            stmt.bindString(79, _tmpPhotoExif.getCamera());
          }
          if (_tmpPhotoExif.getCamera_model() == null) {
            stmt.bindNull(80);
          } else {
            stmt.bindString(80, _tmpPhotoExif.getCamera_model());
          }
          if (_tmpPhotoExif.getExposure() == null) {
            stmt.bindNull(81);
          } else {
            stmt.bindString(81, _tmpPhotoExif.getExposure());
          }
          if (_tmpPhotoExif.getAperture() == null) {
            stmt.bindNull(82);
          } else {
            stmt.bindString(82, _tmpPhotoExif.getAperture());
          }
          if (_tmpPhotoExif.getIso() == null) {
            stmt.bindNull(83);
          } else {
            stmt.bindString(83, _tmpPhotoExif.getIso());
          }
        } else {
          // A missing EXIF object stores NULL in all six of its columns, 78 through 83, which
          // completes all 83 placeholders.
          stmt.bindNull(78);
          stmt.bindNull(79);
          stmt.bindNull(80);
          stmt.bindNull(81);
          stmt.bindNull(82);
          stmt.bindNull(83);
        }
      }
    };
    // Adapter behind insertListIgnore. Its binding is the same 83-position layout as the replace
    // adapter, so both bind methods must change together whenever a column is added, removed or
    // moved.
    this.__insertionAdapterOfImageItem_1 = new EntityInsertionAdapter<ImageItem>(__db) {
      @Override
      public String createQuery() {
        // The column list is identical to the replace adapter's; only the conflict clause differs.
        // With OR IGNORE, a row that would break a constraint is dropped silently, and the row
        // already stored keeps all of its old values.
        return "INSERT OR IGNORE INTO `ImageItem`(`type`,`title`,`desc`,`name`,`id`,`parentId`,`thumbResId`,`publicShareUrl`,`originIP`,`thumbStatus`,`dirty`,`file_location`,`sig`,`dir`,`isUploadable`,`isManager`,`isMostRecent`,`itemCount`,`subAlbumCount`,`permissionType`,`albumPass`,`loadedPages`,`isSmartAlbum`,`isSharedAlbum`,`sharePath`,`categoryType`,`fullPath`,`publicShareStatus`,`isPublicSharedAlbum`,`rating`,`resolutionX`,`resolutionY`,`timeTaken`,`timeCreate`,`timeTakenTimeStamp`,`timeCreateTimeStamp`,`size`,`videoUrl`,`duration`,`videoLink`,`videoQuality`,`videoCodec`,`thumbSmallurl`,`thumbSmallcachePath`,`thumbSmallwidth`,`thumbSmallheight`,`thumbSmalloriginIP`,`thumbMediumurl`,`thumbMediumcachePath`,`thumbMediumwidth`,`thumbMediumheight`,`thumbMediumoriginIP`,`thumbBigurl`,`thumbBigcachePath`,`thumbBigwidth`,`thumbBigheight`,`thumbBigoriginIP`,`thumbLargeurl`,`thumbLargecachePath`,`thumbLargewidth`,`thumbLargeheight`,`thumbLargeoriginIP`,`thumbxLargeurl`,`thumbxLargecachePath`,`thumbxLargewidth`,`thumbxLargeheight`,`thumbxLargeoriginIP`,`GPSInfoisGpsSet`,`GPSInfolatitude`,`GPSInfolongitude`,`originalBasicItemtype`,`originalBasicItemname`,`originalBasicItemid`,`originalBasicIteminfo`,`originalBasicItemadditional`,`originalBasicItemthumbnail_status`,`originalBasicItempublic_share_url`,`photoExiftakendate`,`photoExifcamera`,`photoExifcamera_model`,`photoExifexposure`,`photoExifaperture`,`photoExifiso`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds positions in the same order as the replace adapter. Every position gets either a
      // value or NULL, so a statement reused across a list carries nothing over between entities.
      @Override
      public void bind(SupportSQLiteStatement stmt, ImageItem value) {
        // The numeric type goes to position 1 unchecked. The optional title, desc, name, id and
        // parentId strings follow at 2 to 6.
        stmt.bindLong(1, value.getType());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDesc());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // The id at position 5 is the value a conflict is most likely to involve when the insert
        // is ignored, because the delete and update adapters treat it as the row key.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getParentId());
        }
        stmt.bindLong(7, value.getThumbResId());
        if (value.getPublicShareUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPublicShareUrl());
        }
        if (value.getOriginIP() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOriginIP());
        }
        if (value.getThumbStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbStatus());
        }
        // Flags are stored as 0 or 1 here too: dirty at 11, then the three flags at 15 to 17 after
        // file_location, sig and dir at 12 to 14.
        final int _tmp;
        _tmp = value.isDirty() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getFile_location() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFile_location());
        }
        if (value.getSig() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSig());
        }
        if (value.getDir() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDir());
        }
        final int _tmp_1;
        _tmp_1 = value.isUploadable() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isManager() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isMostRecent() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        // Counts, permission type, loaded pages and further flags fill positions 18 to 32 exactly
        // as in the replace adapter.
        stmt.bindLong(18, value.getItemCount());
        stmt.bindLong(19, value.getSubAlbumCount());
        stmt.bindLong(20, value.getPermissionType());
        if (value.getAlbumPass() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getAlbumPass());
        }
        stmt.bindLong(22, value.getLoadedPages());
        final int _tmp_4;
        _tmp_4 = value.isSmartAlbum() ? 1 : 0;
        stmt.bindLong(23, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isSharedAlbum() ? 1 : 0;
        stmt.bindLong(24, _tmp_5);
        if (value.getSharePath() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSharePath());
        }
        if (value.getCategoryType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getCategoryType());
        }
        if (value.getFullPath() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getFullPath());
        }
        if (value.getPublicShareStatus() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getPublicShareStatus());
        }
        final int _tmp_6;
        _tmp_6 = value.isPublicSharedAlbum() ? 1 : 0;
        stmt.bindLong(29, _tmp_6);
        stmt.bindLong(30, value.getRating());
        stmt.bindLong(31, value.getResolutionX());
        stmt.bindLong(32, value.getResolutionY());
        if (value.getTimeTaken() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getTimeTaken());
        }
        if (value.getTimeCreate() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getTimeCreate());
        }
        // The timestamps and size at 35 to 37 are bound as longs so large values are kept intact.
        stmt.bindLong(35, value.getTimeTakenTimeStamp());
        stmt.bindLong(36, value.getTimeCreateTimeStamp());
        stmt.bindLong(37, value.getSize());
        if (value.getVideoUrl() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getVideoUrl());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getDuration());
        }
        // The converted video link, quality and codec strings fill 40 to 42. A converter returning
        // null stores NULL in that column.
        final String _tmp_7;
        _tmp_7 = RoomConverters.videoLinkListToString(value.getVideoLink());
        if (_tmp_7 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, _tmp_7);
        }
        final String _tmp_8;
        _tmp_8 = RoomConverters.videoQualityListToString(value.getVideoQuality());
        if (_tmp_8 == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = RoomConverters.videoCodecToString(value.getVideoCodec());
        if (_tmp_9 == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmp_9);
        }
        // The five thumbnail groups start at 43 and advance by five, so the xLarge group ends at
        // 67. A null Thumb writes five NULLs, as in the replace adapter.
        AlbumItem.Thumb _tmpThumbSmall;
        _tmpThumbSmall = value.getThumbSmall();
        if (_tmpThumbSmall != null) {
          if (_tmpThumbSmall.getUrl() == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpThumbSmall.getUrl());
          }
          if (_tmpThumbSmall.getCachePath() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpThumbSmall.getCachePath());
          }
          stmt.bindLong(45, _tmpThumbSmall.getWidth());
          stmt.bindLong(46, _tmpThumbSmall.getHeight());
          if (_tmpThumbSmall.getOriginIP() == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmpThumbSmall.getOriginIP());
          }
        } else {
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
        }
        AlbumItem.Thumb _tmpThumbMedium;
        _tmpThumbMedium = value.getThumbMedium();
        if (_tmpThumbMedium != null) {
          if (_tmpThumbMedium.getUrl() == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmpThumbMedium.getUrl());
          }
          if (_tmpThumbMedium.getCachePath() == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmpThumbMedium.getCachePath());
          }
          stmt.bindLong(50, _tmpThumbMedium.getWidth());
          stmt.bindLong(51, _tmpThumbMedium.getHeight());
          if (_tmpThumbMedium.getOriginIP() == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmpThumbMedium.getOriginIP());
          }
        } else {
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
        }
        AlbumItem.Thumb _tmpThumbBig;
        _tmpThumbBig = value.getThumbBig();
        if (_tmpThumbBig != null) {
          if (_tmpThumbBig.getUrl() == null) {
            stmt.bindNull(53);
          } else {
            stmt.bindString(53, _tmpThumbBig.getUrl());
          }
          if (_tmpThumbBig.getCachePath() == null) {
            stmt.bindNull(54);
          } else {
            stmt.bindString(54, _tmpThumbBig.getCachePath());
          }
          stmt.bindLong(55, _tmpThumbBig.getWidth());
          stmt.bindLong(56, _tmpThumbBig.getHeight());
          if (_tmpThumbBig.getOriginIP() == null) {
            stmt.bindNull(57);
          } else {
            stmt.bindString(57, _tmpThumbBig.getOriginIP());
          }
        } else {
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
          stmt.bindNull(56);
          stmt.bindNull(57);
        }
        AlbumItem.Thumb _tmpThumbLarge;
        _tmpThumbLarge = value.getThumbLarge();
        if (_tmpThumbLarge != null) {
          if (_tmpThumbLarge.getUrl() == null) {
            stmt.bindNull(58);
          } else {
            stmt.bindString(58, _tmpThumbLarge.getUrl());
          }
          if (_tmpThumbLarge.getCachePath() == null) {
            stmt.bindNull(59);
          } else {
            stmt.bindString(59, _tmpThumbLarge.getCachePath());
          }
          stmt.bindLong(60, _tmpThumbLarge.getWidth());
          stmt.bindLong(61, _tmpThumbLarge.getHeight());
          if (_tmpThumbLarge.getOriginIP() == null) {
            stmt.bindNull(62);
          } else {
            stmt.bindString(62, _tmpThumbLarge.getOriginIP());
          }
        } else {
          stmt.bindNull(58);
          stmt.bindNull(59);
          stmt.bindNull(60);
          stmt.bindNull(61);
          stmt.bindNull(62);
        }
        AlbumItem.Thumb _tmpThumbxLarge;
        _tmpThumbxLarge = value.getThumbxLarge();
        if (_tmpThumbxLarge != null) {
          if (_tmpThumbxLarge.getUrl() == null) {
            stmt.bindNull(63);
          } else {
            stmt.bindString(63, _tmpThumbxLarge.getUrl());
          }
          if (_tmpThumbxLarge.getCachePath() == null) {
            stmt.bindNull(64);
          } else {
            stmt.bindString(64, _tmpThumbxLarge.getCachePath());
          }
          stmt.bindLong(65, _tmpThumbxLarge.getWidth());
          stmt.bindLong(66, _tmpThumbxLarge.getHeight());
          if (_tmpThumbxLarge.getOriginIP() == null) {
            stmt.bindNull(67);
          } else {
            stmt.bindString(67, _tmpThumbxLarge.getOriginIP());
          }
        } else {
          stmt.bindNull(63);
          stmt.bindNull(64);
          stmt.bindNull(65);
          stmt.bindNull(66);
          stmt.bindNull(67);
        }
        // The GPS flag and coordinates fill 68 to 70, or three NULLs when the entity has no GPS
        // object.
        AlbumItem.GPSInfo _tmpGpsInfo;
        _tmpGpsInfo = value.getGpsInfo();
        if (_tmpGpsInfo != null) {
          final int _tmp_10;
          _tmp_10 = _tmpGpsInfo.isGpsSet() ? 1 : 0;
          stmt.bindLong(68, _tmp_10);
          stmt.bindDouble(69, _tmpGpsInfo.getLatitude());
          stmt.bindDouble(70, _tmpGpsInfo.getLongitude());
        } else {
          stmt.bindNull(68);
          stmt.bindNull(69);
          stmt.bindNull(70);
        }
        // The basic item fills 71 to 77 with converted info and additional at 74 and 75, or seven
        // NULLs when absent.
        BasicItem _tmpOriginalBasicItem;
        _tmpOriginalBasicItem = value.getOriginalBasicItem();
        if (_tmpOriginalBasicItem != null) {
          if (_tmpOriginalBasicItem.getType() == null) {
            stmt.bindNull(71);
          } else {
            stmt.bindString(71, _tmpOriginalBasicItem.getType());
          }
          if (_tmpOriginalBasicItem.getName() == null) {
            stmt.bindNull(72);
          } else {
            stmt.bindString(72, _tmpOriginalBasicItem.getName());
          }
          if (_tmpOriginalBasicItem.getId() == null) {
            stmt.bindNull(73);
          } else {
            stmt.bindString(73, _tmpOriginalBasicItem.getId());
          }
          final String _tmp_11;
          _tmp_11 = RoomConverters.itemInfoToString(_tmpOriginalBasicItem.getInfo());
          if (_tmp_11 == null) {
            stmt.bindNull(74);
          } else {
            stmt.bindString(74, _tmp_11);
          }
          final String _tmp_12;
          _tmp_12 = RoomConverters.additionalToString(_tmpOriginalBasicItem.getAdditional());
          if (_tmp_12 == null) {
            stmt.bindNull(75);
          } else {
            stmt.bindString(75, _tmp_12);
          }
          if (_tmpOriginalBasicItem.getThumbnail_status() == null) {
            stmt.bindNull(76);
          } else {
            stmt.bindString(76, _tmpOriginalBasicItem.getThumbnail_status());
          }
          if (_tmpOriginalBasicItem.getPublic_share_url() == null) {
            stmt.bindNull(77);
          } else {
            stmt.bindString(77, _tmpOriginalBasicItem.getPublic_share_url());
          }
        } else {
          stmt.bindNull(71);
          stmt.bindNull(72);
          stmt.bindNull(73);
          stmt.bindNull(74);
          stmt.bindNull(75);
          stmt.bindNull(76);
          stmt.bindNull(77);
        }
        // EXIF strings fill 78 to 83, or six NULLs when absent, completing the 83 placeholders of
        // the ignore insert.
        AlbumItem.PhotoExifInfo _tmpPhotoExif;
        _tmpPhotoExif = value.getPhotoExif();
        if (_tmpPhotoExif != null) {
          if (_tmpPhotoExif.getTakendate() == null) {
            stmt.bindNull(78);
          } else {
            stmt.bindString(78, _tmpPhotoExif.getTakendate());
          }
          if (_tmpPhotoExif.getCamera() == null) {
            stmt.bindNull(79);
          } else {
            stmt.bindString(79, _tmpPhotoExif.getCamera());
          }
          if (_tmpPhotoExif.getCamera_model() == null) {
            stmt.bindNull(80);
          } else {
            stmt.bindString(80, _tmpPhotoExif.getCamera_model());
          }
          if (_tmpPhotoExif.getExposure() == null) {
            stmt.bindNull(81);
          } else {
            stmt.bindString(81, _tmpPhotoExif.getExposure());
          }
          if (_tmpPhotoExif.getAperture() == null) {
            stmt.bindNull(82);
          } else {
            stmt.bindString(82, _tmpPhotoExif.getAperture());
          }
          if (_tmpPhotoExif.getIso() == null) {
            stmt.bindNull(83);
          } else {
            stmt.bindString(83, _tmpPhotoExif.getIso());
          }
        } else {
          stmt.bindNull(78);
          stmt.bindNull(79);
          stmt.bindNull(80);
          stmt.bindNull(81);
          stmt.bindNull(82);
          stmt.bindNull(83);
        }
      }
    };
    // Adapter behind both delete methods. It binds only the entity's id, so two entities with the
    // same id delete the same row.
    this.__deletionAdapterOfImageItem = new EntityDeletionOrUpdateAdapter<ImageItem>(__db) {
      @Override
      public String createQuery() {
        // Removes the row whose id equals the bound value. If no such row exists, nothing happens.
        // A null id binds NULL, and `id = NULL` is never true in SQL, so nothing is deleted in
        // that case either.
        return "DELETE FROM `ImageItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Adapter behind update. It rewrites every column of an existing row and never inserts, so
    // calling update for an id that is not stored changes nothing.
    this.__updateAdapterOfImageItem = new EntityDeletionOrUpdateAdapter<ImageItem>(__db) {
      @Override
      public String createQuery() {
        // Sets all 83 columns, including id itself, on the row picked by the trailing WHERE `id` =
        // ?. OR ABORT makes a constraint failure stop the statement and throw, which also prevents
        // the enclosing transaction from being marked successful.
        return "UPDATE OR ABORT `ImageItem` SET `type` = ?,`title` = ?,`desc` = ?,`name` = ?,`id` = ?,`parentId` = ?,`thumbResId` = ?,`publicShareUrl` = ?,`originIP` = ?,`thumbStatus` = ?,`dirty` = ?,`file_location` = ?,`sig` = ?,`dir` = ?,`isUploadable` = ?,`isManager` = ?,`isMostRecent` = ?,`itemCount` = ?,`subAlbumCount` = ?,`permissionType` = ?,`albumPass` = ?,`loadedPages` = ?,`isSmartAlbum` = ?,`isSharedAlbum` = ?,`sharePath` = ?,`categoryType` = ?,`fullPath` = ?,`publicShareStatus` = ?,`isPublicSharedAlbum` = ?,`rating` = ?,`resolutionX` = ?,`resolutionY` = ?,`timeTaken` = ?,`timeCreate` = ?,`timeTakenTimeStamp` = ?,`timeCreateTimeStamp` = ?,`size` = ?,`videoUrl` = ?,`duration` = ?,`videoLink` = ?,`videoQuality` = ?,`videoCodec` = ?,`thumbSmallurl` = ?,`thumbSmallcachePath` = ?,`thumbSmallwidth` = ?,`thumbSmallheight` = ?,`thumbSmalloriginIP` = ?,`thumbMediumurl` = ?,`thumbMediumcachePath` = ?,`thumbMediumwidth` = ?,`thumbMediumheight` = ?,`thumbMediumoriginIP` = ?,`thumbBigurl` = ?,`thumbBigcachePath` = ?,`thumbBigwidth` = ?,`thumbBigheight` = ?,`thumbBigoriginIP` = ?,`thumbLargeurl` = ?,`thumbLargecachePath` = ?,`thumbLargewidth` = ?,`thumbLargeheight` = ?,`thumbLargeoriginIP` = ?,`thumbxLargeurl` = ?,`thumbxLargecachePath` = ?,`thumbxLargewidth` = ?,`thumbxLargeheight` = ?,`thumbxLargeoriginIP` = ?,`GPSInfoisGpsSet` = ?,`GPSInfolatitude` = ?,`GPSInfolongitude` = ?,`originalBasicItemtype` = ?,`originalBasicItemname` = ?,`originalBasicItemid` = ?,`originalBasicIteminfo` = ?,`originalBasicItemadditional` = ?,`originalBasicItemthumbnail_status` = ?,`originalBasicItempublic_share_url` = ?,`photoExiftakendate` = ?,`photoExifcamera` = ?,`photoExifcamera_model` = ?,`photoExifexposure` = ?,`photoExifaperture` = ?,`photoExifiso` = ? WHERE `id` = ?";
      }

      // Binds the 83 SET values in the same order as the insert adapters, then the key at position
      // 84.
      @Override
      public void bind(SupportSQLiteStatement stmt, ImageItem value) {
        // Positions 1 to 4 (type, title, desc, name) use the same numeric and null-checked text
        // binding as the inserts.
        stmt.bindLong(1, value.getType());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDesc());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // Position 5 writes id into the SET list. Because position 84 binds the same getId value
        // as the WHERE key, a matched row keeps its id.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getParentId());
        }
        stmt.bindLong(7, value.getThumbResId());
        if (value.getPublicShareUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPublicShareUrl());
        }
        if (value.getOriginIP() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOriginIP());
        }
        if (value.getThumbStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbStatus());
        }
        // The dirty flag at 11 and the later flags are converted to 0 or 1 before binding, as in
        // the inserts.
        final int _tmp;
        _tmp = value.isDirty() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.getFile_location() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFile_location());
        }
        if (value.getSig() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSig());
        }
        if (value.getDir() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDir());
        }
        final int _tmp_1;
        _tmp_1 = value.isUploadable() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isManager() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isMostRecent() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        stmt.bindLong(18, value.getItemCount());
        stmt.bindLong(19, value.getSubAlbumCount());
        stmt.bindLong(20, value.getPermissionType());
        if (value.getAlbumPass() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getAlbumPass());
        }
        stmt.bindLong(22, value.getLoadedPages());
        final int _tmp_4;
        _tmp_4 = value.isSmartAlbum() ? 1 : 0;
        stmt.bindLong(23, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isSharedAlbum() ? 1 : 0;
        stmt.bindLong(24, _tmp_5);
        if (value.getSharePath() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSharePath());
        }
        if (value.getCategoryType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getCategoryType());
        }
        if (value.getFullPath() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getFullPath());
        }
        if (value.getPublicShareStatus() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getPublicShareStatus());
        }
        final int _tmp_6;
        _tmp_6 = value.isPublicSharedAlbum() ? 1 : 0;
        stmt.bindLong(29, _tmp_6);
        stmt.bindLong(30, value.getRating());
        stmt.bindLong(31, value.getResolutionX());
        stmt.bindLong(32, value.getResolutionY());
        if (value.getTimeTaken() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getTimeTaken());
        }
        if (value.getTimeCreate() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getTimeCreate());
        }
        // Timestamps and size at 35 to 37 are bound as longs.
        stmt.bindLong(35, value.getTimeTakenTimeStamp());
        stmt.bindLong(36, value.getTimeCreateTimeStamp());
        stmt.bindLong(37, value.getSize());
        if (value.getVideoUrl() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getVideoUrl());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getDuration());
        }
        // Converter output for video link, quality and codec fills 40 to 42. A null result stores
        // NULL and clears any text the row held before.
        final String _tmp_7;
        _tmp_7 = RoomConverters.videoLinkListToString(value.getVideoLink());
        if (_tmp_7 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, _tmp_7);
        }
        final String _tmp_8;
        _tmp_8 = RoomConverters.videoQualityListToString(value.getVideoQuality());
        if (_tmp_8 == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = RoomConverters.videoCodecToString(value.getVideoCodec());
        if (_tmp_9 == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmp_9);
        }
        // Thumbnail groups at 43 to 67. Updating with a null Thumb sets all five of that group's
        // columns to NULL, so a reader then sees no thumbnail for that size.
        AlbumItem.Thumb _tmpThumbSmall;
        _tmpThumbSmall = value.getThumbSmall();
        if (_tmpThumbSmall != null) {
          if (_tmpThumbSmall.getUrl() == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpThumbSmall.getUrl());
          }
          if (_tmpThumbSmall.getCachePath() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpThumbSmall.getCachePath());
          }
          stmt.bindLong(45, _tmpThumbSmall.getWidth());
          stmt.bindLong(46, _tmpThumbSmall.getHeight());
          if (_tmpThumbSmall.getOriginIP() == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmpThumbSmall.getOriginIP());
          }
        } else {
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
        }
        AlbumItem.Thumb _tmpThumbMedium;
        _tmpThumbMedium = value.getThumbMedium();
        if (_tmpThumbMedium != null) {
          if (_tmpThumbMedium.getUrl() == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmpThumbMedium.getUrl());
          }
          if (_tmpThumbMedium.getCachePath() == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmpThumbMedium.getCachePath());
          }
          stmt.bindLong(50, _tmpThumbMedium.getWidth());
          stmt.bindLong(51, _tmpThumbMedium.getHeight());
          if (_tmpThumbMedium.getOriginIP() == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmpThumbMedium.getOriginIP());
          }
        } else {
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
        }
        AlbumItem.Thumb _tmpThumbBig;
        _tmpThumbBig = value.getThumbBig();
        if (_tmpThumbBig != null) {
          if (_tmpThumbBig.getUrl() == null) {
            stmt.bindNull(53);
          } else {
            stmt.bindString(53, _tmpThumbBig.getUrl());
          }
          if (_tmpThumbBig.getCachePath() == null) {
            stmt.bindNull(54);
          } else {
            stmt.bindString(54, _tmpThumbBig.getCachePath());
          }
          stmt.bindLong(55, _tmpThumbBig.getWidth());
          stmt.bindLong(56, _tmpThumbBig.getHeight());
          if (_tmpThumbBig.getOriginIP() == null) {
            stmt.bindNull(57);
          } else {
            stmt.bindString(57, _tmpThumbBig.getOriginIP());
          }
        } else {
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
          stmt.bindNull(56);
          stmt.bindNull(57);
        }
        AlbumItem.Thumb _tmpThumbLarge;
        _tmpThumbLarge = value.getThumbLarge();
        if (_tmpThumbLarge != null) {
          if (_tmpThumbLarge.getUrl() == null) {
            stmt.bindNull(58);
          } else {
            stmt.bindString(58, _tmpThumbLarge.getUrl());
          }
          if (_tmpThumbLarge.getCachePath() == null) {
            stmt.bindNull(59);
          } else {
            stmt.bindString(59, _tmpThumbLarge.getCachePath());
          }
          stmt.bindLong(60, _tmpThumbLarge.getWidth());
          stmt.bindLong(61, _tmpThumbLarge.getHeight());
          if (_tmpThumbLarge.getOriginIP() == null) {
            stmt.bindNull(62);
          } else {
            stmt.bindString(62, _tmpThumbLarge.getOriginIP());
          }
        } else {
          stmt.bindNull(58);
          stmt.bindNull(59);
          stmt.bindNull(60);
          stmt.bindNull(61);
          stmt.bindNull(62);
        }
        AlbumItem.Thumb _tmpThumbxLarge;
        _tmpThumbxLarge = value.getThumbxLarge();
        if (_tmpThumbxLarge != null) {
          if (_tmpThumbxLarge.getUrl() == null) {
            stmt.bindNull(63);
          } else {
            stmt.bindString(63, _tmpThumbxLarge.getUrl());
          }
          if (_tmpThumbxLarge.getCachePath() == null) {
            stmt.bindNull(64);
          } else {
            stmt.bindString(64, _tmpThumbxLarge.getCachePath());
          }
          stmt.bindLong(65, _tmpThumbxLarge.getWidth());
          stmt.bindLong(66, _tmpThumbxLarge.getHeight());
          if (_tmpThumbxLarge.getOriginIP() == null) {
            stmt.bindNull(67);
          } else {
            stmt.bindString(67, _tmpThumbxLarge.getOriginIP());
          }
        } else {
          stmt.bindNull(63);
          stmt.bindNull(64);
          stmt.bindNull(65);
          stmt.bindNull(66);
          stmt.bindNull(67);
        }
        // GPS columns 68 to 70. A null GPS object clears all three columns of the stored row.
        AlbumItem.GPSInfo _tmpGpsInfo;
        _tmpGpsInfo = value.getGpsInfo();
        if (_tmpGpsInfo != null) {
          final int _tmp_10;
          _tmp_10 = _tmpGpsInfo.isGpsSet() ? 1 : 0;
          stmt.bindLong(68, _tmp_10);
          stmt.bindDouble(69, _tmpGpsInfo.getLatitude());
          stmt.bindDouble(70, _tmpGpsInfo.getLongitude());
        } else {
          stmt.bindNull(68);
          stmt.bindNull(69);
          stmt.bindNull(70);
        }
        // Basic item columns 71 to 77. A null basic item clears all seven.
        BasicItem _tmpOriginalBasicItem;
        _tmpOriginalBasicItem = value.getOriginalBasicItem();
        if (_tmpOriginalBasicItem != null) {
          if (_tmpOriginalBasicItem.getType() == null) {
            stmt.bindNull(71);
          } else {
            stmt.bindString(71, _tmpOriginalBasicItem.getType());
          }
          if (_tmpOriginalBasicItem.getName() == null) {
            stmt.bindNull(72);
          } else {
            stmt.bindString(72, _tmpOriginalBasicItem.getName());
          }
          if (_tmpOriginalBasicItem.getId() == null) {
            stmt.bindNull(73);
          } else {
            stmt.bindString(73, _tmpOriginalBasicItem.getId());
          }
          final String _tmp_11;
          _tmp_11 = RoomConverters.itemInfoToString(_tmpOriginalBasicItem.getInfo());
          if (_tmp_11 == null) {
            stmt.bindNull(74);
          } else {
            stmt.bindString(74, _tmp_11);
          }
          final String _tmp_12;
          _tmp_12 = RoomConverters.additionalToString(_tmpOriginalBasicItem.getAdditional());
          if (_tmp_12 == null) {
            stmt.bindNull(75);
          } else {
            stmt.bindString(75, _tmp_12);
          }
          if (_tmpOriginalBasicItem.getThumbnail_status() == null) {
            stmt.bindNull(76);
          } else {
            stmt.bindString(76, _tmpOriginalBasicItem.getThumbnail_status());
          }
          if (_tmpOriginalBasicItem.getPublic_share_url() == null) {
            stmt.bindNull(77);
          } else {
            stmt.bindString(77, _tmpOriginalBasicItem.getPublic_share_url());
          }
        } else {
          stmt.bindNull(71);
          stmt.bindNull(72);
          stmt.bindNull(73);
          stmt.bindNull(74);
          stmt.bindNull(75);
          stmt.bindNull(76);
          stmt.bindNull(77);
        }
        // EXIF columns 78 to 83. A null EXIF object clears all six.
        AlbumItem.PhotoExifInfo _tmpPhotoExif;
        _tmpPhotoExif = value.getPhotoExif();
        if (_tmpPhotoExif != null) {
          if (_tmpPhotoExif.getTakendate() == null) {
            stmt.bindNull(78);
          } else {
            stmt.bindString(78, _tmpPhotoExif.getTakendate());
          }
          if (_tmpPhotoExif.getCamera() == null) {
            stmt.bindNull(79);
          } else {
            stmt.bindString(79, _tmpPhotoExif.getCamera());
          }
          if (_tmpPhotoExif.getCamera_model() == null) {
            stmt.bindNull(80);
          } else {
            stmt.bindString(80, _tmpPhotoExif.getCamera_model());
          }
          if (_tmpPhotoExif.getExposure() == null) {
            stmt.bindNull(81);
          } else {
            stmt.bindString(81, _tmpPhotoExif.getExposure());
          }
          if (_tmpPhotoExif.getAperture() == null) {
            stmt.bindNull(82);
          } else {
            stmt.bindString(82, _tmpPhotoExif.getAperture());
          }
          if (_tmpPhotoExif.getIso() == null) {
            stmt.bindNull(83);
          } else {
            stmt.bindString(83, _tmpPhotoExif.getIso());
          }
        } else {
          stmt.bindNull(78);
          stmt.bindNull(79);
          stmt.bindNull(80);
          stmt.bindNull(81);
          stmt.bindNull(82);
          stmt.bindNull(83);
        }
        // Position 84 binds the id again, this time for the WHERE clause. When getId is null, NULL
        // matches no row and the update changes nothing.
        if (value.getId() == null) {
          stmt.bindNull(84);
        } else {
          stmt.bindString(84, value.getId());
        }
      }
    };
    // Statement holder for updateImageItemCategory. It compiles one statement and hands it out
    // through acquire and release, not through an entity adapter.
    this.__preparedStmtOfUpdateImageItemCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The lower-case table name still reaches ImageItem because SQLite table names are
        // case-insensitive. Placeholder 1 is the new category and placeholder 2 is the row id,
        // which is the reverse of the method's parameter order.
        final String _query = "UPDATE imageitem SET categoryType = ?  WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one entity with replace semantics. If the insert throws, control skips
   * setTransactionSuccessful, and endTransaction in the finally block rolls the transaction back,
   * so the table is left as it was.
   */
  @Override
  public void insert(final ImageItem imageItem) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageItem.insert(imageItem);
      // The transaction is only marked to commit after the insert returns normally. Moving this
      // call before the insert would commit even on failure.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts every entity of the varargs array with the replace adapter in one transaction, so
   * either all rows are written or, if any single insert throws, none are. An empty array commits
   * an empty transaction.
   */
  @Override
  public void insertAll(final ImageItem... imageItem) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageItem.insert(imageItem);
      // Reached only when every element was inserted. endTransaction below then commits the whole
      // batch at once.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of insertAll with the same replace semantics and all-or-nothing transaction. Within
   * the list, a later entity that conflicts with an earlier one replaces it, so the last entity
   * with a given key is the one kept.
   */
  @Override
  public void insertList(final List<ImageItem> imageItem) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageItem.insert(imageItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a list with the ignore adapter in one transaction. Conflicting entities are skipped
   * silently instead of replacing stored rows, and within the list the first entity with a given
   * key wins, because later conflicting ones are ignored.
   */
  @Override
  public void insertListIgnore(final List<ImageItem> imageItem) {
    __db.beginTransaction();
    try {
      // Uses the second adapter; this is the only write path in the class that keeps existing rows
      // on a conflict.
      __insertionAdapterOfImageItem_1.insert(imageItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id matches the entity's id inside a transaction. The count of rows
   * removed, which the adapter computes, is discarded because the method returns nothing.
   */
  @Override
  public void delete(final ImageItem imageItem) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfImageItem.handle(imageItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the rows for every entity in the list within one transaction, one id at a time with a
   * reused statement. If any delete throws, the rows already removed in this call are restored by
   * the rollback.
   */
  @Override
  public void delete(final List<ImageItem> imageItem) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfImageItem.handleMultiple(imageItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the stored row that has the entity's id with all of the entity's current values. If
   * no row has that id, zero rows change and nothing is inserted, so callers that need
   * insert-or-update should use insert instead.
   */
  @Override
  public void update(final ImageItem imageItem) {
    __db.beginTransaction();
    try {
      __updateAdapterOfImageItem.handle(imageItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets categoryType on the row whose id equals albumId and returns the number of rows changed.
   * That is 0 when no row matches or albumId is null, and for example 1 when a single row has that
   * id.
   */
  @Override
  public int updateImageItemCategory(final String albumId, final String category) {
    // The shared statement is acquired before the transaction starts and released in the finally
    // block after the transaction ends, so it is handed back on both the success path and the
    // exception path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImageItemCategory.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The category goes to placeholder 1 and albumId to placeholder 2, matching "SET
      // categoryType = ? WHERE id = ?". Swapping these would write the album id into the category
      // and search by the category text.
      if (category == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, category);
      }
      _argIndex = 2;
      if (albumId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, albumId);
      }
      // executeUpdateDelete returns the number of rows the UPDATE changed. That count is captured
      // before the commit so it can be returned after marking success.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ends the transaction first, committing or rolling back, and then releases the statement so
      // the next call can reuse the compiled form.
      __db.endTransaction();
      __preparedStmtOfUpdateImageItemCategory.release(_stmt);
    }
  }

  /**
   * Reads every row of the table into a new list. With no ORDER BY clause, the order is whatever
   * SQLite returns. An empty table yields an empty list, never null.
   */
  @Override
  public List<ImageItem> getAll() {
    final String _sql = "SELECT * FROM imageitem";
    // Takes a pooled query object sized for zero arguments. It goes back to the pool in the
    // finally block together with the closing of the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The read runs without an explicit transaction, unlike the write methods, so it sees the
    // committed state at the time of the query.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are found once by name before the loop, so a reordered table does not
      // break the reads. If a column is missing, getColumnIndexOrThrow throws, and the finally
      // block still closes the cursor and releases the query.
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
      // Repeated field names of the embedded objects get numeric suffixes: Url to Url4 are the
      // small to extra-large thumbnails, OriginIP alone is the item's own column, and OriginIP1 to
      // OriginIP5 belong to the thumbnails.
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("thumbSmallurl");
      final int _cursorIndexOfCachePath = _cursor.getColumnIndexOrThrow("thumbSmallcachePath");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("thumbSmallwidth");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("thumbSmallheight");
      final int _cursorIndexOfOriginIP1 = _cursor.getColumnIndexOrThrow("thumbSmalloriginIP");
      final int _cursorIndexOfUrl1 = _cursor.getColumnIndexOrThrow("thumbMediumurl");
      final int _cursorIndexOfCachePath1 = _cursor.getColumnIndexOrThrow("thumbMediumcachePath");
      final int _cursorIndexOfWidth1 = _cursor.getColumnIndexOrThrow("thumbMediumwidth");
      final int _cursorIndexOfHeight1 = _cursor.getColumnIndexOrThrow("thumbMediumheight");
      final int _cursorIndexOfOriginIP2 = _cursor.getColumnIndexOrThrow("thumbMediumoriginIP");
      final int _cursorIndexOfUrl2 = _cursor.getColumnIndexOrThrow("thumbBigurl");
      final int _cursorIndexOfCachePath2 = _cursor.getColumnIndexOrThrow("thumbBigcachePath");
      final int _cursorIndexOfWidth2 = _cursor.getColumnIndexOrThrow("thumbBigwidth");
      final int _cursorIndexOfHeight2 = _cursor.getColumnIndexOrThrow("thumbBigheight");
      final int _cursorIndexOfOriginIP3 = _cursor.getColumnIndexOrThrow("thumbBigoriginIP");
      final int _cursorIndexOfUrl3 = _cursor.getColumnIndexOrThrow("thumbLargeurl");
      final int _cursorIndexOfCachePath3 = _cursor.getColumnIndexOrThrow("thumbLargecachePath");
      final int _cursorIndexOfWidth3 = _cursor.getColumnIndexOrThrow("thumbLargewidth");
      final int _cursorIndexOfHeight3 = _cursor.getColumnIndexOrThrow("thumbLargeheight");
      final int _cursorIndexOfOriginIP4 = _cursor.getColumnIndexOrThrow("thumbLargeoriginIP");
      final int _cursorIndexOfUrl4 = _cursor.getColumnIndexOrThrow("thumbxLargeurl");
      final int _cursorIndexOfCachePath4 = _cursor.getColumnIndexOrThrow("thumbxLargecachePath");
      final int _cursorIndexOfWidth4 = _cursor.getColumnIndexOrThrow("thumbxLargewidth");
      final int _cursorIndexOfHeight4 = _cursor.getColumnIndexOrThrow("thumbxLargeheight");
      final int _cursorIndexOfOriginIP5 = _cursor.getColumnIndexOrThrow("thumbxLargeoriginIP");
      final int _cursorIndexOfIsGpsSet = _cursor.getColumnIndexOrThrow("GPSInfoisGpsSet");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("GPSInfolatitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("GPSInfolongitude");
      // Type1, Name1, Id1 and PublicShareUrl1 point at the basic-item columns, keeping them apart
      // from the item's own type, name, id and publicShareUrl columns.
      final int _cursorIndexOfType1 = _cursor.getColumnIndexOrThrow("originalBasicItemtype");
      final int _cursorIndexOfName1 = _cursor.getColumnIndexOrThrow("originalBasicItemname");
      final int _cursorIndexOfId1 = _cursor.getColumnIndexOrThrow("originalBasicItemid");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("originalBasicIteminfo");
      final int _cursorIndexOfAdditional = _cursor.getColumnIndexOrThrow("originalBasicItemadditional");
      final int _cursorIndexOfThumbnailStatus = _cursor.getColumnIndexOrThrow("originalBasicItemthumbnail_status");
      final int _cursorIndexOfPublicShareUrl1 = _cursor.getColumnIndexOrThrow("originalBasicItempublic_share_url");
      final int _cursorIndexOfTakendate = _cursor.getColumnIndexOrThrow("photoExiftakendate");
      final int _cursorIndexOfCamera = _cursor.getColumnIndexOrThrow("photoExifcamera");
      final int _cursorIndexOfCameraModel = _cursor.getColumnIndexOrThrow("photoExifcamera_model");
      final int _cursorIndexOfExposure = _cursor.getColumnIndexOrThrow("photoExifexposure");
      final int _cursorIndexOfAperture = _cursor.getColumnIndexOrThrow("photoExifaperture");
      final int _cursorIndexOfIso = _cursor.getColumnIndexOrThrow("photoExifiso");
      // The list is presized to the cursor's row count, so filling it with one object per row
      // needs no regrowth.
      final List<ImageItem> _result = new ArrayList<ImageItem>(_cursor.getCount());
      // moveToNext starts before the first row, so this loop visits each row exactly once and does
      // not run at all for an empty result.
      while(_cursor.moveToNext()) {
        final ImageItem _item;
        // A fresh ImageItem is built for every row and filled through its setters in column order.
        // No object is shared between rows.
        _item = new ImageItem();
        final int _tmpType;
        // The numeric columns are read back with getInt. Their text counterparts use getString,
        // which yields null for a NULL column.
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        _item.setParentId(_tmpParentId);
        final int _tmpThumbResId;
        _tmpThumbResId = _cursor.getInt(_cursorIndexOfThumbResId);
        _item.setThumbResId(_tmpThumbResId);
        final String _tmpPublicShareUrl;
        _tmpPublicShareUrl = _cursor.getString(_cursorIndexOfPublicShareUrl);
        _item.setPublicShareUrl(_tmpPublicShareUrl);
        final String _tmpOriginIP;
        _tmpOriginIP = _cursor.getString(_cursorIndexOfOriginIP);
        _item.setOriginIP(_tmpOriginIP);
        final String _tmpThumbStatus;
        _tmpThumbStatus = _cursor.getString(_cursorIndexOfThumbStatus);
        _item.setThumbStatus(_tmpThumbStatus);
        // Stored flags are turned back into booleans by comparing with 0. The value 1 becomes
        // true, and so would any other non-zero value such as 2.
        final boolean _tmpDirty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirty);
        _tmpDirty = _tmp != 0;
        _item.setDirty(_tmpDirty);
        final String _tmpFile_location;
        _tmpFile_location = _cursor.getString(_cursorIndexOfFileLocation);
        _item.setFile_location(_tmpFile_location);
        final String _tmpSig;
        _tmpSig = _cursor.getString(_cursorIndexOfSig);
        _item.setSig(_tmpSig);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _item.setDir(_tmpDir);
        final boolean _tmpIsUploadable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUploadable);
        _tmpIsUploadable = _tmp_1 != 0;
        _item.setUploadable(_tmpIsUploadable);
        final boolean _tmpIsManager;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsManager);
        _tmpIsManager = _tmp_2 != 0;
        _item.setManager(_tmpIsManager);
        final boolean _tmpIsMostRecent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_3 != 0;
        _item.setMostRecent(_tmpIsMostRecent);
        final int _tmpItemCount;
        _tmpItemCount = _cursor.getInt(_cursorIndexOfItemCount);
        _item.setItemCount(_tmpItemCount);
        final int _tmpSubAlbumCount;
        _tmpSubAlbumCount = _cursor.getInt(_cursorIndexOfSubAlbumCount);
        _item.setSubAlbumCount(_tmpSubAlbumCount);
        final int _tmpPermissionType;
        _tmpPermissionType = _cursor.getInt(_cursorIndexOfPermissionType);
        _item.setPermissionType(_tmpPermissionType);
        final String _tmpAlbumPass;
        _tmpAlbumPass = _cursor.getString(_cursorIndexOfAlbumPass);
        _item.setAlbumPass(_tmpAlbumPass);
        final int _tmpLoadedPages;
        _tmpLoadedPages = _cursor.getInt(_cursorIndexOfLoadedPages);
        _item.setLoadedPages(_tmpLoadedPages);
        final boolean _tmpIsSmartAlbum;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSmartAlbum);
        _tmpIsSmartAlbum = _tmp_4 != 0;
        _item.setSmartAlbum(_tmpIsSmartAlbum);
        final boolean _tmpIsSharedAlbum;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSharedAlbum);
        _tmpIsSharedAlbum = _tmp_5 != 0;
        _item.setSharedAlbum(_tmpIsSharedAlbum);
        final String _tmpSharePath;
        _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
        _item.setSharePath(_tmpSharePath);
        final String _tmpCategoryType;
        _tmpCategoryType = _cursor.getString(_cursorIndexOfCategoryType);
        _item.setCategoryType(_tmpCategoryType);
        final String _tmpFullPath;
        _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        _item.setFullPath(_tmpFullPath);
        final String _tmpPublicShareStatus;
        _tmpPublicShareStatus = _cursor.getString(_cursorIndexOfPublicShareStatus);
        _item.setPublicShareStatus(_tmpPublicShareStatus);
        final boolean _tmpIsPublicSharedAlbum;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublicSharedAlbum);
        _tmpIsPublicSharedAlbum = _tmp_6 != 0;
        _item.setPublicSharedAlbum(_tmpIsPublicSharedAlbum);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final int _tmpResolutionX;
        _tmpResolutionX = _cursor.getInt(_cursorIndexOfResolutionX);
        _item.setResolutionX(_tmpResolutionX);
        final int _tmpResolutionY;
        _tmpResolutionY = _cursor.getInt(_cursorIndexOfResolutionY);
        _item.setResolutionY(_tmpResolutionY);
        final String _tmpTimeTaken;
        _tmpTimeTaken = _cursor.getString(_cursorIndexOfTimeTaken);
        _item.setTimeTaken(_tmpTimeTaken);
        final String _tmpTimeCreate;
        _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
        _item.setTimeCreate(_tmpTimeCreate);
        // The timestamps and size are read with getLong, matching the longs bound on write, so
        // large values such as 5 000 000 000 are not truncated.
        final long _tmpTimeTakenTimeStamp;
        _tmpTimeTakenTimeStamp = _cursor.getLong(_cursorIndexOfTimeTakenTimeStamp);
        _item.setTimeTakenTimeStamp(_tmpTimeTakenTimeStamp);
        final long _tmpTimeCreateTimeStamp;
        _tmpTimeCreateTimeStamp = _cursor.getLong(_cursorIndexOfTimeCreateTimeStamp);
        _item.setTimeCreateTimeStamp(_tmpTimeCreateTimeStamp);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        // Stored strings are turned back into the video link list, the quality list and the codec
        // by the stringTo… converters. A NULL column passes null into the converter.
        _item.setVideoLink(RoomConverters.stringToVideoLinkList(_cursor.getString(_cursorIndexOfVideoLink)));
        _item.setVideoQuality(RoomConverters.stringToVideoQualityList(_cursor.getString(_cursorIndexOfVideoQuality)));
        _item.setVideoCodec(RoomConverters.stringToVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec)));
        final AlbumItem.Thumb _tmpThumbSmall;
        // A Thumb is created only when at least one of its five columns is non-NULL. For example,
        // a NULL url with a width of 120 still yields a Thumb whose url is null and whose width is
        // 120.
        if (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfCachePath)
            && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight)
            && _cursor.isNull(_cursorIndexOfOriginIP1)) {
          // All five columns NULL is the pattern the bind methods write for a missing thumbnail,
          // so the field is set back to null.
          _tmpThumbSmall = null;
        } else {
          _tmpThumbSmall = new AlbumItem.Thumb();
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          _tmpThumbSmall.setUrl(_tmpUrl);
          final String _tmpCachePath;
          _tmpCachePath = _cursor.getString(_cursorIndexOfCachePath);
          _tmpThumbSmall.setCachePath(_tmpCachePath);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
          _tmpThumbSmall.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
          _tmpThumbSmall.setHeight(_tmpHeight);
          final String _tmpOriginIP1;
          _tmpOriginIP1 = _cursor.getString(_cursorIndexOfOriginIP1);
          _tmpThumbSmall.setOriginIP(_tmpOriginIP1);
        }
        _item.setThumbSmall(_tmpThumbSmall);
        final AlbumItem.Thumb _tmpThumbMedium;
        // The medium thumbnail uses the columns with suffix 1 and OriginIP2, under the same rule
        // of null only when all five are NULL.
        if (_cursor.isNull(_cursorIndexOfUrl1) && _cursor.isNull(_cursorIndexOfCachePath1)
            && _cursor.isNull(_cursorIndexOfWidth1) && _cursor.isNull(_cursorIndexOfHeight1)
            && _cursor.isNull(_cursorIndexOfOriginIP2)) {
          _tmpThumbMedium = null;
        } else {
          _tmpThumbMedium = new AlbumItem.Thumb();
          final String _tmpUrl_1;
          _tmpUrl_1 = _cursor.getString(_cursorIndexOfUrl1);
          _tmpThumbMedium.setUrl(_tmpUrl_1);
          final String _tmpCachePath_1;
          _tmpCachePath_1 = _cursor.getString(_cursorIndexOfCachePath1);
          _tmpThumbMedium.setCachePath(_tmpCachePath_1);
          final int _tmpWidth_1;
          _tmpWidth_1 = _cursor.getInt(_cursorIndexOfWidth1);
          _tmpThumbMedium.setWidth(_tmpWidth_1);
          final int _tmpHeight_1;
          _tmpHeight_1 = _cursor.getInt(_cursorIndexOfHeight1);
          _tmpThumbMedium.setHeight(_tmpHeight_1);
          final String _tmpOriginIP2;
          _tmpOriginIP2 = _cursor.getString(_cursorIndexOfOriginIP2);
          _tmpThumbMedium.setOriginIP(_tmpOriginIP2);
        }
        _item.setThumbMedium(_tmpThumbMedium);
        final AlbumItem.Thumb _tmpThumbBig;
        // The big thumbnail uses suffix 2 and OriginIP3, so the index numbers here run one behind
        // the OriginIP number.
        if (_cursor.isNull(_cursorIndexOfUrl2) && _cursor.isNull(_cursorIndexOfCachePath2)
            && _cursor.isNull(_cursorIndexOfWidth2) && _cursor.isNull(_cursorIndexOfHeight2)
            && _cursor.isNull(_cursorIndexOfOriginIP3)) {
          _tmpThumbBig = null;
        } else {
          _tmpThumbBig = new AlbumItem.Thumb();
          final String _tmpUrl_2;
          _tmpUrl_2 = _cursor.getString(_cursorIndexOfUrl2);
          _tmpThumbBig.setUrl(_tmpUrl_2);
          final String _tmpCachePath_2;
          _tmpCachePath_2 = _cursor.getString(_cursorIndexOfCachePath2);
          _tmpThumbBig.setCachePath(_tmpCachePath_2);
          final int _tmpWidth_2;
          _tmpWidth_2 = _cursor.getInt(_cursorIndexOfWidth2);
          _tmpThumbBig.setWidth(_tmpWidth_2);
          final int _tmpHeight_2;
          _tmpHeight_2 = _cursor.getInt(_cursorIndexOfHeight2);
          _tmpThumbBig.setHeight(_tmpHeight_2);
          final String _tmpOriginIP3;
          _tmpOriginIP3 = _cursor.getString(_cursorIndexOfOriginIP3);
          _tmpThumbBig.setOriginIP(_tmpOriginIP3);
        }
        _item.setThumbBig(_tmpThumbBig);
        final AlbumItem.Thumb _tmpThumbLarge;
        // The large thumbnail uses suffix 3 and OriginIP4.
        if (_cursor.isNull(_cursorIndexOfUrl3) && _cursor.isNull(_cursorIndexOfCachePath3)
            && _cursor.isNull(_cursorIndexOfWidth3) && _cursor.isNull(_cursorIndexOfHeight3)
            && _cursor.isNull(_cursorIndexOfOriginIP4)) {
          _tmpThumbLarge = null;
        } else {
          _tmpThumbLarge = new AlbumItem.Thumb();
          final String _tmpUrl_3;
          _tmpUrl_3 = _cursor.getString(_cursorIndexOfUrl3);
          _tmpThumbLarge.setUrl(_tmpUrl_3);
          final String _tmpCachePath_3;
          _tmpCachePath_3 = _cursor.getString(_cursorIndexOfCachePath3);
          _tmpThumbLarge.setCachePath(_tmpCachePath_3);
          final int _tmpWidth_3;
          _tmpWidth_3 = _cursor.getInt(_cursorIndexOfWidth3);
          _tmpThumbLarge.setWidth(_tmpWidth_3);
          final int _tmpHeight_3;
          _tmpHeight_3 = _cursor.getInt(_cursorIndexOfHeight3);
          _tmpThumbLarge.setHeight(_tmpHeight_3);
          final String _tmpOriginIP4;
          _tmpOriginIP4 = _cursor.getString(_cursorIndexOfOriginIP4);
          _tmpThumbLarge.setOriginIP(_tmpOriginIP4);
        }
        _item.setThumbLarge(_tmpThumbLarge);
        final AlbumItem.Thumb _tmpThumbxLarge;
        // The extra-large thumbnail uses suffix 4 and OriginIP5, the last thumbnail group in the
        // row.
        if (_cursor.isNull(_cursorIndexOfUrl4) && _cursor.isNull(_cursorIndexOfCachePath4)
            && _cursor.isNull(_cursorIndexOfWidth4) && _cursor.isNull(_cursorIndexOfHeight4)
            && _cursor.isNull(_cursorIndexOfOriginIP5)) {
          _tmpThumbxLarge = null;
        } else {
          _tmpThumbxLarge = new AlbumItem.Thumb();
          final String _tmpUrl_4;
          _tmpUrl_4 = _cursor.getString(_cursorIndexOfUrl4);
          _tmpThumbxLarge.setUrl(_tmpUrl_4);
          final String _tmpCachePath_4;
          _tmpCachePath_4 = _cursor.getString(_cursorIndexOfCachePath4);
          _tmpThumbxLarge.setCachePath(_tmpCachePath_4);
          final int _tmpWidth_4;
          _tmpWidth_4 = _cursor.getInt(_cursorIndexOfWidth4);
          _tmpThumbxLarge.setWidth(_tmpWidth_4);
          final int _tmpHeight_4;
          _tmpHeight_4 = _cursor.getInt(_cursorIndexOfHeight4);
          _tmpThumbxLarge.setHeight(_tmpHeight_4);
          final String _tmpOriginIP5;
          _tmpOriginIP5 = _cursor.getString(_cursorIndexOfOriginIP5);
          _tmpThumbxLarge.setOriginIP(_tmpOriginIP5);
        }
        _item.setThumbxLarge(_tmpThumbxLarge);
        final AlbumItem.GPSInfo _tmpGpsInfo;
        // GPS info is null only when the flag and both coordinates are NULL. A stored object
        // always has its 0/1 flag, so it always comes back as an object.
        if (_cursor.isNull(_cursorIndexOfIsGpsSet) && _cursor.isNull(_cursorIndexOfLatitude)
            && _cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpGpsInfo = null;
        } else {
          _tmpGpsInfo = new AlbumItem.GPSInfo();
          final boolean _tmpIsGpsSet;
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsGpsSet);
          _tmpIsGpsSet = _tmp_7 != 0;
          _tmpGpsInfo.setIsGpsSet(_tmpIsGpsSet);
          final double _tmpLatitude;
          // Coordinates are read with getDouble, matching the bindDouble calls on write, so their
          // precision is preserved.
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
          _tmpGpsInfo.setLatitude(_tmpLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
          _tmpGpsInfo.setLongitude(_tmpLongitude);
        }
        _item.setGpsInfo(_tmpGpsInfo);
        final BasicItem _tmpOriginalBasicItem;
        // The basic item is null when all seven of its columns are NULL. That also covers an item
        // written with all-null values, which therefore comes back as null instead of an empty
        // BasicItem.
        if (_cursor.isNull(_cursorIndexOfType1) && _cursor.isNull(_cursorIndexOfName1)
            && _cursor.isNull(_cursorIndexOfId1) && _cursor.isNull(_cursorIndexOfInfo)
            && _cursor.isNull(_cursorIndexOfAdditional) && _cursor.isNull(_cursorIndexOfThumbnailStatus)
            && _cursor.isNull(_cursorIndexOfPublicShareUrl1)) {
          _tmpOriginalBasicItem = null;
        } else {
          _tmpOriginalBasicItem = new BasicItem();
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfType1);
          _tmpOriginalBasicItem.setType(_tmpType_1);
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfName1);
          _tmpOriginalBasicItem.setName(_tmpName_1);
          final String _tmpId_1;
          _tmpId_1 = _cursor.getString(_cursorIndexOfId1);
          _tmpOriginalBasicItem.setId(_tmpId_1);
          // info and additional are rebuilt from their stored strings by RoomConverters, the
          // reverse of the conversions done in the bind methods.
          _tmpOriginalBasicItem.setInfo(RoomConverters.stringToItemInfo(_cursor.getString(_cursorIndexOfInfo)));
          _tmpOriginalBasicItem.setAdditional(RoomConverters.stringToAdditional(_cursor.getString(_cursorIndexOfAdditional)));
          final String _tmpThumbnail_status;
          _tmpThumbnail_status = _cursor.getString(_cursorIndexOfThumbnailStatus);
          _tmpOriginalBasicItem.setThumbnail_status(_tmpThumbnail_status);
          final String _tmpPublic_share_url;
          _tmpPublic_share_url = _cursor.getString(_cursorIndexOfPublicShareUrl1);
          _tmpOriginalBasicItem.setPublic_share_url(_tmpPublic_share_url);
        }
        _item.setOriginalBasicItem(_tmpOriginalBasicItem);
        final AlbumItem.PhotoExifInfo _tmpPhotoExif;
        // EXIF data is null when all six of its columns are NULL; otherwise each of the six
        // strings is copied as stored.
        if (_cursor.isNull(_cursorIndexOfTakendate) && _cursor.isNull(_cursorIndexOfCamera)
            && _cursor.isNull(_cursorIndexOfCameraModel) && _cursor.isNull(_cursorIndexOfExposure)
            && _cursor.isNull(_cursorIndexOfAperture) && _cursor.isNull(_cursorIndexOfIso)) {
          _tmpPhotoExif = null;
        } else {
          _tmpPhotoExif = new AlbumItem.PhotoExifInfo();
          final String _tmpTakendate;
          _tmpTakendate = _cursor.getString(_cursorIndexOfTakendate);
          _tmpPhotoExif.setTakendate(_tmpTakendate);
          final String _tmpCamera;
          _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
          _tmpPhotoExif.setCamera(_tmpCamera);
          final String _tmpCamera_model;
          _tmpCamera_model = _cursor.getString(_cursorIndexOfCameraModel);
          _tmpPhotoExif.setCamera_model(_tmpCamera_model);
          final String _tmpExposure;
          _tmpExposure = _cursor.getString(_cursorIndexOfExposure);
          _tmpPhotoExif.setExposure(_tmpExposure);
          final String _tmpAperture;
          _tmpAperture = _cursor.getString(_cursorIndexOfAperture);
          _tmpPhotoExif.setAperture(_tmpAperture);
          final String _tmpIso;
          _tmpIso = _cursor.getString(_cursorIndexOfIso);
          _tmpPhotoExif.setIso(_tmpIso);
        }
        _item.setPhotoExif(_tmpPhotoExif);
        // Each finished item is appended in cursor order, so the list follows the order of the
        // rows returned.
        _result.add(_item);
      }
      // The list is returned from inside the try block; the finally block still runs afterwards to
      // free the cursor and the query.
      return _result;
    } finally {
      // The cursor is closed before the query object is returned to the pool, and both happen even
      // when a column lookup or a converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows whose parentId equals the argument, each built exactly as in getAll. A null
   * argument compares as `parentId = NULL`, which never matches, so it yields an empty list
   * instead of the rows with no parent.
   */
  @Override
  public List<ImageItem> getPhotosByParentId(final String parentId) {
    final String _sql = "SELECT * FROM imageitem WHERE parentId =?";
    // Pooled query object sized for one argument; the argument is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null parentId is bound as NULL rather than skipped, so the placeholder is always filled.
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    // The query runs outside any transaction, like the other readers.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, as in getAll, and a missing column throws
      // before any row is read.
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
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("thumbSmallurl");
      final int _cursorIndexOfCachePath = _cursor.getColumnIndexOrThrow("thumbSmallcachePath");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("thumbSmallwidth");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("thumbSmallheight");
      final int _cursorIndexOfOriginIP1 = _cursor.getColumnIndexOrThrow("thumbSmalloriginIP");
      final int _cursorIndexOfUrl1 = _cursor.getColumnIndexOrThrow("thumbMediumurl");
      final int _cursorIndexOfCachePath1 = _cursor.getColumnIndexOrThrow("thumbMediumcachePath");
      final int _cursorIndexOfWidth1 = _cursor.getColumnIndexOrThrow("thumbMediumwidth");
      final int _cursorIndexOfHeight1 = _cursor.getColumnIndexOrThrow("thumbMediumheight");
      final int _cursorIndexOfOriginIP2 = _cursor.getColumnIndexOrThrow("thumbMediumoriginIP");
      final int _cursorIndexOfUrl2 = _cursor.getColumnIndexOrThrow("thumbBigurl");
      final int _cursorIndexOfCachePath2 = _cursor.getColumnIndexOrThrow("thumbBigcachePath");
      final int _cursorIndexOfWidth2 = _cursor.getColumnIndexOrThrow("thumbBigwidth");
      final int _cursorIndexOfHeight2 = _cursor.getColumnIndexOrThrow("thumbBigheight");
      final int _cursorIndexOfOriginIP3 = _cursor.getColumnIndexOrThrow("thumbBigoriginIP");
      final int _cursorIndexOfUrl3 = _cursor.getColumnIndexOrThrow("thumbLargeurl");
      final int _cursorIndexOfCachePath3 = _cursor.getColumnIndexOrThrow("thumbLargecachePath");
      final int _cursorIndexOfWidth3 = _cursor.getColumnIndexOrThrow("thumbLargewidth");
      final int _cursorIndexOfHeight3 = _cursor.getColumnIndexOrThrow("thumbLargeheight");
      final int _cursorIndexOfOriginIP4 = _cursor.getColumnIndexOrThrow("thumbLargeoriginIP");
      final int _cursorIndexOfUrl4 = _cursor.getColumnIndexOrThrow("thumbxLargeurl");
      final int _cursorIndexOfCachePath4 = _cursor.getColumnIndexOrThrow("thumbxLargecachePath");
      final int _cursorIndexOfWidth4 = _cursor.getColumnIndexOrThrow("thumbxLargewidth");
      final int _cursorIndexOfHeight4 = _cursor.getColumnIndexOrThrow("thumbxLargeheight");
      final int _cursorIndexOfOriginIP5 = _cursor.getColumnIndexOrThrow("thumbxLargeoriginIP");
      final int _cursorIndexOfIsGpsSet = _cursor.getColumnIndexOrThrow("GPSInfoisGpsSet");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("GPSInfolatitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("GPSInfolongitude");
      final int _cursorIndexOfType1 = _cursor.getColumnIndexOrThrow("originalBasicItemtype");
      final int _cursorIndexOfName1 = _cursor.getColumnIndexOrThrow("originalBasicItemname");
      final int _cursorIndexOfId1 = _cursor.getColumnIndexOrThrow("originalBasicItemid");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("originalBasicIteminfo");
      final int _cursorIndexOfAdditional = _cursor.getColumnIndexOrThrow("originalBasicItemadditional");
      final int _cursorIndexOfThumbnailStatus = _cursor.getColumnIndexOrThrow("originalBasicItemthumbnail_status");
      final int _cursorIndexOfPublicShareUrl1 = _cursor.getColumnIndexOrThrow("originalBasicItempublic_share_url");
      final int _cursorIndexOfTakendate = _cursor.getColumnIndexOrThrow("photoExiftakendate");
      final int _cursorIndexOfCamera = _cursor.getColumnIndexOrThrow("photoExifcamera");
      final int _cursorIndexOfCameraModel = _cursor.getColumnIndexOrThrow("photoExifcamera_model");
      final int _cursorIndexOfExposure = _cursor.getColumnIndexOrThrow("photoExifexposure");
      final int _cursorIndexOfAperture = _cursor.getColumnIndexOrThrow("photoExifaperture");
      final int _cursorIndexOfIso = _cursor.getColumnIndexOrThrow("photoExifiso");
      // Presized to the number of matching rows; an id with no children leaves the list empty.
      final List<ImageItem> _result = new ArrayList<ImageItem>(_cursor.getCount());
      // Each matching row becomes one ImageItem, in the order SQLite returns them, since the query
      // has no ORDER BY.
      while(_cursor.moveToNext()) {
        final ImageItem _item;
        _item = new ImageItem();
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        _item.setParentId(_tmpParentId);
        final int _tmpThumbResId;
        _tmpThumbResId = _cursor.getInt(_cursorIndexOfThumbResId);
        _item.setThumbResId(_tmpThumbResId);
        final String _tmpPublicShareUrl;
        _tmpPublicShareUrl = _cursor.getString(_cursorIndexOfPublicShareUrl);
        _item.setPublicShareUrl(_tmpPublicShareUrl);
        final String _tmpOriginIP;
        _tmpOriginIP = _cursor.getString(_cursorIndexOfOriginIP);
        _item.setOriginIP(_tmpOriginIP);
        final String _tmpThumbStatus;
        _tmpThumbStatus = _cursor.getString(_cursorIndexOfThumbStatus);
        _item.setThumbStatus(_tmpThumbStatus);
        // Flags come back as true for any non-zero stored value, as in getAll.
        final boolean _tmpDirty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirty);
        _tmpDirty = _tmp != 0;
        _item.setDirty(_tmpDirty);
        final String _tmpFile_location;
        _tmpFile_location = _cursor.getString(_cursorIndexOfFileLocation);
        _item.setFile_location(_tmpFile_location);
        final String _tmpSig;
        _tmpSig = _cursor.getString(_cursorIndexOfSig);
        _item.setSig(_tmpSig);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _item.setDir(_tmpDir);
        final boolean _tmpIsUploadable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUploadable);
        _tmpIsUploadable = _tmp_1 != 0;
        _item.setUploadable(_tmpIsUploadable);
        final boolean _tmpIsManager;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsManager);
        _tmpIsManager = _tmp_2 != 0;
        _item.setManager(_tmpIsManager);
        final boolean _tmpIsMostRecent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_3 != 0;
        _item.setMostRecent(_tmpIsMostRecent);
        final int _tmpItemCount;
        _tmpItemCount = _cursor.getInt(_cursorIndexOfItemCount);
        _item.setItemCount(_tmpItemCount);
        final int _tmpSubAlbumCount;
        _tmpSubAlbumCount = _cursor.getInt(_cursorIndexOfSubAlbumCount);
        _item.setSubAlbumCount(_tmpSubAlbumCount);
        final int _tmpPermissionType;
        _tmpPermissionType = _cursor.getInt(_cursorIndexOfPermissionType);
        _item.setPermissionType(_tmpPermissionType);
        final String _tmpAlbumPass;
        _tmpAlbumPass = _cursor.getString(_cursorIndexOfAlbumPass);
        _item.setAlbumPass(_tmpAlbumPass);
        final int _tmpLoadedPages;
        _tmpLoadedPages = _cursor.getInt(_cursorIndexOfLoadedPages);
        _item.setLoadedPages(_tmpLoadedPages);
        final boolean _tmpIsSmartAlbum;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSmartAlbum);
        _tmpIsSmartAlbum = _tmp_4 != 0;
        _item.setSmartAlbum(_tmpIsSmartAlbum);
        final boolean _tmpIsSharedAlbum;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSharedAlbum);
        _tmpIsSharedAlbum = _tmp_5 != 0;
        _item.setSharedAlbum(_tmpIsSharedAlbum);
        final String _tmpSharePath;
        _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
        _item.setSharePath(_tmpSharePath);
        final String _tmpCategoryType;
        _tmpCategoryType = _cursor.getString(_cursorIndexOfCategoryType);
        _item.setCategoryType(_tmpCategoryType);
        final String _tmpFullPath;
        _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        _item.setFullPath(_tmpFullPath);
        final String _tmpPublicShareStatus;
        _tmpPublicShareStatus = _cursor.getString(_cursorIndexOfPublicShareStatus);
        _item.setPublicShareStatus(_tmpPublicShareStatus);
        final boolean _tmpIsPublicSharedAlbum;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublicSharedAlbum);
        _tmpIsPublicSharedAlbum = _tmp_6 != 0;
        _item.setPublicSharedAlbum(_tmpIsPublicSharedAlbum);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final int _tmpResolutionX;
        _tmpResolutionX = _cursor.getInt(_cursorIndexOfResolutionX);
        _item.setResolutionX(_tmpResolutionX);
        final int _tmpResolutionY;
        _tmpResolutionY = _cursor.getInt(_cursorIndexOfResolutionY);
        _item.setResolutionY(_tmpResolutionY);
        final String _tmpTimeTaken;
        _tmpTimeTaken = _cursor.getString(_cursorIndexOfTimeTaken);
        _item.setTimeTaken(_tmpTimeTaken);
        final String _tmpTimeCreate;
        _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
        _item.setTimeCreate(_tmpTimeCreate);
        // Timestamps and size are read as longs so values beyond the int range are kept.
        final long _tmpTimeTakenTimeStamp;
        _tmpTimeTakenTimeStamp = _cursor.getLong(_cursorIndexOfTimeTakenTimeStamp);
        _item.setTimeTakenTimeStamp(_tmpTimeTakenTimeStamp);
        final long _tmpTimeCreateTimeStamp;
        _tmpTimeCreateTimeStamp = _cursor.getLong(_cursorIndexOfTimeCreateTimeStamp);
        _item.setTimeCreateTimeStamp(_tmpTimeCreateTimeStamp);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        // The converters rebuild the video link, quality and codec values from their stored text.
        _item.setVideoLink(RoomConverters.stringToVideoLinkList(_cursor.getString(_cursorIndexOfVideoLink)));
        _item.setVideoQuality(RoomConverters.stringToVideoQualityList(_cursor.getString(_cursorIndexOfVideoQuality)));
        _item.setVideoCodec(RoomConverters.stringToVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec)));
        final AlbumItem.Thumb _tmpThumbSmall;
        // Each thumbnail object is rebuilt only when one of its five columns holds a value, and
        // stays null when all five are NULL.
        if (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfCachePath)
            && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight)
            && _cursor.isNull(_cursorIndexOfOriginIP1)) {
          _tmpThumbSmall = null;
        } else {
          _tmpThumbSmall = new AlbumItem.Thumb();
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          _tmpThumbSmall.setUrl(_tmpUrl);
          final String _tmpCachePath;
          _tmpCachePath = _cursor.getString(_cursorIndexOfCachePath);
          _tmpThumbSmall.setCachePath(_tmpCachePath);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
          _tmpThumbSmall.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
          _tmpThumbSmall.setHeight(_tmpHeight);
          final String _tmpOriginIP1;
          _tmpOriginIP1 = _cursor.getString(_cursorIndexOfOriginIP1);
          _tmpThumbSmall.setOriginIP(_tmpOriginIP1);
        }
        _item.setThumbSmall(_tmpThumbSmall);
        final AlbumItem.Thumb _tmpThumbMedium;
        if (_cursor.isNull(_cursorIndexOfUrl1) && _cursor.isNull(_cursorIndexOfCachePath1)
            && _cursor.isNull(_cursorIndexOfWidth1) && _cursor.isNull(_cursorIndexOfHeight1)
            && _cursor.isNull(_cursorIndexOfOriginIP2)) {
          _tmpThumbMedium = null;
        } else {
          _tmpThumbMedium = new AlbumItem.Thumb();
          final String _tmpUrl_1;
          _tmpUrl_1 = _cursor.getString(_cursorIndexOfUrl1);
          _tmpThumbMedium.setUrl(_tmpUrl_1);
          final String _tmpCachePath_1;
          _tmpCachePath_1 = _cursor.getString(_cursorIndexOfCachePath1);
          _tmpThumbMedium.setCachePath(_tmpCachePath_1);
          final int _tmpWidth_1;
          _tmpWidth_1 = _cursor.getInt(_cursorIndexOfWidth1);
          _tmpThumbMedium.setWidth(_tmpWidth_1);
          final int _tmpHeight_1;
          _tmpHeight_1 = _cursor.getInt(_cursorIndexOfHeight1);
          _tmpThumbMedium.setHeight(_tmpHeight_1);
          final String _tmpOriginIP2;
          _tmpOriginIP2 = _cursor.getString(_cursorIndexOfOriginIP2);
          _tmpThumbMedium.setOriginIP(_tmpOriginIP2);
        }
        _item.setThumbMedium(_tmpThumbMedium);
        final AlbumItem.Thumb _tmpThumbBig;
        if (_cursor.isNull(_cursorIndexOfUrl2) && _cursor.isNull(_cursorIndexOfCachePath2)
            && _cursor.isNull(_cursorIndexOfWidth2) && _cursor.isNull(_cursorIndexOfHeight2)
            && _cursor.isNull(_cursorIndexOfOriginIP3)) {
          _tmpThumbBig = null;
        } else {
          _tmpThumbBig = new AlbumItem.Thumb();
          final String _tmpUrl_2;
          _tmpUrl_2 = _cursor.getString(_cursorIndexOfUrl2);
          _tmpThumbBig.setUrl(_tmpUrl_2);
          final String _tmpCachePath_2;
          _tmpCachePath_2 = _cursor.getString(_cursorIndexOfCachePath2);
          _tmpThumbBig.setCachePath(_tmpCachePath_2);
          final int _tmpWidth_2;
          _tmpWidth_2 = _cursor.getInt(_cursorIndexOfWidth2);
          _tmpThumbBig.setWidth(_tmpWidth_2);
          final int _tmpHeight_2;
          _tmpHeight_2 = _cursor.getInt(_cursorIndexOfHeight2);
          _tmpThumbBig.setHeight(_tmpHeight_2);
          final String _tmpOriginIP3;
          _tmpOriginIP3 = _cursor.getString(_cursorIndexOfOriginIP3);
          _tmpThumbBig.setOriginIP(_tmpOriginIP3);
        }
        _item.setThumbBig(_tmpThumbBig);
        final AlbumItem.Thumb _tmpThumbLarge;
        if (_cursor.isNull(_cursorIndexOfUrl3) && _cursor.isNull(_cursorIndexOfCachePath3)
            && _cursor.isNull(_cursorIndexOfWidth3) && _cursor.isNull(_cursorIndexOfHeight3)
            && _cursor.isNull(_cursorIndexOfOriginIP4)) {
          _tmpThumbLarge = null;
        } else {
          _tmpThumbLarge = new AlbumItem.Thumb();
          final String _tmpUrl_3;
          _tmpUrl_3 = _cursor.getString(_cursorIndexOfUrl3);
          _tmpThumbLarge.setUrl(_tmpUrl_3);
          final String _tmpCachePath_3;
          _tmpCachePath_3 = _cursor.getString(_cursorIndexOfCachePath3);
          _tmpThumbLarge.setCachePath(_tmpCachePath_3);
          final int _tmpWidth_3;
          _tmpWidth_3 = _cursor.getInt(_cursorIndexOfWidth3);
          _tmpThumbLarge.setWidth(_tmpWidth_3);
          final int _tmpHeight_3;
          _tmpHeight_3 = _cursor.getInt(_cursorIndexOfHeight3);
          _tmpThumbLarge.setHeight(_tmpHeight_3);
          final String _tmpOriginIP4;
          _tmpOriginIP4 = _cursor.getString(_cursorIndexOfOriginIP4);
          _tmpThumbLarge.setOriginIP(_tmpOriginIP4);
        }
        _item.setThumbLarge(_tmpThumbLarge);
        final AlbumItem.Thumb _tmpThumbxLarge;
        if (_cursor.isNull(_cursorIndexOfUrl4) && _cursor.isNull(_cursorIndexOfCachePath4)
            && _cursor.isNull(_cursorIndexOfWidth4) && _cursor.isNull(_cursorIndexOfHeight4)
            && _cursor.isNull(_cursorIndexOfOriginIP5)) {
          _tmpThumbxLarge = null;
        } else {
          _tmpThumbxLarge = new AlbumItem.Thumb();
          final String _tmpUrl_4;
          _tmpUrl_4 = _cursor.getString(_cursorIndexOfUrl4);
          _tmpThumbxLarge.setUrl(_tmpUrl_4);
          final String _tmpCachePath_4;
          _tmpCachePath_4 = _cursor.getString(_cursorIndexOfCachePath4);
          _tmpThumbxLarge.setCachePath(_tmpCachePath_4);
          final int _tmpWidth_4;
          _tmpWidth_4 = _cursor.getInt(_cursorIndexOfWidth4);
          _tmpThumbxLarge.setWidth(_tmpWidth_4);
          final int _tmpHeight_4;
          _tmpHeight_4 = _cursor.getInt(_cursorIndexOfHeight4);
          _tmpThumbxLarge.setHeight(_tmpHeight_4);
          final String _tmpOriginIP5;
          _tmpOriginIP5 = _cursor.getString(_cursorIndexOfOriginIP5);
          _tmpThumbxLarge.setOriginIP(_tmpOriginIP5);
        }
        _item.setThumbxLarge(_tmpThumbxLarge);
        final AlbumItem.GPSInfo _tmpGpsInfo;
        // GPS info comes back as null only when all three GPS columns are NULL.
        if (_cursor.isNull(_cursorIndexOfIsGpsSet) && _cursor.isNull(_cursorIndexOfLatitude)
            && _cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpGpsInfo = null;
        } else {
          _tmpGpsInfo = new AlbumItem.GPSInfo();
          final boolean _tmpIsGpsSet;
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsGpsSet);
          _tmpIsGpsSet = _tmp_7 != 0;
          _tmpGpsInfo.setIsGpsSet(_tmpIsGpsSet);
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
          _tmpGpsInfo.setLatitude(_tmpLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
          _tmpGpsInfo.setLongitude(_tmpLongitude);
        }
        _item.setGpsInfo(_tmpGpsInfo);
        final BasicItem _tmpOriginalBasicItem;
        // The basic item comes back as null when all seven of its columns are NULL.
        if (_cursor.isNull(_cursorIndexOfType1) && _cursor.isNull(_cursorIndexOfName1)
            && _cursor.isNull(_cursorIndexOfId1) && _cursor.isNull(_cursorIndexOfInfo)
            && _cursor.isNull(_cursorIndexOfAdditional) && _cursor.isNull(_cursorIndexOfThumbnailStatus)
            && _cursor.isNull(_cursorIndexOfPublicShareUrl1)) {
          _tmpOriginalBasicItem = null;
        } else {
          _tmpOriginalBasicItem = new BasicItem();
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfType1);
          _tmpOriginalBasicItem.setType(_tmpType_1);
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfName1);
          _tmpOriginalBasicItem.setName(_tmpName_1);
          final String _tmpId_1;
          _tmpId_1 = _cursor.getString(_cursorIndexOfId1);
          _tmpOriginalBasicItem.setId(_tmpId_1);
          _tmpOriginalBasicItem.setInfo(RoomConverters.stringToItemInfo(_cursor.getString(_cursorIndexOfInfo)));
          _tmpOriginalBasicItem.setAdditional(RoomConverters.stringToAdditional(_cursor.getString(_cursorIndexOfAdditional)));
          final String _tmpThumbnail_status;
          _tmpThumbnail_status = _cursor.getString(_cursorIndexOfThumbnailStatus);
          _tmpOriginalBasicItem.setThumbnail_status(_tmpThumbnail_status);
          final String _tmpPublic_share_url;
          _tmpPublic_share_url = _cursor.getString(_cursorIndexOfPublicShareUrl1);
          _tmpOriginalBasicItem.setPublic_share_url(_tmpPublic_share_url);
        }
        _item.setOriginalBasicItem(_tmpOriginalBasicItem);
        final AlbumItem.PhotoExifInfo _tmpPhotoExif;
        // EXIF data comes back as null when all six of its columns are NULL.
        if (_cursor.isNull(_cursorIndexOfTakendate) && _cursor.isNull(_cursorIndexOfCamera)
            && _cursor.isNull(_cursorIndexOfCameraModel) && _cursor.isNull(_cursorIndexOfExposure)
            && _cursor.isNull(_cursorIndexOfAperture) && _cursor.isNull(_cursorIndexOfIso)) {
          _tmpPhotoExif = null;
        } else {
          _tmpPhotoExif = new AlbumItem.PhotoExifInfo();
          final String _tmpTakendate;
          _tmpTakendate = _cursor.getString(_cursorIndexOfTakendate);
          _tmpPhotoExif.setTakendate(_tmpTakendate);
          final String _tmpCamera;
          _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
          _tmpPhotoExif.setCamera(_tmpCamera);
          final String _tmpCamera_model;
          _tmpCamera_model = _cursor.getString(_cursorIndexOfCameraModel);
          _tmpPhotoExif.setCamera_model(_tmpCamera_model);
          final String _tmpExposure;
          _tmpExposure = _cursor.getString(_cursorIndexOfExposure);
          _tmpPhotoExif.setExposure(_tmpExposure);
          final String _tmpAperture;
          _tmpAperture = _cursor.getString(_cursorIndexOfAperture);
          _tmpPhotoExif.setAperture(_tmpAperture);
          final String _tmpIso;
          _tmpIso = _cursor.getString(_cursorIndexOfIso);
          _tmpPhotoExif.setIso(_tmpIso);
        }
        _item.setPhotoExif(_tmpPhotoExif);
        _result.add(_item);
      }
      // Returns the filled list, which is never null.
      return _result;
    } finally {
      // Frees the cursor and then the pooled query, whether or not an exception occurred.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single item by id and builds a full ImageItem, or returns null when no row has that
   * id. If several rows did share the id, only the one the cursor returns first is used.
   */
  @Override
  public ImageItem getAlbumByAlbumId(final String id) {
    // Same column set as getAll, filtered by id. A null id binds NULL and so finds nothing, giving
    // a null result.
    final String _sql = "SELECT * FROM imageitem WHERE id =?";
    // Pooled query object with one argument, released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id placeholder is always bound, either to NULL or to the given text.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The read runs outside a transaction, like the other readers.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved by name, exactly as in the list readers, before the cursor is moved.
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
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("thumbSmallurl");
      final int _cursorIndexOfCachePath = _cursor.getColumnIndexOrThrow("thumbSmallcachePath");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("thumbSmallwidth");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("thumbSmallheight");
      final int _cursorIndexOfOriginIP1 = _cursor.getColumnIndexOrThrow("thumbSmalloriginIP");
      final int _cursorIndexOfUrl1 = _cursor.getColumnIndexOrThrow("thumbMediumurl");
      final int _cursorIndexOfCachePath1 = _cursor.getColumnIndexOrThrow("thumbMediumcachePath");
      final int _cursorIndexOfWidth1 = _cursor.getColumnIndexOrThrow("thumbMediumwidth");
      final int _cursorIndexOfHeight1 = _cursor.getColumnIndexOrThrow("thumbMediumheight");
      final int _cursorIndexOfOriginIP2 = _cursor.getColumnIndexOrThrow("thumbMediumoriginIP");
      final int _cursorIndexOfUrl2 = _cursor.getColumnIndexOrThrow("thumbBigurl");
      final int _cursorIndexOfCachePath2 = _cursor.getColumnIndexOrThrow("thumbBigcachePath");
      final int _cursorIndexOfWidth2 = _cursor.getColumnIndexOrThrow("thumbBigwidth");
      final int _cursorIndexOfHeight2 = _cursor.getColumnIndexOrThrow("thumbBigheight");
      final int _cursorIndexOfOriginIP3 = _cursor.getColumnIndexOrThrow("thumbBigoriginIP");
      final int _cursorIndexOfUrl3 = _cursor.getColumnIndexOrThrow("thumbLargeurl");
      final int _cursorIndexOfCachePath3 = _cursor.getColumnIndexOrThrow("thumbLargecachePath");
      final int _cursorIndexOfWidth3 = _cursor.getColumnIndexOrThrow("thumbLargewidth");
      final int _cursorIndexOfHeight3 = _cursor.getColumnIndexOrThrow("thumbLargeheight");
      final int _cursorIndexOfOriginIP4 = _cursor.getColumnIndexOrThrow("thumbLargeoriginIP");
      final int _cursorIndexOfUrl4 = _cursor.getColumnIndexOrThrow("thumbxLargeurl");
      final int _cursorIndexOfCachePath4 = _cursor.getColumnIndexOrThrow("thumbxLargecachePath");
      final int _cursorIndexOfWidth4 = _cursor.getColumnIndexOrThrow("thumbxLargewidth");
      final int _cursorIndexOfHeight4 = _cursor.getColumnIndexOrThrow("thumbxLargeheight");
      final int _cursorIndexOfOriginIP5 = _cursor.getColumnIndexOrThrow("thumbxLargeoriginIP");
      final int _cursorIndexOfIsGpsSet = _cursor.getColumnIndexOrThrow("GPSInfoisGpsSet");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("GPSInfolatitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("GPSInfolongitude");
      final int _cursorIndexOfType1 = _cursor.getColumnIndexOrThrow("originalBasicItemtype");
      final int _cursorIndexOfName1 = _cursor.getColumnIndexOrThrow("originalBasicItemname");
      final int _cursorIndexOfId1 = _cursor.getColumnIndexOrThrow("originalBasicItemid");
      final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("originalBasicIteminfo");
      final int _cursorIndexOfAdditional = _cursor.getColumnIndexOrThrow("originalBasicItemadditional");
      final int _cursorIndexOfThumbnailStatus = _cursor.getColumnIndexOrThrow("originalBasicItemthumbnail_status");
      final int _cursorIndexOfPublicShareUrl1 = _cursor.getColumnIndexOrThrow("originalBasicItempublic_share_url");
      final int _cursorIndexOfTakendate = _cursor.getColumnIndexOrThrow("photoExiftakendate");
      final int _cursorIndexOfCamera = _cursor.getColumnIndexOrThrow("photoExifcamera");
      final int _cursorIndexOfCameraModel = _cursor.getColumnIndexOrThrow("photoExifcamera_model");
      final int _cursorIndexOfExposure = _cursor.getColumnIndexOrThrow("photoExifexposure");
      final int _cursorIndexOfAperture = _cursor.getColumnIndexOrThrow("photoExifaperture");
      final int _cursorIndexOfIso = _cursor.getColumnIndexOrThrow("photoExifiso");
      // The result is declared final and set on both branches, so every path either fills it or
      // sets it to null.
      final ImageItem _result;
      // moveToFirst is false for an empty result, which leads to null below. When true, only that
      // first row is read.
      if(_cursor.moveToFirst()) {
        _result = new ImageItem();
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _result.setDesc(_tmpDesc);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpParentId;
        _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        _result.setParentId(_tmpParentId);
        final int _tmpThumbResId;
        _tmpThumbResId = _cursor.getInt(_cursorIndexOfThumbResId);
        _result.setThumbResId(_tmpThumbResId);
        final String _tmpPublicShareUrl;
        _tmpPublicShareUrl = _cursor.getString(_cursorIndexOfPublicShareUrl);
        _result.setPublicShareUrl(_tmpPublicShareUrl);
        final String _tmpOriginIP;
        _tmpOriginIP = _cursor.getString(_cursorIndexOfOriginIP);
        _result.setOriginIP(_tmpOriginIP);
        final String _tmpThumbStatus;
        _tmpThumbStatus = _cursor.getString(_cursorIndexOfThumbStatus);
        _result.setThumbStatus(_tmpThumbStatus);
        // Flags are decoded with != 0, so 1 and any other non-zero stored value read as true.
        final boolean _tmpDirty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirty);
        _tmpDirty = _tmp != 0;
        _result.setDirty(_tmpDirty);
        final String _tmpFile_location;
        _tmpFile_location = _cursor.getString(_cursorIndexOfFileLocation);
        _result.setFile_location(_tmpFile_location);
        final String _tmpSig;
        _tmpSig = _cursor.getString(_cursorIndexOfSig);
        _result.setSig(_tmpSig);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _result.setDir(_tmpDir);
        final boolean _tmpIsUploadable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUploadable);
        _tmpIsUploadable = _tmp_1 != 0;
        _result.setUploadable(_tmpIsUploadable);
        final boolean _tmpIsManager;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsManager);
        _tmpIsManager = _tmp_2 != 0;
        _result.setManager(_tmpIsManager);
        final boolean _tmpIsMostRecent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_3 != 0;
        _result.setMostRecent(_tmpIsMostRecent);
        final int _tmpItemCount;
        _tmpItemCount = _cursor.getInt(_cursorIndexOfItemCount);
        _result.setItemCount(_tmpItemCount);
        final int _tmpSubAlbumCount;
        _tmpSubAlbumCount = _cursor.getInt(_cursorIndexOfSubAlbumCount);
        _result.setSubAlbumCount(_tmpSubAlbumCount);
        final int _tmpPermissionType;
        _tmpPermissionType = _cursor.getInt(_cursorIndexOfPermissionType);
        _result.setPermissionType(_tmpPermissionType);
        final String _tmpAlbumPass;
        _tmpAlbumPass = _cursor.getString(_cursorIndexOfAlbumPass);
        _result.setAlbumPass(_tmpAlbumPass);
        final int _tmpLoadedPages;
        _tmpLoadedPages = _cursor.getInt(_cursorIndexOfLoadedPages);
        _result.setLoadedPages(_tmpLoadedPages);
        final boolean _tmpIsSmartAlbum;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSmartAlbum);
        _tmpIsSmartAlbum = _tmp_4 != 0;
        _result.setSmartAlbum(_tmpIsSmartAlbum);
        final boolean _tmpIsSharedAlbum;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSharedAlbum);
        _tmpIsSharedAlbum = _tmp_5 != 0;
        _result.setSharedAlbum(_tmpIsSharedAlbum);
        final String _tmpSharePath;
        _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
        _result.setSharePath(_tmpSharePath);
        final String _tmpCategoryType;
        _tmpCategoryType = _cursor.getString(_cursorIndexOfCategoryType);
        _result.setCategoryType(_tmpCategoryType);
        final String _tmpFullPath;
        _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        _result.setFullPath(_tmpFullPath);
        final String _tmpPublicShareStatus;
        _tmpPublicShareStatus = _cursor.getString(_cursorIndexOfPublicShareStatus);
        _result.setPublicShareStatus(_tmpPublicShareStatus);
        final boolean _tmpIsPublicSharedAlbum;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublicSharedAlbum);
        _tmpIsPublicSharedAlbum = _tmp_6 != 0;
        _result.setPublicSharedAlbum(_tmpIsPublicSharedAlbum);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        _result.setRating(_tmpRating);
        final int _tmpResolutionX;
        _tmpResolutionX = _cursor.getInt(_cursorIndexOfResolutionX);
        _result.setResolutionX(_tmpResolutionX);
        final int _tmpResolutionY;
        _tmpResolutionY = _cursor.getInt(_cursorIndexOfResolutionY);
        _result.setResolutionY(_tmpResolutionY);
        final String _tmpTimeTaken;
        _tmpTimeTaken = _cursor.getString(_cursorIndexOfTimeTaken);
        _result.setTimeTaken(_tmpTimeTaken);
        final String _tmpTimeCreate;
        _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
        _result.setTimeCreate(_tmpTimeCreate);
        // The timestamps and size come back as longs.
        final long _tmpTimeTakenTimeStamp;
        _tmpTimeTakenTimeStamp = _cursor.getLong(_cursorIndexOfTimeTakenTimeStamp);
        _result.setTimeTakenTimeStamp(_tmpTimeTakenTimeStamp);
        final long _tmpTimeCreateTimeStamp;
        _tmpTimeCreateTimeStamp = _cursor.getLong(_cursorIndexOfTimeCreateTimeStamp);
        _result.setTimeCreateTimeStamp(_tmpTimeCreateTimeStamp);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _result.setVideoUrl(_tmpVideoUrl);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        // The video link, quality and codec values are rebuilt through the same converters as in
        // getAll.
        _result.setVideoLink(RoomConverters.stringToVideoLinkList(_cursor.getString(_cursorIndexOfVideoLink)));
        _result.setVideoQuality(RoomConverters.stringToVideoQualityList(_cursor.getString(_cursorIndexOfVideoQuality)));
        _result.setVideoCodec(RoomConverters.stringToVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec)));
        final AlbumItem.Thumb _tmpThumbSmall;
        // The small thumbnail is rebuilt unless all five of its columns are NULL; the four later
        // sizes follow the same rule.
        if (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfCachePath)
            && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight)
            && _cursor.isNull(_cursorIndexOfOriginIP1)) {
          _tmpThumbSmall = null;
        } else {
          _tmpThumbSmall = new AlbumItem.Thumb();
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          _tmpThumbSmall.setUrl(_tmpUrl);
          final String _tmpCachePath;
          _tmpCachePath = _cursor.getString(_cursorIndexOfCachePath);
          _tmpThumbSmall.setCachePath(_tmpCachePath);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
          _tmpThumbSmall.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
          _tmpThumbSmall.setHeight(_tmpHeight);
          final String _tmpOriginIP1;
          _tmpOriginIP1 = _cursor.getString(_cursorIndexOfOriginIP1);
          _tmpThumbSmall.setOriginIP(_tmpOriginIP1);
        }
        _result.setThumbSmall(_tmpThumbSmall);
        final AlbumItem.Thumb _tmpThumbMedium;
        if (_cursor.isNull(_cursorIndexOfUrl1) && _cursor.isNull(_cursorIndexOfCachePath1)
            && _cursor.isNull(_cursorIndexOfWidth1) && _cursor.isNull(_cursorIndexOfHeight1)
            && _cursor.isNull(_cursorIndexOfOriginIP2)) {
          _tmpThumbMedium = null;
        } else {
          _tmpThumbMedium = new AlbumItem.Thumb();
          final String _tmpUrl_1;
          _tmpUrl_1 = _cursor.getString(_cursorIndexOfUrl1);
          _tmpThumbMedium.setUrl(_tmpUrl_1);
          final String _tmpCachePath_1;
          _tmpCachePath_1 = _cursor.getString(_cursorIndexOfCachePath1);
          _tmpThumbMedium.setCachePath(_tmpCachePath_1);
          final int _tmpWidth_1;
          _tmpWidth_1 = _cursor.getInt(_cursorIndexOfWidth1);
          _tmpThumbMedium.setWidth(_tmpWidth_1);
          final int _tmpHeight_1;
          _tmpHeight_1 = _cursor.getInt(_cursorIndexOfHeight1);
          _tmpThumbMedium.setHeight(_tmpHeight_1);
          final String _tmpOriginIP2;
          _tmpOriginIP2 = _cursor.getString(_cursorIndexOfOriginIP2);
          _tmpThumbMedium.setOriginIP(_tmpOriginIP2);
        }
        _result.setThumbMedium(_tmpThumbMedium);
        final AlbumItem.Thumb _tmpThumbBig;
        if (_cursor.isNull(_cursorIndexOfUrl2) && _cursor.isNull(_cursorIndexOfCachePath2)
            && _cursor.isNull(_cursorIndexOfWidth2) && _cursor.isNull(_cursorIndexOfHeight2)
            && _cursor.isNull(_cursorIndexOfOriginIP3)) {
          _tmpThumbBig = null;
        } else {
          _tmpThumbBig = new AlbumItem.Thumb();
          final String _tmpUrl_2;
          _tmpUrl_2 = _cursor.getString(_cursorIndexOfUrl2);
          _tmpThumbBig.setUrl(_tmpUrl_2);
          final String _tmpCachePath_2;
          _tmpCachePath_2 = _cursor.getString(_cursorIndexOfCachePath2);
          _tmpThumbBig.setCachePath(_tmpCachePath_2);
          final int _tmpWidth_2;
          _tmpWidth_2 = _cursor.getInt(_cursorIndexOfWidth2);
          _tmpThumbBig.setWidth(_tmpWidth_2);
          final int _tmpHeight_2;
          _tmpHeight_2 = _cursor.getInt(_cursorIndexOfHeight2);
          _tmpThumbBig.setHeight(_tmpHeight_2);
          final String _tmpOriginIP3;
          _tmpOriginIP3 = _cursor.getString(_cursorIndexOfOriginIP3);
          _tmpThumbBig.setOriginIP(_tmpOriginIP3);
        }
        _result.setThumbBig(_tmpThumbBig);
        final AlbumItem.Thumb _tmpThumbLarge;
        if (_cursor.isNull(_cursorIndexOfUrl3) && _cursor.isNull(_cursorIndexOfCachePath3)
            && _cursor.isNull(_cursorIndexOfWidth3) && _cursor.isNull(_cursorIndexOfHeight3)
            && _cursor.isNull(_cursorIndexOfOriginIP4)) {
          _tmpThumbLarge = null;
        } else {
          _tmpThumbLarge = new AlbumItem.Thumb();
          final String _tmpUrl_3;
          _tmpUrl_3 = _cursor.getString(_cursorIndexOfUrl3);
          _tmpThumbLarge.setUrl(_tmpUrl_3);
          final String _tmpCachePath_3;
          _tmpCachePath_3 = _cursor.getString(_cursorIndexOfCachePath3);
          _tmpThumbLarge.setCachePath(_tmpCachePath_3);
          final int _tmpWidth_3;
          _tmpWidth_3 = _cursor.getInt(_cursorIndexOfWidth3);
          _tmpThumbLarge.setWidth(_tmpWidth_3);
          final int _tmpHeight_3;
          _tmpHeight_3 = _cursor.getInt(_cursorIndexOfHeight3);
          _tmpThumbLarge.setHeight(_tmpHeight_3);
          final String _tmpOriginIP4;
          _tmpOriginIP4 = _cursor.getString(_cursorIndexOfOriginIP4);
          _tmpThumbLarge.setOriginIP(_tmpOriginIP4);
        }
        _result.setThumbLarge(_tmpThumbLarge);
        final AlbumItem.Thumb _tmpThumbxLarge;
        if (_cursor.isNull(_cursorIndexOfUrl4) && _cursor.isNull(_cursorIndexOfCachePath4)
            && _cursor.isNull(_cursorIndexOfWidth4) && _cursor.isNull(_cursorIndexOfHeight4)
            && _cursor.isNull(_cursorIndexOfOriginIP5)) {
          _tmpThumbxLarge = null;
        } else {
          _tmpThumbxLarge = new AlbumItem.Thumb();
          final String _tmpUrl_4;
          _tmpUrl_4 = _cursor.getString(_cursorIndexOfUrl4);
          _tmpThumbxLarge.setUrl(_tmpUrl_4);
          final String _tmpCachePath_4;
          _tmpCachePath_4 = _cursor.getString(_cursorIndexOfCachePath4);
          _tmpThumbxLarge.setCachePath(_tmpCachePath_4);
          final int _tmpWidth_4;
          _tmpWidth_4 = _cursor.getInt(_cursorIndexOfWidth4);
          _tmpThumbxLarge.setWidth(_tmpWidth_4);
          final int _tmpHeight_4;
          _tmpHeight_4 = _cursor.getInt(_cursorIndexOfHeight4);
          _tmpThumbxLarge.setHeight(_tmpHeight_4);
          final String _tmpOriginIP5;
          _tmpOriginIP5 = _cursor.getString(_cursorIndexOfOriginIP5);
          _tmpThumbxLarge.setOriginIP(_tmpOriginIP5);
        }
        _result.setThumbxLarge(_tmpThumbxLarge);
        final AlbumItem.GPSInfo _tmpGpsInfo;
        // GPS info is null only if all three of its columns are NULL.
        if (_cursor.isNull(_cursorIndexOfIsGpsSet) && _cursor.isNull(_cursorIndexOfLatitude)
            && _cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpGpsInfo = null;
        } else {
          _tmpGpsInfo = new AlbumItem.GPSInfo();
          final boolean _tmpIsGpsSet;
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsGpsSet);
          _tmpIsGpsSet = _tmp_7 != 0;
          _tmpGpsInfo.setIsGpsSet(_tmpIsGpsSet);
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
          _tmpGpsInfo.setLatitude(_tmpLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
          _tmpGpsInfo.setLongitude(_tmpLongitude);
        }
        _result.setGpsInfo(_tmpGpsInfo);
        final BasicItem _tmpOriginalBasicItem;
        // The basic item is null if all seven of its columns are NULL.
        if (_cursor.isNull(_cursorIndexOfType1) && _cursor.isNull(_cursorIndexOfName1)
            && _cursor.isNull(_cursorIndexOfId1) && _cursor.isNull(_cursorIndexOfInfo)
            && _cursor.isNull(_cursorIndexOfAdditional) && _cursor.isNull(_cursorIndexOfThumbnailStatus)
            && _cursor.isNull(_cursorIndexOfPublicShareUrl1)) {
          _tmpOriginalBasicItem = null;
        } else {
          _tmpOriginalBasicItem = new BasicItem();
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfType1);
          _tmpOriginalBasicItem.setType(_tmpType_1);
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfName1);
          _tmpOriginalBasicItem.setName(_tmpName_1);
          final String _tmpId_1;
          _tmpId_1 = _cursor.getString(_cursorIndexOfId1);
          _tmpOriginalBasicItem.setId(_tmpId_1);
          _tmpOriginalBasicItem.setInfo(RoomConverters.stringToItemInfo(_cursor.getString(_cursorIndexOfInfo)));
          _tmpOriginalBasicItem.setAdditional(RoomConverters.stringToAdditional(_cursor.getString(_cursorIndexOfAdditional)));
          final String _tmpThumbnail_status;
          _tmpThumbnail_status = _cursor.getString(_cursorIndexOfThumbnailStatus);
          _tmpOriginalBasicItem.setThumbnail_status(_tmpThumbnail_status);
          final String _tmpPublic_share_url;
          _tmpPublic_share_url = _cursor.getString(_cursorIndexOfPublicShareUrl1);
          _tmpOriginalBasicItem.setPublic_share_url(_tmpPublic_share_url);
        }
        _result.setOriginalBasicItem(_tmpOriginalBasicItem);
        final AlbumItem.PhotoExifInfo _tmpPhotoExif;
        // EXIF data is null if all six of its columns are NULL.
        if (_cursor.isNull(_cursorIndexOfTakendate) && _cursor.isNull(_cursorIndexOfCamera)
            && _cursor.isNull(_cursorIndexOfCameraModel) && _cursor.isNull(_cursorIndexOfExposure)
            && _cursor.isNull(_cursorIndexOfAperture) && _cursor.isNull(_cursorIndexOfIso)) {
          _tmpPhotoExif = null;
        } else {
          _tmpPhotoExif = new AlbumItem.PhotoExifInfo();
          final String _tmpTakendate;
          _tmpTakendate = _cursor.getString(_cursorIndexOfTakendate);
          _tmpPhotoExif.setTakendate(_tmpTakendate);
          final String _tmpCamera;
          _tmpCamera = _cursor.getString(_cursorIndexOfCamera);
          _tmpPhotoExif.setCamera(_tmpCamera);
          final String _tmpCamera_model;
          _tmpCamera_model = _cursor.getString(_cursorIndexOfCameraModel);
          _tmpPhotoExif.setCamera_model(_tmpCamera_model);
          final String _tmpExposure;
          _tmpExposure = _cursor.getString(_cursorIndexOfExposure);
          _tmpPhotoExif.setExposure(_tmpExposure);
          final String _tmpAperture;
          _tmpAperture = _cursor.getString(_cursorIndexOfAperture);
          _tmpPhotoExif.setAperture(_tmpAperture);
          final String _tmpIso;
          _tmpIso = _cursor.getString(_cursorIndexOfIso);
          _tmpPhotoExif.setIso(_tmpIso);
        }
        _result.setPhotoExif(_tmpPhotoExif);
      } else {
        // No row had the id, so callers receive null and must check for it before use.
        _result = null;
      }
      // Returns either the built item or null; the finally block still closes the cursor and
      // releases the query.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same id lookup as getAlbumByAlbumId but fills a SimpleImageItem from only some of the
   * columns. Returns null when no row matches, including when id is null.
   */
  @Override
  public SimpleImageItem getSimpleAlbumByAlbumId(final String id) {
    // SELECT * still fetches every column, but only the columns looked up by name below are copied
    // into the result.
    final String _sql = "SELECT * FROM imageitem WHERE id =?";
    // Pooled query object with one argument, released together with the cursor in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // The columns looked up here leave out parentId, file_location, videoUrl, the three
      // converted video columns, the basic-item group and the EXIF group. Those values are never
      // set on the returned object.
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
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("thumbSmallurl");
      final int _cursorIndexOfCachePath = _cursor.getColumnIndexOrThrow("thumbSmallcachePath");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("thumbSmallwidth");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("thumbSmallheight");
      final int _cursorIndexOfOriginIP1 = _cursor.getColumnIndexOrThrow("thumbSmalloriginIP");
      final int _cursorIndexOfUrl1 = _cursor.getColumnIndexOrThrow("thumbMediumurl");
      final int _cursorIndexOfCachePath1 = _cursor.getColumnIndexOrThrow("thumbMediumcachePath");
      final int _cursorIndexOfWidth1 = _cursor.getColumnIndexOrThrow("thumbMediumwidth");
      final int _cursorIndexOfHeight1 = _cursor.getColumnIndexOrThrow("thumbMediumheight");
      final int _cursorIndexOfOriginIP2 = _cursor.getColumnIndexOrThrow("thumbMediumoriginIP");
      final int _cursorIndexOfUrl2 = _cursor.getColumnIndexOrThrow("thumbBigurl");
      final int _cursorIndexOfCachePath2 = _cursor.getColumnIndexOrThrow("thumbBigcachePath");
      final int _cursorIndexOfWidth2 = _cursor.getColumnIndexOrThrow("thumbBigwidth");
      final int _cursorIndexOfHeight2 = _cursor.getColumnIndexOrThrow("thumbBigheight");
      final int _cursorIndexOfOriginIP3 = _cursor.getColumnIndexOrThrow("thumbBigoriginIP");
      final int _cursorIndexOfUrl3 = _cursor.getColumnIndexOrThrow("thumbLargeurl");
      final int _cursorIndexOfCachePath3 = _cursor.getColumnIndexOrThrow("thumbLargecachePath");
      final int _cursorIndexOfWidth3 = _cursor.getColumnIndexOrThrow("thumbLargewidth");
      final int _cursorIndexOfHeight3 = _cursor.getColumnIndexOrThrow("thumbLargeheight");
      final int _cursorIndexOfOriginIP4 = _cursor.getColumnIndexOrThrow("thumbLargeoriginIP");
      final int _cursorIndexOfUrl4 = _cursor.getColumnIndexOrThrow("thumbxLargeurl");
      final int _cursorIndexOfCachePath4 = _cursor.getColumnIndexOrThrow("thumbxLargecachePath");
      final int _cursorIndexOfWidth4 = _cursor.getColumnIndexOrThrow("thumbxLargewidth");
      final int _cursorIndexOfHeight4 = _cursor.getColumnIndexOrThrow("thumbxLargeheight");
      final int _cursorIndexOfOriginIP5 = _cursor.getColumnIndexOrThrow("thumbxLargeoriginIP");
      final int _cursorIndexOfIsGpsSet = _cursor.getColumnIndexOrThrow("GPSInfoisGpsSet");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("GPSInfolatitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("GPSInfolongitude");
      // The result is either a filled SimpleImageItem or null, assigned on exactly one branch.
      final SimpleImageItem _result;
      // Only the first matching row is read; an empty result gives null.
      if(_cursor.moveToFirst()) {
        // The same setter sequence as the full reader, minus the columns that this lighter lookup
        // skips.
        _result = new SimpleImageItem();
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _result.setDesc(_tmpDesc);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpThumbResId;
        _tmpThumbResId = _cursor.getInt(_cursorIndexOfThumbResId);
        _result.setThumbResId(_tmpThumbResId);
        final String _tmpPublicShareUrl;
        _tmpPublicShareUrl = _cursor.getString(_cursorIndexOfPublicShareUrl);
        _result.setPublicShareUrl(_tmpPublicShareUrl);
        final String _tmpOriginIP;
        _tmpOriginIP = _cursor.getString(_cursorIndexOfOriginIP);
        _result.setOriginIP(_tmpOriginIP);
        final String _tmpThumbStatus;
        _tmpThumbStatus = _cursor.getString(_cursorIndexOfThumbStatus);
        _result.setThumbStatus(_tmpThumbStatus);
        // Flags use the same != 0 decoding as the full readers.
        final boolean _tmpDirty;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirty);
        _tmpDirty = _tmp != 0;
        _result.setDirty(_tmpDirty);
        final String _tmpSig;
        _tmpSig = _cursor.getString(_cursorIndexOfSig);
        _result.setSig(_tmpSig);
        final String _tmpDir;
        _tmpDir = _cursor.getString(_cursorIndexOfDir);
        _result.setDir(_tmpDir);
        final boolean _tmpIsUploadable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUploadable);
        _tmpIsUploadable = _tmp_1 != 0;
        _result.setUploadable(_tmpIsUploadable);
        final boolean _tmpIsManager;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsManager);
        _tmpIsManager = _tmp_2 != 0;
        _result.setManager(_tmpIsManager);
        final boolean _tmpIsMostRecent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIsMostRecent = _tmp_3 != 0;
        _result.setMostRecent(_tmpIsMostRecent);
        final int _tmpItemCount;
        _tmpItemCount = _cursor.getInt(_cursorIndexOfItemCount);
        _result.setItemCount(_tmpItemCount);
        final int _tmpSubAlbumCount;
        _tmpSubAlbumCount = _cursor.getInt(_cursorIndexOfSubAlbumCount);
        _result.setSubAlbumCount(_tmpSubAlbumCount);
        final int _tmpPermissionType;
        _tmpPermissionType = _cursor.getInt(_cursorIndexOfPermissionType);
        _result.setPermissionType(_tmpPermissionType);
        final String _tmpAlbumPass;
        _tmpAlbumPass = _cursor.getString(_cursorIndexOfAlbumPass);
        _result.setAlbumPass(_tmpAlbumPass);
        final int _tmpLoadedPages;
        _tmpLoadedPages = _cursor.getInt(_cursorIndexOfLoadedPages);
        _result.setLoadedPages(_tmpLoadedPages);
        final boolean _tmpIsSmartAlbum;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSmartAlbum);
        _tmpIsSmartAlbum = _tmp_4 != 0;
        _result.setSmartAlbum(_tmpIsSmartAlbum);
        final boolean _tmpIsSharedAlbum;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSharedAlbum);
        _tmpIsSharedAlbum = _tmp_5 != 0;
        _result.setSharedAlbum(_tmpIsSharedAlbum);
        final String _tmpSharePath;
        _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
        _result.setSharePath(_tmpSharePath);
        final String _tmpCategoryType;
        _tmpCategoryType = _cursor.getString(_cursorIndexOfCategoryType);
        _result.setCategoryType(_tmpCategoryType);
        final String _tmpFullPath;
        _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        _result.setFullPath(_tmpFullPath);
        final String _tmpPublicShareStatus;
        _tmpPublicShareStatus = _cursor.getString(_cursorIndexOfPublicShareStatus);
        _result.setPublicShareStatus(_tmpPublicShareStatus);
        final boolean _tmpIsPublicSharedAlbum;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublicSharedAlbum);
        _tmpIsPublicSharedAlbum = _tmp_6 != 0;
        _result.setPublicSharedAlbum(_tmpIsPublicSharedAlbum);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        _result.setRating(_tmpRating);
        final int _tmpResolutionX;
        _tmpResolutionX = _cursor.getInt(_cursorIndexOfResolutionX);
        _result.setResolutionX(_tmpResolutionX);
        final int _tmpResolutionY;
        _tmpResolutionY = _cursor.getInt(_cursorIndexOfResolutionY);
        _result.setResolutionY(_tmpResolutionY);
        final String _tmpTimeTaken;
        _tmpTimeTaken = _cursor.getString(_cursorIndexOfTimeTaken);
        _result.setTimeTaken(_tmpTimeTaken);
        final String _tmpTimeCreate;
        _tmpTimeCreate = _cursor.getString(_cursorIndexOfTimeCreate);
        _result.setTimeCreate(_tmpTimeCreate);
        // The timestamps and size come back as longs.
        final long _tmpTimeTakenTimeStamp;
        _tmpTimeTakenTimeStamp = _cursor.getLong(_cursorIndexOfTimeTakenTimeStamp);
        _result.setTimeTakenTimeStamp(_tmpTimeTakenTimeStamp);
        final long _tmpTimeCreateTimeStamp;
        _tmpTimeCreateTimeStamp = _cursor.getLong(_cursorIndexOfTimeCreateTimeStamp);
        _result.setTimeCreateTimeStamp(_tmpTimeCreateTimeStamp);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        // duration is copied although the other video columns are not, so a SimpleImageItem
        // carries the duration text without its video URL or links.
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final AlbumItem.Thumb _tmpThumbSmall;
        // The five thumbnail groups are rebuilt with the same all-NULL rule as in the full
        // readers, so an item's thumbnails look the same in both lookups.
        if (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfCachePath)
            && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight)
            && _cursor.isNull(_cursorIndexOfOriginIP1)) {
          _tmpThumbSmall = null;
        } else {
          _tmpThumbSmall = new AlbumItem.Thumb();
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          _tmpThumbSmall.setUrl(_tmpUrl);
          final String _tmpCachePath;
          _tmpCachePath = _cursor.getString(_cursorIndexOfCachePath);
          _tmpThumbSmall.setCachePath(_tmpCachePath);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
          _tmpThumbSmall.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
          _tmpThumbSmall.setHeight(_tmpHeight);
          final String _tmpOriginIP1;
          _tmpOriginIP1 = _cursor.getString(_cursorIndexOfOriginIP1);
          _tmpThumbSmall.setOriginIP(_tmpOriginIP1);
        }
        _result.setThumbSmall(_tmpThumbSmall);
        final AlbumItem.Thumb _tmpThumbMedium;
        if (_cursor.isNull(_cursorIndexOfUrl1) && _cursor.isNull(_cursorIndexOfCachePath1)
            && _cursor.isNull(_cursorIndexOfWidth1) && _cursor.isNull(_cursorIndexOfHeight1)
            && _cursor.isNull(_cursorIndexOfOriginIP2)) {
          _tmpThumbMedium = null;
        } else {
          _tmpThumbMedium = new AlbumItem.Thumb();
          final String _tmpUrl_1;
          _tmpUrl_1 = _cursor.getString(_cursorIndexOfUrl1);
          _tmpThumbMedium.setUrl(_tmpUrl_1);
          final String _tmpCachePath_1;
          _tmpCachePath_1 = _cursor.getString(_cursorIndexOfCachePath1);
          _tmpThumbMedium.setCachePath(_tmpCachePath_1);
          final int _tmpWidth_1;
          _tmpWidth_1 = _cursor.getInt(_cursorIndexOfWidth1);
          _tmpThumbMedium.setWidth(_tmpWidth_1);
          final int _tmpHeight_1;
          _tmpHeight_1 = _cursor.getInt(_cursorIndexOfHeight1);
          _tmpThumbMedium.setHeight(_tmpHeight_1);
          final String _tmpOriginIP2;
          _tmpOriginIP2 = _cursor.getString(_cursorIndexOfOriginIP2);
          _tmpThumbMedium.setOriginIP(_tmpOriginIP2);
        }
        _result.setThumbMedium(_tmpThumbMedium);
        final AlbumItem.Thumb _tmpThumbBig;
        if (_cursor.isNull(_cursorIndexOfUrl2) && _cursor.isNull(_cursorIndexOfCachePath2)
            && _cursor.isNull(_cursorIndexOfWidth2) && _cursor.isNull(_cursorIndexOfHeight2)
            && _cursor.isNull(_cursorIndexOfOriginIP3)) {
          _tmpThumbBig = null;
        } else {
          _tmpThumbBig = new AlbumItem.Thumb();
          final String _tmpUrl_2;
          _tmpUrl_2 = _cursor.getString(_cursorIndexOfUrl2);
          _tmpThumbBig.setUrl(_tmpUrl_2);
          final String _tmpCachePath_2;
          _tmpCachePath_2 = _cursor.getString(_cursorIndexOfCachePath2);
          _tmpThumbBig.setCachePath(_tmpCachePath_2);
          final int _tmpWidth_2;
          _tmpWidth_2 = _cursor.getInt(_cursorIndexOfWidth2);
          _tmpThumbBig.setWidth(_tmpWidth_2);
          final int _tmpHeight_2;
          _tmpHeight_2 = _cursor.getInt(_cursorIndexOfHeight2);
          _tmpThumbBig.setHeight(_tmpHeight_2);
          final String _tmpOriginIP3;
          _tmpOriginIP3 = _cursor.getString(_cursorIndexOfOriginIP3);
          _tmpThumbBig.setOriginIP(_tmpOriginIP3);
        }
        _result.setThumbBig(_tmpThumbBig);
        final AlbumItem.Thumb _tmpThumbLarge;
        if (_cursor.isNull(_cursorIndexOfUrl3) && _cursor.isNull(_cursorIndexOfCachePath3)
            && _cursor.isNull(_cursorIndexOfWidth3) && _cursor.isNull(_cursorIndexOfHeight3)
            && _cursor.isNull(_cursorIndexOfOriginIP4)) {
          _tmpThumbLarge = null;
        } else {
          _tmpThumbLarge = new AlbumItem.Thumb();
          final String _tmpUrl_3;
          _tmpUrl_3 = _cursor.getString(_cursorIndexOfUrl3);
          _tmpThumbLarge.setUrl(_tmpUrl_3);
          final String _tmpCachePath_3;
          _tmpCachePath_3 = _cursor.getString(_cursorIndexOfCachePath3);
          _tmpThumbLarge.setCachePath(_tmpCachePath_3);
          final int _tmpWidth_3;
          _tmpWidth_3 = _cursor.getInt(_cursorIndexOfWidth3);
          _tmpThumbLarge.setWidth(_tmpWidth_3);
          final int _tmpHeight_3;
          _tmpHeight_3 = _cursor.getInt(_cursorIndexOfHeight3);
          _tmpThumbLarge.setHeight(_tmpHeight_3);
          final String _tmpOriginIP4;
          _tmpOriginIP4 = _cursor.getString(_cursorIndexOfOriginIP4);
          _tmpThumbLarge.setOriginIP(_tmpOriginIP4);
        }
        _result.setThumbLarge(_tmpThumbLarge);
        final AlbumItem.Thumb _tmpThumbxLarge;
        if (_cursor.isNull(_cursorIndexOfUrl4) && _cursor.isNull(_cursorIndexOfCachePath4)
            && _cursor.isNull(_cursorIndexOfWidth4) && _cursor.isNull(_cursorIndexOfHeight4)
            && _cursor.isNull(_cursorIndexOfOriginIP5)) {
          _tmpThumbxLarge = null;
        } else {
          _tmpThumbxLarge = new AlbumItem.Thumb();
          final String _tmpUrl_4;
          _tmpUrl_4 = _cursor.getString(_cursorIndexOfUrl4);
          _tmpThumbxLarge.setUrl(_tmpUrl_4);
          final String _tmpCachePath_4;
          _tmpCachePath_4 = _cursor.getString(_cursorIndexOfCachePath4);
          _tmpThumbxLarge.setCachePath(_tmpCachePath_4);
          final int _tmpWidth_4;
          _tmpWidth_4 = _cursor.getInt(_cursorIndexOfWidth4);
          _tmpThumbxLarge.setWidth(_tmpWidth_4);
          final int _tmpHeight_4;
          _tmpHeight_4 = _cursor.getInt(_cursorIndexOfHeight4);
          _tmpThumbxLarge.setHeight(_tmpHeight_4);
          final String _tmpOriginIP5;
          _tmpOriginIP5 = _cursor.getString(_cursorIndexOfOriginIP5);
          _tmpThumbxLarge.setOriginIP(_tmpOriginIP5);
        }
        _result.setThumbxLarge(_tmpThumbxLarge);
        final AlbumItem.GPSInfo _tmpGpsInfo;
        // GPS info is rebuilt here too, and is null only when all three of its columns are NULL.
        if (_cursor.isNull(_cursorIndexOfIsGpsSet) && _cursor.isNull(_cursorIndexOfLatitude)
            && _cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpGpsInfo = null;
        } else {
          _tmpGpsInfo = new AlbumItem.GPSInfo();
          final boolean _tmpIsGpsSet;
          final int _tmp_7;
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsGpsSet);
          _tmpIsGpsSet = _tmp_7 != 0;
          _tmpGpsInfo.setIsGpsSet(_tmpIsGpsSet);
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
          _tmpGpsInfo.setLatitude(_tmpLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
          _tmpGpsInfo.setLongitude(_tmpLongitude);
        }
        _result.setGpsInfo(_tmpGpsInfo);
      } else {
        // No matching row, so the caller receives null.
        _result = null;
      }
      // Returns the reduced item or null after the cursor has been read.
      return _result;
    } finally {
      // Closes the cursor and returns the query object to the pool on every path out of the
      // method.
      _cursor.close();
      _statement.release();
    }
  }
}
