package com.zalvono.sylib.history;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This app's own auto-login choice: whether it is on and which history record (address, account
 * and path) it logs in with. Kept apart from the shared history, which the other apps change.
 */
public class AutoLoginSetting {
    private static final String PREF_NAME = "auto_login_setting.pref";
    private static final String KEY_ENABLE = "key_auto_login_enable";
    private static final String KEY_ADDRESS = "key_auto_login_address";
    private static final String KEY_ACCOUNT = "key_auto_login_account";
    private static final String KEY_PATH = "key_auto_login_path";

    private SharedPreferences mPref;

    public AutoLoginSetting(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAutoLogin() {
        return mPref.getBoolean(KEY_ENABLE, false);
    }

    /**
     * A record that only names the auto-login entry (address, account, path); the rest is to be
     * read from the history. Its address is empty when no login was saved yet.
     */
    public HistoryRecord getDummyAutoLoginRecord() {
        return new HistoryRecord(mPref.getString(KEY_ADDRESS, ""),
                mPref.getString(KEY_ACCOUNT, ""),
                mPref.getString(KEY_PATH, ""));
    }

    /**
     * Remembers the record as the last login; auto-login is on only when its password is saved.
     */
    public void saveAutoLoginInfo(HistoryRecord record, boolean autoLogin) {
        mPref.edit()
                .putString(KEY_ADDRESS, record.getAddress())
                .putString(KEY_ACCOUNT, record.getAccount())
                .putString(KEY_PATH, record.getPath())
                .putBoolean(KEY_ENABLE, autoLogin)
                .apply();
    }

    public void disableAutoLogin() {
        mPref.edit().putBoolean(KEY_ENABLE, false).apply();
    }

    /**
     * Forgets the auto-login entry if it is the given record (which is being deleted).
     */
    public void disableAutoLoginIfNeed(HistoryRecord record) {
        if (getDummyAutoLoginRecord().isSameRecord(record)) {
            mPref.edit()
                    .putBoolean(KEY_ENABLE, false)
                    .remove(KEY_ADDRESS)
                    .remove(KEY_ACCOUNT)
                    .remove(KEY_PATH)
                    .apply();
        }
    }
}
