/*
 * Supplies Dagger with a KeyStore of the Android key store type by calling providesKeystore on the
 * held module at each get(). The instance comes back unloaded, so load must be called before keys
 * are read, as initCipher does.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.security.KeyStore;

/**
 * Provider of the module's KeyStore. A null from the module fails here.
 */
public final class FingerprintModule_ProvidesKeystoreFactory implements Factory<KeyStore> {
  private final FingerprintModule module;

  public FingerprintModule_ProvidesKeystoreFactory(FingerprintModule module) {
    this.module = module;
  }

  @Override
  public KeyStore get() {
    return Preconditions.checkNotNull(
        module.providesKeystore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KeyStore> create(FingerprintModule module) {
    return new FingerprintModule_ProvidesKeystoreFactory(module);
  }
}
