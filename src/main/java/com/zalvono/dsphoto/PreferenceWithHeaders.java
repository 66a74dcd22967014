/*
 * Settings screen with two layouts. On devices DeviceUtil.isMobile accepts, onCreate puts a
 * SettingFragment over the content and onBuildHeaders adds no headers. Other devices get a header
 * list loaded from one of two XML resources, chosen by
 * AbsConnectionManager.isSupportSwitchToHttpUrl. isValidFragment limits which fragment classes the
 * headers may open. The nested fragments load their own XML screens. Prefs2Fragment reads the
 * shared static prefs to show each current choice as a summary and keeps that summary updated when
 * the choice changes.
 */
package com.zalvono.dsphoto;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.zalvono.dsphoto.activities.BaseSettingActivity;
import com.zalvono.dsphoto.fragments.SettingFragment;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.PreferenceHelper;
import com.zalvono.sylib.ui3.feedback.SupportFragment;
import com.zalvono.sylib.ui3.help.HelpFragment;
import com.zalvono.sylib.util.DeviceUtil;
import com.zalvono.widget.FlavorPreference;

import java.util.List;

public class PreferenceWithHeaders extends BaseSettingActivity {

	/**
	 * Keys of the preference groups in preferences_general that Prefs2Fragment removes, in whole
	 * or in part.
	 */
	private static final String KEY_QUALITY_CATEGORY = "quality_category";
	private static final String KEY_VIDEO_CATEGORY = "video_category";
	/**
	 * Static so the nested fragments can read it. It is assigned in onCreate before super.onCreate,
	 * which makes the fragments again after the process was ended, so Prefs2Fragment.onCreate
	 * finds it.
	 */
	static SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
		

		// On mobile the header list stays empty, and this fragment fills the whole content view.
		if (DeviceUtil.isMobile(this)) {
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().replace(android.R.id.content, new SettingFragment()).commit();
		}
	}

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		if (DeviceUtil.isMobile(this)) {
			return;
		}

		setTitle(R.string.settings);

		// Both resources fill the same target list. Only the file chosen differs.
		if (AbsConnectionManager.isSupportSwitchToHttpUrl()) {
			loadHeadersFromResource(R.xml.preferences_headers_https, target);
		}
		else {
			loadHeadersFromResource(R.xml.preferences_headers_http, target);
		}
	}

	@Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity checks fragment names from headers or intents here before it creates
        // them. Any name not listed is refused.
        String[] sValidTypes = {
            Prefs1Fragment.class.getName(),
            Prefs2Fragment.class.getName(),
            PrefsSecurityFragment.class.getName(),
            CachePreferenceFragment.class.getName(),
            RemotePlayerPreferenceFragment.class.getName(),
            HelpFragment.class.getName(),
            SupportFragment.class.getName()
        };

        // Only an exact full class name matches. A subclass or a shortened name returns false.
        for (String validType : sValidTypes) {
            if (validType.equals(fragmentName)) {
                return true;
            }
        }
        return false;
    }
	
	public static class PrefsSecurityFragment extends PreferenceFragment {
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_security);
    	}
	}

	public static class Prefs1Fragment extends PreferenceFragment{
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.preferences_logininfo);
			
			// FlavorPreference decides its own visibility. When it reports invisible, it is taken
			// off the screen rather than hidden.
			FlavorPreference pref = (FlavorPreference) findPreference("terms");
			if (!pref.isVisible()) {
				getPreferenceScreen().removePreference(pref);
			}

            PreferenceHelper helper = PreferenceHelper.getInstance();
            helper.reset(getActivity(), getPreferenceScreen());
            helper.setupLoginInfo();
		}
	}

	/**
	 * Each quality setting uses two parallel arrays: display labels and stored values. A stored
	 * value's index picks the label shown as its summary.
	 */
	public static class Prefs2Fragment extends PreferenceFragment{
		private ListPreference prefSlideInterval;
		private ListPreference prefSlideOrder;

		private ListPreference prefdownloadQuality;
		private String[] downloadQuality, downloadQualityValue;
		private String downloadValue;

		private ListPreference prefShareQuality;
		private String[] shareQuality, shareQualityValue;
		private String shareValue;

		private ListPreference prefThumbnailQuality;
		private String[] thumbnailQuality, thumbnailQualityValue;
		private String thumbnailValue;
		
		private ListPreference prefVideoQuality;
		private String videoQuality[], videoQualityValue[];
		private String videoValue;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
            AbsConnectionManager connectionManager = AbsConnectionManager.getInstance();
			boolean isLogin = Common.isLogin(getActivity());
			
			addPreferencesFromResource(R.xml.preferences_general);
			
			// Only logged-in users see the quality and video groups. Otherwise both are removed in
			// the else branch.
			if (isLogin) {
				videoQualityValue = getResources().getStringArray(R.array.video_quality_value);
				videoQuality = getResources().getStringArray(R.array.video_quality);
				prefVideoQuality = (ListPreference) getPreferenceScreen().findPreference("play_quality");
				// Falls back to the first value when nothing is stored. If the stored value equals
				// videoQualityValue[1], the summary becomes videoQuality[1]. A value that matches
				// none leaves the summary from the XML.
				videoValue = prefs.getString("play_quality", videoQualityValue[0]);
				for (int i = 0; i < videoQualityValue.length; i++) {
					if(videoQualityValue[i].compareTo(videoValue) == 0)
						prefVideoQuality.setSummary(videoQuality[i]);
				}
				// Looks up the label of the new value the same way. Returning true lets the new
				// value be saved.
				prefVideoQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						for (int i = 0; i < videoQualityValue.length; i++) {
							if(videoQualityValue[i].compareTo((String)newValue) == 0)
								prefVideoQuality.setSummary(videoQuality[i]);
						}
						return true;
					}
				});

				thumbnailQualityValue = getResources().getStringArray(R.array.thumbnail_quality_value);
				thumbnailQuality = getResources().getStringArray(R.array.thumbnail_quality);
				prefThumbnailQuality = (ListPreference) getPreferenceScreen().findPreference("thumbnail_quality");
				// With the web API, the thumbnail setting is taken out of the quality group. The
				// lines below still set up the removed object.
				if (connectionManager.isHaveWebApi()) {
					PreferenceGroup category = (PreferenceGroup) findPreference(KEY_QUALITY_CATEGORY);
					category.removePreference(prefThumbnailQuality);
				}
				
				thumbnailValue = prefs.getString("thumbnail_quality", thumbnailQualityValue[0]);	
				for (int i = 0; i < thumbnailQualityValue.length; i++) {
					if(thumbnailQualityValue[i].compareTo(thumbnailValue) == 0)
						prefThumbnailQuality.setSummary(thumbnailQuality[i]);
				}
				prefThumbnailQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						for (int i = 0; i < thumbnailQualityValue.length; i++) {
							if(thumbnailQualityValue[i].compareTo((String)newValue) == 0)
								prefThumbnailQuality.setSummary(thumbnailQuality[i]);
						}
						return true;
					}
				});

				prefdownloadQuality = (ListPreference) getPreferenceScreen().findPreference("download_quality");
				downloadQualityValue = getResources().getStringArray(R.array.download_quality_value);
				downloadQuality = getResources().getStringArray(R.array.download_quality);
				// Without this permission, the download setting is not read from prefs. It shows
				// the first label and is disabled.
				boolean allowDownload = connectionManager.userHasDownloadOriginalPermission();
				if (allowDownload) {
					downloadValue = prefs.getString("download_quality", downloadQualityValue[0]);	
					for (int i = 0; i < downloadQualityValue.length; i++) {
						if(downloadQualityValue[i].compareTo(downloadValue) == 0)
							prefdownloadQuality.setSummary(downloadQuality[i]);
					}
					prefdownloadQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							for (int i = 0; i < downloadQualityValue.length; i++) {
								if(downloadQualityValue[i].compareTo((String)newValue) == 0)
									prefdownloadQuality.setSummary(downloadQuality[i]);
							}
							return true;
						}
					});
				}
				else {
					prefdownloadQuality.setSummary(downloadQuality[0]);
					prefdownloadQuality.setEnabled(false);
				}


				prefShareQuality = (ListPreference) getPreferenceScreen().findPreference("share_quality");
				shareQualityValue = getResources().getStringArray(R.array.share_quality_value);
				shareQuality = getResources().getStringArray(R.array.share_quality);
				
				// Share quality uses the same download permission check, with the same disabled
				// fallback.
				if (connectionManager.userHasDownloadOriginalPermission()) {
					shareValue = prefs.getString("share_quality", shareQualityValue[0]);	
					for (int i = 0; i < shareQualityValue.length; i++) {
						if(shareQualityValue[i].compareTo(shareValue) == 0)
							prefShareQuality.setSummary(shareQuality[i]);
					}
					prefShareQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							for (int i = 0; i < shareQualityValue.length; i++) {
								if(shareQualityValue[i].compareTo((String)newValue) == 0)
									prefShareQuality.setSummary(shareQuality[i]);
							}
							return true;
						}
					});
				}
				else {
					prefShareQuality.setSummary(shareQuality[0]);
					prefShareQuality.setEnabled(false);
				}
			}
			else {
				getPreferenceScreen().removePreference(findPreference(KEY_QUALITY_CATEGORY));
				getPreferenceScreen().removePreference(findPreference(KEY_VIDEO_CATEGORY));
			}
			
			// Builds the interval list at runtime from Common.SLIDESHOW_TIME_INTERVAL. An element
			// "5" is stored as "5" and listed as "5" followed by the time_unit string.
			int item = Common.SLIDESHOW_TIME_INTERVAL.length;
			final String time_unit = getString(R.string.time_unit);
			prefSlideInterval = (ListPreference) getPreferenceScreen()
					.findPreference("slide_show_interval");
			// With nothing stored, the first interval is shown.
			prefSlideInterval.setSummary(prefs.getString("slide_show_interval",
					Common.SLIDESHOW_TIME_INTERVAL[0]) + time_unit);
			String entryValues[] = new String[item];
			String entries[] = new String[item];
			for (int i = 0; i < item; i++) {
				entries[i] = Common.SLIDESHOW_TIME_INTERVAL[i] + time_unit;
				entryValues[i] = Common.SLIDESHOW_TIME_INTERVAL[i];
			}
			prefSlideInterval.setEntries(entries);
			prefSlideInterval.setEntryValues(entryValues);
			prefSlideInterval.setDefaultValue(Common.SLIDESHOW_TIME_INTERVAL[0]);
			prefSlideInterval
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							// newValue is the stored string without the unit, so the unit is added
							// back for the summary.
							prefSlideInterval.setSummary(newValue + time_unit);
							return true;
						}
					});
			
			// Display order uses the same value-to-label lookup as the quality settings. The
			// arrays are final because the listener below reads them.
			final String slideOrderValue[] = getResources()
					.getStringArray(R.array.display_order_value);
			final String slideOrder[] = getResources()
					.getStringArray(R.array.display_order);
			prefSlideOrder = (ListPreference) getPreferenceScreen()
					.findPreference("display_order");
			String s = prefs.getString("display_order", slideOrderValue[0]);
			for (int i = 0; i < slideOrderValue.length; i++) {
				if(slideOrderValue[i].compareTo(s) == 0)
					prefSlideOrder.setSummary(slideOrder[i]);
			}
			prefSlideOrder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					for (int i = 0; i < slideOrderValue.length; i++) {
						if(slideOrderValue[i].compareTo((String)newValue) == 0)
							prefSlideOrder.setSummary(slideOrder[i]);
					}
					return true;
				}
			});
		}
	}
	
	
}
