/*
 * Picks the lock used for broadcast discovery: a MulticastLocker when
 * Utilities.isSupportMulticastLock() allows it, otherwise the do-nothing BroadcastLocker.
 */
package com.zalvono.lib.util;

import android.app.Activity;

public class BroadcastLockerFactory {
	
	public static BroadcastLocker getMulticastLock(Activity context) {
		if (Utilities.isSupportMulticastLock()) {
			return new MulticastLocker(context);
		}
		
		return new BroadcastLocker(context);
	}
}
