/*
 * Builds a FingerprintHelper from seven providers. get() constructs it through
 * newFingerprintHelper() with a Context, then sets every dependency field through
 * FingerprintHelper_MembersInjector's static setters. Each get() asks every provider afresh, so
 * the providers decide whether helpers share objects. DaggerFingerprintComponent does not use this
 * class; it injects a helper the caller has already built.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import dagger.internal.Factory;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.inject.Provider;

public final class FingerprintHelper_Factory implements Factory<FingerprintHelper> {
  private final Provider<Context> mContextProvider;
  private final Provider<KeyguardManager> mKeyguardManagerProvider;
  private final Provider<FingerprintManager> mFingerprintManagerProvider;
  private final Provider<KeyGenerator> mKeyGeneratorProvider;
  /**
   * Unlike the other providers, this one supplies a whole fragment, whereas the component builds
   * and injects a fragment itself.
   */
  private final Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider;
  private final Provider<Cipher> mCipherProvider;
  private final Provider<KeyStore> mKeyStoreProvider;
  
  /**
   * Stores the providers only; none of them is called until get().
   */
  public FingerprintHelper_Factory(Provider<Context> mContextProvider, Provider<KeyguardManager> mKeyguardManagerProvider, Provider<FingerprintManager> mFingerprintManagerProvider, Provider<KeyGenerator> mKeyGeneratorProvider, Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider, Provider<Cipher> mCipherProvider, Provider<KeyStore> mKeyStoreProvider) {  
    this.mContextProvider = mContextProvider;  
    this.mKeyguardManagerProvider = mKeyguardManagerProvider;  
    this.mFingerprintManagerProvider = mFingerprintManagerProvider;  
    this.mKeyGeneratorProvider = mKeyGeneratorProvider;  
    this.mFingerprintFragmentProvider = mFingerprintFragmentProvider;  
    this.mCipherProvider = mCipherProvider;  
    this.mKeyStoreProvider = mKeyStoreProvider;
  }
  
  @Override
  public FingerprintHelper get() {      
    // The context provider is called twice, once for the constructor and again for mContext, so
    // both hold the same object only if that provider returns one instance each time, as a
    // DoubleCheck-wrapped provider does.
    FingerprintHelper instance = newFingerprintHelper(mContextProvider.get());
    // Field injection runs after construction, so any value the constructor gave mContext is
    // overwritten here.
    FingerprintHelper_MembersInjector.injectMContext(instance, mContextProvider.get());
    FingerprintHelper_MembersInjector.injectMKeyguardManager(instance, mKeyguardManagerProvider.get());
    FingerprintHelper_MembersInjector.injectMFingerprintManager(instance, mFingerprintManagerProvider.get());
    FingerprintHelper_MembersInjector.injectMKeyGenerator(instance, mKeyGeneratorProvider.get());
    FingerprintHelper_MembersInjector.injectMFingerprintFragment(instance, mFingerprintFragmentProvider.get());
    FingerprintHelper_MembersInjector.injectMCipher(instance, mCipherProvider.get());
    FingerprintHelper_MembersInjector.injectMKeyStore(instance, mKeyStoreProvider.get());
    return instance;
  }
  
  public static Factory<FingerprintHelper> create(Provider<Context> mContextProvider, Provider<KeyguardManager> mKeyguardManagerProvider, Provider<FingerprintManager> mFingerprintManagerProvider, Provider<KeyGenerator> mKeyGeneratorProvider, Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider, Provider<Cipher> mCipherProvider, Provider<KeyStore> mKeyStoreProvider) {    
    return new FingerprintHelper_Factory(mContextProvider, mKeyguardManagerProvider, mFingerprintManagerProvider, mKeyGeneratorProvider, mFingerprintFragmentProvider, mCipherProvider, mKeyStoreProvider);
  }

  /** Proxies {@link FingerprintHelper#FingerprintHelper(Context)} */  
  public static FingerprintHelper newFingerprintHelper(Context context) {    
    return new FingerprintHelper(context);
  }
}
