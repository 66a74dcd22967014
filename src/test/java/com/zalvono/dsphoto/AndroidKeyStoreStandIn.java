/*
 * Registers a JCA provider named "AndroidKeyStore" so that code asking for that key store, for an
 * AES key generator or for AES/CBC/PKCS7Padding finds them on a plain JVM. Its three service
 * classes share the static KEYS map: Generator puts each new key there under the spec's alias, and
 * Store reads, lists and deletes entries of that same map. Pkcs7Cipher hands every call to a
 * SunJCE AES/CBC/PKCS5Padding cipher. install has to run before the app first looks the provider
 * up, and it empties KEYS so that no key from an earlier test is still there.
 */
package com.zalvono.dsphoto;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Host stand-in for the device's Android key store, the "AndroidKeyStore" security provider that
 * a JVM lacks: its KeyStore holds the keys that its AES KeyGenerator makes under a
 * KeyGenParameterSpec's alias (in memory, for the test), and it serves the AES/CBC/PKCS7Padding
 * cipher that the device offers (PKCS#7 and PKCS#5 padding are the same for AES blocks).
 */
public final class AndroidKeyStoreStandIn extends Provider {
    /**
     * One map for all Store and Generator instances; as a ConcurrentHashMap it needs no locking
     * across threads, and it rejects a null alias with a NullPointerException.
     */
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        // The name must match what callers request and what uninstall removes.
        super("AndroidKeyStore", "1.0", "host stand-in of the Android key store");
        // The JCA builds these classes by reflection from their names, so each one is public,
        // static and has a public no-argument constructor.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        put("Cipher.AES/CBC/PKCS7Padding", Pkcs7Cipher.class.getName());
    }

    /** Installs the provider, with no keys, as the device has it. */
    static void install() {
        KEYS.clear();
        // Security.addProvider appends at the lowest priority and adds nothing if a provider with
        // this name is already installed; KEYS is still cleared in that case.
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    static void uninstall() {
        Security.removeProvider("AndroidKeyStore");
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * The date is the time of this call, not the time the key was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        /**
         * The password and chain are dropped; putting the same alias again replaces the key.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        /**
         * Iterates the live key set, so keys added or removed meanwhile may or may not show.
         */
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Storing and loading do nothing, so load(null, null) before first use succeeds and keys
         * live only in KEYS.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec mSpec;

        @Override
        protected void engineInit(SecureRandom random) {
            // Only a KeyGenParameterSpec gives the alias, so both size- and random-only inits are
            // refused.
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed");
            }
            mSpec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // Naming SunJCE keeps this lookup from landing on this provider's own
                // KeyGenerator.AES.
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                // A spec size of 0 or less, such as an unset one, gives a 128-bit key; a spec size
                // of 256 gives 256 bits.
                aes.init(mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 128);
                SecretKey key = aes.generateKey();
                // Stored under the alias so that a later KeyStore.getKey with it returns this key.
                KEYS.put(mSpec.getKeystoreAlias(), key);
                return key;
            } catch (GeneralSecurityException e) {
                // engineGenerateKey may not throw checked exceptions, so they are wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Pkcs7Cipher extends CipherSpi {
        private final Cipher mCbc;

        public Pkcs7Cipher() throws GeneralSecurityException {
            // PKCS5 padding on 16-byte AES blocks pads exactly as PKCS7 does, so the bytes match
            // the device's cipher.
            mCbc = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        }

        /**
         * The transformation is fixed when the cipher is built, so mode and padding requests
         * change nothing.
         */
        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return mCbc.getBlockSize(); }
        @Override protected int engineGetOutputSize(int inputLen) { return mCbc.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return mCbc.getIV(); }
        @Override protected AlgorithmParameters engineGetParameters() { return mCbc.getParameters(); }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            // On encryption without parameters SunJCE makes a random IV, which engineGetIV then
            // returns; decryption needs that IV passed back as parameters.
            mCbc.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            mCbc.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            mCbc.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return mCbc.update(input, offset, len);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException {
            return mCbc.update(input, offset, len, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            // Decryption with the wrong key or IV usually surfaces here as a BadPaddingException.
            return mCbc.doFinal(input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException,
                javax.crypto.BadPaddingException {
            return mCbc.doFinal(input, offset, len, output, outputOffset);
        }
    }
}
