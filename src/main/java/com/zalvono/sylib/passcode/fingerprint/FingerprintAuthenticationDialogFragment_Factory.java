/*
 * Creates FingerprintAuthenticationDialogFragment instances for Dagger. get() builds a fragment
 * and sets its FingerprintUiHelperBuilder from the supplied provider. The static
 * newFingerprintAuthenticationDialogFragment() builds one with nothing set and leaves injection to
 * the caller, which is how DaggerFingerprintComponent uses it.
 */
package com.zalvono.sylib.passcode.fingerprint;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FingerprintAuthenticationDialogFragment_Factory implements Factory<FingerprintAuthenticationDialogFragment> {
  private final Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider;
  
  public FingerprintAuthenticationDialogFragment_Factory(Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider) {  
    this.mFingerprintUiHelperBuilderProvider = mFingerprintUiHelperBuilderProvider;
  }
  
  @Override
  public FingerprintAuthenticationDialogFragment get() {      
    // Each get() returns a new fragment and calls the builder provider once, so whether fragments
    // share a builder depends on that provider.
    FingerprintAuthenticationDialogFragment instance = new FingerprintAuthenticationDialogFragment();
    FingerprintAuthenticationDialogFragment_MembersInjector.injectMFingerprintUiHelperBuilder(instance, mFingerprintUiHelperBuilderProvider.get());
    return instance;
  }
  
  public static Factory<FingerprintAuthenticationDialogFragment> create(Provider<FingerprintUiHelper.FingerprintUiHelperBuilder> mFingerprintUiHelperBuilderProvider) {    
    return new FingerprintAuthenticationDialogFragment_Factory(mFingerprintUiHelperBuilderProvider);
  }

  /** Proxies {@link FingerprintAuthenticationDialogFragment#FingerprintAuthenticationDialogFragment()} */  
  public static FingerprintAuthenticationDialogFragment newFingerprintAuthenticationDialogFragment() {    
    return new FingerprintAuthenticationDialogFragment();
  }
}
