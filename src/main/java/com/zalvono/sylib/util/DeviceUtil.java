package com.zalvono.sylib.util;

import android.content.Context;

/**
 * Tells tablets from phones by the smallest screen width: 600dp or more is a tablet, the same
 * line as the sw600dp resources.
 */
public class DeviceUtil {

    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    public static boolean isMobile(Context context) {
        return !isTablet(context);
    }
}
