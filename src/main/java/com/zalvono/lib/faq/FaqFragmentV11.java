/*
 * Hosts a WebView in a framework fragment: onCreate keeps the saved bundle, onCreateView adds the
 * WebView that FaqActivity.getWebView builds from it and the app name, onActivityCreated focuses
 * it, and onSaveInstanceState writes its state back for a later recreation.
 */
package com.zalvono.lib.faq;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvono.lib.R;
import com.zalvono.lib.util.AppMetaDataUtil;

/**
 * Framework fragment that shows the FAQ web view.
 */
@SuppressLint("NewApi")
public class FaqFragmentV11 extends Fragment {
    private WebView mWebView = null;
    private Bundle mSavedState;

    public String getAppName() {
        return AppMetaDataUtil.getSynoAppName(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for onCreateView to pass to FaqActivity.getWebView; null on a first creation.
        mSavedState = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_empty_layout, container, false);
        FrameLayout frame = (FrameLayout) view.findViewById(R.id.empty_layout_frame);
        mWebView = FaqActivity.getWebView(getActivity(), mSavedState, getAppName());
        frame.addView(mWebView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mWebView is assigned in onCreateView, which runs before this callback.
        mWebView.requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Guards a save that happens before onCreateView has created the view.
        if (mWebView != null)
            mWebView.saveState(outState);

        super.onSaveInstanceState(outState);
    }
}
