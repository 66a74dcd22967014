/*
 * Drives the album screens as a user would, through menus, dialogs, typed text, ticks and taps,
 * and checks each result both on screen and in the server's root folder and in the meta section of
 * its data file. The assertions rely on a seeded tree: Family holds Birthday (with cake.jpg) and
 * kids.jpg, and Holidays holds beach.jpg and sunset.jpg. Tests log in either as the admin or as a
 * user without the right to manage albums. The helpers at the end sort the album and file names
 * they read, so the asserted lists do not depend on the order the file system returns.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * Creating, editing, deleting and moving albums from the album screens, as a user does, against
 * the stand-in server, whose folder and data file show the effect.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumEditTest {
    /**
     * JUnit makes a new instance of this class, and so a new PhotoServer, for each test method.
     */
    @Rule
    public final PhotoServer server = new PhotoServer();

    /**
     * screen and user are built on this same host, so steps taken through any of them act on the
     * same activity stack.
     */
    private final AppHost host = new AppHost(new File("target/screens/albumedit"));
    private final AlbumScreen screen = new AlbumScreen(host, server);
    private final UserSteps user = new UserSteps(host);

    @Test
    public void adminCreatesAnAlbum() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.menu(R.id.menu_add);
        // An admin at the top level also chooses who may see it.
        assertTrue(host.text(), host.text().contains("Create album") && host.text().contains("Public"));
        host.type(R.id.et_album_name, "Pets");
        host.click(R.id.btn_positive);

        String shown = host.awaitText("Pets");
        assertTrue(shown, shown.contains("Pets"));
        assertTrue(ShadowToast.showedToast("Album created."));
        assertTrue(new File(server.root(), "Pets").isDirectory());
        // The meta section is keyed by the album's path under the root, and the privilege was left
        // at its default.
        assertEquals("public", meta("Pets").get("type").getAsString());
    }

    @Test
    public void createRefusesEmptyDuplicateAndInvalidNamesAndAPasswordAlbumWithoutPassword() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.menu(R.id.menu_add);
        // OK is tapped while the name field is still empty. The toast is read at once, and the
        // dialog must stay open.
        host.click(R.id.btn_positive);
        assertTrue(ShadowToast.showedToast("Please enter an album name."));
        assertNotNull("the dialog stays for a name", host.dialog());

        host.type(R.id.et_album_name, "Family");
        host.click(R.id.btn_positive);
        // This toast is awaited rather than read at once, unlike the empty-name toast.
        assertTrue(host.awaitToast("An album with this name already exists."));

        screen.menu(R.id.menu_add);
        host.type(R.id.et_album_name, "a:b");
        host.click(R.id.btn_positive);
        assertTrue(host.text(), host.text().contains("Invalid album name"));
        // The alert's positive button closes it. The folder listing below shows that none of the
        // three attempts made a folder.
        host.click(android.R.id.button1);
        assertEquals(Arrays.asList("Family", "Holidays"), albums(server.root()));

        // Inside an album the new album is made there; a password album needs its password.
        open("Holidays");
        screen.menu(R.id.menu_add);
        host.type(R.id.et_album_name, "Secret");
        ((Spinner) host.view(R.id.spinner_privilege_menu)).setSelection(2);
        host.settle();
        host.click(R.id.btn_positive);
        assertTrue(ShadowToast.showedToast("Please enter a password for the album."));
        // The album is refused without a password, so no folder appears.
        assertFalse(new File(server.root(), "Holidays/Secret").exists());
        host.type(R.id.et_album_password, "open sesame");
        host.click(R.id.btn_positive);

        String shown = host.awaitText("Secret");
        assertTrue(shown, shown.contains("Secret"));
        assertTrue(new File(server.root(), "Holidays/Secret").isDirectory());
        assertEquals("password", meta("Holidays/Secret").get("type").getAsString());
        // The password is saved exactly as typed, including the space.
        assertEquals("open sesame", meta("Holidays/Secret").get("password").getAsString());
    }

    @Test
    public void adminEditsTitleDescriptionAndCover() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Holidays");
        screen.menu(R.id.menu_info);
        assertTrue(host.top() instanceof AlbumInfoActivity);

        host.click(R.id.iv_icon);
        assertTrue(host.top() instanceof PickSingleItemActivity);
        pickThumbnailOf("sunset");
        host.click(R.id.AlbumList_BtnOK);

        assertTrue(host.top() instanceof AlbumInfoActivity);
        host.type(R.id.et_title, "Summer");
        host.type(R.id.et_desc, "By the sea");
        host.click(R.id.AlbumList_BtnOK);
        // showedToast checks any toast shown so far, so the album toast must already have appeared
        // by the time the awaited cover toast does.
        host.awaitAnswer(AlbumInfoActivity.class);
        assertTrue(host.awaitToast("Album cover updated."));
        assertTrue(ShadowToast.showedToast("Album updated."));
        assertTrue(host.top() instanceof AlbumListActivity);

        // Changing the title renames the folder, so Holidays is gone and meta is now keyed by
        // Summer, with the cover path stored under the new name.
        assertEquals(Arrays.asList("Family", "Summer"), albums(server.root()));
        assertEquals("By the sea", meta("Summer").get("description").getAsString());
        assertEquals("Summer/sunset.jpg", meta("Summer").get("cover").getAsString());
    }

    @Test
    public void albumInfoTurnedKeepsWhatWasTypedAndSavesIt() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Holidays");
        screen.menu(R.id.menu_info);
        host.type(R.id.et_desc, "By the sea");

        // recreate rebuilds the activity; the typed description must survive it and still be the
        // one that gets saved.
        assertTrue(host.recreate() instanceof AlbumInfoActivity);
        assertEquals("By the sea", ((TextView) host.view(R.id.et_desc)).getText().toString());
        host.click(R.id.AlbumList_BtnOK);
        host.awaitAnswer(AlbumInfoActivity.class);
        assertEquals("By the sea", meta("Holidays").get("description").getAsString());
    }

    @Test
    public void renamingToAnExistingAlbumFailsAndKeepsTheScreen() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Holidays");
        screen.menu(R.id.menu_info);
        host.type(R.id.et_title, "Family");
        host.click(R.id.AlbumList_BtnOK);

        // A title that is already used by a sibling album fails. The info screen stays open, and
        // nothing changes on disk.
        assertTrue(host.awaitToast("Failed to update the album."));
        assertTrue(host.top() instanceof AlbumInfoActivity);
        assertEquals(Arrays.asList("Family", "Holidays"), albums(server.root()));
        assertEquals(Arrays.asList("beach.jpg", "sunset.jpg"), files("Holidays"));
    }

    @Test
    public void adminDeletesASubAlbumAndAPhoto() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Family");
        showAsList("Birthday", "kids");
        screen.select("Birthday", "kids");
        screen.actionMenu(R.id.menu_delete);
        // The count covers one album and one photo. Birthday goes together with its contents,
        // which leaves Family empty.
        assertTrue(host.text(), host.text().contains("Delete these 2 items?"));
        host.click(android.R.id.button1);

        assertTrue(host.awaitToast("Deleted."));
        assertEquals(Arrays.asList(), files("Family"));
        assertFalse(host.text(), host.text().contains("kids"));
    }

    @Test
    public void aUserWithoutManageRightCanNotDeleteMoveOrEdit() throws Exception {
        logIn(PhotoServer.USER, PhotoServer.USER_PASS);
        open("Holidays");
        screen.menu(R.id.menu_select_mode);
        // A user without the manage right can still enter select mode, but delete and move are
        // hidden from its menu.
        assertFalse(screen.actionMode().getMenu().findItem(R.id.menu_delete).isVisible());
        assertFalse(screen.actionMode().getMenu().findItem(R.id.menu_move).isVisible());
        // finish closes select mode before the next menu is opened.
        screen.actionMode().finish();
        host.settle();

        screen.menu(R.id.menu_info);
        assertTrue(host.top() instanceof AlbumInfoActivity);
        assertFalse(host.view(R.id.et_title).isEnabled());
        assertFalse(host.view(R.id.et_desc).isEnabled());
        // The info screen opens read-only: both fields are disabled and the button container is
        // gone.
        assertEquals(View.GONE, host.view(R.id.button_container).getVisibility());
        assertEquals(Arrays.asList("Family", "Holidays"), albums(server.root()));
        assertEquals(Arrays.asList("beach.jpg", "sunset.jpg"), files("Holidays"));
    }

    @Test
    public void adminMovesASubAlbumAndAPhoto() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Family");
        showAsList("Birthday", "kids");
        screen.select("Birthday", "kids");
        screen.actionMenu(R.id.menu_move);
        assertTrue(host.top() instanceof UploadChooseAlbum);
        host.awaitText("Holidays");
        user.tick("Holidays");
        host.click(R.id.AlbumList_BtnOK);

        assertTrue(host.awaitProgress() instanceof AlbumListActivity);
        assertFalse(host.text(), host.text().contains("kids"));
        assertEquals(Arrays.asList(), files("Family"));
        // Birthday moves together with its cake.jpg.
        assertEquals(Arrays.asList("Birthday", "beach.jpg", "kids.jpg", "sunset.jpg"), files("Holidays"));
        assertEquals(Arrays.asList("cake.jpg"), files("Holidays/Birthday"));
    }

    @Test
    public void anAlbumMadeInTheMoveChooserClearsTheTick() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Holidays");
        showAsList("beach", "sunset");
        screen.select("beach");
        screen.actionMenu(R.id.menu_move);
        host.awaitText("Family");
        user.tick("Family");
        // The new album comes first: the albums after it move down one row.
        host.click(R.id.Layout_CreateAlbum);
        host.type(R.id.et_album_name, "Attic");
        host.click(R.id.btn_positive);
        host.awaitText("Attic");

        TextView ok = host.view(R.id.AlbumList_BtnOK);
        // The OK button shows the root-album label again, which proves that making Attic cleared
        // the tick on Family, so Family must be ticked again.
        assertEquals(host.top().getString(R.string.choose_root_album), ok.getText().toString());
        user.tick("Family");
        host.click(R.id.AlbumList_BtnOK);
        assertTrue(host.awaitProgress() instanceof AlbumListActivity);
        assertEquals(Arrays.asList(), files("Attic"));
        // Family now sorts as Birthday, beach.jpg, kids.jpg, because upper case comes first;
        // subList(1, 3) skips Birthday.
        assertEquals(Arrays.asList("beach.jpg", "kids.jpg"), files("Family").subList(1, 3));
    }

    @Test
    public void moveRefusesTheRootAnAlbumIsInAndAnAlbumOfItsOwn() throws Exception {
        logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.select("Family");
        screen.actionMenu(R.id.menu_move);
        host.awaitText("Holidays");
        // Family is at the top level already.
        assertFalse(host.view(R.id.AlbumList_BtnOK).isEnabled());

        // Into Family/Birthday: a sub-album of the album that moves.
        enter(row("Family"));
        host.awaitText("Birthday");
        user.tick("Birthday");
        // The target is a sub-album of the album being moved.
        host.click(R.id.AlbumList_BtnOK);

        assertTrue(host.top() instanceof AlbumListActivity);
        // The refusal comes back on the list screen as an alert, and both folders are left
        // unchanged.
        assertTrue(host.text(), host.text().contains("An item with the same name already exists in the destination album."));
        host.click(android.R.id.button1);
        assertEquals(Arrays.asList("Family", "Holidays"), albums(server.root()));
        assertEquals(Arrays.asList("Birthday", "kids.jpg"), files("Family"));
    }

    // ---- what the user does ----

    private void logIn(String account, String password) throws Exception {
        screen.logIn(account, password);
        // Login is complete only once both top-level albums are on screen.
        host.awaitText("Family", "Holidays");
    }

    /** Switches the album screen to the list view, where photos show their titles, and waits for them. */
    private void showAsList(String... titles) throws InterruptedException {
        screen.menu(R.id.menu_list11);
        String shown = host.awaitText(titles);
        for (String title : titles) {
            assertTrue(shown, shown.contains(title));
        }
    }

    private void open(String title) throws InterruptedException {
        screen.open(title);
        host.awaitText(title);
    }

    /**
     * Taps the thumbnail of a photo in the cover picker, which shows thumbnails only: the host
     * can't draw them, so the photo's place is taken from the album the picker shows.
     */
    private void pickThumbnailOf(String title) {
        // The picker's intent carries the key of the album it shows. Each thumbnail's tag is an
        // index into that album, which gives the photo's title.
        AlbumItem.Album album = AlbumImageManager.getInstance().get(host.top().getIntent().getStringExtra("albumMapKey"));
        RecyclerView list = host.view(R.id.gv_albumlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Only children that are laid out are searched, so the photo must be on screen. Views
            // without an Integer tag are skipped.
            if (item.getTag() instanceof Integer && title.equals(album.get((Integer) item.getTag()).getTitle())) {
                assertTrue(item.performClick());
                host.settle();
                return;
            }
        }
        throw new AssertionError("No thumbnail of " + title);
    }

    /** The chooser's row that shows the album title. */
    private View row(String title) {
        ViewGroup list = host.view(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.choose_album_title);
            // contentEquals compares against the CharSequence directly, so a styled title text
            // still matches.
            if (t != null && title.contentEquals(t.getText())) {
                return row;
            }
        }
        throw new AssertionError("No album " + title + " in " + host.text());
    }

    /** Taps the chooser's row, which opens the album's sub-albums. */
    private void enter(View row) {
        ListView list = host.view(android.R.id.list);
        // performItemClick needs the adapter position and id, so they are looked up from the row
        // view, as a real tap would supply them.
        int position = list.getPositionForView(row);
        assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
        host.settle();
    }

    // ---- what the server holds ----

    private JsonObject meta(String path) throws Exception {
        // The data file is read afresh on each call. For a path with no entry, getAsJsonObject
        // gives null and the caller's get throws NullPointerException.
        return JsonParser.parseString(server.server().readDataFile()).getAsJsonObject()
                .getAsJsonObject("meta").getAsJsonObject(path);
    }

    private static java.util.List<String> albums(File dir) {
        // Only sub-folders count as albums. String order puts upper-case names before lower-case
        // ones.
        String[] names = dir.list((d, name) -> new File(d, name).isDirectory());
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private java.util.List<String> files(String album) {
        // Files and folders are listed together. list gives null for a missing folder, and
        // Arrays.sort then throws NullPointerException.
        String[] names = new File(server.root(), album).list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
