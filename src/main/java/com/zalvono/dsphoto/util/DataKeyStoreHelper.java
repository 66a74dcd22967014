/*
 * Turns strings into encoded cipher text through the app's KeyStoreHelper, and back.
 */
package com.zalvono.dsphoto.util;

import android.text.TextUtils;

import com.zalvono.dsphoto.App;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;

public class DataKeyStoreHelper {
    public static String decodeData(String data) {
        return KeyStoreHelper.get(App.getContext()).decryptAsString(CipherData.fromEncoded(data), data);
    }

    public static String encodeData(String data) {
        // Null or empty input gives "" without touching the key store.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        CipherData res = KeyStoreHelper.get(App.getContext()).encrypt(data);
        // If encryption yields no result, the plain input is returned unchanged.
        return res != null ? res.getEncoded() : data;
    }
}
