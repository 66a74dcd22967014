package com.zalvono.dsphoto;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps a tab widget only where the TabHost's context is an
 * Activity, and its TabSpec shadow makes no tab indicator; the tag editor's tabs live in a dialog
 * fragment, and the real TabHost then finds no tab widget. These shadows take their place and
 * implement nothing, so TabHost's and TabSpec's own code runs, as on a device.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
