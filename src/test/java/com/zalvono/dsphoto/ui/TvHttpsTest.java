/*
 * Checks that a TV login over HTTPS works once HTTPS is turned on in the login settings and the
 * server's certificate is accepted. The server rule is built with true, and every step goes
 * through one AppHost whose top activity supplies the strings. The test reuses the launchTv, click
 * and logIn helpers from TvAppTest.
 */
package com.zalvono.dsphoto.ui;

import static org.junit.Assert.assertTrue;

import com.zalvono.dsphoto.AppHost;
import com.zalvono.dsphoto.PhotoServer;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.login.LoginActivity;
import com.zalvono.dsphoto.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Logging in over HTTPS from the TV: the login settings turn it on, and the server's certificate is accepted once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvHttpsTest {
    @Rule
    public final PhotoServer server = new PhotoServer(true);

    private final AppHost host = new AppHost(new File("target/screens/tv-test"));

    @Test
    public void logsInOverHttpsAfterTheCertificateIsAccepted() throws Exception {
        TvAppTest.launchTv(host);
        host.click(R.id.login);
        host.click(R.id.settings);
        TvAppTest.click(host, host.top().getString(R.string.settings_https));
        // Limiting the search to the guided step's sub list picks this "On" rather than any other
        // view on the screen that shows the same text.
        TvAppTest.click(host, R.id.guidedactions_sub_list, host.top().getString(R.string.on));
        // The two backs leave the settings step and then the login screen, because logIn starts
        // from the welcome screen by clicking its login button.
        host.back();
        host.back();
        // On the first attempt the certificate is not yet accepted, so the screen after login is a
        // guided step rather than the browse screen.
        assertTrue(TvAppTest.logIn(host, server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS) instanceof GuidedStepActivity);
        String replaced = host.top().getString(R.string.error_certificate_is_replaced);
        assertTrue(host.awaitText(replaced).contains(replaced));
        // Only after Yes does the login go on to MainActivity.
        TvAppTest.click(host, host.top().getString(R.string.str_yes));
        assertTrue(host.awaitAnswer(LoginActivity.class) instanceof MainActivity);
        assertTrue(host.awaitText("Family").contains("Holidays"));
    }
}
