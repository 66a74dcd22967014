package com.zalvono.dsphoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.dsphoto.AppHost;
import com.zalvono.dsphoto.PhotoServer;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.MockDaos.FakeBrowseableItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;
import com.zalvono.dsphoto.ui.album.AlbumActivity;
import com.zalvono.dsphoto.ui.detail.DetailActivity;
import com.zalvono.dsphoto.ui.detail.DetailFragment;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.main.MainActivity;
import com.zalvono.dsphoto.ui.media.MediaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The TV media screen: a photo full screen, next and previous, its detail rows and tags, a slideshow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvMediaTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/tv-test"));

    /** Moves to the card of the item with the title and clicks it (a photo card shows no text). */
    static Activity clickItem(AppHost host, String title) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            View card = findItem(host.top().getWindow().getDecorView(), title);
            if (card != null) {
                // The D-pad moves the focus onto the card, which selects it, and the centre key clicks it.
                card.requestFocus();
                host.settle();
                card.performClick();
                return host.settle();
            }
            // Further down the grid: the D-pad moves there.
            TvAppTest.scrollDown(host.top().getWindow().getDecorView(), R.id.browse_grid);
            Thread.sleep(250);
            host.settle();
        }
        throw new IllegalStateException("No card for " + title);
    }

    static View findItem(View v, String title) {
        // Placeholder cards (a FakeBrowseableItem: a row still loading, a grid's filler) have no title.
        if (v.getTag() instanceof BrowseableItem && !(v.getTag() instanceof FakeBrowseableItem)
                && title.equals(((BrowseableItem) v.getTag()).getTitle())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findItem(((ViewGroup) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A key of the TV remote, pressed and released on the media screen. */
    static void press(AppHost host, int keyCode) {
        View screen = host.top().getFragmentManager().findFragmentById(R.id.media_fragment).getView();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        host.settle();
    }

    static String shownTitle(AppHost host) {
        return ((TextView) host.top().getFragmentManager().findFragmentById(R.id.media_fragment).getView()
                .findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void showsAPhotoFullScreenStepsThroughTheAlbumAndOpensItsTag() throws Exception {
        Files.write(server.server().getDataFile().toPath(), ("{\"tags\":[{\"id\":\"tag_1\",\"type\":\"desc\",\"name\":\"Sea\"}],"
                + "\"item_tags\":{\"Holidays/beach.jpg\":[\"tag_1\"]}}").getBytes(StandardCharsets.UTF_8));
        server.restart();
        TvAppTest.launchTv(host);
        TvAppTest.logIn(host, server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        TvAppTest.click(host, "Holidays");
        assertTrue(clickItem(host, "beach") instanceof MediaActivity);
        assertEquals("beach", shownTitle(host));
        press(host, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("sunset", shownTitle(host));
        press(host, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("beach", shownTitle(host));

        // Up opens the light box: the photo's detail rows and its tags; a tag opens its album.
        press(host, KeyEvent.KEYCODE_DPAD_UP);
        String tags = host.top().getString(R.string.tag_general);
        String shown = host.awaitText("Sea");
        assertTrue(shown, shown.contains(tags) && shown.contains(host.top().getString(R.string.file_name)));
        assertTrue(TvAppTest.click(host, tags) instanceof DetailActivity);
        // The tag list names the tags' albums once the server's list of them has come.
        Object detail = host.top().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DetailFragment).findFirst().get();
        host.await(() -> ((Map<?, ?>) ReflectionHelpers.getField(detail, "nameToId")).containsKey("Sea"));
        assertTrue(TvAppTest.click(host, "Sea") instanceof AlbumActivity);
        clickItem(host, "beach");
        assertTrue(host.top() instanceof MediaActivity);
    }

    @Test
    public void playsASlideshowWithItsSettings() throws Exception {
        TvAppTest.launchTv(host);
        TvAppTest.logIn(host, server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        TvAppTest.click(host, "Holidays");
        clickItem(host, "beach");
        assertTrue(host.click(R.id.play) instanceof GuidedStepActivity);
        TvAppTest.click(host, host.top().getString(R.string.slide_show_interval));
        TvAppTest.click(host, "2" + host.top().getString(R.string.time_unit));
        assertTrue(TvAppTest.click(host, host.top().getString(R.string.play_slideshow)) instanceof MediaActivity);
        host.idle(2500);
        assertEquals("sunset", shownTitle(host));
        host.idle(2000);
        assertEquals("beach", shownTitle(host));
    }
}
