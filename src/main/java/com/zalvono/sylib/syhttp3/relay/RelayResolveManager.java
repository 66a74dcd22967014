package com.zalvono.sylib.syhttp3.relay;

import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Re-checks the stored relay records (on a network change or an explicit update) and tells the
 * registered callbacks when a server's address changed or can no longer be reached. The lookups
 * go through RelayUtil, whose relay lookup is a stand-in that finds nothing.
 */
public class RelayResolveManager {

    private static final int CHECK_TIMEOUT_SECONDS = 5;

    public interface Callback {
        void onConnectivityChanged(RelayRecordKey key, RelayRecord oldRecord, RelayRecord newRecord);

        void onConnectFail(IOException e, RelayRecordKey key, RelayRecord record);

        void onPunchTimeout(String resolveServer, String url, int status);
    }

    private static final RelayResolveManager sInstance = new RelayResolveManager();

    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();

    private RelayResolveManager() {
    }

    public static RelayResolveManager getInstance() {
        return sInstance;
    }

    public void registerCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Looks each stored server up again. With checkConnection, a record whose address no longer
     * answers is dropped and reported through onConnectFail instead.
     */
    public void checkQuickConnect(boolean checkConnection) {
        for (Map.Entry<RelayRecordKey, RelayRecord> entry : RelayUtil.getRelayRecords().entrySet()) {
            RelayRecordKey key = entry.getKey();
            RelayRecord oldRecord = entry.getValue();

            if (checkConnection) {
                try {
                    checkConnection(oldRecord);
                } catch (IOException e) {
                    RelayUtil.clearRelayRecord(key);
                    for (Callback callback : mCallbacks) {
                        callback.onConnectFail(e, key, oldRecord);
                    }
                    continue;
                }
            }

            RelayResult result = RelayUtil.lookup(key);
            if (result == null || result.getRealURL() == null) {
                continue;
            }
            RelayRecord newRecord = new RelayRecord(result);
            if (!newRecord.equals(oldRecord)) {
                RelayUtil.putRelayRecord(key, newRecord);
                for (Callback callback : mCallbacks) {
                    callback.onConnectivityChanged(key, oldRecord, newRecord);
                }
            }
        }
    }

    /**
     * Requests the registered connection-check path on the record's address; throws when it does
     * not answer with success.
     */
    private void checkConnection(RelayRecord record) throws IOException {
        URL real = record.getRealURL();
        String pingPath = RelayUtil.getPingPath(real.getProtocol());
        URL pingUrl = new URL(real, pingPath != null ? pingPath : "/");

        SyHttpClient client = new SyHttpClient();
        client.setConnectTimeout(CHECK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(CHECK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setVerifyCertificate(false);
        client.setVerifyCertificateFingerprint(false);
        try (Response response = client.newCall(new Request.Builder().url(pingUrl).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Connection check failed: HTTP " + response.code());
            }
        }
    }
}
