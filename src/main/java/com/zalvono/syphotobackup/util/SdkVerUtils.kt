package com.zalvono.syphotobackup.util

import android.os.Build

object SdkVerUtils {
    /**
     * Android 8.0 (O): notification channels and startForegroundService.
     */
    @JvmStatic
    fun isSdk26(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Android 10 (Q): MediaStore relative paths and volume names.
     */
    @JvmStatic
    fun isSdk29(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
