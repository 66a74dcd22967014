/*
 * Looks up four PhotoActivity views by id under a source view and stores them in the activity's
 * fields, then sets them back to null on unbind. The one-argument constructor uses the window's
 * decor view as the source, so the activity's layout must already be set.
 */
package com.zalvono.dsphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PhotoActivity_ViewBinding implements Unbinder {
    private PhotoActivity target;

    @UiThread
    public PhotoActivity_ViewBinding(PhotoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhotoActivity_ViewBinding(PhotoActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is not found, and the quoted text names the field in that
        // error.
        target.rootLayout = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
        target.controlsLayout = Utils.findRequiredView(source, R.id.controls, "field 'controlsLayout'");
        target.slideshowPanel = Utils.findRequiredView(source, R.id.slide_show_container, "field 'slideshowPanel'");
        target.normalPanel = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'normalPanel'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any second unbind call throw above.
        this.target = null;

        target.rootLayout = null;
        target.controlsLayout = null;
        target.slideshowPanel = null;
        target.normalPanel = null;
    }
}
