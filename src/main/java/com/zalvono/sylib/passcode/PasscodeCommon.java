/*
 * Stores and reads the passcode settings in the default shared preferences, and launches the
 * passcode screen of this app by an explicit-package intent. The enable switch, the stored
 * passcode, the fingerprint switch and the expiration choice share one preference file, so the
 * settings screen and the lock flow see the same values. Turning the switch off also deletes the
 * stored passcode, which is why a later turn-on has to create a new one. The expiration choice is
 * kept as an enum name and turned into milliseconds for callers that time the relock.
 */
package com.zalvono.sylib.passcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvono.sylib.security.KeyStoreHelper;

public class PasscodeCommon {

	public static final String PREFERENCE_KEY_PASSCODE = "passcode";
	/**
	 * Request code passed to startActivityForResult, so the caller's onActivityResult can tell the
	 * passcode screen's result apart from other results.
	 */
	public static final int REQUSET_CHECK_PASSCODE = 1006;

	public static final String UPDATE_PASSCODE_ENABLE_ACTION = "com.zalvono.sylib.UPDATE_PASSCODE_ENABLE";

	// Switch
	public static final String KEY_PASSCODE_ENABLE = "passcode_enable";

	public static final String KEY_FINGERPRINT_ENABLE = "passcode_fingerprint_enable";
	// Expiration
	public static final String PREFERENCE_PASSCODE_EXPIRATION = "passcode_expiration";
	private static final String TAG = PasscodeCommon.class.getSimpleName();
	/**
	 * Evaluated once, when the class is first loaded, from the application context rather than
	 * from any caller's context.
	 */
	public static final String PACKAGE_NAME = PasscodeApplication.getContext().getPackageName();
	public static final String METADATA_PASSCODE_SUMMARY = "com.zalvono.sylib.passcode.passcodeSummary";

	/**
	 * Enable/Disable passcode
	 */
	public static void setPasscodeEnable(Context context, boolean enable) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_PASSCODE_ENABLE, enable);
		// Removing the stored passcode in the same edit as the flag means the switch and the
		// passcode change together in one apply.
		if (!enable) {
			editor.remove(PREFERENCE_KEY_PASSCODE);
		}
		editor.apply();
	}

	public static boolean getPasscodeEnable(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PasscodeCommon.KEY_PASSCODE_ENABLE, false);

	}

	// Check the passcode in sharedpreference is encrypted
	public static void makeSurePasscodeEncrypted(Context context) {
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		// The empty default has length 0, so when no passcode is stored nothing is encrypted or
		// written.
		String passcode = sharedPreference.getString(PREFERENCE_KEY_PASSCODE, "");
		// a passcode of length 4 is still stored in plain text
		if (passcode.length() == 4) {
			String encode = KeyStoreHelper.get(context).encryptAndEncode(passcode);
			// A null result leaves the plain value in place, and the next call tries again.
			if (encode != null) {
				sharedPreference.edit().putString(PREFERENCE_KEY_PASSCODE, encode).apply();
			}
		}
	}

	public static void openPasscodeActivity(Activity context, boolean forResult) {
		final Intent intent = new Intent();
		// Setting the package restricts the intent to activities of this app that match the
		// action.
		intent.setPackage(PACKAGE_NAME);
		intent.setAction("com.zalvono.sylib.openpasscode");
		intent.putExtra("type", 7);

		if (forResult) {
			// The result comes back to this activity's onActivityResult with code 1006.
			context.startActivityForResult(intent, REQUSET_CHECK_PASSCODE);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Returns false when there is no activity or no component handles the action, so click
	 * handlers can report that the screen did not open.
	 */
	public static boolean openPasscodeActivity(Activity context, int type) {

		if (context == null) {
			return false;
		}

		try {
			final Intent intent = new Intent();
			intent.setPackage(PACKAGE_NAME);
			intent.setAction("com.zalvono.sylib.openpasscode");
			intent.putExtra("type", type);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, e.toString());
			return false;
		}

	}

	public static void backToHome(Activity context) {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK brings the launcher forward as its own task and leaves this app's
		// task in the background.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public enum PASSCODE_EXPIRATION {
		ALWAYS, MINNUTE_1, MINNUTE_2, MINNUTE_5, MINNUTE_10, MINNUTE_30;
	}

	private static PASSCODE_EXPIRATION getPasscodeExpiration(Context context) {
		// The stored string must be one of the constant names, because valueOf throws
		// IllegalArgumentException for any other text; when nothing is stored, ALWAYS is used.
		PASSCODE_EXPIRATION ret = PASSCODE_EXPIRATION.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_PASSCODE_EXPIRATION,
																																													 PASSCODE_EXPIRATION.ALWAYS.name()));

		return ret;
	}

	public static long getPasscodeExpirationMilliSeconds(Context context) {
		final PASSCODE_EXPIRATION expirationEnum = getPasscodeExpiration(context);

		// ALWAYS and the default case keep 0, so the result is 0 ms for them.
		long ret = 0;
		switch (expirationEnum) {
			case ALWAYS:
				break;

			case MINNUTE_1:
				ret = 1;
				break;
			case MINNUTE_2:
				ret = 2;
				break;
			case MINNUTE_5:
				ret = 5;
				break;

			case MINNUTE_10:
				ret = 10;
				break;

			case MINNUTE_30:
				ret = 30;
				break;

			default:
				break;
		}
		
		// Converts minutes to milliseconds; for example MINNUTE_5 gives 5 * 60 * 1000 = 300000.
		ret  = ret * 60L * 1000L;
		return ret;
	}

	public static boolean isNeedPasscodeSummary(Context context) {
		try {
			// Reads a boolean meta-data entry from this app's manifest application element. The
			// result is false when the entry is absent, there is no meta-data, or the package
			// lookup fails.
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				return applicationInfo.metaData.getBoolean(METADATA_PASSCODE_SUMMARY, false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean getFingerprintEnable(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FINGERPRINT_ENABLE, false);
	}
}
