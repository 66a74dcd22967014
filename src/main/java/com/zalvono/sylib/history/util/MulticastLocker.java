/*
 * Wraps a Wi-Fi multicast lock created from the application-level WifiManager under a fixed tag.
 * acquire takes the lock each time it is called, and release frees it only while held, so extra or
 * early release calls do nothing.
 */
package com.zalvono.sylib.history.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

public class MulticastLocker extends BroadcastLocker {

    private WifiManager.MulticastLock mLock = null;

    public MulticastLocker(Activity activity) {
        super(activity);

        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mLock = manager.createMulticastLock("mylock");
    }

    @Override
    public void acquire() {
        if (mLock != null) {
            mLock.acquire();
        }
    }

    @Override
    public void release() {
        if (mLock != null) {
            if (mLock.isHeld()) {
                mLock.release();
            }
        }
    }
}
