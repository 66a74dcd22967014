/*
 * Shows a help, about or what's-new HTML page in a WebView, either as an activity or as
 * HelpFragment, choosing the document from a type string. getWebViewByType builds the view and
 * either restores saved WebView state or loads a URL. For what's-new with a non-null app name, it
 * first requests the online page on a NetworkTask and shows it only on HTTP 200. Otherwise it
 * shows a bundled asset localized to the device locale. The static mWebView holds the last built
 * view for onSaveInstanceState, and the release-version helpers compare a stored version with the
 * package versionName to decide whether to launch what's-new.
 */
package com.zalvono.lib.app;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalvono.lib.R;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.util.AppMetaDataUtil;
import com.zalvono.lib.util.Utilities;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HelpActivity extends ActionBarActivity {

    /**
     * These are the accepted KEY_TYPE values; DocumentType.getType matches them ignoring case, and
     * any other value, including null, becomes Unknown.
     */
    public static final String HELP = "Help";
    public static final String ABOUT = "About";
    public static final String WHATS_NEW = "WhatsNew";

    public static final String KEY_TYPE = "type";
    public static final String KEY_APP_NAME = "appName";
    /**
     * Optional Intent extra, launched when the user leaves this screen with back or Up.
     */
    public static final String KEY_NEXT_ACTIVITY_INTENT = "nextActivityIntent";

    public static final String ACTION_NAME = "com.zalvono.lib.HELP";

    private static final String LOG_TAG = HelpActivity.class.getSimpleName();

    /**
     * Names the SharedPreferences file and key that store the last version for which what's-new
     * was launched; "0" is returned when nothing is stored or the package lookup fails.
     */
    private static final String PREFERENCE = "AppInfo";
    private static final String DEFAULT_VERION = "0";
    private static final String KEY_RELEASE_VERSION = "release_version";

    /**
     * Because this field is static, every HelpActivity and HelpFragment shares it and each new
     * view overwrites it; an owner clears it only while it still points to that owner's view.
     */
    private static WebView mWebView = null;
    private Intent mNextActivityIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_empty_layout);
        FrameLayout lauout = (FrameLayout) findViewById(R.id.empty_layout_frame);

        String type = getIntent().getStringExtra(KEY_TYPE);
        String appName = getIntent().getStringExtra(KEY_APP_NAME);

        // A missing or empty app name falls back to the name from the app's metadata.
        if (TextUtils.isEmpty(appName)) {
            appName = AppMetaDataUtil.getSynoAppName(this);
        }

        Parcelable obj = getIntent().getParcelableExtra(KEY_NEXT_ACTIVITY_INTENT);
        // The instanceof test passes for any non-null value, so it works as a null check before
        // the cast to Intent.
        if (obj instanceof Parcelable) {
            mNextActivityIntent = (Intent) obj;
        }

        // An unrecognised type becomes Unknown, which loads the bare asset root and sets no title.
        DocumentType documentType = DocumentType.getType(type);
        WebView WebView = getWebViewByType(this, documentType, appName, savedInstanceState);
        lauout.addView(WebView);

        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            int titileId = documentType.getTitleId();
            // A title id of 0 means Unknown, so the action bar keeps its default title.
            if (titileId != 0) {
                actionbar.setTitle(titileId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may have replaced the shared view, so the field is cleared only when
        // the view was built with this activity as its context.
        if (mWebView != null && mWebView.getContext() == this) {
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mNextActivityIntent != null) {
            // Removes the read and write URI grant flags before relaunching, so URI permissions
            // are not passed along through the extra.
            mNextActivityIntent.setFlags(mNextActivityIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            // The intent is started only if it resolves to an exported activity; in either case
            // super.onBackPressed still finishes this screen.
            if (isExportedActivity(mNextActivityIntent)) {
                startActivity(mNextActivityIntent);
            }
        }
        super.onBackPressed();
    }

    private boolean isExportedActivity(Intent intent) {
        // Returns null when no activity matches the intent, and that counts as not exported.
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        return info != null && info.exported;
    }

    private static String getLocalUrl(Context context, DocumentType type) {
        final Configuration configuration = context.getResources().getConfiguration();
        String localeLanguage = configuration.locale.getLanguage();
        if (localeLanguage.equals(Locale.CHINESE.toString())) {
            final String country = configuration.locale.getCountry();
            localeLanguage = country.isEmpty() ? localeLanguage : localeLanguage + "_" + country;
        } else if (configuration.locale.toString().equals("pt_BR")) {
            localeLanguage = "pt_BR";
        }
        String default_url = type.getLocalUrlTemplate();
        String url = default_url.replace("[LOCALE]", localeLanguage);

        // if url does not exist, set to English
        if (!DocumentType.checkUrlExist(context, url)) {
            url = default_url.replace("[LOCALE]", Locale.ENGLISH.toString());
        }

        return url;
    }

    /**
     * Applies the same locale rules as getLocalUrl, then maps the code through
     * Utilities.getLocaleMap. It uses the online template only when the type has one, otherwise
     * the local one. Finally it fills [LOCALE], [APP_NAME] and [VERSION], where the version is the
     * package versionName.
     */
    private static String getOnlineUrl(Context context, String appName, DocumentType type) {
        Map<String, String> LOCALE_MAP = Utilities.getLocaleMap();
        final Configuration configuration = context.getResources().getConfiguration();
        String localeLanguage = configuration.locale.getLanguage();
        if (localeLanguage.equals(Locale.CHINESE.toString())) {
            final String country = configuration.locale.getCountry();
            localeLanguage = country.isEmpty() ? localeLanguage : localeLanguage + "_" + country;
        } else if (localeLanguage.equals("pt")) {
            String fullLocale = configuration.locale.toString();
            if (fullLocale.equals("pt_BR")) {
                localeLanguage = fullLocale;
            }
        }

        localeLanguage = LOCALE_MAP.get(localeLanguage);
        // A code that is missing from the map gives null here, and that falls back to en.
        if (TextUtils.isEmpty(localeLanguage)) {
            localeLanguage = Locale.ENGLISH.toString();
        }

        String default_url = type.getLocalUrlTemplate();
        if (type.hasOnline()) {
            default_url = type.getOnlineUrlTemplate();
        }

        String version = getReleaseVersionInBuild(context);
        String url = default_url.replace("[LOCALE]", localeLanguage).replace("[APP_NAME]", appName)
                .replace("[VERSION]", version);

        return url;
    }

    /**
     * Enables JavaScript and sets a plain WebViewClient, so links load inside this view instead of
     * going to a browser. Any page load chosen by the network check happens later in a listener,
     * not before this method returns.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private static WebView getWebViewByType(final Context context, final DocumentType type,
            final String appName, final Bundle savedInstanceState) {
        final WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // restoreState returns null when the bundle holds no saved WebView state, and then a fresh
        // load is done instead.
        if (savedInstanceState != null
                && webView.restoreState(savedInstanceState) != null) {
            // previous page restored from saved state
        } else {
            boolean goOnline = type.hasOnline();
            // String.replace does not accept a null replacement, so without an app name the online
            // URL cannot be built and the local page is used.
            if (appName == null) {
                goOnline = false;
            }
            if (goOnline) {
                // load the online page only if the server has it, otherwise fall back to the local asset
                NetworkTask<Void, Void, Boolean> checkNetworkTask = new NetworkTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doNetworkAction() throws IOException {
                        // The URL is built inside the task and built again in onComplete; the two
                        // calls give the same result because the configuration and version are
                        // read the same way.
                        String url = getOnlineUrl(context, appName, type);
                        return validStatusCode(url);
                    }

                    // Sends a GET using the device's default http.agent as the user agent. Only
                    // status 200 returns true; protocol and I/O errors are printed and give false.
                    // The connection manager is shut down in finally, so every check releases its
                    // connections.
                    private boolean validStatusCode(String url) {
                        boolean result = false;
                        HttpClient httpClient = new DefaultHttpClient();
                        httpClient.getParams().setParameter("http.useragent",
                                System.getProperty("http.agent"));
                        HttpGet httpGet = new HttpGet(url);
                        try {
                            HttpResponse httpResponse = httpClient.execute(httpGet);
                            StatusLine statusLine = httpResponse.getStatusLine();
                            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                                result = true;
                            }
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            httpClient.getConnectionManager().shutdown();
                        }
                        return result;
                    }
                };

                checkNetworkTask
                        .setOnCompleteListener(new NetworkTask.OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                // On a positive check the online page is loaded; otherwise the
                                // local asset is shown.
                                if (result) {
                                    webView.loadUrl(getOnlineUrl(context, appName, type));
                                } else {
                                    webView.loadUrl(getLocalUrl(context, type));
                                }
                            }
                        });

                checkNetworkTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {

                    @Override
                    public void onException(Exception result) {
                        // Any exception from the task falls back to the local page, just like a
                        // non-200 status.
                        webView.loadUrl(getLocalUrl(context, type));

                    }
                });
                checkNetworkTask.execute();
            } else {
                webView.loadUrl(getLocalUrl(context, type));
            }
        }

        // Recorded so that onSaveInstanceState can save this view's history and page.
        mWebView = webView;
        return webView;
    }

    /**
     * Public lookup that always returns the local asset URL, even for WhatsNew, and never does a
     * network check.
     */
    public static String getUrlByType(Context context, String type) {
        DocumentType documentType = DocumentType.getType(type);
        return getUrlByType(context, documentType);
    }

    private static String getUrlByType(Context context, DocumentType type) {
        return getLocalUrl(context, type);
    }

    /**
     * Unknown has no title, and its local template is just the asset root with no [LOCALE]
     * placeholder.
     */
    private enum DocumentType {
        Unknown, Help, About, WhatsNew;
        private static final String ONLINE_WHATS_NEW_URL = "http://mobile.vendor.example/mnews/[VERSION]/Android-[APP_NAME]/[LOCALE]/whats_new.html";
        private static final String DEFAULT_URL = "file:///android_asset/";
        private static final String DEFAULT_WHATS_NEW_URL = "file:///android_asset/data/[LOCALE]/whats_new.html";
        private static final String DEFAULT_HELP_URL = "file:///android_asset/data/[LOCALE]/help.html";
        private static final String DEFAULT_ABOUT_URL = "file:///android_asset/data/[LOCALE]/about.html";

        /**
         * Only WhatsNew has an online version.
         */
        public boolean hasOnline() {
            boolean hasOnlineVersion = false;
            if (WhatsNew.equals(this))
                hasOnlineVersion = true;
            return hasOnlineVersion;
        }

        public String getOnlineUrlTemplate() {
            // Other types get an empty string, but getOnlineUrl reads this template only when
            // hasOnline is true.
            String urlTemplate = "";
            if (WhatsNew.equals(this)) {
                urlTemplate = ONLINE_WHATS_NEW_URL;
            }
            return urlTemplate;
        }

        public String getLocalUrlTemplate() {
            String urlTemplate = DEFAULT_URL;
            if (WhatsNew.equals(this)) {
                urlTemplate = DEFAULT_WHATS_NEW_URL;
            } else if (Help.equals(this)) {
                urlTemplate = DEFAULT_HELP_URL;
            } else if (About.equals(this)) {
                urlTemplate = DEFAULT_ABOUT_URL;
            }

            return urlTemplate;
        }

        /**
         * Returns 0 for Unknown; onCreate reads this private method through the enclosing class
         * and skips setTitle on 0.
         */
        private int getTitleId() {
            int id = 0;
            if (WhatsNew.equals(this)) {
                id = R.string.str_whatsnew;
            } else if (Help.equals(this)) {
                id = R.string.str_help;
            } else if (About.equals(this)) {
                id = R.string.str_about;
            }

            return id;
        }

        public static DocumentType getType(String typeName) {
            DocumentType type = Unknown;
            // The constants are the receivers, so a null typeName is safe: every comparison is
            // false and Unknown is returned.
            if (HELP.equalsIgnoreCase(typeName)) {
                type = Help;
            } else if (ABOUT.equalsIgnoreCase(typeName)) {
                type = About;
            } else if (WHATS_NEW.equalsIgnoreCase(typeName)) {
                type = WhatsNew;
            }

            return type;
        }

        /**
         * Expects a path that starts with the asset root and strips that prefix. It then opens and
         * closes the asset, and any IOException counts as missing.
         */
        private static boolean checkUrlExist(Context context, String path) {
            AssetManager am = context.getAssets();
            // remove "file:///android_asset/" to retrieve asset path
            String assetPath = path.substring(DEFAULT_URL.length());
            boolean urlExists = false;
            try {
                am.open(assetPath).close();
                urlExists = true;
            } catch (IOException e) {
            }

            return urlExists;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // getWebViewByType restores this saved state when the activity is recreated.
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up is handled through onBackPressed, so the next-activity logic runs here as well.
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void setReleaseVersion(final Context context, String release_version) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        // commit writes synchronously, so the version is stored before this method returns.
        pref.edit().putString(KEY_RELEASE_VERSION, release_version).commit();
    }

    public static String getReleaseVersion(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        // When nothing is stored, "0" is returned, so the first run differs from any build whose
        // versionName is not "0".
        return pref.getString(KEY_RELEASE_VERSION, DEFAULT_VERION);
    }

    public static String getReleaseVersionInBuild(Context context) {
        // Stays "0" if the package cannot be found.
        String versionName = DEFAULT_VERION;
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Launches the intent once per build version. For example, with 1.2 stored and a build of 1.3,
     * it starts the intent and stores 1.3. Later calls see equal strings and do nothing until the
     * build version changes again.
     */
    public static void startWhatsNewIfNewVersion(Context context, Intent intent) {
        String versionInPreferences = getReleaseVersion(context);
        String versionInBuild = getReleaseVersionInBuild(context);

        if (!versionInPreferences.equals(versionInBuild)) {
            context.startActivity(intent);
            setReleaseVersion(context, versionInBuild);
        }
    }

    /**
     * Fragment version of the page; it uses no next-activity intent, and the type defaults to Help
     * when there are no arguments or no type argument.
     */
    @SuppressLint("NewApi")
    public static class HelpFragment extends Fragment {

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them.
         */
        public HelpFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
            String type = HELP;
            String appName = null;
            Bundle args = getArguments();
            if (args != null) {
                type = args.getString(KEY_TYPE, HELP);
                appName = args.getString(KEY_APP_NAME);
            }
            if (TextUtils.isEmpty(appName)) {
                appName = AppMetaDataUtil.getSynoAppName(getActivity());
            }

            DocumentType documentType = DocumentType.getType(type);
            // Passing icicle lets a recreated fragment restore its saved WebView state.
            WebView helpView =
                    getWebViewByType(getActivity(), documentType, appName, icicle);
            return helpView;
        }

        @Override
        public void onDestroyView() {
            // getView returns the WebView from onCreateView, so only this fragment's own view is
            // cleared from the shared field.
            if (mWebView != null && mWebView == getView()) {
                mWebView = null;
            }
            super.onDestroyView();
        }
    }
}
