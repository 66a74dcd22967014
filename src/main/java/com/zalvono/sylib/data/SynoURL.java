package com.zalvono.sylib.data;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A server URL composed from the address a user types: host name, IP or relay ID, an optional
 * ":port" and an optional path such as "/~alice", e.g. "nas.example.com:5000/~alice".
 * A leading "http://" or "https://" chooses the protocol; otherwise the https flag does. An address
 * without a port gets the given default port of its protocol, so getURL() always has a port.
 */
public class SynoURL {

    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    private final URL mURL;
    private final String mOriginalHost;
    private final String mPath;

    private SynoURL(URL url, String originalHost, String path) {
        mURL = url;
        mOriginalHost = originalHost;
        mPath = path;
    }

    protected SynoURL(SynoURL synoURL) {
        this(synoURL.mURL, synoURL.mOriginalHost, synoURL.mPath);
    }

    /**
     * @param address   the address as typed, e.g. "192.168.1.2", "nas:5001/~alice", "[fe80::1]:5000"
     * @param isHttps   use https when the address names no protocol
     * @param httpPort  port for http when the address has none
     * @param httpsPort port for https when the address has none
     * @return the URL, or null if the address is empty or cannot form a URL
     */
    public static SynoURL composeValidURL(String address, boolean isHttps, int httpPort, int httpsPort) {
        if (address == null) {
            return null;
        }
        String rest = address.trim();

        String protocol = isHttps ? HTTPS : HTTP;
        if (rest.regionMatches(true, 0, HTTPS + "://", 0, HTTPS.length() + 3)) {
            protocol = HTTPS;
            rest = rest.substring(HTTPS.length() + 3);
        } else if (rest.regionMatches(true, 0, HTTP + "://", 0, HTTP.length() + 3)) {
            protocol = HTTP;
            rest = rest.substring(HTTP.length() + 3);
        }

        String hostAndPort = rest;
        String path = "";
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            hostAndPort = rest.substring(0, slash);
            path = rest.substring(slash);
        }

        String host = hostAndPort;
        String portString = null;
        if (hostAndPort.startsWith("[")) {
            // IPv6 literal, e.g. "[fe80::1]:5000"
            int close = hostAndPort.indexOf(']');
            if (close < 0) {
                return null;
            }
            host = hostAndPort.substring(0, close + 1);
            String afterHost = hostAndPort.substring(close + 1);
            if (afterHost.startsWith(":")) {
                portString = afterHost.substring(1);
            } else if (!afterHost.isEmpty()) {
                return null;
            }
        } else {
            int firstColon = hostAndPort.indexOf(':');
            int lastColon = hostAndPort.lastIndexOf(':');
            if (firstColon >= 0 && firstColon == lastColon) {
                host = hostAndPort.substring(0, firstColon);
                portString = hostAndPort.substring(firstColon + 1);
            } else if (firstColon >= 0) {
                // bare IPv6 literal, which cannot carry a port
                host = "[" + hostAndPort + "]";
            }
        }

        if (host.isEmpty() || (!host.startsWith("[") && !isValidHostName(host))) {
            return null;
        }

        int port = HTTPS.equals(protocol) ? httpsPort : httpPort;
        if (portString != null) {
            try {
                port = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (port <= 0 || port > 65535) {
            return null;
        }

        try {
            URL url = new URL(protocol, host, port, path);
            if (url.getHost().isEmpty()) {
                return null;
            }
            return new SynoURL(url, host, path);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Letters, digits, '.', '-' and '_' only.
     */
    private static boolean isValidHostName(String host) {
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the URL with protocol, host, port (always set) and path
     */
    public URL getURL() {
        return mURL;
    }

    /**
     * @return the host as the user typed it, without protocol, port or path
     */
    public String getOriginalHost() {
        return mOriginalHost;
    }

    /**
     * @return the path after the host and port, e.g. "/~alice", or "" for none
     */
    public String getPath() {
        return mPath;
    }

    /**
     * @return the port of the URL: the typed one or the default of its protocol
     */
    public int getPort() {
        return mURL.getPort();
    }
}
