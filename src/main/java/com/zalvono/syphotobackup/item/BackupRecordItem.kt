package com.zalvono.syphotobackup.item

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import com.zalvono.syphotobackup.db.BackupQueueTable

/**
 * One row of the backup record: a file that was handled by the backup, uploaded or not.
 * path is the customized folder path plus the file name, dbId the MediaStore id (-1 when unknown)
 * and dbType the MediaStoreSource number.
 */
class BackupRecordItem(
    val path: String,
    var dbId: Long,
    val dataSource: String?,
    val addedTime: Long,
    val takenTime: Long,
    val modifiedTime: Long,
    val uploadTime: Long,
    val dbType: Long,
    val hadBeenCleaned: Boolean,
    val uploaded: Boolean,
    val md5: String?
) {
    val mediaStoreUri: Uri
        get() = ContentUris.withAppendedId(MediaStoreSource.fromLong(dbType).uri, dbId)

    /**
     * Modified time of the file in seconds.
     */
    val fileModifiedTimeStamp: Long
        get() = modifiedTime

    companion object {
        /**
         * Builds the record of a finished queue task from the file's current MediaStore times.
         * Taken time is kept in seconds, as the record stores read it back.
         */
        @JvmStatic
        fun getFromTask(context: Context, task: BackupQueueTable, isUploaded: Boolean, md5: String?): BackupRecordItem {
            val time = task.getATMTime(context)
            val takenTimeSec = if (time.takenTime > 0) time.takenTime / 1000L else time.takenTime
            return BackupRecordItem(
                task.backupRecordPath,
                task.dbId,
                task.uri.toString(),
                time.addedTime,
                takenTimeSec,
                time.modifiedTime,
                System.currentTimeMillis(),
                task.source.toLong(),
                false,
                isUploaded,
                md5
            )
        }
    }
}
