/*
 * Supplies Dagger with the KeyguardManager. Each get() fetches a Context from the context provider
 * and passes it to providesKeyguardManager, which looks the manager up as a system service of that
 * Context.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provider of the module's KeyguardManager. May give null: the method is @Nullable, so no null check is made.
 */
public final class FingerprintModule_ProvidesKeyguardManagerFactory implements Factory<KeyguardManager> {
  private final FingerprintModule module;

  private final Provider<Context> contextProvider;

  public FingerprintModule_ProvidesKeyguardManagerFactory(FingerprintModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public KeyguardManager get() {
    // Whatever the lookup returns goes to the caller unchecked, null included, so any consumer
    // must test it before use.
    return module.providesKeyguardManager(contextProvider.get());
  }

  public static Factory<KeyguardManager> create(FingerprintModule module, Provider<Context> contextProvider) {
    return new FingerprintModule_ProvidesKeyguardManagerFactory(module, contextProvider);
  }
}
