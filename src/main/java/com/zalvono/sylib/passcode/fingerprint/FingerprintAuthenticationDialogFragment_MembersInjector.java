/*
 * Writes a FingerprintUiHelperBuilder into a FingerprintAuthenticationDialogFragment's
 * mFingerprintUiHelperBuilder field. An injector instance does so from its provider in
 * injectMembers(). The static injectMFingerprintUiHelperBuilder() takes the value directly, and
 * that is the path both the fragment factory and DaggerFingerprintComponent use.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FingerprintAuthenticationDialogFragment_MembersInjector implements MembersInjector<FingerprintAuthenticationDialogFragment> {

  private final Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider;

  public FingerprintAuthenticationDialogFragment_MembersInjector(Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider) {
    this.mFingerprintUiHelperBuilderProvider = mFingerprintUiHelperBuilderProvider;
  }
  
  public static MembersInjector<FingerprintAuthenticationDialogFragment> create(Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider) {
      return new FingerprintAuthenticationDialogFragment_MembersInjector(mFingerprintUiHelperBuilderProvider);
  }
  
  @Override
  public void injectMembers(FingerprintAuthenticationDialogFragment instance) {
    // Calls the provider on every injection, so a reused injector may hand different fragments
    // different builders unless the provider caches.
    injectMFingerprintUiHelperBuilder(instance, mFingerprintUiHelperBuilderProvider.get());
  }

  public static void injectMFingerprintUiHelperBuilder(FingerprintAuthenticationDialogFragment instance, FingerprintUiHelper.FingerprintUiHelperBuilder mFingerprintUiHelperBuilder) {
    // Direct field write that needs same-package access. Null is stored as given, and any earlier
    // value is replaced.
    instance.mFingerprintUiHelperBuilder = mFingerprintUiHelperBuilder;
  }
}
