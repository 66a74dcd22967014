package com.zalvono.syphotobackup.core

import android.os.Environment
import android.provider.MediaStore
import com.zalvono.syphotobackup.util.SdkVerUtils

/**
 * A media folder split into storage volume and the path relative to that volume's root, with its
 * three spellings:
 * - the MediaStore path: RELATIVE_PATH from Android 10 on ("DCIM/Camera/"), before that the
 *   absolute folder of DATA ("/storage/emulated/0/DCIM/Camera/");
 * - the customized path that settings and backup records use: from Android 10 the relative path
 *   on the primary storage and "<volume>:/<relative path>" on other volumes, before that the
 *   absolute path;
 * - the absolute path on the file system.
 * Folder paths end with "/"; a file name after the last "/" is dropped.
 */
class MediaPathHelper private constructor(
    val volumeName: String,
    val relativePath: String
) {
    val isInPrimaryStorage: Boolean
        get() = volumeName == PRIMARY_VOLUME

    val absolutePath: String
        get() = if (isInPrimaryStorage) {
            primaryRoot() + "/" + relativePath
        } else {
            // From Android 10 a card's MediaStore volume name is its folder name in lower case;
            // before that the volume name is the folder name itself ("sdcard1", "extSdCard").
            "$STORAGE_ROOT${if (SdkVerUtils.isSdk29()) volumeName.uppercase() else volumeName}/$relativePath"
        }

    val mediaStorePath: String
        get() = if (SdkVerUtils.isSdk29()) relativePath else absolutePath

    val customizedPath: String
        get() = if (SdkVerUtils.isSdk29()) {
            if (isInPrimaryStorage) relativePath else "$volumeName$VOLUME_SEPARATOR$relativePath"
        } else {
            absolutePath
        }

    companion object {
        /**
         * MediaStore's name of the primary shared storage (MediaStore.VOLUME_EXTERNAL_PRIMARY).
         */
        private const val PRIMARY_VOLUME = "external_primary"
        private const val VOLUME_SEPARATOR = ":/"
        private const val STORAGE_ROOT = "/storage/"

        private fun primaryRoot(): String = Environment.getExternalStorageDirectory().absolutePath

        /**
         * From a path MediaStore gave: with volumeName, path is a RELATIVE_PATH on that volume;
         * without it, an absolute path, a customized path or a relative path on the primary
         * storage. Returns null for null or an absolute path outside shared storage.
         */
        @JvmStatic
        @JvmOverloads
        fun fromMediaStorePath(path: String?, volumeName: String? = null): MediaPathHelper? {
            if (path == null) return null
            if (volumeName != null) {
                val volume = if (volumeName == MediaStore.VOLUME_EXTERNAL) PRIMARY_VOLUME else volumeName
                return MediaPathHelper(volume, folderOf(path))
            }
            return parse(path)
        }

        /**
         * From a customized path (or a record path under one). A path that cannot be parsed, or
         * null, counts as the primary storage's root.
         */
        @JvmStatic
        fun fromCustomizedPath(path: String?): MediaPathHelper {
            return path?.let { parse(it) } ?: MediaPathHelper(PRIMARY_VOLUME, "")
        }

        private fun parse(path: String): MediaPathHelper? {
            if (path.startsWith("/")) {
                val root = primaryRoot() + "/"
                if (path.startsWith(root)) {
                    return MediaPathHelper(PRIMARY_VOLUME, folderOf(path.substring(root.length)))
                }
                if (path.startsWith(STORAGE_ROOT)) {
                    val rest = path.substring(STORAGE_ROOT.length)
                    val slash = rest.indexOf('/')
                    if (slash > 0) {
                        return MediaPathHelper(rest.substring(0, slash), folderOf(rest.substring(slash + 1)))
                    }
                }
                return null
            }
            val separator = path.indexOf(VOLUME_SEPARATOR)
            if (separator > 0 && path.lastIndexOf('/', separator) == -1) {
                return MediaPathHelper(
                    path.substring(0, separator),
                    folderOf(path.substring(separator + VOLUME_SEPARATOR.length))
                )
            }
            return MediaPathHelper(PRIMARY_VOLUME, folderOf(path))
        }

        private fun folderOf(path: String): String = path.substring(0, path.lastIndexOf('/') + 1)
    }
}
