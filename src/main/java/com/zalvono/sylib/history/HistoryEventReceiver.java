/*
 * Receives the history broadcasts and passes each action to the DistributeSyncStorage instance,
 * using Gson to parse JSON payloads back into HistoryRecord or ShareHistoryVo. Exceptions from
 * parsing or handling in the add, delete-one and send-all branches are printed, and that event is
 * dropped; unknown actions are ignored.
 */
package com.zalvono.sylib.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

public class HistoryEventReceiver extends BroadcastReceiver {
    /**
     * Every sendBroadcast in DistributeSyncStorage requires this permission of its receivers.
     * These action and extra strings must match exactly across all apps that share history, so
     * changing one breaks the exchange with apps that still use the old value.
     */
    public static final String PERMISSION = "com.zalvono.PERMISSION_HISTORY_DATA";

    public static final String ACTION_ADD_OR_UPDATE = "com.zalvono.history.ADD_OR_UPDATE";
    public static final String ACTION_DELETE_ONE = "com.zalvono.history.DELETE_ONE";
    public static final String ACTION_DELETE_ALL = "com.zalvono.history.DELETE_ALL";
    public static final String ACTION_REQUEST_ALL = "com.zalvono.history.REQUEST_ALL";
    public static final String ACTION_SEND_ALL = "com.zalvono.history.SEND_ALL";

    public static final String KEY_HISTORY_RECORD = "com.zalvono.history.HISTORY_RECORD";
    public static final String KEY_HISTORY_ALL_RECORD = "com.zalvono.history.ALL_REOCRD";
    public static final String KEY_SYNO_APP = "com.zalvono.history.SYNO_APP";
    public static final String KEY_IS_AUTO_LOGIN = "com.zalvono.history.AUTO_LOGIN";
    public static final String KEY_SOURCE_PACKAGE = "com.zalvono.history.source_package";

    public interface HistoryEventListener {
        void onReceiveAddOrUpdate(String synoApp, HistoryRecord record, boolean showAnother);

        void onReceiveDeleteOne(HistoryRecord record);

        void onReceiveDeleteAll();

        void onReceiveRequestAll(String sourcePackage);

        void onReceiveSendAll(ShareHistoryVo uncheckedVo);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Getting the instance here creates it, and runs its migration, when the process was
        // started only to handle this broadcast.
        HistoryEventListener listener = DistributeSyncStorage.getInstance(context);
        String action = intent.getAction();
        if (ACTION_ADD_OR_UPDATE.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_ADD_OR_UPDATE");
            try {
                // String.valueOf turns a missing app extra into the text "null" instead of a null
                // reference.
                String synoApp = String.valueOf(intent.getStringExtra(KEY_SYNO_APP));
                HistoryRecord record = new Gson().fromJson(intent.getStringExtra(KEY_HISTORY_RECORD), HistoryRecord.class);
                // A missing flag means false.
                boolean isAutoLogin = intent.getBooleanExtra(KEY_IS_AUTO_LOGIN, false);
                listener.onReceiveAddOrUpdate(synoApp, record, isAutoLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ACTION_DELETE_ONE.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_DELETE_ONE");
            try {
                String json = intent.getStringExtra(KEY_HISTORY_RECORD);
                HistoryRecord record = new Gson().fromJson(json, HistoryRecord.class);
                listener.onReceiveDeleteOne(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ACTION_DELETE_ALL.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_DELETE_ALL");
            // These two actions carry no payload to parse, so they call the listener directly.
            listener.onReceiveDeleteAll();
        } else if (ACTION_REQUEST_ALL.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_REQUEST_ALL");
            // A missing source package is passed on as null.
            String sourcePackage = intent.getStringExtra(KEY_SOURCE_PACKAGE);
            listener.onReceiveRequestAll(sourcePackage);
        } else if (ACTION_SEND_ALL.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_SEND_ALL");
            try {
                String jsonAllRecord = intent.getStringExtra(KEY_HISTORY_ALL_RECORD);
                // Parsed as the unchecked remote history, into which onReceiveSendAll merges the
                // local entries.
                ShareHistoryVo uncheckedVo = new Gson().fromJson(jsonAllRecord, ShareHistoryVo.class);
                listener.onReceiveSendAll(uncheckedVo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
