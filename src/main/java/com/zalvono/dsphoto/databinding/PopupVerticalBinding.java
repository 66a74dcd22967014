/*
 * Binds the popup_vertical layout: a RelativeLayout root with a ScrollView and a LinearLayout
 * named tracks, the same two ids the horizontal popup uses but without the arrows. bind looks up
 * scroller then tracks and throws with the first missing id's resource name.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PopupVerticalBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ScrollView scroller;

  public final LinearLayout tracks;

  private PopupVerticalBinding(RelativeLayout rootView, ScrollView scroller,
      LinearLayout tracks) {
    this.rootView = rootView;
    this.scroller = scroller;
    this.tracks = tracks;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PopupVerticalBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupVerticalBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupVerticalBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Control leaves this block either by return, with both views found, or by break, with id set
    // to the one that was missing.
    missingId: {
      id = R.id.scroller;
      ScrollView scroller = rootView.findViewById(id);
      if (scroller == null) {
        break missingId;
      }

      id = R.id.tracks;
      LinearLayout tracks = rootView.findViewById(id);
      if (tracks == null) {
        break missingId;
      }

      return new PopupVerticalBinding((RelativeLayout) rootView, scroller, tracks);
    }
    // getResourceName maps the int id back to its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
