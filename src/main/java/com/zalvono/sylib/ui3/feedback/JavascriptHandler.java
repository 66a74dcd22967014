package com.zalvono.sylib.ui3.feedback;

import android.webkit.JavascriptInterface;

/**
 * The JavaScript bridge of the support form page: the page calls submit(json) with the filled-in
 * form. The call arrives on a WebView thread, not on the UI thread.
 */
public class JavascriptHandler {

    public interface Listener {
        void onSubmitted(String result);
    }

    private final Listener mListener;

    public JavascriptHandler(Listener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void submit(String result) {
        if (mListener != null) {
            mListener.onSubmitted(result);
        }
    }
}
