/*
 * Abstract player that adds video commands to Player and holds the last VideoPlaybackInfo stored
 * through setPlaybackInfo, which is null until then, along with a seekable flag that subclasses
 * set.
 */
package com.zalvono.dsphoto.remoteplay;

import com.zalvono.dsphoto.AlbumItem;

public abstract class VideoPlayer extends Player {

    private VideoPlaybackInfo mPlaybackInfo;
    protected boolean isSeekable = false;

    public abstract void videoPlay(AlbumItem.Video video);

    public abstract void videoResume();

    public abstract void videoPause();

    public abstract void videoStop();

    public abstract void videoSeek(int position);

    public VideoPlaybackInfo getPlaybackInfo() {
        return mPlaybackInfo;
    }

    public void setPlaybackInfo(VideoPlaybackInfo playbackInfo) {
        this.mPlaybackInfo = playbackInfo;
    }

    public boolean isSeekable() { return isSeekable; }
}
