/*
 * Makes a map fragment whose view is wrapped in a FrameLayout that watches touches, so callers can
 * ask through isTouched whether a finger is currently down on the map. The wrapper is what the
 * fragment places on screen, while getView still returns the map's own view.
 */
package com.zalvono.dsphoto.mapviewballoons;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.androidmapsextensions.SupportMapFragment;

public class MyMapView extends SupportMapFragment {

    private View mOriginalContentView;
    private FrameLayout mTouchView;
    private boolean mMapIsTouched = false;
    private static MyMapView mInstance;

    @Override
	public View onCreateView (LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);

	    mTouchView = new TouchableWrapper(getActivity());

	    mTouchView.addView(mOriginalContentView);

	     return mTouchView;
	}
	
	/**
	 * Returns the inner map view rather than the touch wrapper that onCreateView gave the
	 * framework.
	 */
	@Override
	public View getView() {
	     return mOriginalContentView;
	}

	public static MyMapView newInstance() {
		mInstance = new MyMapView();
		return mInstance;
	}
	
	private class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

                /**
                 * The flag is set on press and cleared on release. The event is always passed on
                 * to super, so the map still gets every gesture.
                 */
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        	mMapIsTouched = true;
                            break;

                        case MotionEvent.ACTION_UP:
                        	mMapIsTouched = false;
                            break;
                    }

                    return super.dispatchTouchEvent(event);
                }
    }
	
	public boolean isTouched() {
		return mMapIsTouched;
	}


}
