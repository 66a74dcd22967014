package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.photostub.PhotoStubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * The photo viewer and its lightbox, from an album after login, against the stand-in server:
 * paging, zoom and slideshow; info, comments and tags; a tag's photos; and the viewer's own
 * actions. Native graphics: only then does the host mark the app's windows visible.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class PhotoViewerTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/viewer"));
    private final AlbumScreen screen = new AlbumScreen(host, server);
    private final UserSteps user = new UserSteps(host);

    @Test
    public void viewShowsPagesSwipesZoomsLoadsTheNextPageAndPlaysASlideshow() throws Exception {
        for (int i = 1; i <= 130; i++) {
            server.photo(String.format("Crowd/p%03d.jpg", i), Color.DARK_GRAY);
        }
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        AppSettings.set(host, "slide_show_interval", "5");
        AppSettings.set(host, "display_order", "SEQUENCE");
        open("Holidays");
        tapPhoto("beach");
        assertTrue(host.top() instanceof PhotoActivity);
        assertEquals("1 / 2", shown(R.id.tv_photo_index));
        assertEquals("beach", shown(R.id.tv_photo_showtitle));

        swipeToNext();
        assertEquals("2 / 2", shown(R.id.tv_photo_index));
        assertEquals("sunset", shown(R.id.tv_photo_showtitle));

        PhotoDraweeView photo = currentPhoto();
        float before = photo.getAttacher().getScale();
        doubleTap(photo);
        assertTrue(photo.getAttacher().getScale() > before);
        host.screenshot("view");

        // The slideshow shows the next photo after the interval of the settings, in order.
        swipeToPrevious();
        // Its first photo shows after half a second, the next one 5 s later.
        long start = SystemClock.uptimeMillis();
        ((ToolbarActivity) host.top()).getToolBar().getMenu().performIdentifierAction(R.id.menu_slide, 0);
        slideshowUntil(start + 5000);
        assertEquals("1 / 2", shown(R.id.tv_photo_index));
        slideshowUntil(start + 6000);
        assertEquals("2 / 2", shown(R.id.tv_photo_index));
        slideshowUntil(start + 11000);
        assertEquals("1 / 2", shown(R.id.tv_photo_index));
        screen.menu(R.id.menu_slideshow_pause);

        // Near the end of what is loaded, the viewer loads the album's next page.
        host.back();
        host.back();
        open("Crowd");
        tapPhoto("p001");
        assertEquals("1 / 130", shown(R.id.tv_photo_index));
        ViewPager pager = host.view(R.id.g_thumb_large);
        for (int i = 0; i < 120 && pager.getAdapter().getCount() < 130; i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertEquals(130, pager.getAdapter().getCount());
        AdapterView<?> strip = host.view(R.id.g_thumb_small);
        strip.performItemClick(null, 129, 129);
        host.settle();
        assertEquals("130 / 130", shown(R.id.tv_photo_index));
        assertEquals("p130", shown(R.id.tv_photo_showtitle));
        assertEquals("120", last("SYNO.PhotoStation.Album", "list").params.get("offset"));
    }

    @Test
    public void infoShowsExifAndGpsAndSavesTitleDescriptionAndRating() throws Exception {
        exif("Holidays/beach.jpg");
        seed(data -> {
            JsonObject gps = new JsonObject();
            gps.addProperty("lat", 48.8584);
            gps.addProperty("lng", 2.2941);
            data.getAsJsonObject("meta").add("Holidays/beach.jpg", gps);
        });
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Holidays");
        tapPhoto("beach");
        screen.menu(R.id.menu_info);
        assertShows("Zalvono", "ZX-1", "1/125 sec", "f/2.8", "200", "2024-06-01 10:30:00", "(48.858, 2.294)");
        host.screenshot("info");

        host.type(R.id.et_title, "Beach day");
        host.type(R.id.et_description, "Low tide");
        ViewGroup stars = host.view(R.id.rating_bar);
        assertTrue(stars.getChildAt(3).performClick());
        // Closing the lightbox saves what changed.
        host.click(R.id.iv_close);
        awaitSaved("Holidays/beach.jpg", "title");
        JsonObject meta = meta("Holidays/beach.jpg");
        assertEquals("Beach day", meta.get("title").getAsString());
        assertEquals("Low tide", meta.get("description").getAsString());
        assertEquals(4, meta.get("rating").getAsInt());
        assertTrue("the file keeps its name", new File(server.root(), "Holidays/beach.jpg").isFile());
        assertEquals("Beach day", shown(R.id.tv_photo_showtitle));
    }

    @Test
    public void infoIsHiddenWhereTheServerHidesDetails() throws Exception {
        seed(data -> data.addProperty("show_detail", false));
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Holidays");
        tapPhoto("beach");
        MenuItem info = ((ToolbarActivity) host.top()).getToolBar().getMenu().findItem(R.id.menu_info);
        assertFalse(info.isVisible());
    }

    @Test
    public void commentsShowAndAUserAndAGuestPostOne() throws Exception {
        seed(data -> data.add("comments", JsonParser.parseString(
                "{'Holidays/beach.jpg': [{'name': 'carol', 'email': '', 'comment': 'Lovely', 'date': '2024-06-02 08:00:00'}]}")));
        screen.logInToListView(PhotoServer.USER, PhotoServer.USER_PASS);
        open("Holidays");
        tapPhoto("beach");
        screen.menu(R.id.menu_info);
        commentsTab();
        assertShows("carol", "Lovely", "(1)");

        post("Nice colours", null, null);
        assertShows("alice", "Nice colours", "(2)");
        host.screenshot("comments");

        host.back();
        host.back();
        host.logOut();
        assertTrue(host.logIn(server.address(), "", "", false) instanceof AlbumListActivity);
        host.awaitText("Holidays");
        open("Holidays");
        tapPhoto("beach");
        screen.menu(R.id.menu_info);
        commentsTab();
        assertShows("Nice colours");
        // A guest names himself; the server checks the proof the app sends with a guest's post.
        post("Wish I was there", "bob", "bob@example.com");
        assertShows("bob", "Wish I was there", "(3)");
        assertEquals(3, data().getAsJsonObject("comments").getAsJsonArray("Holidays/beach.jpg").size());
    }

    @Test
    public void noCommentCanBePostedWhereTheServerForbidsIt() throws Exception {
        seed(data -> {
            data.addProperty("allow_comment", false);
            data.add("comments", JsonParser.parseString(
                    "{'Holidays/beach.jpg': [{'name': 'carol', 'email': '', 'comment': 'Lovely', 'date': '2024-06-02 08:00:00'}]}"));
        });
        screen.logInToListView(PhotoServer.USER, PhotoServer.USER_PASS);
        open("Holidays");
        tapPhoto("beach");
        screen.menu(R.id.menu_info);
        commentsTab();
        assertShows("carol", "Lovely");
        assertFalse(host.view(R.id.layout_comment).isShown());
    }

    @Test
    public void tagsAreAddedRemovedAndPlacedOnOneAndOnSeveralPhotos() throws Exception {
        // A tag made on the server before: new tags take ids of their own.
        seedTag("sea", "Holidays/sunset.jpg");
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Holidays");
        tapPhoto("beach");
        screen.menu(R.id.menu_info);
        host.awaitText("beach.jpg");

        // One photo, from the lightbox: a general tag, then a place.
        editTags(host.view(R.id.lightbox_edit_tag_general));
        addTag("party");
        commitTags();
        assertTags("Holidays/beach.jpg", "desc", "party");
        assertShows("party");

        editTags(host.view(R.id.lightbox_edit_tag_geo));
        typePlace("Eiffel Tower");
        commitTags();
        assertTags("Holidays/beach.jpg", "geo", "Eiffel Tower");
        assertShows("party", "Eiffel Tower");

        // Several photos, from the album's select mode: one tag added to both, one removed.
        host.back();
        host.awaitText("beach", "sunset");
        screen.select("beach", "sunset");
        screen.actionMenu(R.id.menu_tag);
        host.awaitProgress();
        host.settle();
        addTag("summer");
        removeTag("party");
        commitTags();
        assertTags("Holidays/beach.jpg", "desc", "summer");
        assertTags("Holidays/sunset.jpg", "desc", "sea", "summer");
        assertTags("Holidays/beach.jpg", "geo", "Eiffel Tower");
    }

    @Test
    public void aTagInTheLightboxListsThePhotosThatCarryIt() throws Exception {
        seedTag("sea", "Holidays/beach.jpg", "Family/kids.jpg");
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Holidays");
        tapPhoto("beach");
        screen.menu(R.id.menu_info);
        assertShows("sea");
        chip("sea").performClick();
        host.settle();
        assertTrue(host.top() instanceof TagPhotoListActivity);
        assertShows("beach", "kids");
        assertFalse(host.text().contains("sunset"));
        host.screenshot("tag-photos");
    }

    @Test
    public void adminSetsTheCoverDeletesAndMovesFromTheViewer() throws Exception {
        server.photo("Holidays/pier.jpg", Color.GRAY);
        screen.logInToListView(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        open("Holidays");
        tapPhoto("pier");
        assertEquals("2 / 3", shown(R.id.tv_photo_index));

        screen.menu(R.id.menu_set_cover);
        assertTrue(host.awaitToast("Album cover updated."));
        assertEquals("Holidays/pier.jpg", meta("Holidays").get("cover").getAsString());

        screen.menu(R.id.menu_delete);
        host.click(android.R.id.button1);
        assertTrue(host.awaitToast("Deleted."));
        assertFalse(new File(server.root(), "Holidays/pier.jpg").exists());
        assertEquals("2 / 2", shown(R.id.tv_photo_index));
        assertEquals("sunset", shown(R.id.tv_photo_showtitle));

        screen.menu(R.id.menu_move);
        assertTrue(host.top() instanceof UploadChooseAlbum);
        host.awaitText("Family");
        user.tick("Family");
        host.click(R.id.AlbumList_BtnOK);
        File moved = new File(server.root(), "Family/sunset.jpg");
        for (int i = 0; i < 120 && !moved.isFile(); i++) {
            Thread.sleep(250);
            host.settle();
        }
        host.awaitProgress();
        assertTrue(moved.isFile());
        assertFalse(new File(server.root(), "Holidays/sunset.jpg").exists());
        assertEquals("1 / 1", shown(R.id.tv_photo_index));
    }

    @Test
    public void aCommentNeedsANameAndAValidEmail() throws Exception {
        screen.logInToListView(PhotoServer.USER, PhotoServer.USER_PASS);
        open("Holidays");
        tapPhoto("beach");
        screen.menu(R.id.menu_info);
        commentsTab();
        host.type(R.id.et_comments, "Hello");
        host.click(R.id.btn_add_comments);
        host.type(R.id.et_username, "");
        host.click(android.R.id.button1);
        assertTrue(ShadowToast.showedToast("Please enter your name."));
        host.type(R.id.et_username, "alice");
        host.type(R.id.et_email, "alice-at-home");
        host.click(android.R.id.button1);
        assertTrue(ShadowToast.showedToast("The email address is not valid."));
        assertNotNull("the dialog stays", host.view(R.id.et_username));
        assertFalse(data().getAsJsonObject("comments").has("Holidays/beach.jpg"));
    }

    @Test
    public void aUserWithoutManageRightsHasNoCoverDeleteMoveOrEdits() throws Exception {
        screen.logInToListView(PhotoServer.USER, PhotoServer.USER_PASS);
        open("Holidays");
        tapPhoto("beach");
        Menu menu = ((ToolbarActivity) host.top()).getToolBar().getMenu();
        assertFalse(menu.findItem(R.id.menu_set_cover).isVisible());
        assertFalse(menu.findItem(R.id.menu_delete).isVisible());
        assertFalse(menu.findItem(R.id.menu_move).isVisible());

        // The lightbox shows the details, but its tags and title are not the user's to edit.
        screen.menu(R.id.menu_info);
        assertShows("beach.jpg");
        assertFalse(host.view(R.id.lightbox_edit_tag_general).isShown());
        assertFalse(host.view(R.id.lightbox_edit_tag_geo).isShown());
        host.type(R.id.et_title, "Mine");
        host.click(R.id.iv_close);
        host.idle(2000);
        for (PhotoStubServer.Received r : server.server().received()) {
            assertFalse(r.api + " " + r.method, r.api.equals("SYNO.PhotoStation.Photo") && r.method.equals("edit"));
        }
    }

    // ---- what the user sees and does ----

    /** Taps the album screen's item that shows the title, and waits for what it opens. */
    private void open(String title) throws InterruptedException {
        screen.open(title);
        host.awaitText(title);
    }

    /** Waits for the album screen's photo that shows the title, and taps it. */
    private void tapPhoto(String title) throws InterruptedException {
        host.awaitText(title);
        screen.open(title);
    }

    /** Waits until the screen shows every one of the texts, and fails if it does not. */
    private void assertShows(String... texts) throws InterruptedException {
        String shown = host.awaitText(texts);
        for (String text : texts) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    private String shown(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** The lightbox's comments tab. */
    private void commentsTab() {
        ViewGroup tabs = host.view(R.id.indicator);
        assertTrue(tabs.getChildAt(1).performClick());
        host.settle();
    }

    /** Types a comment, taps add, fills in name and e-mail (null: as offered) and taps OK. */
    private void post(String comment, String name, String email) throws InterruptedException {
        host.type(R.id.et_comments, comment);
        host.click(R.id.btn_add_comments);
        if (name != null) {
            host.type(R.id.et_username, name);
        }
        if (email != null) {
            host.type(R.id.et_email, email);
        }
        host.click(android.R.id.button1);
        host.awaitProgress();
    }

    /** A view of the tag editor, a dialog under the progress dialogs that it shows. */
    private <T extends View> T editor(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i).findViewById(id);
            }
        }
        throw new AssertionError("No tag editor");
    }

    /**
     * Opens the tag editor with the view and waits until it has loaded the tags: on its location
     * tab it loads them twice, and only the first load shows its progress.
     */
    private void editTags(View opener) throws InterruptedException {
        assertTrue(opener.performClick());
        host.settle();
        host.awaitProgress();
        for (int i = 0, sent = -1; i < 20 && sent != server.server().received().size(); i++) {
            sent = server.server().received().size();
            Thread.sleep(300);
            host.settle();
        }
    }

    /** In the tag editor: types a general tag and taps add. */
    private void addTag(String name) {
        ((TextView) editor(R.id.edit_tag_entered_tag_name)).setText(name);
        assertTrue(editor(R.id.select_tag_button).performClick());
        host.settle();
    }

    /** In the tag editor: taps the remove button of an applied general tag. */
    private void removeTag(String name) {
        ViewGroup list = editor(R.id.applied_general_tag_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The rows' views take their positions as ids: a row is a name, then its button.
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().startsWith(name)) {
                assertTrue(row.getChildAt(1).performClick());
                host.settle();
                return;
            }
        }
        throw new AssertionError("No applied tag " + name);
    }

    /** In the tag editor's location tab: types a place and presses Done. */
    private void typePlace(String place) {
        TextView field = editor(R.id.edit_tag_entered_tag_name);
        field.setText(place);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
    }

    /** Taps the tag editor's OK and waits until the change is sent. */
    private void commitTags() throws InterruptedException {
        assertTrue(editor(R.id.edit_tag_BtnOk).performClick());
        host.settle();
        host.awaitProgress();
        host.settle();
    }

    /** The lightbox's tag chip that shows the name. */
    private View chip(String name) {
        for (int id : new int[]{R.id.tag_list_general, R.id.tag_list_location, R.id.tag_list_people}) {
            ViewGroup list = host.view(id);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof TextView && name.contentEquals(((TextView) list.getChildAt(i)).getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("No tag " + name);
    }

    /** Lets time pass until then (uptime) for the slideshow, which runs on a thread of its own. */
    private void slideshowUntil(long time) {
        while (SystemClock.uptimeMillis() < time) {
            host.idle(Math.min(100, time - SystemClock.uptimeMillis()));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("SlideShow".equals(looper.getThread().getName())) {
                    shadowOf(looper).idle();
                }
            }
        }
        host.idle(0);
    }

    /** Drags the viewer's pager one page to the left, as a finger does. */
    private void swipeToNext() {
        swipe(-1);
    }

    private void swipeToPrevious() {
        swipe(1);
    }

    private void swipe(int direction) {
        ViewPager pager = host.view(R.id.g_thumb_large);
        assertTrue(pager.beginFakeDrag());
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(direction * pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        host.settle();
    }

    private PhotoDraweeView currentPhoto() {
        ViewPager pager = host.view(R.id.g_thumb_large);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            AlbumItem.Media media = (AlbumItem.Media) page.getTag();
            if (media.getTitle().equals(shown(R.id.tv_photo_showtitle))) {
                return page.findViewById(R.id.photoView);
            }
        }
        throw new AssertionError("No page shows " + shown(R.id.tv_photo_showtitle));
    }

    /** Two quick taps in the middle of the view. */
    private void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    // ---- what the server holds ----

    /** Writes a camera's EXIF into the photo, as a camera does. */
    private void exif(String path) throws Exception {
        ExifInterface exif = new ExifInterface(new File(server.root(), path).getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Zalvono");
        exif.setAttribute(ExifInterface.TAG_MODEL, "ZX-1");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.008");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
        exif.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, "200");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:06:01 10:30:00");
        exif.saveAttributes();
    }

    /** Changes the server's data file as an admin does on the server, and restarts it. */
    private void seed(Consumer<JsonObject> change) throws Exception {
        JsonObject data = data();
        change.accept(data);
        screen.seed(data.toString());
    }

    /** A general tag (tag_1) on the photos, as the server's own tagging leaves it. */
    private void seedTag(String name, String... paths) throws Exception {
        seed(data -> {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", "tag_1");
            tag.addProperty("type", "desc");
            tag.addProperty("name", name);
            JsonArray tags = new JsonArray();
            tags.add(tag);
            data.add("tags", tags);
            JsonObject itemTags = new JsonObject();
            for (String path : paths) {
                itemTags.add(path, JsonParser.parseString("['tag_1']"));
            }
            data.add("item_tags", itemTags);
        });
    }

    /** Waits (up to 30 s) until the server holds the field of the item's data. */
    private void awaitSaved(String path, String field) throws Exception {
        for (int i = 0; i < 120 && (meta(path) == null || !meta(path).has(field)); i++) {
            Thread.sleep(250);
            host.settle();
        }
    }

    /** Waits (up to 30 s) until the server holds these tags of one type on the item, and fails if not. */
    private void assertTags(String path, String type, String... names) throws Exception {
        for (int i = 0; i < 120 && !tagsOf(path, type).equals(Arrays.asList(names)); i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertEquals(Arrays.asList(names), tagsOf(path, type));
    }

    /** The names of the item's tags of one type (desc, geo or people) that the server holds. */
    private List<String> tagsOf(String path, String type) throws Exception {
        JsonObject data = data();
        List<String> names = new ArrayList<>();
        if (!data.getAsJsonObject("item_tags").has(path)) {
            return names;
        }
        for (JsonElement id : data.getAsJsonObject("item_tags").getAsJsonArray(path)) {
            for (JsonElement tag : data.getAsJsonArray("tags")) {
                JsonObject t = tag.getAsJsonObject();
                if (t.get("id").equals(id) && t.get("type").getAsString().equals(type)) {
                    names.add(t.get("name").getAsString());
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /** The latest request of that API method the server received. */
    private PhotoStubServer.Received last(String api, String method) {
        PhotoStubServer.Received found = server.last(api, method);
        assertNotNull(api + " " + method, found);
        return found;
    }

    private JsonObject meta(String path) throws Exception {
        return data().getAsJsonObject("meta").getAsJsonObject(path);
    }

    /** The server's data file as it is now. */
    private JsonObject data() throws Exception {
        return JsonParser.parseString(server.server().readDataFile()).getAsJsonObject();
    }
}
