package com.zalvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for pages of zoomable photos. A photo's pinch zoom hands the touch back and forth with
 * the pager, and ViewPager can then look up a pointer it no longer tracks and throw
 * IllegalArgumentException (pointer index out of range) from its touch handling; such an event is
 * dropped here instead of crashing the activity. Under Robolectric the same bad pointer index comes
 * as IllegalStateException, so that is dropped too.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
			return false;
		}
	}
}
