/*
 * Sends UPnP AVTransport and RenderingControl actions to one renderer through a jupnp
 * ControlPoint. Every action method looks up the needed service on mDevice, builds a jupnp action
 * callback and hands it to the control point, so setDevice must be called before any of them.
 * Results arrive later inside the callbacks, not through return values, and a boolean result only
 * says whether the action was handed off. Pause, play, seek, stop and position queries report
 * through the PlayStatusCallback from setPlayStatusCallback, which must be set before they
 * complete. Two actions chain further work: a successful setAVTransportUri starts play, and a
 * successful getTransportState starts getPositionInfo.
 */
package com.zalvono.dsphoto.remoteplay;

import android.text.TextUtils;

import com.zalvono.SynoLog;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceId;
import org.jupnp.support.avtransport.callback.GetMediaInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.support.renderingcontrol.callback.SetMute;
import org.jupnp.support.renderingcontrol.callback.SetVolume;

public class DlnaController {
    private static final String LOG_TAG = "DlnaController";

    /**
     * Service ids looked up with ServiceId.valueOf; a renderer without the matching service makes
     * the action methods return null, false or -1 without sending anything.
     */
    private static final String AV_TRANSPORT = "AVTransport";
    private static final String RENDERING_CONTROL = "RenderingControl";

    /**
     * DlnaPlayer sends this text as the metadata argument when it cannot build DIDL-Lite metadata
     * for an item.
     */
    public static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    /**
     * Target renderer; null until setDevice is called, and each action method dereferences it.
     */
    private Device mDevice;
    private ControlPoint mControlPoint;
    /**
     * Receiver of results; the pause, play, seek, stop and position callbacks call it without a
     * null check, so it must be set before those actions finish.
     */
    private PlayStatusCallback mCallback;

    /**
     * Implemented by DlnaPlayer: onActionFailure follows a failed pause, play, seek or stop,
     * onActionPerformed names the action that succeeded, and updateRemotePlayPosInfo receives
     * either a fresh status or null when the position query failed.
     */
    public interface PlayStatusCallback {
        void onActionFailure();

        void onActionPerformed(DlnaPlayer.ActionType type);

        void updateRemotePlayPosInfo(VideoPlaybackInfo info);
    }

    public void setDevice(Device device) {
        this.mDevice = device;
    }

    public DlnaController(ControlPoint controlPoint) {
        this.mControlPoint = controlPoint;
    }

    public void setPlayStatusCallback(PlayStatusCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Parses the MaxValue string from getVolumeDbRange: a null or empty string gives 100, a value
     * such as "80" gives 80, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getMaxVolumeValue() {
        String maxValue = getVolumeDbRange("MaxValue");
        return TextUtils.isEmpty(maxValue) ? 100 : Integer.parseInt(maxValue);
    }

    public String getMediaDuration() {
        Service AVTransportService = mDevice.findService(ServiceId.valueOf(AV_TRANSPORT));
        if (AVTransportService == null) {
            return null;
        }
        GetMediaInfo getMediaInfo = new GetMediaInfo(AVTransportService) {
            @Override
            public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
                invocation.getAction();
                mediaInfo.getMediaDuration();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                defaultMsg.getBytes();
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                invocation.getAction();
            }
        };
        // The control point runs the invocation and calls the overridden methods once the renderer
        // answers, so the value returned here does not depend on the reply.
        mControlPoint.execute(getMediaInfo);
        return null;
    }

    /**
     * Same as getMaxVolumeValue but reads MinValue and falls back to 0.
     */
    public int getMinVolumeValue() {
        String minValue = getVolumeDbRange("MinValue");
        return TextUtils.isEmpty(minValue) ? 0 : Integer.parseInt(minValue);
    }

    public String getMute() {
        Service RenderingControlService = mDevice.findService(ServiceId.valueOf(RENDERING_CONTROL));
        if (RenderingControlService == null) {
            return null;
        }
        final Action getMute = RenderingControlService.getAction("GetMute");
        if (getMute == null) {
            return null;
        }
        ActionInvocation actionInvocation = new ActionInvocation(getMute);
        // RenderingControl actions address instance 0, the default one, and the Master channel,
        // the renderer's overall output; getVolumeDbRange sends the same pair.
        actionInvocation.setInput("InstanceID", "0");
        actionInvocation.setInput("Channel", "Master");

        ActionCallback getGetMyCallback = new ActionCallback(actionInvocation) {
            @Override
            public void success(ActionInvocation success) {
                getMute.getOutputArgument("CurrentMute");
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        };
        mControlPoint.execute(getGetMyCallback);
        return null;
    }

    /**
     * Asks the renderer for its current position; playStatus is not queried here but carried in
     * from getTransportState and combined with the reply.
     */
    public String getPositionInfo(final VideoPlaybackInfo.PlayStatus playStatus) {
        Service AVTransportService = mDevice.findService(ServiceId.valueOf(AV_TRANSPORT));
        if (AVTransportService == null) {
            return null;
        }
        final Action getPositionInfo = AVTransportService.getAction("GetPositionInfo");
        if (getPositionInfo == null) {
            return null;
        }
        ActionInvocation actionInvocation = new ActionInvocation(getPositionInfo);
        actionInvocation.setInput("InstanceID", "0");

        ActionCallback getGetMyCallback = new ActionCallback(actionInvocation) {
            @Override
            public void success(ActionInvocation success) {
                // Both outputs are AVTransport time strings; for example RelTime "0:01:05" and
                // TrackDuration "0:03:00" become VideoPlaybackInfo(playStatus, "0:03:00",
                // "0:01:05"), with the duration before the position.
                String relTime = (String) success.getOutput("RelTime").getValue();
                String trackDuration = (String) success.getOutput("TrackDuration").getValue();
                mCallback.updateRemotePlayPosInfo(new VideoPlaybackInfo(playStatus, trackDuration, relTime));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // Reporting null lets DlnaPlayer still send a pending action or schedule the next
                // poll even though no position came back.
                SynoLog.e(LOG_TAG, invocation.getFailure().getMessage());
                mCallback.updateRemotePlayPosInfo(null);
            }
        };
        mControlPoint.execute(getGetMyCallback);
        return null;
    }

    /**
     * One poll round: this action reads the transport state, then its success starts
     * getPositionInfo, so each round costs two requests and ends in updateRemotePlayPosInfo.
     */
    public String getTransportState() {
        Service AVTransportService = mDevice.findService(ServiceId.valueOf(AV_TRANSPORT));
        if (AVTransportService == null) {
            return null;
        }
        GetTransportInfo getTransportState = new GetTransportInfo(AVTransportService) {
            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // Failure here only logs, so mCallback hears nothing for this round and DlnaPlayer
                // schedules no further poll from it.
                SynoLog.e(LOG_TAG, invocation.getFailure().getMessage());
            }

            @Override
            public void success(ActionInvocation invocation) {
                // Reads the raw CurrentTransportState output, for example "PLAYING" or
                // "PAUSED_PLAYBACK", and maps it with getPlayStatusByStr.
                String state = (String) invocation.getOutput("CurrentTransportState").getValue();
                VideoPlaybackInfo.PlayStatus stateEnum = getPlayStatusByStr(state);
                getPositionInfo(stateEnum);
            }
        };
        mControlPoint.execute(getTransportState);
        return null;
    }

    public int getVoice() {
        Service RenderingControlService = mDevice.findService(ServiceId.valueOf(RENDERING_CONTROL));
        if (RenderingControlService == null) {
            return -1;
        }
        GetVolume getMyCallback = new GetVolume(RenderingControlService) {
            @Override
            public void success(ActionInvocation success) {
                super.success(success);
            }

            @Override
            public void received(ActionInvocation invocation, int currentVolume) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        };
        mControlPoint.execute(getMyCallback);
        return 0;
    }

    /**
     * argument names the output to read, such as "MaxValue" or "MinValue" from the volume bound
     * getters; null comes back when the renderer has no RenderingControl service or no
     * GetVolumeDBRange action.
     */
    public String getVolumeDbRange(final String argument) {
        Service RenderingControlService = mDevice.findService(ServiceId.valueOf(RENDERING_CONTROL));
        if (RenderingControlService == null) {
            return null;
        }
        final Action getVolumeDbRange = RenderingControlService.getAction("GetVolumeDBRange");
        if (getVolumeDbRange == null) {
            return null;
        }
        ActionInvocation actionInvocation = new ActionInvocation(getVolumeDbRange);
        actionInvocation.setInput("InstanceID", "0");
        actionInvocation.setInput("Channel", "Master");
        ActionCallback getMyCallback = new ActionCallback(actionInvocation) {
            @Override
            public void success(ActionInvocation success) {
                getVolumeDbRange.getOutputArgument(argument);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        };
        mControlPoint.execute(getMyCallback);
        return null;
    }

    /**
     * true means the Pause action was handed to the control point, not that the renderer paused;
     * the outcome arrives as onActionPerformed(PAUSE) or onActionFailure.
     */
    public boolean pause() {
        Service AVTransportService = mDevice.findService(ServiceId.valueOf(AV_TRANSPORT));
        if (AVTransportService == null) {
            return false;
        }
        Pause pauseAction = new Pause(AVTransportService) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                SynoLog.e(LOG_TAG, invocation.getFailure().getMessage());
                mCallback.onActionFailure();
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                mCallback.onActionPerformed(DlnaPlayer.ActionType.PAUSE);
            }
        };
        mControlPoint.execute(pauseAction);
        return true;
    }

    /**
     * Loads URI with MetaString as its metadata and, on success, immediately calls play(isVideo),
     * so one call both loads and starts the item and finally reports PLAY or SHOWPHOTO. A missing
     * AVTransport service or an IllegalArgumentException while building the action returns false,
     * which DlnaPlayer treats as a reason to retry.
     */
    public boolean setAVTransportUri(final String URI, final String MetaString, final boolean isVideo) {
        mDevice.getServices();
        Service AVTransportService = mDevice.findService(ServiceId.valueOf(AV_TRANSPORT));
        if (AVTransportService == null) {
            return false;
        }
        try {
            SetAVTransportURI setAVTransportURI = new SetAVTransportURI(AVTransportService, URI, MetaString) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    // A failed load only logs, so neither play nor any callback to mCallback
                    // follows.
                    SynoLog.e(LOG_TAG, invocation.getFailure().getMessage());
                }

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    play(isVideo);
                }
            };
            mControlPoint.execute(setAVTransportURI);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public boolean play(final boolean isVideo) {
        mDevice.getServices();
        Service AVTransportService = mDevice.findService(ServiceId.valueOf(AV_TRANSPORT));
        if (AVTransportService == null) {
            return false;
        }
        // "1" is the AVTransport Play speed argument, meaning normal speed.
        Play playAction = new Play(AVTransportService, "1") {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                SynoLog.e(LOG_TAG, invocation.getFailure().getMessage());
                mCallback.onActionFailure();
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                invocation.getAction();
                // isVideo picks the reported type: DlnaPlayer starts status polling after PLAY but
                // has no case for SHOWPHOTO.
                if (isVideo) {
                    mCallback.onActionPerformed(DlnaPlayer.ActionType.PLAY);
                } else {
                    mCallback.onActionPerformed(DlnaPlayer.ActionType.SHOWPHOTO);
                }
            }
        };
        mControlPoint.execute(playAction);
        return true;
    }

    /**
     * target is passed to jupnp's Seek as its time target; DlnaPlayer builds it with
     * VideoPlaybackInfo.secToString.
     */
    public boolean seek(String target) {
        Service AVTransportService = mDevice.findService(ServiceId.valueOf(AV_TRANSPORT));
        if (AVTransportService == null) {
            return false;
        }
        Seek seekAction = new Seek(AVTransportService, target) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                defaultMsg.getBytes();
                mCallback.onActionFailure();
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                invocation.getAction();
                mCallback.onActionPerformed(DlnaPlayer.ActionType.SEEK);
            }
        };
        mControlPoint.execute(seekAction);
        return true;
    }

    public boolean setMute(String desiredMute) {
        Service RenderingControlService = mDevice.findService(ServiceId.valueOf(RENDERING_CONTROL));
        if (RenderingControlService == null) {
            return false;
        }

        SetMute setMyCallback = new SetMute(RenderingControlService,
                "1".equals(desiredMute) || Boolean.parseBoolean(desiredMute)) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                defaultMsg.getBytes();
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                invocation.getAction();
            }
        };
        mControlPoint.execute(setMyCallback);
        return true;
    }

    public boolean setVoice(int desiredVolume) {
        Service RenderingControlService = mDevice.findService(ServiceId.valueOf(RENDERING_CONTROL));
        if (RenderingControlService == null) {
            return false;
        }

        // desiredVolume is sent as given, so callers choose a value within the range from
        // getMinVolumeValue and getMaxVolumeValue.
        SetVolume setMyCallback = new SetVolume(RenderingControlService, desiredVolume) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                defaultMsg.getBytes();
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                invocation.getAction();
            }
        };
        mControlPoint.execute(setMyCallback);
        return true;
    }

    /**
     * DlnaPlayer also calls this before loading a photo; true only means the Stop action was
     * handed off, and the IllegalArgumentException branch returns false just like a missing
     * service.
     */
    public boolean stop() {
        Service AVTransportService = mDevice.findService(ServiceId.valueOf(AV_TRANSPORT));
        if (AVTransportService == null) {
            return false;
        }
        try {
            Stop stopAction = new Stop(AVTransportService) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    SynoLog.e(LOG_TAG, invocation.getFailure().getMessage());
                    mCallback.onActionFailure();
                }

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    invocation.getAction();
                    // STOP makes DlnaPlayer mark playback stopped and end polling unless another
                    // action is pending.
                    mCallback.onActionPerformed(DlnaPlayer.ActionType.STOP);
                }
            };
            mControlPoint.execute(stopAction);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Matches by substring in a fixed order, so "PAUSED_PLAYBACK" becomes PAUSE, "TRANSITIONING"
     * becomes LOADING, and "STOPPED", "NO_MEDIA_PRESENT" or any unknown state becomes STOPPED;
     * substring must not be null.
     */
    private VideoPlaybackInfo.PlayStatus getPlayStatusByStr(String substring) {
        if (substring.contains("PLAYING")) {
            return VideoPlaybackInfo.PlayStatus.PLAYING;
        } else if (substring.contains("PAUSED")) {
            return VideoPlaybackInfo.PlayStatus.PAUSE;
        } else if (substring.contains("TRANSITIONING")) {
            return VideoPlaybackInfo.PlayStatus.LOADING;
        } else {
            return VideoPlaybackInfo.PlayStatus.STOPPED;
        }
    }
}
