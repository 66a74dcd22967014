package com.zalvono.dsphoto.relay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Hands network changes and relay update requests to ConnectivityService, which resolves the
 * server's address again. App registers it for CONNECTIVITY_ACTION; the
 * "com.zalvono.sylib.syhttp3.UPDATE_RELAY" broadcast that App sends to its own package on coming
 * to the foreground reaches it through its manifest entry.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String ACTION_UPDATE_RELAY = "com.zalvono.sylib.syhttp3.UPDATE_RELAY";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // The intent goes on as it is: RelayService reads its action and the
        // EXTRA_NO_CONNECTIVITY flag.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || ACTION_UPDATE_RELAY.equals(action)) {
            ConnectivityService.enqueueWork(context, intent);
        }
    }
}
