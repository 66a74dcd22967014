// Stand-in for the NAS photo server, written from the app's calls (net/WebApiConnectionManager,
// net/AbsConnectionManager, vos/*): it serves /photo/webapi/*.php from a folder on this machine.
package com.zalvono.photostub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start it with {@link #start} from a test, or from the command line:
 * {@code java -cp CLASSES:gson.jar com.zalvono.photostub.PhotoStubServer --port 5000 --root DIR
 * --admin admin:secret --user alice:pw [--https [--http-port N]]}. It binds 127.0.0.1 only. With
 * HTTPS it also answers plain HTTP on a second port, where the app sends media players (its
 * remote_player_http_port setting).
 */
public class PhotoStubServer {
    /** Info.version: 2356 and up turn on smart albums, 2700 and up full album ids in moves. */
    static final int PACKAGE_VERSION = 3000;

    /** Every API the app calls: name, path, minVersion, maxVersion. */
    private static final String[][] APIS = {
            {"SYNO.API.Info", "query.php", "1", "1"},
            {"SYNO.PhotoStation.Auth", "auth.php", "1", "1"},
            {"SYNO.PhotoStation.Info", "info.php", "1", "1"},
            {"SYNO.PhotoStation.Album", "album.php", "1", "1"},
            {"SYNO.PhotoStation.Photo", "photo.php", "1", "1"},
            {"SYNO.PhotoStation.Thumb", "thumb.php", "1", "1"},
            {"SYNO.PhotoStation.Download", "download.php", "1", "1"},
            {"SYNO.PhotoStation.File", "file.php", "1", "1"},
            {"SYNO.PhotoStation.SmartAlbum", "smartalbum.php", "1", "1"},
            {"SYNO.PhotoStation.Category", "category.php", "1", "1"},
            {"SYNO.PhotoStation.Tag", "tag.php", "1", "1"},
            {"SYNO.PhotoStation.PhotoTag", "phototag.php", "1", "1"},
            {"SYNO.PhotoStation.Comment", "comment.php", "1", "1"},
            {"SYNO.PhotoStation.SharedAlbum", "sharedalbum.php", "1", "2"},
            {"SYNO.PhotoStation.Cover", "cover.php", "1", "2"},
            {"SYNO.PhotoStation.Timeline", "timeline.php", "1", "1"},
    };
    private static final Pattern PATH = Pattern.compile("/photo/webapi/([a-z]+\\.php)");

    /** An error reply: {"success":false,"error":{"code":N}}. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    /** One request as it came in: what the app sent, and whose session its cookie named. */
    public static final class Received {
        public final String api;
        public final String method;
        public final Map<String, String> params;
        /** The PHPSESSID cookie, "" if none. */
        public final String cookie;
        /** The account whose session the request carried, "" for a guest or an unknown session. */
        public final String user;

        Received(String api, String method, Map<String, String> params, String cookie, String user) {
            this.api = api;
            this.method = method;
            this.params = params;
            this.cookie = cookie;
            this.user = user;
        }
    }

    /** Code for a session the server does not know; sent with x-request-error: error_timeout. */
    static final int SESSION_TIMEOUT = 119;

    final Library mLibrary;
    /** Set by start(..., cgi): an older server, with the /photo/mApp/* pages and no web API. */
    private volatile CgiApi mCgi;
    private final AlbumApi mAlbumApi;
    private final ExtraApi mExtraApi;
    private final HttpServer mServer;
    /** With HTTPS: the plain HTTP listener for media URLs; else null. */
    private final HttpServer mHttpServer;
    private final ExecutorService mExecutor;
    private final Map<String, Caller.Session> mSessions = new ConcurrentHashMap<>();
    private final String mAdmin;
    private final String mAdminPass;
    private final String mUser;
    private final String mUserPass;
    private final SecureRandom mRandom = new SecureRandom();
    private final List<Received> mReceived = new CopyOnWriteArrayList<>();

    public static PhotoStubServer start(File root, String admin, String adminPass, String user, String userPass,
                                        boolean https) throws IOException {
        return start(root, admin, adminPass, user, userPass, https, 0);
    }

    public static PhotoStubServer start(File root, String admin, String adminPass, String user, String userPass,
                                        boolean https, int port) throws IOException {
        return new PhotoStubServer(root, admin, adminPass, user, userPass, https, port, 0);
    }

    /** With cgi, an older server: the /photo/mApp/* pages (CgiApi) instead of the web API. */
    public static PhotoStubServer start(File root, String admin, String adminPass, String user, String userPass,
                                        boolean https, int port, boolean cgi) throws IOException {
        PhotoStubServer server = start(root, admin, adminPass, user, userPass, https, port);
        if (cgi) server.mCgi = new CgiApi(server, server.mLibrary, server.mAlbumApi, server.mExtraApi);
        return server;
    }

    private PhotoStubServer(File root, String admin, String adminPass, String user, String userPass,
                            boolean https, int port, int httpPort) throws IOException {
        if (!root.isDirectory()) throw new IOException("not a folder: " + root);
        mLibrary = new Library(root);
        mAlbumApi = new AlbumApi(this, mLibrary);
        mExtraApi = new ExtraApi(mAlbumApi, mLibrary);
        mAdmin = admin;
        mAdminPass = adminPass;
        mUser = user;
        mUserPass = userPass;
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        if (https) {
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
            mServer = server;
        } else {
            mServer = HttpServer.create(address, 0);
        }
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
        mHttpServer = https ? HttpServer.create(new InetSocketAddress(address.getAddress(), httpPort), 0) : null;
        if (mHttpServer != null) {
            mHttpServer.createContext("/", this::handle);
            mHttpServer.setExecutor(mExecutor);
            mHttpServer.start();
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", as typed into the app's address field. */
    public String getBaseAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** The plain HTTP port: the second listener's with HTTPS, else the only one. */
    public int getHttpPort() {
        return (mHttpServer != null ? mHttpServer : mServer).getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        if (mHttpServer != null) mHttpServer.stop(0);
        mExecutor.shutdownNow();
        try {
            mExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Ends every session, as a server timeout would: their PHPSESSIDs now count as expired. */
    public void expireSessions() {
        mSessions.clear();
    }

    public File getDataFile() {
        return mLibrary.mData.getFile();
    }

    /** The data file's JSON as it is now. */
    public String readDataFile() throws IOException {
        synchronized (mLibrary) {
            return new String(Files.readAllBytes(getDataFile().toPath()), StandardCharsets.UTF_8);
        }
    }

    /** Every request so far, oldest first. */
    public List<Received> received() {
        return Collections.unmodifiableList(mReceived);
    }

    ExtraApi extra() {
        return mExtraApi;
    }

    /** Opens a password album for the caller; a guest gets a session (and a cookie) for it. */
    void unlock(StubRequest r, String albumPath) {
        Caller c = r.caller;
        if (c.session == null) {
            c.session = newSession(r, "", false);
        }
        c.session.unlocked.add(albumPath);
    }

    private Caller.Session newSession(StubRequest r, String user, boolean admin) {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) sid.append(String.format("%02x", b & 0xff));
        Caller.Session session = new Caller.Session(sid.toString(), user, admin);
        mSessions.put(session.sid, session);
        r.exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session.sid + "; path=/");
        return session;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            Matcher m = (mCgi != null ? CgiApi.PATH : PATH).matcher(ex.getRequestURI().getPath());
            if (!m.matches()) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubRequest r = new StubRequest(ex);
            String sid = r.sessionId();
            Caller.Session session = sid.isEmpty() ? null : mSessions.get(sid);
            String host = ex.getRequestHeaders().getFirst("Host");
            r.caller = new Caller(session, !sid.isEmpty() && session == null,
                    (ex instanceof HttpsExchange ? "https://" : "http://") + (host != null ? host : getBaseAddress()));
            mReceived.add(new Received(mCgi != null ? m.group(1) : r.get("api", ""),
                    r.get(mCgi != null ? "action" : "method", ""), new HashMap<>(r.params),
                    r.cookieSessionId(), r.caller.user()));
            JsonElement data;
            try {
                synchronized (mLibrary) {
                    data = mCgi != null ? mCgi.page(m.group(1), r) : dispatch(m.group(1), r);
                }
                if (r.replyFile != null) {
                    sendFile(r);
                    return;
                }
            } catch (ApiError e) {
                sendError(r, e.code);
                return;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            if (data != null) reply.add("data", data);
            if (mCgi != null) reply = data.getAsJsonObject();
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private void sendError(StubRequest r, int code) throws IOException {
        if (code == SESSION_TIMEOUT) r.exchange.getResponseHeaders().add("x-request-error", "error_timeout");
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.add("error", error);
        send(r.exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A thumbnail made now, or a file with Range support. */
    private void sendFile(StubRequest r) throws IOException {
        File f = r.replyFile;
        if (r.replyThumbMax > 0) {
            byte[] jpeg = mLibrary.thumbnail(f, r.replyThumbMax);
            if (jpeg == null) {
                sendError(r, 501);
            } else {
                send(r.exchange, 200, "image/jpeg", jpeg);
            }
            return;
        }
        String type = Files.probeContentType(f.toPath());
        HttpExchange ex = r.exchange;
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = f.length();
        long start = 0;
        long end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        int status = 200;
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start > end || start >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    // ---- API dispatch ----

    private JsonElement dispatch(String path, StubRequest r) throws ApiError, IOException {
        String api = r.get("api", "");
        String method = r.get("method", "");
        int version = r.getInt("version", 0);
        String[] entry = null;
        for (String[] e : APIS) if (e[0].equals(api)) entry = e;
        if (entry == null || !entry[1].equals(path)) throw new ApiError(102);
        if (version < Integer.parseInt(entry[2]) || version > Integer.parseInt(entry[3])) throw new ApiError(104);
        boolean sessionFree = api.equals("SYNO.API.Info") || api.equals("SYNO.PhotoStation.Auth");
        if (r.caller.expired && !sessionFree) throw new ApiError(SESSION_TIMEOUT);
        switch (api) {
            case "SYNO.API.Info":
                return query(method, r);
            case "SYNO.PhotoStation.Auth":
                return auth(method, r);
            case "SYNO.PhotoStation.Info":
                return info(method, r);
            case "SYNO.PhotoStation.Album":
                return mAlbumApi.album(method, r);
            case "SYNO.PhotoStation.Photo":
                return mAlbumApi.photo(method, r);
            case "SYNO.PhotoStation.Thumb":
                return mAlbumApi.thumb(method, r);
            case "SYNO.PhotoStation.Download":
                return mAlbumApi.download(method, r);
            case "SYNO.PhotoStation.File":
                return mAlbumApi.file(method, r);
            case "SYNO.PhotoStation.Timeline":
                return mAlbumApi.timeline(method, r);
            case "SYNO.PhotoStation.SmartAlbum":
                return mExtraApi.smartAlbum(method, r);
            case "SYNO.PhotoStation.Category":
                return mExtraApi.category(method, r);
            case "SYNO.PhotoStation.Tag":
                return mExtraApi.tag(method, r);
            case "SYNO.PhotoStation.PhotoTag":
                return mExtraApi.photoTag(method, r);
            case "SYNO.PhotoStation.Comment":
                return mExtraApi.comment(method, r);
            case "SYNO.PhotoStation.SharedAlbum":
                return mExtraApi.sharedAlbum(method, r);
            case "SYNO.PhotoStation.Cover":
                return mExtraApi.cover(method, r);
            default:
                throw new ApiError(102);
        }
    }

    /** SYNO.API.Info query: the probe (no query) and query=all get every API. */
    private JsonElement query(String method, StubRequest r) throws ApiError {
        if (!method.equals("query")) throw new ApiError(103);
        String wanted = r.get("query", "all");
        JsonObject data = new JsonObject();
        for (String[] e : APIS) {
            if (!wanted.equals("all") && !r.set("query").contains(e[0])) continue;
            if (mLibrary.mData.missing_apis.contains(e[0])) continue;
            JsonObject api = new JsonObject();
            api.addProperty("path", e[1]);
            api.addProperty("minVersion", Integer.parseInt(e[2]));
            api.addProperty("maxVersion", Integer.parseInt(e[3]));
            data.add(e[0], api);
        }
        return data;
    }

    JsonElement auth(String method, StubRequest r) throws ApiError {
        Caller c = r.caller;
        switch (method) {
            case "login": {
                String user = r.get("username", "");
                String pass = r.get("password", "");
                boolean admin;
                // Login is checked against just the admin account and the optional second account
                // given at start, where a real photo server checks the accounts it holds itself.
                // An empty username never matches, even when an empty name was given at start.
                if (!user.isEmpty() && user.equals(mAdmin) && pass.equals(mAdminPass)) {
                    admin = true;
                } else if (!user.isEmpty() && mUser != null && user.equals(mUser) && pass.equals(mUserPass)) {
                    admin = false;
                } else {
                    throw new ApiError(407);
                }
                c.session = newSession(r, user, admin);
                JsonObject data = new JsonObject();
                data.addProperty("username", user);
                data.addProperty("sid", c.session.sid);
                data.addProperty("is_admin", admin);
                data.add("permission", mLibrary.permission(c));
                data.addProperty("allow_comment", mLibrary.mData.allow_comment);
                data.addProperty("allow_public_share", admin);
                return data;
            }
            case "logout":
                if (c.session != null) mSessions.remove(c.session.sid);
                r.exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=; path=/; Max-Age=0");
                return null;
            case "checkauth": {
                JsonObject data = new JsonObject();
                data.addProperty("username", c.user());
                data.addProperty("sid", c.session == null ? "" : c.session.sid);
                data.addProperty("is_admin", c.admin());
                data.add("permission", mLibrary.permission(c));
                data.addProperty("allow_comment", mLibrary.mData.allow_comment);
                data.addProperty("allow_download", c.admin() || mLibrary.mData.users_download);
                data.addProperty("show_detail", mLibrary.mData.show_detail);
                return data;
            }
            default:
                throw new ApiError(103);
        }
    }

    private JsonElement info(String method, StubRequest r) throws ApiError {
        if (!method.equals("getinfo")) throw new ApiError(103);
        JsonObject data = new JsonObject();
        // The package version reported here is always the fixed PACKAGE_VERSION, unlike a real
        // server, which reports the version it has installed; the app's feature checks therefore
        // always see 3000.
        data.addProperty("version", String.valueOf(PACKAGE_VERSION));
        data.addProperty("version_string", "stub-" + PACKAGE_VERSION);
        data.addProperty("title", mLibrary.mRoot.getName());
        // The display and sharing settings below are fixed in this stub, where a real server
        // returns the settings its administrator chose. Only the title, which is the root folder's
        // name, and home_category, which comes from the data file, vary.
        data.addProperty("sort_by", "filename");
        data.addProperty("sort_direction", "asc");
        data.addProperty("allow_download_orig", true);
        data.addProperty("hide_search", false);
        JsonObject tags = new JsonObject();
        tags.addProperty("people_tag", true);
        tags.addProperty("geo_tag", true);
        tags.addProperty("desc_tag", true);
        data.add("virtual_tag", tags);
        data.addProperty("external_host_quickconnect", "");
        data.addProperty("allow_social_share", false);
        data.addProperty("allow_social_upload", false);
        data.addProperty("allow_social_upload_guest", false);
        data.addProperty("allow_download_album", true);
        data.addProperty("support_large_file", true);
        data.addProperty("hide_gps_from_normal_user", false);
        data.addProperty("folder_sort_only_name", false);
        String home = mLibrary.mData.home_category;
        data.addProperty("home_category", mLibrary.mData.category(home) != null ? home : "");
        return data;
    }

    // ---- HTTPS ----

    /** A key pair made at start by the JDK's keytool, in a keystore that is deleted after use. */
    private static SSLContext selfSignedContext() throws IOException {
        File dir = Files.createTempDirectory("photostub").toFile();
        File store = new File(dir, "stub.p12");
        char[] pass = "photostub".toCharArray();
        try {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-keystore", store.getPath(),
                    "-storetype", "PKCS12", "-storepass", new String(pass), "-keypass", new String(pass))
                    .redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + output);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            store.delete();
            dir.delete();
        }
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        int port = 0;
        File root = null;
        String[] admin = null;
        String[] user = null;
        boolean cgi = false;
        boolean https = false;
        int httpPort = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--root":
                    root = new File(args[++i]);
                    break;
                case "--admin":
                    admin = args[++i].split(":", 2);
                    break;
                case "--user":
                    user = args[++i].split(":", 2);
                    break;
                case "--cgi":
                    cgi = true;
                    break;
                case "--https":
                    https = true;
                    break;
                case "--http-port":
                    httpPort = Integer.parseInt(args[++i]);
                    break;
                default:
                    usage("unknown option " + args[i]);
            }
        }
        if (root == null) usage("--root is needed");
        if (admin == null || admin.length != 2) usage("--admin USER:PASS is needed");
        if (user != null && user.length != 2) usage("--user takes USER:PASS");
        PhotoStubServer server = new PhotoStubServer(root, admin[0], admin[1], user == null ? null : user[0],
                user == null ? null : user[1], https, port, httpPort);
        if (cgi) server.mCgi = new CgiApi(server, server.mLibrary, server.mAlbumApi, server.mExtraApi);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println((https ? "https" : "http") + "://" + server.getBaseAddress());
        System.out.println("LAN search answered on udp 127.0.0.1:" + FindHostResponder.start(server, 0).getPort());
        if (https) System.out.println("http://127.0.0.1:" + server.getHttpPort());
        System.out.flush();
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: PhotoStubServer --root DIR --admin USER:PASS [--user USER:PASS] [--port N] [--https [--http-port N]] [--cgi]");
        System.exit(2);
    }
}
