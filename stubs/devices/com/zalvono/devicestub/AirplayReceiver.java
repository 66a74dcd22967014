/*
 * Stand-in for an AirPlay receiver (a TV box), a device this machine lacks: a small HTTP server on
 * 127.0.0.1 that takes the photo calls the app sends (PUT /photo with the JPEG, POST /stop),
 * announced by the served JmDNS as an _airplay._tcp service on 127.0.0.1 only. With a password it
 * asks for it (HTTP Basic, user "AirPlay") before it takes a photo. Written from the app's calls
 * (lib/mdns/AirplayController), not from any receiver's source.
 */
package com.zalvono.devicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class AirplayReceiver {
    private final HttpServer mServer;
    private final JmDNS mJmdns;
    private final String mPassword;
    private final List<String> mLog = new CopyOnWriteArrayList<>();
    private final List<byte[]> mPhotos = new CopyOnWriteArrayList<>();
    private volatile boolean mShowing;

    /** Starts a receiver with this name on 127.0.0.1; password null for none. */
    public static AirplayReceiver start(String name, String password) throws IOException {
        return new AirplayReceiver(name, password);
    }

    private AirplayReceiver(String name, String password) throws IOException {
        mPassword = password;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mJmdns = JmDNS.create(loopback, name);
        mJmdns.registerService(ServiceInfo.create("_airplay._tcp.local.", name, mServer.getAddress().getPort(),
                "model=devicestub"));
    }

    public void stop() throws IOException {
        mJmdns.close();
        mServer.stop(0);
    }

    /** Every call, in order: "PUT /photo 1234", "POST /stop", "401 PUT /photo"… */
    public List<String> log() {
        return mLog;
    }

    /** The photos shown, in order. */
    public List<byte[]> photos() {
        return mPhotos;
    }

    /** Whether a photo shows now (sent and not stopped). */
    public boolean showing() {
        return mShowing;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        if (mPassword != null && !authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"AirPlay\"");
            status = 401;
            mLog.add("401 " + call);
        } else if (call.equals("PUT /photo")) {
            mPhotos.add(body);
            mShowing = true;
            mLog.add(call + " " + body.length);
        } else if (call.equals("POST /stop")) {
            mShowing = false;
            mLog.add(call);
        } else {
            status = 404;
            mLog.add("404 " + call);
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private boolean authorized(String header) {
        String expected = "AirPlay:" + mPassword;
        return header != null && header.startsWith("Basic ")
                && expected.equals(new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8));
    }

    /** Runs a receiver until stopped: --name "Apple TV" [--password secret]. */
    public static void main(String[] args) throws Exception {
        String name = "Stand-in AirPlay";
        String password = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--name")) {
                name = args[i + 1];
            } else if (args[i].equals("--password")) {
                password = args[i + 1];
            }
        }
        AirplayReceiver receiver = start(name, password);
        System.out.println("AirPlay receiver \"" + name + "\" on 127.0.0.1:" + receiver.mServer.getAddress().getPort());
        int shown = 0;
        while (true) {
            Thread.sleep(500);
            for (; shown < receiver.log().size(); shown++) {
                System.out.println(receiver.log().get(shown));
            }
        }
    }
}
