/*
 * Maps each backup setting to one key of the given SharedPreferences, with a default read when the
 * key is missing. Writes go through apply(), so they show in memory at once and reach disk in the
 * background. Folder sets are copied both ways, so a caller changes a stored set only by reading
 * it, changing the copy and assigning it back, as PBBroadcastReceiver does for a new folder.
 */
package com.zalvono.syphotobackup.core.impl

import android.content.SharedPreferences
import com.zalvono.syphotobackup.core.BackupSettings

/**
 * Default settings, kept in the given preferences. The wifi, photo and charge keys are the
 * BackupSettings constants, which PBServiceStatusChangeListener watches.
 */
internal class BackupSettingsImpl(private val pref: SharedPreferences) : BackupSettings() {

    /**
     * Stored as the mode's id; a missing key reads as DCIM.
     */
    override var backupSourceMode: BackupSourceMode
        get() = BackupSourceMode.fromId(pref.getInt(KEY_BACKUP_SOURCE_MODE, BackupSourceMode.DCIM.id))
        set(value) = pref.edit().putInt(KEY_BACKUP_SOURCE_MODE, value.id).apply()

    override var backupFolderSetExternal: HashSet<String>
        get() = getSet(KEY_BACKUP_FOLDER_SET_EXTERNAL)
        set(value) = putSet(KEY_BACKUP_FOLDER_SET_EXTERNAL, value)

    override var allExternalSourceSet: HashSet<String>
        get() = getSet(KEY_ALL_EXTERNAL_SOURCE_SET)
        set(value) = putSet(KEY_ALL_EXTERNAL_SOURCE_SET, value)

    override var backupCustomFolderSetExternal: HashSet<String>
        get() = getSet(KEY_BACKUP_CUSTOM_FOLDER_SET_EXTERNAL)
        set(value) = putSet(KEY_BACKUP_CUSTOM_FOLDER_SET_EXTERNAL, value)

    /**
     * Unlike the other flags, this one defaults to true.
     */
    override var isBackupCustomDCIMChecked: Boolean
        get() = pref.getBoolean(KEY_BACKUP_CUSTOM_DCIM_CHECKED, true)
        set(value) = pref.edit().putBoolean(KEY_BACKUP_CUSTOM_DCIM_CHECKED, value).apply()

    override var isBackupActivated: Boolean
        get() = pref.getBoolean(KEY_BACKUP_ACTIVATED, false)
        set(value) = pref.edit().putBoolean(KEY_BACKUP_ACTIVATED, value).apply()

    override var isUploadChargeOnly: Boolean
        get() = pref.getBoolean(UPLOAD_CHARGE_ONLY, false)
        set(value) = pref.edit().putBoolean(UPLOAD_CHARGE_ONLY, value).apply()

    override var isUploadWifiOnly: Boolean
        get() = pref.getBoolean(UPLOAD_WIFI_ONLY, false)
        set(value) = pref.edit().putBoolean(UPLOAD_WIFI_ONLY, value).apply()

    override var isUploadPhotoOnly: Boolean
        get() = pref.getBoolean(UPLOAD_PHOTO_ONLY, false)
        set(value) = pref.edit().putBoolean(UPLOAD_PHOTO_ONLY, value).apply()

    /**
     * Assigning null removes the key, as putString with null does in SharedPreferences, so it then
     * reads back as null just as after clearLastBackupException.
     */
    override var lastBackupException: String?
        get() = pref.getString(KEY_LAST_BACKUP_EXCEPTION, null)
        set(value) = pref.edit().putString(KEY_LAST_BACKUP_EXCEPTION, value).apply()

    override var autoRetryCount: Int
        get() = pref.getInt(KEY_AUTO_RETRY_COUNT, 0)
        set(value) = pref.edit().putInt(KEY_AUTO_RETRY_COUNT, value).apply()

    /**
     * Kept in step by BackupDbManagerImpl, which sets it on each skipped-file insert and clears it
     * with the skipped list.
     */
    override fun hasSkippedFiles(): Boolean = pref.getBoolean(KEY_HAS_SKIPPED_FILES, false)

    override fun setHasSkippedFiles(hasSkippedFiles: Boolean) {
        pref.edit().putBoolean(KEY_HAS_SKIPPED_FILES, hasSkippedFiles).apply()
    }

    /**
     * SharedPreferences holds listeners only weakly, so the caller must keep its own reference or
     * the listener may stop being called.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        pref.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        pref.unregisterOnSharedPreferenceChangeListener(listener)
    }

    override fun clearLastBackupException() {
        pref.edit().remove(KEY_LAST_BACKUP_EXCEPTION).apply()
    }

    /**
     * A copy, since the set the preferences return must not be changed.
     */
    private fun getSet(key: String): HashSet<String> = HashSet(pref.getStringSet(key, emptySet()) ?: emptySet())

    private fun putSet(key: String, value: Set<String>) {
        // Copied again so the stored set does not see later changes to the caller's set.
        pref.edit().putStringSet(key, HashSet(value)).apply()
    }

    private companion object {
        const val KEY_BACKUP_SOURCE_MODE = "backup_source_mode"
        const val KEY_BACKUP_FOLDER_SET_EXTERNAL = "backup_folder_set_external"
        const val KEY_ALL_EXTERNAL_SOURCE_SET = "all_external_source_set"
        const val KEY_BACKUP_CUSTOM_FOLDER_SET_EXTERNAL = "backup_custom_folder_set_external"
        const val KEY_BACKUP_CUSTOM_DCIM_CHECKED = "backup_custom_dcim_checked"
        const val KEY_BACKUP_ACTIVATED = "is_backup_activated"
        const val KEY_LAST_BACKUP_EXCEPTION = "last_backup_exception"
        const val KEY_AUTO_RETRY_COUNT = "auto_retry_count"
        const val KEY_HAS_SKIPPED_FILES = "has_skipped_files"
    }
}
