package com.zalvono.syphotobackup.core

import android.app.Service
import android.content.ContentUris
import android.provider.BaseColumns
import android.util.Log

import com.zalvono.sylib.util.IOUtils
import com.zalvono.syphotobackup.db.BackupQueueDbHelper
import com.zalvono.syphotobackup.db.BackupQueueTable
import com.zalvono.syphotobackup.item.BackupRecordItem
import com.zalvono.syphotobackup.item.SkippedFilesItem
import com.zalvono.syphotobackup.util.PBUtils
import com.zalvono.syphotobackup.util.PermissionUtil
import com.zalvono.syphotobackup.util.ServiceStatus

class BackupExecutor {
    private var uploadTaskCounter = 0


    companion object {
        private val LOG_TAG = BackupExecutor::class.java.simpleName
        private const val DELAY_LOAD_JOBS_DURATION = 6000L //ms
    }


    internal fun proceedUpload(service: Service, statusChangeListener: PBServiceStatusChangeListener) {
        try {
            // Waits six seconds before the first job is taken; an interrupt only logs and
            // continues without the rest of the delay.
            Thread.sleep(DELAY_LOAD_JOBS_DURATION)
        } catch (exception: InterruptedException) {
            Log.e(LOG_TAG, "Load jobs delay has been interrupted")
        }

        PBServiceManager.updateStatus(ServiceStatus.STARTED)
        // The loop runs until status is STOP, but every exit path also returns directly after
        // stopping the service.
        while (PBServiceManager.getStatus() != ServiceStatus.STOP) {
            if (PBServiceManager.isPaused) {
                service.stopSelf()
                return
            }

            if (!statusChangeListener.checkAll()) {
                service.stopSelf()
                return
            }

            if (!PermissionUtil.hasPermission(SyPhotoBackup.appContext, PermissionUtil.readExternalStoragePermissions)) {
                pausePhotoBackup(service, ServiceStatus.ERROR_NO_STORAGE_PERMISSION)
                return
            }

            val currentTask = PBTaskManager.peek()
            if (currentTask == null) {
                PBServiceManager.updateStatus(ServiceStatus.STOP)
                updateImageDb()
                service.stopSelf()
                return
            }

            if (!SyPhotoBackup.backupSettings.isBackupActivated) { // backup turned off in settings
                stopPhotoBackup(service)
                return
            }

            // Skip the task if its media no longer exists
            val cursor = SyPhotoBackup.appContext.contentResolver.query(currentTask.uri, arrayOf(BaseColumns._ID), null, null, null)
            // A null cursor counts as zero rows, so an unreadable URI is recorded as deleted and
            // removed from the queue.
            if (cursor?.count ?: 0 > 0) {
                PBServiceManager.updateStatus(ServiceStatus.UPLOADING)
                determineFileToUpload(service, currentTask)
            } else {
                // Recording the task also polls it from the queue, so the loop moves to the next
                // task instead of retrying this one.
                updateLastUploadTimeStamp(currentTask, false, "FILE_DELETED")
            }

            IOUtils.closeSilently(cursor)
        }

    }

    private fun determineFileToUpload(service: Service, currentTask: BackupQueueTable) {
        val md5 = PBUtils.getFileMD5(SyPhotoBackup.appContext, currentTask.uri)
        val uploadResult: BackupUploadManager.PhotoBackupResult

        val isSettingForUploadPhotoOnly: Boolean = SyPhotoBackup.backupSettings.isUploadPhotoOnly
        val isVideo: Boolean = currentTask.source.isVideo

        // Videos skipped under the photo-only setting are recorded as not uploaded, so they leave
        // the queue without an upload.
        if (isSettingForUploadPhotoOnly && isVideo) {
            updateLastUploadTimeStamp(currentTask, false, md5)
            return
        }

        PBServiceManager.writeLogText("Upload file: ${currentTask.path}${currentTask.fileName}")

        // The duplicate check is skipped when the MD5 could not be read and came back as
        // "FILE_DELETED".
        if (md5 != "FILE_DELETED" && SyPhotoBackup.backupDbManager.queryMD5Exist(md5, currentTask.backupRecordPath)) {
            uploadResult = BackupUploadManager.PhotoBackupResult(BackupResult.PHOTOBACKUP_DUPLICATE_MD5)
        } else {
            uploadResult = SyPhotoBackup.uploadManager.doPhotoBackup(currentTask)
        }

        checkUploadResult(service, currentTask, uploadResult, md5)
    }

    private fun checkUploadResult(service: Service, currentTask:
                                  BackupQueueTable, result: BackupUploadManager.PhotoBackupResult, md5: String?) {
        if (result.exception != null) {
            SyPhotoBackup.backupSettings.lastBackupException = result.exception.toString()
        } else {
            SyPhotoBackup.backupSettings.clearLastBackupException()
        }

        PBServiceManager.writeLogText("result: " + result.result.name)
        when (result.result) {
            BackupResult.SUCCESS -> {
                updateLastUploadTimeStamp(currentTask, true, md5)
                // The image repository refresh is batched: it fires once updateImageRepoPeriod
                // successful uploads have built up since the last refresh.
                uploadTaskCounter++
                if (uploadTaskCounter >= SyPhotoBackup.updateImageRepoPeriod) {
                    updateImageDb()
                }
            }
            BackupResult.PHOTOBACKUP_DUPLICATE_MD5 -> {
                updateLastUploadTimeStamp(currentTask, true, md5)
            }
            BackupResult.NO_SPACE_PERMISSION -> {
                pausePhotoBackup(service, ServiceStatus.ERROR_NO_SPACE_PERMISSION)
            }
            BackupResult.FAILED_CONNECTION -> {
                pausePhotoBackup(service, ServiceStatus.RECONNECTING)
            }
            BackupResult.NETWORK_ERROR -> {
                pausePhotoBackup(service, ServiceStatus.NO_NETWORK)
            }
            BackupResult.NO_SUCH_API -> {
                pausePhotoBackup(service, ServiceStatus.ERROR_NO_SUCH_API)
            }
            BackupResult.UPLOAD_EXCEED_QUOTA -> {
                pausePhotoBackup(service, ServiceStatus.ERROR_EXCEED_QUOTA)
            }
            // A cancel leaves the task queued for the next run unless it is a video under the
            // photo-only setting, which is dropped as skipped.
            BackupResult.CANCELED -> {
                if (SyPhotoBackup.backupSettings.isUploadPhotoOnly && currentTask.source.isVideo) {
                    updateLastUploadTimeStamp(currentTask, false, md5)
                }
            }
            BackupResult.FILE_FORMAT_UNSUPPORTED -> {
                val skippedUri = ContentUris.withAppendedId(currentTask.source.uri, currentTask.dbId)
                SyPhotoBackup.backupDbManager.insertSkippedFile(skippedUri.toString(),
                        currentTask.backupRecordPath, SkippedFilesItem.SkippedType.UNSUPPORTED_FORMAT)
                updateLastUploadTimeStamp(currentTask, false, md5)
            }
            BackupResult.PHOTOBACKUP_FILE_NOT_EXIST -> {
                val skippedUri = ContentUris.withAppendedId(currentTask.source.uri, currentTask.dbId)
                SyPhotoBackup.backupDbManager.insertSkippedFile(skippedUri.toString(),
                        currentTask.backupRecordPath, SkippedFilesItem.SkippedType.CORRUPTED_FILE)
                updateLastUploadTimeStamp(currentTask, false, "FILE_DELETED")
            }
            // Too-large files are stored with the CORRUPTED_FILE skip type and the deleted marker.
            BackupResult.FILE_TOO_LARGE -> {
                val skippedUri = ContentUris.withAppendedId(currentTask.source.uri, currentTask.dbId)
                SyPhotoBackup.backupDbManager.insertSkippedFile(skippedUri.toString(), currentTask.backupRecordPath,
                        SkippedFilesItem.SkippedType.CORRUPTED_FILE)
                updateLastUploadTimeStamp(currentTask, false, "FILE_DELETED")
            }
            BackupResult.CERTIFICATE_FINGERPRINT,
            BackupResult.CERTIFICATE_UNTRUSTED -> {
                pausePhotoBackup(service, ServiceStatus.ERROR_CERTIFICATE_UNTRUSTED)
            }
            BackupResult.NO_PERMISSION -> pausePhotoBackup(service,
                    ServiceStatus.ERROR_SUBPATH_NO_PERMISSION)
            BackupResult.BAD_PATH -> pausePhotoBackup(service, ServiceStatus.ERROR_BAD_DESTINATION)
            BackupResult.API_ERROR -> pausePhotoBackup(service,
                    ServiceStatus.ERROR_API, result.errorCode)
            else -> {
                val exception = result.exception
                pausePhotoBackup(service, ServiceStatus.ERROR_UNKNOWN)
                PBServiceManager.writeLogText("ERROR_UNKNOWN: " + exception?.message)
            }
        }
    }

    /**
     * Writes the record before removing the task from the database and the queue, then resets auto
     * retry since progress was made; returns the file's modified time.
     */
    private fun updateLastUploadTimeStamp(task: BackupQueueTable, isUploaded: Boolean, md5: String?): Long {
        val item = BackupRecordItem.getFromTask(SyPhotoBackup.appContext, task, isUploaded, md5)
        SyPhotoBackup.backupDbManager.insertBackupRecord(item)
        BackupQueueDbHelper.removeBackupQueueTable(task)
        PBTaskManager.poll()
        PBServiceManager.resetAutoRetry()
        return item.fileModifiedTimeStamp
    }

    private fun stopPhotoBackup(service: Service) {
        PBServiceManager.cancelService()
        service.stopSelf()
    }

    /**
     * Sets the paused flag before cancelling the upload, so the loop sees it on its next check and
     * stops the service.
     */
    fun pausePhotoBackup(service: Service?, newStatus: ServiceStatus, errorCode: Int = -1) {
        PBServiceManager.isPaused = true
        SyPhotoBackup.uploadManager.cancelCurrentTask()
        PBServiceManager.updateStatus(newStatus, errorCode)
        // A reconnect status hands recovery to the callback handler; other statuses only schedule
        // an auto retry when they allow one.
        if (newStatus == ServiceStatus.RECONNECTING) {
            SyPhotoBackup.callbackHandler.doReconnect()
        } else if (newStatus.isAutoRetryRecoverable()) {
            PBServiceManager.setAutoRetry()
        }
        Log.i(LOG_TAG, "Backup paused, status = $newStatus, errorCode = $errorCode")
        updateImageDb()

        // Service may be null when called from outside the loop, in which case only the state is
        // updated.
        service?.stopSelf()
    }

    /**
     * Only refreshes when at least one upload succeeded since the last refresh, then resets the
     * counter.
     */
    private fun updateImageDb() {
        if (uploadTaskCounter > 0) {
            SyPhotoBackup.callbackHandler.updateImageDb()
            uploadTaskCounter = 0
        }
    }

}
