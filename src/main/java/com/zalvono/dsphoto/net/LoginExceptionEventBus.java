/*
 * Lazily builds a single EventBus, separate from the default instance, and hands it to every
 * caller, using double-checked locking on the volatile field.
 */
package com.zalvono.dsphoto.net;

import org.greenrobot.eventbus.EventBus;

public class LoginExceptionEventBus {
    static volatile EventBus alternativeEventBusInstance;

    public static EventBus getAlternativeEventBus() {
        if (alternativeEventBusInstance == null) {
            synchronized (EventBus.class) {
                if (alternativeEventBusInstance == null) {
                    alternativeEventBusInstance = new EventBus();
                }
            }
        }
        return alternativeEventBusInstance;
    }
}
