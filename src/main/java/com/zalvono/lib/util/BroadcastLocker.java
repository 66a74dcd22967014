package com.zalvono.lib.util;

import android.app.Activity;

/**
 * This class does nothing.
 * Used where no MulticastLocker is needed.
 */
public class BroadcastLocker {
	/**
	 * No-op base, so acquire and release may be called in any order.
	 */
	public BroadcastLocker(Activity context) { }
	public void acquire() { }
	public void release() { }
}
