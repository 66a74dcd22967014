/*
 * Shows a subclass-supplied layout for one second, then starts the next screen and closes itself.
 * Subclasses provide the layout id, the intent action string and a hook that may adjust the
 * outgoing intent. The handler's pending runnable is cleared in onDestroy.
 */
package com.zalvono.lib.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.zalvono.lib.util.DeviceInfo;

public abstract class AbstractSplashActivity extends FragmentActivity {
	private final static int SPLASH_DISPLAY_LENGHT = 1000;
	protected DeviceInfo mDeviceInfo = null;
	private final Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Must be set before the orientation check below, and before onConfigurationChanged, which
		// dereferences it.
		mDeviceInfo = new DeviceInfo(AbstractSplashActivity.this);
		
		setContentView(getBackgroundLayoutId());

		// Phones are locked to portrait
		if (!mDeviceInfo.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// After SPLASH_DISPLAY_LENGHT ms (1000), the intent is built, handed to
		// checkLoginFromIntent, then started, and the splash finishes. The returned boolean is
		// ignored, so the next activity starts unless the splash is destroyed first.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// The single-string Intent constructor treats this value as an action, so it must
				// match an intent filter.
				final Intent intent = new Intent(getEmptyGuardActivityName());
				// If the target already exists in the task, activities above it are cleared.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				checkLoginFromIntent(intent);
			    
				startActivity(intent);
			  
				AbstractSplashActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}
	
	@Override
	protected void onDestroy() {
		// Drops the pending launch so nothing starts after the splash is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	if (!mDeviceInfo.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public abstract int     getBackgroundLayoutId();
	public abstract String  getEmptyGuardActivityName();
	/**
	 * Runs just before startActivity, so extras added here reach the started activity.
	 */
	public abstract boolean checkLoginFromIntent(final Intent intent);
}
