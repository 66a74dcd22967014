/*
 * Holds photo backup preferences, with subclasses supplying storage for the abstract properties.
 * The concrete methods derive the folder sets: getUntrackedFolderSet compares media store folders
 * with allExternalSourceSet, and updateBackupFolderSet records every new folder there and adds it
 * to backupFolderSetExternal when the source mode and DCIM flag allow. The sets are written back
 * through their setters after being changed, so an implementation can persist them there. The log
 * file path is kept in a separate "pb_log" preferences file.
 */
package com.zalvono.syphotobackup.core

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.zalvono.syphotobackup.R
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.util.FileUtils
import com.zalvono.syphotobackup.util.PBUtils

abstract class BackupSettings {

    private val LOG_FILEPATH = "log_filepath"

    abstract var backupSourceMode: BackupSourceMode

    /**
     * Folders that are actually scanned for jobs.
     */
    abstract var backupFolderSetExternal: HashSet<String>

    /**
     * Every folder seen so far, selected or not, so that a folder is reported as new only once.
     */
    abstract var allExternalSourceSet: HashSet<String>

    abstract var backupCustomFolderSetExternal: HashSet<String>

    abstract var isBackupCustomDCIMChecked: Boolean

    abstract var isBackupActivated: Boolean

    abstract var isUploadChargeOnly: Boolean

    abstract var isUploadWifiOnly: Boolean

    abstract var isUploadPhotoOnly: Boolean

    abstract var lastBackupException: String?

    abstract var autoRetryCount: Int

    abstract fun hasSkippedFiles(): Boolean

    abstract fun setHasSkippedFiles(hasSkippedFiles: Boolean)

    abstract fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    abstract fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    abstract fun clearLastBackupException()

    internal fun getLogFilePath(context: Context): String {
        val preferences = context.getSharedPreferences("pb_log", Context.MODE_PRIVATE)
        // An empty string is returned when no path has been saved.
        return preferences.getString(LOG_FILEPATH, "") ?: ""
    }

    internal fun setLogFilePath(context: Context, path: String) {
        // apply() writes to disk in the background, while later reads in this process see the new
        // value at once.
        context.getSharedPreferences("pb_log", Context.MODE_PRIVATE).edit()
            .putString(LOG_FILEPATH, path)
            .apply()
    }

    /**
     * Update backupFolderSetExternal according to backupSourceMode & new video / image folder set.
     */
    fun refreshCurrentBackupFolderSet() {
        // Custom mode starts from the user's folders and keeps the seen set. Other modes empty
        // both sets, so every media store folder counts as new and is added again by the mode
        // rules.
        if (backupSourceMode.isCustom()) {
            backupFolderSetExternal = backupCustomFolderSetExternal
        } else {
            allExternalSourceSet = HashSet()
            backupFolderSetExternal = HashSet()
        }

        refreshBackupFolderSet(MediaStoreSource.EXTERNAL_IMAGE)
        refreshBackupFolderSet(MediaStoreSource.EXTERNAL_VIDEO)
    }

    /**
     * Update backupFolderSetExternal according to backupSourceMode & new video / image folder set.
     * @param mediaStoreSource - EXTERNAL_VIDEO or EXTERNAL_IMAGE which sources changes to refresh
     */
    fun refreshBackupFolderSet(mediaStoreSource: MediaStoreSource) {
        val newFolderSet = getUntrackedFolderSet(mediaStoreSource)
        // Setters are called only when there is something new.
        if (!newFolderSet.isEmpty()) {
            updateBackupFolderSet(newFolderSet)
        }
    }

    fun getUntrackedFolderSet(mediaStoreSource: MediaStoreSource): HashSet<String> {
        // folder set which backup source has listed
        val allExternalSourceSet = this.allExternalSourceSet
        val newFolderSet = HashSet<String>()
        // database folder set
        val sourceFolders = PBUtils.listAllExternalFolders(SyPhotoBackup.appContext, mediaStoreSource)
        // find out the new folders
        for (folderPath in sourceFolders) {
            if (allExternalSourceSet.contains(folderPath)) {
                continue
            }
            newFolderSet.add(folderPath)
        }
        return newFolderSet
    }

    fun updateBackupFolderSet(newFolderSet: HashSet<String>) {
        val allExternalSourceSet = this.allExternalSourceSet
        val backupFolderSetExternal = this.backupFolderSetExternal
        for (folderPath in newFolderSet) {
            // Example: a DCIM folder is added in DCIM and ALL modes, and in CUSTOM mode only if
            // DCIM is checked. Any other folder is added only in ALL mode. Every folder is still
            // recorded as seen.
            if (PBUtils.isDCIMPath(folderPath)) {
                if (!backupSourceMode.isCustom() || isBackupCustomDCIMChecked) {
                    backupFolderSetExternal!!.add(folderPath)
                }
            } else if (backupSourceMode.isAll()) {
                backupFolderSetExternal!!.add(folderPath)
            }
            allExternalSourceSet?.add(folderPath)
        }
        // Written back through the setters so a subclass can persist the changed sets.
        this.backupFolderSetExternal = backupFolderSetExternal
        if (allExternalSourceSet != null) {
            this.allExternalSourceSet = allExternalSourceSet
        }
    }

    /**
     * Example: with DCIM checked and folders {a/DCIM/Camera, b/Pictures}, DCIM paths are folded
     * into "DCIM" and the rest are named in sorted order, giving "DCIM" followed by the folder
     * name of b/Pictures.
     */
    fun getSelectionCustomDisplayString(
        customDCIMChecked: Boolean = this.isBackupCustomDCIMChecked,
        customFolders: Set<String> = this.backupCustomFolderSetExternal
    ): String {
        val displayList = ArrayList<String>()
        if (customDCIMChecked) {
            displayList.add("DCIM")
        }
        customFolders.toSortedSet().forEach {
            if (!customDCIMChecked || !PBUtils.isDCIMPath(it)) {
                displayList.add(FileUtils.getFolderName(it))
            }
        }
        return TextUtils.join(", ", displayList)
    }

    enum class BackupSourceMode(val id: Int, val displayId: Int) {
        DCIM(1, R.string.backup_dcim),
        ALL(2, R.string.backup_all),
        CUSTOM(3, R.string.backup_custom);

        fun isDCIM(): Boolean = (this == DCIM)
        fun isAll(): Boolean = (this == ALL)
        fun isCustom(): Boolean = (this == CUSTOM)
        companion object {
            // Any unknown id, such as 0, falls back to DCIM.
            fun fromId(id: Int): BackupSourceMode {
                return when (id) {
                    CUSTOM.id -> CUSTOM
                    ALL.id -> ALL
                    else -> DCIM
                }
            }
        }

    }

    companion object {

        @kotlin.jvm.JvmField
        val UPLOAD_CHARGE_ONLY = "upload_charge_only"

        @kotlin.jvm.JvmField
        val UPLOAD_WIFI_ONLY = "upload_wifi_only"

        @kotlin.jvm.JvmField
        val UPLOAD_PHOTO_ONLY = "upload_photo_only"
    }
}
