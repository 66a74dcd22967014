package com.zalvono.dsphoto.instantupload.impl

import com.zalvono.Util
import com.zalvono.sylib.util.IOUtils
import com.zalvono.syphotobackup.core.FileMd5Provider
import java.io.IOException
import java.io.InputStream
import java.security.NoSuchAlgorithmException

/**
 * Builds a fingerprint from the first 100 KiB and the last 100 KiB of the stream. The stream is
 * always closed.
 */
class MyFileMd5Provider : FileMd5Provider {
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun readFileMD5(inputStream: InputStream, forLocal: Boolean): String {
        try {
            var buffer = ByteArray(BLOCK_SIZE)
            for (i in 0 until BLOCK_SIZE) {
                buffer[i] = 0
            }
            // An empty stream gives length -1, which is copied as no bytes.
            var length = inputStream.read(buffer)
            val bytes = buffer.copyOf(maxOf(length, 0))
            // file < 100KiB
            if (length < BLOCK_SIZE) {
                // Files under one block use their bytes twice, keeping the same
                // first-block-plus-tail format.
                return Util.getMD5Code(String(bytes) + String(bytes))

            }
            // file >= 100KiB
            var lastBlock: ByteArray
            do {
                lastBlock = buffer.copyOf(BLOCK_SIZE)
                length = inputStream.read(buffer)
            } while (length == BLOCK_SIZE)
            if (length < 0) length = 0

            val md5Buffer = ByteArray(BLOCK_SIZE)
            // This rebuilds the final 100 KiB from the end of the previous full block and the
            // partial last read. With length 40960, the first 61440 bytes come from lastBlock. At
            // EOF, length -1 is taken as 0.
            System.arraycopy(lastBlock, length, md5Buffer, 0, BLOCK_SIZE - length)
            System.arraycopy(buffer, 0, md5Buffer, BLOCK_SIZE - length, length)
            return Util.getMD5Code(String(bytes) + String(md5Buffer))
        } finally {
            IOUtils.closeSilently(inputStream)
        }
    }

    companion object {
        private val BLOCK_SIZE = 100 * 1024
    }
}
