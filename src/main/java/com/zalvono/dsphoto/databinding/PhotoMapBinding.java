/*
 * Gives typed access to the photo_map layout; only its LinearLayout root is held, so bind needs no
 * child lookups, just a null check and a cast.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PhotoMapBinding implements ViewBinding {
  private final LinearLayout rootView;

  private PhotoMapBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PhotoMapBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhotoMapBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here; the view joins parent solely when attachToParent is
    // true, and a null parent then throws.
    View root = inflater.inflate(R.layout.photo_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhotoMapBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PhotoMapBinding((LinearLayout) rootView);
  }
}
