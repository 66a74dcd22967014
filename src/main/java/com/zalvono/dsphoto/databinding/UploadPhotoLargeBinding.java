/*
 * Turns the upload_photo_large layout into an object with typed fields. Both inflate overloads
 * build the view tree and pass its root to bind. bind finds the play-button image and the zoomable
 * photo view by ID and keeps them together with the root. The root must be a RelativeLayout
 * because bind casts it. If either child is missing, bind throws a NullPointerException that names
 * the ID it could not find.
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

import com.zalvono.dsphoto.MyImageViewTouch;
import com.zalvono.dsphoto.R;

public final class UploadPhotoLargeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ibtnPlay;

  @NonNull
  public final MyImageViewTouch ivtPhoto;

  private UploadPhotoLargeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ibtnPlay,
      @NonNull MyImageViewTouch ivtPhoto) {
    this.rootView = rootView;
    this.ibtnPlay = ibtnPlay;
    this.ivtPhoto = ivtPhoto;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadPhotoLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadPhotoLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach here, so it returns the inflated root itself and parent
    // only supplies layout params. When asked to attach, inflate returns the parent instead, and
    // bind would then search the wrong view.
    View root = inflater.inflate(R.layout.upload_photo_large, parent, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, and then parent must be non-null or addView
      // fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadPhotoLargeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.ibtn_play;
      ImageView ibtnPlay = rootView.findViewById(id);
      if (ibtnPlay == null) {
        break missingId;
      }

      id = R.id.ivt_photo;
      MyImageViewTouch ivtPhoto = rootView.findViewById(id);
      if (ivtPhoto == null) {
        break missingId;
      }

      return new UploadPhotoLargeBinding((RelativeLayout) rootView, ibtnPlay,
          ivtPhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(("Missing required view with ID: ").concat(missingId));
  }
}
