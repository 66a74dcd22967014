package com.zalvono.dsphoto.remoteplay;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.databinding.EnterPasswordBinding;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.lib.mdns.AirplayController;
import com.zalvono.lib.mdns.MDNSServiceInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Shows photos on an AirPlay receiver found by mDNS, at the host and port of its MDNSServiceInfo.
 * Each photo is fetched from the server (its large thumbnail, or the offline copy) and handed to
 * AirplayController, which sends it to the receiver and stops it. The requests run one at a time
 * on this player's own thread, and only the newest photo waits to be sent.
 * A receiver that refuses a photo (as one that asks for a password does) gets the password given
 * by the user; until then, the activity set by setActivity asks for it.
 */
public class AirplayPlayer extends Player {
    private static final String LOG_TAG = "AirplayPlayer";

    private final String mName;

    private final transient AirplayController mController;

    private int mThumbType = ImageItem.THUMB_LARGE;

    private transient WeakReference<Activity> mActivity;

    private transient HandlerThread mHandlerThread;

    private transient Handler mHandler;

    private transient boolean mIsAskingPassword = false;

    public AirplayPlayer(MDNSServiceInfo info) {
        mName = info.getName();
        mController = new AirplayController(info);
    }

    @Override
    public PlayerType getType() {
        return PlayerType.AIRPLAY;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * The activity that asks the user for the receiver's password; it is held weakly.
     */
    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * The ImageItem thumbnail size sent to the receiver.
     */
    public void setThumbType(int thumbType) {
        mThumbType = thumbType;
    }

    @Override
    public void setPassword(String password) {
        mController.setPassword(password);
    }

    @Override
    public void showPhoto(final ImageItem item) {
        if (item == null) {
            return;
        }
        synchronized (this) {
            Handler handler = getHandler();
            // A photo not sent yet is replaced by the newer one.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendPhoto(item);
                }
            });
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (mHandler == null) {
                return;
            }
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopPhoto();
                }
            });
            // The thread ends once the stop request has gone out.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler = null;
        }
    }

    private Handler getHandler() {
        if (mHandler == null) {
            mHandlerThread = new HandlerThread("http");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * Sends the photo to the AirPlay device. Runs on this player's thread.
     */
    private void sendPhoto(ImageItem item) {
        byte[] data = loadPhoto(item);
        if (data == null) {
            SynoLog.e(LOG_TAG, "no photo data for " + item.getName());
            return;
        }

        try {
            if (!mController.sendPhotoToAirplay(data)) {
                // No password yet, or the receiver refused the one given.
                askPassword(item);
            }
        } catch (IOException e) {
            SynoLog.e(LOG_TAG, "send photo failed", e);
        }
    }

    private void stopPhoto() {
        try {
            mController.stopPhoto();
        } catch (IOException e) {
            SynoLog.e(LOG_TAG, "stop failed", e);
        }
    }

    /**
     * The photo's thumbnail of the size set by setThumbType: the offline copy for an offline item,
     * otherwise downloaded from the server in the current session. Null if it cannot be had.
     */
    private byte[] loadPhoto(ImageItem item) {
        String url = Common.getThumbUrl(item.getThumbUrl(mThumbType), item.getOriginIP());
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            Uri uri = Uri.parse(url);
            if ("file".equals(uri.getScheme())) {
                try (BufferedSource source = Okio.buffer(Okio.source(new File(uri.getPath())))) {
                    return source.readByteArray();
                }
            }

            Request request = new Request.Builder().url(url).build();
            try (Response response = AbsConnectionManager.getInstance().getHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    SynoLog.e(LOG_TAG, "load photo failed: " + response.code());
                    return null;
                }
                return response.body().bytes();
            }
        } catch (IOException | IllegalArgumentException e) {
            SynoLog.e(LOG_TAG, "load photo failed", e);
            return null;
        }
    }

    /**
     * Asks for the receiver's password in the activity set by setActivity, then sends the photo
     * again with it. One dialog at a time.
     */
    private void askPassword(final ImageItem item) {
        final Activity activity = (mActivity == null) ? null : mActivity.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsAskingPassword || activity.isFinishing()) {
                    return;
                }
                mIsAskingPassword = true;
                final EnterPasswordBinding binding = EnterPasswordBinding.inflate(activity.getLayoutInflater());
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.airplay_enter_password, mName))
                        .setView(binding.getRoot())
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // The photo goes again at once: its refusal may come back before the dismiss.
                            mIsAskingPassword = false;
                            setPassword(binding.password.getText().toString());
                            showPhoto(item);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setOnDismissListener(dialog -> mIsAskingPassword = false)
                        .show();
            }
        });
    }
}
