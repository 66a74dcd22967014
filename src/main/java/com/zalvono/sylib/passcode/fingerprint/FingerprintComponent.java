package com.zalvono.sylib.passcode.fingerprint;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Injects a {@link FingerprintHelper} with what {@link FingerprintModule} provides (implemented by
 * {@link DaggerFingerprintComponent}).
 */
@Singleton
@Component(modules = FingerprintModule.class)
public interface FingerprintComponent {
    void inject(FingerprintHelper fingerprintHelper);
}
