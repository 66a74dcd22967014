package com.zalvono.sylib.syhttp3.relay.utils;

import android.util.Log;

import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.RelayResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relay records: the addresses found for server names that are not addresses (names without a dot
 * or a colon, e.g. "mynas"), and the URL rewriting that uses them. Plain addresses (IP addresses,
 * names with a dot, localhost) always go direct.
 *
 * Stand-in: turning such a name into an address is done by the vendor's relay service, a server
 * that directs traffic to other machines and is not available here. The lookup below (lookup)
 * finds nothing, so a request to such a name fails with RelayException RELAY_ERR_NOT_FOUND and no
 * record is ever stored; the record-based rewriting stays in place for records that exist.
 */
public class RelayUtil {

    private static final String TAG = RelayUtil.class.getSimpleName();

    private static final Map<String, RelayInfo> sRelayInfos = new ConcurrentHashMap<>();
    private static final Map<RelayRecordKey, RelayRecord> sRecords = new ConcurrentHashMap<>();

    /**
     * The relay services and the paths that answer a connection check, per URL scheme.
     */
    private static class RelayInfo {
        final String packageName;
        final String[] serviceIds;
        final String[] pingPaths;

        RelayInfo(String packageName, String[] serviceIds, String[] pingPaths) {
            this.packageName = packageName;
            this.serviceIds = serviceIds;
            this.pingPaths = pingPaths;
        }
    }

    /**
     * Registers the relay services of an app for a URL scheme ("http" or "https") and the paths
     * that answer a connection check on them.
     */
    public static void addRelayInfo(String packageName, String scheme, String[] serviceIds, String[] pingPaths) {
        sRelayInfos.put(scheme, new RelayInfo(packageName, serviceIds, pingPaths));
    }

    /**
     * The first service registered for the scheme, or the scheme itself when none is.
     */
    public static String getServiceId(String scheme) {
        RelayInfo info = sRelayInfos.get(scheme);
        if (info == null || info.serviceIds == null || info.serviceIds.length == 0) {
            return scheme;
        }
        return info.serviceIds[0];
    }

    /**
     * The first connection-check path registered for the scheme, or null when none is.
     */
    public static String getPingPath(String scheme) {
        RelayInfo info = sRelayInfos.get(scheme);
        if (info == null || info.pingPaths == null || info.pingPaths.length == 0) {
            return null;
        }
        return info.pingPaths[0];
    }

    /**
     * A server name that is not an address contains neither a dot nor a colon ("localhost" is an
     * address).
     */
    public static boolean isRelayServerId(String host) {
        return host != null && !host.isEmpty() && host.indexOf('.') < 0 && host.indexOf(':') < 0
                && !"localhost".equalsIgnoreCase(host);
    }

    public static RelayRecord getRelayRecord(RelayRecordKey key) {
        return key == null ? null : sRecords.get(key);
    }

    public static void clearRelayRecord(RelayRecordKey key) {
        if (key != null) {
            sRecords.remove(key);
        }
    }

    public static void clearAllRelayRecords() {
        sRecords.clear();
    }

    public static Map<RelayRecordKey, RelayRecord> getRelayRecords() {
        return new HashMap<>(sRecords);
    }

    public static void putRelayRecord(RelayRecordKey key, RelayRecord record) {
        sRecords.put(key, record);
    }

    /**
     * Asks the relay service for the address of a server name (stand-in: see the class comment).
     * Returns null when nothing is found.
     */
    public static RelayResult lookup(RelayRecordKey key) {
        Log.d(TAG, "relay lookup of " + key.getServerId() + " (" + key.getServiceId() + ", hole punch "
                + SyHttpClient.getUseHolePunch() + "): no relay service here, nothing found");
        return null;
    }

    /**
     * The stored record of the key, or the one a lookup finds, which is then stored.
     */
    public static RelayRecord resolve(RelayRecordKey key) throws RelayException {
        RelayRecord record = getRelayRecord(key);
        if (record != null) {
            return record;
        }
        RelayResult result = lookup(key);
        if (result == null || result.getRealURL() == null) {
            throw new RelayException(RelayException.RELAY_ERR_NOT_FOUND, "Server not found: " + key.getServerId());
        }
        record = new RelayRecord(result);
        putRelayRecord(key, record);
        return record;
    }

    /**
     * The URL with a relayed server name replaced by the address stored for it. Addresses, names
     * without a record and unparsable URLs are returned unchanged.
     */
    public static String getRealURL(String url, boolean isHttps) {
        return rewrite(url, isHttps, false, 0);
    }

    public static String getExternalUrl(String url, boolean isHttps) {
        return rewrite(url, isHttps, false, 0);
    }

    /**
     * Like getRealURL; with forceUseHttp the result uses http on httpPort.
     */
    public static String getExternalUrl(String url, boolean isHttps, boolean forceUseHttp, int httpPort) {
        return rewrite(url, isHttps, forceUseHttp, httpPort);
    }

    private static String rewrite(String url, boolean isHttps, boolean forceUseHttp, int httpPort) {
        try {
            URL parsed = new URL(url);
            if (!isRelayServerId(parsed.getHost())) {
                return url;
            }
            RelayRecord record = getRelayRecord(RelayRecordKey.getInstanceWithCorrectHttps(parsed.getHost(), isHttps));
            if (record == null || record.getRealURL() == null) {
                return url;
            }
            URL real = record.getRealURL();
            String protocol = forceUseHttp ? "http" : real.getProtocol();
            int port = forceUseHttp ? httpPort : real.getPort();
            return new URL(protocol, real.getHost(), port, parsed.getFile()).toString();
        } catch (MalformedURLException | NullPointerException e) {
            return url;
        }
    }
}
