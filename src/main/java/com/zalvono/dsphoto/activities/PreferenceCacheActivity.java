package com.zalvono.dsphoto.activities;

import android.os.Bundle;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.fragments.PrefCacheFragment;

/**
 * The cache management page, opened from the cache entry of the settings: it shows
 * PrefCacheFragment (cache usage, its limit, and clearing it).
 */
public class PreferenceCacheActivity extends BaseSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cache_management);

        // Replace keeps one cache page in the content even when the activity is recreated.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PrefCacheFragment())
                .commit();
    }
}
