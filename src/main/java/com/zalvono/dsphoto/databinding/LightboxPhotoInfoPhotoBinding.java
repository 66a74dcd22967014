/*
 * Binds the views of the lightbox_photo_info_photo layout to typed fields. The layout is a
 * TableLayout whose TextViews carry ids such as tv_name, tv_camera, tv_iso and tv_gps. inflate
 * builds the layout and hands its root to bind, which finds each TextView by id and throws on the
 * first one missing. The constructor only stores the results. The root table is reachable both
 * through getRoot and through layoutPhoto.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

/**
 * Every field is non-null, since bind is the only caller of the private constructor and builds
 * nothing when a lookup fails.
 */
public final class LightboxPhotoInfoPhotoBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  /**
   * The root itself, assigned by cast in bind, so it is the same object that getRoot returns.
   */
  @NonNull
  public final TableLayout layoutPhoto;

  @NonNull
  public final TextView tvAperature;

  @NonNull
  public final TextView tvCamera;

  @NonNull
  public final TextView tvCameraModel;

  @NonNull
  public final TextView tvExposure;

  @NonNull
  public final TextView tvGps;

  @NonNull
  public final TextView tvGpsTitle;

  @NonNull
  public final TextView tvIso;

  @NonNull
  public final TextView tvLabelSize;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvResolution;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvTakenTime;

  private LightboxPhotoInfoPhotoBinding(@NonNull TableLayout rootView,
      @NonNull TableLayout layoutPhoto, @NonNull TextView tvAperature, @NonNull TextView tvCamera,
      @NonNull TextView tvCameraModel, @NonNull TextView tvExposure, @NonNull TextView tvGps,
      @NonNull TextView tvGpsTitle, @NonNull TextView tvIso, @NonNull TextView tvLabelSize,
      @NonNull TextView tvName, @NonNull TextView tvResolution, @NonNull TextView tvSize,
      @NonNull TextView tvTakenTime) {
    this.rootView = rootView;
    this.layoutPhoto = layoutPhoto;
    this.tvAperature = tvAperature;
    this.tvCamera = tvCamera;
    this.tvCameraModel = tvCameraModel;
    this.tvExposure = tvExposure;
    this.tvGps = tvGps;
    this.tvGpsTitle = tvGpsTitle;
    this.tvIso = tvIso;
    this.tvLabelSize = tvLabelSize;
    this.tvName = tvName;
    this.tvResolution = tvResolution;
    this.tvSize = tvSize;
    this.tvTakenTime = tvTakenTime;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightboxPhotoInfoPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightboxPhotoInfoPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attach false so that the returned view is the table root rather than the
    // parent. A true attachToParent then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.lightbox_photo_info_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightboxPhotoInfoPhotoBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out with its id.
    int id;
    // Each missing TextView breaks out with id naming it. For example, a table lacking tv_iso
    // breaks after tv_aperature through tv_gps_title were found, with id == R.id.tv_iso.
    missingId: {
      // A root that is not a TableLayout fails here with ClassCastException, before any lookup,
      // rather than with the missing-view error.
      TableLayout layoutPhoto = (TableLayout) rootView;

      id = R.id.tv_aperature;
      TextView tvAperature = rootView.findViewById(id);
      if (tvAperature == null) {
        break missingId;
      }

      id = R.id.tv_camera;
      TextView tvCamera = rootView.findViewById(id);
      if (tvCamera == null) {
        break missingId;
      }

      id = R.id.tv_camera_model;
      TextView tvCameraModel = rootView.findViewById(id);
      if (tvCameraModel == null) {
        break missingId;
      }

      id = R.id.tv_exposure;
      TextView tvExposure = rootView.findViewById(id);
      if (tvExposure == null) {
        break missingId;
      }

      id = R.id.tv_gps;
      TextView tvGps = rootView.findViewById(id);
      if (tvGps == null) {
        break missingId;
      }

      id = R.id.tv_gps_title;
      TextView tvGpsTitle = rootView.findViewById(id);
      if (tvGpsTitle == null) {
        break missingId;
      }

      id = R.id.tv_iso;
      TextView tvIso = rootView.findViewById(id);
      if (tvIso == null) {
        break missingId;
      }

      id = R.id.tv_label_size;
      TextView tvLabelSize = rootView.findViewById(id);
      if (tvLabelSize == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_resolution;
      TextView tvResolution = rootView.findViewById(id);
      if (tvResolution == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = rootView.findViewById(id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_taken_time;
      TextView tvTakenTime = rootView.findViewById(id);
      if (tvTakenTime == null) {
        break missingId;
      }

      return new LightboxPhotoInfoPhotoBinding((TableLayout) rootView, layoutPhoto, tvAperature,
          tvCamera, tvCameraModel, tvExposure, tvGps, tvGpsTitle, tvIso, tvLabelSize, tvName,
          tvResolution, tvSize, tvTakenTime);
    }
    // id names the required view that was not found; getResourceName gives its full name for the
    // message, such as one ending in id/tv_iso.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
