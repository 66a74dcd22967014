// Stand-in for the NAS photo server, written from the app's calls (net/WebApiConnectionManager):
// one request, its parameters from the query, a form-urlencoded body or a multipart body.
package com.zalvono.photostub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class StubRequest {

    /** A file part of a multipart body. */
    static final class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    final HttpExchange exchange;
    final Map<String, String> params = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    Caller caller;

    /** Set by the binary calls: what to send once the library lock is let go. */
    File replyFile;
    int replyThumbMax;

    StubRequest(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    /** The session id from the PHPSESSID cookie, else from the PHPSESSID parameter; "" if none. */
    String sessionId() {
        String cookie = cookieSessionId();
        return cookie.isEmpty() ? get("PHPSESSID", "") : cookie;
    }

    /** The session id from the PHPSESSID cookie; "" if none. */
    String cookieSessionId() {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && !kv[1].isEmpty()) return kv[1];
            }
        }
        return "";
    }

    boolean has(String key) {
        return params.containsKey(key);
    }

    String get(String key) {
        return params.get(key);
    }

    String get(String key, String def) {
        String v = params.get(key);
        return v == null ? def : v;
    }

    int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean getBool(String key) {
        return "true".equalsIgnoreCase(get(key, "").trim());
    }

    /** A comma list parameter as a set; empty when absent. */
    Set<String> set(String key) {
        Set<String> result = new LinkedHashSet<>();
        for (String s : get(key, "").split(",")) if (!s.trim().isEmpty()) result.add(s.trim());
        return result;
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String key = decode(kv[0]);
            String value = kv.length == 2 ? decode(kv[1]) : "";
            params.put(key, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring(9);
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) break;
            String name = null;
            String filename = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            }
            if (name != null) {
                byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
                if (filename != null) {
                    files.put(name, new Upload(filename, data));
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = dataEnd + 2;
        }
    }

    private static String attribute(String line, String key) {
        for (String part : line.split(";")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
