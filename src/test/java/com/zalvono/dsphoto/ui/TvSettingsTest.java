package com.zalvono.dsphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalvono.dsphoto.AppHost;
import com.zalvono.dsphoto.PhotoServer;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.login.LoginActivity;
import com.zalvono.dsphoto.ui.main.MainActivity;
import com.zalvono.dsphoto.ui.welcome.WelcomeActivity;
import com.zalvono.sylib.history.ShareHistoryManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The TV settings: login settings, login info and log out, the login history's options and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvSettingsTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/tv-test"));

    /** From the browse screen: Settings, Login settings (the login info), Log out, Yes. */
    private void logOut() throws InterruptedException {
        TvAppTest.click(host, host.top().getString(R.string.settings));
        assertTrue(TvAppTest.click(host, host.top().getString(R.string.login_settings)) instanceof GuidedStepActivity);
        String info = host.awaitText(PhotoServer.ADMIN);
        assertTrue(info, info.contains(server.address().replaceAll(":.*", "")));
        TvAppTest.click(host, host.top().getString(R.string.logout_title));
        assertTrue(TvAppTest.click(host, host.top().getString(R.string.str_yes)) instanceof WelcomeActivity);
    }

    private long logouts() {
        return server.server().received().stream().filter(r -> "logout".equals(r.method)).count();
    }

    @Test
    public void settingsLoginInfoLogOutAndTheLoginHistory() throws Exception {
        TvAppTest.launchTv(host);
        // Login settings, from the login screen: the personal photo account field shows once it is on.
        assertTrue(host.click(R.id.login) instanceof LoginActivity);
        assertEquals(View.GONE, host.view(R.id.personal).getVisibility());
        assertTrue(host.click(R.id.settings) instanceof GuidedStepActivity);
        TvAppTest.click(host, host.top().getString(R.string.personal_photo_account));
        TvAppTest.click(host, R.id.guidedactions_sub_list, host.top().getString(R.string.on));
        host.back();
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals(View.VISIBLE, host.view(R.id.personal).getVisibility());
        host.back();

        TvAppTest.logIn(host, server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        assertTrue(host.top() instanceof MainActivity);
        logOut();
        // The logout call runs in the background while the welcome screen shows.
        for (int i = 0; i < 40 && logouts() == 0; i++) {
            Thread.sleep(250);
        }
        assertEquals(1, logouts());

        // The login history: its server logs in again.
        assertTrue(host.click(R.id.history) instanceof GuidedStepActivity);
        TvAppTest.click(host, server.address());
        TvAppTest.click(host, host.top().getString(R.string.login));
        assertTrue(host.awaitAnswer(GuidedStepActivity.class) instanceof MainActivity);

        // Deleted from the history, it is gone from the list.
        logOut();
        host.click(R.id.history);
        TvAppTest.click(host, server.address());
        TvAppTest.click(host, host.top().getString(R.string.delete));
        TvAppTest.click(host, host.top().getString(android.R.string.yes));
        host.idle(500);
        assertTrue(ShareHistoryManager.getInstance(host.top(), "com.zalvono.dsphoto").getAllHistory().isEmpty());
        assertFalse(host.text().contains(server.address()));
    }
}
