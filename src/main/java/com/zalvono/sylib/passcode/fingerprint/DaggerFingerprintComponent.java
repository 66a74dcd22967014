/*
 * Wires a FingerprintHelper's dependencies from a FingerprintModule using Dagger. The Builder must
 * receive a module before build() runs, and build() calls initialize() once to chain the module's
 * factories into providers. Each provider is wrapped by DoubleCheck, so it yields one shared
 * instance per component. inject() then fills the helper's fields through
 * FingerprintHelper_MembersInjector's static setters, pulling from those providers and adding a
 * newly built dialog fragment.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.inject.Provider;

public final class DaggerFingerprintComponent implements FingerprintComponent {
  /**
   * Providers are assigned only in initialize(), so they stay null until the constructor has run
   * it; each one is DoubleCheck-wrapped.
   */
  private Provider<Context> providesContextProvider;
  private Provider<KeyguardManager> providesKeyguardManagerProvider;
  private Provider<FingerprintManager> providesFingerprintManagerProvider;
  private Provider<KeyGenerator> providesKeyGeneratorProvider;
  private Provider<KeyStore> providesKeystoreProvider;
  private Provider<Cipher> providesCipherProvider;

  private DaggerFingerprintComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The context provider must exist before the keyguard and fingerprint manager providers, which
    // take it as an input; moving this line below them would hand their factories a still-null
    // field.
    this.providesContextProvider = DoubleCheck.provider(FingerprintModule_ProvidesContextFactory.create(builder.fingerprintModule));

    this.providesKeyguardManagerProvider = DoubleCheck.provider(FingerprintModule_ProvidesKeyguardManagerFactory.create(builder.fingerprintModule, providesContextProvider));

    this.providesFingerprintManagerProvider = DoubleCheck.provider(FingerprintModule_ProvidesFingerprintManagerFactory.create(builder.fingerprintModule, providesContextProvider));

    this.providesKeyGeneratorProvider = DoubleCheck.provider(FingerprintModule_ProvidesKeyGeneratorFactory.create(builder.fingerprintModule));

    this.providesKeystoreProvider = DoubleCheck.provider(FingerprintModule_ProvidesKeystoreFactory.create(builder.fingerprintModule));

    // Built after the keystore provider for the same reason: the cipher factory receives the
    // keystore provider, so that field must already be set.
    this.providesCipherProvider = DoubleCheck.provider(FingerprintModule_ProvidesCipherFactory.create(builder.fingerprintModule, providesKeystoreProvider));
  }

  @Override
  public void inject(FingerprintHelper fingerprintHelper) {
    injectFingerprintHelper(fingerprintHelper);
  }

  /**
   * Unlike the other dependencies, the fragment is not cached: each call attaches a fresh
   * FingerprintUiHelperBuilder built around the single cached FingerprintManager.
   */
  private FingerprintAuthenticationDialogFragment injectFingerprintAuthenticationDialogFragment(
      FingerprintAuthenticationDialogFragment instance) {
    FingerprintAuthenticationDialogFragment_MembersInjector.injectMFingerprintUiHelperBuilder(
        instance, 
        new FingerprintUiHelper.FingerprintUiHelperBuilder(providesFingerprintManagerProvider.get()));
    return instance;
  }

  /**
   * Sets fields in a fixed order. Every value except the fragment comes from a DoubleCheck
   * provider, so repeated inject() calls give each helper the same Context, managers,
   * KeyGenerator, Cipher and KeyStore but a new fragment.
   */
  private FingerprintHelper injectFingerprintHelper(FingerprintHelper instance) {
    FingerprintHelper_MembersInjector.injectMContext(instance, providesContextProvider.get());
    FingerprintHelper_MembersInjector.injectMKeyguardManager(instance, providesKeyguardManagerProvider.get());
    FingerprintHelper_MembersInjector.injectMFingerprintManager(instance, providesFingerprintManagerProvider.get());
    FingerprintHelper_MembersInjector.injectMKeyGenerator(instance, providesKeyGeneratorProvider.get());
    FingerprintHelper_MembersInjector.injectMFingerprintFragment(
        instance, 
        injectFingerprintAuthenticationDialogFragment(
            FingerprintAuthenticationDialogFragment_Factory.newFingerprintAuthenticationDialogFragment()));
    FingerprintHelper_MembersInjector.injectMCipher(instance, providesCipherProvider.get());
    FingerprintHelper_MembersInjector.injectMKeyStore(instance, providesKeystoreProvider.get());
    return instance;
  }

  public static final class Builder {
    private FingerprintModule fingerprintModule;
    
    private Builder() {
    }
    
    public FingerprintComponent build() {
      // Refuses to build without a module, since initialize() hands it to every factory.
      if (fingerprintModule == null) {
        throw new IllegalStateException(FingerprintModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerFingerprintComponent(this);
    }
    
    public Builder fingerprintModule(FingerprintModule fingerprintModule) {
      // Null is rejected at once by checkNotNull, which throws NullPointerException, so build()
      // sees a null module only if this setter was never called.
      this.fingerprintModule = Preconditions.checkNotNull(fingerprintModule);
      return this;
    }
  }
}
