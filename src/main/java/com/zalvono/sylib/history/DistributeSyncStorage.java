/*
 * Keeps a list of saved logins as JSON in a private preferences file and mirrors each change to
 * other apps through broadcasts that only holders of HistoryEventReceiver.PERMISSION receive.
 * Every change reads the whole stored ShareHistoryVo, modifies it and writes it back: reads
 * decrypt its sensitive data, and writes encrypt that data before serialising. saveLoginInfo
 * changes the local copy and then broadcasts, while the two delete methods only broadcast;
 * otherwise stored data changes through the onReceive callbacks that HistoryEventReceiver calls on
 * the shared instance. queryHistoryFromOtherApp keeps the app name and listener in fields until
 * the onReceiveSendAll reply arrives, and the constructor upgrades older stored formats before any
 * other access.
 */
package com.zalvono.sylib.history;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;

import java.util.ArrayList;
import java.util.List;

public class DistributeSyncStorage implements HistoryOperation, HistoryEventReceiver.HistoryEventListener {
    /**
     * Name of the private preferences file that holds both the history JSON and its format
     * version.
     */
    private static final String PREF_NAME = "share_login_history.pref";
    private static final String KEY_HISTORY = "key_history";
    private static final String KEY_VERSION = "key_version";
    /**
     * Current stored format; migrateVersion runs one step for each version below this, so raising
     * it needs a new case in that switch.
     */
    private static final int VERSION = 2;

    /**
     * The single instance used by app callers and by HistoryEventReceiver; it is created lazily
     * and keeps the Context it was first built with.
     */
    private static DistributeSyncStorage sInstance;

    /**
     * Set by queryHistoryFromOtherApp and read when the reply arrives in onReceiveSendAll; a later
     * query replaces both this and mApp.
     */
    private HistoryQueryListener mHistoryQueryListener;
    private SharedPreferences mPref;
    private Context mContext;
    private String mApp;

    /**
     * The first call fixes the Context; later calls return the same object whatever context they
     * pass.
     */
    public static DistributeSyncStorage getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new DistributeSyncStorage(context);
        }
        return sInstance;
    }

    /**
     * This only forces creation of the instance, whose constructor runs the migration; the
     * application context is preferred so the long-lived singleton does not keep a shorter-lived
     * one.
     */
    public static void migratePreferences(@NonNull Context context) {
        getInstance(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private DistributeSyncStorage(Context context) {
        mContext = context;
        mPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Migration runs under the class lock, after the preferences are opened, because
        // migrateVersion reads and writes them.
        synchronized (DistributeSyncStorage.class) {
            migrateVersion();
        }
    }

    private void migrateVersion() {
        // A missing version reads as 0. Example: stored 0 runs case 0 and stores 1, then runs case
        // 1, stores 2 and stops; stored 1 runs only case 1. The version is written after each
        // step, so a later start resumes at the next step.
        int version = mPref.getInt(KEY_VERSION, 0);
        while (version < VERSION) {
            switch (version) {
                case 0: {
                    // Read without decrypting because format 0 data is not yet encrypted; saving
                    // it through saveToPreference stores it in encrypted form.
                    ShareHistoryVo origin = readFromPreference(false);
                    saveToPreference(origin);
                    break;
                }
                case 1: {
                    migrateVersion_1_to_2();
                    break;
                }
                default: {
                    break;
                }
            }

            version++;
            mPref.edit().putInt(KEY_VERSION, version).apply();
        }
    }

    private ShareHistoryVo readFromPreference() {
        return readFromPreference(true);
    }

    /**
     * Parses the stored JSON and, when asked, decrypts the sensitive fields of the parsed object.
     * A syntax error is printed and, like a null parse result, yields a new empty ShareHistoryVo
     * instead of null.
     */
    private ShareHistoryVo readFromPreference(boolean isDecryptSensitiveData) {
        String prefValue = mPref.getString(KEY_HISTORY, null);
        ShareHistoryVo historyVo = null;
        try {
            Gson gson = new Gson();
            historyVo = gson.fromJson(prefValue, ShareHistoryVo.class);
            if (isDecryptSensitiveData) {
                historyVo.decryptSensitiveData(mContext);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (historyVo == null) {
            historyVo = new ShareHistoryVo();
        }
        return historyVo;
    }

    private void saveToPreference(ShareHistoryVo historyVo) {
        // Encrypts the object's sensitive data before serialising, the inverse of
        // readFromPreference(true); apply() writes the JSON asynchronously.
        historyVo.encryptSensitiveData(mContext);

        Gson gson = new Gson();
        String prefValue = gson.toJson(historyVo);
        mPref.edit().putString(KEY_HISTORY, prefValue).apply();
    }

    /**
     * Looks up the entry by address, account and path and converts it for synoApp; returns null
     * when nothing matches.
     */
    @Override
    public HistoryRecord getHistory(String synoApp, String address, String account, String path) {
        ShareHistoryVo historyVo = readFromPreference();
        ShareHistoryVo.ShareHistoryData data = historyVo.getShareHistoryData(address, account, path);
        if (data != null) {
            return ShareHistoryVo.ShareHistoryData.convertToHistoryRecord(synoApp, data);
        }
        return null;
    }

    /**
     * Returns one record per stored entry, in stored order, or an empty list when there are none.
     */
    @Override
    public List<HistoryRecord> getAllHistory(String synoApp, boolean showAnother) {
        ShareHistoryVo historyVo = readFromPreference();
        List<HistoryRecord> ret = new ArrayList<>();
        List<ShareHistoryVo.ShareHistoryData> shareHistories = historyVo.getShareHistories();
        if (shareHistories != null) {
            for (ShareHistoryVo.ShareHistoryData data : shareHistories) {
                HistoryRecord record = ShareHistoryVo.ShareHistoryData.convertToHistoryRecord(synoApp, data, showAnother);
                ret.add(record);
            }
        }

        return ret;
    }

    @Override
    public HistoryRecord getLatestLoginFullInfo(String synoApp) {
        ShareHistoryVo historyVo = readFromPreference();
        List<HistoryRecord> ret = new ArrayList<>();
        List<ShareHistoryVo.ShareHistoryData> shareHistories = historyVo.getShareHistories();
        if (shareHistories != null && shareHistories.size() > 0) {
            // The first stored entry is taken as the most recent login; an empty history gives
            // null.
            ShareHistoryVo.ShareHistoryData data = shareHistories.get(0);
            return ShareHistoryVo.ShareHistoryData.getLatestLoginFullInfo(synoApp, data);
        }

        return null;
    }

    @Override
    public void saveLoginInfo(String synoApp, HistoryRecord record, boolean showAnother) {
        // The local copy is updated synchronously before other apps learn of the change.
        onReceiveAddOrUpdate(synoApp, record, showAnother);
        // fire intent to notify other DS* apps
        Intent intent = new Intent(HistoryEventReceiver.ACTION_ADD_OR_UPDATE);
        intent.putExtra(HistoryEventReceiver.KEY_SYNO_APP, synoApp);
        // The record travels as Gson JSON, and HistoryEventReceiver parses it back with the same
        // class.
        intent.putExtra(HistoryEventReceiver.KEY_HISTORY_RECORD, new Gson().toJson(record));
        intent.putExtra(HistoryEventReceiver.KEY_IS_AUTO_LOGIN, showAnother);
        mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
    }

    @Override
    public void deleteHistory(HistoryRecord record) {
        // fire intent to notify other DS* apps
        Intent intent = new Intent(HistoryEventReceiver.ACTION_DELETE_ONE);
        intent.putExtra(HistoryEventReceiver.KEY_HISTORY_RECORD, new Gson().toJson(record));
        mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
    }

    @Override
    public void deleteAllHistory() {
        // fire intent to notify other DS* apps
        Intent intent = new Intent(HistoryEventReceiver.ACTION_DELETE_ALL);
        mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
    }

    @Override
    public void queryHistoryFromOtherApp(String synoApp, HistoryQueryListener listener) {
        // Kept for onReceiveSendAll, which merges local data under mApp and calls the listener
        // when the reply arrives.
        mApp = synoApp;
        mHistoryQueryListener = listener;
        Intent intent = new Intent(HistoryEventReceiver.ACTION_REQUEST_ALL);
        boolean sent = false;
        PackageManager packageManager = mContext.getPackageManager();
        // This app's own package is skipped, and setPackage makes the request explicit to the one
        // chosen package.
        List<ResolveInfo> list = packageManager.queryBroadcastReceivers(intent, 0);
        // only the first permitted app is asked
        if (list != null && list.size() > 0) {
            for (ResolveInfo ri : list) {
                String packageName = ri.activityInfo.packageName;
                boolean permitted = packageManager.checkPermission(HistoryEventReceiver.PERMISSION, packageName) == PackageManager.PERMISSION_GRANTED;
                if (!mContext.getPackageName().equals(packageName) && permitted) {
                    intent.setPackage(packageName);
                    // Tells the responder which package should receive its ACTION_SEND_ALL reply.
                    intent.putExtra(HistoryEventReceiver.KEY_SOURCE_PACKAGE, mContext.getPackageName());
                    mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
                    sent = true;
                    break;
                }
            }
        }

        // With no app to ask, the listener completes at once so the caller is not left waiting;
        // otherwise completion comes from onReceiveSendAll.
        if (!sent && mHistoryQueryListener != null) {
            mHistoryQueryListener.onHistoryQueryComplete();
        }
    }

    @Override
    public void onReceiveAddOrUpdate(String synoApp, HistoryRecord record, boolean showAnother) {
        ShareHistoryVo historyVo = readFromPreference();
        // Wraps the record with the app and flag; addOrUpdateHistoryData decides whether it
        // replaces an existing entry.
        ShareHistoryVo.ShareHistoryData data = new ShareHistoryVo.ShareHistoryData(synoApp, record, showAnother);
        historyVo.addOrUpdateHistoryData(synoApp, data, showAnother);
        saveToPreference(historyVo);
    }

    @Override
    public void onReceiveDeleteOne(HistoryRecord record) {
        ShareHistoryVo historyVo = readFromPreference();
        // Builds an entry from the record only to match the stored entry that should be removed.
        ShareHistoryVo.ShareHistoryData data = new ShareHistoryVo.ShareHistoryData(record);
        historyVo.deleteHistoryData(data);
        saveToPreference(historyVo);
    }

    @Override
    public void onReceiveDeleteAll() {
        ShareHistoryVo historyVo = readFromPreference();
        historyVo.clear();
        saveToPreference(historyVo);
    }

    @Override
    public void onReceiveRequestAll(String sourcePackage) {
        Intent intent = new Intent(HistoryEventReceiver.ACTION_SEND_ALL);
        // The reply goes only to the requesting package and carries this app's history, read with
        // decryption.
        intent.setPackage(sourcePackage);
        ShareHistoryVo uncheckedVo = readFromPreference();
        intent.putExtra(HistoryEventReceiver.KEY_HISTORY_ALL_RECORD, new Gson().toJson(uncheckedVo));
        mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
    }

    @Override
    public void onReceiveSendAll(ShareHistoryVo uncheckedVo) {
        // The received history becomes the base, each local entry is merged into it under mApp
        // with showAnother true, and the result replaces the stored history. If no query was made
        // in this process, mApp is null and the received data is stored as is.
        ShareHistoryVo historyVo = readFromPreference();
        if (mApp != null) {
            List<ShareHistoryVo.ShareHistoryData> datas = historyVo.getShareHistories();
            if (datas != null) {
                for (ShareHistoryVo.ShareHistoryData data : datas) {
                    uncheckedVo.addOrUpdateHistoryData(mApp, data, true);
                }
            }
        }
        saveToPreference(uncheckedVo);
        if (mHistoryQueryListener != null) {
            mHistoryQueryListener.onHistoryQueryComplete();
        }
    }

    private void migrateVersion_1_to_2() {
        // Read without decryption, since in format 1 the sessions are still plain text.
        ShareHistoryVo origin = readFromPreference(false);

        List<ShareHistoryVo.ShareHistoryData> historyDatas = origin.getShareHistories();
        KeyStoreHelper keyStoreHelper = ShareHistoryManager.getKeyStore(mContext);
        // Each session is encrypted with the keystore and stored in encoded form. An entry whose
        // extra data is missing, or whose encryption throws, is skipped and left unchanged, and a
        // null cipher result leaves that session as it was.
        for (ShareHistoryVo.ShareHistoryData historyData : historyDatas) {
            try {
                HistoryExtraData historyExtraData = historyData.getExtraData();
                for (HistoryExtraData.AppLoginData data : historyExtraData.listAppLoginData()) {
                    CipherData cipherSession = keyStoreHelper.encrypt(data.getSession());
                    if (cipherSession != null) {
                        data.setSession(cipherSession.getEncoded());
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }

        // Written directly rather than through saveToPreference, so encryptSensitiveData is not
        // called on this data here.
        Gson gson = new Gson();
        String prefValue = gson.toJson(origin);
        mPref.edit().putString(KEY_HISTORY, prefValue).apply();
    }
}
