/*
 * Shows a remote playback screen for one album video, sending play, pause, resume, seek and stop
 * commands to the player selected in RemotePlayerManager and mirroring that player's state.
 * onCreate finds the album and video from the intent extras, and onStart starts playback once. A
 * background PollingThread then reads the player's playback info each second into shared fields,
 * and refreshUI copies those fields to the views on the UI thread. The buttons act on the last
 * polled status. The activity finishes with RESULT_OK when the remote reports STOPPED, or with an
 * "action"="disconnect" extra when the Chromecast disconnect callback fires.
 */
package com.zalvono.dsphoto.remoteplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.SynoLog;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.util.FrescoUtil;

import org.apache.commons.lang3.StringUtils;

public class RemotePlayerActivity extends Activity implements ChromecastControlService.DisconnectCallback {
    private final static String LOG_NAME = "RemotePlayerActivity";

    /**
     * Set when onCreate receives saved state; every later lifecycle callback then returns early
     * because the views and player fields were never set up.
     */
    private boolean mIsKillBySystem = false;

    private VideoPlayer mPlayer;
    private AlbumItem.Video mVideoItem;

    // --- UI components ---
    private SimpleDraweeView ivThumb;
    private TextView tvTitle;
    private TextView tvPlayPosition;
    private TextView tvPlayDuration;
    private ImageView ibtnPlay;
    private ImageView ibtnStop;
    private SeekBar sbPlayProgress;

    private Handler mHandler;

    // --- Remote video play info ---
    private final String ZERO_TIME = "00:00:00";
    private final String NONE_TIME = "--:--:--";

    /**
     * Shared by the polling thread, the UI thread and both button switches. playVideo sets LOADING
     * before starting the thread so the polling loop's condition holds on entry.
     */
    private VideoPlaybackInfo.PlayStatus mRemoteVideoPlayStatus = VideoPlaybackInfo.PlayStatus.STOPPED;
    private String mPlayPositionStr = ZERO_TIME;
    private String mVideoDurationStr = ZERO_TIME;
    private int mPlayPositionInt = 0;
    private int mVideoDurationInt = 0;
    private boolean mIsSeekBarTouched = false; // skip polling update while touching seekbar
    // ---

    // --- Polling thread to check playpos ---
    private PollingThread mPollingThread;

    /**
     * Polls the player once per second until StopThread is called, the status becomes STOPPED or
     * ERROR, or the status stays LOADING for TIMEOUT_LIMIT consecutive polls.
     */
    private class PollingThread implements Runnable {
        private final int TIMEOUT_LIMIT = 120;//wait for two mins while loading

        private int timeoutCount;
        private boolean isRunning = true;

        private PollingThread() {
        }

        @Override
        public void run() {
            timeoutCount = 0;
            while (isRunning
                    && timeoutCount < TIMEOUT_LIMIT
                    && mRemoteVideoPlayStatus != VideoPlaybackInfo.PlayStatus.STOPPED
                    && mRemoteVideoPlayStatus != VideoPlaybackInfo.PlayStatus.ERROR) {
                // Only consecutive LOADING polls count toward the timeout: 119 LOADING polls
                // followed by one PLAYING poll reset the count to 0, while 120 in a row end the
                // loop.
                if (mRemoteVideoPlayStatus == VideoPlaybackInfo.PlayStatus.LOADING) {
                    ++timeoutCount;
                } else {
                    timeoutCount = 0;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The status read here is what the next loop check sees; a STOPPED result also
                // calls gracefulFinish from inside updateRemotePlayPosInfo.
                updateRemotePlayPosInfo(mPlayer.getPlaybackInfo());
            }

            // Runs after the loop ends for any reason, so a DLNA renderer is passed the video item
            // through showPhoto once polling stops.
            if(mPlayer instanceof  DlnaPlayer){
                ((DlnaPlayer) mPlayer).showPhoto(mVideoItem);
            }
        }

        /**
         * Only clears the flag; the loop notices it after its current sleep and update, so one
         * more poll can still happen.
         */
        public void StopThread() {
            isRunning = false;
        }
    }

    // ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-null state means the activity was recreated by the system; instead of rebuilding the
        // screen it returns RESULT_CANCELED and finishes.
        if (savedInstanceState != null) {
            mIsKillBySystem = true;

            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Get caller activity info
        Bundle bundle = getIntent().getExtras();
        // Later calls use this player without a null check, so a player must already be selected
        // in the manager before this activity starts.
        mPlayer = (VideoPlayer) RemotePlayerManager.getInstance(this).getSelectedPlayer();
        String mapKey = bundle.getString("albumMapKey");
        int index = bundle.getInt("video");

        // If the map key no longer resolves to an album in AlbumImageManager, the activity cancels
        // before touching any views.
        AlbumItem.Album mAlbum = AlbumImageManager.getInstance().get(mapKey);
        if (mAlbum == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        mVideoItem = (AlbumItem.Video) mAlbum.get(index);

        mHandler = new Handler();
        // Must come before setContentView; it enables the indeterminate progress indicator that
        // refreshUI turns on during LOADING.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.remote_player);

        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mIsKillBySystem)
            return;

        // Only Chromecast sessions register for disconnect notices, which end up in onDisconnect.
        if (mPlayer instanceof  ChromecastPlayer)
            ChromecastControlService.getInstance().setDisconnectCallback(this);

        // Playback and polling start only on the first onStart; a return to the foreground keeps
        // the running session.
        if (mPollingThread == null)
            playVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mIsKillBySystem)
            return;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mIsKillBySystem)
            return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mIsKillBySystem)
            return;

        // Polling is stopped before the remote video so the loop does not keep reading a player
        // that is being stopped.
        if (mPollingThread != null) {
            mPollingThread.StopThread();
        }

        this.mPlayer.videoStop();
    }

    private void setupViews() {
        this.ibtnPlay = (ImageView) findViewById(R.id.PlayerPage_ButtonPlay);
        this.ibtnStop = (ImageView) findViewById(R.id.PlayerPage_ButtonStop);
        this.ivThumb = (SimpleDraweeView)findViewById(R.id.PlayerPage_ThumbImageView);
        this.tvTitle = (TextView)findViewById(R.id.PlayerPage_TitleBar);
        this.tvPlayPosition = (TextView) findViewById(R.id.PlayerPage_PlayingTime);
        this.tvPlayDuration = (TextView) findViewById(R.id.PlayerPage_Duration);
        this.sbPlayProgress = (SeekBar) findViewById(R.id.PlayerPage_SeekBar);

        int thumbSize = Common.getLargeThumbType(RemotePlayerActivity.this);
        FrescoUtil.showBigPhoto(ivThumb, mVideoItem, thumbSize);

        tvTitle.setText(mVideoItem.getTitle());

        this.ibtnPlay.setOnClickListener(new OnPlayButtonClickListener());
        this.ibtnStop.setOnClickListener(new OnStopButtonClickListener());

        // Returning true consumes the touch, so the seek bar ignores drags while the player
        // reports it is not seekable.
        this.sbPlayProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !mPlayer.isSeekable();
            }
        });

        this.sbPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for the programmatic setProgress in refreshUI, so polled positions
                // pass through here as well as user drags.
                mPlayPositionInt = progress;
                tvPlayPosition.setText(VideoPlaybackInfo.secToString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsSeekBarTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the last progress value, in the same units that secToString formats for
                // the position label.
                mPlayer.videoSeek(mPlayPositionInt);
                // wait for remote video seek and player buffer ready
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsSeekBarTouched = false;
                    }
                }, 2 * 1000);
            }
        });
    }

    private void resetPlayPosition() {
        mPlayPositionStr = ZERO_TIME;
        mVideoDurationStr = ZERO_TIME;
        mPlayPositionInt = 0;
        mVideoDurationInt = 0;
        mRemoteVideoPlayStatus = VideoPlaybackInfo.PlayStatus.STOPPED;
    }

    /**
     * Stops any earlier loop, whose thread then exits after its current iteration, and wraps a
     * fresh PollingThread in a new Thread for the caller to start.
     */
    private Thread getPollingThread() {
        if ( !(mPlayer instanceof VideoPlayer) )
            return new Thread();

        if (mPollingThread != null)
            mPollingThread.StopThread();
        mPollingThread = new PollingThread();
        return new Thread(mPollingThread);
    }

    @Override
    public void onDisconnect() {
        // The "disconnect" extra separates this result from gracefulFinish, which sets RESULT_OK
        // with no data.
        Intent intent = new Intent();
        intent.putExtra("action", "disconnect");

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called on the polling thread; it copies the snapshot into the shared fields, then skips the
     * UI refresh while the user is dragging the seek bar.
     */
    private void updateRemotePlayPosInfo(VideoPlaybackInfo result) {
        mPlayPositionStr = result.getPositionStr();
        mVideoDurationStr = result.getDurationStr();
        mPlayPositionInt = result.getPositionInt();
        mVideoDurationInt = result.getDurationInt();

        mRemoteVideoPlayStatus = result.getPlayStatus();
        // A remote STOPPED closes the screen; resetPlayPosition zeroes the fields before the
        // refresh below shows them.
        if (mRemoteVideoPlayStatus == VideoPlaybackInfo.PlayStatus.STOPPED) {
            gracefulFinish();
        }

        if (!mIsSeekBarTouched)
            refreshUI();
    }

    // just update UI
    private void refreshUI() {
        // Views may only be changed on the UI thread, and this method is reached from both the
        // polling thread and the click handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRemoteVideoPlayStatus == VideoPlaybackInfo.PlayStatus.LOADING) {
                    setProgressBarIndeterminateVisibility(true);
                } else {
                    setProgressBarIndeterminateVisibility(false);
                }

                if (mRemoteVideoPlayStatus == VideoPlaybackInfo.PlayStatus.PLAYING
                        || mRemoteVideoPlayStatus == VideoPlaybackInfo.PlayStatus.LOADING) {
                    ibtnPlay.setImageResource(R.drawable.player_btn_pause);
                } else {
                    ibtnPlay.setImageResource(R.drawable.player_btn_play);
                }

                // An empty or "NOT_IMPLEMENTED" position string is logged and shown as the
                // NONE_TIME placeholder.
                if (StringUtils.isEmpty(mPlayPositionStr)
                        || "NOT_IMPLEMENTED".equals(mPlayPositionStr)) {
                    SynoLog.e(LOG_NAME, mPlayPositionStr);
                    tvPlayPosition.setText(NONE_TIME);
                } else {
                    tvPlayPosition.setText(mPlayPositionStr);
                }
                tvPlayDuration.setText(mVideoDurationStr);

                // Max is set before progress because SeekBar clamps progress to the current max;
                // for example, position 120 with an old max of 0 and a new duration of 300 would
                // otherwise show 0.
                sbPlayProgress.setMax(mVideoDurationInt);
                sbPlayProgress.setProgress(mPlayPositionInt);
            }
        });
    }

    // enter loading status & play
    private void playVideo() {
        // LOADING is set first so the new polling loop's condition passes and the play button
        // shows the pause icon.
        mRemoteVideoPlayStatus = VideoPlaybackInfo.PlayStatus.LOADING;
        mPlayer.videoPlay(mVideoItem);
        Thread thread = getPollingThread();
        thread.start();
    }

    private void pauseVideo() {
        mPlayer.videoPause();
    }

    private void resumeVideo() {
        mPlayer.videoResume();
    }

    private void stopVideo() {
        mPlayer.videoStop();
        // Leaves the local status STOPPED, so a later play click takes the playVideo branch.
        resetPlayPosition();
    }

    /**
     * Used when the remote reports STOPPED and when stop is pressed in ERROR; it returns RESULT_OK
     * with no intent data.
     */
    private void gracefulFinish() {
        resetPlayPosition();

        setResult(RESULT_OK);
        finish(); // Force finish
    }

    private class OnPlayButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // LOADING has no case, so a click while loading only refreshes the UI.
            switch (mRemoteVideoPlayStatus) {
                case PLAYING:
                    pauseVideo();
                    break;
                case STOPPED:
                case ERROR:
                    playVideo();
                    break;
                case PAUSE:
                    resumeVideo();
                    break;
            }
            refreshUI();
        }
    }

    private class OnStopButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // STOPPED and LOADING are ignored; ERROR closes the screen instead of sending a stop.
            switch (mRemoteVideoPlayStatus) {
                case PLAYING:
                case PAUSE:
                    stopVideo();
                    break;
                case ERROR:
                    gracefulFinish();
                    break;
            }
            refreshUI();
        }
    }
}
