/*
 * Wraps a layout whose root is itself a ListView, exposed through both getRoot and timelineList.
 * inflate produces the view and delegates to bind, which rejects null and casts the root instead
 * of searching its children.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class TimelineGridBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  /**
   * Always the same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final ListView timelineList;

  private TimelineGridBinding(@NonNull ListView rootView, @NonNull ListView timelineList) {
    this.rootView = rootView;
    this.timelineList = timelineList;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimelineGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.timeline_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineGridBinding bind(@NonNull View rootView) {
    // Checked explicitly because the annotation does not prevent a null at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ListView throws ClassCastException here.
    ListView timelineList = (ListView) rootView;

    return new TimelineGridBinding((ListView) rootView, timelineList);
  }
}
