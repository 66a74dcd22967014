package com.zalvono.dsphoto;

import com.zalvono.lib.task.FindHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host has no LAN, and the login history's search for NAS (FindHost) must not send its
 * broadcast off this machine: it goes to 127.0.0.1:9999 instead of 255.255.255.255:9999, where
 * only the search's own listener hears it, as on a LAN with no NAS. Everything else in the search
 * runs as written.
 * A stand-in NAS put on the host's LAN (its UDP port on 127.0.0.1 in {@link #LAN}, or in the
 * system property app.lan, comma-separated) hears the search too: the machine has one port 9999,
 * the search's own.
 */
@Implements(FindHost.class)
public class ShadowFindHost {
    public static final List<Integer> LAN = new CopyOnWriteArrayList<>();

    @Implementation
    protected InetAddress getBroadcastAddress() {
        return InetAddress.getLoopbackAddress();
    }

    @Implementation
    protected void doBroadCast() {
        byte[] search = FindHost.getClientInfo();
        List<Integer> ports = new CopyOnWriteArrayList<>(LAN);
        ports.add(0, 9999);
        for (String port : System.getProperty("app.lan", "").split(",")) {
            if (!port.trim().isEmpty()) {
                ports.add(Integer.parseInt(port.trim()));
            }
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            for (int port : ports) {
                socket.send(new DatagramPacket(search, search.length, getBroadcastAddress(), port));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
