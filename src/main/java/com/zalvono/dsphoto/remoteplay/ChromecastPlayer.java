/*
 * Adapts the VideoPlayer interface to a cast route by passing each playback or photo call to the
 * ChromecastControlService instance. Each call does nothing when the service has not been created.
 * The player keeps the current item list so that showPhoto can turn an ImageItem into the index
 * the receiver expects. The route supplies only the display name.
 */
package com.zalvono.dsphoto.remoteplay;

import androidx.mediarouter.media.MediaRouter.RouteInfo;

import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.Video;
import com.zalvono.dsphoto.ImageItem;

import java.util.List;

public class ChromecastPlayer extends VideoPlayer {
    /**
     * The items set the list that showPhoto searches; the other constructor leaves it null until
     * setItems or setData is called.
     */
    public ChromecastPlayer(RouteInfo route, int time, List<ImageItem> items) {
        this.route = route;
        mItemList = items;
        // Cast playback supports seeking, and videoSeek sends the time to the service.
        isSeekable = true;
    }

    public ChromecastPlayer(RouteInfo route) {
        this.route = route;
        isSeekable = true;
    }

    @Override
    public String getName() {
        return route.getName();
    }

    @Override
    public PlayerType getType() {
        return PlayerType.CHROMECAST;
    }


    @Override
    public void showPhoto(ImageItem item) {
        // indexOf finds the item by equals. A missing list or an unknown item gives -1, so nothing
        // is sent.
        int index = mItemList == null ? -1 : mItemList.indexOf(item);
        ChromecastControlService service = ChromecastControlService.getInstance();
        if (index < 0 || service == null)
            return;

        ChromecastControlService.getInstance().showPhoto(index);
    }


    public void showInfo(boolean show) {
        ChromecastControlService service = ChromecastControlService.getInstance();
        if (service != null) service.showInfo(show);
    }

    @Override
    public void videoPlay(Video video) {
        ChromecastControlService service = ChromecastControlService.getInstance();
        // Passes itself so the service can send LOADING and later status updates back to this
        // player.
        if (service != null) service.play(this, video);
    }

    @Override
    public void videoResume() {
        ChromecastControlService service = ChromecastControlService.getInstance();
        if (service != null) service.resume();
    }

    @Override
    public void videoSeek(int time) {
        ChromecastControlService service = ChromecastControlService.getInstance();
        // time is in seconds; the service converts it to milliseconds.
        if (service != null) service.seek(time);
    }

    @Override
    public void setPassword(String password) {
    }

    @Override
    public void videoPause() {
        ChromecastControlService service = ChromecastControlService.getInstance();
        if (service != null) service.pause();
    }

    @Override
    public void videoStop() {
        ChromecastControlService service = ChromecastControlService.getInstance();
        if (service != null) service.stop();
    }

    @Override
    public void stop() {
    }

    /**
     * The local list is updated even when the service is absent, so showPhoto indexes stay in step
     * with the album.
     */
    public void setData(Album album) {
        setItems(album.getItems());

        ChromecastControlService service = ChromecastControlService.getInstance();
        if (service == null)
            return;

        ChromecastControlService.getInstance().photoList(album);
    }

    public void setData(int offset, Album album) {
        // The offset and album go to updateList, which sends the receiver a partial list update.
        setItems(album.getItems());

        ChromecastControlService service = ChromecastControlService.getInstance();
        if (service == null)
            return;

        ChromecastControlService.getInstance().updateList(offset, album);
    }

    public void setItems(List<ImageItem> items) {
        mItemList = items;
    }

    private List<ImageItem> mItemList;
    private RouteInfo route;
}
