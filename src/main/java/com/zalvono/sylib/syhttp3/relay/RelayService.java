/*
 * Runs as a background job that reacts to two intent actions, the system connectivity change and a
 * custom relay-update action, by asking the shared RelayResolveManager to check quick connect. It
 * registers a forwarding callback with the manager when the service is created and removes it when
 * the service is destroyed. Events from the manager are passed to this class's own callback
 * methods. Subclasses must implement onConnectivityChanged, while the other two callbacks do
 * nothing unless overridden.
 */
package com.zalvono.sylib.syhttp3.relay;

import android.content.Intent;
import android.net.ConnectivityManager;
import androidx.core.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public abstract class RelayService extends JobIntentService implements
        RelayResolveManager.Callback {

    private static final String TAG = RelayService.class.getSimpleName();

    private RelayResolveManager mRelayResolveManager;

    /**
     * This inner object is what gets registered with the manager, and it hands each event to the
     * service's own overridable method, so subclass overrides receive the events.
     */
    RelayResolveManager.Callback mResolveCallback = new RelayResolveManager.Callback() {
        @Override
        public void onConnectivityChanged(RelayRecordKey key, RelayRecord oldRecord,
                                          RelayRecord newRecord) {
            RelayService.this.onConnectivityChanged(key, oldRecord, newRecord);
        }

        @Override
        public void onConnectFail(IOException e, RelayRecordKey key, RelayRecord record) {
            RelayService.this.onConnectFail(e, key, record);
        }

        @Override
        public void onPunchTimeout(String resolveServer, String url, int status) {
            RelayService.this.onPunchTimeout(resolveServer, url, status);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is the shared singleton, and onHandleWork relies on this field being set
        // here.
        mRelayResolveManager = RelayResolveManager.getInstance();
        mRelayResolveManager.registerCallback(mResolveCallback);
    }

    @Override
    public void onDestroy() {
        // Unregistered with the same object that onCreate registered, before the base class tears
        // the service down.
        mRelayResolveManager.unregisterCallback(mResolveCallback);
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // A missing extra defaults to false, so work is dropped only when the intent explicitly
        // reports no connectivity.
        final boolean noConnectivity =
                intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (noConnectivity) {
            return;
        }

        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                Log.d(TAG, "resolve quick connect");
                // Passes false for the system connectivity change, while the custom update action
                // passes true.
                mRelayResolveManager.checkQuickConnect(false);
                break;
            case "com.zalvono.sylib.syhttp3.UPDATE_RELAY":
                Log.d(TAG, "resolve quick connect with check connection");
                mRelayResolveManager.checkQuickConnect(true);
                break;
            default:
                break;
        }
    }

    @Override
    public abstract void onConnectivityChanged(RelayRecordKey key, RelayRecord oldRecord,
                                               RelayRecord newRecord);

    /**
     * Default does nothing, so subclasses override it only if they need connect-failure events.
     */
    @Override
    public void onConnectFail(IOException e, RelayRecordKey key, RelayRecord isConnectRecord) {

    }

    @Override
    public void onPunchTimeout(String resolveServer, String url, int status) {

    }
}
