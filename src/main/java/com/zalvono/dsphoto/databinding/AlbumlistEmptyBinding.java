/*
 * Binds the album list's empty-state layout: a RelativeLayout root that holds an iv_empty image.
 * bind needs only that one lookup and uses the root view itself for layoutEmpty.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class AlbumlistEmptyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found with findViewById, which searches the root and its descendants.
   */
  @NonNull
  public final ImageView ivEmpty;

  /**
   * The same object as rootView, because bind passes the cast root as both arguments.
   */
  @NonNull
  public final RelativeLayout layoutEmpty;

  private AlbumlistEmptyBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivEmpty,
      @NonNull RelativeLayout layoutEmpty) {
    this.rootView = rootView;
    this.ivEmpty = ivEmpty;
    this.layoutEmpty = layoutEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumlistEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumlistEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.albumlist_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumlistEmptyBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block so its resource ID can be reported.
    int id;
    // iv_empty is the only child looked up, so it is the only ID this method can report as
    // missing.
    missingId: {
      id = R.id.iv_empty;
      ImageView ivEmpty = rootView.findViewById(id);
      if (ivEmpty == null) {
        break missingId;
      }

      // layoutEmpty is the root view itself, so no lookup is needed; the cast throws
      // ClassCastException if the root is not a RelativeLayout, as when AlbumlistBinding passes in
      // a different container type.
      RelativeLayout layoutEmpty = (RelativeLayout) rootView;

      return new AlbumlistEmptyBinding((RelativeLayout) rootView, ivEmpty, layoutEmpty);
    }
    // Reached only when iv_empty is absent, so the message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
