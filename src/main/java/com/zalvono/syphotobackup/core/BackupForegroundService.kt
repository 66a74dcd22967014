package com.zalvono.syphotobackup.core

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.zalvono.syphotobackup.notification.BackupNotificationHelper
import kotlin.concurrent.thread

/**
 * Uploads a large queue as a foreground service with the backup notification. BackupScanner
 * starts it and marks it running; the executor stops it when the queue is done or the backup
 * pauses. Needs a manifest entry (foregroundServiceType dataSync) and FOREGROUND_SERVICE.
 */
class BackupForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(
            BackupNotificationHelper.NOTI_ID_BACKUP_SERVICE,
            BackupNotificationHelper.getBackupServiceNotification(this)
        )
        PBServiceManager.setForegroundServiceRunning(true)
        // One upload loop at a time: a start while a loop runs adds nothing, as that loop takes
        // the merged queue; a new loop waits for the previous thread to end.
        synchronized(lock) {
            if (!loopRunning) {
                loopRunning = true
                val previous = worker
                worker = thread(name = "BackupForegroundService") {
                    previous?.join()
                    runUploadLoop()
                }
            }
        }
        return START_NOT_STICKY
    }

    private fun runUploadLoop() {
        val executor = BackupExecutor()
        val listener = PBServiceStatusChangeListener(executor)
        try {
            listener.register(this)
            executor.proceedUpload(this, listener)
        } finally {
            synchronized(lock) {
                loopRunning = false
            }
            listener.unregister()
            // The loop also ends without stopping the service when the status turns STOP.
            stopSelf()
        }
    }

    override fun onDestroy() {
        PBServiceManager.setForegroundServiceRunning(false)
        @Suppress("DEPRECATION")
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        private val lock = Any()
        private var worker: Thread? = null
        private var loopRunning = false

        @JvmStatic
        fun getIntent(context: Context): Intent = Intent(context, BackupForegroundService::class.java)

        /**
         * Blocks until the running upload loop has ended.
         */
        internal fun awaitUploadEnd() {
            val running = synchronized(lock) { worker }
            running?.join()
        }
    }
}
