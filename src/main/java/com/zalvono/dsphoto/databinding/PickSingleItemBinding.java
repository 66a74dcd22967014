/*
 * Binds the pick_single_item layout: a LinearLayout root with an empty FrameLayout and a
 * MaterialProgressBar. bind looks up empty and then progress, and builds the holder only if both
 * exist; a missing one ends in a NullPointerException naming that id.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class PickSingleItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout empty;

  public final MaterialProgressBar progress;

  private PickSingleItemBinding(LinearLayout rootView, FrameLayout empty,
      MaterialProgressBar progress) {
    this.rootView = rootView;
    this.empty = empty;
    this.progress = progress;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PickSingleItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PickSingleItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pick_single_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PickSingleItemBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.empty;
      // findViewById searches the root and its descendants, so these views need not be direct
      // children.
      FrameLayout empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.progress;
      // Reached only when empty was found; if progress is absent, id now names progress in the
      // error.
      MaterialProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PickSingleItemBinding((LinearLayout) rootView, empty, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
