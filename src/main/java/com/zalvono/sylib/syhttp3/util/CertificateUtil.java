package com.zalvono.sylib.syhttp3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvono.sylib.syhttp3.SyHttpClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Locale;

/**
 * Keeps the certificate fingerprint the user accepted for each host, in SharedPreferences of the
 * context given to SyHttpClient.setContext.
 */
public class CertificateUtil {

    private static final String PREF_NAME = "syhttp3_certificate_fingerprints";

    public static void putFingerprint(String hostname, String fingerprint) {
        getPreferences().edit().putString(hostname, fingerprint).commit();
    }

    /**
     * The accepted fingerprint of the host, or null if none was accepted.
     */
    public static String getFingerprint(String hostname) {
        return getPreferences().getString(hostname, null);
    }

    /**
     * SHA-256 of the encoded certificate, as upper-case hex bytes joined by ':'.
     */
    public static String getFingerprint(Certificate certificate)
            throws CertificateEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static SharedPreferences getPreferences() {
        return SyHttpClient.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
