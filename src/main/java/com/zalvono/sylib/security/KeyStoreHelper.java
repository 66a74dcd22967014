package com.zalvono.sylib.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.zalvono.sylib.security.data.CipherData;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored secrets (passwords, sessions, passcode) with AES/GCM under a key named by an
 * alias. The key lives in the Android KeyStore where it offers AES keys (API 23 and later).
 * Where it does not (older devices, or a JVM test host such as Robolectric), a generated key is
 * kept in the app's private SharedPreferences instead.
 */
public class KeyStoreHelper {

    private static final String TAG = KeyStoreHelper.class.getSimpleName();

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String DEFAULT_ALIAS = "sylib.security.default";
    private static final String KEY_PREF_NAME = "sylib_security_keys";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_SIZE = 256;
    private static final int TAG_LENGTH_BITS = 128;

    private static KeyStoreHelper sDefaultInstance;

    private final Context mContext;
    private final String mAlias;
    private SecretKey mKey;

    public KeyStoreHelper(Context context, String alias) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        mAlias = alias;
    }

    /**
     * The default helper belongs to the application; a new application (as each Robolectric test
     * starts one) gets a new one, reading its own stored key.
     */
    public static synchronized void initDefaultSingleton(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sDefaultInstance == null || sDefaultInstance.mContext != appContext) {
            sDefaultInstance = new KeyStoreHelper(appContext, DEFAULT_ALIAS);
        }
    }

    public static synchronized KeyStoreHelper get(Context context) {
        initDefaultSingleton(context);
        return sDefaultInstance;
    }

    /**
     * Returns null for a null input or when encryption fails.
     */
    public CipherData encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return new CipherData(cipher.getIV(), data);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    /**
     * The encrypted text as a string, or null when encryption fails.
     */
    public String encryptAndEncode(String plainText) {
        CipherData cipherData = encrypt(plainText);
        return cipherData != null ? cipherData.getEncoded() : null;
    }

    /**
     * Returns fallback when the data is null or cannot be decrypted with this key.
     */
    public String decryptAsString(CipherData cipherData, String fallback) {
        if (cipherData == null) {
            return fallback;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, cipherData.getIv()));
            return new String(cipher.doFinal(cipherData.getData()), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Returns null when the string is not encrypted data of this key.
     */
    public String decryptAsString(String encoded) {
        return decryptAsString(CipherData.fromEncoded(encoded), null);
    }

    private synchronized SecretKey getKey() throws GeneralSecurityException {
        if (mKey == null) {
            KeyStore keyStore = getAndroidKeyStore();
            mKey = keyStore != null ? getAndroidKeyStoreKey(keyStore) : getPreferenceKey();
        }
        return mKey;
    }

    private static KeyStore getAndroidKeyStore() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            // no Android KeyStore on this host
            return null;
        }
    }

    private SecretKey getAndroidKeyStoreKey(KeyStore keyStore) throws GeneralSecurityException {
        KeyStore.Entry entry = keyStore.getEntry(mAlias, null);
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(mAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(KEY_SIZE)
                .build());
        return generator.generateKey();
    }

    private SecretKey getPreferenceKey() throws GeneralSecurityException {
        SharedPreferences prefs = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(mAlias, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(KEY_SIZE);
        SecretKey key = generator.generateKey();
        prefs.edit().putString(mAlias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
