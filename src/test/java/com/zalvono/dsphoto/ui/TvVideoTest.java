package com.zalvono.dsphoto.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.VideoView;

import com.zalvono.dsphoto.AppHost;
import com.zalvono.dsphoto.PhotoServer;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.media.MediaActivity;
import com.zalvono.dsphoto.ui.video.PlaybackOverlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Playing the stand-in server's video on the TV, and handing it to another player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvVideoTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/tv-test"));

    private byte[] clip() throws Exception {
        // These bytes are not a playable video. They only have to come back unchanged from the URL
        // the app plays.
        byte[] bytes = "a video file's bytes".getBytes();
        Files.write(new File(server.root(), "Family/clip.mp4").toPath(), bytes);
        // The TV has another video player, as a device has.
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Player");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType("video/*");
        pm.addIntentFilterForActivity(player, filter);
        TvAppTest.launchTv(host);
        TvAppTest.logIn(host, server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        return bytes;
    }

    @Test
    public void playsTheVideoFromTheServerAndOffersAnotherPlayerWhenItCant() throws Exception {
        byte[] bytes = clip();
        TvAppTest.click(host, "Family");
        assertTrue(TvMediaTest.clickItem(host, "clip") instanceof MediaActivity);
        assertTrue(host.click(R.id.play) instanceof PlaybackOverlayActivity);
        // The cast relies on the VideoView being the first child of the overlay activity's content
        // view.
        VideoView video = (VideoView) ((android.view.ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(video).getVideoURIString();
        // The stream URL has to name the getvideo method and carry the login's session id.
        assertTrue(url, url.contains("method=getvideo") && url.contains("PHPSESSID="));
        // Fetching the URL directly proves that the server answers it with exactly the bytes
        // written in clip.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // The TV's player can't play it: the app offers the other player, which gets the URL.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertTrue(host.settle() instanceof GuidedStepActivity);
        TvAppTest.click(host, host.top().getString(android.R.string.yes));
        // The last entry of host.outside() is read as the intent given to the other player, and it
        // must carry the same URL.
        Intent out = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(url, out.getDataString());
    }

    @Test
    public void withTheVideoSettingTheOtherPlayerPlaysItAtOnce() throws Exception {
        clip();
        TvAppTest.click(host, host.top().getString(R.string.settings));
        TvAppTest.click(host, host.top().getString(R.string.video_settings));
        TvAppTest.click(host, host.top().getString(R.string.force_open_third_party_player));
        TvAppTest.click(host, host.top().getString(R.string.on));
        // The setting stays: on the next start (which logs in again by itself) the video goes out at once.
        AppHost next = new AppHost(new File("target/screens/tv-test"));
        TvAppTest.launchTv(next);
        // The welcome screen logs in again by itself, so the browse rows can be clicked without
        // typing anything.
        next.awaitAnswer(com.zalvono.dsphoto.ui.welcome.WelcomeActivity.class);
        TvAppTest.click(next, "Family");
        TvMediaTest.clickItem(next, "clip");
        next.click(R.id.play);
        Intent out = next.outside().get(next.outside().size() - 1);
        assertTrue(out.getDataString(), out.getDataString().contains("method=getvideo"));
        // The media screen stays on top, which shows that the video went out without the in-app
        // playback screen being opened.
        assertTrue(next.top() instanceof MediaActivity);
    }
}
