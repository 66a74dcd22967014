/*
 * Event object with one int action code; the private constructor leaves contentChange as the only
 * way to create one, so action is always EVENT_CONTENT_CHANGE.
 */
package com.zalvono.dsphoto.event;

public class AlbumContentEvent {

    public static final int EVENT_CONTENT_CHANGE = 0;

    public int action() {
        return action;
    }

    private int action;

    private AlbumContentEvent(int action) {
        this.action = action;
    }

    public static AlbumContentEvent contentChange() {
        return new AlbumContentEvent(EVENT_CONTENT_CHANGE);
    }
}
