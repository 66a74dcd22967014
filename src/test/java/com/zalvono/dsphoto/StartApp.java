package com.zalvono.dsphoto;

import android.app.Dialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start in its host: Robolectric boots the manifest's App and launches SplashActivity as
 * Android does, follows the screens it opens, and writes a PNG of each (app.out, default
 * target/screens). On the first run it agrees to the agreement and leaves the wizard as a user
 * would. With app.server (host:port), app.account and app.password (and app.https=true) it logs in
 * through the login screen. Run: mvn test -Dtest=StartApp [-Dapp.server=127.0.0.1:PORT ...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(new File(System.getProperty("app.out", "target/screens")));
        host.launch();
        host.shot();
        for (int i = 0; i < 10; i++) {
            Dialog dialog = host.dialog();
            if (dialog != null) {
                // The positive button of the dialog (the agreement's "agree").
                Button agree = dialog.findViewById(android.R.id.button1);
                agree.performClick();
                host.settle();
                host.shot();
            } else if (host.top() instanceof WizardActivity) {
                host.click(R.id.start_now);
                host.shot();
            } else {
                break;
            }
        }
        String server = System.getProperty("app.server");
        if (server != null && host.top() instanceof LoginActivity) {
            host.logIn(server, System.getProperty("app.account", ""), System.getProperty("app.password", ""),
                    Boolean.getBoolean("app.https"));
            // The album list and its thumbnails load on worker threads.
            host.letWorkRun(3000);
            host.shot();
        }
        System.out.println("Screens: " + host.visited());
    }
}
