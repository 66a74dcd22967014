/*
 * Settings screen that shows SettingFragment inside the shared container layout under a toolbar
 * whose Up button behaves like Back.
 */
package com.zalvono.dsphoto;

import android.os.Bundle;
import android.view.MenuItem;

import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.fragments.SettingFragment;

public class Preferences extends ToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		setToolBar(R.id.toolbar);
		setDisplayHomeAsUpEnabled(true);

		SettingFragment f = new SettingFragment();

		// replace clears anything already in the container, so only this settings fragment is
		// shown.
		getFragmentManager().beginTransaction().replace(R.id.container, f).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the default branch takes the parent's answer; Home is always reported as handled.
		boolean consumed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}
}
