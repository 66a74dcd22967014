/*
 * Binds the photo_title layout: a RelativeLayout root holding a LinearLayout title area and two
 * TextViews. bind looks each child up by id in a fixed order and builds the holder only when all
 * three are found; otherwise it throws with the resource name of the first missing id.
 * PhototoolbarBinding reuses this bind on its nested title view.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PhotoTitleBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final LinearLayout layoutTitle;

  public final TextView tvPhotoIndex;

  public final TextView tvPhotoShowtitle;

  private PhotoTitleBinding(RelativeLayout rootView, LinearLayout layoutTitle,
      TextView tvPhotoIndex, TextView tvPhotoShowtitle) {
    this.rootView = rootView;
    this.layoutTitle = layoutTitle;
    this.tvPhotoIndex = tvPhotoIndex;
    this.tvPhotoShowtitle = tvPhotoShowtitle;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PhotoTitleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhotoTitleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photo_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhotoTitleBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The block ends in return, so the code after it runs only when a lookup breaks out.
    missingId: {
      id = R.id.layout_title;
      LinearLayout layoutTitle = rootView.findViewById(id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.tv_photo_index;
      TextView tvPhotoIndex = rootView.findViewById(id);
      if (tvPhotoIndex == null) {
        break missingId;
      }

      id = R.id.tv_photo_showtitle;
      TextView tvPhotoShowtitle = rootView.findViewById(id);
      if (tvPhotoShowtitle == null) {
        break missingId;
      }

      // The root cast assumes a RelativeLayout; another type throws ClassCastException after all
      // lookups have succeeded.
      return new PhotoTitleBinding((RelativeLayout) rootView, layoutTitle, tvPhotoIndex,
          tvPhotoShowtitle);
    }
    // getResourceName turns the int id into a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
