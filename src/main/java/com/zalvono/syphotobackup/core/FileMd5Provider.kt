/*
 * Reads an MD5 string from a stream; the forLocal flag is passed to the implementation.
 */
package com.zalvono.syphotobackup.core

import java.io.IOException
import java.io.InputStream
import java.security.NoSuchAlgorithmException

interface FileMd5Provider {
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun readFileMD5(inputStream: InputStream, forLocal: Boolean): String
}
