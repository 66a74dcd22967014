/*
 * Binds upload_photo, a RelativeLayout root holding three ImageViews and a TextView. Either
 * inflate overload goes through bind, which looks up each child by id and throws a
 * NullPointerException naming the first absent id. The constructor therefore only ever receives
 * non-null views.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class UploadPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ibtnPlay;

  @NonNull
  public final ImageView ivtBorder;

  @NonNull
  public final ImageView ivtPhoto;

  @NonNull
  public final TextView tvNum;

  private UploadPhotoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ibtnPlay,
      @NonNull ImageView ivtBorder, @NonNull ImageView ivtPhoto, @NonNull TextView tvNum) {
    this.rootView = rootView;
    this.ibtnPlay = ibtnPlay;
    this.ivtBorder = ivtBorder;
    this.ivtPhoto = ivtPhoto;
    this.tvNum = tvNum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with parent for layout params but not attached by the inflater. When
    // attachment is requested it happens through addView, so parent cannot be null then.
    View root = inflater.inflate(R.layout.upload_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadPhotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked in the order ibtn_play, ivt_border, ivt_photo, tv_num. If only ivt_photo is
      // missing, the first two lookups succeed and id is left at R.id.ivt_photo.
      id = R.id.ibtn_play;
      ImageView ibtnPlay = rootView.findViewById(id);
      if (ibtnPlay == null) {
        break missingId;
      }

      id = R.id.ivt_border;
      ImageView ivtBorder = rootView.findViewById(id);
      if (ivtBorder == null) {
        break missingId;
      }

      id = R.id.ivt_photo;
      ImageView ivtPhoto = rootView.findViewById(id);
      if (ivtPhoto == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = rootView.findViewById(id);
      if (tvNum == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException after all four lookups
      // succeed.
      return new UploadPhotoBinding((RelativeLayout) rootView, ibtnPlay, ivtBorder, ivtPhoto,
          tvNum);
    }
    // Resolves the stored id to its resource name for the message. Nothing is returned on this
    // path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
