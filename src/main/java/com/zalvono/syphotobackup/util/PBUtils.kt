/*
 * Sorts the folders that MediaStore knows of into DCIM and non-DCIM groups, and hashes files
 * reached through content URIs. listAllExternalFolders reads one MediaStore source, choosing its
 * columns through getPathColumnName, and turns each row into a customized folder path.
 * categorizeAllFolders runs it for external images and videos and splits the results with
 * isDCIMPath. The DCIM path and name are computed once and kept in private fields, where an empty
 * value means not yet computed.
 */
package com.zalvono.syphotobackup.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.zalvono.sylib.util.IOUtils
import com.zalvono.syphotobackup.core.MediaPathHelper
import com.zalvono.syphotobackup.core.SyPhotoBackup
import com.zalvono.syphotobackup.item.MediaStoreSource
import java.io.InputStream

object PBUtils {
    private var DCIM_PATH = ""
    private var DCIM_NAME = ""
    const val DCIM = "DCIM"
    const val DCIM_EXTERNAL = 0
    const val NON_DCIM_EXTERNAL = 1

    @JvmStatic
    fun isDCIMPath(path: String): Boolean {
        return path.contains(getDCIMName())
    }

    @JvmStatic
    fun getDCIMPath(): String {
        if (DCIM_PATH.isEmpty()) {
            // On the isSdk29 branch only the bare directory name is stored, matching the relative
            // paths read there; otherwise the stored value is the absolute public DCIM directory.
            DCIM_PATH = if (SdkVerUtils.isSdk29()) {
                Environment.DIRECTORY_DCIM
            } else {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
            }
        }
        return DCIM_PATH
    }

    @JvmStatic
    fun getDCIMName(): String {
        if (DCIM_NAME.isEmpty()) {
            DCIM_NAME = Environment.DIRECTORY_DCIM
        }
        return DCIM_NAME
    }

    @JvmStatic
    fun categorizeAllFolders(context: Context): MutableList<Set<String>> {
        val list: MutableList<Set<String>> = ArrayList()
        val dcimSet = hashSetOf<String>()
        val extSet = hashSetOf<String>()
        val sources = arrayOf(MediaStoreSource.EXTERNAL_IMAGE, MediaStoreSource.EXTERNAL_VIDEO)

        for (i in sources.indices) {
            val set = listAllExternalFolders(context, sources[i])
            for (path in set) {
                if (isDCIMPath(path)) {
                    dcimSet.add(path)
                    // The DCIM root itself joins the set whenever any DCIM folder is found, so the
                    // DCIM set is either empty or contains that root.
                    dcimSet.add(getDCIMPath())
                } else {
                    extSet.add(path)
                }
            }
        }

        // Indexes 0 and 1 follow DCIM_EXTERNAL and NON_DCIM_EXTERNAL, so callers read each group
        // by those constants.
        list.add(DCIM_EXTERNAL, dcimSet)
        list.add(NON_DCIM_EXTERNAL, extSet)
        return list
    }

    @JvmStatic
    fun listAllExternalFolders(context: Context, source: MediaStoreSource): Set<String> {
        val set = HashSet<String>()
        val columns = if (SdkVerUtils.isSdk29()) {
            arrayOf(getPathColumnName(), MediaStore.MediaColumns.VOLUME_NAME)
        } else {
            arrayOf(getPathColumnName())
        }

        // Rows come oldest first by date added, but the result is a HashSet, so that order is not
        // kept.
        val cur = context.contentResolver.query(source.uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " ASC")
        try {
            if (cur != null && cur.moveToFirst()) {
                val dataIdx = cur.getColumnIndex(getPathColumnName())
                if (dataIdx != -1) {
                    do {
                        val path = cur.getString(dataIdx)
                        val folderPath: String? = FileUtils.getFolderPath(path)
                        // A row is dropped without error when its folder path is null or empty, or
                        // when its customized path comes back null or empty.
                        if (folderPath != null) {
                            var volumeName: String? = null
                            if (SdkVerUtils.isSdk29()) {
                                val volumeNameIdx = cur.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME)
                                volumeName = cur.getString(volumeNameIdx)
                            }
                            if (folderPath.isNotEmpty()) {
                                val customizedFolderPath: String? = MediaPathHelper.fromMediaStorePath(folderPath, volumeName)?.customizedPath
                                if (!customizedFolderPath.isNullOrEmpty()) {
                                    set.add(customizedFolderPath)
                                }
                            }
                        }
                    } while (cur.moveToNext())
                }
            }
        } finally {
            IOUtils.closeSilently(cur)
        }
        return set
    }

    @JvmStatic
    fun getPathColumnName(): String {
        return if (SdkVerUtils.isSdk29()) MediaStore.MediaColumns.RELATIVE_PATH else MediaStore.MediaColumns.DATA
    }

    /**
     * A null stream, and any failure to open or read, yields the FILE_DELETED marker instead of an
     * exception; the stream is closed in every case.
     */
    @JvmStatic
    fun getFileMD5(context: Context, uri: Uri): String {
        var inputStream: InputStream? = null
        return try {
            inputStream = context.contentResolver.openInputStream(uri)
            if (inputStream == null) {
                return "FILE_DELETED"
            }
            return SyPhotoBackup.fileMd5Provider.readFileMD5(inputStream, true)
        } catch (e: Exception) {
            e.printStackTrace()
            "FILE_DELETED"
        } finally {
            IOUtils.closeSilently(inputStream)
        }
    }
}
