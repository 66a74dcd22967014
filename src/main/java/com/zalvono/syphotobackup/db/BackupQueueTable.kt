package com.zalvono.syphotobackup.db

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.zalvono.syphotobackup.item.FileATMTime
import com.zalvono.syphotobackup.item.MediaStoreSource

/**
 * One queued backup task, also a row of the stored queue table. dbId is the MediaStore id in
 * source's table, path the customized folder path (ending with "/") and fileName the file's name.
 */
data class BackupQueueTable(
    val dbId: Long,
    val source: MediaStoreSource,
    val path: String,
    val fileName: String
) {
    val uri: Uri
        get() = ContentUris.withAppendedId(source.uri, dbId)

    /**
     * The key of the file in the backup record.
     */
    val backupRecordPath: String
        get() = path + fileName

    /**
     * Reads the file's times from MediaStore; each time is -1 when the row or column is missing.
     */
    fun getATMTime(context: Context): FileATMTime {
        val projection = arrayOf(
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_MODIFIED
        )
        val cursor = try {
            context.contentResolver.query(uri, projection, null, null, null)
        } catch (e: Exception) {
            null
        }
        cursor?.use {
            if (it.moveToFirst()) {
                return FileATMTime(
                    readLong(it, MediaStore.MediaColumns.DATE_ADDED),
                    readLong(it, MediaStore.Images.ImageColumns.DATE_TAKEN),
                    readLong(it, MediaStore.MediaColumns.DATE_MODIFIED)
                )
            }
        }
        return FileATMTime(-1, -1, -1)
    }

    private fun readLong(cursor: android.database.Cursor, column: String): Long {
        val index = cursor.getColumnIndex(column)
        return if (index == -1 || cursor.isNull(index)) -1 else cursor.getLong(index)
    }

    companion object {
        const val TABLE_NAME = "backup_queue"
        const val COLUMN_ID = "_id"
        const val COLUMN_MEDIA_ID = "media_id"
        const val COLUMN_SOURCE = "source"
        const val COLUMN_PATH = "path"
        const val COLUMN_FILE_NAME = "file_name"
    }
}
