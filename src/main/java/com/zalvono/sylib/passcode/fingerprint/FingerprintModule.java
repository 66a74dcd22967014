package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.annotation.Nullable;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The platform pieces of fingerprint unlock: the FingerprintManager and KeyguardManager, and a
 * Cipher whose key lives in the Android key store and may only be used once the user touched the
 * sensor. {@link FingerprintHelper} and the dialog reach them through {@link #get(Context)}, the
 * Dagger component through the providers.
 *
 * A device without fingerprint hardware (or a test runtime without the service) has no
 * FingerprintManager: it is null here and fingerprints count as not supported.
 */
@TargetApi(Build.VERSION_CODES.M)
@Module
public class FingerprintModule {
    private static final String TAG = FingerprintModule.class.getSimpleName();
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_NAME = "sylib_passcode_fingerprint";

    private static FingerprintModule sInstance;

    private final Context mContext;
    private Cipher mCipher;

    public static synchronized FingerprintModule get(Context context) {
        if (sInstance == null) {
            sInstance = new FingerprintModule(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public FingerprintModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    public Context providesContext() {
        return mContext;
    }

    /**
     * Null when the device has no fingerprint service.
     */
    @Provides
    @Singleton
    @Nullable
    public FingerprintManager providesFingerprintManager(Context context) {
        return context.getSystemService(FingerprintManager.class);
    }

    @Provides
    @Singleton
    @Nullable
    public KeyguardManager providesKeyguardManager(Context context) {
        return context.getSystemService(KeyguardManager.class);
    }

    @Provides
    @Singleton
    public KeyGenerator providesKeyGenerator() {
        try {
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
    }

    @Provides
    @Singleton
    public KeyStore providesKeystore() {
        try {
            return KeyStore.getInstance(KEY_STORE);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
    }

    /**
     * The cipher for the key kept in {@code keyStore}; {@link #initCipher()} gives it its key.
     */
    @Provides
    @Singleton
    public Cipher providesCipher(KeyStore keyStore) {
        try {
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
    }

    @Nullable
    public FingerprintManager getFingerprintManager() {
        return providesFingerprintManager(mContext);
    }

    @Nullable
    public KeyguardManager getKeyguardManager() {
        return providesKeyguardManager(mContext);
    }

    /**
     * Makes a new key that can only be used after a fingerprint was recognized, and sets up the
     * cipher to encrypt with it.
     *
     * @return false if that fails (no key store, no secure lock screen, ...); the passcode is typed
     * then.
     */
    public boolean initCipher() {
        try {
            KeyStore keyStore = providesKeystore();
            keyStore.load(null);
            KeyGenerator keyGenerator = providesKeyGenerator();
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();

            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            Cipher cipher = providesCipher(keyStore);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            mCipher = cipher;
            return true;
        } catch (Exception e) {
            Log.w(TAG, "initCipher failed", e);
            mCipher = null;
            return false;
        }
    }

    /**
     * The cipher set up by the last successful {@link #initCipher()}, or null.
     */
    @Nullable
    public Cipher getCipher() {
        return mCipher;
    }
}
