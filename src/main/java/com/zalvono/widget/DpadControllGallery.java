/*
 * A Gallery that hands key-down events first to a key listener set by the caller, and refreshes
 * its adapter's views whenever code sets the selection. Keys the listener does not consume go on
 * to normal Gallery handling.
 */
package com.zalvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

public class DpadControllGallery extends Gallery {
	
	OnKeyListener mOnKeyListener;
	
	public DpadControllGallery( Context context ) {
		super(context);
	}
	
	public DpadControllGallery( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}	

	public DpadControllGallery( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
	}
	
	public void setDpadOnKeyListener( OnKeyListener onKeyListener ) {
		mOnKeyListener = onKeyListener;
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// A key counts as consumed only when the listener returns true; with no listener set, or
		// on false, Gallery handles it.
		if ( mOnKeyListener != null && mOnKeyListener.onKey(this, keyCode, event) )
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setSelection( int position ) {
		super.setSelection(position);
		SpinnerAdapter adapter = getAdapter();
		// Only a BaseAdapter can be told to refresh, so other adapters keep their current views.
		if ( adapter instanceof BaseAdapter )
			((BaseAdapter)adapter).notifyDataSetChanged();
	}

}
