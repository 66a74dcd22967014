package com.zalvono.dsphoto.util.schedulers;

import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers of the TV screens: one instance for the app, handing I/O and the main thread on
 * to the app's {@link com.zalvono.dsphoto.util.SchedulerProvider}.
 */
public class SchedulerProvider implements BaseSchedulerProvider {
    private static SchedulerProvider INSTANCE;

    private SchedulerProvider() {
    }

    public static synchronized SchedulerProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchedulerProvider();
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @NonNull
    @Override
    public Scheduler io() {
        return com.zalvono.dsphoto.util.SchedulerProvider.io();
    }

    @NonNull
    @Override
    public Scheduler ui() {
        return com.zalvono.dsphoto.util.SchedulerProvider.ui();
    }
}
