/*
 * Binds the instant_upload_task_header layout, whose FrameLayout root contains one TextView.
 * Inflation through either overload ends in bind, which looks up that view by ID, throws if it is
 * absent, and then builds the instance around the root and the child.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

/**
 * Binding class for the instant upload task header item layout.
 */
public final class InstantUploadTaskHeaderBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView sectionTitle;

    private InstantUploadTaskHeaderBinding(@NonNull FrameLayout rootView,
            @NonNull TextView sectionTitle) {
        this.rootView = rootView;
        this.sectionTitle = sectionTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Leaves the root without a parent and without container layout params.
     */
    @NonNull
    public static InstantUploadTaskHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InstantUploadTaskHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches through the inflater, so bind always receives this layout's root;
        // attaching, if requested, needs a non-null parent.
        View root = inflater.inflate(R.layout.instant_upload_task_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InstantUploadTaskHeaderBinding bind(@NonNull View rootView) {
        // The failure message includes the resource name from getResourceName, so a missing
        // section_title view is identifiable from the exception alone.
        int id = R.id.section_title;
        TextView sectionTitle = rootView.findViewById(id);
        if (sectionTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // A root that is not a FrameLayout fails with ClassCastException.
        return new InstantUploadTaskHeaderBinding((FrameLayout) rootView, sectionTitle);
    }
}
