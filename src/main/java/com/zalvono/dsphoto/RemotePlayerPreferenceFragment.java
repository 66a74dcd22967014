/*
 * Shows the remote player settings from an XML preference resource and keeps the HTTP port field
 * in step with the use-HTTP checkbox. Both start from values read from
 * PreferenceWithHeaders.prefs, defaulting to checked and "80". The port field is enabled only
 * while the box is checked, and a port edit is kept only when it parses to 1 through 65535, which
 * also updates the summary.
 */
package com.zalvono.dsphoto;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class RemotePlayerPreferenceFragment extends PreferenceFragment {

    private CheckBoxPreference  remotePlayerUseHttp;
    private EditTextPreference  remotePlayerHttpPort;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Load the remote_player preferences from an XML resource and show on the screen.
        addPreferencesFromResource(R.xml.preferences_remote_player);

        remotePlayerUseHttp  = (CheckBoxPreference) getPreferenceScreen().findPreference("remote_player_use_http");
        remotePlayerHttpPort = (EditTextPreference) getPreferenceScreen().findPreference("remote_player_http_port");

        // The stored checkbox value, true when missing, sets both the box and whether the port
        // field starts enabled.
        boolean isHttps = PreferenceWithHeaders.prefs.getBoolean("remote_player_use_http", true);
        remotePlayerUseHttp.setChecked(isHttps);
        remotePlayerUseHttp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference pref, Object newValue)
            {
                Boolean bValue = (Boolean) newValue;
                // The port field follows the new checkbox state at once; returning true lets the
                // new value be saved.
                remotePlayerHttpPort.setEnabled(bValue);
                return true;
            }
        });

        String strPort = PreferenceWithHeaders.prefs.getString("remote_player_http_port", "80");
        remotePlayerHttpPort.setEnabled(isHttps);
        remotePlayerHttpPort.setText(String.valueOf(strPort));
        // The summary shows the current port so it is visible without opening the editor.
        remotePlayerHttpPort.setSummary(strPort);
        remotePlayerHttpPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference pref, Object newValue)
            {
                // Returning false keeps the previous value. Text that does not parse as an int, or
                // a number outside 1 to 65535, is refused.
                try
                {
                    Integer nPort = Integer.parseInt((String)newValue);
                    if (nPort == null)
                        return false;

                    if (nPort < 1 || nPort > 65535)
                        return false;

                    // For example "8080" is accepted and becomes the summary, while "0", "70000"
                    // or "abc" keep the old value.
                    remotePlayerHttpPort.setSummary((String)newValue);
                    return true;
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
            }
        });
    }
}
