/*
 * Binds the albumlist_loading layout, whose root LinearLayout also serves as layoutLoading, plus a
 * ProgressBar and a TextView found by ID. Callers build it through inflate, which ends in bind.
 * AlbumlistNoFastScrollBinding also calls bind directly on a view it found inside its own layout.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class AlbumlistLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView: bind takes it from the root instead of looking it up.
   */
  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvLoading;

  /**
   * Private, so instances come only from bind.
   */
  private AlbumlistLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutLoading, @NonNull ProgressBar progress,
      @NonNull TextView tvLoading) {
    this.rootView = rootView;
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
  public static AlbumlistLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumlistLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's root, then attaches it by
    // hand if asked; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.albumlist_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumlistLoadingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // No ID check here, since the root itself is used. A root that is not a LinearLayout
      // therefore throws ClassCastException before either child is searched for.
      LinearLayout layoutLoading = (LinearLayout) rootView;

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

      return new AlbumlistLoadingBinding((LinearLayout) rootView, layoutLoading, progress,
          tvLoading);
    }
    // id is only ever set to progress or tv_loading, so the message names one of those two, never
    // the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
