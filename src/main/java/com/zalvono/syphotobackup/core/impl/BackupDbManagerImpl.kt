/*
 * Keeps the backup record and the skipped-file list in two tables of one SQLite file, opened
 * lazily with the library's app context. Every write replaces by primary key: a record by its
 * path, a skipped file by its uri, so writing the same key twice leaves one row. Folder-scoped
 * reads and deletes first narrow rows with a SQL prefix test on path, then keep only rows whose
 * FileUtils folder equals the given folder exactly. Adding or clearing skipped files also sets or
 * clears the hasSkippedFiles flag in the backup settings, so the two stay in step only through
 * these methods.
 */
package com.zalvono.syphotobackup.core.impl

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.zalvono.syphotobackup.core.BackupDbManager
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.item.BackupRecordItem
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.item.SkippedFilesItem
import com.zalvono.syphotobackup.util.FileUtils

/**
 * Default record store in the library's own SQLite file. Folder queries match records directly
 * in the folder, not in its subfolders. "From now" marks are rows with the FAKE_MD5 md5, left out
 * of record lists and lookups but counted by the max-time queries.
 */
internal class BackupDbManagerImpl : BackupDbManager() {

    /**
     * Schema is at version 1 with an empty onUpgrade, so changing a table or column needs a new
     * version and upgrade steps, as existing installs never run onCreate again.
     */
    private class OpenHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            // path is the primary key, so there is one record per file path; added, taken and
            // modified times are kept in seconds, upload_time in milliseconds.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS $TABLE_RECORD (" +
                        "$COL_PATH TEXT PRIMARY KEY, " +
                        "$COL_DB_ID INTEGER, " +
                        "$COL_DATA_SOURCE TEXT, " +
                        "$COL_ADDED_TIME INTEGER, " +
                        "$COL_TAKEN_TIME INTEGER, " +
                        "$COL_MODIFIED_TIME INTEGER, " +
                        "$COL_UPLOAD_TIME INTEGER, " +
                        "$COL_DB_TYPE INTEGER, " +
                        "$COL_HAD_BEEN_CLEANED INTEGER, " +
                        "$COL_UPLOADED INTEGER, " +
                        "$COL_MD5 TEXT)"
            )
            // type holds the SkippedType name, not its ordinal, so a renamed enum constant makes
            // old rows read back as CORRUPTED_FILE.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS $TABLE_SKIPPED (" +
                        "$COL_URI TEXT PRIMARY KEY, " +
                        "$COL_FILE_PATH TEXT, " +
                        "$COL_TYPE TEXT)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * Opened on first use, so SyPhotoBackup.appContext must be set before any method here runs;
     * the handle then stays open for the life of the object.
     */
    private val db: SQLiteDatabase by lazy {
        OpenHelper(SyPhotoBackup.appContext).writableDatabase
    }

    override fun listAllUploadedFilePath(): List<BackupRecordItem> {
        // The IS NULL test is needed because md5!=? gives NULL, not true, for a row without md5,
        // which would otherwise drop uploads that stored no hash.
        return queryRecords("$COL_UPLOADED=? AND $COL_HAD_BEEN_CLEANED=? AND ($COL_MD5 IS NULL OR $COL_MD5!=?)", arrayOf("1", "0", FAKE_MD5))
    }

    override fun listSkippedFilesList(): List<SkippedFilesItem> {
        val list = ArrayList<SkippedFilesItem>()
        db.query(TABLE_SKIPPED, arrayOf(COL_URI, COL_FILE_PATH, COL_TYPE), null, null, null, null, null).use { c ->
            while (c.moveToNext()) {
                // Unknown or null stored names fall back to CORRUPTED_FILE instead of throwing.
                val type = SkippedFilesItem.SkippedType.values().firstOrNull { it.name == c.getString(2) }
                    ?: SkippedFilesItem.SkippedType.CORRUPTED_FILE
                list.add(SkippedFilesItem(c.getString(0), c.getString(1) ?: "", type))
            }
        }
        return list
    }

    override fun queryBackupRecordByPath(backupRecordPath: String): BackupRecordItem? {
        // path is the primary key, so there is at most one row, and a "from now" mark is never
        // returned.
        return queryRecords("$COL_PATH=? AND ($COL_MD5 IS NULL OR $COL_MD5!=?)", arrayOf(backupRecordPath, FAKE_MD5)).firstOrNull()
    }

    /**
     * A file counts as backed up when a file with the same MD5 was uploaded from the same folder,
     * since each folder has its own destination.
     */
    override fun queryMD5Exist(md5: String, backupRecordPath: String): Boolean {
        val folder = FileUtils.getFolderPath(backupRecordPath) ?: ""
        db.query(TABLE_RECORD, arrayOf(COL_PATH), "$COL_MD5=? AND $COL_UPLOADED=?", arrayOf(md5, "1"), null, null, null).use { c ->
            while (c.moveToNext()) {
                // Marks have uploaded=0, so they never match. Example: an md5 uploaded as
                // /a/x.jpg, asked for /a/y.jpg, gives true; the same md5 only at /b/x.jpg gives
                // false.
                if (FileUtils.getFolderPath(c.getString(0)) == folder) return true
            }
        }
        return false
    }

    override fun insertBackupRecord(record: BackupRecordItem) {
        val values = ContentValues()
        values.put(COL_PATH, record.path)
        values.put(COL_DB_ID, record.dbId)
        values.put(COL_DATA_SOURCE, record.dataSource)
        values.put(COL_ADDED_TIME, record.addedTime)
        values.put(COL_TAKEN_TIME, record.takenTime)
        values.put(COL_MODIFIED_TIME, record.modifiedTime)
        values.put(COL_UPLOAD_TIME, record.uploadTime)
        values.put(COL_DB_TYPE, record.dbType)
        values.put(COL_HAD_BEEN_CLEANED, if (record.hadBeenCleaned) 1 else 0)
        values.put(COL_UPLOADED, if (record.uploaded) 1 else 0)
        values.put(COL_MD5, record.md5)
        // CONFLICT_REPLACE removes the old row with the same path and writes this one, so every
        // column is overwritten, had_been_cleaned included.
        db.insertWithOnConflict(TABLE_RECORD, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun insertSkippedFile(uri: String, filePath: String, type: SkippedFilesItem.SkippedType) {
        val values = ContentValues()
        values.put(COL_URI, uri)
        values.put(COL_FILE_PATH, filePath)
        values.put(COL_TYPE, type.name)
        db.insertWithOnConflict(TABLE_SKIPPED, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        // Set after every insert, even one that replaces an existing uri; only
        // clearSkippedFilesRecord resets it here.
        SyPhotoBackup.backupSettings.setHasSkippedFiles(true)
    }

    override fun insertCurrentFakeBackupRecord(source: MediaStoreSource, path: String) {
        val now = System.currentTimeMillis()
        val nowSec = now / 1000
        // The key is the folder path plus the source name, e.g. "/a/" + "EXTERNAL_IMAGE", so each
        // folder and source keep one mark, replaced on each call. Added, taken and modified are
        // now in seconds and upload time now in milliseconds, so the max-time queries for the
        // folder return at least this moment; uploaded is false, so queryMD5Exist never matches
        // it.
        insertBackupRecord(
            BackupRecordItem(path + source.name, -1, "", nowSec, nowSec, nowSec, now, source.toLong(), true, false, FAKE_MD5)
        )
    }

    /**
     * Removes the records directly in the folder.
     */
    override fun clearBackupRecord(path: String) {
        val paths = ArrayList<String>()
        // The SQL prefix test only narrows rows; the exact folder check drops deeper ones.
        // Example: for "/a/", "/a/x.jpg" is removed but "/a/b/x.jpg", which also starts with
        // "/a/", stays.
        db.query(TABLE_RECORD, arrayOf(COL_PATH), "substr($COL_PATH, 1, ?)=?", arrayOf(path.length.toString(), path), null, null, null).use { c ->
            while (c.moveToNext()) {
                val recordPath = c.getString(0)
                if (FileUtils.getFolderPath(recordPath) == path) paths.add(recordPath)
            }
        }
        // Deletes run in one transaction, so either every row of the folder goes or none does.
        db.beginTransaction()
        try {
            for (recordPath in paths) {
                db.delete(TABLE_RECORD, "$COL_PATH=?", arrayOf(recordPath))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun clearSkippedFilesRecord() {
        db.delete(TABLE_SKIPPED, null, null)
        SyPhotoBackup.backupSettings.setHasSkippedFiles(false)
    }

    override fun queryMaxTakenTime(source: MediaStoreSource, path: String): Long = queryMax(COL_TAKEN_TIME, path, source)

    override fun queryMaxAddedTime(source: MediaStoreSource, path: String): Long = queryMax(COL_ADDED_TIME, path, source)

    override fun queryMaxModifiedTime(source: MediaStoreSource, path: String): Long = queryMax(COL_MODIFIED_TIME, path, source)

    override fun queryMaxUploadedTime(path: String): Long = queryMax(COL_UPLOAD_TIME, path, null)

    /**
     * uri is the content uri the file was read from, kept as the record's data source.
     */
    override fun markPhotoDeleted(uri: Uri, isDeleted: Boolean) {
        val values = ContentValues()
        values.put(COL_HAD_BEEN_CLEANED, if (isDeleted) 1 else 0)
        // Matches by the stored data source string, so every record read from that uri changes;
        // marks store an empty data source and are not touched.
        db.update(TABLE_RECORD, values, "$COL_DATA_SOURCE=?", arrayOf(uri.toString()))
    }

    /**
     * Largest value of column among the records directly in folder path (0 when none); source
     * null means any source.
     */
    private fun queryMax(column: String, path: String, source: MediaStoreSource?): Long {
        // Same two-step filter as clearBackupRecord; md5 is not checked, so "from now" marks
        // count.
        var selection = "substr($COL_PATH, 1, ?)=?"
        var args = arrayOf(path.length.toString(), path)
        if (source != null) {
            selection += " AND $COL_DB_TYPE=?"
            // source narrows by its db_type number; queryMaxUploadedTime passes null, so uploads
            // from any source count.
            args += source.toLong().toString()
        }
        var max = 0L
        db.query(TABLE_RECORD, arrayOf(COL_PATH, column), selection, args, null, null, null).use { c ->
            while (c.moveToNext()) {
                // Example: rows in "/a/" with times 100 and 250 and one in "/a/b/" with 900 give
                // 250; with no matching row the result stays 0.
                if (FileUtils.getFolderPath(c.getString(0)) == path && c.getLong(1) > max) {
                    max = c.getLong(1)
                }
            }
        }
        return max
    }

    private fun queryRecords(selection: String, args: Array<String>): List<BackupRecordItem> {
        val list = ArrayList<BackupRecordItem>()
        // Null columns reads every column, since readRecord looks each one up by name.
        db.query(TABLE_RECORD, null, selection, args, null, null, null).use { c ->
            while (c.moveToNext()) {
                list.add(readRecord(c))
            }
        }
        return list
    }

    private fun readRecord(c: Cursor): BackupRecordItem {
        return BackupRecordItem(
            c.getString(c.getColumnIndexOrThrow(COL_PATH)),
            c.getLong(c.getColumnIndexOrThrow(COL_DB_ID)),
            c.getString(c.getColumnIndexOrThrow(COL_DATA_SOURCE)),
            c.getLong(c.getColumnIndexOrThrow(COL_ADDED_TIME)),
            c.getLong(c.getColumnIndexOrThrow(COL_TAKEN_TIME)),
            c.getLong(c.getColumnIndexOrThrow(COL_MODIFIED_TIME)),
            c.getLong(c.getColumnIndexOrThrow(COL_UPLOAD_TIME)),
            c.getLong(c.getColumnIndexOrThrow(COL_DB_TYPE)),
            c.getInt(c.getColumnIndexOrThrow(COL_HAD_BEEN_CLEANED)) != 0,
            c.getInt(c.getColumnIndexOrThrow(COL_UPLOADED)) != 0,
            c.getString(c.getColumnIndexOrThrow(COL_MD5))
        )
    }

    private companion object {
        const val DB_NAME = "sy_photo_backup_record.db"
        const val DB_VERSION = 1
        /**
         * md5 value that marks a "from now" row; a real MD5 hex string can never equal it.
         */
        const val FAKE_MD5 = "FAKE_MD5"

        const val TABLE_RECORD = "backup_record"
        const val COL_PATH = "path"
        const val COL_DB_ID = "db_id"
        const val COL_DATA_SOURCE = "data_source"
        const val COL_ADDED_TIME = "added_time"
        const val COL_TAKEN_TIME = "taken_time"
        const val COL_MODIFIED_TIME = "modified_time"
        const val COL_UPLOAD_TIME = "upload_time"
        const val COL_DB_TYPE = "db_type"
        const val COL_HAD_BEEN_CLEANED = "had_been_cleaned"
        const val COL_UPLOADED = "uploaded"
        const val COL_MD5 = "md5"

        const val TABLE_SKIPPED = "skipped_file"
        const val COL_URI = "uri"
        const val COL_FILE_PATH = "file_path"
        const val COL_TYPE = "type"
    }
}
