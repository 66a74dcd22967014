package com.zalvono.dsphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalvono.dsphoto.remoteplay.MyUpnpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * What a device gives the remote players: the app's UPnP service runs when PlayerManager binds it
 * (its search kept on 127.0.0.1 by ShadowNetworkAddressFactoryImpl), and the Wi-Fi address, on
 * which the AirPlay search (MDNSController) runs, is 127.0.0.1: the host has no LAN.
 */
final class RemotePlayHost {
    /** The UPnP service of the app that the previous test ran: its process ends with the test. */
    private static ServiceController<MyUpnpService> sUpnp;

    private RemotePlayHost() {
    }

    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        if (sUpnp != null) {
            sUpnp.destroy();
        }
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(wifi);
        sUpnp = Robolectric.buildService(MyUpnpService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyUpnpService.class),
                sUpnp.get().onBind(new Intent(app, MyUpnpService.class)));
    }
}
