/*
 * Binds the upload layout: two EditTexts, a TwoWayView and two TextViews found by id under a
 * LinearLayout root. Inflation always goes through bind, which checks the children in a fixed
 * order and throws on the first one absent, so a returned binding has every field set.
 * layoutScrollview is not looked up at all. It is the root view cast, so it and getRoot() are one
 * object.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

import org.lucasr.twowayview.TwoWayView;

public final class UploadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etDescription;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final TwoWayView gUpload;

  /**
   * Same object as rootView, taken from the root rather than by id.
   */
  @NonNull
  public final LinearLayout layoutScrollview;

  @NonNull
  public final TextView tvAlbumPhotoNum;

  @NonNull
  public final TextView tvChooseUploadAlbum;

  private UploadBinding(@NonNull LinearLayout rootView, @NonNull EditText etDescription,
      @NonNull EditText etTitle, @NonNull TwoWayView gUpload,
      @NonNull LinearLayout layoutScrollview, @NonNull TextView tvAlbumPhotoNum,
      @NonNull TextView tvChooseUploadAlbum) {
    this.rootView = rootView;
    this.etDescription = etDescription;
    this.etTitle = etTitle;
    this.gUpload = gUpload;
    this.layoutScrollview = layoutScrollview;
    this.tvAlbumPhotoNum = tvAlbumPhotoNum;
    this.tvChooseUploadAlbum = tvChooseUploadAlbum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets parent only for layout params. A caller that passes attachToParent true
    // with a null parent gets a NullPointerException from addView.
    View root = inflater.inflate(R.layout.upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order, so if both et_title and tv_album_photo_num are absent, the
      // message names only et_title.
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

      id = R.id.g_upload;
      TwoWayView gUpload = rootView.findViewById(id);
      if (gUpload == null) {
        break missingId;
      }

      // There is no lookup and no change to id here, so a later failure still reports the next id.
      // A root that is not a LinearLayout throws ClassCastException at this line.
      LinearLayout layoutScrollview = (LinearLayout) rootView;

      id = R.id.tv_album_photo_num;
      TextView tvAlbumPhotoNum = rootView.findViewById(id);
      if (tvAlbumPhotoNum == null) {
        break missingId;
      }

      id = R.id.tv_choose_upload_album;
      TextView tvChooseUploadAlbum = rootView.findViewById(id);
      if (tvChooseUploadAlbum == null) {
        break missingId;
      }

      return new UploadBinding((LinearLayout) rootView, etDescription, etTitle, gUpload,
          layoutScrollview, tvAlbumPhotoNum, tvChooseUploadAlbum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
