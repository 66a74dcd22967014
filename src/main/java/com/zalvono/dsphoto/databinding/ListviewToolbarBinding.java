/*
 * Holds typed references to the list and progress bar in the listview_toolbar layout, whose root
 * is a RelativeLayout. Both inflate overloads end in bind. It looks up each child by id in a fixed
 * order and builds the holder only when both are found. Otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ListviewToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView profileList;

  @NonNull
  public final MaterialProgressBar progress;

  private ListviewToolbarBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ListView profileList, @NonNull final MaterialProgressBar progress) {
    this.rootView = rootView;
    this.profileList = profileList;
    this.progress = progress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewToolbarBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewToolbarBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater never attaches the view itself; the parent only supplies layout params. The
    // manual addView then requires a non-null parent whenever attachToParent is true.
    final View root = inflater.inflate(R.layout.listview_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewToolbarBinding bind(@NonNull final View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // Each lookup sets id before searching, so a break leaves id at the view that failed. For
    // example, if profile_list exists but progress does not, id is R.id.progress when the block
    // exits.
    missingId: {
      id = R.id.profile_list;
      ListView profileList = rootView.findViewById(id);
      if (profileList == null) {
        break missingId;
      }

      id = R.id.progress;
      MaterialProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. A root that is not a RelativeLayout throws
      // ClassCastException here.
      return new ListviewToolbarBinding((RelativeLayout) rootView, profileList, progress);
    }
    // Turns the numeric id into its resource entry name, so the message identifies the view by
    // name rather than by a bare integer.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
