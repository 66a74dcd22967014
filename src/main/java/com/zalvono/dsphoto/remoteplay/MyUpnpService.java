package com.zalvono.dsphoto.remoteplay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.zalvono.SynoLog;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamServer;

/**
 * Hosts the UPnP control point that finds DLNA renderers on the LAN and drives them. It runs
 * while PlayerManager is bound to it; the binder it returns is an AndroidUpnpService.
 */
public class MyUpnpService extends Service {
    private static final String LOG_TAG = "MyUpnpService";

    /**
     * How often the registry drops devices whose announcements have expired.
     */
    private static final int REGISTRY_MAINTENANCE_INTERVAL_MILLIS = 3000;

    private UpnpService mUpnpService;
    private WifiManager.MulticastLock mMulticastLock;
    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        // Wi-Fi drivers drop multicast packets unless a lock is held, and device announcements
        // and search answers arrive by multicast.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            mMulticastLock = wifiManager.createMulticastLock(LOG_TAG);
            mMulticastLock.setReferenceCounted(false);
            mMulticastLock.acquire();
        }

        mUpnpService = new UpnpServiceImpl(createConfiguration());
        // Without a usable network the stack still starts, and simply finds no device.
        mUpnpService.startup();
        SynoLog.d(LOG_TAG, "UPnP service started");
    }

    /**
     * The library's default configuration, with its refusal to run on Android turned off: the
     * Android-specific parts (the multicast lock) are taken care of here. This app only controls
     * other devices: it publishes no device of its own and subscribes to no events, so it needs
     * no HTTP server.
     */
    protected UpnpServiceConfiguration createConfiguration() {
        return new DefaultUpnpServiceConfiguration(false) {
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
                return null;
            }

            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                return REGISTRY_MAINTENANCE_INTERVAL_MILLIS;
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mUpnpService != null) {
            mUpnpService.shutdown();
            mUpnpService = null;
        }
        if (mMulticastLock != null && mMulticastLock.isHeld()) {
            mMulticastLock.release();
        }
        super.onDestroy();
    }

    private class LocalBinder extends Binder implements AndroidUpnpService {

        @Override
        public UpnpService get() {
            return mUpnpService;
        }

        @Override
        public Registry getRegistry() {
            return mUpnpService.getRegistry();
        }

        @Override
        public ControlPoint getControlPoint() {
            return mUpnpService.getControlPoint();
        }
    }
}
