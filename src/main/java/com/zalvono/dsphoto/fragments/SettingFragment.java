/*
 * Builds the app's settings screen from one of two preference XML layouts, chosen by whether the
 * user is logged in, and keeps each list preference's summary showing the label of its stored
 * value. onCreate loads the layout, then sets the prefs and preferenceScreen fields that
 * setNoLoginOption reads, so those two assignments must come before that call. The slideshow and
 * cache options are wired on both paths; quality, download, share and remote-player options only
 * after login. Anonymous change listeners capture the label arrays and the ListPreference fields
 * to refresh summaries as values change.
 */
package com.zalvono.dsphoto.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.PreferenceCacheActivity;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.PreferenceHelper;
import com.zalvono.widget.FlavorPreference;

public class SettingFragment extends PreferenceFragment {
	private SharedPreferences prefs;
	private AbsConnectionManager cm;
	/**
	 * Kept as fields so the anonymous listeners below can update their summaries; the quality ones
	 * are assigned only on the logged-in path.
	 */
	private ListPreference prefVideoQuality;
	private ListPreference prefThumbnailQuality;
	private ListPreference prefDownloadQuality;
	private ListPreference prefShareQuality;
	private ListPreference prefSlideInterval;
	private PreferenceScreen preferenceScreen;
	private ListPreference prefSlideOrder;
	/**
	 * Key of the remote-player group that is removed when switching to an HTTP URL is not
	 * supported.
	 */
	private final static String KEY_REMOTE_PLAYER = "remote_player";
	private static final String KEY_QUALITY_CATEGORY = "quality_category";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cm = AbsConnectionManager.getInstance();
		boolean haveLogin = Common.isLogin(getActivity());
		// The layout without login holds only what setNoLoginOption and the terms check use, which
		// is why onCreate returns early for it.
		if(haveLogin)
			addPreferencesFromResource(R.xml.preferences);
		else
			addPreferencesFromResource(R.xml.preferences_no_login);
		
		// setNoLoginOption reads prefs, so it must be assigned before that call.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferenceScreen = getPreferenceScreen();
		
		PreferenceHelper.getInstance().reset(getActivity(), preferenceScreen);
		PreferenceHelper.getInstance().setupLoginInfo();
		setNoLoginOption();
		
		final FlavorPreference terms = (FlavorPreference) findPreference("terms");
		// The parent is checked so a missing or already detached terms entry does not throw.
		if (terms != null && terms.getParent() != null && !terms.isVisible()) {
			terms.getParent().removePreference(terms);
		}
		// Everything below looks up keys that exist only in the logged-in layout.
		if (!haveLogin) {
			return;
		}
		
		
		prefVideoQuality = (ListPreference) preferenceScreen.findPreference("play_quality");
		prefThumbnailQuality = (ListPreference) preferenceScreen.findPreference("thumbnail_quality");
		prefDownloadQuality = (ListPreference) preferenceScreen.findPreference("download_quality");
		prefShareQuality = (ListPreference) preferenceScreen.findPreference("share_quality");
		
		// Only the thumbnail entry is removed from its category; the code below still sets its
		// summary and listener on the detached object.
		if (cm.isHaveWebApi()) {
			PreferenceGroup prefQuality = (PreferenceGroup)findPreference(KEY_QUALITY_CATEGORY);
			prefQuality.removePreference(prefThumbnailQuality);
		}
		
		final String[] videoQualityValue = getResources().getStringArray(R.array.video_quality_value);
		final String[] videoQuality = getResources().getStringArray(R.array.video_quality);
		
		// Value and label arrays are parallel by index: if the stored value equals
		// videoQualityValue[2], the summary becomes videoQuality[2]. A stored value matching no
		// entry leaves the summary unchanged, and a missing key defaults to the first value.
		String playQuality = prefs.getString("play_quality", videoQualityValue[0]);
		for(int i = 0; i < videoQualityValue.length; i++) {
			if(videoQualityValue[i].compareTo(playQuality) == 0) {
				prefVideoQuality.setSummary(videoQuality[i]);
			}
		}
		
		// Repeats the same index lookup for the newly chosen value; returning true lets the change
		// be saved.
		prefVideoQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				for(int i = 0; i < videoQualityValue.length; i++) {
					if(videoQualityValue[i].compareTo((String) newValue) == 0) {
						prefVideoQuality.setSummary(videoQuality[i]);
					}
				}
				return true;
			}
		});
		
		final String[] thumbnailQualityValue = getResources().getStringArray(R.array.thumbnail_quality_value);
		final String[] thumbnailQuality = getResources().getStringArray(R.array.thumbnail_quality);
		
		String thumbQuality = prefs.getString("thumbnail_quality", thumbnailQualityValue[0]);
		for(int i = 0; i < thumbnailQualityValue.length; i++) {
			if(thumbnailQualityValue[i].compareTo(thumbQuality) == 0) {
				prefThumbnailQuality.setSummary(thumbnailQuality[i]);
			}
		}
		
		prefThumbnailQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				for(int i = 0; i < thumbnailQualityValue.length; i++) {
					if(thumbnailQualityValue[i].compareTo((String) newValue) == 0) {
						prefThumbnailQuality.setSummary(thumbnailQuality[i]);
					}
				}
				return true;
			}
		});
		final String[] downloadQualityValue = getResources().getStringArray(R.array.download_quality_value);
		final String[] downloadQuality = getResources().getStringArray(R.array.download_quality);
		final String[] shareQualityValue = getResources().getStringArray(R.array.share_quality_value);
		final String[] shareQuality = getResources().getStringArray(R.array.share_quality);

		// Without this permission both lists are disabled and show their first label, while the
		// stored values themselves are left untouched.
		if (cm.userHasDownloadOriginalPermission()) {
			String downQuality = prefs.getString("download_quality", downloadQualityValue[0]);
			for (int i = 0; i < downloadQualityValue.length; i++) {
				if(downloadQualityValue[i].compareTo(downQuality) == 0) {
					prefDownloadQuality.setSummary(downloadQuality[i]);
				}
			}
			
			prefDownloadQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					for (int i = 0; i < downloadQualityValue.length; i++) {
						if (downloadQualityValue[i].compareTo((String) newValue) == 0) {
							prefDownloadQuality.setSummary(downloadQuality[i]);
						}
					}
					return true;
				}
			});
			
			String shareFile = prefs.getString("share_quality", shareQualityValue[0]);
			for(int i = 0; i < shareQualityValue.length; i++) {
				if(shareQualityValue[i].compareTo(shareFile) == 0) {
					prefShareQuality.setSummary(shareQuality[i]);
				}
			}

			prefShareQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					for (int i = 0; i < shareQualityValue.length; i++) {
						if (shareQualityValue[i].compareTo((String) newValue) == 0) {
							prefShareQuality.setSummary(shareQuality[i]);
						}
					}
					return true;
				}
			});
		} else {
			prefDownloadQuality.setSummary(downloadQuality[0]);
			prefDownloadQuality.setEnabled(false);
			
			prefShareQuality.setSummary(shareQuality[0]);
			prefShareQuality.setEnabled(false);
		}
		
		getActivity().setTitle(R.string.settings);
		
		if (AbsConnectionManager.isSupportSwitchToHttpUrl()) {
			final CheckBoxPreference remotePlayerUseHttpPref = (CheckBoxPreference) preferenceScreen.findPreference("remote_player_use_http");
			final EditTextPreference remotePlayerHttpPort = (EditTextPreference) preferenceScreen.findPreference("remote_player_http_port");
			
			// Defaults to checked when nothing is stored; the port field is only editable while
			// the checkbox is checked.
			boolean remotePlayerUseHttp = prefs.getBoolean("remote_player_use_http", true);
			remotePlayerUseHttpPref.setChecked(remotePlayerUseHttp);
			remotePlayerUseHttpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Keeps the port field's enabled state in step with the checkbox as the user
					// toggles it.
					remotePlayerHttpPort.setEnabled((Boolean) newValue);
					return true;
				}
			});
			
			// Defaults to port "80"; the text and summary are both seeded from the stored string.
			String httpPort = prefs.getString("remote_player_http_port", "80"); 
			remotePlayerHttpPort.setEnabled(remotePlayerUseHttp);
			remotePlayerHttpPort.setText(String.valueOf(httpPort));
			remotePlayerHttpPort.setSummary(httpPort);
			remotePlayerHttpPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// For example "8080" is accepted and becomes the summary, while "0", "70000"
					// or "abc" are all rejected.
					try {
						// Text that is not an integer, or a number outside 1 to 65535, is rejected.
						// Returning false keeps the previous value and summary.
						Integer port = Integer.parseInt((String) newValue);
						if(port == null)
							return false;
						else if(port < 1 || port > 65535)
							return false;
						else 
							remotePlayerHttpPort.setSummary((String) newValue);
					} catch(NumberFormatException e) {
						return false;
					}
					
					return true;
				}
			});
		} else {
			// Drops the whole remote-player group when HTTP switching is not supported.
			preferenceScreen.removePreference(findPreference(KEY_REMOTE_PLAYER));
		}
		
	}
	
	/**
	 * Runs for both layouts, so the keys slide_show_interval, display_order and cache_management
	 * must exist in each XML file.
	 */
	private void setNoLoginOption() {
		prefSlideInterval = (ListPreference) this.getPreferenceScreen().findPreference("slide_show_interval");
		prefSlideOrder = (ListPreference) this.getPreferenceScreen().findPreference("display_order");

		final String[] slideOrderValue = getResources().getStringArray(R.array.display_order_value);
		final String[] slideOrder = getResources().getStringArray(R.array.display_order);
		final String timeUnit = getString(R.string.time_unit);

		// The entries come from Common.SLIDESHOW_TIME_INTERVAL and replace any set in XML; each
		// label is the value followed by the time_unit string, and each stored value is the bare
		// interval.
		String[] entryValues = new String[Common.SLIDESHOW_TIME_INTERVAL.length];
		String[] entries = new String[Common.SLIDESHOW_TIME_INTERVAL.length];

		// Summary shows the stored interval, or the first one in the list, with the time unit
		// appended.
		prefSlideInterval.setSummary(prefs.getString("slide_show_interval", Common.SLIDESHOW_TIME_INTERVAL[0]) + timeUnit);
		for (int i = 0; i < Common.SLIDESHOW_TIME_INTERVAL.length; i++) {
			entries[i] = Common.SLIDESHOW_TIME_INTERVAL[i] + timeUnit;
			entryValues[i] = Common.SLIDESHOW_TIME_INTERVAL[i];
		}

		prefSlideInterval.setEntries(entries);
		prefSlideInterval.setEntryValues(entryValues);
		
		prefSlideInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the bare interval string, so the unit is appended to match the entry
				// labels.
				prefSlideInterval.setSummary(newValue + timeUnit);
				return true;
			}
		});
		// Same parallel index lookup as the quality lists, defaulting to the first display-order
		// value.
		String slideOrderStr = prefs.getString("display_order", slideOrderValue[0]);
		for(int i = 0; i < slideOrderValue.length; i++) {
			if(slideOrderValue[i].compareTo(slideOrderStr) == 0) {
				prefSlideOrder.setSummary(slideOrder[i]);
			}
		}
		
		prefSlideOrder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				for(int i = 0; i < slideOrderValue.length; i++) {
					if(slideOrderValue[i].compareTo((String) newValue) == 0) {
						prefSlideOrder.setSummary(slideOrder[i]);
					}
				}
				return true;
			}
		});
		
		PreferenceScreen prefCache = (PreferenceScreen) findPreference("cache_management");
		// Opens the cache management screen as its own activity; returning true marks the click as
		// handled.
		prefCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent cacheIntent = new Intent(getActivity(), PreferenceCacheActivity.class);
				startActivity(cacheIntent);
				return true;
			}
		});
	}
}
