/*
 * Identifies a relay record by a server name and a service name, compared without regard to letter
 * case. equals and hashCode both ignore case, so keys that differ only in case find the same
 * record in a hash map.
 */
package com.zalvono.sylib.syhttp3.relay;

import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.util.Locale;

/**
 * Names a relay record: the server name and the relay service asked for it.
 */
public class RelayRecordKey {

    private final String mServerId;
    private final String mServiceId;

    private RelayRecordKey(String serverId, String serviceId) {
        mServerId = serverId;
        mServiceId = serviceId;
    }

    public static RelayRecordKey getInstance(String serverId, String serviceId) {
        // Creates a new instance on each call; keys compare by value, not identity.
        return new RelayRecordKey(serverId, serviceId);
    }

    /**
     * The key of the service registered with RelayUtil.addRelayInfo for https or http.
     */
    public static RelayRecordKey getInstanceWithCorrectHttps(String serverId, boolean isHttps) {
        // Only after addRelayInfo has registered services for the scheme does this give the
        // service ID; before that it gives the bare scheme, so a key made earlier differs from one
        // made later.
        return new RelayRecordKey(serverId, RelayUtil.getServiceId(isHttps ? "https" : "http"));
    }

    public String getServerId() {
        return mServerId;
    }

    public String getServiceId() {
        return mServiceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelayRecordKey)) {
            return false;
        }
        RelayRecordKey other = (RelayRecordKey) o;
        // Nulls are equal only to nulls.
        return equalsIgnoreCase(mServerId, other.mServerId) && equalsIgnoreCase(mServiceId, other.mServiceId);
    }

    @Override
    public int hashCode() {
        // Lowercasing keeps the hash the same for keys that equals treats as equal.
        int result = mServerId == null ? 0 : mServerId.toLowerCase(Locale.ENGLISH).hashCode();
        return 31 * result + (mServiceId == null ? 0 : mServiceId.toLowerCase(Locale.ENGLISH).hashCode());
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
