package com.zalvono.sylib.syhttp3.cookieStore;

import android.content.Context;

import com.zalvono.sylib.security.KeyStoreHelper;

/**
 * A PersistentCookieStore whose stored cookies are encrypted with the app's KeyStoreHelper key.
 */
public class CipherPersistentCookieStore extends PersistentCookieStore {

    /**
     * Preferences of the default store; CookieMigrator moves the plain store's cookies here.
     */
    static final String DEFAULT_PREF_NAME = "synoCookieStore";

    private final KeyStoreHelper mKeyStoreHelper;

    public CipherPersistentCookieStore(Context context) {
        this(context, DEFAULT_PREF_NAME);
    }

    public CipherPersistentCookieStore(Context context, String prefName) {
        super(context, prefName);
        mKeyStoreHelper = KeyStoreHelper.get(context);
    }

    @Override
    protected String encodeValue(String value) {
        return mKeyStoreHelper.encryptAndEncode(value);
    }

    @Override
    protected String decodeValue(String value) {
        return mKeyStoreHelper.decryptAsString(value);
    }
}
