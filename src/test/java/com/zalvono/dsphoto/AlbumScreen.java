package com.zalvono.dsphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.item.DrawerItem;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a user sees and does on the album screens (album list, smart albums, tags, portfolio,
 * search results): the drawer, the toolbar's menu, and the items of the list by their titles.
 */
final class AlbumScreen {
    private final AppHost host;
    private final PhotoServer server;

    AlbumScreen(AppHost host, PhotoServer server) {
        this.host = host;
        this.server = server;
    }

    /** Writes the server's data file (what a folder of photos can't hold) and restarts it to read it. */
    void seed(String json) throws Exception {
        Files.write(server.server().getDataFile().toPath(), json.getBytes(StandardCharsets.UTF_8));
        server.restart();
    }

    /** From a fresh install to the album list (or the start view), logged in with the account. */
    void logIn(String account, String password) throws Exception {
        host.toLoginScreen();
        assertTrue(host.logIn(server.address(), account, password, false) instanceof AlbumListActivity);
    }

    /**
     * Logs in, waits for the album list and switches it to the list view, where every item shows
     * its title.
     */
    void logInToListView(String account, String password) throws Exception {
        logIn(account, password);
        host.awaitText("Family", "Holidays");
        assertTrue(menu(R.id.menu_list11));
    }

    /** Taps the drawer's entry that shows the title. */
    void drawer(String title) {
        ListView drawer = host.view(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (title.equals(((DrawerItem) drawer.getItemAtPosition(i)).getTitle())) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getItemIdAtPosition(i));
                host.settle();
                return;
            }
        }
        throw new AssertionError("No drawer entry " + title);
    }

    /**
     * Taps an item of the toolbar's menu (or of one of its sub-menus; in the photo viewer, of its
     * own toolbar); true if the screen took the tap.
     */
    boolean menu(int id) {
        Toolbar toolbar = host.top().findViewById(host.top() instanceof PhotoActivity ? R.id.phototoolbar : R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(id);
        assertTrue(item + " is shown", item != null && item.isVisible() && item.isEnabled());
        boolean taken = toolbar.getMenu().performIdentifierAction(id, 0);
        host.settle();
        return taken;
    }

    /** Types the query into the search screen's field and submits it, as the keyboard's search key does. */
    void search(String query) {
        Toolbar toolbar = host.top().findViewById(R.id.toolbar);
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        field.setQuery(query, true);
        host.settle();
    }

    /** The album screen's list. */
    RecyclerView list() {
        return host.view(R.id.gv_albumlist);
    }

    /** The titles that the list shows, top to bottom (in the list view, photos show theirs too). */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = host.view(R.id.gv_albumlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.albumlist_item_title);
            if (title != null && title.isShown() && title.getText().length() > 0) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Switches the screen to the list view and waits (up to 30 s) until it shows these titles. */
    void awaitTitles(String... expected) throws InterruptedException {
        Toolbar toolbar = host.top().findViewById(R.id.toolbar);
        MenuItem list = toolbar.getMenu().findItem(R.id.menu_list11);
        if (list != null && list.isVisible()) {
            menu(R.id.menu_list11);
        }

        host.await(() -> titles().equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), titles());
    }

    /** Taps the list's item that shows the title. */
    void open(String title) {
        assertTrue(item(title).performClick());
        host.settle();
    }

    /** A long press on the first item starts the select mode with it; taps add the others. */
    void select(String... titles) {
        assertTrue(item(titles[0]).performLongClick());
        host.settle();
        for (int i = 1; i < titles.length; i++) {
            assertTrue(item(titles[i]).performClick());
            host.settle();
        }
    }

    /** The list's item that shows the title. */
    View item(String title) {
        RecyclerView list = host.view(R.id.gv_albumlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.albumlist_item_title);
            if (t != null && t.isShown() && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No item " + title + " in " + titles());
    }

    /** Scrolls the list to its end until the last item shows (loading pages on the way). */
    void scrollToEnd() throws InterruptedException {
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

    /** The select mode's bar. */
    ActionMode actionMode() throws ReflectiveOperationException {
        Field mode = ToolbarActivity.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(host.top());
    }

    /** Taps an item of the select mode's bar (or of one of its sub-menus). */
    void actionMenu(int id) throws ReflectiveOperationException {
        MenuItem item = actionMode().getMenu().findItem(id);
        assertTrue(item + " is shown", item != null && item.isVisible() && item.isEnabled());
        actionMode().getMenu().performIdentifierAction(id, 0);
        host.settle();
    }
}
