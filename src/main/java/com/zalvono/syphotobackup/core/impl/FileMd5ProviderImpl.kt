/*
 * Implements FileMd5Provider by handing the stream and the forLocal flag straight to
 * MD5Utils.readFileMD5, so its exceptions reach the caller unchanged.
 */
package com.zalvono.syphotobackup.core.impl

import com.zalvono.syphotobackup.core.FileMd5Provider
import com.zalvono.syphotobackup.util.MD5Utils
import java.io.IOException
import java.io.InputStream
import java.security.NoSuchAlgorithmException

internal class FileMd5ProviderImpl : FileMd5Provider {

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun readFileMD5(inputStream: InputStream, forLocal: Boolean): String {
        return MD5Utils.readFileMD5(inputStream, forLocal)
    }
}
