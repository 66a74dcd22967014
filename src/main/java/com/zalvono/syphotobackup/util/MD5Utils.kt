package com.zalvono.syphotobackup.util

import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5Utils {
    private const val BUFFER_SIZE = 64 * 1024

    /**
     * MD5 of the whole stream as lowercase hex. A local file's stream is closed here once read;
     * any other stream is left open for its owner.
     */
    @JvmStatic
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun readFileMD5(inputStream: InputStream, forLocal: Boolean): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(BUFFER_SIZE)
            var length = inputStream.read(buffer)
            while (length != -1) {
                digest.update(buffer, 0, length)
                length = inputStream.read(buffer)
            }
            val sb = StringBuilder()
            for (b in digest.digest()) {
                sb.append(String.format("%02x", b.toInt() and 0xff))
            }
            return sb.toString()
        } finally {
            if (forLocal) {
                try {
                    inputStream.close()
                } catch (ignored: IOException) {
                }
            }
        }
    }
}
