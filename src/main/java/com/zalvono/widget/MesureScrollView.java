/*
 * A ScrollView that, after each measure pass, tells an optional listener whether its new measured
 * height is below its current laid-out height.
 */
package com.zalvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MesureScrollView extends ScrollView {

	private OnSizeChangedListener onSizeChangedListener;

	public MesureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MesureScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onSizeChangedListener != null) {
			// getHeight still holds the last layout's height, so a measured 400 against a laid-out
			// 600 calls onShown, while 600 against 600 calls onHidden.
			if (getMeasuredHeight() < getHeight()) {
				onSizeChangedListener.onShown();
			} else {
				onSizeChangedListener.onHidden();
			}
		}
	}

	public interface OnSizeChangedListener {

		void onShown();

		void onHidden();

	}

	public final void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}
}
