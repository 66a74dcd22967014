/*
 * Listens for connectivity broadcasts while the service runs. On each broadcast, unless the
 * connection mode is FROM_IP_DDNS, it reads the protocol, server ID and service ID from the
 * RelayManager singleton and installs a connection-action listener. It then asks RelayManager to
 * resolve the real address, and the resolved URL is reported with the earlier one to the
 * registered OnConnectionChangedListener. The receiver is registered in onCreate and unregistered
 * in onDestroy, and binding returns null.
 */
package com.zalvono.lib.relay;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.net.URL;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;

public class RelayService extends Service {

    private static final String TAG = RelayService.class.getSimpleName();

    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                RelayManager relayMan = RelayManager.getInstance(RelayService.this);
                // Connections made from a direct IP or DDNS address are left alone; only other
                // connectivity modes trigger a new lookup.
                if (relayMan.getConnectivity() != RelayManager.Connectivity.FROM_IP_DDNS) {
                    final String protocol = relayMan.getProtocol();
                    final String serverID = relayMan.getServerID();
                    final RelayManager.ServiceID serviceID = relayMan.getServiceID();

                    // All three values are needed to resolve an address, so the lookup is skipped
                    // and an error is logged if any is empty or null.
                    if (TextUtils.isEmpty(protocol) || TextUtils.isEmpty(serverID)
                            || null == serviceID) {
                        Log.e(TAG, "empty protocol, serverID, or serviceID");
                    } else {
                        // Captured before the lookup starts, so the callback reports the URL that
                        // was in effect when the broadcast arrived.
                        final URL origUrl = RelayManager.getConnectedURL(context);
                        // Replaces any listener previously set on the shared RelayManager
                        // instance.
                        relayMan.setOnConnectionAction(new RelayManager.OnConnectionAction() {
                            @Override
                            public int failed(Errno errno) {
                                // Failures are ignored: the errno is dropped and 0 is returned.
                                return 0;
                            }

                            @Override
                            public HttpPost getQueryDSRequest(String protocol, String ip, int port) {
                                String ipPort = (protocol.equalsIgnoreCase("https") ?
                                        "https://" : "http://") + ip + ":" + String.valueOf(port);
                                String URL = String.format(Locale.ENGLISH,
                                        "%s/webman/pingpong.cgi", ipPort);
                                return new HttpPost(URL);
                            }

                            @Override
                            public void gotAddress(String serverId, URL newUrl,
                                                   RelayManager.Connectivity connectivity) {
                                // The field is read when the callback runs, so a listener set
                                // after the broadcast still receives the result; with no listener
                                // the result is dropped.
                                if (mConnectionChangedListener != null) {
                                    mConnectionChangedListener.onConnectionChanged(serverId,
                                            origUrl, newUrl, connectivity);
                                }
                            }
                        });
                        // Starts the lookup, whose results arrive through the callbacks installed
                        // above.
                        relayMan.getRealAddress(serverID, serviceID);
                    }
                }
            }
        }
    };

    private OnConnectionChangedListener mConnectionChangedListener;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering here pairs with the unregisterReceiver call in onDestroy.
        registerReceiver(mConnectivityReceiver, f);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null stops
     * notifications.
     */
    public void setOnConnectionChangedListener(OnConnectionChangedListener l) {
        mConnectionChangedListener = l;
    }

    public interface OnConnectionChangedListener {
        void onConnectionChanged(String serverID, URL origUrl, URL newUrl,
                                 RelayManager.Connectivity connectivity);
    }
}
