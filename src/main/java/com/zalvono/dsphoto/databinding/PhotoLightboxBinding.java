/*
 * Turns the photo_lightbox layout into a typed holder whose root FrameLayout is reachable both
 * through getRoot and as lightboxContainer. Both inflate overloads end in bind, which rejects a
 * null root and casts it once.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PhotoLightboxBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout lightboxContainer;

  private PhotoLightboxBinding(FrameLayout rootView,
      FrameLayout lightboxContainer) {
    this.rootView = rootView;
    this.lightboxContainer = lightboxContainer;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PhotoLightboxBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhotoLightboxBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout params without attaching; the view is added below
    // only on request, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.photo_lightbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhotoLightboxBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout lightboxContainer = (FrameLayout) rootView;

    return new PhotoLightboxBinding((FrameLayout) rootView, lightboxContainer);
  }
}
