package com.zalvono.lib.mdns;

import java.net.Inet4Address;

import javax.jmdns.ServiceInfo;

/**
 * One service resolved by MDNSController (an AirPlay receiver), seen through its name, host
 * address and port, so that callers need no JmDNS types.
 */
public class MDNSServiceInfo {

    private final ServiceInfo mInfo;

    public MDNSServiceInfo(ServiceInfo info) {
        mInfo = info;
    }

    /**
     * The service's instance name, e.g. "Living Room".
     */
    public String getName() {
        return mInfo.getName();
    }

    /**
     * The IPv4 address in dotted form when the service has one, otherwise its first address;
     * null when it has none.
     */
    public String getHostAddress() {
        Inet4Address[] inet4Addresses = mInfo.getInet4Addresses();
        if (inet4Addresses.length > 0) {
            return inet4Addresses[0].getHostAddress();
        }

        String[] addresses = mInfo.getHostAddresses();
        return addresses.length > 0 ? addresses[0] : null;
    }

    public int getPort() {
        return mInfo.getPort();
    }
}
