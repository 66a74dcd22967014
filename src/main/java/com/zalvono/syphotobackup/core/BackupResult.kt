package com.zalvono.syphotobackup.core

import android.text.TextUtils

import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateUntrustedException
import com.zalvono.sylib.syhttp3.relay.RelayException

import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLException

enum class BackupResult {
    SUCCESS,
    UNKNOWN,
    FAILED_CONNECTION,
    NETWORK_ERROR,
    NO_SPACE_PERMISSION,
    UPLOAD_EXCEED_QUOTA,
    PHOTOBACKUP_DUPLICATE_MD5, // file with the same md5 was already backed up
    PHOTOBACKUP_FILE_NOT_EXIST, //file not exist in local storage
    CANCELED,
    NO_SUCH_API,
    API_ERROR,
    FILE_FORMAT_UNSUPPORTED,
    CERTIFICATE_UNTRUSTED,
    FILE_TOO_LARGE,
    BAD_PATH,
    NO_PERMISSION,
    CERTIFICATE_FINGERPRINT;

    companion object {
        @JvmStatic
        operator fun get(e: Exception?): BackupResult = when {
            e == null -> SUCCESS
            e is ConnectException -> NETWORK_ERROR
            e is SocketTimeoutException || e is NoRouteToHostException || e is RelayException || e is UnknownHostException -> FAILED_CONNECTION
            e is CertificateHostNotMatchException || e is CertificateUntrustedException -> CERTIFICATE_UNTRUSTED
            // An SSLException counts as a cancel only when its message names a connection abort;
            // any other or a null message maps to UNKNOWN.
            e is SSLException -> e.message?.let {
                if (it.contains("Software caused connection abort")) CANCELED else UNKNOWN
            } ?: UNKNOWN
            // Only an IOException whose message is exactly "Canceled", ignoring case, counts as a
            // cancel.
            e is IOException -> if (!TextUtils.isEmpty(e.message) && e.message.equals("Canceled", ignoreCase = true)) CANCELED else UNKNOWN
            e is CancellationException -> CANCELED
            else -> UNKNOWN
        }
    }
}
