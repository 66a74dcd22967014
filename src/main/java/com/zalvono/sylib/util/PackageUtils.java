package com.zalvono.sylib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalvono.lib.util.Utilities;

/**
 * Names and version of the running app.
 */
public class PackageUtils {

    /**
     * Application meta-data that names the app on the vendor's help and support pages, e.g.
     * {@code <meta-data android:name="com.zalvono.sylib.appName" android:value="PhotoApp" />}.
     */
    private static final String METADATA_APP_NAME = "com.zalvono.sylib.appName";

    /**
     * @return the app name from the manifest meta-data, "" when there is none
     */
    public static String getSynoAppName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                String appName = applicationInfo.metaData.getString(METADATA_APP_NAME);
                if (appName != null) {
                    return appName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "com.example.app" gives "app"; a name without a dot is returned whole.
     */
    public static String getPackageLastName(Context context) {
        return Utilities.getPackageLastName(context);
    }

    /**
     * @param caller the class asking, named in the log if the version cannot be read
     * @return the version name of the installed package, "" if it cannot be read
     */
    public static String getVersionName(Context context, Class<?> caller) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(caller.getSimpleName(), "version name not found", e);
        }
        return "";
    }
}
