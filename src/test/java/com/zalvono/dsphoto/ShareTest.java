package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zalvono.dsphoto.item.DrawerItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing photos to other apps: the app hands the system's chooser an ACTION_SEND or
 * ACTION_SEND_MULTIPLE whose content URIs (the app's FileProvider) another app can open.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/share"));
    private final UserSteps user = new UserSteps(host);

    /** Without external storage (the host's default) the app keeps its downloads in its files folder. */
    @Test
    public void onePhotoAndSeveralGoOutWithURIsThatOpen() throws Exception {
        user.logIn(server);
        openHolidays();
        user.select("beach");
        user.actionMenu(R.id.share_photo);
        List<Uri> shared = awaitShare(Intent.ACTION_SEND);
        assertEquals(1, shared.size());
        assertTrue(shared.toString(), shared.get(0).toString().startsWith("content://com.zalvono.dsphoto.fileprovider/files/"));
        assertTrue(shared.toString(), shared.get(0).getPath().endsWith("/beach.jpg"));
        assertOpens(shared.get(0));

        user.select("beach", "sunset");
        user.actionMenu(R.id.share_photo);
        shared = awaitShare(Intent.ACTION_SEND_MULTIPLE);
        assertEquals(2, shared.size());
        for (Uri uri : shared) {
            assertOpens(uri);
        }
    }

    @Test
    public void anOfflinePhotoGoesOutToo() throws Exception {
        Device device = new Device();
        user.logIn(server);
        openHolidays();
        user.select("sunset");
        user.actionMenu(R.id.menu_download_to_offline);
        assertTrue(device.awaitNotification(host, "Photo Client: Download complete"));
        user.drawer(DrawerItem.DrawerAction.OFFLINE_ALBUM);
        host.awaitText("Holidays");
        server.server().stop();
        user.open("Holidays");
        host.awaitText("sunset");

        user.select("sunset");
        user.actionMenu(R.id.menu_share);
        List<Uri> shared = awaitShare(Intent.ACTION_SEND);
        assertEquals(1, shared.size());
        assertOpens(shared.get(0));
    }

    // ---- what the user does and what another app gets ----

    private void openHolidays() throws InterruptedException {
        user.open("Holidays");
        user.menu(R.id.menu_list11);
        host.awaitText("beach", "sunset");
    }

    /**
     * Waits (up to 30 s) until the app hands the chooser an intent with the action: its content
     * URIs. The chooser is taken from the list, so that the next share is awaited anew.
     */
    private List<Uri> awaitShare(String action) throws InterruptedException {
        for (int i = 0; i < 120 && host.outside().isEmpty(); i++) {
            Thread.sleep(250);
            host.settle();
        }
        Intent chooser = host.outside().remove(host.outside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, send.getAction());
        if (Intent.ACTION_SEND.equals(action)) {
            List<Uri> one = new ArrayList<>();
            one.add(send.getParcelableExtra(Intent.EXTRA_STREAM));
            return one;
        }
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /** Another app reads the URI: a JPEG image. */
    private static void assertOpens(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            byte[] bytes = in.readAllBytes();
            assertTrue(uri + " holds a JPEG", bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
        }
    }
}
