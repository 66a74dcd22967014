package com.zalvono.dsphoto;

import com.zalvono.lib.task.FindHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * The host has no LAN, and the login history's search for NAS (FindHost) must not send its
 * broadcast off this machine: it goes to 127.0.0.1:9999 instead of 255.255.255.255:9999, where
 * only the search's own listener hears it, as on a LAN with no NAS. Everything else in the search
 * runs as written.
 */
@Implements(FindHost.class)
public class ShadowFindHost {
    @Implementation
    protected InetAddress getBroadcastAddress() {
        return InetAddress.getLoopbackAddress();
    }
}
