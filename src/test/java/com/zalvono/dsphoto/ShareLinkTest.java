/*
 * Exercises share links and shared albums as a user would, through AlbumScreen, AppHost and the
 * helpers at the bottom, and checks both what the dialogs show and what the server's data file
 * records. User-action helpers look a view up in the topmost showing dialog first and fall back to
 * the top activity, so one id works whether a share dialog is open or not. Server helpers parse
 * the data file afresh on each call. Background work is awaited by polling 120 times, 250 ms
 * apart, with settle between tries. Tests that seed the server do so before logging in.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Links to albums and photos and the shared albums, from the album screens and the drawer, as a
 * user does, against the stand-in server whose data file shows the shares.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    @Rule
    public final PhotoServer server = new PhotoServer();

    private final AppHost host = new AppHost(new File("target/screens/share"));
    /**
     * AlbumScreen works on the same host and server, so its selections and menus act on what these
     * helpers inspect.
     */
    private final AlbumScreen screen = new AlbumScreen(host, server);

    /**
     * Album link first, then a photo's link from the selection's action menu.
     */
    @Test
    public void internalLinkOfAnAlbumAndOfAPhotoIsCopiedAndSent() throws Exception {
        openFamily(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.menu(R.id.get_share_link);
        assertTrue(dialogText(), dialogText().contains("/Family"));
        tap(R.id.internal_share_link_area);
        // The expected internal link: the server address plus the album path, compared as a
        // literal.
        String albumLink = "http://" + server.address() + "/photo/#!Albums/album_46616d696c79";
        assertTrue(dialogText(), dialogText().contains(albumLink));
        tap(R.id.btn_copy);
        assertEquals(albumLink, clip());
        assertEquals(host.top().getString(R.string.copy_link_message), ShadowToast.getTextOfLatestToast());
        tap(R.id.btn_share);
        // outside() records intents that left the app. The latest one wraps the ACTION_SEND in
        // EXTRA_INTENT, as a chooser does.
        Intent send = host.outside().get(host.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(albumLink, send.getStringExtra(Intent.EXTRA_TEXT));
        // Two closes: the first dismisses the internal-link dialog, the second the share dialog
        // under it, because dialog() always picks the topmost one that is showing.
        close();
        close();

        screen.select("kids");
        screen.actionMenu(R.id.get_share_link);
        tap(R.id.internal_share_link_area);
        tap(R.id.btn_copy);
        // A photo's link uses "#Albums" where the album link above uses "#!Albums".
        assertEquals("http://" + server.address() + "/photo/#Albums/album_46616d696c79/photo_46616d696c79_6b6964732e6a7067",
                clip());
    }

    @Test
    public void withoutTheSharedAlbumApiAPhotosLinkIsOnlyCopied() throws Exception {
        // Seeding before login removes the shared-album API from the server.
        screen.seed("{\"missing_apis\":[\"SYNO.PhotoStation.SharedAlbum\"]}");
        openFamily(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.select("kids");
        screen.actionMenu(R.id.get_share_link);
        // dialog() returns null when no shown dialog is still showing.
        assertNull("no dialog: the link is copied at once", dialog());
        assertEquals("http://" + server.address() + "/photo/#Albums/album_46616d696c79/photo_46616d696c79_6b6964732e6a7067",
                clip());
        assertEquals(host.top().getString(R.string.copy_link_message), ShadowToast.getTextOfLatestToast());
        // The album's link offers the internal link only.
        screen.menu(R.id.get_share_link);
        assertEquals(View.VISIBLE, view(R.id.internal_share_link_area).getVisibility());
        assertEquals(View.GONE, view(R.id.public_share_link_area).getVisibility());
    }

    @Test
    public void publicLinkOfAnAlbumIsMadeShownCopiedRenamedAndGivenAPeriod() throws Exception {
        openFamily(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.menu(R.id.get_share_link);
        tap(R.id.public_share_link_area);
        // The name field starts with the album's title.
        assertEquals("Family", ((TextView) view(R.id.share_name_input)).getText().toString());
        switchOn(R.id.toggle_is_enable);
        // awaitLink returns once the link text starts with "http".
        String url = awaitLink();
        JsonObject share = share("Family");
        assertTrue(share.get("is_album").getAsBoolean());
        assertEquals(JsonParser.parseString("[\"Family\"]"), share.get("items"));
        assertTrue(share.get("shared").getAsBoolean());
        // The link is built from the shareid the server assigned.
        assertEquals("http://" + server.address() + "/photo/share/" + share.get("shareid").getAsString(), url);
        tap(R.id.btn_copy);
        assertEquals(url, clip());

        ((TextView) view(R.id.share_name_input)).setText("Family 2024");
        switchOn(R.id.toggle_is_period);
        // Default period runs from today to today + 6. day() writes yyyy-MM-dd, so one string
        // matches both the dialog and the server's start_time and end_time.
        assertEquals(day(0), ((TextView) view(R.id.start_time)).getText().toString());
        assertEquals(day(6), ((TextView) view(R.id.stop_time)).getText().toString());
        // An end before today is refused and the end stays.
        tap(R.id.layout_stop_date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // button1 on the date picker sets the chosen date.
        tap(android.R.id.button1);
        // The refusal appears as its own dialog over the share dialog; close dismisses only that
        // dialog, and the end date keeps today + 6.
        assertTrue(dialogText(), dialogText().contains(host.top().getString(R.string.error_exp_before_today)));
        close();
        assertEquals(day(6), ((TextView) view(R.id.stop_time)).getText().toString());
        done();
        // Done saves in the background, so the test waits until the server has a share under the
        // new name.
        share = awaitShare("Family 2024");
        assertTrue(share.get("shared").getAsBoolean());
        assertEquals(day(0), share.get("start_time").getAsString());
        assertEquals(day(6), share.get("end_time").getAsString());
    }

    @Test
    public void publicLinkOfSelectedItemsNeedsANameAndIsSwitchedOnAndOff() throws Exception {
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Family", "Holidays");
        screen.open("Holidays");
        screen.awaitTitles("beach", "sunset");
        screen.select("beach", "sunset");
        screen.actionMenu(R.id.get_share_link);
        // str_multi_photos with [__COUNT__] replaced by 2, one for each selected photo.
        assertTrue(dialogText(), dialogText().contains(host.top().getString(R.string.str_multi_photos).replace("[__COUNT__]", "2")));
        // Without a name the link is not made.
        switchOn(R.id.toggle_is_enable);
        // cannot_be_empty with [__TAG__] replaced by the shared-album-name label.
        assertTrue(dialogText(), dialogText().contains(host.top().getString(R.string.cannot_be_empty)
                .replace("[__TAG__]", host.top().getString(R.string.shared_album_name))));
        close();
        // After the refusal the switch is back off and the server holds no share.
        assertFalse(((CompoundButton) view(R.id.toggle_is_enable)).isChecked());
        assertEquals(0, shares().size());

        ((TextView) view(R.id.share_name_input)).setText("Seaside");
        switchOn(R.id.toggle_is_enable);
        awaitLink();
        JsonObject share = share("Seaside");
        assertFalse(share.get("is_album").getAsBoolean());
        // Items are album/file paths, beach before sunset.
        assertEquals(JsonParser.parseString("[\"Holidays/beach.jpg\",\"Holidays/sunset.jpg\"]"), share.get("items"));
        assertTrue(share.get("shared").getAsBoolean());

        ((CompoundButton) view(R.id.toggle_is_enable)).performClick();
        host.settle();
        assertEquals(View.GONE, view(R.id.public_share_link_area).getVisibility());
        done();
        // Polls the server, up to about 30 s, until the share reads not shared.
        for (int i = 0; i < 120 && share("Seaside").get("shared").getAsBoolean(); i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertFalse(share("Seaside").get("shared").getAsBoolean());
    }

    @Test
    public void aUserWithoutPublicSharingIsOfferedOnlyTheInternalLink() throws Exception {
        openFamily(PhotoServer.USER, PhotoServer.USER_PASS);
        screen.menu(R.id.get_share_link);
        assertEquals(View.VISIBLE, view(R.id.internal_share_link_area).getVisibility());
        assertEquals(View.GONE, view(R.id.public_share_link_area).getVisibility());
        close();
        screen.select("kids");
        // The action mode's add-to-shared-album item is hidden for this user.
        MenuItem add = screen.actionMode().getMenu().findItem(R.id.add_to_shared_album);
        assertFalse(add.isVisible());
        // Nor are the shared albums in the drawer.
        screen.actionMode().finish();
        // Back from the Family album to the album list, whose drawer drawerTitles reads.
        host.back();
        assertFalse(drawerTitles().toString(), drawerTitles().contains("Shared albums"));
    }

    @Test
    public void aPhotosOwnPublicLinkIsSwitchedOnAndOff() throws Exception {
        openFamily(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.select("kids");
        screen.actionMenu(R.id.get_share_link);
        tap(R.id.public_share_link_area);
        // Waits while the dialog loads the photo's share state; with no share yet, no link is
        // shown.
        awaitNoProgress();
        assertEquals(View.GONE, view(R.id.public_share_link_url).getVisibility());

        switchOn(R.id.toggle_is_enable);
        awaitNoProgress();
        // single_shares maps a photo's path to its share id.
        String shareId = data().getAsJsonObject("single_shares").get("Family/kids.jpg").getAsString();
        assertEquals("http://" + server.address() + "/photo/share/" + shareId,
                ((TextView) view(R.id.public_share_link_url)).getText().toString());
        tap(R.id.btn_copy);
        assertEquals("http://" + server.address() + "/photo/share/" + shareId, clip());

        ((CompoundButton) view(R.id.toggle_is_enable)).performClick();
        host.settle();
        awaitNoProgress();
        // Switching off removes the photo's entry, leaving the map empty.
        assertEquals(0, data().getAsJsonObject("single_shares").size());
        assertEquals(View.GONE, view(R.id.public_share_link_url).getVisibility());
    }

    @Test
    public void itemsAreAddedToAnExistingSharedAlbumOrToANewOne() throws Exception {
        // Two shared albums: Picks holds one photo, "Whole family" is a whole album (is_album
        // true). next_id is seeded along with them.
        screen.seed("{\"shared_albums\":[{\"id\":\"sharedalbum_1\",\"name\":\"Picks\",\"items\":[\"Holidays/beach.jpg\"]},"
                + "{\"id\":\"sharedalbum_2\",\"name\":\"Whole family\",\"is_album\":true,\"items\":[\"Family\"]}],"
                + "\"next_id\":10}");
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Family", "Holidays");
        screen.open("Holidays");
        screen.awaitTitles("beach", "sunset");
        screen.select("sunset");
        screen.actionMenu(R.id.add_to_shared_album);
        // Shared albums that are a whole album can't take items.
        ListView list = awaitList();
        // Only Picks is offered: a whole-album share can't take items.
        assertEquals(Arrays.asList("Picks"), listTitles(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        tap(R.id.TagSelecting_BtnOk);
        // str_done is shown as a toast once the item is added.
        assertTrue(host.awaitToast(host.top().getString(R.string.str_done)));
        assertEquals(JsonParser.parseString("[\"Holidays/beach.jpg\",\"Holidays/sunset.jpg\"]"), share("Picks").get("items"));

        // A new shared album for the items.
        screen.select("beach");
        screen.actionMenu(R.id.add_to_shared_album);
        awaitList();
        Toolbar toolbar = view(R.id.toolbar);
        // The toolbar's add_new_collection opens a new share dialog for the selected items.
        toolbar.getMenu().performIdentifierAction(R.id.add_new_collection, 0);
        host.settle();
        ((TextView) view(R.id.share_name_input)).setText("Beach only");
        switchOn(R.id.toggle_is_enable);
        awaitLink();
        assertEquals(JsonParser.parseString("[\"Holidays/beach.jpg\"]"), share("Beach only").get("items"));
    }

    @Test
    public void sharedAlbumsListOpensOneWhoseItemsSharingAndItselfAreManaged() throws Exception {
        screen.seed("{\"shared_albums\":[{\"id\":\"sharedalbum_1\",\"name\":\"Picks\","
                + "\"items\":[\"Holidays/beach.jpg\",\"Holidays/sunset.jpg\",\"Family/kids.jpg\"]},"
                + "{\"id\":\"sharedalbum_2\",\"name\":\"Old\",\"items\":[\"Family/kids.jpg\"]}],\"next_id\":10}");
        screen.logIn(PhotoServer.ADMIN, PhotoServer.ADMIN_PASS);
        screen.awaitTitles("Family", "Holidays");
        // The drawer entry opens the list of shared albums.
        screen.drawer("Shared albums");
        screen.awaitTitles("Old", "Picks");
        screen.open("Picks");
        screen.awaitTitles("beach", "kids", "sunset");

        // Remove an item.
        screen.select("kids");
        screen.actionMenu(R.id.menu_delete);
        // tapDialogButton also waits out the progress the delete shows.
        tapDialogButton(android.R.id.button1);
        screen.awaitTitles("beach", "sunset");
        assertEquals(JsonParser.parseString("[\"Holidays/beach.jpg\",\"Holidays/sunset.jpg\"]"), share("Picks").get("items"));

        // Its sharing: on, with the link shown.
        screen.menu(R.id.menu_edit_share);
        // The share dialog opens after a load, so the test polls up to about 30 s for its name
        // field.
        for (int i = 0; i < 120 && view(R.id.share_name_input) == null; i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertEquals("Picks", ((TextView) view(R.id.share_name_input)).getText().toString());
        switchOn(R.id.toggle_is_enable);
        String url = awaitLink();
        assertEquals("http://" + server.address() + "/photo/share/" + share("Picks").get("shareid").getAsString(), url);
        done();

        // Delete the other shared album from the list.
        host.back();
        screen.awaitTitles("Old", "Picks");
        screen.select("Old");
        screen.actionMenu(R.id.menu_delete);
        tapDialogButton(android.R.id.button1);
        screen.awaitTitles("Picks");
        // Only Picks is left on the server.
        assertEquals(1, shares().size());
    }

    // ---- what the user does ----

    private void openFamily(String account, String password) throws Exception {
        screen.logIn(account, password);
        screen.awaitTitles("Family", "Holidays");
        screen.open("Family");
        screen.awaitTitles("Birthday", "kids");
    }

    /**
     * Titles of every drawer entry, in drawer order.
     */
    private List<String> drawerTitles() {
        ListView drawer = host.view(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            titles.add(((com.zalvono.dsphoto.item.DrawerItem) drawer.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** The dialog on top of the screen (a share dialog may stand over another). */
    private Dialog dialog() {
        // Dialogs in the order they were shown. Scanning from the end skips ones already dismissed
        // and returns the newest still showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * The generic return is unchecked: asking for the wrong view type fails with a
     * ClassCastException at the caller.
     */
    private <T extends View> T view(int id) {
        Dialog d = dialog();
        T v = d == null ? null : d.findViewById(id);
        return v != null ? v : host.top().findViewById(id);
    }

    private void tap(int id) {
        View v = view(id);
        assertNotNull(v);
        // performClick returns true only when a click listener handled the tap.
        assertTrue(v.performClick());
        host.settle();
    }

    private void tapDialogButton(int id) throws InterruptedException {
        tap(id);
        host.awaitProgress();
    }

    /**
     * Asserts the switch is off first, so a click can only turn it on.
     */
    private void switchOn(int id) {
        CompoundButton button = view(id);
        assertFalse(button.isChecked());
        button.performClick();
        host.settle();
    }

    /** The share dialog's Done. */
    private void done() {
        // Done is an item of the share dialog's toolbar_container menu, not a button.
        Toolbar toolbar = dialog().findViewById(R.id.toolbar_container);
        toolbar.getMenu().performIdentifierAction(R.id.menu_done, 0);
        host.settle();
    }

    /** The back key closes the dialog on top. */
    private void close() {
        // Back goes to the top dialog, not the activity, so only that dialog closes.
        dialog().onBackPressed();
        host.settle();
    }

    /** Waits (up to 30 s) while a progress dialog is on top. */
    private void awaitNoProgress() throws InterruptedException {
        for (int i = 0; i < 120 && dialog() instanceof android.app.ProgressDialog; i++) {
            Thread.sleep(250);
            host.settle();
        }
    }

    /** Waits (up to 30 s) until the share dialog shows its public link; returns it. */
    private String awaitLink() throws InterruptedException {
        // Polls until the link text starts with "http" or about 30 s pass, then returns the text
        // as it stands.
        for (int i = 0; i < 120 && !((TextView) view(R.id.public_share_link_url)).getText().toString().startsWith("http"); i++) {
            Thread.sleep(250);
            host.settle();
        }
        return ((TextView) view(R.id.public_share_link_url)).getText().toString();
    }

    private ListView awaitList() throws InterruptedException {
        ListView list = view(R.id.lv_public_shares);
        // Waits until the list has laid out at least one row.
        for (int i = 0; i < 120 && list.getChildCount() == 0; i++) {
            Thread.sleep(250);
            host.settle();
        }
        return list;
    }

    private static List<String> listTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Counts laid-out children only, which is enough for the few shares seeded here.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.choose_album_title)).getText().toString());
        }
        return titles;
    }

    private String dialogText() {
        StringBuilder sb = new StringBuilder();
        // Collects the text of every view in the top dialog's window; fails with a
        // NullPointerException when no dialog is shown.
        AppHost.collect(dialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static String clip() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip: whatever Copy put there last.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Today plus days, as the share dialog writes dates. */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Locale.US keeps the digits Western whatever the host's default locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    // ---- what the server holds ----

    private JsonObject data() throws Exception {
        // Read and parsed on each call, so it reflects the server's latest writes.
        return JsonParser.parseString(server.server().readDataFile()).getAsJsonObject();
    }

    private JsonArray shares() throws Exception {
        return data().getAsJsonArray("shared_albums");
    }

    /** The server's shared album of that name, or null. */
    private JsonObject share(String name) throws Exception {
        // Linear scan; the first share with that name wins.
        for (JsonElement e : shares()) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Waits (up to 30 s) until the server has a shared album of that name. */
    private JsonObject awaitShare(String name) throws Exception {
        // Polls up to about 30 s; the assertNotNull below names the missing share on timeout.
        for (int i = 0; i < 120 && share(name) == null; i++) {
            Thread.sleep(250);
            host.settle();
        }
        assertNotNull(name, share(name));
        return share(name);
    }
}
