/*
 * Decides whether a backup run may start, builds the upload job queue and hands it to an uploader.
 * prepareBackup is the entry point: it checks activation, current status and charge conditions,
 * then calculateBackupSourceSet either resumes the queue stored in the database or scans image
 * folders and then video folders, stores the result and starts uploading. Progress is shared
 * through PBServiceManager flags (status, isBackupScannerRunning, isPaused) and the local
 * stopSilently flag. init registers the status listener and should run before prepareBackup;
 * markStop unregisters it.
 */
package com.zalvono.syphotobackup.core

import android.app.Service
import com.zalvono.syphotobackup.db.BackupQueueDbHelper
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.notification.BackupNotificationHelper
import com.zalvono.syphotobackup.trigger.PBServiceAlarm
import com.zalvono.syphotobackup.util.PBUtils
import com.zalvono.syphotobackup.util.PermissionUtil
import com.zalvono.syphotobackup.util.ServiceStatus
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * When isBackgroundJob is true, the scanner gives way to a photo backup service that is already
 * running instead of competing with it.
 */
class BackupScanner(private val isBackgroundJob: Boolean) {

    private val backupSettings = SyPhotoBackup.backupSettings
    private val pbUploadExecutor = BackupExecutor()
    private val statusChangeListener = PBServiceStatusChangeListener(pbUploadExecutor)
    private val jobLock = ReentrantLock()
    /**
     * Set only in loadJobs when a background job meets a running service; once true, markStop
     * keeps isBackupScannerRunning and no upload is started.
     */
    private var stopSilently = false

    fun init(service: Service) {
        PBServiceManager.writeLogText("BackupScanner init")
        statusChangeListener.register(service)
    }

    fun prepareBackup(service: Service, ignoreError: Boolean) {
        if (!SyPhotoBackup.backupSettings.isBackupActivated) {
            stopPhotoBackup(service)
        } else {
            PBServiceAlarm.resetCheckAliveAlarm()
            // Returns before stopSelf, so in these cases this service is not stopped here.
            val isCheckForeground = (isBackgroundJob && PBServiceManager.isServiceRunning())
            if (PBServiceManager.status == ServiceStatus.UPLOADING || isCheckForeground) {
                return
            }

            // Set before scanning because loadJobs and the queue check read it; clearing it
            // elsewhere aborts the scan or discards its result.
            PBServiceManager.isBackupScannerRunning = true
            PBServiceManager.writeLogText("Ignore error: $ignoreError")
            // With ignoreError, a previous pause or error status is overridden by forcing
            // PREPARING. Otherwise an unrecoverable error or a failed charge condition skips
            // scanning and goes straight to stopSelf.
            if (ignoreError) {
                // Clear the paused state before preparing.
                PBServiceManager.isPaused = false
                PBServiceManager.updateStatus(ServiceStatus.PREPARING)
                calculateBackupSourceSet(service)
            } else if (PBServiceManager.status.isUnrecoverableError() ||
                !statusChangeListener.validateChargeCondition()
            ) {
            } else {
                calculateBackupSourceSet(service)
            }
        }
        // Reached after every branch that does not return early, including the branches that
        // skipped scanning.
        stopSelf(service)
    }

    /**
     * When the scan stopped silently, isBackupScannerRunning stays true because the running
     * service still owns the backup.
     */
    fun markStop() {
        statusChangeListener.unregister()

        if (!stopSilently) {
            PBServiceManager.isBackupScannerRunning = false
            PBServiceManager.writeLogText("BackupScanner stopSelf")
        } else {
            PBServiceManager.writeLogText("BackupScanner stopSilently")
        }
    }

    private fun stopSelf(service: Service) {
        markStop()
        service.stopSelf()
    }

    private fun calculateBackupSourceSet(service: Service) {
        SyPhotoBackup.callbackHandler.clearConvertFiles()
        // A non-empty stored queue is left from an unfinished run; those jobs are merged and no
        // folders are rescanned in this pass.
        val dbBackupQueue = BackupQueueDbHelper.getBackupQueue()
        PBServiceManager.writeLogText("dbBackupQueue size:" + dbBackupQueue.size)
        if (dbBackupQueue.isNotEmpty()) {
            // Attempt to continue the unfinished upload jobs.
            PBTaskManager.mergeJob(dbBackupQueue)
        } else {
            try {
                // Remove stale job info from previous preparation.
                PBTaskManager.clear()

                // Otherwise, load all images & videos from the folder set defined in backupSettings
                prepareBackupSourceSet(service, MediaStoreSource.EXTERNAL_IMAGE)
                // Images are scanned before videos, and the merged queue is written to the
                // database only if both scans finish.
                prepareBackupSourceSet(service, MediaStoreSource.EXTERNAL_VIDEO)

                // ... and store calculated file jobs list to database.
                BackupQueueDbHelper.insertBackupQueue(PBTaskManager.getRemainJobQueue())
            } catch (e: SecurityException) {
                // Raised by prepareBackupSourceSet when the storage permission is missing; the
                // executor pauses with a permission error status.
                pbUploadExecutor.pausePhotoBackup(service, ServiceStatus.ERROR_NO_STORAGE_PERMISSION)
                stopSelf(service)
                return
            } catch (e: ServiceStatusException) {
                // Thrown by loadJobs to abort the scan; nothing is stored and the status is not
                // changed here.
                stopSelf(service)
                return
            }
        }

        // An empty queue, or a scanner stopped during preparation, clears the stored queue and
        // sets STOP.
        if (PBTaskManager.queueSize == 0 || !PBServiceManager.isBackupScannerRunning) {
            BackupQueueDbHelper.clearBackupQueueTable()
            PBServiceManager.updateStatus(ServiceStatus.STOP)
        } else {
            // If these checks fail, the queue stays in the database and the next run resumes it
            // through the non-empty branch above.
            if (!stopSilently && statusChangeListener.checkCharge() && !PBServiceManager.isPaused) {
                // Example: with a threshold of 50, 120 jobs go to the foreground service and 30
                // are uploaded by this service. The listener is unregistered first so this scanner
                // stops reacting to status changes.
                if (PBTaskManager.queueSize > SyPhotoBackup.foregroundBackupThreshold) {
                    PBServiceManager.setForegroundServiceRunning(true)
                    statusChangeListener.unregister()
                    val intent = BackupForegroundService.getIntent(service)
                    // From Android O on, a service that will call startForeground must be started
                    // with startForegroundService.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        service.startForegroundService(intent)
                    } else {
                        service.startService(intent)
                    }
                } else {
                    pbUploadExecutor.proceedUpload(service, statusChangeListener)
                }
            }
        }
    }

    private fun prepareBackupSourceSet(service: Service, contentType: MediaStoreSource) {
        // The lock belongs to this instance, so it only serialises the scans made by this scanner.
        jobLock.withLock {
            // Reading the media folders requires the storage permission
            if (!PermissionUtil.hasPermission(
                    SyPhotoBackup.appContext,
                    PermissionUtil.readExternalStoragePermissions
                )
            ) {
                throw SecurityException()
            }

            // New folders join the pending set first, so loadJobs reads them in the same pass.
            updateNewFolderSet(service, contentType)

            loadJobs(service, contentType)
        }
    }

    private fun updateNewFolderSet(service: Service, mediaType: MediaStoreSource) {
        // Folders listed by the media store that allExternalSourceSet does not yet contain.
        val newFolders = backupSettings.getUntrackedFolderSet(mediaType)

        // Report new folders to user.
        if (backupSettings.backupSourceMode.isCustom() &&
            SyPhotoBackup.notificationConfig.onNewSourceFoundIntent != null
        ) {
            for (folderPath in newFolders) {
                // DCIM folders are not reported while DCIM is checked.
                if (backupSettings.isBackupCustomDCIMChecked && PBUtils.isDCIMPath(folderPath)) continue
                // A folder is reported only if it has at least one job to upload.
                val jobCount = PBTaskManager.getUploadJobPreviewSize(folderPath, mediaType)
                if (jobCount > 0) {
                    BackupNotificationHelper.notifyNewSrcFound(service, folderPath)
                }
            }
        }

        // Update pending source set for later work.
        backupSettings.updateBackupFolderSet(newFolders)
    }

    private fun loadJobs(
        service: Service,
        mediaType: MediaStoreSource
    ) {
        // Load jobs from pending source set.
        val currentSubFolders = backupSettings.backupFolderSetExternal

        // Generate the full job queue
        for (folderPath in currentSubFolders) {
            // Checked before each folder, so turning backup off stops the scan between folders.
            if (!backupSettings.isBackupActivated) {
                stopPhotoBackup(service)
                break
            }

            // stopSilently is set before throwing so that markStop keeps the scanner flag for the
            // running service.
            if (PBServiceManager.isPBServiceRunning() && isBackgroundJob) {
                // The service is already running, stop without resetting the scanner state
                stopSilently = true
                throw ServiceStatusException()
            }

            // Charge and scanner state are checked again for each folder, because a long scan can
            // outlast them.
            if (!statusChangeListener.checkCharge() || !PBServiceManager.isBackupScannerRunning) {
                // Stop preparing if the charge condition fails or the scanner was stopped
                throw ServiceStatusException()
            }

            PBServiceManager.writeLogText("Source: " + mediaType.uri + ", Folder: " + folderPath)
            val uploadJobList = PBTaskManager.getUploadJobListForFolder(folderPath, mediaType)
            if (uploadJobList.isNotEmpty()) {
                // The status becomes PREPARING only when a folder yields jobs.
                PBServiceManager.updateStatus(ServiceStatus.PREPARING)
                PBTaskManager.mergeJob(uploadJobList)
            }
        }
    }

    /**
     * Cancels the backup service and then stops this service through stopSelf.
     */
    private fun stopPhotoBackup(service: Service) {
        PBServiceManager.cancelService()
        stopSelf(service)
    }
}
