/*
 * Fills in a settings PreferenceScreen from the login state. It shows the server address and the
 * account, keeps only the login or only the logout entry, and shows a status entry only while the
 * connection manager holds a not-login exception. reset must bind the activity and screen first;
 * otherwise setupLoginInfo and updateStatusPref return without doing anything. The shared instance
 * keeps the detached status preference and its parent between calls.
 */
package com.zalvono.dsphoto.util;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.zalvono.Util;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.net.AbsConnectionManager;

@SuppressWarnings("deprecation")
public class PreferenceHelper {
    /**
     * Created lazily by getInstance and reused. reset rebinds it to the current activity and
     * screen.
     */
    public static PreferenceHelper instance;
    private Activity mActivity;
    private PreferenceScreen prefAppVersion;
    private PreferenceScreen prefAccount;
    private PreferenceScreen prefDS;
    private PreferenceScreen preferenceScreen;
    private AbsConnectionManager cm;
    /**
     * Kept here because the status entry is removed from the tree while there is no error, and
     * then findPreference can no longer return it. updateStatusPref re-adds this same object to
     * mStatusPrefParent.
     */
    private Preference mStatusPref;
    private PreferenceGroup mStatusPrefParent;

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_LOGOUT = "logout";
    private static final String KEY_QUALITY_CATEGORY = "quality_category";
    private static final String KEY_REMOTE_PLAYER = "remote_player";
    private static final String KEY_PHOTO_STATION_ADDRESS = "photo_station_address";
    private static final String PREF_STATUS = "status";

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    public void reset(Activity activity, PreferenceScreen preferenceScreen){
        this.mActivity = activity;
        this.preferenceScreen = preferenceScreen;
        this.cm = AbsConnectionManager.getInstance();
    }

    /**
     * When logged in, this sets the address summary, wires logout to a confirmed logout and
     * removes the login entry. When logged out, it wires login and removes logout, then returns
     * before touching the account and status entries.
     */
    public void setupLoginInfo() {
        if(mActivity == null || preferenceScreen == null){
            return;
        }
        boolean isLogin = Common.isLogin(mActivity);
        prefDS = (PreferenceScreen)preferenceScreen.findPreference(KEY_PHOTO_STATION_ADDRESS);
        if (isLogin) {
            prefDS.setSummary(cm.getUserInputAddress());
        }

        if (isLogin) {
            Preference logout = preferenceScreen.findPreference(KEY_LOGOUT);
            logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Util.logoutWithComfirm(mActivity);
                    return true;
                }
            });
            /* remove login */
            Preference login = preferenceScreen.findPreference(KEY_LOGIN);
            if (login != null) {
                preferenceScreen.removePreference(login);
            }
        } else {
            Preference login = preferenceScreen.findPreference(KEY_LOGIN);
            login.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Util.onShowLoginAndFinish(mActivity, true);
                    return true;
                }
            });
            /* remove logout */
            Preference logout = preferenceScreen.findPreference(KEY_LOGOUT);
            if (logout != null) {
                preferenceScreen.removePreference(logout);
            }
        }

        if (!isLogin)
            return;

        prefAccount = (PreferenceScreen)preferenceScreen.findPreference(KEY_ACCOUNT);
        // An empty account name is shown as "guest".
        if (cm.getAccount().length() > 0) {
            prefAccount.setSummary(cm.getAccount());
        } else {
            prefAccount.setSummary("guest");
        }

        mStatusPref = (Preference)preferenceScreen.findPreference(PREF_STATUS);
        mStatusPrefParent = getParent(preferenceScreen, mStatusPref);
        // The status entry is always removed first. updateStatusPref then adds it back only when
        // an exception is stored, so after setup the entry is present exactly when there is an
        // error.
        mStatusPrefParent.removePreference(mStatusPref); // hide status pref if there's no error
        updateStatusPref();
    }

    /**
     * Uses mStatusPref and mStatusPrefParent, which are set only by a setupLoginInfo run while
     * logged in.
     */
    public void updateStatusPref() {
        if(mActivity == null || preferenceScreen == null){
            return;
        }
        Preference pref = (Preference)preferenceScreen.findPreference(PREF_STATUS);
        final Exception loginException = cm.getNotLoginException();
        if (loginException != null) {
            // A null lookup means the entry is currently detached. Adding it only in that case
            // keeps it from being added twice.
            if (pref == null) {
                mStatusPrefParent.addPreference(mStatusPref);
            }

            mStatusPref.setSummary(ExceptionInterpreter.interpretException(mActivity, loginException));
            mStatusPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A tap passes the stored exception to LoginExceptionHandler.handleException,
                    // which acts only on certificate fingerprint errors. Returning false leaves
                    // the click unconsumed.
                    LoginExceptionHandler.handleException(loginException);
                    return false;
                }
            });
        } else if (pref != null) { // remove status pref
            PreferenceGroup parent = getParent(preferenceScreen, pref);
            parent.removePreference(pref);
        }
    }

    /**
     * A depth-first search through nested groups that compares by identity. It returns the group
     * that directly holds the preference, or null if none does. For example, with root > category
     * > status it returns category.
     */
    protected PreferenceGroup getParent(PreferenceGroup root, Preference preference) {
        PreferenceGroup parent=null;

        for (int i=0; i<root.getPreferenceCount(); ++i) {
            Preference child = root.getPreference(i);

            if (child == preference) {
                return root;
            }
            if (PreferenceGroup.class.isInstance(child)) {
                parent = getParent((PreferenceGroup)child, preference);
                if (parent != null) {
                    return parent;
                }
            }
        }

        return parent;
    }
}
