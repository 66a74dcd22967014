/*
 * A GridView that reaches into the private fast scroller of AbsListView through reflection, and
 * uses it to cancel or reset that scroller when a touch starts while it is not in its visible
 * state. The constructor looks up the scroller object, its visible-state constant, its state field
 * and three private methods. The three methods are cached in static fields shared by all
 * instances, while the scroller and its state field belong to each instance. If a lookup fails,
 * either the state stays at DEFAULT_INT or the null-checked method handles are skipped, and plain
 * GridView interception applies.
 */
package com.zalvono.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomGridView extends GridView {
	private static final String TAG = "CustomGridView";

	/**
	 * Marks the state and the visible constant as unknown, and while mState holds this value no
	 * fast scroller handling happens.
	 */
	private static final int DEFAULT_INT = -1;

	/**
	 * Each static handle is looked up only while still null, so the first constructor to succeed
	 * fills it for every later instance.
	 */
	private static Method sOnInterceptTouchEventMethod;
	private static Method sReportScrollStateChangeMethod;
	private static Method sSetStateMethod;
	private Object mFastScroller;

	private int mState = DEFAULT_INT;

	private Field stateField = null;

	/**
	 * Read from the fast scroller's own constant in the constructor rather than assumed.
	 */
	private int STATE_VISIBLE = DEFAULT_INT;

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		String FAST_SCROLL_FILED_NAME;
		// The private fast scroller field of AbsListView has a different name from API 21 on, so
		// the name to look up depends on the SDK level.
		if (Build.VERSION.SDK_INT >= 21) {
			FAST_SCROLL_FILED_NAME = "mFastScroll";
		} else {
			FAST_SCROLL_FILED_NAME = "mFastScroller";
		}

		// Use reflection to get field information
		try {
			Field fastScrollerField = AbsListView.class.getDeclaredField(FAST_SCROLL_FILED_NAME);
			fastScrollerField.setAccessible(true);

			// If this field is null, the getClass call below throws, and the catch leaves the
			// state and the visible constant at DEFAULT_INT.
			mFastScroller = fastScrollerField.get(this);
			Field STATE_VISIBLEField = mFastScroller.getClass().getDeclaredField("STATE_VISIBLE");
			STATE_VISIBLEField.setAccessible(true);
			STATE_VISIBLE = STATE_VISIBLEField.getInt(mFastScroller);

			stateField = mFastScroller.getClass().getDeclaredField("mState");
			stateField.setAccessible(true);
			mState = stateField.getInt(mFastScroller);

			if (sOnInterceptTouchEventMethod == null)
				sOnInterceptTouchEventMethod = mFastScroller.getClass().getMethod(
						"onInterceptTouchEvent", MotionEvent.class);

			if (sSetStateMethod == null) {
				sSetStateMethod = mFastScroller.getClass().getDeclaredMethod("setState", Integer.TYPE);
				sSetStateMethod.setAccessible(true);
			}

			if (sReportScrollStateChangeMethod == null) {
				sReportScrollStateChangeMethod = AbsListView.class.getDeclaredMethod(
						"reportScrollStateChange", int.class);
				sReportScrollStateChangeMethod.setAccessible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// On ACTION_DOWN while the fast scroller is known but not visible:
	// if the list does not intercept, send the fast scroller a cancel event;
	// if it does, reset the scroll state and the fast scroller state and
	// let the event pass to the children.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				if (stateField != null) {
					// Rereads the live state on every down event, since the stored copy is only
					// current as of the last read.
					mState = stateField.getInt(mFastScroller);
				}
				 Log.d(TAG, " onInterceptTouchEvent ACTION_DOWN,  mState =  " + mState);

			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean result = super.onInterceptTouchEvent(ev);

			// For example, a state equal to STATE_VISIBLE, or one still at DEFAULT_INT after a
			// failed lookup, skips both branches and returns the plain result.
			if (mState != DEFAULT_INT && mState != STATE_VISIBLE) {
				try {
					if (!result) {
						if (sOnInterceptTouchEventMethod != null) {
							// A synthetic cancel at position 0,0 with zero times makes the
							// scroller drop its touch handling, and the event is recycled once it
							// has been delivered.
							MotionEvent explicitEnd = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL,
									0.0f, 0.0f, 0);
							sOnInterceptTouchEventMethod.invoke(mFastScroller, explicitEnd);
							explicitEnd.recycle();
						}
					}
					else {
						// Both handles must exist, so the scroll state is never reported idle
						// without the scroller state also being set.
						if (sReportScrollStateChangeMethod != null && sSetStateMethod != null) {
							requestDisallowInterceptTouchEvent(false);
							sReportScrollStateChangeMethod.invoke(this, OnScrollListener.SCROLL_STATE_IDLE);
							sSetStateMethod.invoke(mFastScroller, Integer.valueOf(0));
							return false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return result;
		} else {
			return super.onInterceptTouchEvent(ev);
		}

	}
}
