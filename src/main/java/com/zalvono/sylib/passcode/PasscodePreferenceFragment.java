/*
 * Settings screen for the passcode feature, loaded from an XML preference resource. Clicking the
 * switch or the change entry does not write preferences here; it opens the passcode activity with
 * a type code. The screen listens to shared-preference changes so that it follows the stored
 * enable flag and updates titles and enabled states when that flag changes. The fingerprint
 * checkbox is shown or hidden on every resume according to the helper picked for the API level.
 */
package com.zalvono.sylib.passcode;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.zalvono.sylib.passcode.fingerprint.DummyFingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelperInterface;

public class PasscodePreferenceFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Key of the "change passcode" entry in the preference XML; the other keys come from
     * PasscodeCommon.
     */
    public static final String KEY_PASSCODE_CHANGE = "passcode_change";
    private Preference mPasswordEnablePreference;
    private Preference mPasswordChangePreference;
    private ListPreference prefPasscodeExpiration;
    private CheckBoxPreference mFingerPrintEnablePreference;
    private FingerprintHelperInterface mFingerprintHelperInterface;

    private static final String TAG = PasscodePreferenceFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 23 is the level that FingerprintHelper targets; older devices get the dummy helper,
        // which is used through the same interface.
        if (Build.VERSION.SDK_INT >= 23) {
            mFingerprintHelperInterface = new FingerprintHelper(getActivity());
        } else {
            mFingerprintHelperInterface = new DummyFingerprintHelper();
        }
        addPreferencesFromResource(R.xml.preference_configure_passcode);

        //Add listener call back
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        //Update UI Status
        boolean open = PasscodeCommon.getPasscodeEnable(getActivity());

        //Open/Close passcode settings
        mPasswordEnablePreference = (Preference) findPreference(PasscodeCommon.KEY_PASSCODE_ENABLE);
        mPasswordEnablePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The click is handled only when the passcode activity opened; otherwise the
                // framework's default click handling runs.
                return onPasscodeEnableClick();
            }
        });
        if (PasscodeCommon.isNeedPasscodeSummary(getActivity())) {
            mPasswordEnablePreference.setSummary(R.string.str_open_passcode_summary);
        }

        //Change passcode settings
        mPasswordChangePreference = (Preference) findPreference(KEY_PASSCODE_CHANGE);
        mPasswordChangePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return onPasscodeChangeClick();
            }
        });

        //Passcode expiration settings
        prefPasscodeExpiration = (ListPreference) findPreference(PasscodeCommon.PREFERENCE_PASSCODE_EXPIRATION);
        // Shows the label of the currently stored expiration choice right after the XML is loaded.
        prefPasscodeExpiration.setSummary(prefPasscodeExpiration.getEntry());
        prefPasscodeExpiration.setOnPreferenceChangeListener(this);

        // Fingerprint settings
        mFingerPrintEnablePreference = (CheckBoxPreference) findPreference(PasscodeCommon.KEY_FINGERPRINT_ENABLE);
        mFingerPrintEnablePreference.setOnPreferenceChangeListener(this);
        final String appName = getString(R.string.app_name);
        // The string resource holds a [__APP__] marker that is replaced with the app name.
        String summary = getString(R.string.use_fingerprint_to_unlock).replace("[__APP__]", appName);
        mFingerPrintEnablePreference.setSummary(summary);
        // Runs last because updateUI needs all four preferences looked up.
        updateUI(open);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceScreen root = getPreferenceScreen();
        // Support can change while the screen is paused, for example when fingerprints are
        // enrolled or the lock screen security changes, so the checkbox is removed or added again
        // on each resume.
        if (!mFingerprintHelperInterface.isSupportFingerprint()) {
            root.removePreference(mFingerPrintEnablePreference);
        }else{
            root.addPreference(mFingerPrintEnablePreference);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * With the passcode off, only the enable entry stays usable and its title offers to turn it
     * on; the change, expiration and fingerprint entries are greyed out.
     */
    private void updateUI(boolean enable) {
        mPasswordEnablePreference.setTitle(enable ? R.string.str_close_passcode : R.string.str_open_passcode);
        mPasswordChangePreference.setEnabled(enable);
        prefPasscodeExpiration.setEnabled(enable);
        mFingerPrintEnablePreference.setEnabled(enable);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the enable flag affects this screen; other keys, including the ones this fragment
        // edits itself, are ignored here.
        if (key.equals(PasscodeCommon.KEY_PASSCODE_ENABLE)) {
            boolean isOpen = sharedPreferences.getBoolean(key, false);
            updateUI(isOpen);
        }
    }

    private boolean onPasscodeEnableClick() {
        final int type;
        if (PasscodeCommon.getPasscodeEnable(getActivity())) {
            // If a passcode already exists, it must be verified before it can be turned off;
            // otherwise a new one is created.
            type = 3;//verfiy
        } else {
            type = 1;//create
        }

        final boolean activityOpenSuccess = PasscodeCommon.openPasscodeActivity(getActivity(), type);
        return activityOpenSuccess;
    }

    private boolean onPasscodeChangeClick() {
        final boolean activityOpenSuccess = PasscodeCommon.openPasscodeActivity(getActivity(), 4/*Edit*/);
        return activityOpenSuccess;
    }

    /**
     * Passcode Expiration listener
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Both the expiration list and the fingerprint checkbox use this listener, but only the
        // list needs a new summary; the checkbox change is just accepted.
        if( preference instanceof ListPreference ) {
            ListPreference listPref = (ListPreference)preference;
            // Maps the new stored value to its position in the entry values and shows the entry
            // label at that position.
            listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue((String)newValue)]);
        }
        // Returning true lets the framework save the new value.
        return true;
    }
}
