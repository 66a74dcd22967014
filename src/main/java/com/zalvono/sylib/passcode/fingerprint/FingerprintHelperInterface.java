package com.zalvono.sylib.passcode.fingerprint;

import android.app.FragmentManager;

/**
 * Unlocking the passcode screen with a fingerprint: {@link FingerprintHelper} on devices that can,
 * {@link DummyFingerprintHelper} on the others.
 */
public interface FingerprintHelperInterface {
    /**
     * @return whether the device can unlock by fingerprint now (hardware, an enrolled fingerprint
     * and a secure lock screen).
     */
    boolean isSupportFingerprint();

    /**
     * @return whether the fingerprint dialog is already shown in this fragment manager.
     */
    boolean isAlreadyShowFingerprint(FragmentManager fragmentManager);

    /**
     * Shows the fingerprint dialog if fingerprints can be used; otherwise the passcode is typed.
     */
    void tryToShowFingerprint(FragmentManager fragmentManager);
}
