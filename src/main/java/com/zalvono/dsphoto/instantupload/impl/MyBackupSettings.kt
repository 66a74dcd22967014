/*
 * Implements BackupSettings by mapping each property onto InstantUploadConfig. Some accessors need
 * a Context and fetch App.getContext() on every access; others take none. Set-valued getters hand
 * back fresh HashSet copies, so a caller must assign the property to save a change. Charge-only
 * and skipped-files settings are fixed: reads give false and writes are dropped.
 */
package com.zalvono.dsphoto.instantupload.impl

import android.content.SharedPreferences
import com.zalvono.dsphoto.App
import com.zalvono.dsphoto.instantupload.InstantUploadConfig
import com.zalvono.syphotobackup.core.BackupSettings

class MyBackupSettings: BackupSettings() {
    /**
     * Null passes through unchanged in both directions.
     */
    override var lastBackupException: String?
        get() {
            return InstantUploadConfig.getLastBackupException()
        }
        set(exception) {
            InstantUploadConfig.setLastBackupException(exception)
        }

    override fun clearLastBackupException() {
        InstantUploadConfig.clearLastBackupException()
    }

    /**
     * Only forwarded; unregistering needs the same listener object that was registered.
     */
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

    /**
     * No range check here: zero, negative or large counts are stored as given.
     */
    override var autoRetryCount: Int
        get() {
            return InstantUploadConfig.getAutoRetryCount()
        }
        set(count) {
            InstantUploadConfig.setAutoRetryCount(count)
        }

    override var isBackupActivated: Boolean
        get() {
            // The context comes from App on every read and write rather than being held by this
            // class.
            return InstantUploadConfig.getBackupActivatedPref(App.getContext())
        }
        set(isActivate) {
            InstantUploadConfig.setBackupActivatedPref(App.getContext(), isActivate)
        }

    override var isUploadWifiOnly: Boolean
        get() {
            return InstantUploadConfig.getUploadWifipref(App.getContext())
        }
        set(wifiOnly) {
            InstantUploadConfig.setUploadWifipref(App.getContext(), wifiOnly)
        }

    override var isUploadPhotoOnly: Boolean
        get() {
            return InstantUploadConfig.getUploadPhotoOnlyPref(App.getContext())
        }
        set(photoOnly) {
            InstantUploadConfig.setUploadPhotoOnlyPref(App.getContext(), photoOnly)
        }

    override var isBackupCustomDCIMChecked: Boolean
        get() {
            return InstantUploadConfig.getBackupCustomDCIMChecked()
        }
        set(isChecked) {
            InstantUploadConfig.setBackupCustomDCIMChecked(isChecked)
        }

    override var allExternalSourceSet: HashSet<String>
        get() {
            // Copied so edits to the returned set never reach the stored set; the two folder sets
            // below work the same way.
            return HashSet(InstantUploadConfig.getAllExternalSourceSet())
        }
        set(list) {
            InstantUploadConfig.setAllExternalSourceSet(list)
        }

    override var backupFolderSetExternal: HashSet<String>
        get() {
            return HashSet(InstantUploadConfig.getBackupFolderSetExternal())
        }
        set(list) {
            InstantUploadConfig.setBackupFolderSetExternal(list)
        }

    override var backupCustomFolderSetExternal: HashSet<String>
        get() {
            return HashSet(InstantUploadConfig.getBackupCustomFolderSetExternal())
        }
        set(list) {
            InstantUploadConfig.setBackupCustomFolderSetExternal(list)
        }

    override var backupSourceMode: BackupSourceMode
        get() {
            // The stored int is read through fromId, and the setter stores the mode's id.
            return BackupSourceMode.fromId(InstantUploadConfig.getBackupSourceMode(App.getContext()))
        }
        set(backupSourceMode) {
            InstantUploadConfig.setBackupSourceMode(App.getContext(), backupSourceMode.id)
        }

    /**
     * Fixed at false; the setter discards its argument.
     */
    override var isUploadChargeOnly: Boolean
        get() {
            return false
        }
        set(chargeOnly) {
        }

    /**
     * Always false, and setHasSkippedFiles ignores its argument.
     */
    override fun hasSkippedFiles(): Boolean {
        return false
    }

    override fun setHasSkippedFiles(hasSkippedFiles: Boolean) {
    }
}
