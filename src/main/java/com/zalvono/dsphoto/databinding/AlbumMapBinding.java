/*
 * Ties the album_map layout to four typed fields: a map container, a loading row, its progress bar
 * and its text. inflate builds R.layout.album_map and passes the tree to bind, which finds each
 * view by ID and throws on the first one absent.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class AlbumMapBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout albumMap;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvLoading;

  private AlbumMapBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout albumMap,
      @NonNull LinearLayout layoutLoading, @NonNull ProgressBar progress,
      @NonNull TextView tvLoading) {
    this.rootView = rootView;
    this.albumMap = albumMap;
    this.layoutLoading = layoutLoading;
    this.progress = progress;
    this.tvLoading = tvLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the returned view stays the album_map root; attaching,
    // when asked for, happens afterwards through addView.
    View root = inflater.inflate(R.layout.album_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumMapBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block so its resource ID can be reported.
    int id;
    missingId: {
      id = R.id.album_map;
      FrameLayout albumMap = rootView.findViewById(id);
      if (albumMap == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = rootView.findViewById(id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = rootView.findViewById(id);
      if (tvLoading == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root even after all four children were found.
      return new AlbumMapBinding((LinearLayout) rootView, albumMap, layoutLoading, progress,
          tvLoading);
    }
    // Reached only through a break, with id still holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
