// Stand-in for the vendor's support-form site (sylib/ui3/feedback/SupportFragment.SUPPORT_URL): it
// serves the form page at /mform/support_form.htm and takes the form that the app posts back to that
// address, answering {"success":1}, or {"success":0,"errcode":2} when a field the page asks for is empty.
package com.zalvono.photostub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SupportSite {
    public static final String PATH = "/mform/support_form.htm";
    /** The fields of the page's form; the app adds dev_info and app_version to what it posts. */
    private static final String[] FIELDS = {"name", "email", "subject", "description"};
    private static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Support</title></head><body>\n"
            + "<h1>Support</h1>\n<form id=\"form\" onsubmit=\"send(); return false;\">\n"
            + "<p>Name <input name=\"name\"></p>\n<p>Email <input name=\"email\" type=\"email\"></p>\n"
            + "<p>Subject <input name=\"subject\"></p>\n<p>Message <textarea name=\"description\"></textarea></p>\n"
            + "<p><button type=\"submit\">Send</button></p>\n</form>\n"
            + "<script>\nfunction send() {\n  var form = {};\n"
            + "  for (var e of document.getElementById('form').elements) { if (e.name) form[e.name] = e.value; }\n"
            + "  SYNOFeedback.submit(JSON.stringify(form));\n}\n</script>\n</body></html>\n";

    private final HttpServer mServer;
    private final List<Map<String, String>> mForms = new CopyOnWriteArrayList<>();

    private SupportSite(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext(PATH, this::handle);
        mServer.start();
    }

    public static SupportSite start(int port) throws IOException {
        return new SupportSite(port);
    }

    /** The form page's address, as the app's support address setting takes it. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
    }

    /** The forms taken so far, oldest first. */
    public List<Map<String, String>> received() {
        return Collections.unmodifiableList(mForms);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        String type = "application/json";
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            StubRequest r = new StubRequest(exchange);
            boolean complete = true;
            for (String field : FIELDS) {
                complete &= !r.get(field, "").trim().isEmpty();
            }
            if (complete) {
                mForms.add(new TreeMap<>(r.params));
                System.out.println("support form taken: " + r.params);
            }
            reply = complete ? "{\"success\":1}" : "{\"success\":0,\"errcode\":2}";
        } else {
            reply = PAGE;
            type = "text/html; charset=utf-8";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        SupportSite site = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(site.getUrl());
    }
}
