/*
 * Shows alert dialogs about storage permission. Each one has a title, a message and only a
 * positive button, since the negative label is null. The caller's dialogID identifies the dialog,
 * and it is shown through the activity's fragment manager.
 */
package com.zalvono.dsphoto.util;

import android.app.Activity;

import com.zalvono.dsphoto.R;

public class DialogHelper {
    public static void showNoPermissionDialog(Activity activity, int dialogID) {
        // The app name is inserted into the message with String.format.
        SimpleAlertDialog.createPositiveNegativeDialog(dialogID,
                0,
                activity.getString(R.string.str_alert),
                String.format(activity.getString(R.string.str_error_no_storage_permission), activity.getString(R.string.app_name)),
                activity.getString(R.string.str_ok),
                null,
                false).showIfNotShowing(activity.getFragmentManager());
    }

    public static void showNoPermissionDialog(Activity activity, int dialogID, String permissionString) {
        // Same dialog, but the caller supplies the whole message text.
        SimpleAlertDialog.createPositiveNegativeDialog(dialogID,
                0,
                activity.getString(R.string.str_alert),
                permissionString,
                activity.getString(R.string.str_ok),
                null,
                false).showIfNotShowing(activity.getFragmentManager());
    }

    public static void showEnableStoragePermissionInSettingsDialog(Activity activity, int dialogID) {
        String str = activity.getString(R.string.str_error_turn_on_storage_permission);
        String appName = activity.getString(R.string.app_name);
        // This string uses {0} and {1} placeholders instead of format specifiers, so both are
        // replaced literally with the app name.
        str = str.replace("{0}", appName).replace("{1}", appName);

        SimpleAlertDialog.createPositiveNegativeDialog(dialogID,
                0,
                activity.getString(R.string.permission_denied),
                str,
                activity.getString(R.string.ok),
                null,
                false).showIfNotShowing(activity.getFragmentManager());
    }
}
