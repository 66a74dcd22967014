/*
 * Turns the instant_upload_recover_stat layout into an object holding typed references to its root
 * LinearLayout and seven child views. Callers either inflate the layout through one of the two
 * inflate overloads, both of which end in bind, or pass an already inflated view tree straight to
 * bind. bind looks up each view by ID and fails on the first one that is absent. Only after every
 * lookup succeeds does it call the private constructor, so each field of a returned instance is
 * non-null and belongs to the same tree.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

/**
 * Binding class for the instant upload recover stat layout.
 */
public final class InstantUploadRecoverStatBinding implements ViewBinding {
    /**
     * Exposed only through getRoot, which returns it as a LinearLayout; the cast at the end of
     * bind is what guarantees that type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView LoginUploadRecoverBtnCancel;

    @NonNull
    public final TextView LoginUploadRecoverBtnNext;

    @NonNull
    public final RadioButton rbFromNow;

    @NonNull
    public final RadioButton rbRestore;

    @NonNull
    public final RadioButton rbUploadAll;

    @NonNull
    public final RadioGroup rgRecoverSettings;

    @NonNull
    public final TextView tvLastUploadStat;

    /**
     * Private so that instances come only from bind, which has already null-checked every
     * argument; the constructor itself checks nothing.
     */
    private InstantUploadRecoverStatBinding(@NonNull LinearLayout rootView,
            @NonNull TextView LoginUploadRecoverBtnCancel,
            @NonNull TextView LoginUploadRecoverBtnNext,
            @NonNull RadioButton rbFromNow,
            @NonNull RadioButton rbRestore,
            @NonNull RadioButton rbUploadAll,
            @NonNull RadioGroup rgRecoverSettings,
            @NonNull TextView tvLastUploadStat) {
        this.rootView = rootView;
        this.LoginUploadRecoverBtnCancel = LoginUploadRecoverBtnCancel;
        this.LoginUploadRecoverBtnNext = LoginUploadRecoverBtnNext;
        this.rbFromNow = rbFromNow;
        this.rbRestore = rbRestore;
        this.rbUploadAll = rbUploadAll;
        this.rgRecoverSettings = rgRecoverSettings;
        this.tvLastUploadStat = tvLastUploadStat;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InstantUploadRecoverStatBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflated root gets no layout params from a container, and passing
        // false keeps the overload below from calling addView on that null parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InstantUploadRecoverStatBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach, so it always returns the layout's own root; with
        // attachToRoot true it would return the parent, and bind would then search from the wrong
        // view. A non-null parent here only supplies layout params for the root.
        View root = inflater.inflate(R.layout.instant_upload_recover_stat, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InstantUploadRecoverStatBinding bind(@NonNull View rootView) {
        // The single id variable is reused for every lookup so each failure message names the
        // resource that was missing; because the checks run in a fixed order, only the first
        // absent view is ever reported.
        int id = R.id.LoginUploadRecover_BtnCancel;
        TextView LoginUploadRecoverBtnCancel = rootView.findViewById(id);
        if (LoginUploadRecoverBtnCancel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.LoginUploadRecover_BtnNext;
        TextView LoginUploadRecoverBtnNext = rootView.findViewById(id);
        if (LoginUploadRecoverBtnNext == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.rb_from_now;
        RadioButton rbFromNow = rootView.findViewById(id);
        if (rbFromNow == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.rb_restore;
        RadioButton rbRestore = rootView.findViewById(id);
        if (rbRestore == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.rb_upload_all;
        RadioButton rbUploadAll = rootView.findViewById(id);
        if (rbUploadAll == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.rg_recover_settings;
        RadioGroup rgRecoverSettings = rootView.findViewById(id);
        if (rgRecoverSettings == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_last_upload_stat;
        TextView tvLastUploadStat = rootView.findViewById(id);
        if (tvLastUploadStat == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Throws ClassCastException if the root is not a LinearLayout, even when all seven IDs
        // were found; bind checks only IDs and root type, not which layout resource produced the
        // tree.
        return new InstantUploadRecoverStatBinding((LinearLayout) rootView,
                LoginUploadRecoverBtnCancel,
                LoginUploadRecoverBtnNext,
                rbFromNow,
                rbRestore,
                rbUploadAll,
                rgRecoverSettings,
                tvLastUploadStat);
    }
}
