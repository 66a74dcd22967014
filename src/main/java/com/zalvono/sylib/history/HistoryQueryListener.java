package com.zalvono.sylib.history;

/**
 * Told when asking the other apps for their login history has ended: the history they sent back
 * has been merged into this app's storage, or no other app could be asked.
 */
public interface HistoryQueryListener {
    void onHistoryQueryComplete();
}
