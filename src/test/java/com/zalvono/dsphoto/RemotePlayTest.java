package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalvono.devicestub.AirplayReceiver;
import com.zalvono.devicestub.DlnaRenderer;
import com.zalvono.dsphoto.remoteplay.ChromecastControlService;
import com.zalvono.dsphoto.remoteplay.PlayerManager;
import com.zalvono.dsphoto.remoteplay.RemotePlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Remote play from the photo viewer: the viewer's remote-play menu lists the devices found on the
 * network (here the stand-ins on 127.0.0.1), and the chosen one shows the photos and plays the
 * videos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemotePlayTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/remoteplay"));

    @Test
    public void dlnaRendererShowsPhotosAndPlaysAVideo() throws Exception {
        video("Holidays/clip.mp4", 60);
        DlnaRenderer tv = DlnaRenderer.start("Living room TV");
        try {
            openPhoto("beach");
            choosePlayer("Living room TV");
            // The renderer is told the photo's URL; it carries the session and gives the photo.
            await(() -> tv.fetched().size() >= 1 && tv.log().contains("Play"));
            assertTrue(tv.uri(), tv.uri().contains("SYNO.PhotoStation.Thumb") && tv.uri().contains("PHPSESSID="));
            assertTrue(tv.metadata(), tv.metadata().contains("beach"));
            assertTrue(tv.fetched().toString(), tv.fetched().get(0).startsWith("200 image/jpeg"));

            // The next page's item follows on the TV; for a video, its thumbnail until it plays.
            swipeToNext();
            await(() -> tv.fetched().size() >= 2 && tv.metadata().contains("clip"));
            assertTrue(tv.fetched().toString(), tv.fetched().get(1).startsWith("200 image/jpeg"));

            // Play: the controls screen plays the video on the TV.
            assertTrue(page("clip").findViewById(R.id.ibtn_play).performClick());
            host.settle();
            assertTrue(host.top() instanceof RemotePlayerActivity);
            await(() -> tv.uri().contains("SYNO.PhotoStation.Download") && tv.state().getValue().equals("PLAYING"));
            assertTrue(tv.fetched().toString(), tv.fetched().get(tv.fetched().size() - 1).startsWith("200 video/mp4"));
            awaitShown(R.id.PlayerPage_Duration, "00:01:00");

            // Pause, resume, seek to 0:30, stop: the screen closes once the TV says it stopped.
            pauseResumeSeekStop(() -> tv.state().getValue().equals("PAUSED_PLAYBACK"),
                    () -> tv.state().getValue().equals("PLAYING"),
                    () -> tv.log().contains("Seek 00:00:30") && tv.position() >= 30);
            await(() -> tv.log().contains("Stop") && !tv.uri().contains("Download"));

            // Back to the phone: the TV stops.
            int stops = count(tv.log(), "Stop");
            choosePlayer(android.os.Build.MODEL);
            await(() -> count(tv.log(), "Stop") > stops);

            // The TV leaves the network: the menu lists it no more.
            tv.stop();
            await(() -> row("Living room TV") < 0 && !cancelChooser());
        } finally {
            tv.stop();
        }
    }

    @Test
    public void airplayReceiverGetsThePasswordAndThePhotos() throws Exception {
        video("Holidays/zoo.mp4", 60);
        AirplayReceiver box = AirplayReceiver.start("Apple TV", "1234");
        try {
            openPhoto("beach");
            choosePlayer("Apple TV");
            // The receiver asks for its password: the app asks the user, and again while the
            // receiver refuses it; then it sends the photo.
            await(() -> host.dialog() != null && host.text().contains("Password for Apple TV"));
            assertEquals("401 PUT /photo", box.log().get(0));
            host.type(R.id.password, "0000");
            android.app.Dialog asked = host.dialog();
            ((Button) asked.findViewById(android.R.id.button1)).performClick();
            await(() -> host.dialog() != null && host.dialog() != asked);
            assertEquals("401 PUT /photo", box.log().get(box.log().size() - 1));
            assertTrue(box.photos().isEmpty());
            host.type(R.id.password, "1234");
            ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
            await(() -> box.photos().size() == 1);
            assertTrue(isJpeg(box.photos().get(0)));

            // The next photo follows. A video is handed to the phone's player: AirplayPlayer shows
            // photos only.
            swipeToNext();
            await(() -> box.photos().size() == 2);
            assertTrue(isJpeg(box.photos().get(1)));
            swipeToNext();
            assertTrue(page("zoo").findViewById(R.id.ibtn_play).performClick());
            host.settle();
            Intent played = host.outside().get(host.outside().size() - 1);
            assertEquals("video/*", played.getType());
            assertTrue(played.getDataString(), played.getDataString().contains("SYNO.PhotoStation.Download"));

            // Back to the phone: the receiver stops showing.
            choosePlayer(android.os.Build.MODEL);
            await(() -> !box.showing());
            assertEquals("POST /stop", box.log().get(box.log().size() - 1));
        } finally {
            box.stop();
        }
    }

    @Test
    @Config(shadows = {CastHost.ShadowBuilder.class, CastHost.ShadowCastApi.class},
            instrumentedPackages = {"com.google.android.gms.common.api", "com.google.android.gms.cast"})
    public void chromecastGetsThePhotoListThePhotoAndAVideo() throws Exception {
        video("Holidays/clip.mp4", 60);
        openPhoto("beach");
        CastHost cast = CastHost.install(host, "Kitchen Chromecast");
        choosePlayer("Kitchen Chromecast");
        // The receiver application starts, the app answers its challenge, sends the album's list
        // and the photo to show.
        await(() -> cast.identified && cast.shownIndex == 0);
        assertEquals(Common.CAST_APP_ID, cast.application);
        assertEquals(3, cast.photoUrls.size());
        assertTrue(cast.photoUrls.toString(), cast.photoUrls.get(0).contains("PHPSESSID="));

        swipeToNext();
        await(() -> cast.shownIndex == 1);

        // A video plays on the receiver, from the controls screen.
        assertTrue(page("clip").findViewById(R.id.ibtn_play).performClick());
        host.settle();
        assertTrue(host.top() instanceof RemotePlayerActivity);
        await(() -> cast.videoUrl != null);
        assertTrue(cast.videoUrl, cast.videoUrl.contains("SYNO.PhotoStation.Download"));
        awaitIcon(R.drawable.player_btn_pause);
        awaitShown(R.id.PlayerPage_Duration, "00:01:00");

        // Pause, resume, seek to 0:30 and stop reach the receiver's media player.
        pauseResumeSeekStop(() -> cast.playerState.equals("PAUSED"), () -> cast.playerState.equals("PLAYING"),
                () -> cast.position() >= 30);
        assertEquals("IDLE", cast.playerState);

        // The receiver leaves: the viewer says so and plays on the phone again.
        cast.leave();
        await(() -> host.top() instanceof PhotoActivity && host.dialog() != null);
        assertTrue(host.text(), host.text().contains("The connection to the cast device was lost."));
        assertTrue(PlayerManager.getInstance().getPlayer() instanceof PlayerManager.LocalPlayer);
    }

    @Test
    public void mediaButtonReachesTheCastService() throws Exception {
        host.toLoginScreen();
        android.app.Application app = (android.app.Application) host.top().getApplicationContext();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        host.settle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !ChromecastControlService.ACTION_PAUSE.equals(started.getAction()));
        assertTrue("the pause key starts the cast service", started != null);
        assertEquals(ChromecastControlService.class.getName(), started.getComponent().getClassName());
    }

    // ---- what the user does ----

    /** Logs in as admin, opens Holidays and taps the photo. */
    private void openPhoto(String title) throws Exception {
        host.toLoginScreen();
        assertTrue(host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, false) instanceof AlbumListActivity);
        host.awaitText("Holidays");
        // The list view shows every item's title.
        ((Toolbar) host.view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_list11, 0);
        tapItem("Holidays");
        tapItem(title);
        assertTrue(host.top() instanceof PhotoActivity);
    }

    private void tapItem(String title) throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            RecyclerView list = host.view(R.id.gv_albumlist);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView t = list.getChildAt(c).findViewById(R.id.albumlist_item_title);
                if (t != null && t.isShown() && title.contentEquals(t.getText())) {
                    assertTrue(list.getChildAt(c).performClick());
                    host.settle();
                    return;
                }
            }
            Thread.sleep(250);
            host.settle();
        }
        throw new AssertionError("No item " + title + " in " + host.text());
    }

    /**
     * On the video's controls: pause, resume, seek to 0:30, then stop, which closes them; each waits for
     * the device to hold it and the play button to show it.
     */
    private void pauseResumeSeekStop(BooleanSupplier paused, BooleanSupplier playing, BooleanSupplier at30)
            throws InterruptedException {
        tap(R.id.PlayerPage_ButtonPlay);
        await(paused);
        awaitIcon(R.drawable.player_btn_play);
        tap(R.id.PlayerPage_ButtonPlay);
        await(playing);
        awaitIcon(R.drawable.player_btn_pause);
        SeekBar bar = host.view(R.id.PlayerPage_SeekBar);
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        await(at30);
        tap(R.id.PlayerPage_ButtonStop);
        await(() -> host.top() instanceof PhotoActivity);
    }

    /** Waits until the viewer's remote-play menu lists the device, and picks it. */
    private void choosePlayer(String name) throws InterruptedException {
        await(() -> row(name) >= 0 || cancelChooser());
        ListView devices = host.view(R.id.list);
        int i = row(name);
        devices.performItemClick(devices.getAdapter().getView(i, null, devices), i, devices.getItemIdAtPosition(i));
        host.settle();
    }

    /** Opens the viewer's remote-play menu (once it shows); the row of the device in it, or -1. */
    private int row(String name) {
        if (host.dialog() == null) {
            Toolbar toolbar = host.view(R.id.phototoolbar);
            host.top().invalidateOptionsMenu();
            MenuItem item = toolbar.getMenu().findItem(R.id.menu_remote_play);
            if (item == null || !item.isVisible()) {
                return -1;
            }
            toolbar.getMenu().performIdentifierAction(R.id.menu_remote_play, 0);
            host.settle();
        }
        ListView devices = host.view(R.id.list);
        for (int i = 0; i < devices.getCount(); i++) {
            TextView title = devices.getAdapter().getView(i, null, devices).findViewById(R.id.title);
            if (title != null && name.contentEquals(title.getText())) {
                return i;
            }
        }
        return -1;
    }

    /** Closes the remote-play menu, as back does; false, to wait on. */
    private boolean cancelChooser() {
        if (host.dialog() != null) {
            host.dialog().cancel();
            host.settle();
        }
        return false;
    }

    private void swipeToNext() {
        ViewPager pager = host.view(R.id.g_thumb_large);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        host.settle();
    }

    /** The viewer's page of the item. */
    private View page(String title) {
        ViewPager pager = host.view(R.id.g_thumb_large);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(((ImageItem) pager.getChildAt(i).getTag()).getTitle())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("No page of " + title);
    }

    private void tap(int id) {
        assertTrue(host.view(id).performClick());
        host.settle();
    }

    private void awaitShown(int id, String text) throws InterruptedException {
        await(() -> text.contentEquals(((TextView) host.view(id)).getText()));
    }

    private void awaitIcon(int drawable) throws InterruptedException {
        await(() -> {
            android.graphics.drawable.Drawable icon = ((android.widget.ImageView) host.view(R.id.PlayerPage_ButtonPlay)).getDrawable();
            return icon != null && shadowOf(icon).getCreatedFromResId() == drawable;
        });
    }

    /** Waits (up to 30 s, the app's work going on) until the condition holds, and fails if it doesn't. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        host.await(condition);
        assertTrue("condition not met on " + host.top(), condition.getAsBoolean());
    }

    private static boolean isJpeg(byte[] data) {
        return data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    private static int count(List<String> log, String entry) {
        int n = 0;
        for (String e : log) {
            if (e.equals(entry)) {
                n++;
            }
        }
        return n;
    }

    // ---- the server's folder ----

    /** An MP4 file of only its header boxes, saying it lasts the given seconds. */
    private void video(String path, int seconds) throws IOException {
        File file = new File(server.root(), path);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(8 + 8 + 100);
            out.writeBytes("moov");
            out.writeInt(8 + 100);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeLong(0); // created, modified
            out.writeInt(1000); // time scale
            out.writeInt(seconds * 1000); // duration
            out.write(new byte[80]);
        }
    }
}
