/*
 * Gathers sixteen views of the photo layout under its FrameLayout root: a thumbnail pager and
 * gallery, two PhotoDraweeViews, a toolbar, two progress bars, several containers, an image icon
 * and an included title section. inflate creates the tree, attaches it to the parent when asked,
 * and delegates to bind. bind looks up each id in turn and stops at the first absent one with a
 * NullPointerException naming it. The title section is wrapped in its own PhotoTitleBinding, and
 * rootLayout reuses the root itself.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;
import com.zalvono.widget.DpadControllGallery;
import com.zalvono.widget.HackyViewPager;

import me.relex.photodraweeview.PhotoDraweeView;

public final class PhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bgBottom;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FrameLayout controls;

  @NonNull
  public final HackyViewPager gThumbLarge;

  @NonNull
  public final DpadControllGallery gThumbSmall;

  @NonNull
  public final PhotoDraweeView ivSlide1;

  @NonNull
  public final PhotoDraweeView ivSlide2;

  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final FrameLayout photoRoot;

  /**
   * A nested holder built from the included photo_title view, not the view itself.
   */
  @NonNull
  public final PhotoTitleBinding photoTitle;

  @NonNull
  public final Toolbar phototoolbar;

  @NonNull
  public final ProgressBar progressLoadMore;

  @NonNull
  public final ProgressBar progressLoadThumb;

  @NonNull
  public final ImageView remotePlayIcon;

  /**
   * Same object as rootView, not a separately looked-up child.
   */
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final FrameLayout slideShowContainer;

  private PhotoBinding(@NonNull final FrameLayout rootView, @NonNull final ImageView bgBottom,
      @NonNull final FrameLayout contentFrame, @NonNull final FrameLayout controls,
      @NonNull final HackyViewPager gThumbLarge, @NonNull final DpadControllGallery gThumbSmall,
      @NonNull final PhotoDraweeView ivSlide1, @NonNull final PhotoDraweeView ivSlide2,
      @NonNull final RelativeLayout layoutMain, @NonNull final FrameLayout photoRoot,
      @NonNull final PhotoTitleBinding photoTitle, @NonNull final Toolbar phototoolbar,
      @NonNull final ProgressBar progressLoadMore, @NonNull final ProgressBar progressLoadThumb,
      @NonNull final ImageView remotePlayIcon, @NonNull final FrameLayout rootLayout,
      @NonNull final FrameLayout slideShowContainer) {
    this.rootView = rootView;
    this.bgBottom = bgBottom;
    this.contentFrame = contentFrame;
    this.controls = controls;
    this.gThumbLarge = gThumbLarge;
    this.gThumbSmall = gThumbSmall;
    this.ivSlide1 = ivSlide1;
    this.ivSlide2 = ivSlide2;
    this.layoutMain = layoutMain;
    this.photoRoot = photoRoot;
    this.photoTitle = photoTitle;
    this.phototoolbar = phototoolbar;
    this.progressLoadMore = progressLoadMore;
    this.progressLoadThumb = progressLoadThumb;
    this.remotePlayIcon = remotePlayIcon;
    this.rootLayout = rootLayout;
    this.slideShowContainer = slideShowContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Parent gives layout params only. The addView below requires a non-null parent when
    // attachToParent is true.
    final View root = inflater.inflate(R.layout.photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoBinding bind(@NonNull final View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // Lookups run in the order shown and each sets id first, so the exception names the earliest
    // absent view. For example, with phototoolbar missing, id is R.id.phototoolbar and
    // progress_load_more onward are never searched.
    missingId: {
      id = R.id.bg_bottom;
      ImageView bgBottom = rootView.findViewById(id);
      if (bgBottom == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = rootView.findViewById(id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.controls;
      FrameLayout controls = rootView.findViewById(id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.g_thumb_large;
      HackyViewPager gThumbLarge = rootView.findViewById(id);
      if (gThumbLarge == null) {
        break missingId;
      }

      id = R.id.g_thumb_small;
      DpadControllGallery gThumbSmall = rootView.findViewById(id);
      if (gThumbSmall == null) {
        break missingId;
      }

      id = R.id.iv_slide_1;
      PhotoDraweeView ivSlide1 = rootView.findViewById(id);
      if (ivSlide1 == null) {
        break missingId;
      }

      id = R.id.iv_slide_2;
      PhotoDraweeView ivSlide2 = rootView.findViewById(id);
      if (ivSlide2 == null) {
        break missingId;
      }

      id = R.id.layout_main;
      RelativeLayout layoutMain = rootView.findViewById(id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.photo_root;
      FrameLayout photoRoot = rootView.findViewById(id);
      if (photoRoot == null) {
        break missingId;
      }

      id = R.id.photo_title;
      // Fetched as a plain View because only its presence is checked here; the typed wrapper is
      // built on the next line.
      View photoTitle = rootView.findViewById(id);
      if (photoTitle == null) {
        break missingId;
      }
      // Any exception thrown while binding the included section propagates straight out of this
      // method rather than through the missingId path. Because it runs before the phototoolbar
      // lookup, it also pre-empts the later checks.
      PhotoTitleBinding binding_photoTitle = PhotoTitleBinding.bind(photoTitle);

      id = R.id.phototoolbar;
      Toolbar phototoolbar = rootView.findViewById(id);
      if (phototoolbar == null) {
        break missingId;
      }

      id = R.id.progress_load_more;
      ProgressBar progressLoadMore = rootView.findViewById(id);
      if (progressLoadMore == null) {
        break missingId;
      }

      id = R.id.progress_load_thumb;
      ProgressBar progressLoadThumb = rootView.findViewById(id);
      if (progressLoadThumb == null) {
        break missingId;
      }

      id = R.id.remote_play_icon;
      ImageView remotePlayIcon = rootView.findViewById(id);
      if (remotePlayIcon == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so its position between two lookups does not change
      // which ids are checked.
      final FrameLayout rootLayout = (FrameLayout) rootView;

      id = R.id.slide_show_container;
      FrameLayout slideShowContainer = rootView.findViewById(id);
      if (slideShowContainer == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. The root cast throws ClassCastException if
      // the root is not a FrameLayout.
      return new PhotoBinding((FrameLayout) rootView, bgBottom, contentFrame, controls, gThumbLarge,
          gThumbSmall, ivSlide1, ivSlide2, layoutMain, photoRoot, binding_photoTitle, phototoolbar,
          progressLoadMore, progressLoadThumb, remotePlayIcon, rootLayout, slideShowContainer);
    }
    // Converts the failing id to its resource name for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
