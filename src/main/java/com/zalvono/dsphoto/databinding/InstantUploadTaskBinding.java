/*
 * Binds the instant_upload_task layout: a LinearLayout root holding two ImageViews, two TextViews,
 * a RelativeLayout and a ListView. Both inflate overloads end in bind, and bind may also be called
 * directly on a tree that is already inflated. bind resolves the six IDs in a fixed order and
 * throws NullPointerException, naming the resource, at the first one it cannot find. Only a
 * complete set reaches the private constructor, so every public field of an instance is non-null.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

/**
 * Binding class for the instant upload task layout.
 */
public final class InstantUploadTaskBinding implements ViewBinding {
    /**
     * Typed as LinearLayout because bind casts the root to that class before constructing; getRoot
     * returns it unchanged.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView hintArrow;

    @NonNull
    public final TextView hintArrowCaption;

    @NonNull
    public final TextView instantUploadCompleted;

    @NonNull
    public final ImageView ivEmpty;

    @NonNull
    public final RelativeLayout layoutEmpty;

    @NonNull
    public final ListView taskList;

    /**
     * Only bind calls this, and only after every lookup succeeded, so no argument is re-checked
     * here.
     */
    private InstantUploadTaskBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView hintArrow,
            @NonNull TextView hintArrowCaption,
            @NonNull TextView instantUploadCompleted,
            @NonNull ImageView ivEmpty,
            @NonNull RelativeLayout layoutEmpty,
            @NonNull ListView taskList) {
        this.rootView = rootView;
        this.hintArrow = hintArrow;
        this.hintArrowCaption = hintArrowCaption;
        this.instantUploadCompleted = instantUploadCompleted;
        this.ivEmpty = ivEmpty;
        this.layoutEmpty = layoutEmpty;
        this.taskList = taskList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InstantUploadTaskBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means no container layout params are applied to the root, and false avoids
        // calling addView on null.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InstantUploadTaskBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so it always returns the layout's own root; any parent
        // given only shapes the root's layout params.
        View root = inflater.inflate(R.layout.instant_upload_task, parent, false);
        // Attaching by hand requires a non-null parent, and happens before bind, so a missing view
        // still throws after the root has already been added.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InstantUploadTaskBinding bind(@NonNull View rootView) {
        // The lookup order decides which missing view is reported, because the first null aborts
        // the method before the rest are tried.
        int id = R.id.hint_arrow;
        ImageView hintArrow = rootView.findViewById(id);
        if (hintArrow == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.hint_arrow_caption;
        TextView hintArrowCaption = rootView.findViewById(id);
        if (hintArrowCaption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.instant_upload_completed;
        TextView instantUploadCompleted = rootView.findViewById(id);
        if (instantUploadCompleted == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.iv_empty;
        ImageView ivEmpty = rootView.findViewById(id);
        if (ivEmpty == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.layout_empty;
        RelativeLayout layoutEmpty = rootView.findViewById(id);
        if (layoutEmpty == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.task_list;
        ListView taskList = rootView.findViewById(id);
        if (taskList == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // A root that is not a LinearLayout throws ClassCastException here, after all six children
        // were found.
        return new InstantUploadTaskBinding((LinearLayout) rootView,
                hintArrow,
                hintArrowCaption,
                instantUploadCompleted,
                ivEmpty,
                layoutEmpty,
                taskList);
    }
}
