/*
 * Hands Dagger the module's Cipher: each get() first takes a KeyStore from the key store provider,
 * passes it to providesCipher and returns what comes back. This factory keeps no instance of its
 * own, so any caching must come from the component around it.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.inject.Provider;

/**
 * Provider of the module's Cipher. A null from the module fails here.
 */
public final class FingerprintModule_ProvidesCipherFactory implements Factory<Cipher> {
  private final FingerprintModule module;

  private final Provider<KeyStore> keyStoreProvider;

  public FingerprintModule_ProvidesCipherFactory(FingerprintModule module, Provider<KeyStore> keyStoreProvider) {
    this.module = module;
    this.keyStoreProvider = keyStoreProvider;
  }

  @Override
  public Cipher get() {
    // A RuntimeException thrown by the module for a missing algorithm or padding passes through
    // here unchanged.
    return Preconditions.checkNotNull(
        module.providesCipher(keyStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cipher> create(FingerprintModule module, Provider<KeyStore> keyStoreProvider) {
    return new FingerprintModule_ProvidesCipherFactory(module, keyStoreProvider);
  }
}
