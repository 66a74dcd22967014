/*
 * Splash screen that sets the global thumbnail widths, deletes cached files, and on Android 10 and
 * later requests the read-storage permission set when media location access is missing but
 * external storage can already be read. The overrides give the base class the activity to open
 * (album list when logged in, otherwise login), the scheme check, the wizard decision and a
 * disabled What's New.
 */
package com.zalvono.dsphoto;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.zalvono.Util;
import com.zalvono.dsphoto.util.PermissionUtil;
import com.zalvono.sylib.ui3.app.AbsSplashActivity;
import com.zalvono.sylib.ui3.help.HelpActivity;

public class SplashActivity extends AbsSplashActivity {

	/**
	 * Request code passed with the permission request.
	 */
	private static final int REQUEST_MEDIA_LOCATION = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Common.gThumbSmallWidth = Util.calculateDefaultImageWidth(this);
		// The large thumbnail width is the longer screen side capped at 1280: 1080x2400 gives
		// 1280, 480x800 gives 800.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		//limit width up to 1280
		Common.gThumbLargeWidth = Math.min(1280, Math.max(display.getWidth(), display.getHeight()));

		// delete cached files
		CacheUtils.deleteCacheFiles();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Asks only when read storage is granted but media location is not.
			if (!PermissionUtil.hasPermission(this, "android.permission.ACCESS_MEDIA_LOCATION") && PermissionUtil.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
				PermissionUtil.requestPermission(this, PermissionUtil.getReadExternalStoragePermissions(), REQUEST_MEDIA_LOCATION);
			}
		}
	}

	@Override
	public String getEmptyGuardActivityName() {
		return Common.isLogin(this) ? "com.zalvono.cat.dsphoto.ALBUM_LIST_VIEW" : "com.zalvono.cat.dsphoto.LOGIN";
	}

	@Override
	public boolean checkLoginForHttps(final String scheme) {
		// The scheme is matched ignoring case.
		return scheme.equalsIgnoreCase("synophotos");
	}

	@Override
	protected Intent getWhatsNewIntent() {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("type", "WhatsNew");
		intent.putExtra("appName", "DSphoto");
		return intent;
	}

	@Override
	protected boolean needShowWizard() {
		return Common.needShowWizard(this);
	}

	@Override
	public int getBackgroundLayoutId() {
		return R.layout.main;
	}

	@Override
	protected boolean isSupportWhatsNew() {
		return false;
	}
}
