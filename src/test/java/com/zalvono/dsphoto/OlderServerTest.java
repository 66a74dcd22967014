package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.item.DrawerItem;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.CgiConnectionManager;
import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * An older server without the web API (the stand-in in its --cgi mode): the login probe finds no
 * query.php, so every job runs through net/CgiConnectionManager on the /photo/mApp/* pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderServerTest {
    @Rule
    public final PhotoServer server = new PhotoServer(false, true);

    private final AppHost host = new AppHost(new File("target/screens/older"));

    @Test
    public void adminUserAndGuestLogInAndOutAndAWrongPasswordIsRefused() throws Exception {
        host.toLoginScreen();
        Activity screen = host.logIn(server.address(), PhotoServer.USER, "wrong", false);
        assertTrue(screen instanceof LoginActivity);
        assertTrue(host.text(), host.text().contains(screen.getString(R.string.login_error_account)));
        assertFalse(Common.isLogin(screen));
        host.dialog().findViewById(android.R.id.button1).performClick();
        host.settle();

        String[][] accounts = {{PhotoServer.ADMIN, PhotoServer.ADMIN_PASS}, {PhotoServer.USER, PhotoServer.USER_PASS}, {"", ""}};
        for (String[] account : accounts) {
            assertTrue(account[0], host.logIn(server.address(), account[0], account[1], false) instanceof AlbumListActivity);
            host.awaitText("Family", "Holidays");
            AbsConnectionManager cm = AbsConnectionManager.getInstance();
            assertTrue(cm instanceof CgiConnectionManager);
            assertEquals(account[0].equals(PhotoServer.ADMIN), cm.isAdmin());
            assertEquals(account[0].isEmpty(), cm.getSessionId().isEmpty());
            PhotoStubServer.Received list = last("get_root_album_list.php", "");
            assertEquals(account[0], list.user);
            assertTrue(host.logOut() instanceof LoginActivity);
            assertFalse(Common.isLogin(host.top()));
        }
        assertEquals(3, server.server().received().stream().filter(r -> r.method.equals("logout")).count());
    }

    /** A server that has moved on to the new app has neither page: the dialog leads to the store. */
    @Test
    public void aServerThatMovedOnLeadsToTheStore() throws Exception {
        HttpServer moved = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        moved.createContext("/", ex -> {
            byte[] page = "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        moved.start();
        try {
            host.toLoginScreen();
            Activity screen = host.logIn("127.0.0.1:" + moved.getAddress().getPort(), PhotoServer.USER, PhotoServer.USER_PASS, false);
            assertTrue(screen instanceof LoginActivity);
            assertTrue(host.text(), host.text().contains(screen.getString(R.string.str_check_migrated_to_photos_desc)));
            host.dialog().findViewById(android.R.id.button1).performClick();
            host.settle();
            Intent store = host.outside().get(host.outside().size() - 1);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.zalvono.projectkailash", store.getDataString());
            assertFalse(Common.isLogin(host.top()));
        } finally {
            moved.stop(0);
        }
    }

    @Test
    public void browseAlbumsWithPagingSmartAlbumsAndTheMostRecent() throws Exception {
        for (int i = 1; i <= 130; i++) {
            server.photo(String.format("Crowd/p%03d.jpg", i), Color.GRAY);
        }
        Files.write(new File(server.root(), "Family/clip.mp4").toPath(), new byte[256]);
        Files.write(server.server().getDataFile().toPath(),
                "{\"smart_albums\":[{\"id\":\"smart_1\",\"name\":\"Cakes\",\"keyword\":\"cake\"}]}".getBytes(StandardCharsets.UTF_8));
        server.restart();
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        awaitTitles("Crowd", "Family", "Holidays");
        // Thumbnails come from the paths the server gave, with the session.
        await(() -> server.server().received().stream().anyMatch(r -> r.api.equals("thumb.php")));
        assertEquals(PhotoServer.ADMIN, last("thumb.php", "").user);

        open("Family");
        awaitTitles("Birthday", "clip", "kids");
        host.back();
        awaitTitles("Crowd", "Family", "Holidays");
        open("Crowd");
        host.awaitText("p001");
        scrollToEnd();
        assertEquals(130, list().getAdapter().getItemCount());
        assertTrue(titles().toString(), titles().contains("p130"));
        List<String> pages = new ArrayList<>();
        for (PhotoStubServer.Received r : server.server().received()) {
            if (r.api.equals("get_album_content.php") && "43726F7764".equalsIgnoreCase(r.params.get("dir"))) {
                pages.add(r.params.get("page"));
            }
        }
        assertEquals(Arrays.asList("1", "2"), pages);

        drawer(DrawerItem.DrawerAction.SMART_ALBUM);
        String photos = host.top().getString(R.string.most_recent_photos);
        String videos = host.top().getString(R.string.most_recent_videos);
        awaitTitles(photos, videos, "Cakes");
        open("Cakes");
        awaitTitles("cake");
        host.back();
        awaitTitles(photos, videos, "Cakes");
        open(videos);
        awaitTitles("clip");
        assertEquals("video", last("get_most_recent_list.php", "").params.get("source"));
        host.back();
        open(photos);
        // Newest first: the photos added last lead, and all of them come, over two pages.
        await(() -> list().getAdapter().getItemCount() >= 134);
        assertEquals(134, list().getAdapter().getItemCount());
        assertEquals("p130", titles().get(0));
    }

    @Test
    public void searchFindsAlbumsAndPhotosByKeyword() throws Exception {
        logIn(PhotoServer.USER, PhotoServer.USER_PASS);
        drawer(DrawerItem.DrawerAction.SEARCH);
        assertTrue(host.top() instanceof SearchActivity);
        Toolbar toolbar = host.top().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("B", true);
        host.settle();
        awaitTitles("Birthday", "beach");
        assertEquals("B", last("ajax/search.php", "").params.get("search"));
        open("Birthday");
        awaitTitles("cake");
    }

    @Test
    public void photoInfoShowsGpsAndCommentsAndTakesANewComment() throws Exception {
        Files.write(server.server().getDataFile().toPath(), ("{\"meta\":{\"Holidays/beach.jpg\":{\"lat\":25.0339,\"lng\":121.5645}},"
                + "\"comments\":{\"Holidays/beach.jpg\":[{\"name\":\"Ann\",\"email\":\"ann@example.com\","
                + "\"comment\":\"Lovely sea\",\"date\":\"2024-05-01 10:00:00\"}]}}").getBytes(StandardCharsets.UTF_8));
        server.restart();
        logIn(PhotoServer.USER, PhotoServer.USER_PASS);
        open("Holidays");
        awaitTitles("beach", "sunset");

        open("beach");
        assertTrue(host.top() instanceof PhotoActivity);
        menu(R.id.menu_info);
        String shown = host.awaitText("(25.034, 121.565)", "Lovely sea", "Ann");
        assertTrue(shown, shown.contains("(25.034, 121.565)") && shown.contains("Lovely sea"));

        host.type(R.id.et_comments, "Nice light");
        host.click(R.id.btn_add_comments);
        host.click(android.R.id.button1);
        shown = host.awaitText("Nice light");
        assertTrue(shown, shown.contains("Nice light"));
        assertTrue(data().contains("Nice light"));

        // The album's map takes its positions from the album's GPS list.
        for (int i = 0; i < 3 && host.top() instanceof PhotoActivity; i++) host.back();
        awaitTitles("beach", "sunset");
        menu(R.id.menu_map11);
        assertTrue(host.top() instanceof AlbumMapActivity);
        await(() -> HostMap.in(host.top()) != null && HostMap.in(host.top()).pins().size() == 1);
        assertEquals(25.0339, HostMap.in(host.top()).pins().get(0).position().latitude, 1e-6);
        assertEquals("486f6c6964617973", last("get_album_gps_list.php", "").params.get("dir").toLowerCase());
    }

    @Test
    public void adminCreatesUploadsEditsAndDeletesAndAUserMayNot() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        menu(R.id.menu_add);
        host.type(R.id.et_album_name, "Pets");
        host.click(R.id.btn_positive);
        awaitTitles("Family", "Holidays", "Pets");
        assertTrue(new File(server.root(), "Pets").isDirectory());

        // A photo shared to the app from another one, into the new album.
        File dog = server.photo("../phone/dog.jpg", Color.PINK);
        host.open(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dog)));
        assertTrue(host.top() instanceof UploadActivity);
        host.click(R.id.tv_choose_upload_album);
        assertTrue(host.top() instanceof UploadChooseAlbum);
        host.awaitText("Pets");
        tick("Pets");
        host.click(R.id.AlbumList_BtnOK);
        assertTrue(host.top() instanceof UploadActivity);
        menu(R.id.menu_upload);
        host.settle();
        File uploaded = new File(server.root(), "Pets/dog.jpg");
        await(uploaded::isFile);
        assertTrue(uploaded.isFile());

        // The album's title and description.
        assertTrue(host.top() instanceof AlbumListActivity);
        open("Pets");
        awaitTitles("dog");
        menu(R.id.menu_info);
        assertTrue(host.top() instanceof AlbumInfoActivity);
        host.type(R.id.et_title, "Animals");
        host.type(R.id.et_desc, "Our pets");
        host.click(R.id.AlbumList_BtnOK);
        assertTrue(host.awaitToast("Album updated."));
        assertTrue(new File(server.root(), "Animals/dog.jpg").isFile());
        assertTrue(data().contains("Our pets"));

        // The photo's title and description, in its info.
        open("dog");
        menu(R.id.menu_info);
        host.awaitText("dog");
        host.type(R.id.et_title, "Rex");
        host.type(R.id.et_description, "Good boy");
        host.click(R.id.iv_close);
        await(() -> data().contains("Good boy"));
        assertEquals("Rex", last("ajax/property_editor.php", "edit_property").params.get("title"));
        assertTrue(data(), data().contains("Rex") && data().contains("Good boy"));

        // The photo, then the album, deleted from the select mode.
        for (int i = 0; i < 3 && host.top() instanceof PhotoActivity; i++) {
            host.back();
        }
        delete(titles().get(0));
        File animals = new File(server.root(), "Animals");
        await(() -> animals.list().length == 0);
        assertEquals(0, animals.list().length);
        host.back();
        awaitTitles("Family", "Holidays", "Animals");
        delete("Animals");
        awaitTitles("Family", "Holidays");
        assertFalse(new File(server.root(), "Animals").exists());

        // A user may neither add nor delete.
        host.logOut();
        assertTrue(host.logIn(server.address(), PhotoServer.USER, PhotoServer.USER_PASS, false) instanceof AlbumListActivity);
        awaitTitles("Family", "Holidays");
        Toolbar toolbar = host.top().findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_add).isVisible());
        open("Family");
        awaitTitles("Birthday", "kids");
        assertTrue(item("kids").performLongClick());
        host.settle();
        assertFalse(actionMode().getMenu().findItem(R.id.menu_delete).isVisible());
    }

    /** The password goes to the older server in hex; a wrong one is refused with its message. */
    @Test
    public void passwordAlbumOpensOnlyWithItsPassword() throws Exception {
        server.photo("Secret/hidden.jpg", Color.BLACK);
        Files.write(server.server().getDataFile().toPath(),
                "{\"meta\":{\"Secret\":{\"type\":\"password\",\"password\":\"opensesame\"}}}".getBytes(StandardCharsets.UTF_8));
        server.restart();
        logIn(PhotoServer.USER, PhotoServer.USER_PASS);
        awaitTitles("Family", "Holidays", "Secret");
        open("Secret");
        String asking = host.top().getString(R.string.str_enter_album_password);
        assertTrue(host.awaitText(asking).contains(asking));
        assertEquals(host.top().getString(R.string.error_album_need_password), ShadowToast.getTextOfLatestToast());

        host.type(R.id.et_album_password, "guess");
        host.click(android.R.id.button1);
        assertTrue(host.awaitText(asking).contains(asking));
        assertEquals(host.top().getString(R.string.error_wrong_album_passsword), ShadowToast.getTextOfLatestToast());
        assertEquals("6775657373", last("get_album_content.php", "").params.get("passwd").toLowerCase());

        host.type(R.id.et_album_password, "opensesame");
        host.click(android.R.id.button1);
        awaitTitles("hidden");
    }

    @Test
    public void anAlbumNameThatIsTakenIsRefused() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        menu(R.id.menu_add);
        host.type(R.id.et_album_name, "Family");
        host.click(R.id.btn_positive);
        assertTrue(host.awaitToast("An album with this name already exists."));
        awaitTitles("Family", "Holidays");
    }

    // ---- what the user sees and does ----

    private void logIn(String account, String password) throws Exception {
        host.toLoginScreen();
        assertTrue(host.logIn(server.address(), account, password, false) instanceof AlbumListActivity);
        host.awaitText("Family", "Holidays");
        // The list view shows every item's name.
        menu(R.id.menu_list11);
    }

    /** Waits (up to 30 s) until the condition holds, letting the app run. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(250);
            host.settle();
        }
    }

    /** Taps the drawer's entry for the action. */
    private void drawer(DrawerItem.DrawerAction action) {
        ListView drawer = host.view(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((DrawerItem) drawer.getItemAtPosition(i)).getAction() == action) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getItemIdAtPosition(i));
                host.settle();
                return;
            }
        }
        throw new AssertionError("No drawer entry " + action);
    }

    private RecyclerView list() {
        return host.view(R.id.gv_albumlist);
    }

    /** The titles the list shows, top to bottom. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.albumlist_item_title);
            if (title != null && title.isShown() && title.getText().length() > 0) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Waits (up to 30 s) until the list shows these titles, top to bottom. */
    private void awaitTitles(String... expected) throws InterruptedException {
        await(() -> titles().equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), titles());
    }

    /** Taps the list item that shows the title. */
    private void open(String title) {
        assertTrue(item(title).performClick());
        host.settle();
    }

    /** The list item that shows the title. */
    private View item(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView t = item.findViewById(R.id.albumlist_item_title);
            if (t != null && title.contentEquals(t.getText())) {
                return item;
            }
        }
        throw new AssertionError("No item " + title + " in " + titles());
    }

    /** Taps an item of the toolbar's menu. */
    private void menu(int id) {
        Toolbar toolbar = host.top().findViewById(host.top() instanceof PhotoActivity ? R.id.phototoolbar : R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(id);
        assertNotNull(item);
        assertTrue(item.toString(), item.isVisible());
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        host.settle();
    }

    /** Scrolls the list to its end until the last item shows (loading pages on the way). */
    private void scrollToEnd() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            RecyclerView list = list();
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            host.settle();
            View lastChild = list.getChildAt(list.getChildCount() - 1);
            if (list.getChildAdapterPosition(lastChild) == list.getAdapter().getItemCount() - 1
                    && !((SwipeRefreshLayout) host.view(R.id.swipe_refresh)).isRefreshing()) {
                return;
            }
            Thread.sleep(250);
        }
    }

    /** A long press selects the item; the select mode's delete, and yes. */
    private void delete(String title) throws Exception {
        assertTrue(item(title).performLongClick());
        host.settle();
        ActionMode mode = actionMode();
        MenuItem delete = mode.getMenu().findItem(R.id.menu_delete);
        assertTrue(delete.isVisible());
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        host.settle();
        host.click(android.R.id.button1);
    }

    /** The select mode's bar. */
    private ActionMode actionMode() throws Exception {
        Field mode = ToolbarActivity.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(host.top());
    }

    /** Ticks the album chooser's check box of the album. */
    private void tick(String title) {
        ViewGroup list = host.view(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            TextView t = row.findViewById(R.id.choose_album_title);
            for (int c = 0; t != null && title.contentEquals(t.getText()) && c < row.getChildCount(); c++) {
                if (row.getChildAt(c) instanceof CheckBox) {
                    assertTrue(row.getChildAt(c).performClick());
                    host.settle();
                    return;
                }
            }
        }
        throw new AssertionError("No album " + title + " to tick in " + host.text());
    }

    /** The stand-in's data file as it is now. */
    private String data() {
        try {
            return server.server().readDataFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last request to the page (with the action, if one is given). */
    private PhotoStubServer.Received last(String page, String action) {
        PhotoStubServer.Received found = null;
        for (PhotoStubServer.Received r : server.server().received()) {
            if (r.api.equals(page) && (action.isEmpty() || r.method.equals(action))) {
                found = r;
            }
        }
        assertNotNull(page, found);
        return found;
    }
}
