/*
 * Wraps the custom_more layout, whose single view is an ImageView at the root, so the binding has
 * no child fields.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class CustomMoreBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private CustomMoreBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies only layout params for the root; it is added to parent afterwards only when
    // attachToParent is true, and must then be non-null.
    View root = inflater.inflate(R.layout.custom_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomMoreBinding bind(@NonNull View rootView) {
    // No child lookup runs, so this check makes a null root fail with a NullPointerException
    // naming rootView; a non-ImageView root fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CustomMoreBinding((ImageView) rootView);
  }
}
