/*
 * Drives the login history screen (ProfileActivity) through AppHost: servers logged into are
 * listed with NAS found on the local network, picking a row fills the login fields, and a row's
 * shortcut menu deletes it after a confirmation dialog. Deletion is checked in the list, in
 * ShareHistoryManager storage and in a sibling app's shared history. The LAN search runs in the
 * background, so each test waits for its progress bar to go before reading the screen. The popup
 * menu opens in its own window, so tapPopupItem searches every window root rather than the
 * activity's view tree.
 */
package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.photostub.FindHostResponder;
import com.zalvono.sylib.history.ShareHistoryManager;
import com.zalvono.sylib.history.ShareHistoryVo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The login history: the servers logged into, picked to fill the login screen, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {
    @Rule
    public final PhotoServer server = new PhotoServer(true);

    private final AppHost host = new AppHost(new File("target/screens/history"));

    @Test
    public void theHistoryFillsTheLoginScreenAndAnEntryCanBeDeleted() throws Exception {
        host.toLoginScreen();
        // The login raises a dialog whose positive button must be pressed before the album list
        // opens; awaitAnswer then reports the activity LoginActivity went on to.
        host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, true);
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        host.settle();
        assertTrue(host.awaitAnswer(LoginActivity.class) instanceof AlbumListActivity);
        host.logOut();

        // With the fields cleared, the history lists the server; the LAN search finds nothing.
        host.type(R.id.et_ip_address, "");
        host.type(R.id.et_account, "");
        ((CheckBox) host.view(R.id.cb_https)).setChecked(false);
        host.click(R.id.ibtn_history);
        assertTrue(host.top() instanceof ProfileActivity);
        awaitLanSearch();
        String shown = host.text();
        assertTrue(shown, shown.contains("History") && shown.contains(server.address())
                && shown.contains(PhotoServer.ADMIN) && shown.contains("NAS on the local network"));
        ListView list = host.view(R.id.profile_list);
        // Three rows, of which position 1 is this server's entry, as the click below proves by
        // filling in its address.
        assertEquals(3, list.getCount());

        // Choosing it fills the login screen back in.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        host.settle();
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals(server.address(), ((TextView) host.view(R.id.et_ip_address)).getText().toString());
        assertEquals(PhotoServer.ADMIN, ((TextView) host.view(R.id.et_account)).getText().toString());
        assertTrue(((CheckBox) host.view(R.id.cb_https)).isChecked());

        // Its menu deletes it, from the list and from storage.
        host.click(R.id.ibtn_history);
        awaitLanSearch();
        list = host.view(R.id.profile_list);
        // performClick returns true only when the shortcut has a click listener, which opens the
        // row's popup menu.
        assertTrue(list.getChildAt(1).findViewById(R.id.shortcut).performClick());
        host.settle();
        tapPopupItem("Delete");
        assertTrue(host.text(), host.text().contains("Delete this item?"));
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        host.settle();
        // The list fetched before the deletion is reused, so its count dropping from 3 to 2 shows
        // the adapter updated in place.
        assertEquals(2, list.getCount());
        assertFalse(host.text().contains(server.address()));
        assertTrue(ShareHistoryManager.getInstance(host.top(), "com.zalvono.dsphoto").getAllHistory().isEmpty());
    }

    @Test
    public void theHistoryIsSharedWithASiblingApp() throws Exception {
        // Installs a sibling app whose history starts with one address and account pair, which the
        // host app reads at its first start.
        SiblingApp sibling = SiblingApp.install(RuntimeEnvironment.getApplication(), new String[] {"nas.example.local", "ann"});
        host.toLoginScreen();
        host.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, true);
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        host.settle();
        assertTrue(host.awaitAnswer(LoginActivity.class) instanceof AlbumListActivity);
        // The server logged into here reaches the sibling's history.
        assertEquals(2, sibling.history.getShareHistories().size());
        ShareHistoryVo.ShareHistoryData ours = sibling.history.getShareHistories().get(0);
        // The shared entry keeps the address without the port, so the port is appended before
        // comparing with server.address().
        assertEquals(server.address(), ours.getAddress() + ":" + server.server().getPort());
        assertEquals(PhotoServer.ADMIN, ours.getAccount());
        host.logOut();

        // The sibling's server, asked for at the first start, shows beside ours.
        host.click(R.id.ibtn_history);
        awaitLanSearch();
        String shown = host.text();
        assertTrue(shown, shown.contains("nas.example.local") && shown.contains("ann") && shown.contains(server.address()));

        // Deleting ours is passed on.
        ListView list = host.view(R.id.profile_list);
        // Every row is checked, because the sibling's row and the section labels sit in the same
        // list as ours.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null && name.getText().toString().contains(server.address())) {
                assertTrue(list.getChildAt(i).findViewById(R.id.shortcut).performClick());
            }
        }
        host.settle();
        tapPopupItem("Delete");
        ((Button) host.dialog().findViewById(android.R.id.button1)).performClick();
        host.settle();
        // Only the sibling's own entry remains, showing that our deletion reached the shared
        // history.
        assertEquals(1, sibling.history.getShareHistories().size());
        assertEquals("nas.example.local", sibling.history.getShareHistories().get(0).getAddress());
    }

    @Test
    public void theLanSearchFindsTheNasAndFillsTheLoginScreen() throws Exception {
        // Starts a discovery responder for the server and registers its port with the shadowed LAN
        // search, so the NAS is found at 127.0.0.1.
        FindHostResponder nas = FindHostResponder.start(server.server(), 0);
        ShadowFindHost.LAN.add(nas.getPort());
        try {
            host.toLoginScreen();
            host.click(R.id.ibtn_history);
            awaitLanSearch();
            String shown = host.text();
            assertTrue(shown, shown.contains(server.root().getName()) && shown.contains("127.0.0.1"));
            ListView list = host.view(R.id.profile_list);
            assertEquals(3, list.getCount());
            // Position 2 is the NAS found on the LAN; picking it fills in its address with HTTPS
            // left unchecked.
            list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
            host.settle();
            assertTrue(host.top() instanceof LoginActivity);
            assertEquals("127.0.0.1", ((TextView) host.view(R.id.et_ip_address)).getText().toString());
            assertFalse(((CheckBox) host.view(R.id.cb_https)).isChecked());
        } finally {
            // Clearing the registered ports and stopping the responder keeps later tests from
            // finding this NAS.
            ShadowFindHost.LAN.clear();
            nas.stop();
        }
    }

    /** Waits until the search for NAS on the LAN is over (its progress bar goes). */
    private void awaitLanSearch() throws InterruptedException {
        // Polls up to 120 times at 250 ms, about 30 seconds in all; each settle runs the work
        // posted to the main thread so the progress bar can change.
        for (int i = 0; i < 120 && host.view(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(250);
            host.settle();
        }
        // Requires GONE, not merely INVISIBLE, so a search that never ends fails here rather than
        // in a later assertion.
        assertEquals(View.GONE, host.view(R.id.progress).getVisibility());
    }

    /** Taps the item with the given title in the popup menu on screen. */
    private void tapPopupItem(String title) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The popup is a separate window outside the activity's decor view, so every root that the
        // window manager holds is searched.
        for (String name : windows.getViewRootNames()) {
            ListView menu = findList(windows.getRootView(name));
            for (int i = 0; menu != null && i < menu.getCount(); i++) {
                // Items are matched by their string form; the activity's own list is also visited,
                // and it simply finds no row with the title.
                if (title.equals(String.valueOf(menu.getItemAtPosition(i)))) {
                    menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                    host.settle();
                    return;
                }
            }
        }
        // Reached when no window's first list has the title, for example if the popup never
        // opened.
        throw new AssertionError("No popup item " + title);
    }

    private static ListView findList(View v) {
        // Depth-first search that returns the first ListView, so only one list per window is
        // examined.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
