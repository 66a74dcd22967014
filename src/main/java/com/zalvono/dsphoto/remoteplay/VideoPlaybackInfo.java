/*
 * Holds one playback status with its duration and position kept both as colon-separated text and
 * as an int. Each constructor takes one form and derives the other through stringToSec or
 * secToString.
 */
package com.zalvono.dsphoto.remoteplay;

import java.util.Locale;

public class VideoPlaybackInfo {

    public enum PlayStatus {
        PLAYING, PAUSE, STOPPED, LOADING, ERROR, IDLE, WAITING
    }

    private PlayStatus status;

    // Duration info.
    private String durationStr;
    private String positionStr;
    private int durationInt;
    private int positionInt;


    public VideoPlaybackInfo(PlayStatus status, String duration, String position) {
        this.status = status;
        durationStr = duration;
        positionStr = position;
        durationInt = stringToSec(duration);
        positionInt = stringToSec(position);
    }

    public VideoPlaybackInfo(PlayStatus status, int duration, int position) {
        this.status = status;
        durationInt = duration;
        positionInt = position;
        durationStr = secToString(duration);
        positionStr = secToString(position);
    }

    public PlayStatus getPlayStatus() { return status; }

    public String getDurationStr() {
        return durationStr;
    }

    public String getPositionStr() {
        return positionStr;
    }

    public int getDurationInt() {
        return durationInt;
    }

    public int getPositionInt() {
        return positionInt;
    }

    /**
     * Each colon-separated piece multiplies the running total by 60, so "01:02:03" gives 3723 and
     * "2:05" gives 125. Any non-numeric piece makes the result 0.
     */
    public static int stringToSec(String input) {
        int sec = 0;
        String pieces[] = input.split(":");
        try {
            for (int i = 0; i < pieces.length; ++i) {
                sec = sec * 60 + Integer.parseInt(pieces[i]);
            }
        } catch (NumberFormatException e) {
            sec = 0;
        }
        return sec;
    }

    /**
     * Splits the value into seconds, minutes and hours, each taken modulo 60, so 3723 gives
     * "01:02:03".
     */
    public static String secToString(int input) {
        int digit = 60;
        int pieces[] = new int[3];
        for (int i = 0; i < pieces.length; ++i) {
            pieces[i] = input % digit;
            input = input / digit;
        }
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", pieces[2], pieces[1], pieces[0]);
    }

}
