/*
 * Drives the app through AppHost and SettingsScreen to check that the help page opens from the
 * login screen's help button and, after logging in, from the settings drawer, and that the terms
 * and privacy entries send intents out of the app; the help page is checked by the URL its web
 * view last loaded.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;

/** The help page, from the login screen's help and from the settings; the terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * The asset URL the help web view must load; the first test also reads this asset to check its
     * heading.
     */
    private static final String HELP = "file:///android_asset/data/en/help.html";

    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/help"));
    private final SettingsScreen settings = new SettingsScreen(host);

    @Test
    public void theHelpPageOpensFromTheLoginScreenAndFromTheSettings() throws Exception {
        host.toLoginScreen();
        host.click(R.id.login_help);
        // The login screen's help button opens the settings screen, not the page itself, so Help
        // is tapped next.
        assertTrue(host.top() instanceof PreferenceWithHeaders);
        settings.tap("Help");
        assertEquals("Help", host.top().getTitle().toString());
        assertEquals(HELP, shownPage());
        // The shadow records only the URL, so the asset is read directly to prove it holds the
        // help heading.
        try (InputStream page = host.top().getAssets().open("data/en/help.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>Help</h1>"));
        }
        host.back();
        assertTrue(host.top() instanceof PreferenceWithHeaders);
        assertTrue(settings.find("Help") != null);
        host.back();

        assertTrue(host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, false) instanceof AlbumListActivity);
        settings.openFromDrawer().tap("Help");
        assertEquals(HELP, shownPage());
    }

    @Test
    public void termsAndPrivacyOpenInTheBrowser() {
        host.toLoginScreen();
        host.click(R.id.login_setting);
        settings.tap("terms");
        settings.tap("Privacy statement");
        // The outgoing intents are kept in tap order, so index 0 is the terms page and index 1 the
        // privacy page.
        assertEquals(2, host.outside().size());
        assertEquals("android.intent.action.VIEW", host.outside().get(0).getAction());
        assertEquals("https://www.acme-vendor.com.example/company/legal/terms_EULA", host.outside().get(0).getDataString());
        assertEquals("https://www.acme-vendor.com.example/company/legal/privacy", host.outside().get(1).getDataString());
    }

    /** The address that the page's web view loaded. */
    private String shownPage() {
        WebView web = settings.webView();
        // Robolectric's WebView shadow renders nothing; it only remembers the last URL passed to
        // it.
        return shadowOf(web).getLastLoadedUrl();
    }
}
