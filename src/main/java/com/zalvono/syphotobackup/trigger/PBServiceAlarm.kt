/*
 * Schedules and cancels two broadcasts to PBBroadcastReceiver through the system AlarmManager: an
 * inexact hourly repeating check-alive alarm and a one-shot auto-retry alarm. Each PendingIntent
 * is rebuilt on every call, and the two request codes keep the alarms apart, so cancelling one
 * leaves the other scheduled.
 */
package com.zalvono.syphotobackup.trigger

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.SystemClock
import com.zalvono.syphotobackup.core.SyPhotoBackup

/**
 * Alarms that start the backup again through PBBroadcastReceiver: a periodic check that the
 * backup is alive, and the one-shot auto retry after a recoverable error.
 */
object PBServiceAlarm {
    private const val CHECK_ALIVE_INTERVAL = AlarmManager.INTERVAL_HOUR
    private const val REQUEST_CHECK_ALIVE = 1
    private const val REQUEST_AUTO_RETRY = 2

    private val alarmManager: AlarmManager
        get() = SyPhotoBackup.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Starts the check-alive period over from now.
     */
    @JvmStatic
    fun resetCheckAliveAlarm() {
        val pendingIntent = checkAlivePendingIntent()
        // Cancelling first drops the earlier schedule, so the first firing comes a full interval
        // from now rather than from when the alarm was first set.
        alarmManager.cancel(pendingIntent)
        // ELAPSED_REALTIME does not wake the device, so a check that falls due during sleep is
        // delivered at the next wake.
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + CHECK_ALIVE_INTERVAL,
            CHECK_ALIVE_INTERVAL,
            pendingIntent
        )
    }

    @JvmStatic
    fun setAutoRetryAlarm(delayMillis: Long) {
        // This waking alarm counts time since boot, so a retry fires even while the device sleeps
        // and is not moved by wall-clock changes.
        alarmManager.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + delayMillis,
            autoRetryPendingIntent()
        )
    }

    @JvmStatic
    fun cancelAutoRetryAlarm() {
        alarmManager.cancel(autoRetryPendingIntent())
    }

    @JvmStatic
    fun cancelAllAlarms() {
        alarmManager.cancel(checkAlivePendingIntent())
        cancelAutoRetryAlarm()
    }

    private fun checkAlivePendingIntent(): PendingIntent {
        val context = SyPhotoBackup.appContext
        return PendingIntent.getBroadcast(
            context, REQUEST_CHECK_ALIVE, PBBroadcastReceiver.getCheckAliveIntent(context), PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun autoRetryPendingIntent(): PendingIntent {
        val context = SyPhotoBackup.appContext
        return PendingIntent.getBroadcast(
            context, REQUEST_AUTO_RETRY, PBBroadcastReceiver.getAutoRetryIntent(context), PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
