package com.zalvono.dsphoto;

import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * The host has no LAN: the app's UPnP service (MyUpnpService) searches and listens on 127.0.0.1
 * only, where the stand-in renderers announce themselves, instead of on the machine's network.
 * Everything else in the UPnP stack runs as written.
 */
@Implements(NetworkAddressFactoryImpl.class)
public class ShadowNetworkAddressFactoryImpl {
    @Implementation
    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws SocketException {
        return iface.isUp() && iface.isLoopback();
    }

    @Implementation
    protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
        return address instanceof Inet4Address && address.isLoopbackAddress();
    }
}
