/*
 * Tests the app's start chain under Robolectric through an AppHost. The first launch shows the
 * wizard and the agreement dialog. Agreeing and tapping start leads to the login screen, and
 * declining finishes the app. A second AppHost launched in the same test stands for a later start.
 * It sees the stored agreement and preferences, so it skips the wizard or meets the passcode lock
 * first. Robolectric resets the application and its preferences between test methods, so each test
 * begins as a fresh install.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.zalvono.sylib.passcode.PasscodeActivity;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

/** The start chain: launcher, first-run wizard, agreement, login screen, and the passcode lock. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final AppHost host = new AppHost(new File("target/screens/test"));

    private void agree() {
        // button1 is the dialog's positive button, so this is the user agreeing.
        Button agree = host.dialog().findViewById(android.R.id.button1);
        agree.performClick();
        host.settle();
    }

    private void assertLoginScreen() {
        assertTrue(host.top() instanceof LoginActivity);
        // The login screen counts as shown only when the address, account, password and HTTPS
        // fields are all visible.
        for (int id : new int[] {R.id.et_ip_address, R.id.et_account, R.id.et_password, R.id.cb_https}) {
            assertEquals(View.VISIBLE, host.view(id).getVisibility());
        }
    }

    @Test
    public void firstStartShowsWizardThenAgreementThenLogin() {
        Activity first = host.launch();
        assertTrue(first instanceof WizardActivity);
        assertNotNull("the agreement is asked", host.dialog());
        // The agreement is not recorded until the user taps agree.
        assertFalse(GDPRHelper.getAgreementInfo(first).isAgreed());

        agree();
        assertNull(host.dialog());
        assertTrue(GDPRHelper.getAgreementInfo(first).isAgreed());
        assertTrue(host.top() instanceof WizardActivity);

        host.click(R.id.start_now);
        assertLoginScreen();
        assertNull(host.dialog());
    }

    @Test
    public void laterStartGoesStraightToLogin() {
        host.launch();
        agree();
        host.click(R.id.start_now);

        // This second launch reuses the same application, so the agreement from the first run
        // still holds. The launch therefore goes from the splash screen straight to the login
        // screen.
        AppHost second = new AppHost(new File("target/screens/test"));
        second.launch();
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity"), second.visited());
        assertNull(second.dialog());
    }

    @Test
    public void backOnTheSplashStartsNothingAfterIt() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is taken through its whole lifecycle before the wait. Any start it had
        // scheduled would then have fired by the time of the check.
        splash.pause().stop().destroy();
        host.idle(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void decliningTheAgreementClosesTheApp() {
        host.launch();
        // button2 is the dialog's negative button, so the user declines.
        Button cancel = host.dialog().findViewById(android.R.id.button2);
        cancel.performClick();
        host.idle(100);
        assertTrue(host.top().isFinishing());
        assertFalse(GDPRHelper.getAgreementInfo(host.top()).isAgreed());
    }

    @Test
    public void passcodeIsAskedAtLaunchAndOpensTheApp() {
        host.launch();
        agree();
        host.click(R.id.start_now);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes the settings at once, before the second launch reads them.
        prefs.edit().putBoolean("passcode_enable", true).putString("passcode", "1357").commit();

        AppHost second = new AppHost(new File("target/screens/test"));
        second.launch();
        assertTrue(second.top() instanceof PasscodeActivity);
        // The code 1358 differs from the stored 1357 only in its last digit, so the lock must
        // compare every digit.
        for (int id : new int[] {R.id.number1, R.id.number3, R.id.number5, R.id.number8}) {
            second.click(id);
        }
        assertTrue("a wrong passcode keeps the lock", second.top() instanceof PasscodeActivity);
        // Entering the stored 1357 unlocks the app and leads to the login screen.
        for (int id : new int[] {R.id.number1, R.id.number3, R.id.number5, R.id.number7}) {
            second.click(id);
        }
        assertTrue(second.top() instanceof LoginActivity);
    }
}
