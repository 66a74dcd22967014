package com.zalvono.dsphoto;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The Android TV version's start in its host: Robolectric boots the manifest's App on a TV
 * configuration and launches the LEANBACK_LAUNCHER activity (the welcome screen) as the TV launcher
 * does, follows the screens it opens, and writes a PNG of each (app.out, default target/screens/tv).
 * With app.server (host:port), app.account and app.password (and app.https=true) it logs in through
 * the login screen and stops on the browse screen. Run: mvn test -Dtest=StartTv [-Dapp.server=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartTv {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(new File(System.getProperty("app.out", "target/screens/tv")));
        host.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        host.shot();
        String server = System.getProperty("app.server");
        if (server != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("setting_pref", 0).edit()
                    .putBoolean("https_setting", Boolean.getBoolean("app.https")).commit();
            host.click(R.id.login);
            host.shot();
            host.type(R.id.address, server);
            host.type(R.id.account, System.getProperty("app.account", ""));
            host.type(R.id.password, System.getProperty("app.password", ""));
            host.click(R.id.login);
            host.awaitAnswer(com.zalvono.dsphoto.ui.login.LoginActivity.class);
            // The rows and their thumbnails load on worker threads.
            host.letWorkRun(3000);
            host.shot();
        }
        System.out.println("Screens: " + host.visited());
    }
}
