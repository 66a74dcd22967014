package com.zalvono.dsphoto;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's finishAffinity finishes only the activity that calls it; on a device every
 * activity of the task's affinity goes (the app logs out this way). This notes the call so that
 * AppHost finishes the rest of its stack too.
 */
@Implements(Activity.class)
public class ShadowTaskActivity extends ShadowActivity {
    private boolean mAffinityFinished;

    @Implementation
    @Override
    protected void finishAffinity() {
        super.finishAffinity();
        mAffinityFinished = true;
    }

    /** Whether finishAffinity was called since the last time this was asked. */
    boolean takeAffinityFinished() {
        boolean finished = mAffinityFinished;
        mAffinityFinished = false;
        return finished;
    }
}
