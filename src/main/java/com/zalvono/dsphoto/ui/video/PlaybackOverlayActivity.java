/*
 * Reads the video URL from the item passed in the "video" extra. It then either hands the URL to
 * the external player and closes, or plays it in a full-screen VideoView with media controls. A
 * playback error opens the guided-step screen with the video-error type and the URL, then closes.
 * Reaching the end of the video also closes the activity.
 */
package com.zalvono.dsphoto.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.guidedsteps.VideoErrorFragment;
import com.zalvono.dsphoto.util.Util;

/**
 * Plays the "video" extra full screen from its stream URL. With the third-party player chosen in
 * the video settings the URL goes to that player; a stream that can't be played offers it.
 */
public class PlaybackOverlayActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present and castable to this BasicItem; a missing extra fails here
        // with a NullPointerException.
        final String url = ((BasicItem) getIntent().getSerializableExtra("video")).getVideoUrl();
        if (Util.isUsingThridPartyPlayerDirectly(this)) {
            Util.playVideoWith3rdPartyPlayer(this, url);
            // finish does not end onCreate, so this return is what stops a local player from being
            // built behind the external one.
            finish();
            return;
        }
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The URL goes along so the error screen can work with the same stream.
                startActivity(new Intent(PlaybackOverlayActivity.this, GuidedStepActivity.class)
                        .putExtra(GuidedStepActivity.TYPE_KEY, GuidedStepActivity.TYPE_VIDEO_ERROR)
                        .putExtra(VideoErrorFragment.BUNDLE_KEY_FILE_URL, url));
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not go on to call the completion listener.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // The URI is set before start; VideoView begins playing only once the stream is prepared,
        // so start here only asks for playback.
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
