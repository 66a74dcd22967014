package com.zalvono.sylib.syhttp3.exceptions;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Thrown by SyHttpClient when the certificate a server presents has a fingerprint other than the
 * one accepted for that host, or when no fingerprint was accepted for the host yet. It carries the
 * host and the received fingerprint, so the app can ask the user and store it with
 * CertificateUtil.putFingerprint before retrying.
 */
public class CertificateFingerprintException extends SSLPeerUnverifiedException {

    private final String mHostname;
    private final String mReceivedFingerprint;

    public CertificateFingerprintException(String hostname, String receivedFingerprint) {
        super("Certificate fingerprint of " + hostname + " is not accepted: " + receivedFingerprint);
        mHostname = hostname;
        mReceivedFingerprint = receivedFingerprint;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getReceivedFingerprint() {
        return mReceivedFingerprint;
    }
}
