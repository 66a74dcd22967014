package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Playing a video from the viewer: the app hands the server's stream to another app's player.
 * Over HTTPS the stream goes out as plain HTTP on the port of the settings, as a player needs.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    @Rule
    public final PhotoServer server = new PhotoServer(true);

    private final AppHost host = new AppHost(new File("target/screens/video"));
    private final AlbumScreen screen = new AlbumScreen(host, server);

    @Test
    public void aStreamWhoseAddressGoesOnAfterItsTypeIsRead() throws Exception {
        VideoLink link = VideoLink.parseFromJson(new JSONObject().put("src", "/photo/mApp/thumb.php?path=6162&type=6&v=2"));
        assertEquals(VideoFormatType.MP4_HQ, link.getType());
    }

    @Test
    public void playHandsTheChosenQualityOverHttpToAPlayer() throws Exception {
        video("Family/clip.mp4", 1_000_000);
        video("Family/.quality/clip.mp4/low.mp4", 100_000);
        video("Family/.quality/clip.mp4/medium.mp4", 400_000);
        host.toLoginScreen();
        host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, true);
        // Trusts the server's own certificate.
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        host.settle();
        assertTrue(host.awaitAnswer(LoginActivity.class) instanceof AlbumListActivity);
        host.awaitText("Family");
        AppSettings.set(host, "play_quality", "SPEED");
        AppSettings.set(host, "remote_player_http_port", String.valueOf(server.server().getHttpPort()));

        screen.menu(R.id.menu_list11);
        tap("Family");
        tap("clip");
        assertTrue(host.top() instanceof PhotoActivity);
        ViewPager pager = host.view(R.id.g_thumb_large);
        View page = pager.getChildAt(0);
        assertTrue(page.findViewById(R.id.ibtn_play).performClick());
        host.settle();

        Intent play = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        String url = play.getDataString();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.server().getHttpPort() + "/photo/webapi/download.php?"));
        // The lowest bitrate for "speed".
        assertTrue(url, url.contains("quality_id=low"));

        // The player's request, with the session in the URL, gets that version of the video.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            assertEquals(100_000, in.readAllBytes().length);
        }
    }

    /** Waits for the album screen's item that shows the title, and taps it. */
    private void tap(String title) throws InterruptedException {
        host.awaitText(title);
        screen.open(title);
    }

    /** A video file of one second (its mvhd box says so) and the given size. */
    private void video(String path, int size) throws IOException {
        File file = new File(server.root(), path);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(36);
            out.writeBytes("moov");
            out.writeInt(28);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeInt(0); // created
            out.writeInt(0); // modified
            out.writeInt(1000); // time scale
            out.writeInt(1000); // duration
            out.writeInt(size - 36);
            out.writeBytes("free");
            out.write(new byte[size - 44]);
        }
    }
}
