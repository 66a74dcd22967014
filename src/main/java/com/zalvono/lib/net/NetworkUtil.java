package com.zalvono.lib.net;

import android.content.Context;

import com.zalvono.sylib.util.NetworkUtils;

/**
 * Network state checks under their older package name; com.zalvono.sylib.util.NetworkUtils reads
 * the active network.
 */
public class NetworkUtil {

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }
}
