package com.zalvono.dsphoto.instantupload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.App;
import com.zalvono.sylib.util.IOUtils;
import com.zalvono.syphotobackup.item.BackupRecordItem;
import com.zalvono.syphotobackup.item.MediaStoreSource;
import com.zalvono.syphotobackup.util.PBUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * To handle the sqlite database of md5 list, the ds photo checks file exist or not depend on this database.
 * Based on this database, the ds photo is able to know which media has been uploaded to ds.
 *
 */
public class BackupRecordsUtility {

    private static final String LOG_TAG = "BackupRecordsUtility.java";

    /**
     * Schema helper. onCreate builds the current version 4 table directly, and onUpgrade brings
     * older files up to the same columns.
     */
    private static class BackupRecordsOpenHelper extends SQLiteOpenHelper {

        private static final int _DBVersion = 4;
        private static final String _DBName = "DS_Photo_Backup.db";

        public BackupRecordsOpenHelper(Context context) {
            super(context, _DBName, null, _DBVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh installs get every v4 column here and never run onUpgrade. Because _path is
            // the primary key, there is at most one row per file path.
            String sqlCreateTable =
                    "CREATE TABLE IF NOT EXISTS MD5LIST( "        +
                    "_path VARCHAR PRIMARY KEY, "    +
                    "_modified_time INTEGER, "        +
                    "_added_time INTEGER, "        +
                    "_taken_time INTEGER, "        +
                    "_upload_time INTEGER, "        +
                    "_md5 VARCHAR,"            +
                    "_db_type INTEGER,"        +
                    "_had_been_cleaned INTEGER, "        +
                    "_uploaded INTEGER, " +
                    "_db_id INTEGER, " +
                    "_data_source VARCHAR);";
            db.execSQL(sqlCreateTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Every upgrade step shares this transaction. Any exception skips
            // setTransactionSuccessful, so the ALTERs made so far are rolled back together.
            try {
                sqLiteDatabase.beginTransaction();
                // Cases do not fall through. Each one brings the table to v3 on its own, and
                // version 3 needs nothing. The v4 steps after the switch run for every accepted
                // old version, so they must stay below it.
                switch (oldVersion) {
                    case 1:
                        // Upgrade to v2: add column of db type for backup fake entry
                        sqLiteDatabase.execSQL("ALTER TABLE MD5LIST ADD COLUMN _db_type INTEGER");

                        // Upgrade to v3: add column of uploaded
                        sqLiteDatabase.execSQL("ALTER TABLE MD5LIST ADD COLUMN _uploaded INTEGER default 0");
                        upgradeV3SetUploaded(sqLiteDatabase);
                        break;
                    case 2:
                        // Upgrade to v3: add column of uploaded
                        sqLiteDatabase.execSQL("ALTER TABLE MD5LIST ADD COLUMN _uploaded INTEGER default 0");
                        upgradeV3SetUploaded(sqLiteDatabase);
                        break;
                    case 3:
                        // Update to v4
                        break;
                    default:
                        // Thrown before any v4 column is added. The finally block ends the
                        // transaction without marking it successful.
                        throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
                }

                // Upgrade to v4: add column of had been cleaned
                sqLiteDatabase.execSQL("ALTER TABLE MD5LIST ADD COLUMN _had_been_cleaned INTEGER default 0");

                // Upgrade to v4 : Add column of db id, for record had uploaded db entry id
                sqLiteDatabase.execSQL("ALTER TABLE MD5LIST ADD COLUMN _db_id INTEGER default -1");
                sqLiteDatabase.execSQL("ALTER TABLE MD5LIST ADD COLUMN _data_source VARCHAR");

                if (oldVersion == 1) {
                    // Seeds one placeholder row per folder and source that carries the last
                    // upload time. This gives the max-time queries a baseline for these
                    // folders.
                    upgradeV2InsertFakeItems(sqLiteDatabase);
                }

                // Upgrade to v4 : Set customized path to new path by migrate
                upgradeV4SetPath(sqLiteDatabase);

                // Mark successful
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }

        /**
         * Upgrade to v2
         */
        private void upgradeV2InsertFakeItems(SQLiteDatabase sqLiteDatabase) {

            List<Set<String>> categories = PBUtils.categorizeAllFolders(App.getContext());
            for (MediaStoreSource source : MediaStoreSource.values()) {
                // Every source reads the same DCIM_EXTERNAL folder set.
                Set<String> folders = categories.get(IUUtilities.DCIM_EXTERNAL);

                // The added time is stored in seconds
                long AddedTime = IUUtilities.getLastUploadTimeForUpgrade(App.getContext(), source) / 1000;
                long UploadTime = IUUtilities.getLastUploadTimeForUpgrade(App.getContext(), source);

                // Nested inside the transaction opened by onUpgrade.
                try {
                    sqLiteDatabase.beginTransaction();
                    for (String folder : folders) {
                        // The placeholder sits directly in the folder, e.g.
                        // <folder>/FAKE_TIMESTAMPEXTERNAL_IMAGE. It has the same slash depth as
                        // real files there, so queryMaxLongOfColumnWithPath counts it for that
                        // folder.
                        String fakePhotoPath = folder + "/FAKE_TIMESTAMP" + source.name();
                        // The FAKE_MD5 marker lets buildBackupRecordListByCursor leave these rows
                        // out of record lists.
                        BackupRecordsUtility.getInstance().addEntry(sqLiteDatabase, fakePhotoPath, AddedTime, UploadTime, AddedTime, "FAKE_MD5", source.toLong(), false, false, "", -1);
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
        }

        /**
         * Upgrade to v3
         */
        private void upgradeV3SetUploaded(SQLiteDatabase sqLiteDatabase) {

            // Only rows whose _db_type matches EXTERNAL_IMAGE are marked uploaded. All other rows
            // keep the column default of 0.
            String[] args = new String[]{String.valueOf(MediaStoreSource.EXTERNAL_IMAGE.toInt())};

            ContentValues value = new ContentValues();
            value.put("_uploaded", 1);

            sqLiteDatabase.update("MD5LIST", value, "_db_type=?", args);
        }


        /**
         * Upgrade to v4
         * Set new path to customized path;
         * @param sqLiteDatabase
         */
        private void upgradeV4SetPath(SQLiteDatabase sqLiteDatabase) {
            String columns[] = new String[] {
                    "_path"
            };

            Cursor cursor = null;
            try {
                // Only the folder part of each path is migrated and the file name is kept. Rows
                // whose folder has no migrated path stay unchanged.
                cursor = sqLiteDatabase.query("MD5LIST", columns, null, null, null, null, null);

                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        int path = cursor.getColumnIndex("_path");
                        String record = cursor.getString(path);

                        String folderPath = IUUtilities.getFolderPathOfFilePath(record);
                        String fileName = IUUtilities.getFileName(record, true);
                        folderPath = IUUtilities.getMigratedCustomizedPath(folderPath);

                        // Ignore non-customized path
                        if (null == folderPath) {
                            continue;
                        }

                        String[] args = new String[]{record};

                        ContentValues value = new ContentValues();
                        value.put("_path", folderPath + fileName);

                        sqLiteDatabase.update("MD5LIST", value, "_path=?", args);
                    }
                }

            } finally {
                IOUtils.closeSilently(cursor);
            }

        }
    }

    /**
     * One connection shared by all callers through the singleton. It stays null when opening
     * fails.
     */
    private static SQLiteDatabase mDB = null;
    private static BackupRecordsUtility instance = null;

    private BackupRecordsUtility() {
        BackupRecordsOpenHelper helper = new BackupRecordsOpenHelper(App.getContext());
        try {
            mDB = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            SynoLog.e(LOG_TAG, "Opening the database failed");
            mDB = null;
        }
    }

    /**
     * Get the instance to access sqlite database of md5 list
     * @return
     */
    public synchronized static BackupRecordsUtility getInstance() {
        // If the database is closed, or an earlier open failed and left mDB null, a new instance
        // is built and the open is retried.
        if (instance == null || mDB == null || !mDB.isOpen()) {
            instance = new BackupRecordsUtility();
        }
        return instance;
    }

    /**
     *  Add a new item to DB, if item already exists the upload time will be set to current time
     * @param item backup record to add
     */
    public boolean addEntry(BackupRecordItem item) {
        return addEntry(
                mDB,
                item.getPath(),
                item.getAddedTime(),
                item.getTakenTime(),
                item.getModifiedTime(),
                item.getMd5(),
                item.getDbType(),
                item.getUploaded(),
                item.getHadBeenCleaned(),
                item.getDataSource(),
                item.getDbId());

    }

    /**
     * Placeholder row named customizedPath + source name. Added and modified times are in seconds,
     * taken and upload time in milliseconds, e.g. now 1,700,000,000,123 gives 1,700,000,000.
     * Because it is cleaned and not uploaded, listAllUploadedFilePath never returns it.
     */
    public boolean addCurrentFakeEntry(MediaStoreSource mediaStoreSource, String customizedPath) {
        long now = System.currentTimeMillis();
        long now2Sec = now / 1000;

        BackupRecordItem record =  new BackupRecordItem(
                customizedPath + mediaStoreSource.name(),
                -1,
                "",
                now2Sec,
                now,
                now2Sec,
                now,
                mediaStoreSource.toLong(),
                true,
                false,
                "FAKE_MD5"
        );

        return addEntry(record);
    }

    /**
     * @param db
     * @param path file path in system
     * @param atime added time of file
     * @param ttime taken time of file
     * @param mtime modified time of file.
     * @return true if success, else return false
     */
    private boolean addEntry(SQLiteDatabase db, String path, long atime, long ttime, long mtime, String MD5, long DBType, boolean isUploaded, boolean hadBeenCleaned, String dataSource, long dbID) {
        // The stored upload time is always the current time. Any upload time carried by the
        // caller's item is not written.
        long uploadTime = Calendar.getInstance().getTimeInMillis();

        ContentValues value = new ContentValues();
        value.put("_path", path);
        value.put("_added_time", atime);
        value.put("_taken_time", ttime);
        value.put("_modified_time", mtime);
        value.put("_upload_time", uploadTime);
        value.put("_md5", MD5);
        value.put("_db_type", DBType);
        value.put("_uploaded", isUploaded ? 1 : 0);
        value.put("_had_been_cleaned", hadBeenCleaned ? 1 : 0);
        value.put("_data_source", dataSource);
        value.put("_db_id", dbID);

        // Upsert keyed on _path. update returns the count of affected rows and insert returns -1
        // on failure, so rows >= 1 means the row was written.
        long rows = 0;
        if (queryPathExist(db, path)) {
            rows = db.update("MD5LIST", value, "_path=?", new String[] { path });
        } else {
            rows = db.insert("MD5LIST", null, value);
        }
        return rows >= 1;
    }

    /**
     * @param db
     * @param path file path in system
     * @return true if path exist in DB, else return false
     */
    private boolean queryPathExist(SQLiteDatabase db, String path) {

        return queryColumnHasValue(db, "_path", path);
    }

    public boolean queryMD5Exist(String md5) {

        return queryColumnHasValue(mDB, "_md5", md5);
    }

    /**
     * columnName goes straight into the SQL text. Only the fixed names "_path" and "_md5" are
     * passed here, and the value itself is bound.
     */
    private boolean queryColumnHasValue(SQLiteDatabase db, String columnName, String value) {
        Cursor cursor = db.query("MD5LIST", null, columnName + "=?", new String[] { value }, null, null, null);
        if (cursor == null) return false;
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close(); // Close after query, if miss calling close, will lead to db leak
        }
    }

    /**
     * @param mediaStoreSource
     * @param path file path in system
     * @return max added time of file of given path, which is passed in seconds
     */
    public long queryMaxAddedTime(MediaStoreSource mediaStoreSource, String path) {
        long time = queryMaxLongOfColumnWithPath("_added_time", path, mediaStoreSource);
        // -1 comes back only when there is no cursor. It is folded into 0, so 0 also means no
        // matching record.
        return time == -1 ? 0 : time;
    }

    /**
     * @param mediaStoreSource
     * @param path file path in system
     * @return max taken time of file of given path, which is passed in millisecond
     */
    public long queryMaxTakenTime(MediaStoreSource mediaStoreSource, String path) {
        long time = queryMaxLongOfColumnWithPath("_taken_time", path, mediaStoreSource);
        return time == -1 ? 0 : time;
    }

    /**
     * @param mediaStoreSource
     * @param path file path in system
     * @return max modified time of file of given path, which is passed in seconds
     */
    public long queryMaxModifiedTime(MediaStoreSource mediaStoreSource, String path) {
        long time = queryMaxLongOfColumnWithPath("_modified_time", path, mediaStoreSource);
        return time == -1 ? 0 : time;
    }

    public long queryMaxUploadedTime(String path) {
        long time = queryMaxLongOfColumnWithPath("_upload_time", path, null);
        return time == -1 ? 0 : time;
    }

    /**
     * Query the max long value of given column within given path in database
     * Return -1 if the query returns no cursor
     * @param ColumnName query column
     * @return max long value of given column
     */
    private long queryMaxLongOfColumnWithPath(String ColumnName, String path, MediaStoreSource mediaStoreSource) {

        StringBuilder query = new StringBuilder();
        // Prefix match on the folder. In SQLite LIKE, % and _ inside path act as wildcards, and
        // ASCII letters match regardless of case.
        query.append("_path").append(" LIKE ?");
        List<String> args = new ArrayList<String>();
        args.add(path + "%");

        if(mediaStoreSource != null){
            query.append(" AND ").append("_db_type").append(" =?");
            args.add(Long.toString(mediaStoreSource.toLong()));
        }

        Cursor c = mDB.query("MD5LIST", new String[]{"_path",ColumnName}, query.toString(), args.toArray(new String[args.size()]) , null, null, null);
        if (c == null) return -1;
        try {
            // Starting at 0 means an empty result gives 0 and negative stored values never win.
            long maxTime = 0;
            // Count the slash as folder level, ignore the record not on this level
            // i.e. file path in /volume2/photo/instantUpload/someFolder is not belong to /volume2/photo/instantUpload
            int pathLen = StringUtils.countMatches(path,"/");
            int index = c.getColumnIndex(ColumnName);
            int pathIndex = c.getColumnIndex("_path");
            if ( index != -1 && pathIndex != -1 && c.moveToFirst())
            {
                do
                {
                    String pathQ = c.getString(pathIndex);
                    int curPathLen = StringUtils.countMatches(pathQ,"/");

                    if (curPathLen == pathLen) {
                        long time = c.getLong(index);
                        if (time > maxTime) maxTime = time;
                    }

                } while (c.moveToNext());
            }
            return maxTime;
        } finally {
            c.close(); // Close after query, if miss calling close, will lead to db leak
        }
    }

    /**
     * Query all file path in database that already had been uploaded
     * @return
     */
    public List<BackupRecordItem> listAllUploadedFilePath() {
        // Only rows still marked uploaded and not yet cleaned.
        String sql = String.format("%s=? AND %s=?", "_had_been_cleaned", "_uploaded");

        String[] param = new String[] {String.valueOf(0), String.valueOf(1)};
        Cursor cursor = mDB.query("MD5LIST", null, sql, param , null, null, null);

        if (cursor == null) return new ArrayList<BackupRecordItem>();

        try {
            return buildBackupRecordListByCursor(cursor);
        } finally
        {
            cursor.close(); // Close after query, if miss calling close, will lead to db leak
        }
    }

    /**
     * Make up a record data list by cursor, skipping fake entries
     * @param c
     * @return
     */
    private List<BackupRecordItem> buildBackupRecordListByCursor(Cursor c){
        List<BackupRecordItem> result = new ArrayList<BackupRecordItem>();

        int pathIndex = c.getColumnIndex("_path");
        int md5Index = c.getColumnIndex("_md5");
        int atimeIndex = c.getColumnIndex("_added_time");
        int ttimeIndex = c.getColumnIndex("_taken_time");
        int mtimeIndex = c.getColumnIndex("_modified_time");
        int uploadTimeIndex = c.getColumnIndex("_upload_time");
        int uploadedIndex = c.getColumnIndex("_uploaded");
        int dbTypeIndex = c.getColumnIndex("_db_type");
        int hadBeenCleanedIndex = c.getColumnIndex("_had_been_cleaned");
        int dbIdIndex = c.getColumnIndex("_db_id");
        int dataSourceIndex = c.getColumnIndex("_data_source");

        if(c.moveToFirst()) {
            do {
                String md5 = c.getString(md5Index);
                String path = c.getString(pathIndex);
                long atime = c.getLong(atimeIndex);
                long ttime = c.getLong(ttimeIndex);
                // Stored taken time is in seconds (BackupRecordItem.getFromTask writes it so) and is
                // turned into milliseconds here, e.g. 1,600,000,000 becomes 1,600,000,000,000.
                ttime *= 1000L; // change taken time from sec to millisec
                long mtime = c.getLong(mtimeIndex);
                long uploadTime = c.getLong(uploadTimeIndex);
                boolean uploaded = c.getInt(uploadedIndex) > 0;
                long dbType = c.getLong(dbTypeIndex);
                boolean hadBeenCleaned = c.getInt(hadBeenCleanedIndex) > 0;
                long dbID = c.getLong(dbIdIndex);
                String dataSource = c.getString(dataSourceIndex);

                // Placeholder rows are dropped, so queryBackupRecordByPath returns null for a
                // placeholder path.
                if(!"FAKE_MD5".equals(md5)) {
                    BackupRecordItem record = new BackupRecordItem(
                            path,
                            dbID,
                            dataSource,
                            atime,
                            ttime,
                            mtime,
                            uploadTime,
                            dbType,
                            hadBeenCleaned,
                            uploaded,
                            md5
                    );
                    result.add(record);
                }

            } while (c.moveToNext());
        }

        return result;
    }

    /**
     * Query backup record data(if not exist, return null)
     * @param path path key
     * @return
     */
    public BackupRecordItem queryBackupRecordByPath(String path){
        String sql = String.format("%s=?", "_path");
        String[] param = new String[] { path };
        Cursor cursor = mDB.query("MD5LIST", null, sql, param , null, null, null);

        if (cursor == null) return null;

        try {
            List<BackupRecordItem> result = buildBackupRecordListByCursor(cursor);
            // _path is the primary key, so at most one row can match.
            return result.size() > 0 ? result.get(0):null;
        } finally
        {
            cursor.close(); // Close after query, if miss calling close, will lead to db leak
        }
    }

    /**
     * Update item's db id
     * @param old_path
     * @param newInstanceId
     */
    public void updateDbId(String old_path, long newInstanceId) {
        String[] args = new String[]{old_path};
        ContentValues value = new ContentValues();
        value.put("_db_id", newInstanceId);
        mDB.update("MD5LIST", value, "_path=?", args);
    }

    /**
     * Mark sqlite database photo file deleted
     * @param old_path
     * @param isDeleted
     */
    public void markPhotoDeleted(String old_path, boolean isDeleted) {
        ContentValues value = new ContentValues();
        value.put("_had_been_cleaned", isDeleted ? 1 : 0);
        String[] args = new String[]{old_path};
        mDB.update("MD5LIST", value, "_path=?", args);
    }

    /**
     * Removes every row, placeholders included, and returns the number deleted.
     */
    public int clearDB() {
        return mDB.delete("MD5LIST", null, null);
    }
}
