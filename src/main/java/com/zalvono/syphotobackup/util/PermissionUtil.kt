package com.zalvono.syphotobackup.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtil {
    /**
     * From Android 10, ACCESS_MEDIA_LOCATION is also needed to read the location stored in photos.
     */
    @JvmStatic
    val readExternalStoragePermissions: Array<String>
        get() = if (SdkVerUtils.isSdk29()) {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    /**
     * True only when every listed permission is granted.
     */
    @JvmStatic
    fun hasPermission(context: Context, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
