/*
 * Handles relay connection events for the app as a subclass of RelayService. enqueueWork hands
 * requests for this class to the base enqueueWork with a fixed JOB_ID. When the record for a key
 * changes, cookies stored for the old real URL are copied to the new URL's host in the shared
 * cookie store. After a failed connect or a punch timeout, the stored relay record for the key is
 * cleared, and a timeout first stops the punch for that server, service and instance.
 */
package com.zalvono.dsphoto.relay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.cookieStore.PersistentCookieStore;
import com.zalvono.sylib.syhttp3.relay.PunchInfoManager;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.RelayService;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public class ConnectivityService extends RelayService {

    private static final String TAG = "ConnectivityService";
    /**
     * Fixed id passed to the base enqueueWork with every request for this class.
     */
    static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ConnectivityService.class, JOB_ID, work);
    }

    @Override
    public void onConnectivityChanged(@NonNull RelayRecordKey key, @Nullable RelayRecord oldRecord, @Nullable RelayRecord record) {
        // The preconditions are a non-empty server id and both records present; each failure
        // throws IllegalArgumentException rather than returning.
        if (TextUtils.isEmpty(key.getServerId())) {
            throw new IllegalArgumentException("serverId is empty");
        } else if (oldRecord == null) {
            throw new IllegalArgumentException("oldRecord == null");
        } else if (record == null) {
            throw new IllegalArgumentException("newRecord == null");
        }

        Context context = getApplicationContext();
        if (context == null) {
            throw new IllegalArgumentException("context = null");
        }
        // The application context must be non-null, and it is given to SyHttpClient before any
        // cookie work.
        SyHttpClient.setContext(context);

        // Both records must resolve to a real URL; the old one is used for lookup and the new one
        // gives the target host.
        URL oldURL = oldRecord.getRealURL();
        if (oldURL == null) {
            throw new IllegalArgumentException("oldURL == null");
        }

        URL newURL = record.getRealURL();
        if (newURL == null) {
            throw new IllegalArgumentException("newURL == null");
        }

        // copy cookie to the new url
        try {
            // toURI can throw URISyntaxException before the loop starts; it is caught and printed,
            // so in that case no cookies are copied and the callback returns normally.
            URI oldUri = oldURL.toURI();
            URI newUri = newURL.toURI();
            PersistentCookieStore cookieStore = AbsConnectionManager.getInstance().getCookieStore();
            // Cookies the store holds for the old URI are the ones that get copied.
            List<HttpCookie> cookies = cookieStore.get(oldUri);
            for (HttpCookie originalCookie : cookies) {
                // A new cookie is built, not the original re-added, so the domain can be replaced
                // with the new host. Name, value, path, version, max-age, discard and secure carry
                // over; other attributes such as comment or port list are not copied.
                HttpCookie cookie = new HttpCookie(originalCookie.getName(), originalCookie.getValue());
                cookie.setDomain(newUri.getHost());
                cookie.setPath(originalCookie.getPath());
                cookie.setVersion(originalCookie.getVersion());
                cookie.setMaxAge(originalCookie.getMaxAge());
                cookie.setDiscard(originalCookie.getDiscard());
                cookie.setSecure(originalCookie.getSecure());
                // Added under the new URI; the entries under the old URI stay in the store.
                cookieStore.add(newUri, cookie);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectFail(@NonNull IOException e, @NonNull RelayRecordKey key, @NonNull RelayRecord record) {
        // Any connect failure drops the stored record for this key; the exception and the record
        // passed in are not inspected.
        RelayUtil.clearRelayRecord(key);
    }

    @Override
    public void onPunchTimeout(@NonNull String server, @NonNull String service, int instanceNum) {
        // The punch is stopped for the exact instance. The record is then cleared for the server
        // and service pair, since the key is built without instanceNum.
        PunchInfoManager.getInstance().stop(server, service, instanceNum);
        RelayUtil.clearRelayRecord(RelayRecordKey.getInstance(server, service));
    }
}
