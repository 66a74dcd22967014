/*
 * Tests of the album list's search, driven through an AppHost and an AlbumScreen against a stub
 * photo server that a JUnit rule provides for each test. Each test logs in as the admin, opens
 * Search from the drawer and waits for titles to appear. The first test also checks the request
 * that the server received. The last test stops the server, so its results can only come from what
 * the download put on the phone.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.io.File;
import java.util.Collections;

/**
 * Search from the album list's drawer: online, the server's whole library by a keyword; offline,
 * the offline albums on the phone, with no server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    /**
     * Screenshots go under this folder; JUnit builds a new instance for each test, so every test
     * gets its own host and screen.
     */
    private final AppHost host = new AppHost(new File("target/screens/search"));
    /**
     * The screen drives the same host and server that the tests assert on.
     */
    private final AlbumScreen screen = new AlbumScreen(host, server);

    @Test
    public void searchFindsAlbumsAndPhotosAcrossTheLibraryAndOpensThem() throws Exception {
        server.photo("Kids Party/balloons.jpg", Color.RED);
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Family", "Holidays", "Kids Party");

        screen.drawer("Search");
        assertTrue(host.top() instanceof SearchActivity);
        screen.search("kids");
        // The album whose name matches and the photo deep in Family.
        screen.awaitTitles("Kids Party", "kids");
        // Keeps the last album list request the server received, so the search's request wins over
        // the listing made after login; if none arrived, list stays null and the next line throws
        // a NullPointerException.
        PhotoStubServer.Received list = null;
        for (PhotoStubServer.Received r : server.server().received()) {
            if (r.api.equals("SYNO.PhotoStation.Album") && r.method.equals("list")) {
                list = r;
            }
        }
        assertEquals("kids", list.params.get("keyword"));
        assertEquals("true", list.params.get("recursive"));

        screen.open("kids");
        assertTrue(host.top() instanceof PhotoActivity);
        // The returned screen text is also the failure message, so a mismatch shows what the photo
        // screen showed.
        String shown = host.awaitText("kids", "1 / 1");
        assertTrue(shown, shown.contains("1 / 1"));
        // Back returns to the results, and opening the album lists the photo added at the start.
        host.back();
        screen.open("Kids Party");
        screen.awaitTitles("balloons");
    }

    @Test
    public void aSearchWithoutMatchShowsTheEmptyState() throws Exception {
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Family", "Holidays");
        screen.drawer("Search");
        screen.search("zebra");
        host.awaitText("\"zebra\"");
        // Polls at most 120 times at 250 ms, about 30 seconds, and settles the host between sleeps
        // so the search can finish; it stops as soon as the empty view is visible.
        for (int i = 0; i < 120 && host.view(R.id.empty_container).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertEquals(View.VISIBLE, host.view(R.id.empty_container).getVisibility());
        assertEquals(Collections.emptyList(), screen.titles());
    }

    @Test
    public void offlineSearchFindsItemsOfTheOfflineAlbumsWithoutTheServer() throws Exception {
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Family", "Holidays");
        // Family's kids photo goes to the offline albums, as the select mode's download does.
        screen.open("Family");
        screen.awaitTitles("Birthday", "kids");
        screen.select("kids");
        screen.actionMenu(R.id.menu_download_to_offline);
        // Logging out and stopping the stub leaves only what the download stored on the phone.
        host.back();
        host.logOut();
        server.server().stop();

        // From the login screen to the offline albums, and search there.
        host.click(R.id.login_offline);
        screen.awaitTitles("Family");
        screen.drawer("Search");
        // A partial keyword, "kid", is enough to match "kids".
        screen.search("kid");
        screen.awaitTitles("kids");
        screen.open("kids");
        assertTrue(host.top() instanceof PhotoActivity);
        String shown = host.awaitText("kids", "1 / 1");
        assertTrue(shown, shown.contains("1 / 1"));
    }
}
