/*
 * Binds the item_profile layout: a LinearLayout root holding two TextViews, a nested LinearLayout
 * and an ImageView. Both inflate overloads inflate without attaching, add the root to a parent
 * only on request, and finish in bind. bind finds each of the four views by ID and throws on the
 * first one missing, naming its resource. Only a complete set is passed to the private
 * constructor.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

/**
 * Binding class for the item_profile layout.
 */
public final class ItemProfileBinding implements ViewBinding {
    /**
     * A different object from profileLayout even though both are LinearLayouts; this one is
     * whatever view bind received, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView name;

    @NonNull
    public final LinearLayout profileLayout;

    @NonNull
    public final ImageView shortcut;

    @NonNull
    public final TextView value;

    /**
     * Only bind constructs instances, after every lookup has succeeded, so no checks are repeated
     * here.
     */
    private ItemProfileBinding(@NonNull LinearLayout rootView,
            @NonNull TextView name,
            @NonNull LinearLayout profileLayout,
            @NonNull ImageView shortcut,
            @NonNull TextView value) {
        this.rootView = rootView;
        this.name = name;
        this.profileLayout = profileLayout;
        this.shortcut = shortcut;
        this.value = value;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so no container layout params are applied and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, the inflater returns this layout's root and not the
        // parent, which keeps bind searching from the right view.
        View root = inflater.inflate(R.layout.item_profile, parent, false);
        // A true flag requires a non-null parent, since addView is called on it without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemProfileBinding bind(@NonNull View rootView) {
        // Lookups run in a fixed order with a reused id, so the exception names the first missing
        // view and stops there.
        int id = R.id.name;
        TextView name = rootView.findViewById(id);
        if (name == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.profile_layout;
        LinearLayout profileLayout = rootView.findViewById(id);
        if (profileLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.shortcut;
        ImageView shortcut = rootView.findViewById(id);
        if (shortcut == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.value;
        TextView value = rootView.findViewById(id);
        if (value == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // A root that is not a LinearLayout throws ClassCastException, even after all four
        // children were found.
        return new ItemProfileBinding((LinearLayout) rootView, name, profileLayout, shortcut, value);
    }
}
