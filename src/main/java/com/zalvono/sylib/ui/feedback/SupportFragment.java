/*
 * Shows a remote support form in a WebView inside a progress-aware fragment, then sends what the
 * user submits. The page URL carries language, app name, platform, version and device info. When
 * the page submits through the registered JavaScript handler, the form JSON is checked on the UI
 * thread, confirmed through a privacy warning dialog, and sent by a SendSupportTask together with
 * an optional log path. The task's JSON reply either closes the screen or shows an error.
 */
package com.zalvono.sylib.ui.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.devspark.progressfragment.nativefragment.ProgressFragment;
import com.zalvono.sylib.net.NetworkTask;
import com.zalvono.sylib.ui.R;
import com.zalvono.sylib.ui.fragment.IfTitleFragment;
import com.zalvono.sylib.util.ISOUtils;
import com.zalvono.sylib.util.NetworkUtils;
import com.zalvono.sylib.util.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends ProgressFragment implements IfTitleFragment {
    private final static String TAG = SupportFragment.class.getSimpleName();

    public final static String SUPPORT_URL = "https://mobile.zalvono.com/mform/support_form.htm";
    public final static String CHARSET = "UTF-8";

    // url parameters
    public final static String KEY_PROTOCOL_VERSION = "protocol_ver";
    public final static String KEY_LANG = "lang";
    public final static String KEY_APP_NAME = "app_name";
    public final static String KEY_PLATFORM = "platform";
    public final static String KEY_APP_VERSION = "app_version";
    public final static String KEY_DEV_INFO = "dev_info";
    public final static String KEY_LOG_PATH = "log_path";
    public final static String KEY_EXTRA_APP_NAME = "appName";

    /**
     * Sent as the protocol_ver query value. The other fields start empty and are filled in
     * onCreate and composeURL before the URL is built.
     */
    private String mProtocolVersion = "1";
    private String mLang = "";
    private String mAppName = "";
    private String mPlatform = "";
    private String mAppVersion = "";
    /**
     * Stays null unless newInstance got a non-empty path. It is handed to SendSupportTask as
     * given.
     */
    private String mLogPath = null;

    private WebView mWebview;

    private Activity mActivity;

    private SendSupportTask mSendSupportTask;

    /**
     * Non-null only while the privacy warning is showing. checkSupportForm uses this to avoid
     * stacking a second warning when the form is submitted again.
     */
    private AlertDialog mPrivacyWarningDialog;

    public static SupportFragment newInstance(String logPath, String extraAppName) {
        SupportFragment f = new SupportFragment();

        Bundle args = new Bundle();
        // Empty values are left out of the bundle. If both are empty, no arguments are set at all,
        // and onCreate then sees null and falls back to the package-derived name.
        if (!TextUtils.isEmpty(logPath))
            args.putString(KEY_LOG_PATH, logPath);
        if (!TextUtils.isEmpty(extraAppName))
            args.putString(KEY_EXTRA_APP_NAME, extraAppName);

        if (args.size() > 0)
            f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mLogPath = args.getString(KEY_LOG_PATH);
            // getString returns null when the key is absent, so the isEmpty checks below also
            // cover a missing extra name.
            mAppName = args.getString(KEY_EXTRA_APP_NAME);
        }

        Context context = getActivity();

        // Falls back in two steps: first PackageUtils.getSynoAppName, then the last part of the
        // package name if that is also empty.
        if (TextUtils.isEmpty(mAppName)) {
            mAppName = PackageUtils.getSynoAppName(context);
        }
        if (TextUtils.isEmpty(mAppName)) {
            mAppName = PackageUtils.getPackageLastName(context);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept because onCreateView and composeURL need a context. onAttach runs before onCreate
        // and onCreateView, so this field is set by then.
        mActivity = activity;
    }

    @SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The WebView is only inflated here. It is placed into the progress layout later, in
        // onActivityCreated, through setContentView.
        mWebview = (WebView) inflater.inflate(R.layout.fragment_support, container, false);

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Use application private cache dir.
        String appCacheDir = mActivity.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the new URL itself, and nothing
                // else loads it. Link navigation away from the form is therefore blocked.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page load shows the spinner, and onPageFinished switches back to the
                // content.
                showProgressView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressView(false);

                super.onPageFinished(view, url);
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient());
        // The page calls this handler with its form result. The callback posts to the UI thread
        // because checkSupportForm creates dialogs. It does nothing if the fragment is no longer
        // attached.
        mWebview.addJavascriptInterface(new JavascriptHandler(new JavascriptHandler.Listener() {

            @Override
            public void onSubmitted(final String result) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // check result and send support
                            checkSupportForm(activity, result);
                        }
                    });
                }
            }
        }), "SYNOFeedback");
        mWebview.loadUrl(composeURL());

        // Returns the ProgressFragment layout with its progress and content areas. The WebView
        // becomes its content in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(mWebview);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops a send that is still running once the view is gone. Its listeners would otherwise
        // touch the WebView and progress views of a destroyed view.
        if (mSendSupportTask != null && !mSendSupportTask.isCompleted())
            mSendSupportTask.abort();
    }

    @Override
    public int getTitleResId() {
        return R.string.str_support;
    }

    private String composeURL() {
        Context context = mActivity.getBaseContext();

        mLang = ISOUtils.getLanguageString(context);
        mAppVersion = PackageUtils.getVersionName(context, this.getClass());
        mPlatform = "Android";

        // Query values are appended as they are. A result looks like
        // SUPPORT_URL?protocol_ver=1&lang=...&app_name=...&platform=Android&app_version=...&dev_info=...
        String url = SUPPORT_URL;
        url += "?" + KEY_PROTOCOL_VERSION + "=" + mProtocolVersion;
        url += "&" + KEY_LANG + "=" + mLang;
        url += "&" + KEY_APP_NAME + "=" + mAppName;
        url += "&" + KEY_PLATFORM + "=" + mPlatform;
        url += "&" + KEY_APP_VERSION + "=" + mAppVersion;
        url += "&" + KEY_DEV_INFO + "=" + SendSupportTask.getDeviceInfo();
        Log.d(TAG, "url: " + url);

        return url;
    }

    private void checkSupportForm(Context context, String submitInfo) {
        // With no network, only an error dialog appears, and the submitted data is dropped.
        if (NetworkUtils.isNetworkConnected(context) == false) {
            showErrorDialog(R.string.error, R.string.no_network_connection, null);
        } else if (mPrivacyWarningDialog == null) {
            try {
                // Parsing happens before the dialog is built. Malformed input goes straight to the
                // unknown-error dialog, and no warning is shown.
                final JSONObject json = new JSONObject(submitInfo);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                mPrivacyWarningDialog = builder.setMessage(R.string.str_feedback_privacy_warning)
                                               .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {

                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       sendSupportForm(json);
                                                       dialog.dismiss();
                                                       // Cleared in both buttons and again in the dismiss
                                                       // listener. This way the field is reset however the
                                                       // dialog closes, including on back press.
                                                       mPrivacyWarningDialog = null;
                                                   }
                                               }).setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {

                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       dialog.dismiss();
                                                       mPrivacyWarningDialog = null;
                                                   }
                                               }).create();
                mPrivacyWarningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mPrivacyWarningDialog = null;
                    }
                });
                mPrivacyWarningDialog.show();
            } catch (JSONException jsone) {
                jsone.printStackTrace();
                showErrorDialog(R.string.error, R.string.error_unknown, null);
            }
        }
    }

    private void sendSupportForm(JSONObject json) {
        if (mActivity != null) {
            // A new task is created for each confirmed submission, replacing the earlier
            // reference.
            mSendSupportTask = new SendSupportTask(mActivity.getBaseContext(), json, mLogPath);
            mSendSupportTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {

                @Override
                public void onException(Exception e) {
                    hideProgressView(false);
                    showErrorDialog(R.string.error, R.string.error_conn_failed, null);
                }
            });
            mSendSupportTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<String>() {

                @Override
                public void onComplete(String result) {
                    hideProgressView(false);

                    try {
                        JSONObject json = new JSONObject(result);
                        // A reply with success 0 and errcode 1 means a wrong captcha. The page's
                        // changeCaptcha script is then run so the user gets a new one. Any other
                        // errcode gives a generic error. A missing key throws JSONException and
                        // also ends in the generic error.
                        if (json.getInt("success") == 0) {
                            if (json.getInt("errcode") == 1) {
                                showErrorDialog(R.string.error, R.string.err_captcha, null);
                                // need manually change captcha
                                mWebview.loadUrl("javascript: changeCaptcha();");
                            } else {
                                showErrorDialog(R.string.error, R.string.error_unknown, null);
                            }
                        } else {
                            // On success, pressing back closes the support screen.
                            Activity activity = getActivity();
                            if (activity != null)
                                activity.onBackPressed();
                        }
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                        showErrorDialog(R.string.error, R.string.error_unknown, null);
                    }
                }
            });
            mSendSupportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // just after executing, show progress view
            showProgressView();
        }
    }

    /**
     * The dialog is built from the current activity and skipped when the fragment is detached, so
     * late network callbacks don't crash.
     */
    private void showErrorDialog(final int titleResId, final int mesageResId, final DialogInterface.OnClickListener listener) {
        Activity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(titleResId);
            dialog.setMessage(mesageResId);
            dialog.setPositiveButton(R.string.str_ok, listener);
            dialog.show();
        }
    }

    /**
     * In ProgressFragment, hiding the content shows the progress indicator in its place.
     */
    private void showProgressView() {
        setContentShown(false);
    }

    private void hideProgressView(boolean isEmpty) {
        setContentShown(true);
        // Always called with false here, so the content is shown and never the empty state.
        setContentEmpty(isEmpty);
    }
}
