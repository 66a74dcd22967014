package com.zalvono.dsphoto;

import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.dsphoto.item.DrawerItem;

import org.robolectric.util.ReflectionHelpers;

/**
 * What a user does on the album screens, for the upload, download and share tests: log in, tap
 * menu items, open and select album items, tick an album in the chooser, pick a drawer entry and
 * a setting.
 */
final class UserSteps {
    private final AppHost mHost;
    /** The album screen's own steps (menu, items, select mode), which need no server. */
    private final AlbumScreen mScreen;

    UserSteps(AppHost host) {
        mHost = host;
        mScreen = new AlbumScreen(host, null);
    }

    /** From a fresh install: logs in as admin and waits for the album list. */
    void logIn(PhotoServer server) throws Exception {
        mHost.toLoginScreen();
        assertTrue(mHost.logIn(server.address(), PhotoServer.ADMIN, PhotoServer.ADMIN_PASS, false) instanceof AlbumListActivity);
        mHost.awaitText("Family", "Holidays");
    }

    /** Taps an item of the top screen's toolbar menu (or of one of its sub-menus). */
    void menu(int id) {
        mScreen.menu(id);
    }

    /** Taps an item of the select mode's bar. */
    void actionMenu(int id) {
        ActionMode mode = ReflectionHelpers.getField(mHost.top(), "mActionMode");
        MenuItem item = mode.getMenu().findItem(id);
        assertTrue(item + " is shown", item != null && item.isVisible() && item.isEnabled());
        mode.getMenu().performIdentifierAction(id, 0);
        mHost.settle();
    }

    /** Taps the album screen's item that shows the title, and waits for what it opens. */
    void open(String title) throws InterruptedException {
        mScreen.open(title);
        mHost.awaitProgress();
        awaitLoaded();
    }

    /** Waits (up to 30 s) while the album screen's spinner shows that it loads. */
    void awaitLoaded() throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            SwipeRefreshLayout swipe = mHost.view(R.id.swipe_refresh);
            if (swipe == null || !swipe.isRefreshing()) {
                return;
            }
            Thread.sleep(250);
            mHost.settle();
        }
    }

    /** A long press on the first item starts the select mode with it; taps add the others. */
    void select(String... titles) throws InterruptedException {
        awaitLoaded();
        mScreen.select(titles);
    }

    /** The album screen's item that shows the title (the list view shows every item's title). */
    View item(String title) {
        return mScreen.item(title);
    }

    /** Ticks the album chooser's check box of the album. */
    void tick(String title) {
        ViewGroup list = mHost.view(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            TextView t = row.findViewById(R.id.choose_album_title);
            for (int j = 0; t != null && title.contentEquals(t.getText()) && j < row.getChildCount(); j++) {
                if (row.getChildAt(j) instanceof CheckBox) {
                    assertTrue(row.getChildAt(j).performClick());
                    mHost.settle();
                    return;
                }
            }
        }
        throw new AssertionError("No album " + title + " in " + mHost.text());
    }

    /** Taps the drawer's entry for the action. */
    void drawer(DrawerItem.DrawerAction action) {
        ListView drawer = mHost.view(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((DrawerItem) drawer.getItemAtPosition(i)).getAction() == action) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getItemIdAtPosition(i));
                mHost.settle();
                return;
            }
        }
        throw new AssertionError("No drawer entry " + action);
    }

    /** Settings from the drawer: taps the preference and the entry of its list, then goes back. */
    void setting(String key, String entry) {
        drawer(DrawerItem.DrawerAction.SETTINGS);
        PreferenceFragment settings = (PreferenceFragment) mHost.top().getFragmentManager()
                .findFragmentById(android.R.id.content);
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                break;
            }
        }
        ListView entries = ((android.app.AlertDialog) mHost.dialog()).getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entry.contentEquals((CharSequence) entries.getItemAtPosition(i))) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        mHost.back();
    }
}
