/*
 * Holds the views of the photo_lightbox_tablet layout, whose root FrameLayout is exposed both
 * through getRoot and as lightboxContainer. The one-argument inflate delegates with no parent, and
 * every path ends in bind, which rejects a null root before casting it.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PhotoLightboxTabletBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout lightboxContainer;

  private PhotoLightboxTabletBinding(FrameLayout rootView,
      FrameLayout lightboxContainer) {
    this.rootView = rootView;
    this.lightboxContainer = lightboxContainer;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PhotoLightboxTabletBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhotoLightboxTabletBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photo_lightbox_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhotoLightboxTabletBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails with ClassCastException; no child lookup is done because the
    // container is the root itself.
    FrameLayout lightboxContainer = (FrameLayout) rootView;

    return new PhotoLightboxTabletBinding((FrameLayout) rootView, lightboxContainer);
  }
}
