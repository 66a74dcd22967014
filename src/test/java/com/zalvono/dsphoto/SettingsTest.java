/*
 * Drives the settings pages as a user does, through SettingsScreen and AppHost, against
 * PhotoServer rules, and checks three things: each choice's summary on the page, what Common and
 * AbsConnectionManager read back, and the cache page's measuring, limit and clearing. Two rules
 * supply an HTTPS server and a plain one. Each test first reaches the album list, by logging in or
 * by building the activity directly, and then taps entries by key. Results that arrive in the
 * background are awaited by polling, with settle between tries. openFromDrawer needs the album
 * list on screen, and choose, enter and ok need a dialog already open.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.Preference;
import android.widget.Button;

import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The settings page from the album list's drawer, and its cache page. Native graphics: the album
 * list's thumbnails load (into the cache) only in a visible window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The HTTPS server, built with true. The remote-player port entry depends on it: the last test
     * finds no such entry on the plain server.
     */
    @Rule
    public final PhotoServer https = new PhotoServer(true);
    /**
     * Plain-HTTP server, used by the download-rights test after its data file is rewritten.
     */
    @Rule
    public final PhotoServer server = new PhotoServer();

    /**
     * Screenshots go under this folder; JUnit makes a new instance per test, so each test gets its
     * own host.
     */
    private final AppHost host = new AppHost(new File("target/screens/settings"));
    /**
     * Shares the host, so every tap lands on the host's top activity.
     */
    private final SettingsScreen settings = new SettingsScreen(host);

    /**
     * Logs in with the fourth argument true, then taps the positive button of the dialog the login
     * leaves on screen; only then does LoginActivity hand over to the album list, which must show
     * its albums before a test opens the drawer.
     */
    private void logInTrusting(PhotoServer nas, String account, String password) throws Exception {
        host.toLoginScreen();
        host.logIn(nas.address(), account, password, true);
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        host.settle();
        assertTrue(host.awaitAnswer(LoginActivity.class) instanceof AlbumListActivity);
        host.awaitText("Family", "Holidays");
        host.screenshot("albums");
    }

    /**
     * Sets every choice, checks the summaries, checks the values the app's code reads, then
     * measures, limits and clears the cache.
     */
    @Test
    public void choicesAreKeptAndUsedAndTheCacheCanBeCleared() throws Exception {
        logInTrusting(https, PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        settings.openFromDrawer();
        settings.tap("download_quality").choose("Original");
        settings.tap("share_quality").choose("Original");
        settings.tap("play_quality").choose("Fast loading");
        settings.tap("slide_show_interval").choose("5 sec");
        settings.tap("display_order").choose("Random");
        // 70000 is above the highest TCP port, 65535. The next line checks that the summary still
        // shows the earlier 80, so the value was refused rather than stored.
        settings.tap("remote_player_http_port").enter("70000");
        assertEquals("80", String.valueOf(settings.find("remote_player_http_port").getSummary()));
        settings.tap("remote_player_http_port").enter("8080");
        host.screenshot("settings");

        // Pairs of key and expected summary, checked after all the choices, so a later choice that
        // overwrote an earlier one would show up here.
        for (String[] shown : new String[][] {{"download_quality", "Original"}, {"share_quality", "Original"},
                {"play_quality", "Fast loading"}, {"slide_show_interval", "5 sec"}, {"display_order", "Random"},
                {"remote_player_http_port", "8080"}}) {
            assertEquals(shown[1], String.valueOf(settings.find(shown[0]).getSummary()));
        }
        // What the jobs read: downloads and shares take the original, playback the fast size, the
        // slideshow 5 s in random order, and media URLs for the players go over http on 8080.
        Context app = host.top();
        assertEquals("original", Common.getDownloadQuality(app));
        assertEquals("original", Common.getShareQuality(app));
        // "Fast loading" is read back as 2.
        assertEquals(2, Common.getLargeThumbType(app));
        // "5 sec" is read back in milliseconds: 5 × 1000 = 5000.
        assertEquals(5000, Common.getSlideInterval(app));
        assertEquals(Common.SlideOrder.RANDOM, Common.getSlideOrder(app));
        assertEquals("http://127.0.0.1:8080/photo/webapi/download.php",
                AbsConnectionManager.tryGetHttpUrl(app, "https://" + https.address() + "/photo/webapi/download.php"));

        // The cache page: used size, a new limit, and clear.
        settings.tap("cache_management");
        // On failure the message names the activity class actually on top.
        assertTrue(host.top().getClass().getName(), host.top() instanceof com.zalvono.dsphoto.activities.PreferenceCacheActivity);
        String used = awaitUsage();
        // Non-zero because the album list's thumbnails were loaded into the cache during login
        // (native graphics).
        assertNotEquals("0 B", used);
        settings.tap("cache_limit").choose("1 GB");
        assertEquals("1 GB", String.valueOf(settings.find("cache_limit").getSummary()));
        // Clearing asks first; ok taps the dialog's positive button.
        settings.tap("clear_cache").ok();
        awaitUsage();
        // Fresco clears its disk caches in the background, so the page may measure before it is
        // done: the page opened again measures the cleared cache.
        host.idle(1000);
        // Back to the settings page, so the next tap opens the cache page fresh and it measures
        // again.
        host.back();
        settings.tap("cache_management");
        String cleared = awaitUsage();
        host.screenshot("cache");
        // The message shows the size before and after, e.g. "2 MB -> 0 B".
        assertEquals(used + " -> " + cleared, "0 B", cleared);
    }

    /**
     * A large landscape screen, where the settings use their headers layout.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheGeneralPageComesBackAfterTheAppWasEnded() {
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity open Prefs2Fragment directly.
        Intent general = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferenceWithHeaders.Prefs2Fragment.class.getName());
        ActivityController<PreferenceWithHeaders> before = Robolectric.buildActivity(PreferenceWithHeaders.class, general).setup();
        Bundle saved = new Bundle();
        before.saveInstanceState(saved);
        // The app's process ends in the background; the page is made again from what it saved.
        PreferenceWithHeaders.prefs = null;
        PreferenceWithHeaders after = Robolectric.buildActivity(PreferenceWithHeaders.class, general).setup(saved).get();
        // Passes if any of the restored fragments is Prefs2Fragment.
        assertTrue(after.getFragmentManager().getFragments().stream().anyMatch(page -> page instanceof PreferenceWithHeaders.Prefs2Fragment));
    }

    @Test
    public void theStatusRowShowsTheLastLoginErrorAndATapAsksAgain() throws Exception {
        logInTrusting(https, PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        settings.openFromDrawer();
        // No login error yet, so the page has no status row and find returns null.
        assertNull(settings.find("status"));
        host.back();
        // The NAS comes back at the same address with another certificate: on return to the app
        // the session check meets it; the question is declined.
        int port = https.server().getPort();
        https.server().stop();
        PhotoStubServer replaced = PhotoStubServer.start(https.root(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS,
                PhotoServer.USER, PhotoServer.USER_PASS, true, port);
        try {
            host.home();
            host.comeBack();
            assertTrue(host.awaitText("The server certificate has changed").contains("The server certificate has changed"));
            ((Button) host.dialog().findViewById(android.R.id.button2)).performClick();
            host.settle();

            settings.openFromDrawer();
            Preference status = settings.find("status");
            assertTrue(String.valueOf(status.getSummary()), String.valueOf(status.getSummary()).contains("certificate"));
            // Tapping the row raises the question again; after back it is on screen, and button1
            // accepts it.
            settings.tap("status");
            host.back();
            assertTrue(host.text(), host.text().contains("The server certificate has changed"));
            ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
            host.settle();
            settings.openFromDrawer();
            // Once accepted, the status row is gone.
            assertNull(settings.find("status"));
        } finally {
            // Stops the replacement server even when an assertion fails; the rule's own server was
            // already stopped above.
            replaced.stop();
        }
    }

    @Test
    public void withoutTheOriginalDownloadRightDownloadAndShareAreLocked() throws Exception {
        // The server's data file turns off downloads for users; restart makes it read the file.
        java.nio.file.Files.write(new File(server.root(), ".photostub.json").toPath(),
                "{\"users_download\": false}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server.restart();
        host.toLoginScreen();
        // false: no certificate step over plain HTTP, and logIn returns the activity that follows.
        assertTrue(host.logIn(server.address(), PhotoServer.USER, PhotoServer.USER_PASS, false) instanceof AlbumListActivity);
        settings.openFromDrawer();
        for (String key : new String[] {"download_quality", "share_quality"}) {
            assertFalse(key, settings.find(key).isEnabled());
            assertEquals("Optimized", String.valueOf(settings.find(key).getSummary()));
        }
        // Without HTTPS, media URLs need no switch: no remote player entries.
        assertNull(settings.find("remote_player_http_port"));
    }

    /**
     * Polls up to 120 times, 250 ms apart (about 30 s), while the summary reads "Calculating...".
     * It returns whatever the summary says then, so a timeout shows up as a failed assertion on
     * that text.
     */
    private String awaitUsage() throws InterruptedException {
        for (int i = 0; i < 120 && "Calculating...".contentEquals(settings.find("cache_usage").getSummary()); i++) {
            Thread.sleep(250);
            host.settle();
        }
        return String.valueOf(settings.find("cache_usage").getSummary());
    }
}
