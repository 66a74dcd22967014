/*
 * Performs one instant-upload backup task for the backup framework. It makes sure the target album
 * exists, uploads the file through the instant-upload connection manager, then records and reports
 * the outcome. doPhotoBackup drives the flow. For paths that IUUtilities does not treat as DCIM,
 * it first calls createFolderForNonDCIM. That step may call recoverAlbumId to rebuild the stored
 * upload album id from the share path, and then creates a sub-album named after the source folder.
 * Upload progress is posted as percentage events on the default EventBus. Results that need the
 * user to act raise a backup-suspended notification.
 */
package com.zalvono.dsphoto.instantupload.impl

import com.zalvono.dsphoto.AlbumItem.Album
import com.zalvono.dsphoto.App
import com.zalvono.dsphoto.Common
import com.zalvono.dsphoto.Common.ConnectionInfo
import com.zalvono.dsphoto.ImageItem
import com.zalvono.dsphoto.R
import com.zalvono.dsphoto.instantupload.IUTaskManager
import com.zalvono.dsphoto.instantupload.IUTaskManager.InstantUploadTask
import com.zalvono.dsphoto.instantupload.IUUtilities
import com.zalvono.dsphoto.instantupload.IUUpdateEvent
import com.zalvono.dsphoto.instantupload.InstantUploadConfig.getUploadAlbumId
import com.zalvono.dsphoto.instantupload.InstantUploadConfig.getUploadAlbumName
import com.zalvono.dsphoto.instantupload.InstantUploadConfig.getUploadAlbumSharePath
import com.zalvono.dsphoto.instantupload.InstantUploadConfig.setUploadAlbumId
import com.zalvono.dsphoto.instantupload.ui.IUPreferenceActivity
import com.zalvono.dsphoto.net.AbsConnectionManager.getIUInstance
import com.zalvono.sylib.syhttp3.requestBody.SyRequestBody
import com.zalvono.syphotobackup.core.BackupResult
import com.zalvono.syphotobackup.core.BackupUploadManager
import com.zalvono.syphotobackup.core.PBTaskManager
import com.zalvono.syphotobackup.db.BackupQueueTable
import com.zalvono.syphotobackup.notification.BackupNotificationHelper
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class MyBackupUploadManager : BackupUploadManager() {
    /**
     * The data-cleared check returns before the try block, so that early FAILED_CONNECTION skips
     * notifyIfNeeded. Every later exit, including the early return after a failed album step,
     * passes through the finally block.
     */
    override fun doPhotoBackup(backupTask: BackupQueueTable): PhotoBackupResult {
        var result: BackupResult? = null
        var photoBackupResult: PhotoBackupResult? = null
        val manager = getIUInstance()
        val backupPath = backupTask.path
        val isDCIMPath = IUUtilities.isDCIMPath(backupPath)
        val folderOfPath = IUUtilities.getFolderNameOfFolderPath(backupPath)
        if (manager.isDataCleared) return PhotoBackupResult(BackupResult.FAILED_CONNECTION)
        try {
            // check and create folder if need
            photoBackupResult = if (isDCIMPath) PhotoBackupResult.success()
            else createFolderForNonDCIM(folderOfPath)

            // Stops when the album step failed, for example with NO_PERMISSION or
            // FAILED_CONNECTION; the finally block still runs and may post the suspended
            // notification.
            if (photoBackupResult.result !== BackupResult.SUCCESS)
                return photoBackupResult

            // doUpload
            var uploadAlbumName = getUploadAlbumName()
            var uploadAlbumSharePath = getUploadAlbumSharePath()

            // Non-DCIM files go into a sub-album named after their source folder. For album name
            // A, share path S and folder Camera2, the upload targets A/Camera2 and S/Camera2,
            // which matches the album that createFolderForNonDCIM created.
            if (!isDCIMPath) {
                uploadAlbumName += "/$folderOfPath"
                uploadAlbumSharePath = "$uploadAlbumSharePath/$folderOfPath"
            }

            var fileSize: Long = 0
            try {
                fileSize = getFileSize(backupTask)
                // Files larger than the manager's limit are not sent and are marked
                // FILE_TOO_LARGE. The flag passed before the listener is true only when the backup
                // queue holds exactly one task.
                photoBackupResult = if (fileSize > manager.uploadFileLimit)
                    PhotoBackupResult(BackupResult.FILE_TOO_LARGE)
                else manager
                        .doInstantUpload(App.getContext(),
                                backupTask, fileSize, uploadAlbumName,
                                uploadAlbumSharePath,
                                PBTaskManager.getQueueSize() == 1,
                                object : SyRequestBody.ProgressListener {
                                    override fun update(bytesWritten: Long, contentLength: Long, done: Boolean) {
                                        // Integer percentage: 51200 of 204800 bytes gives 25. A
                                        // zero content length reports 0 instead of dividing by
                                        // zero.
                                        val progress = if (contentLength != 0L)
                                            bytesWritten * 100 / contentLength
                                        else
                                            0
                                        EventBus.getDefault().post(IUUpdateEvent.iuUploadProgressEvent(progress.toInt()))
                                    }
                                })
            } catch (e: Exception) {
                // Any failure while sizing or uploading, such as a URI that can no longer be
                // opened, is reported as a missing file rather than propagated.
                photoBackupResult = PhotoBackupResult(BackupResult.PHOTOBACKUP_FILE_NOT_EXIST)
            }

            val backupResult = photoBackupResult?.result
            if (backupResult != null)
                when (backupResult) {
                    // These outcomes are final for the item, so they are recorded with
                    // IUTaskManager; other results, such as connection failures, are not recorded
                    // here.
                    BackupResult.SUCCESS, BackupResult.FILE_FORMAT_UNSUPPORTED,
                    BackupResult.FILE_TOO_LARGE, BackupResult.PHOTOBACKUP_FILE_NOT_EXIST,
                    BackupResult.PHOTOBACKUP_DUPLICATE_MD5 -> {
                        val taskInfo = InstantUploadTask.fromBackupQueueItem(backupTask)
                        IUTaskManager.getInstance().hasDoneUpload(taskInfo, photoBackupResult!!.result)
                    }
                    else -> {
                    }
                }
        } finally {
            notifyIfNeeded(photoBackupResult?.result ?: result)
        }
        return photoBackupResult ?: PhotoBackupResult(BackupResult.UNKNOWN)
    }

    override fun cancelCurrentTask() {
        getIUInstance().cancelInstantUpload()
    }

    override fun isCurrentTaskVideo() = getIUInstance().isCurBackupTaskVideo

    /**
     * Reads the length of the content resolver's asset descriptor for the item's URI. A null
     * descriptor yields 0, and use closes the descriptor before returning.
     */
    private fun getFileSize(backupTask: BackupQueueTable): Long {
        App.getContext().contentResolver
                .openAssetFileDescriptor(backupTask.uri, "r").use { descriptor ->
                    return descriptor?.length ?: 0
                }
    }

    /**
     * check if album exist and create album if it's non-DCIM folder
     *
     * @return result code based on result
     */
    private fun createFolderForNonDCIM(folderOfPath: String): PhotoBackupResult {
        val uploadAlbumName = getUploadAlbumName()
        var uploadAlbumId = getUploadAlbumId()
        val manager = getIUInstance()
        // check if have album id after recovered
        if (manager.isHaveWebApi && "" == uploadAlbumId) {
            // The id is rebuilt from the share path only when the web API is present and the
            // stored id is empty. An IOException maps to FAILED_CONNECTION and a false result maps
            // to NO_PERMISSION; on success the newly stored id is read back.
            val recovered = try {
                recoverAlbumId()
            } catch (e: IOException) {
                return PhotoBackupResult(BackupResult.FAILED_CONNECTION)
            }
            if (!recovered)
                return PhotoBackupResult(BackupResult.NO_PERMISSION)
            uploadAlbumId = getUploadAlbumId()
        }
        val inAlbum = Album()
        inAlbum.id = uploadAlbumId
        inAlbum.name = uploadAlbumName
        val info = manager.createAlbum(inAlbum, folderOfPath, -1, null)
        if (null != info)
            when (info) {
                // An album that already exists counts as success, so later files from the same
                // folder pass this step. A null or unmapped ConnectionInfo falls through to
                // UNKNOWN.
                ConnectionInfo.DUPLICATED_ALBUM_NAME, ConnectionInfo.SUCCESS -> return PhotoBackupResult.success()
                ConnectionInfo.NO_PRIVILEGE -> return PhotoBackupResult(BackupResult.NO_PERMISSION)
                ConnectionInfo.BAD_PARAM -> return PhotoBackupResult(BackupResult.BAD_PATH)
                ConnectionInfo.ERROR_NETWORK, ConnectionInfo.DS_IS_UNAVAILABLE, ConnectionInfo.FAILED_CONNECTION, ConnectionInfo.SESSION_TIME_OUT -> return PhotoBackupResult(BackupResult.FAILED_CONNECTION)
                ConnectionInfo.ERROR_SSL -> return PhotoBackupResult(BackupResult.CERTIFICATE_UNTRUSTED)
                ConnectionInfo.CERTIFICATE_FINGERPRINT -> return PhotoBackupResult(BackupResult.CERTIFICATE_FINGERPRINT)
                else -> {
                }
            }
        return PhotoBackupResult(BackupResult.UNKNOWN)
    }

    /**
     * Walks the share path one segment at a time through the album tree and stores the id of the
     * last album it reaches. Returns false on any miss or error; I/O errors are rethrown.
     */
    private fun recoverAlbumId(): Boolean {
        // get Path list
        val rootName = getUploadAlbumSharePath()
        // Example: share path photo/Mobile/Phone gives the segments photo, Mobile and Phone. The
        // walk finds photo among the top-level albums, then Mobile and Phone inside it, and stores
        // the id of Phone.
        val rootList = rootName.split("/").toTypedArray()
        var nameIndex = 0
        val manager = getIUInstance()
        if (rootList.isEmpty())
            return false

        try {
            // Page 1 of the top-level list is searched first. startIndex stays 2 when the first
            // segment is not there, so the paging below continues from the second page.
            var tempAlbum = manager.loadAlbumList(1, true, true)
                    ?: return false
            var startIndex = 2
            for (item in tempAlbum.items) {
                if (item.name == rootList[nameIndex]) {
                    nameIndex++
                    startIndex = 1
                    // change to new album to handle more tha one page
                    tempAlbum = item as? Album
                            ?: return false
                    break
                }
            }

            // check if album found
            if (tempAlbum.name != rootList[0]) {
                // Loads further top-level pages, appending them to tempAlbum, until the first
                // segment is found or the loaded item count reaches the reported total.
                while (true) {
                    // find folder
                    mainloop@ do {
                        val newList = manager.loadAlbumList(startIndex, false, true)
                        tempAlbum.addAll(newList.items)
                        tempAlbum.itemCount = newList.itemCount

                        var tempItem: ImageItem? = null
                        for (item in newList.items) {
                            if (item.name == rootList[nameIndex]) {
                                tempItem = item
                                break
                            }
                        }

                        // check if tempItem found
                        if (tempItem == null) {
                            // No match on this page, so move to the next one, and stop once every
                            // item the server reported has been loaded.
                            startIndex++
                            if (tempAlbum.items.size == tempAlbum.itemCount)
                                break@mainloop
                        } else {
                            tempAlbum = tempItem as? Album ?: return false
                            nameIndex++
                            startIndex = 1
                            break@mainloop
                        }
                    } while (true)

                    if (rootList[nameIndex - 1] == tempAlbum.name)
                        break
                }
            }

            // The last consumed segment must equal the current album's name; otherwise the first
            // segment was never matched.
            if (rootList[nameIndex - 1] != tempAlbum.name)
                return false

            // Each remaining segment is searched page by page in the current album's content. A
            // match descends into that sub-album and resets paging to page 1.
            for (i in nameIndex until rootList.size) {
                lookMainLoop@ do {
                    // find folder
                    val newList = manager.loadAlbumContent(tempAlbum, startIndex,
                            false, Common.getPrefSortType(App.getContext()),
                            Common.getPrefSortType(App.getContext()))
                    tempAlbum.addAll(newList.items)
                    tempAlbum.itemCount = newList.itemCount

                    var found = false
                    for (item in newList.items) {
                        val fileName: String
                        // Without the web API, names are compared by their last /-separated
                        // component, so photo/Mobile compares as Mobile.
                        fileName = if (manager.isHaveWebApi) item.name else {
                            item.name.split("/").toTypedArray()[item.name.split("/").toTypedArray().size - 1]
                        }

                        if (fileName == rootList[nameIndex]) {
                            found = true
                            nameIndex++
                            startIndex = 1
                            tempAlbum = item as? Album ?: return false
                            break
                        }
                    }

                    // check if tempItem found
                    if (found) {
                        break@lookMainLoop
                    } else {
                        // When every item is loaded without a match, nameIndex stays unchanged.
                        startIndex++
                        if (tempAlbum.items.size == tempAlbum.itemCount)
                            break@lookMainLoop
                    }
                } while (true)
            }

            // Only when the walk ends in an album named after the last consumed segment is that
            // album's id saved.
            if (rootList[nameIndex - 1] != tempAlbum.name)
                return false

            setUploadAlbumId(tempAlbum.id)
            return true
        } catch (e: IOException) {
            // I/O errors are rethrown so that createFolderForNonDCIM can report FAILED_CONNECTION;
            // every other exception becomes false.
            throw e
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Posts the suspended notification, whose intent opens the instant-upload preferences, only
     * for NO_PERMISSION, UPLOAD_EXCEED_QUOTA and BAD_PATH; null and other results do nothing.
     */
    private fun notifyIfNeeded(result: BackupResult?) {
        if (result === BackupResult.NO_PERMISSION
                || result === BackupResult.UPLOAD_EXCEED_QUOTA
                || result === BackupResult.BAD_PATH) {
            val text = App.getContext().getString(R.string.error_backup_paused)
            BackupNotificationHelper.notifyBackupSuspended(
                    App.getContext(), text,
                    IUPreferenceActivity.getNavigatePendingIntent(App.getContext()))
        }
    }
}
