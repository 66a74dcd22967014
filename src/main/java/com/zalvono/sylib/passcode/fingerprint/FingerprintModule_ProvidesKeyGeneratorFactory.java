/*
 * Supplies Dagger with an AES KeyGenerator from the Android key store provider, by calling
 * providesKeyGenerator on the held module at each get(). It depends on no other binding, so create
 * takes only the module.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.crypto.KeyGenerator;

/**
 * Provider of the module's KeyGenerator. A null from the module fails here.
 */
public final class FingerprintModule_ProvidesKeyGeneratorFactory implements Factory<KeyGenerator> {
  private final FingerprintModule module;

  public FingerprintModule_ProvidesKeyGeneratorFactory(FingerprintModule module) {
    this.module = module;
  }

  @Override
  public KeyGenerator get() {
    // A missing algorithm or provider surfaces earlier, as the module's RuntimeException.
    return Preconditions.checkNotNull(
        module.providesKeyGenerator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KeyGenerator> create(FingerprintModule module) {
    return new FingerprintModule_ProvidesKeyGeneratorFactory(module);
  }
}
