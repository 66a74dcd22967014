package com.zalvono.syphotobackup.item

/**
 * Added, taken and modified time of a media file as MediaStore gives them: added and modified in
 * seconds, taken in milliseconds. -1 marks a time that could not be read.
 */
data class FileATMTime(
    val addedTime: Long,
    val takenTime: Long,
    val modifiedTime: Long
)
