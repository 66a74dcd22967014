package com.zalvono.syphotobackup.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.BatteryManager
import com.zalvono.syphotobackup.util.ServiceStatus

/**
 * Watches what the backup depends on while a backup service runs: network (and wifi for
 * wifi-only), charging for charge-only, and the settings that change these rules. A condition that
 * fails pauses the executor's upload; one that comes back restarts the backup.
 */
class PBServiceStatusChangeListener(private val executor: BackupExecutor) :
    SharedPreferences.OnSharedPreferenceChangeListener {

    private var context: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ConnectivityManager.CONNECTIVITY_ACTION -> onNetworkChanged()
                Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED -> onChargeChanged()
            }
        }
    }

    /**
     * Safe to call again; a second call while registered does nothing.
     */
    @Synchronized
    fun register(context: Context) {
        if (this.context != null) return
        val appContext = context.applicationContext
        this.context = appContext
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        appContext.registerReceiver(receiver, filter)
        SyPhotoBackup.backupSettings.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Safe to repeat.
     */
    @Synchronized
    fun unregister() {
        val appContext = context ?: return
        context = null
        try {
            appContext.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // Already unregistered
        }
        SyPhotoBackup.backupSettings.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            BackupSettings.UPLOAD_WIFI_ONLY -> onNetworkChanged()
            BackupSettings.UPLOAD_CHARGE_ONLY -> onChargeChanged()
            BackupSettings.UPLOAD_PHOTO_ONLY -> {
                // A video being uploaded is cancelled; the executor then records it as skipped.
                if (SyPhotoBackup.backupSettings.isUploadPhotoOnly && SyPhotoBackup.uploadManager.isCurrentTaskVideo()) {
                    SyPhotoBackup.uploadManager.cancelCurrentTask()
                }
            }
        }
    }

    /**
     * True when charging is not required or the device is charging.
     */
    fun checkCharge(): Boolean {
        return !SyPhotoBackup.backupSettings.isUploadChargeOnly || isCharging()
    }

    /**
     * Like checkCharge, and shows NO_CHARGE when the check fails.
     */
    fun validateChargeCondition(): Boolean {
        if (!checkCharge()) {
            PBServiceManager.updateStatus(ServiceStatus.NO_CHARGE)
            return false
        }
        return true
    }

    /**
     * Checks network, wifi and charging; the first one that fails becomes the status.
     */
    fun checkAll(): Boolean {
        val failed = failedCondition() ?: return true
        PBServiceManager.updateStatus(failed)
        return false
    }

    private fun failedCondition(): ServiceStatus? {
        val networkStatus = networkCondition()
        if (networkStatus != null) return networkStatus
        if (!checkCharge()) return ServiceStatus.NO_CHARGE
        return null
    }

    private fun networkCondition(): ServiceStatus? {
        val cm = SyPhotoBackup.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val info = cm.activeNetworkInfo
        @Suppress("DEPRECATION")
        if (info == null || !info.isConnected) return ServiceStatus.NO_NETWORK
        @Suppress("DEPRECATION")
        if (SyPhotoBackup.backupSettings.isUploadWifiOnly && info.type != ConnectivityManager.TYPE_WIFI) {
            return ServiceStatus.NO_WIFI
        }
        return null
    }

    private fun isCharging(): Boolean {
        val battery = SyPhotoBackup.appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val plugged = battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        return plugged != 0
    }

    private fun onNetworkChanged() {
        onConditionChanged(networkCondition(), ServiceStatus.NO_NETWORK, ServiceStatus.NO_WIFI)
    }

    private fun onChargeChanged() {
        onConditionChanged(if (checkCharge()) null else ServiceStatus.NO_CHARGE, ServiceStatus.NO_CHARGE)
    }

    /**
     * A failed condition pauses a backup that is not already stopped or in error; a condition that
     * is met again restarts a backup suspended for it.
     */
    private fun onConditionChanged(failed: ServiceStatus?, vararg watched: ServiceStatus) {
        val status = PBServiceManager.status
        if (failed != null) {
            if (status != failed && status != ServiceStatus.STOP && !status.isError()) {
                executor.pausePhotoBackup(null, failed)
            }
        } else if (status in watched) {
            PBServiceManager.startService(true)
        }
    }
}
