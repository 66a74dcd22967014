/*
 * Shows long toast messages. show logs the text at debug level and posts the toast to the main
 * looper, so it can be called from any thread. One showError turns a Throwable into text through
 * ExceptionInterpreter before calling show. The other showError picks a string resource from a
 * connection status and shows it directly on the calling thread.
 */
package com.zalvono.dsphoto.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.Common;

public class ToastHelper {

    public static void showError(final Context context, final Throwable throwable) {
        show(context, ExceptionInterpreter.interpretException(context, throwable));
    }

    public static void show(final Context context, final String message) {
        SynologyLog.d(" show Toast: " + message);
        // A new main-looper Handler on each call; the toast appears asynchronously, after this
        // method returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * The five listed statuses show their own string and every other status shows the caller's
     * default resource. There is no post here, so the caller must be on a thread with a looper.
     */
    public static void showError(final Context context, Common.ConnectionInfo info, int defautErrorMessageResourceId) {
        switch (info) {
            case ERROR_NETWORK:
            case DS_IS_UNAVAILABLE:
            case DUPLICATED_ALBUM_NAME:
            case ERROR_SSL:
            case CERTIFICATE_FINGERPRINT: {
                Toast.makeText(context, info.getStringId(), Toast.LENGTH_LONG).show();
                break;
            }
            default:
                Toast.makeText(context, defautErrorMessageResourceId, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
