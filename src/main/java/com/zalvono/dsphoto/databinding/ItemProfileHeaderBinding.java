/*
 * Binds the item_profile_header layout, whose root is itself the only view exposed. Unlike the
 * other bindings, bind does no ID lookup: it null-checks and casts the given view, then stores
 * that same object as both the root and profileHeader.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

import java.util.Objects;

/**
 * Binding class for the item_profile_header layout.
 */
public final class ItemProfileHeaderBinding implements ViewBinding {
    /**
     * Holds the same object as profileHeader.
     */
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView profileHeader;

    private ItemProfileHeaderBinding(@NonNull TextView rootView,
            @NonNull TextView profileHeader) {
        this.rootView = rootView;
        this.profileHeader = profileHeader;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach, leaving the root without container layout
     * params.
     */
    @NonNull
    public static ItemProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the TextView root itself, which is what
        // bind expects; attaching requires a non-null parent.
        View root = inflater.inflate(R.layout.item_profile_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemProfileHeaderBinding bind(@NonNull View rootView) {
        // The root view IS the profile_header TextView
        TextView profileHeader = (TextView) Objects.requireNonNull(rootView, "rootView");
        // A null argument throws NullPointerException with the message "rootView", and a view that
        // is not a TextView throws ClassCastException. No ID is checked, so any TextView is
        // accepted.
        return new ItemProfileHeaderBinding(profileHeader, profileHeader);
    }
}
