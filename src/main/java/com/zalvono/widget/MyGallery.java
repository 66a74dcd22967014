package com.zalvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of full-size pages that moves exactly one item per fling or per left/right key, and
 * reports each move to its OnItemChangedListener with the key (a fling to the right counts as
 * KEYCODE_DPAD_LEFT, one to the left as KEYCODE_DPAD_RIGHT) and the new index.
 * Flings are read before the pages get the touch, so a page whose zoomable image takes every touch
 * still turns; a page that keeps the gesture for itself, such as a zoomed image being panned, says
 * so with requestDisallowInterceptTouchEvent(true) and the fling is left to it.
 */
public class MyGallery extends Gallery {

	private OnItemChangedListener mOnItemChangedListener;
	private final GestureDetector mFlingDetector;
	private boolean mChildHoldsTouch;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mChildHoldsTouch || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				return moveOne(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
			}
		});
	}

	public interface OnItemChangedListener {

		void onItemChanged(int keyCode, int index);

	}

	public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
		mOnItemChangedListener = onItemChangedListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every gesture starts with the pages' claim cleared, as ViewGroup clears its own flag.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mChildHoldsTouch = false;
		}
		mFlingDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		mChildHoldsTouch = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are turned into single steps in dispatchTouchEvent; the Gallery's free spin is
		// not used.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& moveOne(keyCode))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Selects the item before (left key) or after (right key) the selected one; false at either
	 * end of the list.
	 */
	private boolean moveOne(int keyCode) {
		int index = getSelectedItemPosition() + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
		if (index < 0 || index >= getCount())
			return false;
		setSelection(index);
		if (mOnItemChangedListener != null)
			mOnItemChangedListener.onItemChanged(keyCode, index);
		return true;
	}
}
