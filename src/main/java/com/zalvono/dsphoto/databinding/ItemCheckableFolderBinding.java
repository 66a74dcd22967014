/*
 * Binds the item_checkable_folder layout: a LinearLayout root with a CheckBox and two TextViews.
 * The inflate overloads inflate without attaching, optionally add the root to a parent, and hand
 * it to bind. bind looks up the three IDs in order and throws on the first one missing, so an
 * instance only ever holds non-null views.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

/**
 * Binding class for the item_checkable_folder layout.
 */
public final class ItemCheckableFolderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    /**
     * Reached only through bind after all three lookups succeed; it does not check its arguments.
     */
    private ItemCheckableFolderBinding(@NonNull LinearLayout rootView,
            @NonNull CheckBox checkbox,
            @NonNull TextView subtitle,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCheckableFolderBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root has no container layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCheckableFolderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the root itself is returned for bind; attaching a root to a
        // null parent would fail at addView.
        View root = inflater.inflate(R.layout.item_checkable_folder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCheckableFolderBinding bind(@NonNull View rootView) {
        // A missing view throws NullPointerException naming its resource; since the lookups run in
        // order, only the first absent ID is reported.
        int id = R.id.checkbox;
        CheckBox checkbox = rootView.findViewById(id);
        if (checkbox == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.subtitle;
        TextView subtitle = rootView.findViewById(id);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.title;
        TextView title = rootView.findViewById(id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Throws ClassCastException when the root is not a LinearLayout.
        return new ItemCheckableFolderBinding((LinearLayout) rootView, checkbox, subtitle, title);
    }
}
