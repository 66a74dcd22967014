/*
 * Binds the lightbox layout: a LinearLayout root with a LightboxPageIndicator, three ImageViews
 * and an androidx ViewPager. The inflate overloads inflate without attaching, add the root to a
 * parent only when asked, and call bind. bind resolves the five IDs in a fixed order, throws
 * NullPointerException naming the first missing resource, and only then builds the instance. This
 * means every field it holds is non-null.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.lightbox.LightboxPageIndicator;

/**
 * Binding class for the lightbox layout.
 */
public final class LightboxBinding implements ViewBinding {
    /**
     * Returned by getRoot as a LinearLayout; the cast in bind is what enforces that type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LightboxPageIndicator indicator;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView lightboxNextPhoto;

    @NonNull
    public final ViewPager lightboxPager;

    @NonNull
    public final ImageView lightboxPrevPhoto;

    /**
     * Private and called only from bind after all five lookups succeed; it stores the references
     * without checking them.
     */
    private LightboxBinding(@NonNull LinearLayout rootView,
            @NonNull LightboxPageIndicator indicator,
            @NonNull ImageView ivClose,
            @NonNull ImageView lightboxNextPhoto,
            @NonNull ViewPager lightboxPager,
            @NonNull ImageView lightboxPrevPhoto) {
        this.rootView = rootView;
        this.indicator = indicator;
        this.ivClose = ivClose;
        this.lightboxNextPhoto = lightboxNextPhoto;
        this.lightboxPager = lightboxPager;
        this.lightboxPrevPhoto = lightboxPrevPhoto;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LightboxBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attaching, so the root has no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LightboxBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so it returns the lightbox root rather than the parent; a
        // parent, when given, only supplies layout params.
        View root = inflater.inflate(R.layout.lightbox, parent, false);
        // Requesting attachment with a null parent fails at addView, so a container must be
        // provided in that case.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LightboxBinding bind(@NonNull View rootView) {
        // The project's LightboxPageIndicator class must be the type found under this ID; the
        // assignment from findViewById is a cast, so any other view type fails with
        // ClassCastException.
        int id = R.id.indicator;
        LightboxPageIndicator indicator = rootView.findViewById(id);
        if (indicator == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.iv_close;
        ImageView ivClose = rootView.findViewById(id);
        if (ivClose == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.lightbox_next_photo;
        ImageView lightboxNextPhoto = rootView.findViewById(id);
        if (lightboxNextPhoto == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The view found under lightbox_pager must be an androidx ViewPager; like the indicator
        // lookup, the assignment is a cast, and a mismatched type throws ClassCastException.
        id = R.id.lightbox_pager;
        ViewPager lightboxPager = rootView.findViewById(id);
        if (lightboxPager == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.lightbox_prev_photo;
        ImageView lightboxPrevPhoto = rootView.findViewById(id);
        if (lightboxPrevPhoto == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Throws ClassCastException when the root is not a LinearLayout, after all five children
        // were found.
        return new LightboxBinding((LinearLayout) rootView,
                indicator,
                ivClose,
                lightboxNextPhoto,
                lightboxPager,
                lightboxPrevPhoto);
    }
}
