/*
 * Binds the views of the lightbox_photo_info_video layout, a TableLayout root with seven TextViews
 * whose ids start with tv_video_, to typed fields. inflate builds the layout and passes its root
 * to bind, which looks up each TextView by id and throws on the first one missing. The root table
 * is exposed both by getRoot and by layoutVideo.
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
 * Built only through bind, so all fields are non-null and final.
 */
public final class LightboxPhotoInfoVideoBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  /**
   * The root itself, filled by a cast in bind rather than an id lookup, and identical to
   * getRoot().
   */
  @NonNull
  public final TableLayout layoutVideo;

  @NonNull
  public final TextView tvVideoContainer;

  @NonNull
  public final TextView tvVideoDate;

  @NonNull
  public final TextView tvVideoDuration;

  @NonNull
  public final TextView tvVideoGps;

  @NonNull
  public final TextView tvVideoName;

  @NonNull
  public final TextView tvVideoResolution;

  @NonNull
  public final TextView tvVideoSize;

  private LightboxPhotoInfoVideoBinding(@NonNull TableLayout rootView,
      @NonNull TableLayout layoutVideo, @NonNull TextView tvVideoContainer,
      @NonNull TextView tvVideoDate, @NonNull TextView tvVideoDuration,
      @NonNull TextView tvVideoGps, @NonNull TextView tvVideoName,
      @NonNull TextView tvVideoResolution, @NonNull TextView tvVideoSize) {
    this.rootView = rootView;
    this.layoutVideo = layoutVideo;
    this.tvVideoContainer = tvVideoContainer;
    this.tvVideoDate = tvVideoDate;
    this.tvVideoDuration = tvVideoDuration;
    this.tvVideoGps = tvVideoGps;
    this.tvVideoName = tvVideoName;
    this.tvVideoResolution = tvVideoResolution;
    this.tvVideoSize = tvVideoSize;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightboxPhotoInfoVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightboxPhotoInfoVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attach false so that the returned view is the layout root that bind casts.
    // When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.lightbox_photo_info_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightboxPhotoInfoVideoBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out with its id.
    int id;
    // Lookups run in field order, and a missing view breaks out with id set to it. For example,
    // without tv_video_gps the first three succeed and id ends as R.id.tv_video_gps.
    missingId: {
      // A root that is not a TableLayout throws ClassCastException here, before any id lookup.
      TableLayout layoutVideo = (TableLayout) rootView;

      id = R.id.tv_video_container;
      TextView tvVideoContainer = rootView.findViewById(id);
      if (tvVideoContainer == null) {
        break missingId;
      }

      id = R.id.tv_video_date;
      TextView tvVideoDate = rootView.findViewById(id);
      if (tvVideoDate == null) {
        break missingId;
      }

      id = R.id.tv_video_duration;
      TextView tvVideoDuration = rootView.findViewById(id);
      if (tvVideoDuration == null) {
        break missingId;
      }

      id = R.id.tv_video_gps;
      TextView tvVideoGps = rootView.findViewById(id);
      if (tvVideoGps == null) {
        break missingId;
      }

      id = R.id.tv_video_name;
      TextView tvVideoName = rootView.findViewById(id);
      if (tvVideoName == null) {
        break missingId;
      }

      id = R.id.tv_video_resolution;
      TextView tvVideoResolution = rootView.findViewById(id);
      if (tvVideoResolution == null) {
        break missingId;
      }

      id = R.id.tv_video_size;
      TextView tvVideoSize = rootView.findViewById(id);
      if (tvVideoSize == null) {
        break missingId;
      }

      return new LightboxPhotoInfoVideoBinding((TableLayout) rootView, layoutVideo,
          tvVideoContainer, tvVideoDate, tvVideoDuration, tvVideoGps, tvVideoName,
          tvVideoResolution, tvVideoSize);
    }
    // Reached only by a break; the full resource name of the failed id goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
