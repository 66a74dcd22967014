/*
 * Wraps the model_view_setting_touch_zone_icon layout, which is a single ImageView root, so the
 * holder exposes only that view through getRoot. inflate creates it unattached and adds it to the
 * parent when asked. bind checks for null before casting.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class ModelViewSettingTouchZoneIconBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ModelViewSettingTouchZoneIconBinding(@NonNull final ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ModelViewSettingTouchZoneIconBinding inflate(@NonNull
      final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModelViewSettingTouchZoneIconBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only shapes layout params; attaching is done by addView below, which fails if
    // attachToParent is true and parent is null.
    final View root = inflater.inflate(R.layout.model_view_setting_touch_zone_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModelViewSettingTouchZoneIconBinding bind(@NonNull final View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than ImageView throws ClassCastException.
    return new ModelViewSettingTouchZoneIconBinding((ImageView) rootView);
  }
}
