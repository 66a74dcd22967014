/*
 * Simulates a second installed package that keeps a login history and takes part in the history
 * broadcasts. install seeds the history, then registers the package, its receiver and intent
 * filter with Robolectric's package manager. It also registers the instance with the application,
 * so permission-guarded broadcasts reach onReceive. onReceive changes the one shared
 * ShareHistoryVo for add, delete and clear. For a request it broadcasts the whole history as JSON
 * back to the requesting package. Tests can seed or read that history directly.
 */
package com.zalvono.dsphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.zalvono.sylib.history.HistoryEventReceiver;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryVo;

/**
 * Host stand-in for a sibling app of the same maker installed beside this one (O6): a package that
 * holds the history permission and a receiver for the history broadcasts, keeping its own login
 * history in the shared format (ShareHistoryVo): it takes what the app adds or deletes, and answers
 * the app's request for its whole history.
 */
final class SiblingApp extends BroadcastReceiver {
    /**
     * One name serves as the installed package, the owner of the receiver component and the target
     * that onReceive accepts.
     */
    static final String PACKAGE = "com.zalvono.dsfinder";

    /**
     * State shared by the seeding in install, each broadcast handled in onReceive and the
     * serialized answer.
     */
    final ShareHistoryVo history = new ShareHistoryVo();
    /**
     * The application that sends the answer broadcast; the Context given to onReceive is not used
     * for it.
     */
    private final Application mDevice;

    private SiblingApp(Application device) {
        mDevice = device;
    }

    /** Installs the sibling on the device, with the servers it logged into (address, account). */
    static SiblingApp install(Application device, String[]... servers) {
        // Each pair seeds one record owned by this package with auto-login false: server[0] is the
        // address, server[1] the account, and the third field is empty.
        SiblingApp sibling = new SiblingApp(device);
        for (String[] server : servers) {
            sibling.history.addOrUpdateHistoryData(PACKAGE, new ShareHistoryVo.ShareHistoryData(PACKAGE,
                    new HistoryRecord(server[0], server[1], ""), false), false);
        }
        // A manifest-style receiver declaration that requires the history permission of its
        // senders.
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = PACKAGE;
        receiver.name = PACKAGE + ".HistoryReceiver";
        receiver.permission = HistoryEventReceiver.PERMISSION;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // The receiver shares the package's ApplicationInfo, so both describe the same app.
        receiver.applicationInfo = info.applicationInfo;
        // The permission is listed as requested and flagged granted, so the package counts as
        // holding it.
        info.requestedPermissions = new String[] {HistoryEventReceiver.PERMISSION};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // The package is installed first; the receiver and its filter are then attached to that
        // package.
        shadowOf(device.getPackageManager()).installPackage(info);
        shadowOf(device.getPackageManager()).addOrUpdateReceiver(receiver);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {HistoryEventReceiver.ACTION_ADD_OR_UPDATE, HistoryEventReceiver.ACTION_DELETE_ONE,
                HistoryEventReceiver.ACTION_DELETE_ALL, HistoryEventReceiver.ACTION_REQUEST_ALL}) {
            filter.addAction(action);
        }
        // Package-manager queries for receivers of these four actions find the sibling's
        // component; ACTION_SEND_ALL is left out because the sibling only sends it.
        shadowOf(device.getPackageManager()).addIntentFilterForReceiver(new ComponentName(PACKAGE, receiver.name), filter);
        // Registering the instance delivers these actions only from senders holding the
        // permission. RECEIVER_EXPORTED lets broadcasts from other packages arrive.
        device.registerReceiver(sibling, filter, HistoryEventReceiver.PERMISSION, null, Context.RECEIVER_EXPORTED);
        return sibling;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast aimed at another package is ignored. One aimed at PACKAGE, or at no package,
        // is handled.
        if (intent.getPackage() != null && !PACKAGE.equals(intent.getPackage())) {
            return;
        }
        Gson gson = new Gson();
        if (HistoryEventReceiver.ACTION_ADD_OR_UPDATE.equals(action)) {
            // The record arrives as JSON. The owning app comes from KEY_SYNO_APP, and the
            // auto-login flag defaults to false when absent.
            HistoryRecord record = gson.fromJson(intent.getStringExtra(HistoryEventReceiver.KEY_HISTORY_RECORD), HistoryRecord.class);
            String app = intent.getStringExtra(HistoryEventReceiver.KEY_SYNO_APP);
            boolean auto = intent.getBooleanExtra(HistoryEventReceiver.KEY_IS_AUTO_LOGIN, false);
            history.addOrUpdateHistoryData(app, new ShareHistoryVo.ShareHistoryData(app, record, auto), auto);
        } else if (HistoryEventReceiver.ACTION_DELETE_ONE.equals(action)) {
            HistoryRecord record = gson.fromJson(intent.getStringExtra(HistoryEventReceiver.KEY_HISTORY_RECORD), HistoryRecord.class);
            // Deletion builds the data from the record alone; which stored entry matches is left
            // to ShareHistoryVo.
            history.deleteHistoryData(new ShareHistoryVo.ShareHistoryData(record));
        } else if (HistoryEventReceiver.ACTION_DELETE_ALL.equals(action)) {
            history.clear();
        } else if (HistoryEventReceiver.ACTION_REQUEST_ALL.equals(action)) {
            // The reply goes only to the package named in KEY_SOURCE_PACKAGE and carries the whole
            // history serialized with the same Gson.
            Intent answer = new Intent(HistoryEventReceiver.ACTION_SEND_ALL)
                    .setPackage(intent.getStringExtra(HistoryEventReceiver.KEY_SOURCE_PACKAGE))
                    .putExtra(HistoryEventReceiver.KEY_HISTORY_ALL_RECORD, gson.toJson(history));
            // Sent with the permission, so only receivers that hold it get the history.
            mDevice.sendBroadcast(answer, HistoryEventReceiver.PERMISSION);
        }
    }
}
