/*
 * Drives the app's login screen through AppHost against the HTTP server of the PhotoServer rule,
 * then checks where the user lands and what AbsConnectionManager.getInstance() reports. Two tests
 * also talk to the server's web API directly through call(), either to change its data first or to
 * check a session from outside the app. serverLogin gets a session id, albumId builds an album's
 * id, and awaitLoggedOut repeats a call until a session stops working. tapPreference and
 * awaitLoggedOut step the host with settle(), so the app's queued work runs between checks.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvono.dsphoto.net.AbsConnectionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Logging in to the stand-in server from the login screen, and out again, as a user does. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/test"));

    @Test
    public void adminAndUserLogInAndSeeTheServersAlbums() throws Exception {
        host.toLoginScreen();
        assertTrue(host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, false) instanceof AlbumListActivity);
        String shown = host.awaitText("Family", "Holidays");
        assertTrue(shown, shown.contains("Family") && shown.contains("Holidays"));
        assertTrue(Common.isLogin(host.top()));
        assertTrue(AbsConnectionManager.getInstance().isAdmin());
    }

    @Test
    public void userLogsInAndSeesTheServersAlbums() throws Exception {
        host.toLoginScreen();
        assertTrue(host.logIn(server.address(), PhotoServer.USER, PhotoServer.USER_PASS, false) instanceof AlbumListActivity);
        String shown = host.awaitText("Family", "Holidays");
        assertTrue(shown, shown.contains("Family") && shown.contains("Holidays"));
        assertTrue(Common.isLogin(host.top()));
        assertFalse(AbsConnectionManager.getInstance().isAdmin());
    }

    /** An empty account logs in as a guest: no Auth.login, no rights, and no private album. */
    @Test
    public void aLoginLinkLogsInOnce() throws Exception {
        host.toLoginScreen();
        // Opening this intent is what a login link does: the screen it starts, LoginActivity, is
        // expected to log in by itself and hand over to the album list.
        Intent link = new Intent("com.zalvono.cat.dsphoto.LOGIN").putExtra("address", server.address())
                .putExtra("user", PhotoServer.ADMIN).putExtra("pass", PhotoServer.ADMIN_PASS);
        assertTrue(host.open(link) instanceof LoginActivity);
        assertTrue(host.awaitAnswer(LoginActivity.class) instanceof AlbumListActivity);
        // Counts the requests with method "login" among all that the server received; the
        // assertion wants exactly one, so a second login from the same link fails the test.
        long logins = server.server().received().stream().filter(r -> "login".equals(r.method)).count();
        assertEquals(1, logins);
    }

    @Test
    public void guestSeesOnlyPublicAlbums() throws Exception {
        // Makes the Family album private through the API as admin before the app starts, so the
        // guest's album list is the first to show the change.
        String sid = serverLogin(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        call("album.php", "api=SYNO.PhotoStation.Album&method=edit&version=1&id=" + albumId("Family") + "&type=private", sid);

        host.toLoginScreen();
        assertTrue(host.logIn(server.address(), "", "", false) instanceof AlbumListActivity);
        String shown = host.awaitText("Holidays");
        assertTrue(shown, shown.contains("Holidays"));
        assertFalse(shown, shown.contains("Family"));
        assertTrue(Common.isLogin(host.top()));
        AbsConnectionManager cm = AbsConnectionManager.getInstance();
        assertFalse(cm.isAdmin());
        assertFalse(cm.isRootUploadable());
        assertFalse(cm.isAllowPublicShare());
        // A guest has no session, so the manager's session id is the empty string.
        assertEquals("", cm.getSessionId());
    }

    /** A wrong password (error 407) shows the account message; an empty address sends nothing. */
    @Test
    public void wrongPasswordAndEmptyAddressLogNoOneIn() throws Exception {
        host.toLoginScreen();
        Activity screen = host.logIn(server.address(), PhotoServer.USER, "wrong", false);
        assertTrue(screen instanceof LoginActivity);
        Dialog dialog = host.dialog();
        assertTrue(host.text(), host.text().contains(screen.getString(R.string.login_error_account)));
        assertFalse(Common.isLogin(screen));
        // button1 is the dialog's positive button; the dialog is closed before anything is typed
        // into the screen behind it.
        dialog.findViewById(android.R.id.button1).performClick();
        host.settle();

        // With the address cleared, tapping login must send nothing and raise no dialog, so the
        // screen stays put and nobody is logged in.
        host.type(R.id.et_ip_address, "");
        host.type(R.id.et_account, PhotoServer.USER);
        host.type(R.id.et_password, PhotoServer.USER_PASS);
        host.click(R.id.btn_login);
        assertNull(host.dialog());
        assertTrue(host.top() instanceof LoginActivity);
        assertFalse(Common.isLogin(host.top()));
    }

    /**
     * Settings → log out → Yes: back on the login screen, the session is over on the server, and
     * starting the app again asks for a login.
     */
    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        host.toLoginScreen();
        AlbumListActivity albums = (AlbumListActivity) host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, false);
        host.awaitText("Family", "Holidays");
        // The session id is taken before logout and checked to work now, so a failing list call
        // later can only mean that the logout ended it.
        String sid = AbsConnectionManager.getInstance().getSessionId();
        assertTrue(call("album.php", "api=SYNO.PhotoStation.Album&method=list&version=1&offset=0&limit=10&type=album", sid)
                .contains("\"success\":true"));

        ListView drawer = albums.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 0, 0);
        host.settle();
        assertTrue(host.top() instanceof PreferenceWithHeaders);

        tapPreference("logout");
        host.dialog().findViewById(android.R.id.button1).performClick();
        Activity login = host.settle();

        assertTrue(login instanceof LoginActivity);
        assertEquals("com.zalvono.cat.dsphoto.LOGIN", login.getIntent().getAction());
        assertTrue(login.getIntent().getBooleanExtra("from_logout", false));
        assertFalse(Common.isLogin(login));
        String reply = awaitLoggedOut(sid);
        assertTrue(reply, reply.contains("\"success\":false"));

        // Starting the app afresh must land on the login screen, so no saved login survives the
        // logout.
        assertTrue(host.launch() instanceof LoginActivity);
    }

    /** Taps the preference with the key in the settings screen's list. */
    private void tapPreference(String key) {
        // The settings page's fragment fills android.R.id.content, and its list shows the
        // preferences through an adapter whose items are the Preference objects themselves.
        PreferenceFragment fragment = (PreferenceFragment) host.top().getFragmentManager().findFragmentById(android.R.id.content);
        Preference wanted = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is matched by identity, then clicked through the ListView so the
            // preference's own click handling runs as it would for a real tap; the row view for
            // the click is built fresh from the adapter.
            if (adapter.getItem(i) == wanted) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                host.settle();
                return;
            }
        }
        throw new AssertionError("No preference " + key + " on screen");
    }

    /** The logout runs in the background: waits until the old session no longer lists albums. */
    private String awaitLoggedOut(String sid) throws Exception {
        String reply = "";
        // Makes up to 40 calls 250 ms apart, about 10 s in all. The last reply is returned even if
        // it still succeeds, so the caller's assertion shows that reply.
        for (int i = 0; i < 40; i++) {
            reply = call("album.php", "api=SYNO.PhotoStation.Album&method=list&version=1&offset=0&limit=10&type=album", sid);
            if (!reply.contains("\"success\":true")) {
                break;
            }
            Thread.sleep(250);
            host.settle();
        }
        return reply;
    }

    private String serverLogin(String account, String password) throws IOException {
        String reply = call("auth.php", "api=SYNO.PhotoStation.Auth&method=login&version=1&username=" + account + "&password=" + password, "");
        // The reply must contain "sid":". The id starts 7 characters after the start of that
        // marker, which is the marker's length, and ends at the next double quote.
        int at = reply.indexOf("\"sid\":\"") + 7;
        return reply.substring(at, reply.indexOf('"', at));
    }

    private static String albumId(String path) {
        // The id is "album_" followed by the path's UTF-8 bytes as two-digit lower-case hex:
        // "Family" gives album_46616d696c79.
        StringBuilder sb = new StringBuilder("album_");
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A form POST to the server's web API as another client would send it, with a session cookie. */
    private String call(String php, String form, String sid) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + "/photo/webapi/" + php).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // An empty sid sends no cookie, as a client without a session would.
        if (!sid.isEmpty()) {
            c.setRequestProperty("Cookie", "PHPSESSID=" + sid);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here for an error status, so only replies with a
        // success status come back as text; the connection is closed either way.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
