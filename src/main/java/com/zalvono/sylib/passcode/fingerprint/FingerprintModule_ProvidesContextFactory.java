/*
 * Supplies the Context the module was built with: each get() calls providesContext on the module
 * held since construction. No lookup happens, so every call returns the same object.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider of the module's Context. A null from the module fails here.
 */
public final class FingerprintModule_ProvidesContextFactory implements Factory<Context> {
  private final FingerprintModule module;

  public FingerprintModule_ProvidesContextFactory(FingerprintModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // A module built with a null Context fails here with an exception rather than passing null on.
    return Preconditions.checkNotNull(
        module.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(FingerprintModule module) {
    return new FingerprintModule_ProvidesContextFactory(module);
  }
}
