package com.zalvono.lib.downloadmanager.net;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpCookie;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cookies of the download connections, kept in memory per host name. The app hands over its
 * session cookie with setCookieString (action set_cookie of the download services), each response's
 * Set-Cookie headers are stored by storeCookies, and setCookies puts a host's cookies on each
 * request to that host. One instance serves the whole process.
 */
public class CookieManager {

    private static final String HEADER_SET_COOKIE = "Set-Cookie";

    private static final String HEADER_COOKIE = "Cookie";

    private static CookieManager sInstance;

    // host -> (cookie name -> value), in the order the cookies were first set
    private final Map<String, Map<String, String>> mCookies = new HashMap<>();

    private CookieManager() {
    }

    /**
     * The cookies live in memory only, so the context is not kept.
     */
    public static synchronized CookieManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    /**
     * Takes a Cookie header value such as "PHPSESSID=abc; lang=en" for host and sets each pair,
     * replacing a cookie of the same name.
     */
    public synchronized void setCookieString(String host, String cookieString) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(cookieString)) {
            return;
        }

        Map<String, String> cookies = getHostCookies(host);
        for (String pair : cookieString.split(";")) {
            int pos = pair.indexOf('=');
            if (pos <= 0) {
                continue;
            }
            cookies.put(pair.substring(0, pos).trim(), pair.substring(pos + 1).trim());
        }
    }

    /**
     * Must be called before the connection connects. A host without cookies gets no header.
     */
    public synchronized void setCookies(URLConnection conn) {
        Map<String, String> cookies = mCookies.get(conn.getURL().getHost());
        if (cookies == null || cookies.isEmpty()) {
            return;
        }

        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        conn.setRequestProperty(HEADER_COOKIE, header.toString());
    }

    /**
     * Reads the Set-Cookie headers of a connected response. A cookie that arrives already expired
     * (for example Max-Age=0) is removed.
     */
    public synchronized void storeCookies(URLConnection conn) {
        Map<String, List<String>> headers = conn.getHeaderFields();
        if (headers == null) {
            return;
        }

        String host = conn.getURL().getHost();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // The status line comes back under a null key, and header names keep the server's case.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase(HEADER_SET_COOKIE)
                    || header.getValue() == null) {
                continue;
            }

            for (String value : header.getValue()) {
                List<HttpCookie> parsed;
                try {
                    parsed = HttpCookie.parse(value);
                } catch (IllegalArgumentException e) {
                    // a malformed header is skipped
                    continue;
                }

                for (HttpCookie cookie : parsed) {
                    if (cookie.hasExpired()) {
                        getHostCookies(host).remove(cookie.getName());
                    } else {
                        getHostCookies(host).put(cookie.getName(), cookie.getValue());
                    }
                }
            }
        }
    }

    private Map<String, String> getHostCookies(String host) {
        Map<String, String> cookies = mCookies.get(host);
        if (cookies == null) {
            cookies = new LinkedHashMap<>();
            mCookies.put(host, cookies);
        }
        return cookies;
    }
}
