/*
 * Wraps the instant_upload_recover_stat_for_dialog layout, giving typed access to its root
 * LinearLayout and seven children. The children have the same IDs and types as those used by
 * InstantUploadRecoverStatBinding, but they are inflated from a separate layout resource. Both
 * inflate overloads funnel into bind, which resolves each ID in order, throws on the first one
 * that is missing, and only then builds the instance. Since bind checks only IDs and the root
 * type, a tree from either recover-stat layout would pass it.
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
 * Binding class for the instant upload recover stat layout for dialog.
 */
public final class InstantUploadRecoverStatForDialogBinding implements ViewBinding {
    /**
     * Returned by getRoot as a LinearLayout; the cast in bind fixes this type, so a root of any
     * other class never reaches this field.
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
     * Reachable only from bind, after all seven lookups have succeeded; it stores the references
     * as given and does no checks of its own.
     */
    private InstantUploadRecoverStatForDialogBinding(@NonNull LinearLayout rootView,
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
    public static InstantUploadRecoverStatForDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the returned root has no container layout
        // params until a caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InstantUploadRecoverStatForDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the inflater hands back this layout's root rather than
        // the parent. Attaching is done manually below so that bind still searches from the
        // correct root.
        View root = inflater.inflate(R.layout.instant_upload_recover_stat_for_dialog, parent, false);
        // A true flag with a null parent fails at addView, so callers asking for attachment must
        // supply a container.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InstantUploadRecoverStatForDialogBinding bind(@NonNull View rootView) {
        // Each lookup overwrites id before it is used, so the exception built from
        // getResourceName(id) names the view that was actually missing; with several missing, the
        // earliest in this sequence wins.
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

        // The cast rejects any root that is not a LinearLayout with ClassCastException, even after
        // every child lookup succeeded.
        return new InstantUploadRecoverStatForDialogBinding((LinearLayout) rootView,
                LoginUploadRecoverBtnCancel,
                LoginUploadRecoverBtnNext,
                rbFromNow,
                rbRestore,
                rbUploadAll,
                rgRecoverSettings,
                tvLastUploadStat);
    }
}
