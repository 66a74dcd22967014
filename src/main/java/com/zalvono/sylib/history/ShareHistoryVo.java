/*
 * Holds an in-memory list of shared history entries, each identified by address, account and path,
 * and re-sorts it newest first by timestamp after each add or delete and on each read.
 * addOrUpdateHistoryData merges a login into a matching entry or appends it, and deleteHistoryData
 * removes an entry by the same key. encryptSensitiveData and decryptSensitiveData rewrite each
 * password and per-app session in place through the shared KeyStoreHelper from
 * ShareHistoryManager. The list therefore holds plain or encoded values depending on which of the
 * two was called last. ShareHistoryData converts between entries and HistoryRecord for a given
 * app.
 */
package com.zalvono.sylib.history;

import android.content.Context;
import androidx.annotation.NonNull;

import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareHistoryVo {

    private List<ShareHistoryData> mShareHistories;

    public ShareHistoryVo() {
        this(new ArrayList<ShareHistoryData>());
    }

    /**
     * The given list is stored as is, not copied, so changes made by the caller and changes made
     * here are seen by both.
     */
    public ShareHistoryVo(List<ShareHistoryData> share_histories) {
        mShareHistories = share_histories;
    }

    /**
     * Sorts the held list in place on every call and returns that same list, so callers that edit
     * it edit the stored history.
     */
    public List<ShareHistoryData> getShareHistories() {
        Collections.sort(mShareHistories);
        return mShareHistories;
    }

    public ShareHistoryData getShareHistoryData(ShareHistoryData data) {
        return getShareHistoryData(data.getAddress(), data.getAccount(), data.getPath());
    }

    /**
     * Linear scan returning the first entry whose three fields all match by equals, or null. A
     * stored entry with a null field throws here, while a null argument simply never matches.
     */
    public ShareHistoryData getShareHistoryData(String address, String account, String path) {
        for (ShareHistoryData histor : mShareHistories) {
            if (histor.getAddress().equals(address) && histor.getAccount().equals(account)
                    && histor.getPath().equals(path)) {
                return histor;
            }
        }
        return null;
    }

    /**
     * A matching entry keeps its identity and only its password, timestamp and extra data change;
     * otherwise the passed object itself is appended.
     */
    public void addOrUpdateHistoryData(String app, ShareHistoryData data, boolean should_save_pwd) {
        ShareHistoryData find_histor = getShareHistoryData(data);
        if (find_histor != null) {
            updateHistoryData(app, find_histor, data, should_save_pwd);
        } else {
            mShareHistories.add(data);
        }
        Collections.sort(mShareHistories);
    }

    public void decryptSensitiveData(@NonNull Context context) {
        // Prefers the application context and falls back to the given one only when that is null,
        // before fetching the shared key store.
        context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        KeyStoreHelper keyStore = ShareHistoryManager.getKeyStore(context);
        for (final ShareHistoryData shareHistory : mShareHistories) {
            String encodedPassword = shareHistory.getPassword();
            // Each password is replaced by the result of decryptAsString, which receives the
            // parsed cipher data together with the raw encoded string.
            shareHistory.setPassword(keyStore.decryptAsString(
                    CipherData.fromEncoded(encodedPassword),
                    encodedPassword));

            // Any exception while walking the extra data, such as null extra data, is swallowed;
            // the password is already handled, the remaining sessions of that entry stay as they
            // were, and the loop moves on to the next entry.
            try {
                for (final HistoryExtraData.AppLoginData loginData : shareHistory.getExtraData().listAppLoginData()) {
                    String encodedSession = loginData.getSession();
                    loginData.setSession(keyStore.decryptAsString(
                            CipherData.fromEncoded(encodedSession),
                            encodedSession));
                }
            } catch (final Exception ignore) {
            }
        }
    }

    public void encryptSensitiveData(@NonNull Context context) {
        context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        KeyStoreHelper keyStore = ShareHistoryManager.getKeyStore(context);
        for (final ShareHistoryData shareHistory : mShareHistories) {
            CipherData cipherData = keyStore.encrypt(shareHistory.getPassword());
            // When encrypt returns null, the password is left unencrypted.
            if (cipherData != null) {
                shareHistory.setPassword(cipherData.getEncoded());
            }

            try {
                for (final HistoryExtraData.AppLoginData loginData : shareHistory.getExtraData().listAppLoginData()) {
                    cipherData = keyStore.encrypt(loginData.getSession());
                    if (cipherData != null) {
                        loginData.setSession(cipherData.getEncoded());
                    }
                }
            } catch (final Exception ignore) {
            }
        }
    }

    private void updateHistoryData(String app, ShareHistoryData old_result, ShareHistoryData new_input,
                                   boolean should_save_pwd) {
        // Without the save flag the old stored password is kept, not cleared.
        if (should_save_pwd) {
            old_result.setPassword(new_input.getPassword());
        }
        // A fresh timestamp moves the entry to the front on the sort that follows.
        old_result.setTimeStamp(System.currentTimeMillis());
        old_result.updateExtra(app, new_input.getExtraData());
    }


    public void deleteHistoryData(ShareHistoryData data) {

        ShareHistoryData found = getShareHistoryData(data);

        if (found != null) {
            mShareHistories.remove(found);
        }
        Collections.sort(mShareHistories);
    }

    public void clear() {
        mShareHistories.clear();
    }

    public static class ShareHistoryData implements Comparable<ShareHistoryData> {

        private HistoryExtraData mExtraData;
        private String mAddress;
        private String mAccount;
        private String mPath;
        private String mPassword;
        private long mTimeStamp;

        /**
         * The empty defaults are overwritten straight away, so the fields end up as whatever the
         * record holds, null included.
         */
        public ShareHistoryData(String app, HistoryRecord record, boolean savedPassword) {
            mAddress = "";
            mAccount = "";
            mPath = "";
            mPassword = "";
            mTimeStamp = 0;

            mAddress = record.getAddress();
            mAccount = record.getAccount();
            mPath = record.getPath();
            mPassword = record.getPassword();
            mTimeStamp = System.currentTimeMillis();

            mExtraData = new HistoryExtraData(
                    app,
                    record.getService(),
                    record.getHttpPort(),
                    record.getHttpsPort(),
                    record.isHttps(),
                    savedPassword,
                    record.getSession());

        }


        public ShareHistoryData(HistoryRecord record) {
            // Uses a fixed app id as the owner of the extra data, with the saved-password flag
            // false.
            this("com.zalvono.dsaudio", record, false);
        }


        public static HistoryRecord convertToHistoryRecord(String app, ShareHistoryData share) {
            return convertToHistoryRecord(app, share, false);
        }

        /**
         * The password is copied only when forced or when this app saved it; with both false the
         * record gets an empty password. Ports, scheme, service and session are all read for the
         * given app.
         */
        public static HistoryRecord convertToHistoryRecord(String app, ShareHistoryData share, boolean forceSavedPassword) {
            HistoryExtraData extra = share.getExtraData();
            boolean isHttps = extra.getIsHttpsByApp(app);
            boolean isSavedPassword = extra.getIsSavePasswordByApp(app);
            int sHttpPort = extra.getHttpPortByApp(app);
            int sHttpsPort = extra.getHttpsPortByApp(app);
            ShareHistoryManager.SynoService app_service = extra.getServiceByApp(app);
            String pwd = (forceSavedPassword  || isSavedPassword)? share.getPassword() : "";
            String session = extra.getSessionByApp(app);
            return new HistoryRecord(share.getAddress(), share.getAccount(), share.getPath(),
                    sHttpPort, sHttpsPort, pwd, isHttps, app_service, session);
        }

        /**
         * Takes its scheme, service and session from the first DSM login in the extra data. With
         * none, it uses http, the DSM service and an empty session. The app argument is not read,
         * and unlike convertToHistoryRecord the password is always copied.
         */
        public static HistoryRecord getLatestLoginFullInfo(String app, ShareHistoryData share) {
            HistoryExtraData extra = share.getExtraData();
            HistoryExtraData.AppLoginData dsmApp = extra.getFirstDSMapp();
            boolean isHttps = (dsmApp == null ? false : dsmApp.isHttps());
            ShareHistoryManager.SynoService app_service = (dsmApp == null ? ShareHistoryManager.SynoService.DSM : dsmApp.getService());
            int sHttpPort = extra.getServicePorts(app_service).getHttpPort();
            int sHttpsPort = extra.getServicePorts(app_service).getHttpsPort();
            String pwd = share.getPassword();
            String session = (dsmApp == null ? "" : dsmApp.getSession());

            return new HistoryRecord(share.getAddress(), share.getAccount(), share.getPath(),
                    sHttpPort, sHttpsPort, pwd, isHttps, app_service, session);
        }

        public void updateExtra(String app, HistoryExtraData extra) {
            mExtraData.update(app, extra);
        }

        public String getAddress() {
            return mAddress;
        }

        public void setAddress(String address) {
            mAddress = address;
        }

        public String getAccount() {
            return mAccount;
        }

        public void setAccount(String account) {
            mAccount = account;
        }

        public String getPath() {
            return mPath;
        }

        public void setPath(String path) {
            mPath = path;
        }

        public String getPassword() {
            return mPassword;
        }

        public void setPassword(String password) {
            mPassword = password;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            mTimeStamp = timeStamp;
        }

        public HistoryExtraData getExtraData() {
            return mExtraData;
        }

        // Newest first
        @Override
        public int compareTo(ShareHistoryData another) {
            // The other entry's timestamp is compared to this one's, which reverses natural order;
            // timestamps 100 and 200 sort as 200, then 100.
            return Long.valueOf(another.getTimeStamp()).compareTo(Long.valueOf(this.getTimeStamp()));
        }

    }

}
