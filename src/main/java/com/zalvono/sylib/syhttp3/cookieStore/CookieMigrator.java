package com.zalvono.sylib.syhttp3.cookieStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvono.sylib.security.KeyStoreHelper;

import java.util.Map;

/**
 * One-time moves of stored cookies between formats, guarded by a version number kept in the
 * default SharedPreferences under a key the caller chooses.
 */
public class CookieMigrator {

    public static boolean isNeedMigrate(Context context, String versionKey, int targetVersion) {
        return getCookiePrefVersion(context, versionKey, 0) < targetVersion;
    }

    public static int getCookiePrefVersion(Context context, String versionKey, int defaultVersion) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(versionKey, defaultVersion);
    }

    public static void updateCookieVersion(Context context, String versionKey, int version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(versionKey, version).apply();
    }

    /**
     * Copies every cookie stored in plain text in the preferences fromPrefName into the
     * preferences toPrefName, encrypted as CipherPersistentCookieStore stores them. With
     * deleteOld the plain preferences are cleared afterwards.
     */
    public static void migrateToCipherPrefs(Context context, String fromPrefName, String toPrefName, boolean deleteOld) {
        SharedPreferences from = context.getSharedPreferences(fromPrefName, Context.MODE_PRIVATE);
        SharedPreferences to = context.getSharedPreferences(toPrefName, Context.MODE_PRIVATE);
        KeyStoreHelper keyStoreHelper = KeyStoreHelper.get(context);

        SharedPreferences.Editor editor = to.edit();
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            String encrypted = keyStoreHelper.encryptAndEncode((String) entry.getValue());
            if (encrypted != null) {
                editor.putString(entry.getKey(), encrypted);
            }
        }
        editor.commit();

        if (deleteOld) {
            from.edit().clear().commit();
        }
    }
}
