/*
 * Presents a UPnP renderer as a VideoPlayer by driving a DlnaController and receiving its results
 * as the PlayStatusCallback. User commands go through a one-slot queue: each becomes an ActionMsg
 * in mWaitingAction, replacing any older one, and is sent at once only when no status polling is
 * running; otherwise the next controller callback sends it. After a successful video action the
 * player polls transport state and position about every 500 ms, one new thread per round, until
 * the renderer reports STOPPED or polling is turned off. Loading a photo or video also sends
 * DIDL-Lite metadata built by generateMetaString.
 */
package com.zalvono.dsphoto.remoteplay;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.net.AbsConnectionManager;

import org.jupnp.model.meta.Device;
import org.jupnp.model.types.ServiceId;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

public class DlnaPlayer extends VideoPlayer implements DlnaController.PlayStatusCallback {
    /**
     * Passed as the fourth protocol-info field for both the video and the image resource.
     */
    private static String DLNA_FLAGS = "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000";

    private final Device dmr;
    private final DlnaController dlnaController;
    private AbsConnectionManager cm;

    /**
     * Pending command, or null; each new command replaces it and sendAction clears it once
     * dispatched, keeping it only while a retry is scheduled.
     */
    ActionMsg mWaitingAction;
    /**
     * True while the poll loop runs; while it is true, new commands wait for the next callback
     * instead of being sent at once.
     */
    boolean mIsPolling = false;

    public enum ActionType {
        SHOWPHOTO, PLAY, PAUSE, RESUME, STOP, SEEK
    }

    private static final String AV_TRANSPORT = "AVTransport";

    public DlnaPlayer(Device dmr, DlnaController dlnaController) {
        this.mWaitingAction = null;
        this.dmr = dmr;
        this.dlnaController = dlnaController;
        cm = AbsConnectionManager.getInstance();

        try {
            // isSeekable is true only when the renderer has an AVTransport service with a Seek
            // action; a missing service makes findService return null, and the resulting
            // NullPointerException is caught to mean not seekable.
            isSeekable = dmr.findService(ServiceId.valueOf(AV_TRANSPORT)).getAction("Seek") != null;
        } catch (NullPointerException e) {
            isSeekable = false;
        }
    }

    @Override
    public String getName() {
        return dmr.getDetails().getFriendlyName();
    }

    @Override
    public Player.PlayerType getType() {
        return Player.PlayerType.UPNP;
    }

    @Override
    public void showPhoto(final ImageItem item) {
        // Each command below only records an ActionMsg; setWaitingAction decides whether it goes
        // out now.
        setWaitingAction(new ActionMsg(ActionType.SHOWPHOTO, item));
    }

    @Override
    public void videoPlay(final AlbumItem.Video video) {
        setWaitingAction(new ActionMsg(ActionType.PLAY, video));
    }

    @Override
    public void videoPause() {
        setWaitingAction(new ActionMsg(ActionType.PAUSE));
    }

    @Override
    public void videoResume() {
        setWaitingAction(new ActionMsg(ActionType.RESUME));
    }

    @Override
    public void videoSeek(int pos) {
        // pos is later turned into the seek target by VideoPlaybackInfo.secToString.
        setWaitingAction(new ActionMsg(ActionType.SEEK, pos));
    }

    @Override
    public void videoStop() {
        setWaitingAction(new ActionMsg(ActionType.STOP));
    }

    @Override
    public void stop() {
        // Goes straight to the controller, bypassing the queue, so any pending action stays
        // pending.
        dlnaController.stop();
    }

    @Override
    public void setPassword(String password) {
        // not supported
    }

    public Device getDevice() {
        return dmr;
    }

    /**
     * Builds one-item DIDL-Lite text for the renderer: a videoItem with a video/mp4 resource at
     * the video URL and the video's size, or an imageItem with an image/jpeg resource at the
     * thumbnail URL. The title comes from getShowTitle, the id from getName, the parent is "0",
     * and the date is fixed.
     */
    private String generateMetaString(ImageItem item, boolean isVideo) {
        boolean usingHttpInMediaUrl = AbsConnectionManager.isUsingHttpInMediaUrl(App.getContext());
        int httpPortForMediaUrl = AbsConnectionManager.getHttpPortForMediaUrl(App.getContext());

        DIDLParser parser = new DIDLParser();
        DIDLContent content = new DIDLContent();
        Item Didl;
        DIDLObject.Class objectClass = new DIDLObject.Class();
        Res res;

        if (isVideo) {
            Didl = new VideoItem();
            objectClass.setValue("object.item.videoItem");
            ProtocolInfo pI = new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mp4", DLNA_FLAGS);
            AlbumItem.Video video = (AlbumItem.Video) item;
            res = new Res(pI, 0L, cm.getVideoUrl(App.getContext(), video, true));
            res.setBitrate(0L);
            res.setResolution(0, 0);
            res.setSize(video.getSize());
            res.setDuration("0:00:00.000");
        } else {
            Didl = new org.jupnp.support.model.item.ImageItem();
            objectClass.setValue("object.item.imageItem");
            ProtocolInfo pI = new ProtocolInfo(Protocol.HTTP_GET, "*", "image/jpeg", DLNA_FLAGS);
            // Uses the same thumbnail arguments as the SHOWPHOTO case in sendAction, so the
            // metadata resource and the transport URI name the same image.
            res = new Res(pI, null, cm.makeThumbUrl(item, 4, usingHttpInMediaUrl, httpPortForMediaUrl, true));
        }
        DIDLObject.Property.DC.DATE date = new DIDLObject.Property.DC.DATE();
        date.setValue("1970-01-01T00:00:00");
        Didl.setTitle(item.getShowTitle());
        Didl.setClazz(objectClass);
        Didl.setId(item.getName());
        Didl.setParentID("0");
        Didl.setRestricted(true);
        Didl.addProperty(date);
        Didl.addResource(res);
        content.addItem(Didl);
        String Metastring = "";
        try {
            Metastring = parser.generate(content);
            // add the DLNA namespace to the root element
            int startTag = Metastring.indexOf(">");
            Metastring = Metastring.substring(0, startTag) + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"" + Metastring.substring(startTag);
            SynoLog.e("DLNA Player", "Meta String: " + Metastring);
        } catch (Exception e) {
            SynoLog.e("DLNA Player", "Gelerate Meta String Failed.");
            // The controller's NOT_IMPLEMENTED text is sent as metadata so the load can still go
            // ahead.
            Metastring = DlnaController.NOT_IMPLEMENTED;
        }
        return Metastring;
    }

    public void stopPolling() {
        mIsPolling = false;
    }

    @Override
    public void updateRemotePlayPosInfo(final VideoPlaybackInfo playPosInfo) {
        if (playPosInfo != null) {
            setPlaybackInfo(playPosInfo);

            if (playPosInfo.getPlayStatus() == VideoPlaybackInfo.PlayStatus.STOPPED) {
                mIsPolling = false;
            }
        }
        if (this.mWaitingAction != null) {
            sendAction();
        } else if (mIsPolling) {
            final DlnaController controller = this.dlnaController;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        controller.getTransportState();
                    } catch (InterruptedException e) {
                        // An interruption drops this round, so no further poll follows from it.
                        return;
                    }
                }
            }).start();
        }
    }

    @Override
    public void onActionPerformed(ActionType type) {
        if (this.mWaitingAction != null) {
            sendAction();
        } else {
            switch (type) {
                case PLAY:
                case RESUME:
                case SEEK:
                case PAUSE:
                    mIsPolling = true;
                    dlnaController.getTransportState();
                    break;
                case STOP:
                    setPlaybackInfo(new VideoPlaybackInfo(VideoPlaybackInfo.PlayStatus.STOPPED, 0, 0));
                    mIsPolling = false;
                    break;
            }
        }
    }

    @Override
    public void onActionFailure() {
        // send the pending action if any, otherwise resume polling
        if (this.mWaitingAction != null) {
            sendAction();
        } else {
            mIsPolling = true;
            dlnaController.getTransportState();
        }
    }

    /**
     * Synchronized with sendAction on this player, so a new command cannot replace the pending one
     * in the middle of a dispatch; while polling, the running loop sends it on its next callback.
     */
    private synchronized void setWaitingAction(ActionMsg action) {
        this.mWaitingAction = action;

        if (!this.mIsPolling) {
            sendAction();
        }
    }

    /**
     * The pending action is still set because sendAction returned before clearing it; after 500 ms
     * it is tried again, even if the sleep is interrupted.
     */
    private void resendAction() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                sendAction();
            }
        }).start();
    }

    /**
     * Dispatches mWaitingAction and clears it. PLAY and SHOWPHOTO return early when the load could
     * not be handed off, leaving the action for resendAction; a renderer without AVTransport, for
     * example, makes SHOWPHOTO retry every 500 ms for as long as it keeps failing.
     */
    private synchronized void sendAction() {
        if (this.mWaitingAction != null) {
            boolean usingHttpInMediaUrl = AbsConnectionManager.isUsingHttpInMediaUrl(App.getContext());
            int httpPortForMediaUrl = AbsConnectionManager.getHttpPortForMediaUrl(App.getContext());
            boolean isActionValid = false;

            switch (this.mWaitingAction.getAction()) {

                case PLAY:
                    // A PLAY without a video item sends nothing and is simply cleared.
                    if (this.mWaitingAction.getImageItem() != null) {
                        setPlaybackInfo(new VideoPlaybackInfo(VideoPlaybackInfo.PlayStatus.LOADING, 0, 0));
                        String video_url = cm.getVideoUrl(App.getContext(), (AlbumItem.Video) this.mWaitingAction.getImageItem(), true);
                        String metaString = generateMetaString(this.mWaitingAction.getImageItem(), true);
                        // Registers this player for the results of the load and of the play that
                        // follows it.
                        dlnaController.setPlayStatusCallback(this);
                        if(!dlnaController.setAVTransportUri(video_url, metaString, true)) {
                            // set command again if invalid parameter
                            this.resendAction();
                            return;
                        }
                    }
                    break;

                case RESUME:
                    dlnaController.play(true);
                    break;

                case SEEK:
                    dlnaController.seek(VideoPlaybackInfo.secToString(this.mWaitingAction.getSeekPos()));
                    break;

                case PAUSE:
                    dlnaController.pause();
                    break;

                case STOP:
                    dlnaController.stop();
                    break;

                case SHOWPHOTO:
                    // The stop is handed off first and the new URI right after, without waiting
                    // for the stop to finish; if stop cannot be sent, isActionValid stays false
                    // and the photo is retried.
                    if (dlnaController.stop()) {
                        ImageItem item = this.mWaitingAction.getImageItem();
                        String image_url = cm.makeThumbUrl(item, 4, usingHttpInMediaUrl, httpPortForMediaUrl, true);
                        String metaString = generateMetaString(item, false);
                        isActionValid = dlnaController.setAVTransportUri(image_url, metaString, false);
                    }

                    if (!isActionValid) {
                        // set command again if invalid parameter
                        this.resendAction();
                        return;
                    }

                    break;
            }
        }

        // Reached after every dispatched action, and also when nothing was pending.
        this.mWaitingAction = null;
    }

    /**
     * Queued command: item is set only for SHOWPHOTO and PLAY and seekPos only for SEEK, otherwise
     * they stay null and -1.
     */
    private class ActionMsg {
        private ActionType action;
        private ImageItem item = null;
        private int seekPos = -1;

        public ActionMsg(ActionType action) {
            this.action = action;
        }

        public ActionMsg(ActionType action, int seekPos) {
            this.action = action;
            this.seekPos = seekPos;
        }

        public ActionMsg(ActionType action, ImageItem item) {
            this.action = action;
            this.item = item;
        }

        public ActionType getAction() {
            return this.action;
        }

        public ImageItem getImageItem() {
            return this.item;
        }

        public int getSeekPos() {
            return this.seekPos;
        }
    }
}
