/*
 * Shows the cache settings screen from preferences_cache and makes its "cache_management" entry
 * open PreferenceCacheActivity. The XML must define that key as a PreferenceScreen, otherwise the
 * cast or the listener call fails in onCreate. The click handler returns true to mark the click as
 * handled.
 */
package com.zalvono.dsphoto;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zalvono.dsphoto.activities.PreferenceCacheActivity;

public class CachePreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_cache);

        final PreferenceScreen showCachePreferenceScreen = (PreferenceScreen) findPreference("cache_management");
        showCachePreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Intent intent = new Intent(getActivity(), PreferenceCacheActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }
}
