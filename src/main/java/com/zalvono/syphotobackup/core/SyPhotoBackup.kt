/*
 * Holds one process-wide backup configuration and hands out its parts through read-only
 * properties. Callers assemble a Config with Config.Builder, which puts a default implementation
 * in place of any collaborator left unset, and then pass it to init. Every property getter and
 * newNotificationBuilder reads through the stored config. Since config is lateinit, touching any
 * of them before init throws UninitializedPropertyAccessException, and a later init call swaps in
 * a new config that later reads will see.
 */
package com.zalvono.syphotobackup.core

import android.content.Context
import androidx.core.app.NotificationCompat
import com.zalvono.syphotobackup.core.impl.BackupCallbackHandlerImpl
import com.zalvono.syphotobackup.core.impl.BackupDbManagerImpl
import com.zalvono.syphotobackup.core.impl.BackupSettingsImpl
import com.zalvono.syphotobackup.core.impl.BackupUploadManagerImpl
import com.zalvono.syphotobackup.core.impl.FileMd5ProviderImpl
import kotlin.jvm.JvmStatic

object SyPhotoBackup {

    /**
     * Builder default for foregroundBackupThreshold, used when the caller never calls its setter.
     */
    private const val FOREGROUND_BACKUP_THRESHOLD = 100
    /**
     * Builder default for updateImageRepoPeriod, used when the caller never calls its setter.
     */
    private const val PERIOD_UPDATE_IMAGE_REPOSITORY = 10

    /**
     * SharedPreferences file name, opened only when the builder is given no BackupSettings.
     */
    private const val PREF_NAME = "SyPhotoBackupPref"

    /**
     * Written only by init. Because the getters hold no copies, each access reflects whichever
     * Config was set most recently.
     */
    private lateinit var config: Config

    internal val appContext: Context
        get() = config.appContext

    internal val notificationConfig: NotificationConfig
        get() = config.notificationConfig

    @JvmStatic
    val backupSettings: BackupSettings
        get() = config.backupSettings

    @JvmStatic
    val backupDbManager: BackupDbManager
        get() = config.backupDbManager

    internal val uploadManager: BackupUploadManager
        get() = config.uploadManager

    internal val callbackHandler: BackupCallbackHandler
        get() = config.callbackHandler

    internal val foregroundBackupThreshold: Int
        get() = config.foregroundBackupThreshold

    internal val updateImageRepoPeriod: Int
        get() = config.updateImageRepoPeriod

    internal val writeLog: Boolean
        get() = config.writeLog

    internal val fileMd5Provider: FileMd5Provider
        get() = config.fileMd5Provider

    @JvmStatic
    fun init(config: Config) {
        // The config is stored as given, with no check and no merging with an earlier config.
        SyPhotoBackup.config = config
    }

    /**
     * The constructor is private, so an instance can only come from Builder.build, which resolves
     * every field to a non-null value first.
     */
    class Config private constructor(
        val appContext: Context,
        val notificationConfig: NotificationConfig,
        val backupSettings: BackupSettings,
        val backupDbManager: BackupDbManager,
        val uploadManager: BackupUploadManager,
        val callbackHandler: BackupCallbackHandler,
        val foregroundBackupThreshold: Int,
        val updateImageRepoPeriod: Int,
        val writeLog: Boolean,
        val fileMd5Provider: FileMd5Provider
    ) {
        data class Builder @JvmOverloads constructor(
            private val appContext: Context,
            private val notificationConfig: NotificationConfig,
            private var backupSettings: BackupSettings? = null,
            private var backupDbManager: BackupDbManager? = null,
            private var uploadManager: BackupUploadManager? = null,
            private var callbackHandler: BackupCallbackHandler? = null,
            private var foregroundBackupThreshold: Int = FOREGROUND_BACKUP_THRESHOLD,
            private var updateImageRepoPeriod: Int = PERIOD_UPDATE_IMAGE_REPOSITORY,
            private var writeLog: Boolean = false,
            private var fileMd5Provider: FileMd5Provider? = null
        ) {
            fun backupSettings(backupSettings: BackupSettings) = apply {
                this.backupSettings = backupSettings
            }

            fun databaseManager(backupDbManager: BackupDbManager) = apply {
                this.backupDbManager = backupDbManager
            }

            fun uploadManager(uploadManager: BackupUploadManager) = apply {
                this.uploadManager = uploadManager
            }

            fun callbackHandler(callbackHandler: BackupCallbackHandler) = apply {
                this.callbackHandler = callbackHandler
            }

            fun foregroundBackupThreshold(threshold: Int) = apply {
                this.foregroundBackupThreshold = threshold
            }

            fun updateImageRepoPeriod(period: Int) = apply {
                this.updateImageRepoPeriod = period
            }

            fun writeLog(toWrite: Boolean) = apply {
                this.writeLog = toWrite
            }

            fun fileMd5Provider(fileMd5Provider: FileMd5Provider) = apply {
                this.fileMd5Provider = fileMd5Provider
            }

            fun build(): Config {
                // The application context is stored rather than the context that was passed in, so
                // a short-lived context such as an Activity is not held by the process-wide
                // object.
                val applicationContext = appContext.applicationContext

                val notificationConfig = notificationConfig

                // With no settings supplied, a BackupSettingsImpl is backed by the private
                // preferences file PREF_NAME, since mode 0 is MODE_PRIVATE.
                val backupSettings = this.backupSettings ?: run {
                    val pref = appContext.getSharedPreferences(PREF_NAME, 0)
                    BackupSettingsImpl(pref)
                }
                // Each build call creates fresh default instances, so two Configs built without
                // these setters do not share collaborators.
                val backupDbManager = this.backupDbManager ?: BackupDbManagerImpl()
                val uploadManager = this.uploadManager ?: BackupUploadManagerImpl()
                val callbackHandler = this.callbackHandler ?: BackupCallbackHandlerImpl()
                val foregroundBackupThreshold = this.foregroundBackupThreshold
                val updateImageRepoPeriod = this.updateImageRepoPeriod
                val writeLog = this.writeLog
                val fileMd5Provider = this.fileMd5Provider ?: FileMd5ProviderImpl()

                return Config(
                    applicationContext,
                    notificationConfig,
                    backupSettings,
                    backupDbManager,
                    uploadManager,
                    callbackHandler,
                    foregroundBackupThreshold,
                    updateImageRepoPeriod,
                    writeLog,
                    fileMd5Provider
                )
            }
        }
    }

    /**
     * Each call returns a new builder already set with the configured small icon and with the
     * app-name string as title. Callers add the rest of the content and post it on channelId.
     */
    internal fun newNotificationBuilder(channelId: String): NotificationCompat.Builder {
        return NotificationCompat.Builder(appContext, channelId)
            .setSmallIcon(notificationConfig.iconResId)
            .setContentTitle(appContext.getString(notificationConfig.appNameResId))
    }
}
