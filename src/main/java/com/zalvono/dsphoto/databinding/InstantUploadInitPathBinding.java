/*
 * Binds the instant-upload setup layout, exposing its album and folder controls, two status text
 * views, a config text view, three recovery radio buttons with their group, and two upload-option
 * check boxes. Callers inflate the layout or pass an existing view to bind, which looks up all
 * eleven children in a fixed order. The object is built only once every lookup succeeds. Otherwise
 * the first missing ID is reported in a NullPointerException and no binding is returned. Fields
 * are public and final, so callers read the views directly but cannot swap them.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class InstantUploadInitPathBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The album and folder change controls are FrameLayouts, not Buttons. bind fails with
   * ClassCastException if the layout puts a view that is not a FrameLayout under these IDs.
   */
  @NonNull
  public final FrameLayout btnChangeAlbum;

  @NonNull
  public final FrameLayout btnChangeFolder;

  @NonNull
  public final TextView config;

  @NonNull
  public final RadioButton rbFromNow;

  @NonNull
  public final RadioButton rbRestore;

  @NonNull
  public final RadioButton rbUploadAll;

  /**
   * The group and each radio button are looked up separately by ID; bind does not check how they
   * are nested.
   */
  @NonNull
  public final RadioGroup rgRecoverSettings;

  @NonNull
  public final TextView tvAlbum;

  @NonNull
  public final TextView tvLastUploadStat;

  @NonNull
  public final CheckBox uploadOnlyPhoto;

  @NonNull
  public final CheckBox uploadOnlyWifi;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private InstantUploadInitPathBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout btnChangeAlbum, @NonNull FrameLayout btnChangeFolder,
      @NonNull TextView config, @NonNull RadioButton rbFromNow, @NonNull RadioButton rbRestore,
      @NonNull RadioButton rbUploadAll, @NonNull RadioGroup rgRecoverSettings,
      @NonNull TextView tvAlbum, @NonNull TextView tvLastUploadStat,
      @NonNull CheckBox uploadOnlyPhoto, @NonNull CheckBox uploadOnlyWifi) {
    this.rootView = rootView;
    this.btnChangeAlbum = btnChangeAlbum;
    this.btnChangeFolder = btnChangeFolder;
    this.config = config;
    this.rbFromNow = rbFromNow;
    this.rbRestore = rbRestore;
    this.rbUploadAll = rbUploadAll;
    this.rgRecoverSettings = rgRecoverSettings;
    this.tvAlbum = tvAlbum;
    this.tvLastUploadStat = tvLastUploadStat;
    this.uploadOnlyPhoto = uploadOnlyPhoto;
    this.uploadOnlyWifi = uploadOnlyWifi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstantUploadInitPathBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstantUploadInitPathBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps this layout as the returned root. Attachment follows only when asked,
    // and then parent must not be null.
    View root = inflater.inflate(R.layout.instant_upload_init_path, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstantUploadInitPathBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and the first null ends the block. For example, with
    // rb_restore missing, the controls, config and rb_from_now are found; the break then leaves id
    // equal to R.id.rb_restore, and later views are never searched.
    missingId: {
      id = R.id.btn_change_album;
      FrameLayout btnChangeAlbum = rootView.findViewById(id);
      if (btnChangeAlbum == null) {
        break missingId;
      }

      id = R.id.btn_change_folder;
      FrameLayout btnChangeFolder = rootView.findViewById(id);
      if (btnChangeFolder == null) {
        break missingId;
      }

      id = R.id.config;
      TextView config = rootView.findViewById(id);
      if (config == null) {
        break missingId;
      }

      id = R.id.rb_from_now;
      RadioButton rbFromNow = rootView.findViewById(id);
      if (rbFromNow == null) {
        break missingId;
      }

      id = R.id.rb_restore;
      RadioButton rbRestore = rootView.findViewById(id);
      if (rbRestore == null) {
        break missingId;
      }

      id = R.id.rb_upload_all;
      RadioButton rbUploadAll = rootView.findViewById(id);
      if (rbUploadAll == null) {
        break missingId;
      }

      id = R.id.rg_recover_settings;
      RadioGroup rgRecoverSettings = rootView.findViewById(id);
      if (rgRecoverSettings == null) {
        break missingId;
      }

      id = R.id.tv_album;
      TextView tvAlbum = rootView.findViewById(id);
      if (tvAlbum == null) {
        break missingId;
      }

      id = R.id.tv_last_upload_stat;
      TextView tvLastUploadStat = rootView.findViewById(id);
      if (tvLastUploadStat == null) {
        break missingId;
      }

      id = R.id.upload_only_photo;
      CheckBox uploadOnlyPhoto = rootView.findViewById(id);
      if (uploadOnlyPhoto == null) {
        break missingId;
      }

      id = R.id.upload_only_wifi;
      CheckBox uploadOnlyWifi = rootView.findViewById(id);
      if (uploadOnlyWifi == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned non-null views. The root must also be a
      // LinearLayout for the cast to succeed.
      return new InstantUploadInitPathBinding((LinearLayout) rootView, btnChangeAlbum,
          btnChangeFolder, config, rbFromNow, rbRestore, rbUploadAll, rgRecoverSettings, tvAlbum,
          tvLastUploadStat, uploadOnlyPhoto, uploadOnlyWifi);
    }
    // Turns the failing numeric ID into its resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
