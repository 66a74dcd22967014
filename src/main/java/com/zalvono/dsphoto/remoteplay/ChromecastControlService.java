/*
 * Controls a cast session for photos and video: it connects to a cast device, launches the
 * receiver app, and sends photo and video commands to it. An activity binds and calls
 * onServiceBounded with a device, which creates the GoogleApiClient; onConnected then calls
 * lunchCastApp, and on success that creates the VideoMessageChannel and RemoteMediaPlayer.
 * Messages from the channel drive a handshake: onGetSeed answers with a hash, onInitialize sends
 * the album, and onPhotoListSuccess shows the current photo. The static instance lets
 * ChromecastPlayer reach the service without a binding, and onStartCommand handles media-button
 * actions. teardown runs on launch failure, connection failure, receiver disconnect or destroy; it
 * drops the channel, player and client and stops the service.
 */
package com.zalvono.dsphoto.remoteplay;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.zalvono.SynoLog;
import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.Video;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.PhotoActivity;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.remoteplay.VideoPlaybackInfo.PlayStatus;
import com.zalvono.lib.util.Installation;
import com.zalvono.lib.util.Utilities;

import java.io.IOException;
import java.util.List;

public class ChromecastControlService extends Service {
    private static final String TAG = ChromecastControlService.class.getSimpleName();
    /**
     * Assigned in onCreate so callers such as ChromecastPlayer can reach the service without
     * binding; it is null until the service has been created.
     */
    private static ChromecastControlService sInstance = null;

    public static final String INTENT_FILTER = "com.zalvono.dsphoto.ChromecastControlService";
    /**
     * onStartCommand acts on TOGGLE_PLAYBACK, PLAY, PAUSE and STOP; any other action, including
     * SKIP and REWIND, leads to no call.
     */
    public static final String ACTION_URL = "com.zalvono.dsphoto.action.cast.URL";
    public static final String ACTION_PLAY = "com.zalvono.dsphoto.action.cast.PLAY";
    public static final String ACTION_PAUSE = "com.zalvono.dsphoto.action.cast.PAUSE";
    public static final String ACTION_STOP = "com.zalvono.dsphoto.action.cast.STOP";
    public static final String ACTION_SKIP = "com.zalvono.dsphoto.action.cast.SKIP";
    public static final String ACTION_REWIND = "com.zalvono.dsphoto.action.cast.REWIND";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.zalvono.dsphoto.cast.TOGGLE_PLAYBACK";

    // Cast receiver application ID
    private static final String mAppName = com.zalvono.dsphoto.Common.CAST_APP_ID;

    /**
     * Written by ChannelCallback.onStatusUpdate and read by the toggle action to choose between
     * pause and resume.
     */
    private VideoPlaybackInfo.PlayStatus mPlayStatus = PlayStatus.STOPPED;
    private IBinder mPlaybackBinder = new castBinder();
    private boolean mWaitingForReconnect = false;
    /**
     * Set true only when launchApplication succeeds. While it is true, onServiceBounded opens no
     * new connection, and teardown unregisters channels only while it is true.
     */
    private boolean mApplicationStarted = false;
    /**
     * Set from the activity in onServiceBounded and called without a null check by the listener,
     * the connection-failure handler and the channel callback, so it must be set before any
     * connection is made.
     */
    private DisconnectCallback mDisconnectCallback;

    private GoogleApiClient mApiClient;

    /**
     * Both stay null until the receiver app launches and become null again in teardown. Each
     * public command checks the relevant one and returns quietly when it is null.
     */
    private VideoMessageChannel mChannel;
    private RemoteMediaPlayer mRemoteMediaPlayer;
    private ChannelCallback mChannelCallback = new ChannelCallback();

    private ConnectionCallbacks mConnectionCallbacks = new ConnectionCallbacks();
    private ConnectionFailedListener mConnectionFailedListener = new ConnectionFailedListener();
    private Cast.Listener mCastClientListener = new CastListener();

    private CastDevice mSelectedDevice;
    private PhotoActivity mBoundActivity;
    /**
     * Set only by play(player, video); it is the target for playback info built from channel
     * status updates.
     */
    private ChromecastPlayer mPlayer;

    public static ChromecastControlService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action leads to no call; the service just returns START_NOT_STICKY.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(ACTION_TOGGLE_PLAYBACK)) {
                // The toggle acts only on PLAYING or PAUSE; with STOPPED, LOADING or any other
                // status the press does nothing.
                if (mPlayStatus == PlayStatus.PLAYING)
                    pause();
                else if (mPlayStatus == PlayStatus.PAUSE)
                    resume();
            }
            else if (action.equals(ACTION_PLAY)) {
                resume();
            }
            else if (action.equals(ACTION_PAUSE)) {
                pause();
            }
            else if (action.equals(ACTION_STOP)) {
                stop();
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it; a new
        // connection needs a fresh bind.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mPlaybackBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // false means the receiver app is left running, because the service is going away rather
        // than ending the session.
        teardown(false);
        super.onDestroy();
    }

    public class castBinder extends Binder {
        public ChromecastControlService getService() {
            return ChromecastControlService.this;
        }
    }

    /**
     * The activity serves as both the album source and the disconnect callback.
     */
    public void onServiceBounded(PhotoActivity activity, CastDevice device) {
        mBoundActivity = activity;
        mDisconnectCallback = activity;
        mSelectedDevice = device;
        // Checked after assignment so a missing device or activity stops the service at once
        // instead of connecting.
        if (mSelectedDevice == null || mBoundActivity == null) {
            stopSelf();
            return;
        }

        if (!mApplicationStarted)
            createDeviceConnection();
    }

    public void setDisconnectCallback(DisconnectCallback callback) {
        mDisconnectCallback = callback;
    }

    public void photoList() {
        photoList(mBoundActivity.getAlbum());
    }

    /**
     * Sends the whole album, from index 0 with count equal to its item count, through the custom
     * channel.
     */
    public void photoList(Album album) {
        if (mChannel == null)
            return;

        int startCount = 0;
        int requestCount = album.getItemCount();
        List<ImageItem> mItems = album.getItems();
        mChannel.photoList(startCount, requestCount, mItems, album.isManager());
    }

    /**
     * Sends the album again with a start offset, letting the receiver update part of its list.
     */
    public void updateList(final int offset, Album album) {
        if (mChannel == null)
            return;

        mChannel.updateList(offset, album.getItemCount(), album.getItems(), album.isManager());
    }

    public void showPhoto(int position) {
        if (mChannel == null)
            return;

        mChannel.showPhoto(position);
    }

    public void showInfo(boolean show) {
        if (mChannel == null)
            return;

        mChannel.showInfo(show);
    }

    public void play(ChromecastPlayer player, Video video) {
        if (mRemoteMediaPlayer == null)
            return;

        mPlayer = player;
        // Playback info is reset to LOADING with zero duration and position before the load, so
        // the player shows loading until status messages arrive.
        mPlayer.setPlaybackInfo(new VideoPlaybackInfo(PlayStatus.LOADING, 0, 0));

        // MediaInfo
        boolean usingHttp    = AbsConnectionManager.isUsingHttpInMediaUrl(this);
        int     port         = AbsConnectionManager.getHttpPortForMediaUrl(this);
        String  url          = AbsConnectionManager.getInstance().getVideoUrl(this, video, true);
        // stringToSec gives seconds, and the product is milliseconds as setStreamDuration expects;
        // for example 90 seconds becomes 90000.
        int     duration     = VideoPlaybackInfo.stringToSec(video.getDuration()) * 1000;
        String  title        = video.getShowTitle();
        // The thumbnail URL uses the same HTTP flag and port as the media URL.
        String  thumbUrl     = AbsConnectionManager.getInstance().makeThumbUrl(video, 0, usingHttp, port, true);
        MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        meta.putString(MediaMetadata.KEY_TITLE, title);
        // A custom key stored next to the standard title key; the receiver can read it as the
        // poster image.
        meta.putString("posterurl", thumbUrl);
        MediaInfo info = new MediaInfo.Builder(url)
                .setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(meta)
                .setStreamDuration(duration)
                .build();

        // Load the video and start playing it
        PendingResult<RemoteMediaPlayer.MediaChannelResult> result;
        try {
            boolean autoplay = true;
            // autoplay true starts playback as soon as the load completes. The callback logs
            // success only, so later state reaches mPlayer only through
            // ChannelCallback.onStatusUpdate.
            result = mRemoteMediaPlayer.load(mApiClient, info, autoplay);
            result.setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                if (mediaChannelResult.getStatus().isSuccess()) {
                    Log.d(TAG, "Media loaded successfully");
                    }
                }
            });
        } catch (IllegalStateException e) {
            Log.e(TAG, "Problem occurred with media during loading", e);
        } catch (Exception e) {
            Log.e(TAG, "Problem opening media during loading", e);
        }
    }

    public void play() {
        if (mRemoteMediaPlayer == null)
            return;

        // Play is sent only when the channel reports a current video URI and the media player
        // already holds a status; otherwise the call does nothing.
        if (getVideoUri() != null) {
            MediaStatus status = mRemoteMediaPlayer.getMediaStatus();
            if (status == null)
                return;

            mRemoteMediaPlayer.play(mApiClient);
        }
    }

    public void pause() {
        if (mRemoteMediaPlayer == null)
            return;

        // pause, resume, stop and seek all need a non-null MediaStatus, which exists only after
        // the receiver has reported status at least once.
        MediaStatus status = mRemoteMediaPlayer.getMediaStatus();
        if (status != null) {
            mRemoteMediaPlayer.pause(mApiClient);
        }
    }

    public void resume() {
        if (mRemoteMediaPlayer == null)
            return;

        MediaStatus status = mRemoteMediaPlayer.getMediaStatus();
        if (status != null) {
            // Resume sends play to the existing media session rather than loading the media again.
            mRemoteMediaPlayer.play(mApiClient);
        }
    }

    public void stop() {
        if (mRemoteMediaPlayer == null)
            return;

        MediaStatus status = mRemoteMediaPlayer.getMediaStatus();
        if (status != null) {
            mRemoteMediaPlayer.stop(mApiClient);
        }
    }

    public void seek(int position) {
        if (mRemoteMediaPlayer == null)
            return;

        MediaStatus status = mRemoteMediaPlayer.getMediaStatus();
        if (status != null) {
            // position is in seconds and is converted to milliseconds; for example 42 becomes
            // 42000.
            mRemoteMediaPlayer.seek(mApiClient, position * 1000);
        }
    }

    public void idle() {
        if (mChannel == null)
            return;

        mChannel.idle();
    }

    public String getVideoUri() {
        // Both getters fall back to null or 0 before the channel exists.
        if (mChannel == null)
            return null;

        return mChannel.getVideoUri();
    }

    public int getDuration() {
        if (mChannel == null)
            return 0;

        return mChannel.getDuration();
    }

    private void createDeviceConnection() {
        // The cast options bind the client to the selected device and route app status and
        // disconnect events to CastListener.
        Cast.CastOptions.Builder builder = Cast.CastOptions.builder(mSelectedDevice, mCastClientListener);

        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Cast.API, builder.build())
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mConnectionFailedListener)
                .build();

        // connect returns at once; the result arrives later in ConnectionCallbacks.onConnected or
        // ConnectionFailedListener.onConnectionFailed.
        mApiClient.connect();
    }

    public boolean isConnected() {
        if (mApiClient != null)
            return mApiClient.isConnected();

        return false;
    }

    public boolean isApplicationStarted() {
        return mApplicationStarted;
    }

    private class CastListener extends Cast.Listener {

        @Override
        public void onApplicationStatusChanged() {
            // Application status can be queried only on a connected client, so a fixed text is
            // logged otherwise.
            String applicationStatus = (mApiClient != null && mApiClient.isConnected()) ?
                    Cast.CastApi.getApplicationStatus(mApiClient) : "mApiClient Not Connected";
            SynoLog.e(TAG, "onApplicationStatusChanged: [" + applicationStatus + "]");

        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Log.d(TAG, "onApplicationDisconnected: " + statusCode);
            mDisconnectCallback.onDisconnect();
            // false, because the receiver app has already gone and asking it to stop would be
            // pointless.
            teardown(false);
        }
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle connectionHint) {
            SynoLog.d(TAG, "onConnected");

            // Runs on every onConnected, so the receiver app is launched again after a reconnect.
            lunchCastApp();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            SynoLog.d(TAG, "onConnectionSuspended");
            mWaitingForReconnect = true;
        }
    }

    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            SynoLog.d(TAG, "onConnectionFailed");
            // The client has not connected here, so teardown skips stopApplication and
            // unregistering channels and simply drops the client.
            teardown(true);
            mDisconnectCallback.onDisconnect();
        }
    }

    private void lunchCastApp() {
        try {
            // relaunchIfRunning is false, so an instance of the receiver app that is already
            // running is joined instead of restarted.
            Cast.CastApi.launchApplication(mApiClient, mAppName, false)
                .setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(@NonNull Cast.ApplicationConnectionResult result) {
                        Status status = result.getStatus();
                        if (status.isSuccess()) {
                            // Set before the channels exist so that any later teardown knows there
                            // is session state to clean up.
                            mApplicationStarted = true;
                            String sessionId = Installation.id(getApplicationContext());
                            mChannel = new VideoMessageChannel(mApiClient, sessionId, mChannelCallback);
                            try {
                                // Registers the channel for its namespace so that receiver
                                // messages reach it; an IOException is only logged and setup
                                // continues.
                                Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mChannel.getNamespace(), mChannel);
                            } catch (IOException e) {
                                Log.e(TAG, "Exception while creating channel", e);
                            }

                            // Instantiate the RemoteMediaPlayer object.
                            mRemoteMediaPlayer = new RemoteMediaPlayer();
                            // Set the RemoteMediaPlayer object for update
                            mRemoteMediaPlayer
                                    .setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
                                        @Override
                                        public void onStatusUpdated() {
                                            MediaStatus mediaStatus = mRemoteMediaPlayer
                                                    .getMediaStatus();
                                            if (mediaStatus != null)
                                                mediaStatus.getPlayerState();
                                        }
                                    });

                            mRemoteMediaPlayer
                                    .setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                                        @Override
                                        public void onMetadataUpdated() {
                                            MediaInfo mediaInfo = mRemoteMediaPlayer
                                                    .getMediaInfo();
                                            if (mediaInfo != null)
                                                mediaInfo.getMetadata();
                                        }
                                    });
                            // Create a message channel to facilitate sending
                            // commands to the media player
                            try {
                                // Registers the media player's namespace so media status and
                                // metadata messages reach it.
                                Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                                        mRemoteMediaPlayer.getNamespace(),
                                        mRemoteMediaPlayer);
                            } catch (IOException e) {
                                Log.e(TAG,
                                        "Exception while creating media channel",
                                        e);
                            }

                            // Make a request to retrieve the current media status
                            mRemoteMediaPlayer.requestStatus(mApiClient)
                                    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                        @Override
                                        public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                                        if (!mediaChannelResult.getStatus().isSuccess()) {
                                            Log.e(TAG, "Failed to request status.");
                                            }
                                        }
                                    });

                            String versionOS = android.os.Build.VERSION.RELEASE;
                            int versionCode = 0;
                            try {
                                // If the package lookup fails, versionCode stays 0 and identify is
                                // still sent.
                                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            } catch (NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The first identify carries no feedback; the hash is sent later, in
                            // onGetSeed, once the receiver supplies a seed.
                            mChannel.identify(versionOS, versionCode, null);
                        } else {
                            // A failed launch ends the session from this side, and teardown also
                            // stops the service.
                            teardown(true);
                        }
                    }
                });
        } catch (Exception e) {
            Log.e(TAG, "Failed to launch application", e);
        }
    }

    /**
     * Pass true when this side ends the session, so the receiver app is asked to stop. Pass false
     * when the receiver has already gone or the service is being destroyed. Channels are
     * unregistered only while connected; mApplicationStarted is cleared either way. After the first call
     * mApiClient is null, so later calls only repeat stopSelf.
     */
    private void teardown(boolean selfDisconnected) {
        if (mApiClient != null) {
            if (mApplicationStarted) {
                if (mApiClient.isConnected()) {
                    try {
                        // Asks the receiver app to stop only when this side ends the session.
                        if (selfDisconnected)
                            Cast.CastApi.stopApplication(mApiClient);

                        if (mChannel != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, mChannel.getNamespace());
                            mChannel = null;
                        }

                        if (mRemoteMediaPlayer != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, mRemoteMediaPlayer.getNamespace());
                            mRemoteMediaPlayer = null;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Exception while removing application", e);
                    }
                }

                // Cleared again outside the connected branch, so references are dropped even when
                // the client lost its connection first.
                mChannel = null;
                mRemoteMediaPlayer = null;
                mApplicationStarted = false;
            }

            // Disconnect is called only on a connected client; the client is then dropped so that
            // a later teardown skips this block.
            if (mApiClient.isConnected())
                mApiClient.disconnect();

            mApiClient = null;
        }

        mSelectedDevice = null;
        stopSelf();
    }

    /**
     * Handles the handshake and status messages that VideoMessageChannel passes on, using
     * mBoundActivity for the album and the current index.
     */
    private class ChannelCallback implements VideoMessageChannel.ChannelCallback {
        @Override
        public void onGetSeed(String seed) {
            String versionOS = android.os.Build.VERSION.RELEASE;
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            // The reply to the receiver's seed is its MD5 hash, sent with the same OS release and
            // version code as the first identify.
            String feedback = Utilities.getMd5Hash(seed);
            mChannel.identify(versionOS, versionCode, feedback);
        }

        @Override
        public void onInitialize() {
            Album album = mBoundActivity.getAlbum();
            // After initialization the receiver gets the bound activity's full album, starting at
            // index 0.
            mChannel.photoList(0, album.getItemCount(), album.getItems(), album.isManager());
        }

        @Override
        public void onDisconnect() {
            mDisconnectCallback.onDisconnect();
        }

        @Override
        public void onPhotoListSuccess() {
            // The photo at the activity's current index is shown only after the receiver confirms
            // the list, so the index refers to a list it holds.
            mChannel.showPhoto(mBoundActivity.getCurrentIndex());
        }

        @Override
        public void onStatusUpdate(
                VideoPlaybackInfo.PlayStatus status, final int duration, final int position) {
            // Stored for the toggle action in onStartCommand.
            mPlayStatus = status;
            // mPlayer is set only by play(player, video); updates that arrive earlier reach no player.
            if (mPlayer != null)
                mPlayer.setPlaybackInfo(new VideoPlaybackInfo(status, duration, position));
        }
    }

    /**
     * Implemented by the bound activity, which is told when the session ends.
     */
    public interface DisconnectCallback {
        void onDisconnect();
    }
}
