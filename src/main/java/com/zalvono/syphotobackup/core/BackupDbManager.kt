package com.zalvono.syphotobackup.core

import android.net.Uri
import com.zalvono.syphotobackup.item.BackupRecordItem
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.item.SkippedFilesItem

/**
 * Store of backup records (files already handled) and skipped files. Paths are customized paths:
 * a folder path ending with "/", or a folder path plus the file name for a record. Times are as
 * MediaStore gives them (added and modified in seconds).
 */
abstract class BackupDbManager {
    abstract fun listAllUploadedFilePath(): List<BackupRecordItem>

    abstract fun listSkippedFilesList(): List<SkippedFilesItem>

    abstract fun queryBackupRecordByPath(backupRecordPath: String): BackupRecordItem?

    abstract fun queryMD5Exist(md5: String, backupRecordPath: String): Boolean

    abstract fun insertBackupRecord(record: BackupRecordItem)

    abstract fun insertSkippedFile(uri: String, filePath: String, type: SkippedFilesItem.SkippedType)

    /**
     * Marks the folder as backed up until now, so only files added later are queued.
     */
    abstract fun insertCurrentFakeBackupRecord(source: MediaStoreSource, path: String)

    abstract fun clearBackupRecord(path: String)

    abstract fun clearSkippedFilesRecord()

    abstract fun queryMaxTakenTime(source: MediaStoreSource, path: String): Long

    abstract fun queryMaxAddedTime(source: MediaStoreSource, path: String): Long

    abstract fun queryMaxModifiedTime(source: MediaStoreSource, path: String): Long

    abstract fun queryMaxUploadedTime(path: String): Long

    abstract fun markPhotoDeleted(uri: Uri, isDeleted: Boolean)
}
