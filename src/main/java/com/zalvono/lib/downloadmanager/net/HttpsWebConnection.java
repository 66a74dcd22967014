/*
 * Opens and drives a single HTTPS request over HttpsURLConnection. openConnection builds the
 * connection with its own TLS setup and cookies, add lets a Builder write headers and body,
 * connect establishes it and stores cookies, and the getters read the status, length and body.
 * Calls must follow that order, since request properties and the body can only be written before
 * the connection is established. Most accessors return null or -1 while conn is still unset, and
 * keep-alive is switched through a process-wide system property rather than per request.
 */
package com.zalvono.lib.downloadmanager.net;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.gson.stream.JsonReader;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsWebConnection implements WebConnection {
    /**
     * Set by openConnection and used by every other method; null until openConnection has assigned
     * it.
     */
    private HttpsURLConnection conn;
    private CookieManager cookieMgr;

    public HttpsWebConnection(Context context) {
        super();
        // http.keepAlive is a process-wide property read by the platform HTTP stack, so creating
        // any instance turns connection reuse off for every later connection in the process until
        // setKeepAlive(true) is called.
        java.lang.System.setProperty(WebConnection.PROP_KEEP_ALIVE,
                "false");
        this.cookieMgr = CookieManager.getInstance(context);
    }

    @Override
    public void setKeepAlive(boolean enable) {
        // Keep-alive is only re-enabled above FROYO (API 8), that is from API 9 on; enable=false
        // or an older platform both write "false".
        if (enable && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            java.lang.System.setProperty(WebConnection.PROP_KEEP_ALIVE,
                    "true");
        } else {
            java.lang.System.setProperty(WebConnection.PROP_KEEP_ALIVE,
                    "false");
        }
    }

    @Override
    public void openConnection(URL url, String method) throws IOException {
        // Captured for the trust manager below, which looks up the stored fingerprint by this URL
        // host rather than by the name the TLS session reports.
        final String host = url.getHost();
        final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // a NAS is often reached by IP; its certificate is checked by fingerprint below
                return true;
            }
        };
        // Replaces the platform's chain validation for this connection; no CA path is built, so
        // acceptance of the server rests on checkServerTrusted alone.
        final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

            @Override
            public void checkClientTrusted(
                    java.security.cert.X509Certificate[] chain, String authType)
                    throws CertificateException {
                // allow all
            }

            @Override
            public void checkServerTrusted(
                    java.security.cert.X509Certificate[] chain, String authType)
                    throws CertificateException {
                // A NAS certificate is usually self-signed: it must be the one the user accepted
                // for this host at login (any, when none was accepted).
                String accepted = CertificateUtil.getFingerprint(host);
                try {
                    // Only the leaf certificate chain[0] is compared, and case-insensitively;
                    // throwing here aborts the handshake, which surfaces as an IOException from
                    // connect or the stream getters.
                    if (accepted != null
                            && !accepted.equalsIgnoreCase(CertificateUtil.getFingerprint(chain[0]))) {
                        throw new CertificateException("Certificate of " + host + " has changed");
                    }
                } catch (NoSuchAlgorithmException e) {
                    // A missing digest algorithm becomes a CertificateException, so the handshake
                    // fails instead of passing unchecked.
                    throw new CertificateException(e);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array means no acceptable issuers are advertised when a server asks for
                // a client certificate.
                return new X509Certificate[0];
            }
        } };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered.
            sc.init(null, trustAllCerts, new SecureRandom());
            
            // The path and query are re-encoded with Uri.encode, keeping the characters in
            // ALLOWED_URI_CHARS: "/share/my file.txt" becomes "/share/my%20file.txt", while '/',
            // '?', '&', '=' and existing '%' escapes keep the URL structure; a port of -1 (none
            // given) makes URL use the protocol default.
            URL dest = new URL(url.getProtocol(), url.getHost(), url.getPort(),
                        Uri.encode(url.getFile(), WebConnection.ALLOWED_URI_CHARS));
            
            this.conn = (HttpsURLConnection) dest.openConnection();
            // Set on this connection only, not as the default of every connection in the process.
            this.conn.setSSLSocketFactory(sc.getSocketFactory());
            this.conn.setHostnameVerifier(HOSTNAME_VERIFIER);
            // Cookies are attached now, while request headers can still be changed; they are read
            // back in connect.
            this.cookieMgr.setCookies(this.conn);
            // Output is enabled only for POST and PUT, because getOutputStream, which
            // MultipartBuilder.write uses for the body, throws unless doOutput is set.
            if (method.equalsIgnoreCase(WebConnection.POST)
                    || method.equalsIgnoreCase(WebConnection.PUT)) {
                conn.setDoOutput(true);
            }
            conn.setDoInput(true);
            conn.setRequestMethod(method);
            // Both timeouts are 4 * 1000 * 60 = 240000 ms, four minutes.
            conn.setConnectTimeout(WebConnection.CONN_TIMEOUT);
            conn.setReadTimeout(WebConnection.READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void add(Builder builder) throws IOException {
        // Must run after openConnection and before connect, since the builder sets request headers
        // and writes the body through this connection.
        builder.write(this.conn);
    }

    @Override
    public void connect() throws IOException {
        this.conn.connect();
        // Cookie storage follows connect; if connect throws, nothing is stored.
        this.cookieMgr.storeCookies(conn);
    }

    @Override
    public JsonReader getInputReader() throws IOException {
        if (this.conn == null)
            return null;

        // The body is decoded as UTF-8 whatever charset the response declares.
        return new JsonReader(new InputStreamReader(this.conn.getInputStream(),
                "UTF-8"));
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (this.conn == null)
            return null;

        // Reading the stream connects implicitly if needed, and HttpURLConnection throws here for
        // error status codes.
        return this.conn.getInputStream();
    }

    @Override
    public StringBuffer getInputStringBuffer() throws IOException {
        if (this.conn == null)
            return null;

        BufferedReader in = new BufferedReader(new InputStreamReader(
                this.conn.getInputStream(), "UTF-8"));
        String line;
        StringBuffer buffer = new StringBuffer();
        try {
            // readLine drops line terminators, so lines are joined with nothing between them: a
            // body of "a\nb" yields "ab".
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
        } catch (OutOfMemoryError e) {
            // A body too large for memory yields null rather than a partial buffer; the reader is
            // still closed in finally.
            buffer = null;
        } finally {
            in.close();
        }
        return buffer;
    }

    @Override
    public HttpsURLConnection getURLConnection() {
        return this.conn;
    }

    @Override
    public void addRequestProperty(String key, String value) {
        if (this.conn != null)
            this.conn.addRequestProperty(key, value);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        if (this.conn != null)
            this.conn.setRequestProperty(field, newValue);
    }

    @Override
    public int getContentLength() {
        // -1 means either no connection yet or a response whose Content-Length is missing or
        // exceeds Integer.MAX_VALUE.
        if (this.conn != null)
            return this.conn.getContentLength();
        else
            return -1;
    }

    @Override
    public int getRespCode() throws IOException {
        if (this.conn != null) {
            // getResponseCode connects and sends the request itself if connect was not called yet.
            return this.conn.getResponseCode();
        } else {
            return -1;
        }
    }

    @Override
    public void disconnect() {
        if (this.conn != null) {
            // conn is kept after disconnect, so getURLConnection still returns it rather than
            // null.
            this.conn.disconnect();
        }
    }
}
