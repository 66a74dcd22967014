/*
 * Gets the Wi-Fi service through the application context and creates one multicast lock per
 * instance, to which acquire() and release() forward.
 */
package com.zalvono.lib.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Holds a Wi-Fi multicast lock while acquired.
 * @see Utilities#isSupportMulticastLock()
 */
public class MulticastLocker extends BroadcastLocker {
	private WifiManager.MulticastLock mLock = null;
	
	public MulticastLocker(Activity activity) {
		super(activity);
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mLock = wm.createMulticastLock("mylock");
	}

	public void acquire() {
		if (mLock != null) {
			mLock.acquire();
		}
	}
	
	public void release() {
		// The isHeld() check makes extra release calls do nothing, such as a release from both an
		// abort and a finally block.
		if (mLock != null && mLock.isHeld()) {
			mLock.release();
		}
	}
}
