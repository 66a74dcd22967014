package com.zalvono.syphotobackup.util

object FileUtils {
    /**
     * Folder part of a path, keeping the trailing slash: "/a/b/c.jpg" gives "/a/b/", and a
     * MediaStore relative path such as "DCIM/Camera/" stays as it is. A path without a slash gives
     * "", and null gives null.
     */
    @JvmStatic
    fun getFolderPath(path: String?): String? {
        if (path == null) return null
        return path.substring(0, path.lastIndexOf('/') + 1)
    }

    /**
     * Last segment of a folder path, with or without the trailing slash: ".../Pictures/Screenshots/"
     * gives "Screenshots".
     */
    @JvmStatic
    fun getFolderName(path: String): String {
        val trimmed = path.trimEnd('/')
        return trimmed.substring(trimmed.lastIndexOf('/') + 1)
    }
}
