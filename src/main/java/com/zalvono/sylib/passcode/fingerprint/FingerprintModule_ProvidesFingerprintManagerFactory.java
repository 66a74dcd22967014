/*
 * Supplies Dagger with the FingerprintManager. Each get() asks the context provider for a Context
 * and passes it to providesFingerprintManager, whose system-service lookup comes back null on a
 * device without the fingerprint service.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provider of the module's FingerprintManager. May give null: the method is @Nullable, so no null check is made.
 */
public final class FingerprintModule_ProvidesFingerprintManagerFactory implements Factory<FingerprintManager> {
  private final FingerprintModule module;

  private final Provider<Context> contextProvider;

  public FingerprintModule_ProvidesFingerprintManagerFactory(FingerprintModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FingerprintManager get() {
    // Callers have to handle null, as FingerprintUiHelper.isFingerprintAuthAvailable does by
    // testing the manager before any other call.
    return module.providesFingerprintManager(contextProvider.get());
  }

  public static Factory<FingerprintManager> create(FingerprintModule module, Provider<Context> contextProvider) {
    return new FingerprintModule_ProvidesFingerprintManagerFactory(module, contextProvider);
  }
}
