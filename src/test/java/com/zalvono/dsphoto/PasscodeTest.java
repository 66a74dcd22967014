/*
 * Drives the passcode lock from the login screen's settings under Robolectric: turning it on with
 * the code typed twice, the prompt on returning from the background, changing the code, turning it
 * off, a one-minute expiry and fingerprint unlock. Codes are entered by tapping the keypad's digit
 * buttons, and the prompt text shows which step the lock is at. The fingerprint test installs
 * AndroidKeyStoreStandIn and fakes the fingerprint hardware through shadows. The After hook
 * uninstalls the key store so it does not carry into later tests.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.zalvono.sylib.passcode.PasscodeActivity;
import com.zalvono.sylib.passcode.PasscodeCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;

/** The passcode lock, set in the passcode settings: on, asked on return, change, off, fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    private final AppHost host = new AppHost(new File("target/screens/passcode"));
    private final SettingsScreen settings = new SettingsScreen(host);

    @After
    public void noKeyStore() {
        AndroidKeyStoreStandIn.uninstall();
    }

    private void openPasscodeSettings() {
        host.toLoginScreen();
        host.click(R.id.login_setting);
        settings.tap("Passcode settings");
    }

    private void type(String code) {
        for (char c : code.toCharArray()) {
            // Index i holds the button for digit i, so c - '0' maps '7' to 7. Any character that
            // is not a digit falls outside the array.
            int[] digits = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
                    R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};
            host.click(digits[c - '0']);
        }
    }

    private String prompt() {
        return ((TextView) host.view(R.id.textView_description)).getText().toString();
    }

    @Test
    public void turnOnAskOnReturnChangeAndTurnOff() {
        openPasscodeSettings();
        settings.tap("passcode_enable");
        assertEquals("Turn on passcode", prompt());
        type("1234");
        // After this mismatch a single further entry of 1234 finishes, so the first entry is kept
        // and only the confirmation is asked again.
        type("1243");
        assertTrue(host.top() instanceof PasscodeActivity);
        assertEquals("The passcodes do not match.", prompt());
        type("1234");
        assertFalse(host.top() instanceof PasscodeActivity);
        assertTrue(PasscodeCommon.getPasscodeEnable(host.top()));
        assertEquals("Turn off passcode", String.valueOf(settings.find("passcode_enable").getTitle()));

        // Back from the background (expiry "always"): the passcode is asked; a wrong one is refused.
        host.home();
        // home followed by comeBack sends the app to the background and brings it back, which
        // triggers the check under the default expiry.
        host.comeBack();
        assertTrue(host.top() instanceof PasscodeActivity);
        type("4321");
        assertEquals("Wrong passcode.", prompt());
        type("1234");
        assertFalse(host.top() instanceof PasscodeActivity);

        // Change: the old one first (a wrong one is refused), then the new one twice.
        settings.tap("passcode_change");
        // The old code is asked first, and 1111 is refused before 1234 is accepted. 5678 is then
        // entered twice.
        type("1111");
        assertEquals("Wrong passcode.", prompt());
        type("1234");
        type("5678");
        type("5678");
        assertFalse(host.top() instanceof PasscodeActivity);

        // Turning it off asks for the new one; then a return asks nothing.
        settings.tap("passcode_enable");
        // Turning the lock off asks for the current code. 1234 is now stale, so only 5678 turns it
        // off.
        type("1234");
        assertEquals("Wrong passcode.", prompt());
        type("5678");
        assertFalse(PasscodeCommon.getPasscodeEnable(host.top()));
        assertEquals("Turn on passcode", String.valueOf(settings.find("passcode_enable").getTitle()));
        host.home();
        assertFalse(host.comeBack() instanceof PasscodeActivity);
    }

    @Test
    public void withAnExpiryTimeAQuickReturnIsNotAsked() {
        openPasscodeSettings();
        settings.tap("passcode_enable");
        type("1234");
        type("1234");
        // With a one-minute expiry, an immediate return is still inside the window, so no prompt
        // appears.
        settings.tap("passcode_expiration").choose("After 1 minute");
        host.home();
        assertFalse(host.comeBack() instanceof PasscodeActivity);
    }

    @Test
    public void anEnrolledFingerprintUnlocks() {
        // A device with a secure lock screen, an enrolled finger and its key store.
        AndroidKeyStoreStandIn.install();
        // The fingerprint feature, detected hardware, one enrolled finger and a secure keyguard
        // are all set before the settings open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setIsHardwareDetected(true);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        openPasscodeSettings();
        settings.tap("passcode_enable");
        type("1234");
        type("1234");
        assertNotNull(settings.find("passcode_fingerprint_enable"));
        settings.tap("passcode_fingerprint_enable");
        assertTrue(PasscodeCommon.getFingerprintEnable(host.top()));

        host.home();
        host.comeBack();
        assertTrue(host.top() instanceof PasscodeActivity);
        assertTrue(host.text(), host.text().contains("Touch the sensor"));
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).authenticationSucceeds();
        host.settle();
        assertFalse(host.top() instanceof PasscodeActivity);
    }
}
