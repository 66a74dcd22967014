/*
 * Keeps cookies in two in-memory maps mirrored to one SharedPreferences file, reading the stored
 * entries lazily on the first call of any public method. Every public method is synchronized and
 * calls ensureLoaded first, and get, getCookies and getURIs also drop expired cookies before
 * answering. mCookies and mExpiries always share the same keys and are changed together.
 * Subclasses change only how each JSON value is written and read, through encodeValue and
 * decodeValue.
 */
package com.zalvono.sylib.syhttp3.cookieStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A CookieStore kept in SharedPreferences, so sessions outlive the process. Each cookie is one
 * preference entry (key "domain|path|name", value the cookie as JSON with its absolute expiry);
 * session cookies are kept as well.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_PATH = "path";
    private static final String KEY_EXPIRY = "expiry";
    private static final String KEY_SECURE = "secure";
    private static final String KEY_HTTP_ONLY = "httpOnly";
    private static final String KEY_VERSION = "version";
    private static final String KEY_DISCARD = "discard";
    private static final String KEY_COMMENT = "comment";
    private static final String KEY_COMMENT_URL = "commentURL";
    private static final String KEY_PORTLIST = "portlist";

    /**
     * Expiry value of a cookie without max-age.
     */
    private static final long NO_EXPIRY = -1;

    private final SharedPreferences mPrefs;
    /**
     * Cookies under their keyOf key in insertion order; mExpiries holds the absolute expiry in
     * milliseconds, or NO_EXPIRY, under the same key.
     */
    private final Map<String, HttpCookie> mCookies = new LinkedHashMap<>();
    private final Map<String, Long> mExpiries = new LinkedHashMap<>();
    /**
     * Set at the start of ensureLoaded, so the stored entries are read at most once per instance.
     */
    private boolean mLoaded = false;

    protected PersistentCookieStore(Context context, String prefName) {
        mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * How a cookie's JSON is written to the preferences; plain here.
     */
    protected String encodeValue(String value) {
        // A null result makes add keep the cookie in memory only, without writing it.
        return value;
    }

    /**
     * Reverses encodeValue; null for a value that cannot be read.
     */
    protected String decodeValue(String value) {
        // A null result makes ensureLoaded delete the stored entry.
        return value;
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        ensureLoaded();
        // A cookie without a domain takes the request host; with a null uri it keeps a null domain
        // and keyOf uses an empty domain part.
        if (cookie.getDomain() == null && uri != null) {
            cookie.setDomain(uri.getHost());
        }
        if (cookie.getPath() == null) {
            cookie.setPath(defaultPath(uri));
        }

        // The key is built after the domain and path defaults are filled in, so it matches what
        // remove and the stored entries use.
        String key = keyOf(cookie);
        if (cookie.getMaxAge() == 0) {
            // max-age 0 deletes the cookie
            removeKey(key);
            return;
        }
        // A negative max-age is a session cookie kept without expiry; otherwise seconds become an
        // absolute time, e.g. max-age 3600 at now 1,000,000 ms gives 4,600,000 ms.
        long expiry = cookie.getMaxAge() < 0 ? NO_EXPIRY : System.currentTimeMillis() + cookie.getMaxAge() * 1000L;
        // Replaces any cookie with the same domain, path and name, since they share a key.
        mCookies.put(key, cookie);
        mExpiries.put(key, expiry);

        String json = toJson(cookie, expiry);
        // If serialising or encoding fails, the cookie still lives in memory for this process but
        // is not stored.
        String stored = json != null ? encodeValue(json) : null;
        if (stored != null) {
            mPrefs.edit().putString(key, stored).apply();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        ensureLoaded();
        removeExpired();
        List<HttpCookie> result = new ArrayList<>();
        // A null URI or one without a host, such as an opaque URI, gets an empty list.
        if (uri == null || uri.getHost() == null) {
            return result;
        }
        String host = uri.getHost();
        String path = TextUtils.isEmpty(uri.getPath()) ? "/" : uri.getPath();
        // Secure cookies go only to https; any other scheme gets only the non-secure ones.
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        for (HttpCookie cookie : mCookies.values()) {
            if (domainMatches(cookie.getDomain(), host) && pathMatches(cookie.getPath(), path)
                    && (secure || !cookie.getSecure())) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        ensureLoaded();
        removeExpired();
        // A new list, so callers can add to or remove from it without changing the store.
        return new ArrayList<>(mCookies.values());
    }

    @Override
    public synchronized List<URI> getURIs() {
        ensureLoaded();
        removeExpired();
        List<URI> result = new ArrayList<>();
        for (HttpCookie cookie : mCookies.values()) {
            String domain = cookie.getDomain();
            if (domain == null) {
                continue;
            }
            // A leading dot is stripped so the domain can serve as a URI host.
            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }
            try {
                URI uri = new URI("http", domain, cookie.getPath(), null);
                // Several cookies can share a domain and path, so each URI is listed once; the
                // scheme is always http, even for secure cookies.
                if (!result.contains(uri)) {
                    result.add(uri);
                }
            } catch (URISyntaxException e) {
                // not expressible as a URI
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        ensureLoaded();
        // The uri is ignored; the cookie is found by domain, path and name alone, so its domain
        // must be set as it was stored.
        String key = keyOf(cookie);
        if (!mCookies.containsKey(key)) {
            return false;
        }
        removeKey(key);
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        ensureLoaded();
        boolean hadCookies = !mCookies.isEmpty();
        mCookies.clear();
        mExpiries.clear();
        // Clears the whole preference file, not only the keys held in memory.
        mPrefs.edit().clear().apply();
        return hadCookies;
    }

    /**
     * Reads the stored cookies on first use, so a subclass's encodeValue/decodeValue are in place.
     */
    private void ensureLoaded() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        SharedPreferences.Editor editor = null;
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            Object value = entry.getValue();
            // Non-string values and values that decode to null are deleted from the preferences.
            String json = value instanceof String ? decodeValue((String) value) : null;
            if (json == null || !fromJson(entry.getKey(), json)) {
                // The editor is created only when something must be removed, so a clean load
                // writes nothing.
                if (editor == null) {
                    editor = mPrefs.edit();
                }
                editor.remove(entry.getKey());
            }
        }
        if (editor != null) {
            editor.apply();
        }
        // Drops cookies that expired while they were only on disk.
        removeExpired();
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> it = mExpiries.entrySet().iterator();
        SharedPreferences.Editor editor = null;
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            // An expiry equal to now already counts as expired.
            if (entry.getValue() != NO_EXPIRY && entry.getValue() <= now) {
                mCookies.remove(entry.getKey());
                // Removing through the iterator keeps iterating mExpiries valid; mCookies is a
                // different map, so removing from it directly is fine.
                it.remove();
                if (editor == null) {
                    editor = mPrefs.edit();
                }
                editor.remove(entry.getKey());
            }
        }
        if (editor != null) {
            editor.apply();
        }
    }

    private void removeKey(String key) {
        mCookies.remove(key);
        mExpiries.remove(key);
        mPrefs.edit().remove(key).apply();
    }

    private static String keyOf(HttpCookie cookie) {
        // The domain is lowercased, so ".Example.com", path "/" and name "sid" give
        // ".example.com|/|sid"; path and name keep their case.
        String domain = cookie.getDomain() == null ? "" : cookie.getDomain().toLowerCase(Locale.ENGLISH);
        return domain + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    private static String defaultPath(URI uri) {
        String path = uri == null ? null : uri.getPath();
        // An empty path or one not starting with "/" gives "/".
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            return "/";
        }
        int lastSlash = path.lastIndexOf('/');
        // The directory of the request path: "/a/b/c" gives "/a/b", "/a/b/" gives "/a/b" and "/a"
        // gives "/".
        return lastSlash == 0 ? "/" : path.substring(0, lastSlash);
    }

    /**
     * The cookie's domain is the host itself, the host with ".local" added (as
     * java.net.CookieManager sets it for hosts without a dot), or a parent domain of a host name.
     */
    private static boolean domainMatches(String domain, String host) {
        if (domain == null || host == null) {
            return false;
        }
        if (domain.equalsIgnoreCase(host) || domain.equalsIgnoreCase(host + ".local")) {
            return true;
        }
        String suffix = domain.startsWith(".") ? domain : "." + domain;
        // Parent-domain matching is refused for IP address hosts.
        return host.toLowerCase(Locale.ENGLISH).endsWith(suffix.toLowerCase(Locale.ENGLISH))
                && !isIpAddress(host);
    }

    private static boolean isIpAddress(String host) {
        // A colon marks an IPv6 literal; a host of only digits and dots is taken as IPv4.
        return host.indexOf(':') >= 0 || host.matches("[0-9.]+");
    }

    private static boolean pathMatches(String cookiePath, String path) {
        // A null or "/" cookie path matches every request path.
        if (cookiePath == null || cookiePath.equals("/") || path.equals(cookiePath)) {
            return true;
        }
        // The prefix must end at a slash: "/app" matches "/app/x" but not "/application", and
        // "/app/" matches "/app/x". charAt is in range because path starts with cookiePath and is
        // not equal to it.
        return path.startsWith(cookiePath)
                && (cookiePath.endsWith("/") || path.charAt(cookiePath.length()) == '/');
    }

    private static String toJson(HttpCookie cookie, long expiry) {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_NAME, cookie.getName());
            json.put(KEY_VALUE, cookie.getValue());
            json.put(KEY_DOMAIN, cookie.getDomain());
            json.put(KEY_PATH, cookie.getPath());
            // The absolute expiry is stored, not max-age, so fromJson can work out the remaining
            // lifetime later.
            json.put(KEY_EXPIRY, expiry);
            json.put(KEY_SECURE, cookie.getSecure());
            json.put(KEY_HTTP_ONLY, cookie.isHttpOnly());
            json.put(KEY_VERSION, cookie.getVersion());
            json.put(KEY_DISCARD, cookie.getDiscard());
            // putOpt leaves out null values, which is why fromJson reads these three fields back
            // with has().
            json.putOpt(KEY_COMMENT, cookie.getComment());
            json.putOpt(KEY_COMMENT_URL, cookie.getCommentURL());
            json.putOpt(KEY_PORTLIST, cookie.getPortlist());
            return json.toString();
        } catch (JSONException e) {
            // Null makes add skip writing the cookie.
            return null;
        }
    }

    private boolean fromJson(String key, String value) {
        try {
            JSONObject json = new JSONObject(value);
            // A missing name throws JSONException and an invalid name makes HttpCookie throw
            // IllegalArgumentException; both make this method return false, and ensureLoaded then
            // deletes the entry.
            HttpCookie cookie = new HttpCookie(json.getString(KEY_NAME), json.optString(KEY_VALUE, ""));
            cookie.setDomain(json.optString(KEY_DOMAIN, null));
            cookie.setPath(json.optString(KEY_PATH, "/"));
            long expiry = json.optLong(KEY_EXPIRY, NO_EXPIRY);
            if (expiry != NO_EXPIRY) {
                // Converts back to remaining seconds, e.g. expiry 4,600,000 at now 1,600,000 gives
                // 3000; a past expiry gives 0, and removeExpired drops it using the absolute
                // value.
                cookie.setMaxAge(Math.max(0, (expiry - System.currentTimeMillis()) / 1000L));
            }
            cookie.setSecure(json.optBoolean(KEY_SECURE, false));
            cookie.setHttpOnly(json.optBoolean(KEY_HTTP_ONLY, false));
            cookie.setVersion(json.optInt(KEY_VERSION, 0));
            cookie.setDiscard(json.optBoolean(KEY_DISCARD, false));
            cookie.setComment(json.has(KEY_COMMENT) ? json.getString(KEY_COMMENT) : null);
            cookie.setCommentURL(json.has(KEY_COMMENT_URL) ? json.getString(KEY_COMMENT_URL) : null);
            cookie.setPortlist(json.has(KEY_PORTLIST) ? json.getString(KEY_PORTLIST) : null);
            // Stored under the preference key as read, not under a key recomputed from the cookie.
            mCookies.put(key, cookie);
            mExpiries.put(key, expiry);
            return true;
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }
}
