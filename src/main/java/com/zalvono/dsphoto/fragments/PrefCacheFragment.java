/*
 * Settings screen for the thumbnail cache. It shows the chosen cache limit and the current cache
 * usage, and it offers a confirmed "clear cache" action. On creation it trims the cache and
 * measures it off the UI thread, then writes the size into the cache_usage summary. A
 * shared-preference listener repeats both summary updates whenever cache_limit changes, so a lower
 * limit trims the cache at once. Clearing the cache ends with the same trim-and-measure step, so
 * the usage summary ends up showing the result.
 */
package com.zalvono.dsphoto.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.model.ThumbCacheManager;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.sylib.util.FileUtils;

import io.reactivex.Single;

public class PrefCacheFragment extends PreferenceFragment {

    /**
     * SharedPreferences holds its listeners only weakly, so this field keeps the strong reference
     * that stops the lambda from being garbage-collected while it is registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_cache);
        // Both summaries are filled in once on creation; after that, only the listener refreshes
        // them.
        trimAndShowCacheUsage();
        updateCacheLimitSummary();
        prefChangedListener = (sharedPreferences, key) -> {
            // The summary is refreshed before the trim so the new limit is shown while usage reads
            // "calculating".
            if (key.equals("cache_limit")) {
                updateCacheLimitSummary();
                trimAndShowCacheUsage();
            }
        };
        PreferenceScreen clearCachePref = (PreferenceScreen) findPreference("clear_cache");
        clearCachePref.setOnPreferenceClickListener(preference -> {
            askToClearCache();
            // Returning true marks the click as handled, so the preference does not go on to open
            // a sub-screen of its own.
            return true;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // The listener is added here and removed only in onDestroy, so it keeps reacting to
        // changes while the fragment is stopped.
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(prefChangedListener);
        super.onDestroy();
    }

    private void trimAndShowCacheUsage() {
        PreferenceScreen cachePref = (PreferenceScreen) findPreference("cache_usage");
        cachePref.setSummary(R.string.str_calculating);
        // The "calculating" summary is set first so that it shows until the result arrives. defer
        // builds the chain at subscribe time, which is on the io scheduler, so trimCache is never
        // started on the UI thread. andThen measures usage only after the trim completes, and the
        // summary is updated back on the UI scheduler.
        Single.defer(() -> ThumbCacheManager.getInstance().trimCache().andThen(ThumbCacheManager.getPreciseCacheUsageAsync()))
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(size -> cachePref.setSummary(FileUtils.byteCountToDisplaySize(size.longValue(), 3)));
    }

    private void updateCacheLimitSummary() {
        ListPreference cacheLimitPref = (ListPreference) findPreference("cache_limit");
        if (cacheLimitPref != null) {
            String value = cacheLimitPref.getValue();
            int index = cacheLimitPref.findIndexOfValue(value);
            // This relies on the cache_limit entry values lining up, index by index, with the
            // R.array.cache_limit strings. For example, the value at position 2 shows the third
            // string.
            String summary = getResources().getStringArray(R.array.cache_limit)[index];
            cacheLimitPref.setSummary(summary);
        }
    }

    private void askToClearCache() {
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.clear_cache)
            .setMessage(R.string.str_confirm_clear_cache)
            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The clear runs on io, and its completion then triggers a fresh trim and
                    // measure on the UI thread, so the usage summary shows the size after
                    // clearing.
                    ThumbCacheManager.getInstance().clearThumbCache()
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(() -> trimAndShowCacheUsage());
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }
}
