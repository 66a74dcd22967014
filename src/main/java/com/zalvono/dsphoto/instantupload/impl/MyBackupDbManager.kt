/*
 * Implements BackupDbManager by forwarding to the BackupRecordsUtility singleton, looked up on
 * each call. Uploaded records, path lookups, the latest taken, added, modified and uploaded times,
 * current fake entries and deleted marks all go through it. Skipped files are not kept at all.
 */
package com.zalvono.dsphoto.instantupload.impl

import android.net.Uri
import com.zalvono.dsphoto.instantupload.BackupRecordsUtility
import com.zalvono.syphotobackup.core.BackupDbManager
import com.zalvono.syphotobackup.item.BackupRecordItem
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.item.SkippedFilesItem

class MyBackupDbManager: BackupDbManager() {

    override fun listAllUploadedFilePath(): List<BackupRecordItem> {
        return BackupRecordsUtility.getInstance().listAllUploadedFilePath()
    }

    /**
     * Always empty, matching insertSkippedFile and clearSkippedFilesRecord, which store and clear
     * nothing.
     */
    override fun listSkippedFilesList(): List<SkippedFilesItem> {
        return emptyList()
    }

    override fun queryBackupRecordByPath(backupRecordPath: String): BackupRecordItem? {
        return BackupRecordsUtility.getInstance().queryBackupRecordByPath(backupRecordPath)
    }

    override fun queryMD5Exist(md5: String, backupRecordPath: String): Boolean {
        return BackupRecordsUtility.getInstance().queryMD5Exist(md5)
    }

    override fun insertBackupRecord(record: BackupRecordItem) {
        BackupRecordsUtility.getInstance().addEntry(record)
    }

    override fun insertSkippedFile(uri: String, filePath: String, type: SkippedFilesItem.SkippedType) {
        // no op
    }

    /**
     * Passes source and path straight through; no BackupRecordItem is built here.
     */
    override fun insertCurrentFakeBackupRecord(source: MediaStoreSource, path: String) {
        BackupRecordsUtility.getInstance().addCurrentFakeEntry(source, path)
    }

    override fun clearBackupRecord(path: String) {
        BackupRecordsUtility.getInstance().clearDB()
    }

    override fun clearSkippedFilesRecord() {
        // no op
    }

    /**
     * The queryMax methods return the utility's Long as is; the value returned when no rows match
     * is decided there.
     */
    override fun queryMaxTakenTime(source: MediaStoreSource, path: String): Long {
        return BackupRecordsUtility.getInstance().queryMaxTakenTime(source, path)
    }

    override fun queryMaxAddedTime(source: MediaStoreSource, path: String): Long {
        return BackupRecordsUtility.getInstance().queryMaxAddedTime(source, path)
    }

    override fun queryMaxModifiedTime(source: MediaStoreSource, path: String): Long {
        return BackupRecordsUtility.getInstance().queryMaxModifiedTime(source, path)
    }

    override fun queryMaxUploadedTime(path: String): Long {
        return BackupRecordsUtility.getInstance().queryMaxUploadedTime(path)
    }

    /**
     * Records are stored under the Uri's string form, so matching records must use that same form.
     */
    override fun markPhotoDeleted(uri: Uri, isDeleted: Boolean) {
        BackupRecordsUtility.getInstance().markPhotoDeleted(uri.toString(), isDeleted)
    }
}
