/*
 * Sets the seven package-visible dependency fields of a FingerprintHelper. An injector built with
 * providers fills them all in injectMembers(), calling each provider once per call. The static
 * setters instead write one field from a given value, and they are what FingerprintHelper_Factory
 * and DaggerFingerprintComponent call. Nothing here checks values, so a null provider result or
 * argument is stored as it is.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import dagger.MembersInjector;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.inject.Provider;

public final class FingerprintHelper_MembersInjector implements MembersInjector<FingerprintHelper> {
  private final Provider<Context> mContextProvider;
  private final Provider<KeyguardManager> mKeyguardManagerProvider;
  private final Provider<FingerprintManager> mFingerprintManagerProvider;
  private final Provider<KeyGenerator> mKeyGeneratorProvider;
  private final Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider;
  private final Provider<Cipher> mCipherProvider;
  private final Provider<KeyStore> mKeyStoreProvider;
  
  /**
   * Only keeps the providers; nothing is fetched until injectMembers().
   */
  public FingerprintHelper_MembersInjector(Provider<Context> mContextProvider, Provider<KeyguardManager> mKeyguardManagerProvider, Provider<FingerprintManager> mFingerprintManagerProvider, Provider<KeyGenerator> mKeyGeneratorProvider, Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider, Provider<Cipher> mCipherProvider, Provider<KeyStore> mKeyStoreProvider) {  
    this.mContextProvider = mContextProvider;  
    this.mKeyguardManagerProvider = mKeyguardManagerProvider;  
    this.mFingerprintManagerProvider = mFingerprintManagerProvider;  
    this.mKeyGeneratorProvider = mKeyGeneratorProvider;  
    this.mFingerprintFragmentProvider = mFingerprintFragmentProvider;  
    this.mCipherProvider = mCipherProvider;  
    this.mKeyStoreProvider = mKeyStoreProvider;
  }
  
  public static MembersInjector<FingerprintHelper> create(Provider<Context> mContextProvider, Provider<KeyguardManager> mKeyguardManagerProvider, Provider<FingerprintManager> mFingerprintManagerProvider, Provider<KeyGenerator> mKeyGeneratorProvider, Provider<FingerprintAuthenticationDialogFragment> mFingerprintFragmentProvider, Provider<Cipher> mCipherProvider, Provider<KeyStore> mKeyStoreProvider) {
      return new FingerprintHelper_MembersInjector(mContextProvider, mKeyguardManagerProvider, mFingerprintManagerProvider, mKeyGeneratorProvider, mFingerprintFragmentProvider, mCipherProvider, mKeyStoreProvider);
  }
  
  @Override
  public void injectMembers(FingerprintHelper instance) {
    // Fields are written in declaration order. A provider that throws stops injection partway, so
    // earlier fields keep their new values and later fields keep their previous ones.
    instance.mContext = mContextProvider.get();
    instance.mKeyguardManager = mKeyguardManagerProvider.get();
    instance.mFingerprintManager = mFingerprintManagerProvider.get();
    instance.mKeyGenerator = mKeyGeneratorProvider.get();
    // The fragment comes from its own provider here, whereas the component builds a new fragment
    // for each injection.
    instance.mFingerprintFragment = mFingerprintFragmentProvider.get();
    instance.mCipher = mCipherProvider.get();
    instance.mKeyStore = mKeyStoreProvider.get();
  }

  /**
   * Static setters overwrite the field unconditionally, so calling one after injectMembers()
   * replaces the injected value; each one needs same-package access to the field.
   */
  public static void injectMContext(FingerprintHelper instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMKeyguardManager(FingerprintHelper instance, KeyguardManager mKeyguardManager) {
    instance.mKeyguardManager = mKeyguardManager;
  }

  public static void injectMFingerprintManager(FingerprintHelper instance, FingerprintManager mFingerprintManager) {
    instance.mFingerprintManager = mFingerprintManager;
  }

  public static void injectMKeyGenerator(FingerprintHelper instance, KeyGenerator mKeyGenerator) {
    instance.mKeyGenerator = mKeyGenerator;
  }

  /**
   * Receives whichever fragment the caller built, and the helper stores a reference to it, so a
   * single fragment passed to two helpers is shared between them.
   */
  public static void injectMFingerprintFragment(FingerprintHelper instance, FingerprintAuthenticationDialogFragment mFingerprintFragment) {
    instance.mFingerprintFragment = mFingerprintFragment;
  }

  public static void injectMCipher(FingerprintHelper instance, Cipher mCipher) {
    instance.mCipher = mCipher;
  }

  public static void injectMKeyStore(FingerprintHelper instance, KeyStore mKeyStore) {
    // The component calls this setter last, passing the cached KeyStore whose provider was also
    // handed to the cipher factory.
    instance.mKeyStore = mKeyStore;
  }
}
