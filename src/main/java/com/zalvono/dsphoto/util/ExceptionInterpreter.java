/*
 * Turns a throwable into a user-facing string. Login exceptions carry their own text and web API
 * errors are mapped by error code. Certificate and SSL failures get fixed messages. Anything else
 * is looked up by exact class in exceptionMap, with error_system as the default.
 */
package com.zalvono.dsphoto.util;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.net.ApiLoginException;
import com.zalvono.dsphoto.net.WebApiException;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * According to exception translate it into local error string
 */
public class ExceptionInterpreter {

    /**
     * Keys are matched by exact class, because the lookup uses getClass(). A subclass that is not
     * listed, such as a FileNotFoundException, falls to the default instead of the IOException
     * entry.
     */
    private static final Map<Class<?>, Integer> exceptionMap = Collections.unmodifiableMap(new HashMap<Class<?>, Integer>() {
        // Needed because the anonymous HashMap subclass is Serializable.
        private static final long serialVersionUID = -4206573364401739115L;

        {
            put(ConnectException.class, R.string.error_network_not_available);
            put(SocketTimeoutException.class, R.string.error_timeout);
            put(SocketException.class, R.string.error_network_not_available);
            put(UnknownHostException.class, R.string.error_network_not_available);
            put(NetworkErrorException.class, R.string.error_network_not_available);
            put(IOException.class, R.string.error_network_not_available);
            put(RelayException.class, R.string.error_tunnel_disabled);

            put(SSLPeerUnverifiedException.class, R.string.error_certificate_is_replaced);
            put(SSLException.class, R.string.error_ssl);
        }
    });

    public static String interpretException(Context context, Throwable throwable) {
        if (throwable instanceof ApiLoginException) {
            return ((ApiLoginException) throwable).getErrorString();
        } else if (throwable instanceof WebApiException) {
            return interpretWebApiErrorException(context, (WebApiException) throwable);
        } else if (throwable instanceof CertificateFingerprintException) {
            return context.getString(R.string.error_certificate_is_replaced);
        } else if (throwable instanceof SSLPeerUnverifiedException) {
            return context.getString(R.string.error_certificate_is_replaced);
        } else if (throwable instanceof SSLException) {
            return context.getString(R.string.error_ssl);
        }

        // The SSL entries in the map are never reached from here, since instanceof handled them
        // above. For example, a SocketTimeoutException gives error_timeout and an unlisted
        // RuntimeException gives error_system.
        return context.getString(getResIdForConnectionException(context, throwable, R.string.error_system));
    }

    /**
     * Codes are tested top to bottom, so 417 and 101 win over the no-permission check. Any
     * unmatched code is shown by number through error_with_code.
     */
    protected static String interpretWebApiErrorException(Context context, WebApiException webApiException) {
        if (webApiException.getErrorCode() == 417) {
            return context.getString(R.string.album_no_access_right);
        } else if (webApiException.getErrorCode() == 101) {
            return context.getString(R.string.album_not_exist);
        } else if (webApiException.isNoPermissionError()) {
            return context.getString(R.string.error_noprivilege);
        } else if (webApiException.getErrorCode() == 407) {
            return context.getString(R.string.login_error_account);
        } else if (webApiException.getErrorCode() == 603) {
            return context.getString(R.string.desc_account_disabled);
        } else if (webApiException.getErrorCode() == 602) {
            return context.getString(R.string.homes_disabled);
        } else if (webApiException.getErrorCode() == 603) {
            return context.getString(R.string.desc_account_disabled);
        } else if (webApiException.getErrorCode() == 600) {
            return context.getString(R.string.str_database_upgrading);
        } else {
            return context.getString(R.string.error_with_code, webApiException.getErrorCode());
        }
    }

    protected static final int getResIdForConnectionException(Context context, Throwable throwable, int iDefault) {
        // Checking containsKey first avoids unboxing a null Integer for classes that are not
        // listed.
        if (exceptionMap.containsKey(throwable.getClass()))
            return exceptionMap.get(throwable.getClass());
        else
            return iDefault;
    }
}
