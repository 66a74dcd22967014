/*
 * Preference screen loaded from the login_setting XML; once loaded, it removes the "terms" entry
 * when that entry reports itself as not visible.
 */
package com.zalvono.dsphoto.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalvono.dsphoto.R;
import com.zalvono.widget.FlavorPreference;

public class LoginSettingFragment extends PreferenceFragment {

    private static final String TAG = "LoginSettingFragment";

    public static LoginSettingFragment newInstance() {
        Bundle args = new Bundle();
        LoginSettingFragment fragment = new LoginSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.login_setting);

        // The XML must declare "terms" as a FlavorPreference. Otherwise the cast throws, and if
        // the key is absent, pref is null and isVisible throws.
        FlavorPreference pref = (FlavorPreference) findPreference("terms");
        if (!pref.isVisible()) {
            getPreferenceScreen().removePreference(pref);
        }
    }
}
