package com.zalvono.sylib.passcode.fingerprint;

import android.app.FragmentManager;

/**
 * The helper for devices without the fingerprint API (before API 23): fingerprints are never
 * supported, so the passcode is always typed.
 */
public class DummyFingerprintHelper implements FingerprintHelperInterface {
    @Override
    public boolean isSupportFingerprint() {
        return false;
    }

    @Override
    public boolean isAlreadyShowFingerprint(FragmentManager fragmentManager) {
        return false;
    }

    @Override
    public void tryToShowFingerprint(FragmentManager fragmentManager) {
    }
}
