/*
 * Wraps an inflated timeline_row layout, whose root must be a LinearLayout, and keeps direct
 * references to its TwoWayView and two TextViews. Both inflate overloads end in bind, which looks
 * up each child once by id, so callers need no further findViewById calls.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

import org.lucasr.twowayview.TwoWayView;

public final class TimelineRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TwoWayView gUpload;

  @NonNull
  public final TextView tail;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, after every child has been found non-null.
   */
  private TimelineRowBinding(@NonNull LinearLayout rootView, @NonNull TwoWayView gUpload,
      @NonNull TextView tail, @NonNull TextView title) {
    this.rootView = rootView;
    this.gUpload = gUpload;
    this.tail = tail;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimelineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater size the root from parent's layout
    // params. Attaching happens below instead, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.timeline_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.g_upload;
      TwoWayView gUpload = rootView.findViewById(id);
      if (gUpload == null) {
        break missingId;
      }

      id = R.id.tail;
      TextView tail = rootView.findViewById(id);
      if (tail == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, not with the
      // missing-view message.
      return new TimelineRowBinding((LinearLayout) rootView, gUpload, tail, title);
    }
    // If tail is absent, id still holds R.id.tail, so the message names that entry, ending in
    // ":id/tail".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
