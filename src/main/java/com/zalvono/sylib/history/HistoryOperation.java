package com.zalvono.sylib.history;

import java.util.List;

/**
 * The storage behind {@link ShareHistoryManager}: login history kept for one app and shared with
 * the other apps. {@code synoApp} names the app whose view of a record (ports, protocol, service,
 * session, saved password) is read or written.
 */
public interface HistoryOperation {
    /**
     * @return the record with this address, account and path, or null if there is none.
     */
    HistoryRecord getHistory(String synoApp, String address, String account, String path);

    /**
     * @return every record, newest first; with {@code showAnother} the stored passwords are
     * included even where this app did not choose to save them.
     */
    List<HistoryRecord> getAllHistory(String synoApp, boolean showAnother);

    /**
     * @return the newest record with its full login info, or null if there is no history.
     */
    HistoryRecord getLatestLoginFullInfo(String synoApp);

    /**
     * Adds or updates the record and tells the other apps; {@code showAnother}: the app saves the
     * password with it.
     */
    void saveLoginInfo(String synoApp, HistoryRecord record, boolean showAnother);

    /** Asks every app (this one included) to delete the record. */
    void deleteHistory(HistoryRecord record);

    /** Asks every app (this one included) to delete all history. */
    void deleteAllHistory();

    /**
     * Asks another app for its history; {@code listener} is called once it has been merged, or at
     * once if no other app can be asked.
     */
    void queryHistoryFromOtherApp(String synoApp, HistoryQueryListener listener);
}
