package com.zalvono.dsphoto;

import android.os.Bundle;

import com.zalvono.dsphoto.activities.BaseSettingActivity;
import com.zalvono.dsphoto.fragments.LoginSettingFragment;

/**
 * Settings that can be reached from the login screen, before any login: the page of
 * LoginSettingFragment.
 */
public class LoginSettingsActivity extends BaseSettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.login_settings);

		// Replace keeps one settings page in the content even when the activity is recreated.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, LoginSettingFragment.newInstance())
				.commit();
	}
}
