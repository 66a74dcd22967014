/*
 * Connects the release-space activity's views and click handler to their layout IDs at
 * construction and clears them again in unbind.
 */
package com.zalvono.dsphoto.instantupload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsphoto.R;

public class IUReleaseSpaceActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which marks the bindings as cleared.
     */
    private IUReleaseSpaceActivity target;

    private View releaseSpaceButton;

    @UiThread
    public IUReleaseSpaceActivity_ViewBinding(IUReleaseSpaceActivity target)
    {
        // Without an explicit source, views are looked up in the activity's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IUReleaseSpaceActivity_ViewBinding(final IUReleaseSpaceActivity target, View source)
    {
        this.target = target;

        // Each lookup throws, naming the field or method, if the ID is absent from the layout.
        target.tvDescriptionArea = Utils.findRequiredViewAsType(source, R.id.tv_description_area, "field 'tvDescriptionArea'", TextView.class);
        target.functionArea = Utils.findRequiredView(source, R.id.function_area, "field 'functionArea'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_backup_folder_list, "field 'recyclerView'", RecyclerView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.tv_release_space_btn, "method 'onClickReleaseSpace'");
        releaseSpaceButton = view;
        // The debouncing listener ignores rapid repeat taps, so one tap opens one confirmation
        // dialog.
        releaseSpaceButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickReleaseSpace();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        IUReleaseSpaceActivity target = this.target;
        if (target == null) {
            // A second unbind fails instead of clearing twice.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvDescriptionArea = null;
        target.functionArea = null;
        target.recyclerView = null;

        // Removing the listener drops the button's reference to the activity.
        releaseSpaceButton.setOnClickListener(null);
        releaseSpaceButton = null;
    }
}
