/*
 * Turns the upload_progress_item layout into an object with typed references to five views: an
 * icon, a progress bar, two percent texts and a title. inflate builds the views and adds them to
 * the parent only on request, then passes the root to bind. bind checks the five IDs in a fixed
 * order inside a labelled block. It returns a binding only if all five are found, and otherwise
 * throws for the first one that is missing.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class UploadProgressItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivUploadIcon;

  @NonNull
  public final ProgressBar progressbarUpload;

  @NonNull
  public final TextView tvPercentLabel;

  @NonNull
  public final TextView tvUploadPercent;

  @NonNull
  public final TextView tvUploadTitle;

  private UploadProgressItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivUploadIcon, @NonNull ProgressBar progressbarUpload,
      @NonNull TextView tvPercentLabel, @NonNull TextView tvUploadPercent,
      @NonNull TextView tvUploadTitle) {
    this.rootView = rootView;
    this.ivUploadIcon = ivUploadIcon;
    this.progressbarUpload = progressbarUpload;
    this.tvPercentLabel = tvPercentLabel;
    this.tvUploadPercent = tvUploadPercent;
    this.tvUploadTitle = tvUploadTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadProgressItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadProgressItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.upload_progress_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadProgressItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // The labelled block holds every lookup, so a single throw path below serves all five checks.
    // For example, if progressbar_upload is absent, the break leaves id set to that ID, and
    // tv_percent_label and later IDs are never looked up.
    missingId: {
      id = R.id.iv_upload_icon;
      ImageView ivUploadIcon = rootView.findViewById(id);
      if (ivUploadIcon == null) {
        break missingId;
      }

      id = R.id.progressbar_upload;
      ProgressBar progressbarUpload = rootView.findViewById(id);
      if (progressbarUpload == null) {
        break missingId;
      }

      id = R.id.tv_percent_label;
      TextView tvPercentLabel = rootView.findViewById(id);
      if (tvPercentLabel == null) {
        break missingId;
      }

      id = R.id.tv_upload_percent;
      TextView tvUploadPercent = rootView.findViewById(id);
      if (tvUploadPercent == null) {
        break missingId;
      }

      id = R.id.tv_upload_title;
      TextView tvUploadTitle = rootView.findViewById(id);
      if (tvUploadTitle == null) {
        break missingId;
      }

      // The constructor runs only after all five views are non-null, which keeps every @NonNull
      // field truthful.
      return new UploadProgressItemBinding((RelativeLayout) rootView, ivUploadIcon,
          progressbarUpload, tvPercentLabel, tvUploadPercent, tvUploadTitle);
    }
    // getResourceName turns the numeric ID into a readable package:type/name string, so the
    // message names the view that is missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(("Missing required view with ID: ").concat(missingId));
  }
}
