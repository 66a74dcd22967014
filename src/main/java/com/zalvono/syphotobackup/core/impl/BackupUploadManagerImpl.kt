package com.zalvono.syphotobackup.core.impl

import com.zalvono.syphotobackup.core.BackupResult
import com.zalvono.syphotobackup.core.BackupUploadManager
import com.zalvono.syphotobackup.db.BackupQueueTable

/**
 * Stand-in upload manager for a config that names no server: the library itself has no upload
 * target, so every task ends with NO_SUCH_API, which pauses the backup with that status. Apps
 * pass their own BackupUploadManager to SyPhotoBackup.Config.Builder.uploadManager.
 */
internal class BackupUploadManagerImpl : BackupUploadManager() {

    override fun isCurrentTaskVideo(): Boolean = false

    override fun cancelCurrentTask() {
    }

    override fun doPhotoBackup(backupTask: BackupQueueTable): PhotoBackupResult {
        return PhotoBackupResult(BackupResult.NO_SUCH_API)
    }
}
