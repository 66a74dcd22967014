package com.zalvono.sylib.ui3.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvono.sylib.ui3.help.HelpActivity;
import com.zalvono.sylib.ui3.help.HelpPreferences;
import com.zalvono.sylib.util.DeviceUtil;

/**
 * Launcher screen. It shows the background layout for a second, then starts the activity named by
 * the action getEmptyGuardActivityName() (with CLEAR_TOP) and finishes.
 * <p>
 * A VIEW link such as {@code scheme://user:password@host:port/path} is handed on to that activity
 * as the extras "address" (host[:port][path]), "user", "pass" and "useHTTPS" (from
 * checkLoginForHttps(scheme)).
 * <p>
 * When isSupportWhatsNew() is true and the installed version differs from the one last recorded,
 * the "What's New" intent is started instead, with the next activity's intent as its
 * HelpActivity.KEY_NEXT_ACTIVITY_INTENT extra. On a first run (needShowWizard() true, the wizard
 * comes next) the version is only recorded.
 */
public abstract class AbsSplashActivity extends AppCompatActivity {
    private final static int SPLASH_DISPLAY_LENGHT = 1000;

    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_USER = "user";
    private static final String EXTRA_PASS = "pass";
    private static final String EXTRA_USE_HTTPS = "useHTTPS";

    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getBackgroundLayoutId());

        // Phones are locked to portrait
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // After SPLASH_DISPLAY_LENGHT ms (1000), the intent is built, given the link's login
        // extras, then started, and the splash finishes. Leaving the splash before then cancels it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(getEmptyGuardActivityName());
                // CLEAR_TOP makes an existing instance of the target on the back stack come
                // forward instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                putLoginExtrasFromLink(intent);

                if (isShowWhatsNew()) {
                    Intent whatsNewIntent = getWhatsNewIntent();
                    whatsNewIntent.putExtra(HelpActivity.KEY_NEXT_ACTIVITY_INTENT, intent);
                    startActivity(whatsNewIntent);
                } else {
                    startActivity(intent);
                }

                AbsSplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait is requested again here so a configuration change does not leave a phone in
        // another orientation.
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Copies the login in a VIEW link to the next activity's extras. "user" and "pass" are set
     * only when the link has them.
     */
    private void putLoginExtrasFromLink(Intent intent) {
        Intent launchIntent = getIntent();
        if (launchIntent == null || !Intent.ACTION_VIEW.equals(launchIntent.getAction())) {
            return;
        }
        Uri uri = launchIntent.getData();
        if (uri == null || uri.getScheme() == null || TextUtils.isEmpty(uri.getHost())) {
            return;
        }

        String address = uri.getHost();
        if (uri.getPort() != -1) {
            address += ":" + uri.getPort();
        }
        if (!TextUtils.isEmpty(uri.getPath())) {
            address += uri.getPath();
        }
        intent.putExtra(EXTRA_ADDRESS, address);

        String userInfo = uri.getUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            int colon = userInfo.indexOf(':');
            if (colon < 0) {
                intent.putExtra(EXTRA_USER, userInfo);
            } else {
                intent.putExtra(EXTRA_USER, userInfo.substring(0, colon));
                intent.putExtra(EXTRA_PASS, userInfo.substring(colon + 1));
            }
        }

        intent.putExtra(EXTRA_USE_HTTPS, checkLoginForHttps(uri.getScheme()));
    }

    /**
     * True once per new version, and never on a first run. Records the version when it returns
     * true and on a first run.
     */
    private boolean isShowWhatsNew() {
        if (!isSupportWhatsNew()) {
            return false;
        }

        String versionInBuild = HelpPreferences.getReleaseVersionInBuild(this);
        boolean isNewVersion = !versionInBuild.equals(HelpPreferences.getReleaseVersion(this));
        HelpPreferences.setReleaseVersion(this, versionInBuild);

        return isNewVersion && !needShowWizard();
    }

    public abstract int getBackgroundLayoutId();

    /**
     * @return the action of the activity started after the splash
     */
    public abstract String getEmptyGuardActivityName();

    /**
     * @param scheme the scheme of the VIEW link that started the app
     * @return true if the link's login uses HTTPS
     */
    public abstract boolean checkLoginForHttps(final String scheme);

    protected abstract boolean needShowWizard();

    protected abstract boolean isSupportWhatsNew();

    protected abstract Intent getWhatsNewIntent();
}
