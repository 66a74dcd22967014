package com.zalvono.syphotobackup.core

import android.provider.BaseColumns
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.syphotobackup.db.BackupQueueTable
import com.zalvono.syphotobackup.item.MediaStoreSource
import com.zalvono.syphotobackup.util.FileUtils
import com.zalvono.syphotobackup.util.SdkVerUtils
import java.util.LinkedList

/**
 * The in-memory backup queue and the MediaStore queries that fill it. A task is queued once; the
 * head is the task being uploaded.
 */
object PBTaskManager {
    private val queue = LinkedList<BackupQueueTable>()
    private val queued = HashSet<BackupQueueTable>()
    private val remainTasks = MutableLiveData(0)

    /**
     * Emits the queue size whenever it changes.
     */
    @JvmStatic
    val remainTasksLiveData: LiveData<Int>
        get() = remainTasks

    val queueSize: Int
        @JvmName("queueSizeValue") get() = synchronized(queue) { queue.size }

    @JvmStatic
    fun getQueueSize(): Int = queueSize

    @JvmStatic
    fun peek(): BackupQueueTable? = synchronized(queue) { queue.peek() }

    @JvmStatic
    fun poll(): BackupQueueTable? {
        val task = synchronized(queue) {
            queue.poll()?.also { queued.remove(it) }
        }
        publishSize()
        return task
    }

    /**
     * Appends the tasks that are not queued yet, keeping their order.
     */
    @JvmStatic
    fun mergeJob(jobs: Collection<BackupQueueTable>) {
        synchronized(queue) {
            for (job in jobs) {
                if (queued.add(job)) {
                    queue.add(job)
                }
            }
        }
        publishSize()
    }

    @JvmStatic
    fun clear() {
        synchronized(queue) {
            queue.clear()
            queued.clear()
        }
        publishSize()
    }

    /**
     * A snapshot of the queue, head first.
     */
    @JvmStatic
    fun getRemainJobQueue(): List<BackupQueueTable> = synchronized(queue) { ArrayList(queue) }

    @JvmStatic
    fun getUploadJobPreviewSize(folderPath: String, mediaType: MediaStoreSource): Int {
        return getUploadJobListForFolder(folderPath, mediaType).size
    }

    /**
     * The files of mediaType directly in folderPath (a customized path) that the backup record does
     * not hold yet, oldest first. Files added before the newest record of the folder are taken as
     * handled, which is also how a "from now" mark in the record works.
     */
    @JvmStatic
    fun getUploadJobListForFolder(folderPath: String, mediaType: MediaStoreSource): List<BackupQueueTable> {
        val jobs = ArrayList<BackupQueueTable>()
        // Tasks and records always use the folder path with its trailing slash.
        val folder = if (folderPath.endsWith("/")) folderPath else "$folderPath/"
        val helper = MediaPathHelper.fromCustomizedPath(folder)
        val dbManager = SyPhotoBackup.backupDbManager

        var lastAddedTime = dbManager.queryMaxAddedTime(mediaType, folder)
        if (folder != folderPath) {
            lastAddedTime = maxOf(lastAddedTime, dbManager.queryMaxAddedTime(mediaType, folderPath))
        }

        val projection: Array<String>
        val selection: String
        val args: Array<String>
        if (SdkVerUtils.isSdk29()) {
            projection = arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
            selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " +
                    MediaStore.MediaColumns.VOLUME_NAME + "=? AND " +
                    MediaStore.MediaColumns.DATE_ADDED + ">=?"
            args = arrayOf(helper.relativePath, helper.volumeName, lastAddedTime.toString())
        } else {
            projection = arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA)
            selection = MediaStore.MediaColumns.DATA + " LIKE ? AND " + MediaStore.MediaColumns.DATE_ADDED + ">=?"
            args = arrayOf(helper.mediaStorePath + "%", lastAddedTime.toString())
        }

        SyPhotoBackup.appContext.contentResolver.query(
            mediaType.uri, projection, selection, args,
            MediaStore.MediaColumns.DATE_ADDED + " ASC, " + BaseColumns._ID + " ASC"
        )?.use { cursor ->
            val idIndex = cursor.getColumnIndex(BaseColumns._ID)
            val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            while (cursor.moveToNext()) {
                var fileName: String? = cursor.getString(nameIndex)
                if (dataIndex != -1) {
                    // LIKE also matches subfolders, so only files directly in the folder are kept.
                    val data = cursor.getString(dataIndex) ?: continue
                    if (FileUtils.getFolderPath(data) != helper.mediaStorePath) continue
                    if (fileName.isNullOrEmpty()) {
                        fileName = data.substring(data.lastIndexOf('/') + 1)
                    }
                }
                if (fileName.isNullOrEmpty()) continue
                if (dbManager.queryBackupRecordByPath(folder + fileName) != null) continue
                jobs.add(BackupQueueTable(cursor.getLong(idIndex), mediaType, folder, fileName))
            }
        }
        return jobs
    }

    private fun publishSize() {
        remainTasks.postValue(queueSize)
    }
}
