package com.zalvono.sylib.syhttp3;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts every certificate chain. Used where certificates are not verified by the system, e.g.
 * for self-signed server certificates; SyHttpClient then checks the certificate fingerprint.
 */
public class TrustAllCertsManager implements X509TrustManager {

    private static final TrustAllCertsManager sInstance = new TrustAllCertsManager();

    private TrustAllCertsManager() {
    }

    public static TrustAllCertsManager getInstance() {
        return sInstance;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
