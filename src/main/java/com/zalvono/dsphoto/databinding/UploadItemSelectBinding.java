/*
 * Binds upload_item_select under a FrameLayout root, exposing a FastScrollRecyclerView, two
 * LinearLayouts, a ProgressBar and a TextView. Both inflate overloads share one path: inflate
 * without attaching, optionally add to parent, then bind. bind finds all five children by id in
 * declaration order. If any is absent, it throws a NullPointerException naming the first absent
 * id, so a returned binding holds no null fields.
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

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.zalvono.dsphoto.R;

public final class UploadItemSelectBinding implements ViewBinding {
  /**
   * Root FrameLayout. The five public fields are views found inside it by id, not the root itself.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FastScrollRecyclerView gvCustom;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final LinearLayout layoutThumbnail;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvLoading;

  private UploadItemSelectBinding(@NonNull FrameLayout rootView,
      @NonNull FastScrollRecyclerView gvCustom, @NonNull LinearLayout layoutLoading,
      @NonNull LinearLayout layoutThumbnail, @NonNull ProgressBar progress,
      @NonNull TextView tvLoading) {
    this.rootView = rootView;
    this.gvCustom = gvCustom;
    this.layoutLoading = layoutLoading;
    this.layoutThumbnail = layoutThumbnail;
    this.progress = progress;
    this.tvLoading = tvLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadItemSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadItemSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params from parent without attaching it. A
    // true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.upload_item_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadItemSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Order matters only for the error: if both progress and tv_loading are absent, id is
      // R.id.progress when the block is left.
      id = R.id.gv_custom;
      FastScrollRecyclerView gvCustom = rootView.findViewById(id);
      if (gvCustom == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = rootView.findViewById(id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_thumbnail;
      LinearLayout layoutThumbnail = rootView.findViewById(id);
      if (layoutThumbnail == null) {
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

      // A root of another type throws ClassCastException here, after all lookups have passed.
      return new UploadItemSelectBinding((FrameLayout) rootView, gvCustom, layoutLoading,
          layoutThumbnail, progress, tvLoading);
    }
    // getResourceName gives a full name in the form "package:id/entry", which is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
