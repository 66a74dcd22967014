package com.zalvono.syphotobackup.core

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

/**
 * Runs BackupScanner for each start request, one after the other on a worker thread. It is a
 * JobIntentService so that starts from the background (alarms, connectivity changes) are allowed.
 * Needs a manifest entry with android.permission.BIND_JOB_SERVICE.
 */
class PBService : JobIntentService() {

    @Volatile
    private var scanner: BackupScanner? = null

    override fun onHandleWork(intent: Intent) {
        val ignoreError = intent.getBooleanExtra(EXTRA_IGNORE_ERROR, false)
        val isBackgroundJob = intent.getBooleanExtra(EXTRA_BACKGROUND_JOB, false)
        val force = intent.getBooleanExtra(EXTRA_FORCE, false)

        if (force) {
            PBServiceManager.resetForRestart()
        }

        val scanner = BackupScanner(isBackgroundJob)
        this.scanner = scanner
        if (!isBackgroundJob) {
            isRunning = true
        }
        try {
            scanner.init(this)
            scanner.prepareBackup(this, ignoreError)
        } finally {
            // prepareBackup may return early without stopping the scanner
            scanner.markStop()
            if (!isBackgroundJob) {
                isRunning = false
            }
            this.scanner = null
        }
    }

    override fun onDestroy() {
        scanner?.markStop()
        super.onDestroy()
    }

    companion object {
        private const val JOB_ID = 0x5042
        private const val EXTRA_IGNORE_ERROR = "ignore_error"
        private const val EXTRA_BACKGROUND_JOB = "background_job"
        private const val EXTRA_FORCE = "force"

        @Volatile
        internal var isRunning = false

        internal fun enqueue(context: Context, ignoreError: Boolean, isBackgroundJob: Boolean, force: Boolean) {
            val work = Intent()
                .putExtra(EXTRA_IGNORE_ERROR, ignoreError)
                .putExtra(EXTRA_BACKGROUND_JOB, isBackgroundJob)
                .putExtra(EXTRA_FORCE, force)
            enqueueWork(context, PBService::class.java, JOB_ID, work)
        }
    }
}
