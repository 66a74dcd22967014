package com.zalvono.sylib.syhttp3.relay;

import android.util.Log;

/**
 * Stand-in: hole punching runs through the vendor's relay service, which is not available here,
 * so no punch is ever started and stop() has nothing to end.
 */
public class PunchInfoManager {

    private static final String TAG = PunchInfoManager.class.getSimpleName();

    private static final PunchInfoManager sInstance = new PunchInfoManager();

    private PunchInfoManager() {
    }

    public static PunchInfoManager getInstance() {
        return sInstance;
    }

    /**
     * Stops hole punching of one instance of a server's service.
     */
    public void stop(String server, String service, int instanceNum) {
        Log.d(TAG, "stop punch " + server + " " + service + " " + instanceNum + ": none running");
    }
}
