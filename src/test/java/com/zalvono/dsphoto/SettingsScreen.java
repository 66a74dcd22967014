package com.zalvono.dsphoto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvono.dsphoto.item.DrawerItem;

/** Taps on the settings pages (framework preference screens) as a user does, for the tests. */
final class SettingsScreen {
    private final AppHost mHost;

    SettingsScreen(AppHost host) {
        mHost = host;
    }

    /** The drawer's settings entry on the album list. */
    SettingsScreen openFromDrawer() {
        ListView drawer = mHost.view(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((DrawerItem) drawer.getItemAtPosition(i)).getAction() == DrawerItem.DrawerAction.SETTINGS) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getItemIdAtPosition(i));
                break;
            }
        }
        mHost.settle();
        return this;
    }

    /** The page on screen (the one a tap opened last). */
    PreferenceFragment page() {
        return (PreferenceFragment) mHost.top().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The entry with the key, or else the title, on the page's list; null when the page doesn't show it. */
    Preference find(String keyOrTitle) {
        ListView list = page().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && (keyOrTitle.equals(((Preference) item).getKey())
                    || keyOrTitle.contentEquals(String.valueOf(((Preference) item).getTitle())))) {
                return (Preference) item;
            }
        }
        return null;
    }

    /** Taps the entry with the key, or else the title, and follows what it opens. */
    SettingsScreen tap(String keyOrTitle) {
        ListView list = page().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == find(keyOrTitle)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                mHost.settle();
                return this;
            }
        }
        throw new AssertionError("No entry " + keyOrTitle + " on " + page());
    }

    /** Picks the choice with the label in the list dialog on screen. */
    SettingsScreen choose(String label) {
        ListView list = ((AlertDialog) mHost.dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (label.contentEquals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                mHost.settle();
                return this;
            }
        }
        throw new AssertionError("No choice " + label);
    }

    /** Types the text into the text dialog on screen and taps OK. */
    SettingsScreen enter(String text) {
        Dialog dialog = mHost.dialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        ok();
        return this;
    }

    /** OK on the dialog on screen. */
    SettingsScreen ok() {
        ((Button) mHost.dialog().findViewById(android.R.id.button1)).performClick();
        mHost.settle();
        return this;
    }

    /** The web view of the page on screen (help, support). */
    WebView webView() {
        return find(mHost.top().getWindow().getDecorView());
    }

    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
