/*
 * Abstract base for playback targets: each subclass names its kind and display name, shows a
 * photo, stops, and accepts a password it may ignore, as DlnaPlayer does.
 */
package com.zalvono.dsphoto.remoteplay;

import com.zalvono.dsphoto.ImageItem;

import java.io.Serializable;

public abstract class Player implements Serializable {

    public enum PlayerType {
        LOCAL, AIRPLAY, UPNP, CHROMECAST;
    }

    public abstract PlayerType getType();
    public abstract String getName();

    public abstract void showPhoto(ImageItem item);

    public abstract void stop();

    public abstract void setPassword(String password);

}
