/*
 * Keeps the queue of pending backup tasks in its own SQLite file, opened on first use with
 * SyPhotoBackup.appContext. Each media id and source pair is queued at most once, enforced by a
 * unique constraint. Tasks come back in insert order through the autoincrement id; inserting an
 * already queued pair keeps its old place, and removal goes by the same pair.
 */
package com.zalvono.syphotobackup.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.item.MediaStoreSource

/**
 * Stores the pending backup queue, so an unfinished run can go on after the process ends. Rows are
 * read back in the order they were inserted.
 */
object BackupQueueDbHelper {
    private const val DB_NAME = "sy_photo_backup_queue.db"
    private const val DB_VERSION = 1

    /**
     * Version 1 with an empty onUpgrade, so a schema change needs a new version and upgrade steps.
     */
    private class OpenHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            // AUTOINCREMENT never reuses an id, so ordering by _id keeps insert order even after
            // rows are removed.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + BackupQueueTable.TABLE_NAME + " (" +
                        BackupQueueTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        BackupQueueTable.COLUMN_MEDIA_ID + " INTEGER NOT NULL, " +
                        BackupQueueTable.COLUMN_SOURCE + " INTEGER NOT NULL, " +
                        BackupQueueTable.COLUMN_PATH + " TEXT NOT NULL, " +
                        BackupQueueTable.COLUMN_FILE_NAME + " TEXT NOT NULL, " +
                        "UNIQUE(" + BackupQueueTable.COLUMN_MEDIA_ID + ", " + BackupQueueTable.COLUMN_SOURCE + "))"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    private val db: SQLiteDatabase by lazy {
        OpenHelper(SyPhotoBackup.appContext).writableDatabase
    }

    @JvmStatic
    fun getBackupQueue(): List<BackupQueueTable> {
        val list = ArrayList<BackupQueueTable>()
        val columns = arrayOf(
            BackupQueueTable.COLUMN_MEDIA_ID,
            BackupQueueTable.COLUMN_SOURCE,
            BackupQueueTable.COLUMN_PATH,
            BackupQueueTable.COLUMN_FILE_NAME
        )
        // Unknown source numbers read back as EXTERNAL_IMAGE through fromLong.
        db.query(BackupQueueTable.TABLE_NAME, columns, null, null, null, null, BackupQueueTable.COLUMN_ID + " ASC").use { c ->
            while (c.moveToNext()) {
                list.add(
                    BackupQueueTable(
                        c.getLong(0),
                        MediaStoreSource.fromLong(c.getLong(1)),
                        c.getString(2),
                        c.getString(3)
                    )
                )
            }
        }
        return list
    }

    /**
     * Tasks already stored are left as they are.
     */
    @JvmStatic
    fun insertBackupQueue(queue: Collection<BackupQueueTable>) {
        // One transaction for the whole batch: all rows land or none do, and SQLite commits once
        // instead of once per row.
        db.beginTransaction()
        try {
            for (task in queue) {
                val values = ContentValues()
                values.put(BackupQueueTable.COLUMN_MEDIA_ID, task.dbId)
                values.put(BackupQueueTable.COLUMN_SOURCE, task.source.toLong())
                values.put(BackupQueueTable.COLUMN_PATH, task.path)
                values.put(BackupQueueTable.COLUMN_FILE_NAME, task.fileName)
                // CONFLICT_IGNORE leaves a queued pair with its old path, file name and _id, so
                // queuing it again does not move it to the end.
                db.insertWithOnConflict(BackupQueueTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    @JvmStatic
    fun removeBackupQueueTable(task: BackupQueueTable) {
        // Matches only the unique pair, so the task's path and fileName do not matter.
        db.delete(
            BackupQueueTable.TABLE_NAME,
            BackupQueueTable.COLUMN_MEDIA_ID + "=? AND " + BackupQueueTable.COLUMN_SOURCE + "=?",
            arrayOf(task.dbId.toString(), task.source.toLong().toString())
        )
    }

    @JvmStatic
    fun clearBackupQueueTable() {
        // Deletes the rows but keeps the autoincrement counter, so later ids keep growing.
        db.delete(BackupQueueTable.TABLE_NAME, null, null)
    }
}
