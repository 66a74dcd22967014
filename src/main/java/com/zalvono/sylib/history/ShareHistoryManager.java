/*
 * Manages per-app login history on shared storage through a singleton that is bound to the app
 * identifier given on its first creation and that delegates storage to DistributeSyncStorage. An
 * AutoLoginSetting remembers which record to log in with automatically. getLoginInfo first tries
 * that remembered record and then falls back to the first entry of the history list. Fetched lists
 * pass through a replaceable HistoryFilter. Save and delete calls update the auto-login setting
 * before the storage, and a lazily built, process-wide KeyStoreHelper under a fixed alias serves
 * callers that encrypt history fields.
 */
package com.zalvono.sylib.history;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.zalvono.sylib.security.KeyStoreHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareHistoryManager {

    private static final String TAG = "ShareHistoryManager";
    /**
     * App identifier fixed by the first getInstance call and passed to the storage lookups and to
     * saveLoginInfo; the two delete calls take no app.
     */
    private String mSynoAPP;

    public static final int DSM_DEFAULT_HTTP_PORT = 5000;
    public static final int DSM_DEFAULT_HTTPS_PORT = 5001;
    public static final int WEBDAV_DEFAULT_HTTP_PORT = 5005;
    public static final int WEBDAV_DEFAULT_HTTPS_PORT = 5006;
    public static final int PHOTO_DEFAULT_HTTP_PORT = 80;
    public static final int PHOTO_DEFAULT_HTTPS_PORT = 443;

    private static ShareHistoryManager sInstance;
    /**
     * Volatile so the double-checked creation in getKeyStore publishes a fully built helper to
     * threads that skip the lock.
     */
    private static volatile KeyStoreHelper sKeyStoreInstance;

    private HistoryFilter mFilter;
    private HistoryOperation mHistoryOperationImpl;

    private AutoLoginSetting mAutoLoginSetting;

    private static final String KEYSTORE_ALIAS = "sylib.history";


    /**
     * Only DSM, WEBDAV and PHOTO have their own default ports; every other service falls back to
     * the DSM ports, so AUDIO reports 5000 and 5001.
     */
    public enum SynoService {
        DSM, WEBDAV, PHOTO, FILE, AUDIO, DOWNLOAD, CAM, VIDEO, NOTE;

        public int getDefaultHttpPort() {
            switch (this) {
                case DSM:
                    return DSM_DEFAULT_HTTP_PORT;
                case WEBDAV:
                    return WEBDAV_DEFAULT_HTTP_PORT;
                case PHOTO:
                    return PHOTO_DEFAULT_HTTP_PORT;
                default:
                    return DSM_DEFAULT_HTTP_PORT;
            }
        }

        public int getDefaultHttpsPort() {
            switch (this) {
                case DSM:
                    return DSM_DEFAULT_HTTPS_PORT;
                case WEBDAV:
                    return WEBDAV_DEFAULT_HTTPS_PORT;
                case PHOTO:
                    return PHOTO_DEFAULT_HTTPS_PORT;
                default:
                    return DSM_DEFAULT_HTTPS_PORT;
            }
        }
    }

    public interface HistoryFilter {
        List<HistoryRecord> filterHistory(List<HistoryRecord> records);
    }

    /**
     * The unlocked check avoids the monitor once the helper exists, and the second check under the
     * lock stops two racing threads from each building one. Only the first caller's context is
     * ever passed to the helper.
     */
    public static KeyStoreHelper getKeyStore(@NonNull Context context) {
        if (sKeyStoreInstance == null) {
            synchronized (ShareHistoryManager.class) {
                if (sKeyStoreInstance == null) {
                    sKeyStoreInstance = new KeyStoreHelper(context, KEYSTORE_ALIAS);
                }
            }
        }
        return sKeyStoreInstance;
    }

    /**
     * The context and app of the first call win; a later call with a different app still gets the
     * instance bound to the first app.
     */
    public static ShareHistoryManager getInstance(Context context, String app) {
        if (sInstance == null) {
            sInstance = new ShareHistoryManager(context, app);
        }
        return sInstance;
    }

    public interface QueryLoginInfoListener {
        void onGetAutoLoginInfo(HistoryRecord loginRecord);

        void onGetLatestLoginInfo(HistoryRecord record);

        void onGetLatestLoginFullInfo(HistoryRecord record);

        void onQueryLoginInfoFail();
    }

    private ShareHistoryManager(Context context, String app) {
        mSynoAPP = app;

        mHistoryOperationImpl = DistributeSyncStorage.getInstance(context);
        mAutoLoginSetting = new AutoLoginSetting(context);
        // A default filter is installed at construction, so getAllHistory filters unless
        // setHistoryFilter(null) is called.
        mFilter = new DefaultFilter();
    }

    /**
     * Keeps only records with an empty path and a non-empty account, in input order, in a new
     * list; a record with path "/share" is dropped, and so is one with a blank account.
     */
    private class DefaultFilter implements HistoryFilter{

        @Override
        public List<HistoryRecord> filterHistory(List<HistoryRecord> records) {
            List<HistoryRecord> filteredRecords = new ArrayList<>();
            for (HistoryRecord r : records) {
                if (TextUtils.isEmpty(r.getPath()) && !TextUtils.isEmpty(r.getAccount())) {
                    filteredRecords.add(r);
                }
            }
            return filteredRecords;
        }
    }

    /**
     * set history filter
     */
    public void setHistoryFilter(HistoryFilter filter){
        // Null turns filtering off, since getAllHistory then returns the storage list unchanged.
        mFilter = filter;
    }

    /**
     * query all history from other APP
     */
    public void queryHistoryFromOtherApp(HistoryQueryListener listener) {
        mHistoryOperationImpl.queryHistoryFromOtherApp(mSynoAPP, listener);
    }


    /**
     * Get login info.
     *
     * If the app needs the latest login full info, callback {@code onGetAutoLoginInfo(loginRecord)} when
     * the saved auto login record is found, otherwise {@code onGetLatestLoginFullInfo(latestHistoryRecord)}.
     *
     * If auto login enabled, callback {@code onGetAutoLoginInfo(loginRecord)}.
     *
     * Otherwise, callback {@code onGetLatestLoginInfo(latestHistoryRecord)} or
     * {@code onQueryLoginInfoFail()} if there are no history available.
     */
    public void getLoginInfo(QueryLoginInfoListener listener) {

        if (listener == null) {
            return;
        }

        // On this branch the auto-login flag is not consulted; a saved auto-login address alone is
        // enough to try that record.
        if (SynoApplication.needLatestFullInfo(mSynoAPP)) {
            HistoryRecord dummyRecord = mAutoLoginSetting.getDummyAutoLoginRecord();
            HistoryRecord loginRecord = null;

            // An empty address means no auto-login record was saved, so the lookup is skipped.
            if (!TextUtils.isEmpty(dummyRecord.getAddress())) {
                loginRecord = mHistoryOperationImpl.getHistory(mSynoAPP, dummyRecord.getAddress(),
                        dummyRecord.getAccount(), dummyRecord.getPath());

                if (loginRecord != null) {
                    listener.onGetAutoLoginInfo(loginRecord);
                    return;
                }
            }

            // onQueryLoginInfoFail is never reached on this branch; the listener gets whatever
            // storage returns as the latest record.
            listener.onGetLatestLoginFullInfo(getLatestLoginFullInfo());
        } else {

            boolean enable = mAutoLoginSetting.isAutoLogin();
            HistoryRecord dummyRecord = mAutoLoginSetting.getDummyAutoLoginRecord();
            HistoryRecord loginRecord = null;
            if (enable && !TextUtils.isEmpty(dummyRecord.getAddress())) {
                loginRecord = mHistoryOperationImpl.getHistory(mSynoAPP, dummyRecord.getAddress(),
                        dummyRecord.getAccount(), dummyRecord.getPath());

                // A missing record or an empty password turns auto-login off, and the code falls
                // through to the history list instead of returning.
                if (loginRecord == null || TextUtils.isEmpty(loginRecord.getPassword())) {
                    mAutoLoginSetting.disableAutoLogin();
                } else {
                    listener.onGetAutoLoginInfo(loginRecord);
                    return;
                }
            }

            // Read without sensitive fields and through the current filter; the first surviving
            // entry is the one reported.
            List<HistoryRecord> list = getAllHistory();
            HistoryRecord latestRecord = null;
            if (list != null && list.size() > 0) {
                latestRecord = list.get(0);
                listener.onGetLatestLoginInfo(latestRecord);
                return;
            }

            listener.onQueryLoginInfoFail();
        }
    }

    /**
     * Query all of history and return a {@link List<HistoryRecord>}.
     *
     * @return {@link List<HistoryRecord>}
     */
    public List<HistoryRecord> getAllHistory() {
        return getAllHistory(false);
    }


    /**
     * Query all of history and return a {@link List<HistoryRecord>}, passed through the history filter if one is set.
     *
     * @return {@link List<HistoryRecord>}
     */
    public List<HistoryRecord> getAllHistory(boolean includeSensitiveInfo) {
        // When a filter is set, its result replaces the raw storage list; storage is queried with
        // the same arguments either way.
        return mFilter != null ?  mFilter.filterHistory(mHistoryOperationImpl.getAllHistory(mSynoAPP, includeSensitiveInfo)) :
                mHistoryOperationImpl.getAllHistory(mSynoAPP, includeSensitiveInfo);
    }

    /**
     * Query the history with latest login info and return a {@link HistoryRecord}.
     *
     * @return {@link HistoryRecord}
     */
    public HistoryRecord getLatestLoginFullInfo() {
        return mHistoryOperationImpl.getLatestLoginFullInfo(mSynoAPP);
    }


    /**
     * Save login info.
     *
     * @param record {@link HistoryRecord}
     */
    public void saveLoginInfo(HistoryRecord record, boolean shouldSavedPassword) {

        // The auto-login setting is updated before the storage write, with the same record and
        // password flag.
        mAutoLoginSetting.saveAutoLoginInfo(record, shouldSavedPassword);

        mHistoryOperationImpl.saveLoginInfo(mSynoAPP, record, shouldSavedPassword);
    }


    /**
     * Delete the history record.
     *
     * @param record {@link HistoryRecord}
     */
    public void deleteHistory(HistoryRecord record) {

        // The auto-login setting sees the record before storage removes it.
        mAutoLoginSetting.disableAutoLoginIfNeed(record);

        mHistoryOperationImpl.deleteHistory(record);
    }

    /**
     * Delete all of history.
     */
    public void deleteAllHistory() {

        mAutoLoginSetting.disableAutoLogin();

        mHistoryOperationImpl.deleteAllHistory();
    }

    /**
     * Disable auto login.
     */
    public void disableAutoLogin() {

        mAutoLoginSetting.disableAutoLogin();
    }
}
