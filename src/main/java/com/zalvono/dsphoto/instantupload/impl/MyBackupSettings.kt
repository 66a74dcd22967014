package com.zalvono.dsphoto.instantupload.impl

import android.content.SharedPreferences
import com.zalvono.dsphoto.App
import com.zalvono.dsphoto.instantupload.InstantUploadConfig
import com.zalvono.syphotobackup.core.BackupSettings

/**
 * Maps the backup core's settings onto InstantUploadConfig. Charge-only mode and skipped-file
 * tracking are fixed off.
 */
class MyBackupSettings: BackupSettings() {
    override fun setLastBackupException(exception: String) {
        InstantUploadConfig.setLastBackupException(exception)
    }

    override fun clearLastBackupException() {
        InstantUploadConfig.clearLastBackupException()
    }

    override fun getLastBackupException(): String {
        return InstantUploadConfig.getLastBackupException()
    }

    override fun registerOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        InstantUploadConfig.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        InstantUploadConfig.unregisterOnSharedPreferenceChangeListener(listener)
    }

    override fun getAutoRetryCount(): Int {
        return InstantUploadConfig.getAutoRetryCount()
    }

    override fun setAutoRetryCount(count: Int) {
        InstantUploadConfig.setAutoRetryCount(count)
    }

    override fun setBackupActivated(isActivate: Boolean) {
        InstantUploadConfig.setBackupActivatedPref(App.getContext(), isActivate)
    }

    override fun isBackupActivated(): Boolean {
        return InstantUploadConfig.getBackupActivatedPref(App.getContext())
    }

    override fun isUploadWifiOnly(): Boolean {
        return InstantUploadConfig.getUploadWifipref(App.getContext())
    }

    override fun setUploadWifiOnly(wifiOnly: Boolean) {
        InstantUploadConfig.setUploadWifipref(App.getContext(), wifiOnly)
    }

    override fun isUploadPhotoOnly(): Boolean {
        return InstantUploadConfig.getUploadPhotoOnlyPref(App.getContext())
    }

    override fun setUploadPhotoOnly(photoOnly: Boolean) {
        InstantUploadConfig.setUploadPhotoOnlyPref(App.getContext(), photoOnly)
    }

    override fun isBackupCustomDCIMChecked(): Boolean {
        return InstantUploadConfig.getBackupCustomDCIMChecked()
    }

    override fun setBackupCustomDCIMChecked(isChecked: Boolean) {
        InstantUploadConfig.setBackupCustomDCIMChecked(isChecked)
    }

    override fun getAllExternalSourceSet(): HashSet<String> {
        // Returns a new HashSet built from the stored values, so changes made by the caller do not
        // reach the set that InstantUploadConfig returned.
        return HashSet(InstantUploadConfig.getAllExternalSourceSet())
    }

    override fun setAllExternalSourceSet(list: HashSet<String>) {
        InstantUploadConfig.setAllExternalSourceSet(list)
    }

    override fun getBackupFolderSetExternal(): HashSet<String> {
        // Copied into a new set for the same reason as getAllExternalSourceSet.
        return HashSet(InstantUploadConfig.getBackupFolderSetExternal())
    }

    override fun setBackupFolderSetExternal(list: HashSet<String>) {
        InstantUploadConfig.setBackupFolderSetExternal(list)
    }

    override fun getBackupCustomFolderSetExternal(): HashSet<String> {
        // Copied into a new set for the same reason as getAllExternalSourceSet.
        return HashSet(InstantUploadConfig.getBackupCustomFolderSetExternal())
    }

    override fun setBackupCustomFolderSetExternal(list: HashSet<String>) {
        InstantUploadConfig.setBackupCustomFolderSetExternal(list)
    }

    override fun getBackupSourceMode(): BackupSourceMode {
        // The mode is stored as its id and turned back into a BackupSourceMode by fromId. Saved
        // ids must stay valid for fromId.
        return BackupSourceMode.fromId(InstantUploadConfig.getBackupSourceMode(App.getContext()))
    }

    override fun setBackupSourceMode(backupSourceMode: BackupSourceMode) {
        InstantUploadConfig.setBackupSourceMode(App.getContext(), backupSourceMode.id)
    }

    override fun isUploadChargeOnly(): Boolean {
        // Always false, and the setter below discards its value.
        return false
    }

    override fun setUploadChargeOnly(chargeOnly: Boolean) {
    }

    override fun hasSkippedFiles(): Boolean {
        // Always false, matching the manager that records no skipped files. The setter discards
        // its value.
        return false
    }

    override fun setHasSkippedFiles(hasSkippedFiles: Boolean) {
    }
}
