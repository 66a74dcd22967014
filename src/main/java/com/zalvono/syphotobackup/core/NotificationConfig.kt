package com.zalvono.syphotobackup.core

import android.content.Intent

/**
 * What the backup notifications show: the app name (title) and small icon. When
 * onNewSourceFoundIntent is set, newly found media folders are offered to the user and tapping
 * the prompt opens that activity; without it new folders are tracked silently.
 */
open class NotificationConfig @JvmOverloads constructor(
    val appNameResId: Int,
    val iconResId: Int,
    val onNewSourceFoundIntent: Intent? = null
)
