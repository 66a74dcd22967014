/*
 * Holds the play button, PhotoDraweeView and play-control LinearLayout of the photo_large layout
 * beneath a RelativeLayout root. inflate creates the tree, and bind resolves the three ids in
 * order. It builds the holder only if all three exist and otherwise throws a NullPointerException
 * with the missing id's resource name.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

import me.relex.photodraweeview.PhotoDraweeView;

public final class PhotoLargeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ibtnPlay;

  @NonNull
  public final PhotoDraweeView photoView;

  @NonNull
  public final LinearLayout playControl;

  private PhotoLargeBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ImageView ibtnPlay, @NonNull final PhotoDraweeView photoView,
      @NonNull final LinearLayout playControl) {
    this.rootView = rootView;
    this.ibtnPlay = ibtnPlay;
    this.photoView = photoView;
    this.playControl = playControl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoLargeBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoLargeBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout params. attachToParent true with a null parent fails at
    // addView.
    final View root = inflater.inflate(R.layout.photo_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoLargeBinding bind(@NonNull final View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // Each step records its id before searching. If ibtn_play is found but photoView is not, id is
    // R.id.photoView at the break and play_control is never looked up.
    missingId: {
      id = R.id.ibtn_play;
      ImageView ibtnPlay = rootView.findViewById(id);
      if (ibtnPlay == null) {
        break missingId;
      }

      id = R.id.photoView;
      PhotoDraweeView photoView = rootView.findViewById(id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.play_control;
      LinearLayout playControl = rootView.findViewById(id);
      if (playControl == null) {
        break missingId;
      }

      // Reached only when all three views exist. A root that is not a RelativeLayout throws
      // ClassCastException.
      return new PhotoLargeBinding((RelativeLayout) rootView, ibtnPlay, photoView, playControl);
    }
    // Resolves the failing id to its entry name so the thrown message identifies which view the
    // layout lacks.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
