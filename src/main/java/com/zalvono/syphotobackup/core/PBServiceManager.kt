package com.zalvono.syphotobackup.core

import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.syphotobackup.db.BackupQueueDbHelper
import com.zalvono.syphotobackup.trigger.PBServiceAlarm
import com.zalvono.syphotobackup.util.ServiceStatus
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Starts and stops the backup and holds its state: the status shown to the user, the paused flag
 * and which backup service runs. A start queues a scan in PBService; a large queue is uploaded by
 * BackupForegroundService.
 */
object PBServiceManager {
    private val LOG_TAG = PBServiceManager::class.java.simpleName
    private const val LOG_FILE_NAME = "photo_backup_log.txt"

    /**
     * The first auto retry waits one minute; each further one doubles the wait, up to 64 minutes.
     */
    private const val AUTO_RETRY_BASE_DELAY = 60 * 1000L
    private const val AUTO_RETRY_MAX_SHIFT = 6

    @Volatile
    private var currentStatus: ServiceStatus = ServiceStatus.STOP
    private val statusData = MutableLiveData(ServiceStatus.STOP)

    @Volatile
    private var foregroundServiceRunning = false

    /**
     * Set by a pause; a running upload loop stops at its next check, and a scan does not start
     * uploading. A start that ignores errors clears it.
     */
    @Volatile
    var isPaused = false

    /**
     * True while a scanner prepares the queue; clearing it makes the scanner drop what it found.
     */
    @Volatile
    var isBackupScannerRunning = false

    val status: ServiceStatus
        @JvmName("statusValue") get() = currentStatus

    @JvmStatic
    fun getStatus(): ServiceStatus = currentStatus

    /**
     * Emits every status change.
     */
    @JvmStatic
    val statusLiveData: LiveData<ServiceStatus>
        get() = statusData

    @JvmStatic
    @JvmOverloads
    fun updateStatus(status: ServiceStatus, errorCode: Int = -1) {
        currentStatus = status
        if (Looper.myLooper() == Looper.getMainLooper()) {
            statusData.value = status
        } else {
            statusData.postValue(status)
        }
        writeLogText("Status: " + status.name + if (errorCode != -1) ", error code: $errorCode" else "")
    }

    /**
     * Queues a scan that resumes the stored queue or looks for new files, then uploads.
     * ignoreError clears a pause and any error status first.
     */
    @JvmStatic
    @JvmOverloads
    fun startService(ignoreError: Boolean = false) {
        writeLogText("startService, ignoreError: $ignoreError")
        PBService.enqueue(SyPhotoBackup.appContext, ignoreError, isBackgroundJob = false, force = false)
    }

    /**
     * Restarts the backup after a settings change: the running upload stops, the queue is
     * dropped and a new scan runs with the current settings, ignoring earlier errors.
     */
    @JvmStatic
    fun forceStartService() {
        writeLogText("forceStartService")
        isPaused = true
        SyPhotoBackup.uploadManager.cancelCurrentTask()
        PBService.enqueue(SyPhotoBackup.appContext, ignoreError = true, isBackgroundJob = false, force = true)
    }

    /**
     * Queues a scan for a trigger that is not the user's (alarms); it yields to a running
     * backup service.
     */
    internal fun startBackgroundJob(ignoreError: Boolean) {
        writeLogText("startBackgroundJob, ignoreError: $ignoreError")
        PBService.enqueue(SyPhotoBackup.appContext, ignoreError, isBackgroundJob = true, force = false)
    }

    /**
     * Stops the backup: the running upload and services end, the queue and retry alarms are
     * dropped, and the status becomes STOP.
     */
    @JvmStatic
    fun cancelService() {
        writeLogText("cancelService")
        val context = SyPhotoBackup.appContext
        isPaused = false
        isBackupScannerRunning = false
        SyPhotoBackup.uploadManager.cancelCurrentTask()
        updateStatus(ServiceStatus.STOP)
        context.stopService(BackupForegroundService.getIntent(context))
        PBServiceAlarm.cancelAllAlarms()
        SyPhotoBackup.backupSettings.autoRetryCount = 0
        PBTaskManager.clear()
        BackupQueueDbHelper.clearBackupQueueTable()
    }

    /**
     * Waits for the upload of the foreground service to end and drops the queue, so the next
     * scan starts over. Runs on PBService's worker thread.
     */
    internal fun resetForRestart() {
        BackupForegroundService.awaitUploadEnd()
        PBTaskManager.clear()
        BackupQueueDbHelper.clearBackupQueueTable()
    }

    /**
     * Either backup service is busy: a scan started by the app, or the foreground upload.
     */
    fun isServiceRunning(): Boolean = isPBServiceRunning() || foregroundServiceRunning

    /**
     * PBService is handling a scan that the app started (not a background job).
     */
    fun isPBServiceRunning(): Boolean = PBService.isRunning

    fun setForegroundServiceRunning(running: Boolean) {
        foregroundServiceRunning = running
    }

    /**
     * Schedules a retry with a growing delay; the count is kept in the settings.
     */
    fun setAutoRetry() {
        val settings = SyPhotoBackup.backupSettings
        val count = settings.autoRetryCount
        val delay = AUTO_RETRY_BASE_DELAY shl minOf(count, AUTO_RETRY_MAX_SHIFT)
        settings.autoRetryCount = count + 1
        PBServiceAlarm.setAutoRetryAlarm(delay)
        writeLogText("Auto retry #" + (count + 1) + " in " + delay / 1000 + " s")
    }

    /**
     * Called after progress; drops a pending retry and starts the delays over.
     */
    fun resetAutoRetry() {
        val settings = SyPhotoBackup.backupSettings
        if (settings.autoRetryCount != 0) {
            settings.autoRetryCount = 0
            PBServiceAlarm.cancelAutoRetryAlarm()
        }
    }

    /**
     * Logs the line, and when the config asks for it also appends it with a time stamp to the log
     * file (by default in the app's external files folder).
     */
    fun writeLogText(text: String) {
        Log.d(LOG_TAG, text)
        if (!SyPhotoBackup.writeLog) return
        val context = SyPhotoBackup.appContext
        val settings = SyPhotoBackup.backupSettings
        synchronized(this) {
            var path = settings.getLogFilePath(context)
            if (path.isEmpty()) {
                val dir = context.getExternalFilesDir(null) ?: context.filesDir
                path = File(dir, LOG_FILE_NAME).absolutePath
                settings.setLogFilePath(context, path)
            }
            try {
                FileWriter(path, true).use { writer ->
                    val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
                    writer.write("$time $text\n")
                }
            } catch (e: IOException) {
                Log.e(LOG_TAG, "Writing the log file failed", e)
            }
        }
    }
}
