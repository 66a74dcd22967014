/*
 * Drives the app end to end under Robolectric against a local photo server rule started in its
 * older, cgi-only mode, and checks both what the screens show and the requests the server logged.
 * Each test shares one AppHost for driving screens and waiting, with AlbumScreen (lists, menus,
 * seeding the server's data file) and UserSteps (drawer, ticks) bound to the same host. Request
 * checks go through last, which scans the received log for the latest matching page and action.
 * Any such check must therefore come after the step that sent the request.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An older server without the web API (the stand-in in its --cgi mode): the login probe finds no
 * query.php, so every job runs through net/CgiConnectionManager on the /photo/mApp/* pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderServerTest {
    /**
     * Plain HTTP (false) and the older page set (true). As a JUnit rule, the server is built on
     * four seeded photos before each test, then stopped and its folder deleted afterwards.
     */
    @Rule
    public final PhotoServer server = new PhotoServer(false, true);

    private final AppHost host = new AppHost(new File("target/screens/older"));
    /**
     * screen and user wrap the same host, so all three act on one running app. screen also holds
     * server so it can write the server's data file.
     */
    private final AlbumScreen screen = new AlbumScreen(host, server);
    private final UserSteps user = new UserSteps(host);

    @Test
    public void adminUserAndGuestLogInAndOutAndAWrongPasswordIsRefused() throws Exception {
        host.toLoginScreen();
        // With a wrong password the app must stay on LoginActivity, show the account error in a
        // dialog and record no login.
        Activity screen = host.logIn(server.address(), PhotoServer.USER, "wrong", false);
        assertTrue(screen instanceof LoginActivity);
        assertTrue(host.text(), host.text().contains(screen.getString(R.string.login_error_account)));
        assertFalse(Common.isLogin(screen));
        // button1 is the dialog's positive button. Closing it and settling leaves the login screen
        // ready for the loop below.
        host.dialog().findViewById(android.R.id.button1).performClick();
        host.settle();

        // The admin, a plain user, and an empty name and password. For the empty pair, the asserts
        // below expect no session id and an empty user on the list request.
        String[][] accounts = {{PhotoServer.ADMIN, PhotoServer.ADMIN_PASS}, {PhotoServer.USER, PhotoServer.USER_PASS}, {"", ""}};
        for (String[] account : accounts) {
            assertTrue(account[0], host.logIn(server.address(), account[0], account[1], false) instanceof AlbumListActivity);
            host.awaitText("Family", "Holidays");
            AbsConnectionManager cm = AbsConnectionManager.getInstance();
            assertTrue(cm instanceof CgiConnectionManager);
            // isAdmin must be true for the admin account only.
            assertEquals(account[0].equals(PhotoServer.ADMIN), cm.isAdmin());
            assertEquals(account[0].isEmpty(), cm.getSessionId().isEmpty());
            // The root list request carries the logged-in name, which is empty for the third
            // account.
            PhotoStubServer.Received list = last("get_root_album_list.php", "");
            assertEquals(account[0], list.user);
            assertTrue(host.logOut() instanceof LoginActivity);
            assertFalse(Common.isLogin(host.top()));
        }
        // One logout per account, so three in all, counted over the whole received log.
        assertEquals(3, server.server().received().stream().filter(r -> r.method.equals("logout")).count());
    }

    /** A server that has moved on to the new app has neither page: the dialog leads to the store. */
    @Test
    public void aServerThatMovedOnLeadsToTheStore() throws Exception {
        // A bare JDK server on an ephemeral port (0) that answers every path with 404, so neither
        // page set exists. A backlog of 0 means the system default.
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
            // The last intent sent outside the app is the store link opened by the dialog's
            // positive button.
            Intent store = host.outside().get(host.outside().size() - 1);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.zalvono.projectkailash", store.getDataString());
            assertFalse(Common.isLogin(host.top()));
        } finally {
            // Stopped with no delay inside finally, so the port is freed even when an assertion
            // fails.
            moved.stop(0);
        }
    }

    @Test
    public void browseAlbumsWithPagingSmartAlbumsAndTheMostRecent() throws Exception {
        // 130 photos, more than one page. The %03d format names them p001 to p130, so they sort in
        // order.
        for (int i = 1; i <= 130; i++) {
            server.photo(String.format("Crowd/p%03d.jpg", i), Color.GRAY);
        }
        // 256 zero bytes with an mp4 extension. Family then lists clip beside kids and the
        // Birthday sub-album, and it is the item under the most recent videos.
        Files.write(new File(server.root(), "Family/clip.mp4").toPath(), new byte[256]);
        // The smart album's keyword cake matches Family/Birthday/cake.jpg, which
        // PhotoServer.before wrote.
        screen.seed("{\"smart_albums\":[{\"id\":\"smart_1\",\"name\":\"Cakes\",\"keyword\":\"cake\"}]}");
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Crowd", "Family", "Holidays");
        // Thumbnails come from the paths the server gave, with the session.
        host.await(() -> server.server().received().stream().anyMatch(r -> r.api.equals("thumb.php")));
        // The thumbnail request must carry the admin as its user.
        assertEquals(PhotoServer.ADMIN, last("thumb.php", "").user);

        screen.open("Family");
        screen.awaitTitles("Birthday", "clip", "kids");
        host.back();
        screen.awaitTitles("Crowd", "Family", "Holidays");
        screen.open("Crowd");
        // Awaiting the first title ensures page 1 has arrived before scrolling to the end asks for
        // page 2.
        host.awaitText("p001");
        screen.scrollToEnd();
        assertEquals(130, screen.list().getAdapter().getItemCount());
        assertTrue(screen.titles().toString(), screen.titles().contains("p130"));
        List<String> pages = new ArrayList<>();
        for (PhotoStubServer.Received r : server.server().received()) {
            // The dir value is matched ignoring case, and the page numbers of the matching content
            // requests are kept in the order they were received.
            if (r.api.equals("get_album_content.php") && "43726F7764".equalsIgnoreCase(r.params.get("dir"))) {
                pages.add(r.params.get("page"));
            }
        }
        // Exactly two pages for 130 items. A third request or a repeated page fails here.
        assertEquals(Arrays.asList("1", "2"), pages);

        user.drawer(DrawerItem.DrawerAction.SMART_ALBUM);
        String photos = host.top().getString(R.string.most_recent_photos);
        String videos = host.top().getString(R.string.most_recent_videos);
        screen.awaitTitles(photos, videos, "Cakes");
        screen.open("Cakes");
        screen.awaitTitles("cake");
        host.back();
        screen.awaitTitles(photos, videos, "Cakes");
        screen.open(videos);
        screen.awaitTitles("clip");
        // The videos list must be asked for with source=video.
        assertEquals("video", last("get_most_recent_list.php", "").params.get("source"));
        host.back();
        screen.open(photos);
        // Newest first: the photos added last lead, and all of them come, over two pages.
        host.await(() -> screen.list().getAdapter().getItemCount() >= 134);
        assertEquals(134, screen.list().getAdapter().getItemCount());
        assertEquals("p130", screen.titles().get(0));
    }

    @Test
    public void searchFindsAlbumsAndPhotosByKeyword() throws Exception {
        screen.logInToListView(PhotoServer.USER, PhotoServer.USER_PASS);
        user.drawer(DrawerItem.DrawerAction.SEARCH);
        assertTrue(host.top() instanceof SearchActivity);
        screen.search("B");
        screen.awaitTitles("Birthday", "beach");
        assertEquals("B", last("ajax/search.php", "").params.get("search"));
        screen.open("Birthday");
        screen.awaitTitles("cake");
    }

    @Test
    public void photoInfoShowsGpsAndCommentsAndTakesANewComment() throws Exception {
        // A position and a comment for beach.jpg are written into the data file before login.
        screen.seed("{\"meta\":{\"Holidays/beach.jpg\":{\"lat\":25.0339,\"lng\":121.5645}},"
                + "\"comments\":{\"Holidays/beach.jpg\":[{\"name\":\"Ann\",\"email\":\"ann@example.com\","
                + "\"comment\":\"Lovely sea\",\"date\":\"2024-05-01 10:00:00\"}]}}");
        screen.logInToListView(PhotoServer.USER, PhotoServer.USER_PASS);
        screen.open("Holidays");
        screen.awaitTitles("beach", "sunset");

        screen.open("beach");
        assertTrue(host.top() instanceof PhotoActivity);
        assertTrue(screen.menu(R.id.menu_info));
        // The position is shown to three decimals: 25.0339 shows as 25.034 and 121.5645 as
        // 121.565.
        String shown = host.awaitText("(25.034, 121.565)", "Lovely sea", "Ann");
        assertTrue(shown, shown.contains("(25.034, 121.565)") && shown.contains("Lovely sea"));

        host.type(R.id.et_comments, "Nice light");
        host.click(R.id.btn_add_comments);
        // Confirms the add-comment dialog. The comment must then appear on screen and in the
        // server's data file.
        host.click(android.R.id.button1);
        shown = host.awaitText("Nice light");
        assertTrue(shown, shown.contains("Nice light"));
        assertTrue(data().contains("Nice light"));

        // The album's map takes its positions from the album's GPS list.
        for (int i = 0; i < 3 && host.top() instanceof PhotoActivity; i++) host.back();
        screen.awaitTitles("beach", "sunset");
        assertTrue(screen.menu(R.id.menu_map11));
        assertTrue(host.top() instanceof AlbumMapActivity);
        // Only beach has a position, so the map must hold exactly one pin.
        host.await(() -> HostMap.in(host.top()) != null && HostMap.in(host.top()).pins().size() == 1);
        assertEquals(25.0339, HostMap.in(host.top()).pins().get(0).position().latitude, 1e-6);
        // The GPS list request's dir is lowercased before it is compared.
        assertEquals("486f6c6964617973", last("get_album_gps_list.php", "").params.get("dir").toLowerCase());
    }

    @Test
    public void adminCreatesUploadsEditsAndDeletesAndAUserMayNot() throws Exception {
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        assertTrue(screen.menu(R.id.menu_add));
        host.type(R.id.et_album_name, "Pets");
        host.click(R.id.btn_positive);
        screen.awaitTitles("Family", "Holidays", "Pets");
        // Creating an album must make a real folder under the server root.
        assertTrue(new File(server.root(), "Pets").isDirectory());

        // A photo shared to the app from another one, into the new album.
        File dog = server.photo("../phone/dog.jpg", Color.PINK);
        // Shares the file as another app would, which must open UploadActivity.
        host.open(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dog)));
        assertTrue(host.top() instanceof UploadActivity);
        host.click(R.id.tv_choose_upload_album);
        assertTrue(host.top() instanceof UploadChooseAlbum);
        host.awaitText("Pets");
        user.tick("Pets");
        host.click(R.id.AlbumList_BtnOK);
        assertTrue(host.top() instanceof UploadActivity);
        assertTrue(screen.menu(R.id.menu_upload));
        host.settle();
        File uploaded = new File(server.root(), "Pets/dog.jpg");
        // The upload completes asynchronously, so the test waits for the file to exist on disk.
        host.await(uploaded::isFile);
        assertTrue(uploaded.isFile());

        // The album's title and description.
        assertTrue(host.top() instanceof AlbumListActivity);
        screen.open("Pets");
        screen.awaitTitles("dog");
        assertTrue(screen.menu(R.id.menu_info));
        assertTrue(host.top() instanceof AlbumInfoActivity);
        host.type(R.id.et_title, "Animals");
        host.type(R.id.et_desc, "Our pets");
        host.click(R.id.AlbumList_BtnOK);
        assertTrue(host.awaitToast("Album updated."));
        // The new title renames the folder on disk, while the description is written to the data
        // file.
        assertTrue(new File(server.root(), "Animals/dog.jpg").isFile());
        assertTrue(data().contains("Our pets"));

        // The photo's title and description, in its info.
        screen.open("dog");
        assertTrue(screen.menu(R.id.menu_info));
        host.awaitText("dog");
        host.type(R.id.et_title, "Rex");
        host.type(R.id.et_description, "Good boy");
        host.click(R.id.iv_close);
        host.await(() -> data().contains("Good boy"));
        // Closing the info panel sends the edit, and the latest edit_property request carries the
        // new title.
        assertEquals("Rex", last("ajax/property_editor.php", "edit_property").params.get("title"));
        assertTrue(data(), data().contains("Rex") && data().contains("Good boy"));

        // The photo, then the album, deleted from the select mode.
        for (int i = 0; i < 3 && host.top() instanceof PhotoActivity; i++) {
            host.back();
        }
        // The only item in Animals is the uploaded photo, so the first title is its title.
        delete(screen.titles().get(0));
        File animals = new File(server.root(), "Animals");
        // The folder must be empty on disk. It is removed only when the album itself is deleted
        // below.
        host.await(() -> animals.list().length == 0);
        assertEquals(0, animals.list().length);
        host.back();
        screen.awaitTitles("Family", "Holidays", "Animals");
        delete("Animals");
        screen.awaitTitles("Family", "Holidays");
        assertFalse(new File(server.root(), "Animals").exists());

        // A user may neither add nor delete.
        host.logOut();
        // As a plain user, the add menu must be hidden on the list and delete hidden in the select
        // mode.
        assertTrue(host.logIn(server.address(), PhotoServer.USER, PhotoServer.USER_PASS, false) instanceof AlbumListActivity);
        screen.awaitTitles("Family", "Holidays");
        Toolbar toolbar = host.top().findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_add).isVisible());
        screen.open("Family");
        screen.awaitTitles("Birthday", "kids");
        screen.select("kids");
        assertFalse(screen.actionMode().getMenu().findItem(R.id.menu_delete).isVisible());
    }

    /** The password goes to the older server in hex; a wrong one is refused with its message. */
    @Test
    public void passwordAlbumOpensOnlyWithItsPassword() throws Exception {
        server.photo("Secret/hidden.jpg", Color.BLACK);
        // The Secret album gets a password through the data file.
        screen.seed("{\"meta\":{\"Secret\":{\"type\":\"password\",\"password\":\"opensesame\"}}}");
        screen.logInToListView(PhotoServer.USER, PhotoServer.USER_PASS);
        screen.awaitTitles("Family", "Holidays", "Secret");
        screen.open("Secret");
        String asking = host.top().getString(R.string.str_enter_album_password);
        assertTrue(host.awaitText(asking).contains(asking));
        // Opening the album must show the password prompt together with a need-password toast.
        assertEquals(host.top().getString(R.string.error_album_need_password), ShadowToast.getTextOfLatestToast());

        host.type(R.id.et_album_password, "guess");
        host.click(android.R.id.button1);
        assertTrue(host.awaitText(asking).contains(asking));
        assertEquals(host.top().getString(R.string.error_wrong_album_passsword), ShadowToast.getTextOfLatestToast());
        // The typed password goes out as passwd and is lowercased before it is compared.
        assertEquals("6775657373", last("get_album_content.php", "").params.get("passwd").toLowerCase());

        host.type(R.id.et_album_password, "opensesame");
        host.click(android.R.id.button1);
        screen.awaitTitles("hidden");
    }

    @Test
    public void anAlbumNameThatIsTakenIsRefused() throws Exception {
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        assertTrue(screen.menu(R.id.menu_add));
        // Family already exists among the seeded folders, so the app must refuse it with a toast
        // and add no title.
        host.type(R.id.et_album_name, "Family");
        host.click(R.id.btn_positive);
        assertTrue(host.awaitToast("An album with this name already exists."));
        screen.awaitTitles("Family", "Holidays");
    }

    // ---- what the user sees and does ----

    /** A long press selects the item; the select mode's delete, and yes. */
    private void delete(String title) throws Exception {
        screen.select(title);
        screen.actionMenu(R.id.menu_delete);
        host.click(android.R.id.button1);
    }

    /** The stand-in's data file as it is now. */
    private String data() {
        try {
            // Wrapping the checked IOException lets data() be called inside lambdas such as the
            // one given to host.await.
            return server.server().readDataFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last request to the page (with the action, if one is given). */
    private PhotoStubServer.Received last(String page, String action) {
        // Each match overwrites found, so the result is the latest one in received order. An empty
        // action matches any method.
        PhotoStubServer.Received found = null;
        for (PhotoStubServer.Received r : server.server().received()) {
            if (r.api.equals(page) && (action.isEmpty() || r.method.equals(action))) {
                found = r;
            }
        }
        // Fails the test, naming the page, when no request matched.
        assertNotNull(page, found);
        return found;
    }
}
