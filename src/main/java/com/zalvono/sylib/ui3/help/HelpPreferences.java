package com.zalvono.sylib.ui3.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version name, as built and as last recorded, so "What's New" is shown once per
 * release.
 */
public class HelpPreferences {

    private static final String PREFERENCE = "AppInfo";
    private static final String DEFAULT_VERION = "0";
    private static final String KEY_RELEASE_VERSION = "release_version";

    public static void setReleaseVersion(final Context context, String release_version) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        pref.edit().putString(KEY_RELEASE_VERSION, release_version).apply();
    }

    public static String getReleaseVersion(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return pref.getString(KEY_RELEASE_VERSION, DEFAULT_VERION);
    }

    /**
     * @return the version name of the installed package, "0" if it cannot be read
     */
    public static String getReleaseVersionInBuild(Context context) {
        String versionName = DEFAULT_VERION;
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
