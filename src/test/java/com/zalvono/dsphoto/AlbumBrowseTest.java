package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.photostub.PhotoStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Browsing the server's albums from the album list, as a user does: opening albums, paging,
 * pull to refresh, thumbnails, sorting and password albums. Native graphics: only then does the
 * host mark the app's windows visible, and Fresco's drawees load images only in a visible window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumBrowseTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/browse"));
    private final AlbumScreen screen = new AlbumScreen(host, server);

    /**
     * Host limit: Robolectric steps view animations without drawing, so a view never hears that
     * its animation ended; the pull-to-refresh spinner calls its listener only then. With real draw
     * traversals the screen is drawn as on a device and the animation ends there.
     */
    @Before
    public void drawLikeADevice() {
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void drawAsBefore() {
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void browseOpensAlbumsPagesRefreshesAndLoadsThumbnails() throws Exception {
        video("Family/clip.mp4", 7);
        for (int i = 1; i <= 130; i++) {
            smallPhoto(String.format("Crowd/p%03d.jpg", i), 0);
        }
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Crowd", "Family", "Holidays");

        // The root's thumbnails come through Fresco from Thumb.get, with the session's cookie.
        awaitThumbnail();
        PhotoStubServer.Received thumb = server.last("SYNO.PhotoStation.Thumb", "get");
        assertNotNull(thumb);
        assertFalse(thumb.cookie.isEmpty());
        assertFalse(thumb.params.containsKey("PHPSESSID"));
        assertEquals(PhotoServer.ADMIN, thumb.user);

        screen.open("Family");
        String shown = host.awaitText("Birthday", "kids", "clip");
        // The video's length comes from the header of the file.
        assertTrue(shown, shown.contains("00:07"));
        assertEquals(Arrays.asList("Birthday", "clip", "kids"), screen.titles());

        // A photo added on the server shows after pulling the list down.
        server.photo("Family/grandma.jpg", Color.RED);
        pullToRefresh();
        assertEquals(Arrays.asList("Birthday", "clip", "grandma", "kids"), screen.titles());
        assertEquals("true", server.last("SYNO.PhotoStation.Album", "list").params.get("force_update"));

        // An album of more than one page: scrolling to the end shows the later items.
        host.back();
        host.awaitText("Crowd");
        screen.open("Crowd");
        host.awaitText("p001");
        screen.scrollToEnd();
        assertEquals(130, screen.list().getAdapter().getItemCount());
        assertTrue(screen.titles().toString(), screen.titles().contains("p130"));
        List<String> offsets = new ArrayList<>();
        for (PhotoStubServer.Received r : server.server().received()) {
            if (r.api.equals("SYNO.PhotoStation.Album") && r.method.equals("list")
                    && "album_43726f7764".equals(r.params.get("id"))) {
                assertEquals("120", r.params.get("limit"));
                offsets.add(r.params.get("offset"));
            }
        }
        assertEquals(Arrays.asList("0", "120"), offsets);
    }

    @Test
    public void sortFollowsNameAndDateBothWays() throws Exception {
        long now = System.currentTimeMillis();
        smallPhoto("Trip/a.jpg", now - DAY);
        smallPhoto("Trip/b.jpg", now - 3 * DAY);
        smallPhoto("Trip/c.jpg", now - 2 * DAY);
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.open("Trip");
        screen.awaitTitles("a", "b", "c");

        sort(R.id.sort_name, R.id.sort_desc);
        assertEquals(Arrays.asList("c", "b", "a"), screen.titles());
        sort(R.id.sort_taken_time, R.id.sort_asc);
        assertEquals(Arrays.asList("b", "c", "a"), screen.titles());
        sort(R.id.sort_taken_time, R.id.sort_desc);
        assertEquals(Arrays.asList("a", "c", "b"), screen.titles());

        // Pulling the list down asks the server in the chosen order.
        pullToRefresh();
        PhotoStubServer.Received list = server.last("SYNO.PhotoStation.Album", "list");
        assertEquals("takendate", list.params.get("sort_by"));
        assertEquals("desc", list.params.get("sort_direction"));
        assertEquals(Arrays.asList("a", "c", "b"), screen.titles());

        sort(R.id.sort_name, R.id.sort_asc);
        assertEquals(Arrays.asList("a", "b", "c"), screen.titles());
        pullToRefresh();
        list = server.last("SYNO.PhotoStation.Album", "list");
        assertEquals("filename", list.params.get("sort_by"));
        assertEquals("asc", list.params.get("sort_direction"));
    }

    @Test
    public void passwordAlbumAsksForItsPassword() throws Exception {
        server.photo("Secret/hidden.jpg", Color.BLACK);
        screen.seed("{\"meta\":{\"Secret\":{\"type\":\"password\",\"password\":\"opensesame\"}}}");
        screen.logInToListView(PhotoServer.USER, PhotoServer.USER_PASS);

        screen.open("Secret");
        String asking = host.top().getString(R.string.str_enter_album_password);
        assertTrue(host.awaitText(asking).contains(asking));
        assertEquals(host.top().getString(R.string.error_album_need_password), ShadowToast.getTextOfLatestToast());
        assertFalse(host.text().contains("hidden"));
        // Cancel leaves the album; opening it again asks again.
        host.click(android.R.id.button2);
        screen.awaitTitles("Family", "Holidays", "Secret");
        screen.open("Secret");
        assertTrue(host.awaitText(asking).contains(asking));

        host.type(R.id.et_album_password, "guess");
        host.click(android.R.id.button1);
        assertTrue(host.awaitText(asking).contains(asking));
        assertEquals(host.top().getString(R.string.error_wrong_album_passsword), ShadowToast.getTextOfLatestToast());
        assertEquals("guess", server.last("SYNO.PhotoStation.Album", "list").params.get("password"));

        host.type(R.id.et_album_password, "opensesame");
        host.click(android.R.id.button1);
        screen.awaitTitles("hidden");
    }

    @Test
    public void refreshReplacesTheCachedListAndAFailedOneKeepsIt() throws Exception {
        server.photo("Family/ann.jpg", Color.YELLOW);
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.open("Family");
        screen.awaitTitles("Birthday", "ann", "kids");

        // A photo deleted on the server leaves the list and the cache the list is sorted from.
        assertTrue(new File(server.root(), "Family/kids.jpg").delete());
        pullToRefresh();
        assertEquals(Arrays.asList("Birthday", "ann"), screen.titles());
        sort(R.id.sort_name, R.id.sort_desc);
        assertEquals(Arrays.asList("Birthday", "ann"), screen.titles());

        // With the server gone, the list stays and the app says it could not load.
        server.server().stop();
        pullToRefresh();
        assertEquals(host.top().getString(R.string.album_load_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Birthday", "ann"), screen.titles());
    }

    // ---- what the user sees and does ----

    /** Album menu, sort: picks the type and the direction and taps OK. */
    private void sort(int type, int direction) throws InterruptedException {
        assertTrue(screen.menu(R.id.menu_sort));
        host.view(type).performClick();
        host.view(direction).performClick();
        host.click(R.id.BtnOk);
        awaitLoaded();
    }

    /** Drags the list down from its top, as a finger pulls to refresh. */
    private void pullToRefresh() throws InterruptedException {
        SwipeRefreshLayout swipe = host.view(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        float y = swipe.getHeight() / 4f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * 21, MotionEvent.ACTION_UP, x, y + 600, 0));
        assertTrue(swipe.isRefreshing());
        host.settle();
        awaitLoaded();
    }

    /** Waits (up to 30 s) while the list's spinner shows that it loads. */
    private void awaitLoaded() throws InterruptedException {
        host.await(() -> !((SwipeRefreshLayout) host.view(R.id.swipe_refresh)).isRefreshing());
        assertFalse(((SwipeRefreshLayout) host.view(R.id.swipe_refresh)).isRefreshing());
    }

    /** Waits (up to 30 s) until a thumbnail in the list shows an image. */
    private void awaitThumbnail() throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            RecyclerView list = screen.list();
            for (int c = 0; c < list.getChildCount(); c++) {
                SimpleDraweeView icon = list.getChildAt(c).findViewById(R.id.albumlist_item_icon);
                if (icon != null && icon.hasHierarchy() && icon.getHierarchy().hasImage()) {
                    return;
                }
            }
            Thread.sleep(250);
            host.settle();
        }
        throw new AssertionError("No thumbnail shows an image");
    }

    // ---- the server's folder ----

    /** A small JPEG at path (under the server's root), last modified at time (if not 0). */
    private void smallPhoto(String path, long time) throws IOException {
        File file = new File(server.root(), path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
        if (time != 0) {
            assertTrue(file.setLastModified(time));
        }
    }

    /** An MP4 file that holds only its header boxes, saying it lasts the given seconds. */
    private void video(String path, int seconds) throws IOException {
        File file = new File(server.root(), path);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeInt(0); // created
            out.writeInt(0); // modified
            out.writeInt(1000); // time scale
            out.writeInt(seconds * 1000); // duration
            out.writeInt(0x00010000); // rate 1.0
            out.writeShort(0x0100); // volume 1.0
            out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(2); // next track id
        }
    }
}
