/*
 * Holds two independent pending URLs, one for the slide show and one for AirPlay, each with its
 * own getter, setter and reset.
 */
package com.zalvono.dsphoto.remoteplay;

public class DownloadHelper {

    /**
     * Both start empty and the reset methods return them to that state; the setters store any
     * value, including null.
     */
    private String waitingUrlForSlideShow = "";
    private String waitingUrlForAirPlay = "";

    public DownloadHelper() {}

    public String getWaitingUrlForSlidShow() {
        return this.waitingUrlForSlideShow;
    }

    public void setWaitingUrlForSlideShow(String url) {
        this.waitingUrlForSlideShow = url;
    }

    public String getWaitingUrlForAirPlay() {
        return this.waitingUrlForAirPlay;
    }

    public void setWaitingUrlForAirPlay(String url) {
        this.waitingUrlForAirPlay = url;
    }

    public void resetWaitingUrlForAirPlay() {
        this.waitingUrlForAirPlay = "";
    }

    public void resetWaitingUrlForSlideShow() {
        this.waitingUrlForSlideShow = "";
    }
}
