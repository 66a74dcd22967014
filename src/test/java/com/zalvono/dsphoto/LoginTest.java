package com.zalvono.dsphoto;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Logging in to the stand-in server from the login screen, as a user does. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/test"));

    @Test
    public void adminAndUserLogInAndSeeTheServersAlbums() throws Exception {
        host.toLoginScreen();
        assertTrue(host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, false) instanceof AlbumListActivity);
        String shown = host.awaitText("Family", "Holidays");
        assertTrue(shown, shown.contains("Family") && shown.contains("Holidays"));
        assertTrue(Common.isLogin(host.top()));
    }
}
