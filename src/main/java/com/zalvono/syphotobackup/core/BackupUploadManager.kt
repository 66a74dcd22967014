/*
 * Defines the uploader contract: doPhotoBackup uploads one queued task and reports a
 * PhotoBackupResult, while the other two members describe or cancel the task in progress.
 */
package com.zalvono.syphotobackup.core

import com.zalvono.syphotobackup.db.BackupQueueTable

abstract class BackupUploadManager {

    /**
     * -1 in errorCode, imageId or unitId means no value was set.
     */
    data class PhotoBackupResult @JvmOverloads constructor(
        var result: BackupResult,
        var exception: Exception? = null,
        var errorCode: Int = -1,
        var imageId: Long = -1,
        var unitId: Long = -1
    ) {
        companion object {
            @JvmStatic
            @JvmOverloads
            fun success(imageId: Long = -1, unitId: Long = -1) =
                PhotoBackupResult(BackupResult.SUCCESS, imageId = imageId, unitId = unitId)
        }
    }

    abstract fun isCurrentTaskVideo(): Boolean
    abstract fun cancelCurrentTask()
    abstract fun doPhotoBackup(backupTask: BackupQueueTable): PhotoBackupResult
}
