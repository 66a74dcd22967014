/*
 * Drives the support form reached from the login screen's settings against a local SupportSite.
 * Each test gets a fresh site, whose URL is written to the default preferences first. openForm
 * walks to the form, checks the loaded URL and confirms that the served page calls the bridge.
 * submit calls the bridge as the page's script would, and the tests then check the privacy dialog,
 * what the site received, and the messages for declined, offline and incomplete forms.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;

import com.zalvono.photostub.SupportSite;
import com.zalvono.sylib.ui3.feedback.JavascriptHandler;
import com.zalvono.sylib.ui3.feedback.SupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * The support form from the login screen's settings, against the stand-in support site. The host's
 * web view runs no script: the test calls the page's bridge (SYNOFeedback.submit) as its script does.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * The JSON the bridge receives; its email and description are later compared with the fields
     * the site receives.
     */
    private static final String FORM = "{\"name\":\"Ann\",\"email\":\"ann@example.com\",\"subject\":\"Slideshow\","
            + "\"description\":\"It stops after one photo.\"}";

    private final AppHost host = new AppHost(new File("target/screens/support"));
    private final SettingsScreen settings = new SettingsScreen(host);
    /**
     * Assigned in startSite and stopped in stopSite, so received() starts empty in each test.
     */
    private SupportSite site;

    @Before
    public void startSite() throws Exception {
        site = SupportSite.start(0);
        // commit writes synchronously, so the support URL is in place before any screen reads it;
        // openForm checks that the loaded URL starts with it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SupportFragment.PREF_SUPPORT_URL, site.getUrl()).commit();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    private WebView openForm() throws Exception {
        // The path a user takes: the login screen, its settings button, then the Support entry.
        host.toLoginScreen();
        host.click(R.id.login_setting);
        settings.tap("Support");
        WebView page = settings.webView();
        String url = shadowOf(page).getLastLoadedUrl();
        // Expects the site address followed by protocol_ver=1 and a lang parameter, with
        // platform=Android further in the query.
        assertTrue(url, url.startsWith(site.getUrl() + "?protocol_ver=1&lang=") && url.contains("&platform=Android&"));
        // Fetches the page over HTTP, since the host does not execute it, to confirm it calls the
        // bridge.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("SYNOFeedback.submit("));
        }
        return page;
    }

    /** What the page's script does on send: hands the form to the bridge, from the web view's thread. */
    private void submit(WebView page, String form) throws Exception {
        // The object the app registered under that interface name, as recorded by the web view's
        // shadow.
        JavascriptHandler bridge = (JavascriptHandler) shadowOf(page).getJavascriptInterface("SYNOFeedback");
        // The call runs on another thread, as a web view's bridge call does; join waits for it
        // before settle lets the main thread handle what it posted.
        Thread script = new Thread(() -> bridge.submit(form));
        script.start();
        script.join();
        host.settle();
    }

    @Test
    public void theFormIsSentAfterThePrivacyWarning() throws Exception {
        WebView page = openForm();
        submit(page, FORM);
        assertTrue(host.text(), host.text().contains("Your message and email address will be sent to the support team."));
        // The first submit only raises the warning dialog; nothing is sent until the positive
        // button is pressed.
        assertTrue(site.received().isEmpty());
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        // Polls up to 120 × 250 ms = 30 s, settling each pass so the app's posted work can finish.
        for (int i = 0; i < 120 && site.received().isEmpty(); i++) {
            Thread.sleep(250);
            host.settle();
        }
        Map<String, String> taken = site.received().get(0);
        assertEquals("ann@example.com", taken.get("email"));
        assertEquals("It stops after one photo.", taken.get("description"));
        // dev_info and app_version are fields the app adds beside the user's four.
        assertTrue(taken.get("dev_info").contains("Android"));
        assertTrue(taken.containsKey("app_version"));
    }

    @Test
    @Config(qualifiers = "fi")
    public void aLanguageThatTheSiteDoesNotHaveAsksForTheEnglishForm() throws Exception {
        WebView page = openForm();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("&lang=enu&"));
    }

    @Test
    public void declinedOrOfflineNothingIsSent() throws Exception {
        WebView page = openForm();
        submit(page, FORM);
        ((Button) host.dialog().findViewById(android.R.id.button2)).performClick();
        // Declining via the negative button must send nothing; settle runs its effects first.
        host.settle();

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline, so the second submit shows the
        // no-network message instead of sending.
        shadowOf(network).setActiveNetworkInfo(null);
        submit(page, FORM);
        assertTrue(host.text(), host.text().contains("No network connection."));
        // Half a second for a send that might have started to arrive before emptiness is checked.
        Thread.sleep(500);
        assertTrue(site.received().isEmpty());
    }

    @Test
    public void anIncompleteFormShowsTheError() throws Exception {
        WebView page = openForm();
        submit(page, "{\"name\":\"Ann\",\"email\":\"\",\"subject\":\"\",\"description\":\"\"}");
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        // Empty email, subject and description reach the site's error path; awaitText returns the
        // text shown.
        String shown = host.awaitText("An unknown error");
        assertTrue(shown, shown.contains("Error"));
        assertTrue(site.received().isEmpty());
    }
}
