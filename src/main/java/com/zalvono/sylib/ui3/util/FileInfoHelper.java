package com.zalvono.sylib.ui3.util;

import android.content.Context;

/**
 * Process-wide helper of the ui3 library, set up once by the Application with its context.
 */
public class FileInfoHelper {

    private static FileInfoHelper sInstance;

    private final Context mContext;

    private FileInfoHelper(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates the instance; it keeps the application context.
     */
    public static synchronized void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileInfoHelper(context.getApplicationContext());
        }
    }
}
