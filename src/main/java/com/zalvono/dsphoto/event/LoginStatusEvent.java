/*
 * Event object with one int action code; contentChange's counterpart here is statusChange, so
 * action is always EVENT_STATUS_CHANGE.
 */
package com.zalvono.dsphoto.event;

public class LoginStatusEvent {

    public static final int EVENT_STATUS_CHANGE = 0;

    public int action() {
        return action;
    }

    private int action;

    private LoginStatusEvent(int action) {
        this.action = action;
    }

    public static LoginStatusEvent statusChange() {
        return new LoginStatusEvent(EVENT_STATUS_CHANGE);
    }
}
