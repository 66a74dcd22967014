/*
 * Shows a help page in a WebView inside a ProgressFragment, which swaps in a progress bar while
 * each page loads. onCreate resolves the document type and app name from the arguments, using the
 * package's app name when none is given, and builds both the online and the local URL from the
 * type's templates. onCreateView creates the WebView and onActivityCreated installs it as content.
 * On first creation, if the type has an online version and an app name, a background NetworkTask
 * requests the online URL and the page loads from it only on a successful response; otherwise, or
 * on an exception, the local URL loads. When the fragment is recreated, the saved WebView state is
 * restored instead.
 */
package com.zalvono.sylib.ui3.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.devspark.progressfragment.nativefragment.ProgressFragment;
import com.zalvono.sylib.net.NetworkTask;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;
import com.zalvono.sylib.util.IOUtils;
import com.zalvono.sylib.util.ISOUtils;
import com.zalvono.sylib.util.PackageUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HelpFragment extends ProgressFragment implements IfTitleFragment {
    private static final String LOG_TAG = HelpFragment.class.getSimpleName();
    private static final String SAVED_INSTANCE__WEBVIEW_STATE = "webview_state";

    private DocumentType mDocumentType = DocumentType.Help;
    private String mAppName;
    private String mOnlineUrl = "";
    private String mLocalUrl = "";
    private WebView mWebView;

    /**
     * Arguments use HelpActivity's keys, and onCreate reads them back with the same keys.
     */
    public static HelpFragment newInstance(String docType, String appName) {
        HelpFragment fragment = new HelpFragment();

        Bundle bundle = new Bundle();
        bundle.putString(HelpActivity.KEY_TYPE, docType);
        bundle.putString(HelpActivity.KEY_APP_NAME, appName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String docType = bundle.getString(HelpActivity.KEY_TYPE);
            // The Help default survives only when there are no arguments at all.
            mDocumentType = DocumentType.getType(docType);
            mAppName = bundle.getString(HelpActivity.KEY_APP_NAME);
        }
        Activity activity = getActivity();
        // Covers both a missing and an empty app name.
        if (TextUtils.isEmpty(mAppName)) {
            mAppName = PackageUtils.getSynoAppName(activity);
        }
        // Both URLs are computed once here; the network callbacks in getWebViewByType read these
        // fields later.
        mOnlineUrl = getOnlineUrl(activity, mAppName, mDocumentType);
        mLocalUrl = getLocalUrl(activity, mDocumentType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView builds the ProgressFragment layout, and the WebView created here is
        // put into it in onActivityCreated, once that view exists.
        mWebView = getWebViewByType(getActivity(), mDocumentType, mAppName, savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mWebView);
    }

    @Override
    public int getTitleResId() {
        return mDocumentType.getTitleId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle webviewState = new Bundle();
        // The WebView state goes into its own bundle under a separate key, which getWebViewByType
        // reads back when the fragment is recreated.
        mWebView.saveState(webviewState);
        outState.putBundle(SAVED_INSTANCE__WEBVIEW_STATE, webviewState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView getWebViewByType(final android.content.Context context, DocumentType type, String appName, Bundle savedInstanceState) {
        final WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressView(false);
                super.onPageFinished(view, url);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on for every page this view loads, online or local.
        webSettings.setJavaScriptEnabled(true);
        webView.setFocusable(true);
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle(SAVED_INSTANCE__WEBVIEW_STATE);
            // Restoring skips the online check, so the view shows whatever page it had when its
            // state was saved.
            webView.restoreState(bundle);
        } else {
            // Online loading is tried only when both conditions hold; otherwise the local page
            // loads at once with no network request.
            final boolean isPreferOnlineUrl = type.hasOnline() && appName != null;
            if (isPreferOnlineUrl) {    // this is a preferred choice to load the help URL
                NetworkTask<Void, Void, Boolean> networkTask = new NetworkTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doNetworkAction() throws IOException {
                        return validStatusCode(mOnlineUrl);
                    }
                };

                networkTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Boolean isValidStatusCode) {
                        // validStatusCode returns a primitive boolean, so the boxed value is never
                        // null here.
                        if (isValidStatusCode) {
                            webView.loadUrl(mOnlineUrl);
                        } else {
                            webView.loadUrl(mLocalUrl);
                        }
                    }
                });

                networkTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                    @Override
                    public void onException(Exception e) {
                        webView.loadUrl(mLocalUrl);
                    }
                });

                // The thread pool executor lets the check run alongside other AsyncTasks rather
                // than waiting in the default serial queue.
                networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                webView.loadUrl(mLocalUrl);
            }
        }
        return webView;
    }

    /**
     * Returns true only when the GET response is successful (an HTTP 2xx status). An IOException
     * is caught and gives false, so a network failure usually reaches onComplete with false rather
     * than the exception listener.
     */
    private boolean validStatusCode(String urlStr) {
        SyHttpClient client = new SyHttpClient();
        client.setVerifyCertificateFingerprint(false);
        Request r = new Request.Builder().url(urlStr).get().build();
        Response resp = null;
        ResponseBody body = null;
        boolean isSuccessful = false;
        try {
            resp = client.newCall(r).execute();
            body = resp.body();
            isSuccessful = resp.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Only the status code is needed, so the body is closed in every case without being
            // read.
            IOUtils.closeSilently(body);
        }
        return isSuccessful;
    }

    /**
     * Fills [LOCALE] with the device locale string. If DocumentType.checkUrlExist reports no page
     * for that locale, the template is filled with "en" instead, and that URL is returned without
     * being checked.
     */
    private String getLocalUrl(Context context, DocumentType documentType) {
        String urlTemplate = documentType.getLocalUrlTemplate();
        String locale = ISOUtils.getLocaleString(context);
        String url = urlTemplate.replace("[LOCALE]", locale);
        if (DocumentType.checkUrlExist(context, url)) {
            return url;
        } else {
            return urlTemplate.replace("[LOCALE]", Locale.ENGLISH.toString());
        }
    }

    /**
     * Without an online version the local template is used, and the [APP_NAME] and [VERSION]
     * replacements are still applied to it. Here [LOCALE] gets the language string, unlike
     * getLocalUrl, which uses the locale string.
     */
    private String getOnlineUrl(Context context, String appName, DocumentType documentType) {
        String lang = ISOUtils.getLanguageString(context);
        String url = documentType.getLocalUrlTemplate();
        if (documentType.hasOnline()) {
            url = documentType.getOnlineUrlTemplate();
        }
        String version = HelpPreferences.getReleaseVersionInBuild(context);
        return url.replace("[LOCALE]", lang).replace("[APP_NAME]", appName).replace("[VERSION]", version);
    }

    /**
     * While a page is loading, the contentView is replaced with a progress bar.
     */
    private void showProgressView() {
        setContentShown(false);
    }

    /**
     * Once the page is finished loading, this hides the progress bar.
     */
    private void hideProgressView(boolean isEmpty) {
        // Called with false from onPageFinished, so the content view, not the empty view, is shown
        // after each load.
        setContentShown(true);
        setContentEmpty(isEmpty);
    }
}
