/*
 * Binds the geo-tag layout, giving typed access to the remove-tag text view, the map container and
 * the root. Callers inflate the layout or pass an existing view to bind. bind finds both children
 * by ID in order and throws with the name of the first one missing.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class GeoTagFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnRemoveGeoTag;

  /**
   * Same object as rootView; it is set from the root rather than found by ID.
   */
  @NonNull
  public final LinearLayout geoFragment;

  @NonNull
  public final LinearLayout geoTagMapFragment;

  private GeoTagFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView btnRemoveGeoTag,
      @NonNull LinearLayout geoFragment, @NonNull LinearLayout geoTagMapFragment) {
    this.rootView = rootView;
    this.btnRemoveGeoTag = btnRemoveGeoTag;
    this.geoFragment = geoFragment;
    this.geoTagMapFragment = geoTagMapFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeoTagFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeoTagFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here and attaches afterwards only if asked, so the returned root is the
    // inflated layout. Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.geo_tag_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeoTagFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_remove_geo_tag;
      TextView btnRemoveGeoTag = rootView.findViewById(id);
      if (btnRemoveGeoTag == null) {
        break missingId;
      }

      LinearLayout geoFragment = (LinearLayout) rootView;

      id = R.id.geo_tag_map_fragment;
      // This container must itself be a LinearLayout. A view of another type under this ID fails
      // with ClassCastException on the assignment.
      LinearLayout geoTagMapFragment = rootView.findViewById(id);
      if (geoTagMapFragment == null) {
        break missingId;
      }

      return new GeoTagFragmentBinding((LinearLayout) rootView, btnRemoveGeoTag, geoFragment,
          geoTagMapFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
