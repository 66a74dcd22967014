package com.zalvono.sylib.syhttp3;

import android.content.Context;
import android.util.Log;

import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The app's OkHttp client. On top of OkHttp it
 * - sends requests for a relayed server name (no dot, no colon) to the address RelayUtil has for
 *   it, failing with RelayException when there is none;
 * - checks the fingerprint of each server certificate against the one accepted for the host
 *   (CertificateUtil) and throws CertificateFingerprintException for an unknown or changed one,
 *   so the app can ask the user;
 * - verifies certificates with the system (setVerifyCertificate(true)) or trusts all of them.
 * OkHttpClient is immutable, so each setter rebuilds it.
 */
public class SyHttpClient {

    private static final String TAG = SyHttpClient.class.getSimpleName();

    private static Context sContext;
    private static volatile boolean sUseHolePunch = false;

    private OkHttpClient mClient;
    private boolean mVerifyCertificate = false;
    private volatile boolean mVerifyCertificateFingerprint = true;

    public SyHttpClient() {
        mClient = new OkHttpClient.Builder()
                .addInterceptor(new RelayInterceptor())
                .addNetworkInterceptor(new CertificateFingerprintInterceptor())
                .build();
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Whether the relay lookup may punch through to a server behind NAT.
     */
    public static void setUseHolePunch(Context context, boolean isUseHolePunch) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
        sUseHolePunch = isUseHolePunch;
    }

    public static boolean getUseHolePunch() {
        return sUseHolePunch;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public Call newCall(Request request) {
        return mClient.newCall(request);
    }

    public void setCookieHandler(CookieHandler cookieHandler) {
        mClient = mClient.newBuilder().cookieJar(new JavaNetCookieJar(cookieHandler)).build();
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        mClient = mClient.newBuilder().connectTimeout(timeout, unit).build();
    }

    public void setReadTimeout(long timeout, TimeUnit unit) {
        mClient = mClient.newBuilder().readTimeout(timeout, unit).build();
    }

    public void addInterceptor(Interceptor interceptor) {
        mClient = mClient.newBuilder().addInterceptor(interceptor).build();
    }

    public void addInterceptor(int index, Interceptor interceptor) {
        OkHttpClient.Builder builder = mClient.newBuilder();
        builder.interceptors().add(index, interceptor);
        mClient = builder.build();
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        OkHttpClient.Builder builder = mClient.newBuilder();
        try {
            builder.sslSocketFactory(sslSocketFactory);
        } catch (UnsupportedOperationException | IllegalStateException e) {
            // OkHttp cannot read the trust manager out of the factory on this platform. It uses
            // the trust manager only to clean certificate chains for pinning, which this client
            // does not use, so the system's one is given.
            X509TrustManager systemTrustManager = getSystemTrustManager();
            if (systemTrustManager == null) {
                throw e;
            }
            builder.sslSocketFactory(sslSocketFactory, systemTrustManager);
        }
        mClient = builder.build();
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        mClient = mClient.newBuilder().hostnameVerifier(hostnameVerifier).build();
    }

    /**
     * true: certificates are verified by the system, and must name the host.
     * false: every certificate is trusted (the fingerprint check still applies).
     */
    public void setVerifyCertificate(boolean verify) {
        mVerifyCertificate = verify;
        X509TrustManager trustManager = verify ? getSystemTrustManager() : TrustAllCertsManager.getInstance();
        if (trustManager == null) {
            Log.e(TAG, "no system trust manager");
            return;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            HostnameVerifier hostnameVerifier = verify
                    ? OkHostnameVerifier.INSTANCE
                    : (hostname, session) -> true;
            mClient = mClient.newBuilder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier(hostnameVerifier)
                    .build();
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "setVerifyCertificate: " + e.getMessage());
        }
    }

    public boolean isVerifyCertificate() {
        return mVerifyCertificate;
    }

    public void setVerifyCertificateFingerprint(boolean verify) {
        mVerifyCertificateFingerprint = verify;
    }

    public boolean isVerifyCertificateFingerprint() {
        return mVerifyCertificateFingerprint;
    }

    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "getSystemTrustManager: " + e.getMessage());
        }
        return null;
    }

    /**
     * Rewrites a request for a relayed server name to the address found for it.
     */
    private static class RelayInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (!RelayUtil.isRelayServerId(url.host())) {
                return chain.proceed(request);
            }

            RelayRecord record = RelayUtil.resolve(RelayRecordKey.getInstanceWithCorrectHttps(url.host(), url.isHttps()));
            URL real = record.getRealURL();
            HttpUrl.Builder builder = url.newBuilder().scheme(real.getProtocol()).host(real.getHost());
            int port = real.getPort() != -1 ? real.getPort() : real.getDefaultPort();
            builder.port(port);
            return chain.proceed(request.newBuilder().url(builder.build()).build());
        }
    }

    /**
     * Compares the server certificate of a TLS connection with the fingerprint accepted for the
     * host.
     */
    private class CertificateFingerprintInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Connection connection = chain.connection();
            Handshake handshake = connection != null ? connection.handshake() : null;
            if (mVerifyCertificateFingerprint && handshake != null) {
                List<Certificate> certificates = handshake.peerCertificates();
                if (!certificates.isEmpty()) {
                    String hostname = request.url().host();
                    String received;
                    try {
                        received = CertificateUtil.getFingerprint(certificates.get(0));
                    } catch (GeneralSecurityException e) {
                        throw new IOException("Cannot read the certificate of " + hostname, e);
                    }
                    if (!received.equalsIgnoreCase(CertificateUtil.getFingerprint(hostname))) {
                        throw new CertificateFingerprintException(hostname, received);
                    }
                }
            }
            return chain.proceed(request);
        }
    }
}
