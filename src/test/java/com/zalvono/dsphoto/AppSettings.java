/*
 * Drives the settings screen the way a user would, starting from the album list. It clicks the
 * drawer's settings entry, finds the preference whose key matches, and opens its dialog. In a list
 * dialog it picks the entry whose stored value matches; in a text dialog it types the value and
 * presses OK. It then goes back. The host settles after each click, so the next screen or dialog
 * is shown before it is read.
 */
package com.zalvono.dsphoto;

import android.app.AlertDialog;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.zalvono.dsphoto.item.DrawerItem;

/** The app's settings screen, as a user changes a setting there. */
final class AppSettings {
    private AppSettings() {
    }

    /**
     * From the album list: the drawer's settings, the preference of the key, the value picked in
     * its list (or typed into its field), and back.
     */
    static void set(AppHost host, String key, String value) {
        ListView drawer = host.view(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Every drawer row whose action is SETTINGS gets clicked, and each row is cast to
            // DrawerItem.
            if (((DrawerItem) drawer.getItemAtPosition(i)).getAction() == DrawerItem.DrawerAction.SETTINGS) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getItemIdAtPosition(i));
            }
        }
        host.settle();
        // The settings fragment is read from the top activity's content frame and must be a
        // PreferenceFragment.
        PreferenceFragment settings = (PreferenceFragment) host.top().getFragmentManager()
                .findFragmentById(android.R.id.content);
        ListView list = settings.getView().findViewById(android.R.id.list);
        DialogPreference preference = null;
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                // If several rows share the key, each is clicked and the last one is kept; the
                // cast requires a dialog preference.
                preference = (DialogPreference) list.getItemAtPosition(i);
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        if (preference == null) {
            throw new AssertionError("No setting " + key);
        }
        host.settle();
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        if (preference instanceof ListPreference) {
            // The lookup matches stored entry values, not the shown labels; an unknown value gives
            // -1 and fails the test.
            int index = ((ListPreference) preference).findIndexOfValue(value);
            if (index < 0) {
                throw new AssertionError("No value " + value + " for " + key);
            }
            ListView choices = dialog.getListView();
            choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        } else {
            ((EditTextPreference) preference).getEditText().setText(value);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        host.settle();
        host.back();
    }
}
