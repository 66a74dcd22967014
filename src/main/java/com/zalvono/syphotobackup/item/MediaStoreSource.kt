package com.zalvono.syphotobackup.item

import android.net.Uri
import android.provider.MediaStore

/**
 * The MediaStore tables a backup reads. The number is what the record stores keep in their db
 * type column, so existing values must not change.
 */
enum class MediaStoreSource(private val value: Int, val uri: Uri) {
    EXTERNAL_IMAGE(0, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
    EXTERNAL_VIDEO(1, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

    val isImage: Boolean
        get() = this == EXTERNAL_IMAGE

    val isVideo: Boolean
        get() = this == EXTERNAL_VIDEO

    fun toInt(): Int = value

    fun toLong(): Long = value.toLong()

    companion object {
        /**
         * Unknown numbers fall back to EXTERNAL_IMAGE, so a stored value never throws.
         */
        fun fromLong(value: Long): MediaStoreSource {
            return values().firstOrNull { it.value.toLong() == value } ?: EXTERNAL_IMAGE
        }
    }
}
