package com.zalvono.syphotobackup.item

/**
 * A media file the backup left out, with the reason.
 */
data class SkippedFilesItem(
    val uri: String,
    val filePath: String,
    val type: SkippedType
) {
    enum class SkippedType {
        UNSUPPORTED_FORMAT,
        CORRUPTED_FILE
    }
}
