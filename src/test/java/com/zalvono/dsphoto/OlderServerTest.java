package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.CgiConnectionManager;
import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * An older server without the web API (the stand-in in its --cgi mode): the login probe finds no
 * query.php, so every job runs through net/CgiConnectionManager on the /photo/mApp/* pages.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderServerTest {
    @Rule
    public final PhotoServer server = new PhotoServer(false, true);

    private final AppHost host = new AppHost(new File("target/screens/older"));

    @Test
    public void adminUserAndGuestLogInAndOutAndAWrongPasswordIsRefused() throws Exception {
        host.toLoginScreen();
        Activity screen = host.logIn(server.address(), PhotoServer.USER, "wrong", false);
        assertTrue(screen instanceof LoginActivity);
        assertTrue(host.text(), host.text().contains(screen.getString(R.string.login_error_account)));
        assertFalse(Common.isLogin(screen));
        host.dialog().findViewById(android.R.id.button1).performClick();
        host.settle();

        String[][] accounts = {{PhotoServer.ADMIN, PhotoServer.ADMIN_PASS}, {PhotoServer.USER, PhotoServer.USER_PASS}, {"", ""}};
        for (String[] account : accounts) {
            assertTrue(account[0], host.logIn(server.address(), account[0], account[1], false) instanceof AlbumListActivity);
            host.awaitText("Family", "Holidays");
            AbsConnectionManager cm = AbsConnectionManager.getInstance();
            assertTrue(cm instanceof CgiConnectionManager);
            assertEquals(account[0].equals(PhotoServer.ADMIN), cm.isAdmin());
            assertEquals(account[0].isEmpty(), cm.getSessionId().isEmpty());
            PhotoStubServer.Received list = last("get_root_album_list.php", "");
            assertEquals(account[0], list.user);
            assertTrue(host.logOut() instanceof LoginActivity);
            assertFalse(Common.isLogin(host.top()));
        }
        assertEquals(3, server.server().received().stream().filter(r -> r.method.equals("logout")).count());
    }

    /** A server that has moved on to the new app has neither page: the dialog leads to the store. */
    @Test
    public void aServerThatMovedOnLeadsToTheStore() throws Exception {
        HttpServer moved = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        moved.createContext("/", ex -> {
            byte[] page = "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        moved.start();
        try {
            host.toLoginScreen();
            Activity screen = host.logIn("127.0.0.1:" + moved.getAddress().getPort(), PhotoServer.USER, PhotoServer.USER_PASS, false);
            assertTrue(screen instanceof LoginActivity);
            assertTrue(host.text(), host.text().contains(screen.getString(R.string.str_check_migrated_to_photos_desc)));
            host.dialog().findViewById(android.R.id.button1).performClick();
            host.settle();
            Intent store = host.outside().get(host.outside().size() - 1);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.zalvono.projectkailash", store.getDataString());
            assertFalse(Common.isLogin(host.top()));
        } finally {
            moved.stop(0);
        }
    }

    /** The last request to the page (with the action, if one is given). */
    private PhotoStubServer.Received last(String page, String action) {
        PhotoStubServer.Received found = null;
        for (PhotoStubServer.Received r : server.server().received()) {
            if (r.api.equals(page) && (action.isEmpty() || r.method.equals(action))) {
                found = r;
            }
        }
        assertNotNull(page, found);
        return found;
    }
}
