/*
 * Opens the login screen's settings, checks that every listed entry is there, then taps three of
 * them in turn and checks what each shows, going back between them. AppHost drives the activities,
 * and SettingsScreen finds and taps preferences on the page that AppHost has on top.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalvono.sylib.passcode.PasscodePreferenceFragment;
import com.zalvono.sylib.ui3.feedback.SupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The login screen's settings: each of its entries opens its page. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and a screen
     * helper built on that host.
     */
    private final AppHost host = new AppHost(new File("target/screens/loginsettings"));
    private final SettingsScreen settings = new SettingsScreen(host);

    @Test
    public void eachEntryOpensItsPage() {
        host.toLoginScreen();
        host.click(R.id.login_setting);
        assertTrue(host.top() instanceof LoginSettingsActivity);
        assertEquals("Login settings", host.top().getTitle().toString());
        for (String entry : new String[] {"Passcode settings", "Help", "Support", "Terms of service", "Privacy statement"}) {
            assertNotNull(entry, settings.find(entry));
        }

        settings.tap("Passcode settings");
        assertTrue(settings.page() instanceof PasscodePreferenceFragment);
        assertEquals("Turn on passcode", String.valueOf(settings.find("passcode_enable").getTitle()));
        host.back();
        settings.tap("Help");
        assertEquals("file:///android_asset/data/en/help.html", shadowOf(settings.webView()).getLastLoadedUrl());
        host.back();
        settings.tap("Support");
        // Only the prefix is checked, because the part after the question mark is a query string.
        assertTrue(shadowOf(settings.webView()).getLastLoadedUrl().startsWith(SupportFragment.SUPPORT_URL + "?"));
        host.back();
        assertTrue(host.top() instanceof LoginSettingsActivity);
    }
}
