/*
 * Builds and posts the photo backup notifications, each on its own channel inside one shared
 * channel group. Every builder method first registers its channel when SdkVerUtils.isSdk26()
 * holds, then starts from SyPhotoBackup.newNotificationBuilder with that channel ID, so the
 * channel exists before anything uses it. The backup-service and release-space methods hand back a
 * notification or builder for the caller to post under the public IDs. The new-source and
 * suspended methods post directly through notify under private IDs and have matching cancel
 * methods. All posting and cancelling go through one lazily fetched NotificationManager.
 */
package com.zalvono.syphotobackup.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.zalvono.syphotobackup.R
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.trigger.PBBroadcastReceiver
import com.zalvono.syphotobackup.util.FileUtils
import com.zalvono.syphotobackup.util.SdkVerUtils

object BackupNotificationHelper {
    /**
     * Public so callers can post the returned backup and release-space notifications under these
     * IDs; the four IDs are distinct, so each kind replaces only its own earlier notification.
     */
    const val NOTI_ID_BACKUP_SERVICE = 10001
    const val NOTI_ID_RELEASE_SPACE_SERVICE = 10002

    private const val NOTI_ID_NEW_SRC_DETECTED = 10003
    private const val NOTI_ID_BACKUP_SUSPENDED = 10004

    private const val CHANNEL_ID_BACKUP_SERVICE: String = "PBUploadForegroundService"
    private const val CHANNEL_ID_RELEASE_SPACE_SERVICE: String = "PBReleaseSpaceService"
    private const val CHANNEL_ID_NEW_SRC_DETECTED: String = "BackupScanner"
    private const val CHANNEL_ID_BACKUP_SUSPENDED: String = "BackupSuspended"

    private const val BACKUP_CHANNEL_GROUP_ID: String = "notification_channel_group_photo_backup"

    /**
     * Fetched on first use from SyPhotoBackup.appContext, so that context has to be set before any
     * method here runs.
     */
    private val mNotificationManager: NotificationManager by lazy {
        SyPhotoBackup.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Returns the notification without posting it, for the caller to show under
     * NOTI_ID_BACKUP_SERVICE. The channel is created at minimum importance with no sound and no
     * badge, and the built notification is also marked silent.
     */
    fun getBackupServiceNotification(context: Context): Notification {
        if (SdkVerUtils.isSdk26()) {
            val name: CharSequence = context.getString(R.string.str_noti_channel_photo_backup)
            val importance = NotificationManager.IMPORTANCE_MIN
            val mChannel = NotificationChannel(CHANNEL_ID_BACKUP_SERVICE, name, importance)
            mChannel.setSound(null, null)
            mChannel.vibrationPattern = longArrayOf(-1L)
            mChannel.enableVibration(true)
            mChannel.setShowBadge(false)
            mChannel.group = BACKUP_CHANNEL_GROUP_ID
            mNotificationManager.createNotificationChannel(mChannel)
        }
        return SyPhotoBackup.newNotificationBuilder(CHANNEL_ID_BACKUP_SERVICE)
            .setContentText(context.getString(R.string.str_backup_in_process))
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
            .setVibrate(longArrayOf(-1L))
            .setNotificationSilent()
            .build()
    }

    fun notifyNewSrcFound(context: Context, path: String) {
        // Both actions are broadcasts to PBBroadcastReceiver that carry the detected path;
        // FLAG_UPDATE_CURRENT lets a later call refresh the extras of an existing matching
        // PendingIntent.
        val ignorePendingIntent = PendingIntent.getBroadcast(context, 0, PBBroadcastReceiver.getIgnoreIntent(context, path), PendingIntent.FLAG_UPDATE_CURRENT)
        val yesPendingIntent = PendingIntent.getBroadcast(context, 0, PBBroadcastReceiver.getAddIntent(context, path), PendingIntent.FLAG_UPDATE_CURRENT)
        val intent = SyPhotoBackup.notificationConfig.onNewSourceFoundIntent
        // Tapping the body opens the configured activity only when notificationConfig supplies an
        // intent; when it is null the notification gets no content intent.
        val switchPendingIntent = intent?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT) }

        val name = FileUtils.getFolderName(path)
        // Fills the string's format slot with the folder name taken from path.
        val quest = String.format(context.getString(R.string.str_ask_to_add_source), name)

        if (SdkVerUtils.isSdk26()) {
            val noName: CharSequence = context.getString(R.string.str_noti_channel_new_src)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID_NEW_SRC_DETECTED, noName, importance)
            mChannel.group = BACKUP_CHANNEL_GROUP_ID
            mNotificationManager.createNotificationChannel(mChannel)
        }

        val notification = SyPhotoBackup.newNotificationBuilder(CHANNEL_ID_NEW_SRC_DETECTED)
            .setContentText(context.getString(R.string.str_found_new_source))
            .setStyle(NotificationCompat.BigTextStyle().bigText(quest))
            .addAction(SyPhotoBackup.notificationConfig.iconResId, context.getString(R.string.str_no), ignorePendingIntent)
            .addAction(SyPhotoBackup.notificationConfig.iconResId, context.getString(R.string.str_yes), yesPendingIntent)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
            .also { builder ->
                if (switchPendingIntent != null) builder.setContentIntent(switchPendingIntent)
            }
            .build()

        notify(NOTI_ID_NEW_SRC_DETECTED, notification)
    }

    fun cancelNewSrcFoundNotification() {
        mNotificationManager.cancel(NOTI_ID_NEW_SRC_DETECTED)
    }

    /**
     * Only the channel is prepared here; content, progress and posting are left to the caller,
     * which can use NOTI_ID_RELEASE_SPACE_SERVICE.
     */
    fun getReleaseSpaceBuilder(context: Context): NotificationCompat.Builder {
        if (SdkVerUtils.isSdk26()) {
            val name: CharSequence = context.getString(R.string.str_noti_channel_freeup_space)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID_RELEASE_SPACE_SERVICE, name, importance)
            mChannel.group = BACKUP_CHANNEL_GROUP_ID
            mNotificationManager.createNotificationChannel(mChannel)
        }
        return SyPhotoBackup.newNotificationBuilder(CHANNEL_ID_RELEASE_SPACE_SERVICE)
    }

    /**
     * Posts content both as short text and as expanded big text so that long messages stay
     * readable; navigationIntent is optional, and null leaves the notification without a tap
     * action.
     */
    @JvmStatic
    fun notifyBackupSuspended(context: Context, content: String, navigationIntent: PendingIntent? = null) {
        if (SdkVerUtils.isSdk26()) {
            val name: CharSequence = context.getString(R.string.str_photo_backup_status_suspended)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID_BACKUP_SUSPENDED, name, importance)
            mChannel.group = BACKUP_CHANNEL_GROUP_ID
            mNotificationManager.createNotificationChannel(mChannel)
        }

        val notification = SyPhotoBackup.newNotificationBuilder(CHANNEL_ID_BACKUP_SUSPENDED)
                .setContentText(content)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .also { builder -> if (navigationIntent != null) builder.setContentIntent(navigationIntent) }
                .build()

        notify(NOTI_ID_BACKUP_SUSPENDED, notification)
    }

    @JvmStatic
    fun cancelBackupSuspendedNotification() {
        mNotificationManager.cancel(NOTI_ID_BACKUP_SUSPENDED)
    }

    /**
     * This is the single posting point; posting an ID that is already shown replaces that
     * notification rather than adding another.
     */
    fun notify(id: Int, notification: Notification) {
        mNotificationManager.notify(id, notification)
    }
}
