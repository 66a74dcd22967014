/*
 * Holds the process-wide selected remote player that RemotePlayerActivity reads. The first
 * getInstance call creates the single instance and fixes its context, and later calls ignore their
 * argument.
 */
package com.zalvono.dsphoto.remoteplay;

import android.content.Context;

public class RemotePlayerManager {
    private static RemotePlayerManager instance;

    // media player
    private Player mPlayer;

    private Context mContext;

    private RemotePlayerManager(Context context) {
        mContext = context;
        mPlayer = null;
    }

    public static RemotePlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemotePlayerManager(context);
        }
        return instance;
    }

    public Player getSelectedPlayer() {
        return mPlayer;
    }

    /**
     * Replaces the selection for every later caller; passing null clears it.
     */
    public void setSelectedPlayer(Player mPlayer) {
        this.mPlayer = mPlayer;
    }
}
