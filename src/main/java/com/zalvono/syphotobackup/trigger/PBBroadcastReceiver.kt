package com.zalvono.syphotobackup.trigger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalvono.syphotobackup.core.PBServiceManager
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.notification.BackupNotificationHelper

/**
 * Receives the backup's own explicit broadcasts: the answers of the new-folder notification and
 * the alarms of PBServiceAlarm. Needs a manifest entry (not exported).
 */
class PBBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_IGNORE_FOLDER -> {
                // The folder is already tracked, so it is simply left out of the backup.
                BackupNotificationHelper.cancelNewSrcFoundNotification()
            }
            ACTION_ADD_FOLDER -> {
                BackupNotificationHelper.cancelNewSrcFoundNotification()
                val path = intent.getStringExtra(EXTRA_FOLDER_PATH) ?: return
                val settings = SyPhotoBackup.backupSettings
                settings.backupCustomFolderSetExternal = settings.backupCustomFolderSetExternal.apply { add(path) }
                settings.backupFolderSetExternal = settings.backupFolderSetExternal.apply { add(path) }
                if (settings.isBackupActivated) {
                    PBServiceManager.startService(true)
                }
            }
            ACTION_CHECK_ALIVE -> {
                if (SyPhotoBackup.backupSettings.isBackupActivated && !PBServiceManager.isServiceRunning()) {
                    PBServiceManager.startBackgroundJob(false)
                }
            }
            ACTION_AUTO_RETRY -> {
                if (SyPhotoBackup.backupSettings.isBackupActivated) {
                    PBServiceManager.startBackgroundJob(true)
                }
            }
        }
    }

    companion object {
        private const val ACTION_IGNORE_FOLDER = "com.zalvono.syphotobackup.action.IGNORE_FOLDER"
        private const val ACTION_ADD_FOLDER = "com.zalvono.syphotobackup.action.ADD_FOLDER"
        private const val ACTION_CHECK_ALIVE = "com.zalvono.syphotobackup.action.CHECK_ALIVE"
        private const val ACTION_AUTO_RETRY = "com.zalvono.syphotobackup.action.AUTO_RETRY"
        private const val EXTRA_FOLDER_PATH = "folder_path"

        /**
         * "No" on the new-folder prompt: keep the folder out of the backup.
         */
        @JvmStatic
        fun getIgnoreIntent(context: Context, path: String): Intent =
            Intent(context, PBBroadcastReceiver::class.java).setAction(ACTION_IGNORE_FOLDER).putExtra(EXTRA_FOLDER_PATH, path)

        /**
         * "Yes" on the new-folder prompt: add the folder to the custom backup folders.
         */
        @JvmStatic
        fun getAddIntent(context: Context, path: String): Intent =
            Intent(context, PBBroadcastReceiver::class.java).setAction(ACTION_ADD_FOLDER).putExtra(EXTRA_FOLDER_PATH, path)

        internal fun getCheckAliveIntent(context: Context): Intent =
            Intent(context, PBBroadcastReceiver::class.java).setAction(ACTION_CHECK_ALIVE)

        internal fun getAutoRetryIntent(context: Context): Intent =
            Intent(context, PBBroadcastReceiver::class.java).setAction(ACTION_AUTO_RETRY)
    }
}
