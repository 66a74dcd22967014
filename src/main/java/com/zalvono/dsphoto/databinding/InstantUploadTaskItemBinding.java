/*
 * Binds the instant_upload_task_item layout: a FrameLayout root with six children, namely a nested
 * FrameLayout, a LinearLayout, an ImageView, a ProgressBar and two TextViews. Both inflate
 * overloads inflate without attaching, optionally add the root to a parent, and then call bind.
 * bind resolves each ID in turn, throws on the first one missing, and only then calls the private
 * constructor. As a result, every field of a returned instance is non-null.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

/**
 * Binding class for the instant upload task item layout.
 */
public final class InstantUploadTaskItemBinding implements ViewBinding {
    /**
     * Exposed through getRoot as a FrameLayout; this is a separate object from iconBorder, which
     * bind finds by its own ID among the root's views.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout iconBorder;

    @NonNull
    public final LinearLayout iconView;

    @NonNull
    public final ImageView ivUploadIcon;

    @NonNull
    public final ProgressBar progressbarUpload;

    @NonNull
    public final TextView tvUploadDetail;

    @NonNull
    public final TextView tvUploadTitle;

    /**
     * Called only from bind, once all six children are known to be present; it performs no
     * validation of its own.
     */
    private InstantUploadTaskItemBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout iconBorder,
            @NonNull LinearLayout iconView,
            @NonNull ImageView ivUploadIcon,
            @NonNull ProgressBar progressbarUpload,
            @NonNull TextView tvUploadDetail,
            @NonNull TextView tvUploadTitle) {
        this.rootView = rootView;
        this.iconBorder = iconBorder;
        this.iconView = iconView;
        this.ivUploadIcon = ivUploadIcon;
        this.progressbarUpload = progressbarUpload;
        this.tvUploadDetail = tvUploadDetail;
        this.tvUploadTitle = tvUploadTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InstantUploadTaskItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root carries no container layout params, and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InstantUploadTaskItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always returns this layout's own root because attachToRoot is false; a
        // supplied parent only determines the root's layout params.
        View root = inflater.inflate(R.layout.instant_upload_task_item, parent, false);
        // attachToParent true with a null parent fails at addView, so callers asking to attach
        // must pass a container.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InstantUploadTaskItemBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so the shared exception message names the failing
        // resource; the first missing view in this order stops the method.
        int id = R.id.icon_border;
        FrameLayout iconBorder = rootView.findViewById(id);
        if (iconBorder == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.icon_view;
        LinearLayout iconView = rootView.findViewById(id);
        if (iconView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.iv_upload_icon;
        ImageView ivUploadIcon = rootView.findViewById(id);
        if (ivUploadIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.progressbar_upload;
        ProgressBar progressbarUpload = rootView.findViewById(id);
        if (progressbarUpload == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_upload_detail;
        TextView tvUploadDetail = rootView.findViewById(id);
        if (tvUploadDetail == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_upload_title;
        TextView tvUploadTitle = rootView.findViewById(id);
        if (tvUploadTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The cast requires the root to be a FrameLayout and throws ClassCastException otherwise.
        return new InstantUploadTaskItemBinding((FrameLayout) rootView,
                iconBorder,
                iconView,
                ivUploadIcon,
                progressbarUpload,
                tvUploadDetail,
                tvUploadTitle);
    }
}
