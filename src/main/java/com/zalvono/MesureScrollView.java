/*
 * Reports each measure pass to an optional listener: a measured height smaller than the current
 * laid-out height calls onShown, and an equal or greater one calls onHidden.
 */
package com.zalvono;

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
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (null != onSizeChangedListener)
			if (getMeasuredHeight()  < getHeight())
				onSizeChangedListener.onShown();
			else
				onSizeChangedListener.onHidden();
	}

	final public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		onSizeChangedListener = listener;
	}

	public interface OnSizeChangedListener {
		void onShown();
		void onHidden();
	}

}
