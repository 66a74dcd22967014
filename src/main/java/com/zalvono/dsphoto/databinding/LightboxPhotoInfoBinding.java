/*
 * Binds the views of the lightbox_photo_info layout to typed public fields. The root is a
 * LinearLayout holding EditTexts, an ImageView, a RatingBar, three TagListViews, a
 * MesureScrollView and several containers and TextViews. The inflate overloads build the layout
 * and pass its root to bind, which checks each required child by id and throws on the first one
 * missing. ivIcon and layoutDetails are looked up without a check and may be null, so callers must
 * test them before use. layoutAll is the root itself rather than a child, so it and getRoot()
 * refer to the same object.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.lightbox.TagListView;
import com.zalvono.widget.MesureScrollView;
import com.zalvono.widget.RatingBar;

public final class LightboxPhotoInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etDescription;

  @NonNull
  public final EditText etTitle;

  /**
   * Null when the bound layout has no iv_icon view; bind accepts that case and stores whatever
   * findViewById returned.
   */
  @Nullable
  public final SimpleDraweeView ivIcon;

  @NonNull
  public final ImageView ivMap;

  /**
   * Same object as rootView, because bind fills it by casting the root rather than by an id
   * lookup.
   */
  @NonNull
  public final LinearLayout layoutAll;

  /**
   * Null when the bound layout has no layout_details view, handled the same way as ivIcon.
   */
  @Nullable
  public final LinearLayout layoutDetails;

  @NonNull
  public final RelativeLayout layoutGps;

  @NonNull
  public final LinearLayout layoutLoadingProgress;

  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final MesureScrollView layoutScrollview;

  @NonNull
  public final TextView lightboxEditTagGeneral;

  @NonNull
  public final TextView lightboxEditTagGeo;

  @NonNull
  public final LinearLayout mapFragment;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final LinearLayout tagLanearLayout;

  @NonNull
  public final TagListView tagListGeneral;

  @NonNull
  public final TagListView tagListLocation;

  @NonNull
  public final TagListView tagListPeople;

  @NonNull
  public final LinearLayout titleTagPeople;

  @NonNull
  public final TextView tvNoTagGeneral;

  @NonNull
  public final TextView tvNoTagLocation;

  @NonNull
  public final TextView tvNoTagPeople;

  /**
   * Called only from bind, after every required lookup has succeeded; the two nullable arguments
   * are stored as given.
   */
  private LightboxPhotoInfoBinding(@NonNull LinearLayout rootView, @NonNull EditText etDescription,
      @NonNull EditText etTitle, @Nullable SimpleDraweeView ivIcon, @NonNull ImageView ivMap,
      @NonNull LinearLayout layoutAll, @Nullable LinearLayout layoutDetails,
      @NonNull RelativeLayout layoutGps, @NonNull LinearLayout layoutLoadingProgress,
      @NonNull LinearLayout layoutMain, @NonNull MesureScrollView layoutScrollview,
      @NonNull TextView lightboxEditTagGeneral, @NonNull TextView lightboxEditTagGeo,
      @NonNull LinearLayout mapFragment, @NonNull RatingBar ratingBar,
      @NonNull LinearLayout tagLanearLayout, @NonNull TagListView tagListGeneral,
      @NonNull TagListView tagListLocation, @NonNull TagListView tagListPeople,
      @NonNull LinearLayout titleTagPeople, @NonNull TextView tvNoTagGeneral,
      @NonNull TextView tvNoTagLocation, @NonNull TextView tvNoTagPeople) {
    this.rootView = rootView;
    this.etDescription = etDescription;
    this.etTitle = etTitle;
    this.ivIcon = ivIcon;
    this.ivMap = ivMap;
    this.layoutAll = layoutAll;
    this.layoutDetails = layoutDetails;
    this.layoutGps = layoutGps;
    this.layoutLoadingProgress = layoutLoadingProgress;
    this.layoutMain = layoutMain;
    this.layoutScrollview = layoutScrollview;
    this.lightboxEditTagGeneral = lightboxEditTagGeneral;
    this.lightboxEditTagGeo = lightboxEditTagGeo;
    this.mapFragment = mapFragment;
    this.ratingBar = ratingBar;
    this.tagLanearLayout = tagLanearLayout;
    this.tagListGeneral = tagListGeneral;
    this.tagListLocation = tagListLocation;
    this.tagListPeople = tagListPeople;
    this.titleTagPeople = titleTagPeople;
    this.tvNoTagGeneral = tvNoTagGeneral;
    this.tvNoTagLocation = tvNoTagLocation;
    this.tvNoTagPeople = tvNoTagPeople;
  }

  /**
   * Returns the same LinearLayout that layoutAll holds.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightboxPhotoInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightboxPhotoInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that the returned view is the layout root rather than
    // the parent. Attaching happens through addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.lightbox_photo_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightboxPhotoInfoBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out with its id.
    // The icon and details views are optional and may be null.
    int id;
    // Lookups run in field order, and a failed required lookup breaks out with id still naming
    // that view. For example, a layout without et_title leaves id == R.id.et_title and skips the
    // constructor call.
    missingId: {
      id = R.id.et_description;
      EditText etDescription = rootView.findViewById(id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.et_title;
      EditText etTitle = rootView.findViewById(id);
      if (etTitle == null) {
        break missingId;
      }

      // id is reassigned here, but no break follows. A missing iv_icon therefore never reaches the
      // error path, and the next required lookup overwrites id before any break can use it.
      id = R.id.iv_icon;
      SimpleDraweeView ivIcon = rootView.findViewById(id);

      id = R.id.iv_map;
      ImageView ivMap = rootView.findViewById(id);
      if (ivMap == null) {
        break missingId;
      }

      // Cast rather than searched, so a root that is not a LinearLayout throws ClassCastException
      // here instead of the missing-view error.
      LinearLayout layoutAll = (LinearLayout) rootView;

      id = R.id.layout_details;
      // Like ivIcon, this is stored exactly as found, possibly null, with no break.
      LinearLayout layoutDetails = rootView.findViewById(id);

      id = R.id.layout_gps;
      RelativeLayout layoutGps = rootView.findViewById(id);
      if (layoutGps == null) {
        break missingId;
      }

      id = R.id.layout_loading_progress;
      LinearLayout layoutLoadingProgress = rootView.findViewById(id);
      if (layoutLoadingProgress == null) {
        break missingId;
      }

      id = R.id.layout_main;
      LinearLayout layoutMain = rootView.findViewById(id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.layout_scrollview;
      MesureScrollView layoutScrollview = rootView.findViewById(id);
      if (layoutScrollview == null) {
        break missingId;
      }

      id = R.id.lightbox_edit_tag_general;
      TextView lightboxEditTagGeneral = rootView.findViewById(id);
      if (lightboxEditTagGeneral == null) {
        break missingId;
      }

      id = R.id.lightbox_edit_tag_geo;
      TextView lightboxEditTagGeo = rootView.findViewById(id);
      if (lightboxEditTagGeo == null) {
        break missingId;
      }

      id = R.id.map_fragment;
      LinearLayout mapFragment = rootView.findViewById(id);
      if (mapFragment == null) {
        break missingId;
      }

      id = R.id.rating_bar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.tag_lanear_layout;
      LinearLayout tagLanearLayout = rootView.findViewById(id);
      if (tagLanearLayout == null) {
        break missingId;
      }

      id = R.id.tag_list_general;
      TagListView tagListGeneral = rootView.findViewById(id);
      if (tagListGeneral == null) {
        break missingId;
      }

      id = R.id.tag_list_location;
      TagListView tagListLocation = rootView.findViewById(id);
      if (tagListLocation == null) {
        break missingId;
      }

      id = R.id.tag_list_people;
      TagListView tagListPeople = rootView.findViewById(id);
      if (tagListPeople == null) {
        break missingId;
      }

      id = R.id.title_tag_people;
      LinearLayout titleTagPeople = rootView.findViewById(id);
      if (titleTagPeople == null) {
        break missingId;
      }

      id = R.id.tv_no_tag_general;
      TextView tvNoTagGeneral = rootView.findViewById(id);
      if (tvNoTagGeneral == null) {
        break missingId;
      }

      id = R.id.tv_no_tag_location;
      TextView tvNoTagLocation = rootView.findViewById(id);
      if (tvNoTagLocation == null) {
        break missingId;
      }

      id = R.id.tv_no_tag_people;
      TextView tvNoTagPeople = rootView.findViewById(id);
      if (tvNoTagPeople == null) {
        break missingId;
      }

      return new LightboxPhotoInfoBinding((LinearLayout) rootView, etDescription, etTitle, ivIcon,
          ivMap, layoutAll, layoutDetails, layoutGps, layoutLoadingProgress, layoutMain,
          layoutScrollview, lightboxEditTagGeneral, lightboxEditTagGeo, mapFragment, ratingBar,
          tagLanearLayout, tagListGeneral, tagListLocation, tagListPeople, titleTagPeople,
          tvNoTagGeneral, tvNoTagLocation, tvNoTagPeople);
    }
    // Reached only through a break. id then always holds a required view's id, never iv_icon or
    // layout_details, whose lookups cannot break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
