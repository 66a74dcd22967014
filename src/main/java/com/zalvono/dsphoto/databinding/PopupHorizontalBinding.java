/*
 * Binds the popup_horizontal layout: a RelativeLayout root with up and down arrow images, a
 * ScrollView and a LinearLayout named tracks. bind looks up arrow_down, arrow_up, scroller and
 * tracks in that order, stopping at the first missing one and throwing with its resource name, so
 * only one absent view is reported even if several are missing.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PopupHorizontalBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ImageView arrowDown;

  public final ImageView arrowUp;

  public final ScrollView scroller;

  public final LinearLayout tracks;

  private PopupHorizontalBinding(RelativeLayout rootView, ImageView arrowDown,
      ImageView arrowUp, ScrollView scroller, LinearLayout tracks) {
    this.rootView = rootView;
    this.arrowDown = arrowDown;
    this.arrowUp = arrowUp;
    this.scroller = scroller;
    this.tracks = tracks;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PopupHorizontalBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupHorizontalBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the view is added to parent after inflating; parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.popup_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupHorizontalBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The order of the four lookups decides which id is named when more than one is missing: with
    // both arrows absent, the message names arrow_down.
    missingId: {
      id = R.id.arrow_down;
      ImageView arrowDown = rootView.findViewById(id);
      if (arrowDown == null) {
        break missingId;
      }

      id = R.id.arrow_up;
      ImageView arrowUp = rootView.findViewById(id);
      if (arrowUp == null) {
        break missingId;
      }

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

      // Constructed only after all four lookups returned non-null, so no field of the holder is
      // ever null.
      return new PopupHorizontalBinding((RelativeLayout) rootView, arrowDown, arrowUp, scroller,
          tracks);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
