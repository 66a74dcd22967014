/*
 * Holds typed references to the views of the album_info layout so callers can use them without
 * their own lookups. Either inflate method builds the tree from R.layout.album_info and hands it
 * to bind, which can also take an existing tree. bind finds fifteen child views by ID, wraps the
 * button_container subtree in OkCancelFooterBinding, and passes everything to the private
 * constructor. A layout change that drops or renames an ID fails at bind time with a
 * NullPointerException that names the first absent view.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;

public final class AlbumInfoBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout btnChangePassword;

  @NonNull
  public final FrameLayout btnChangePermission;

  /**
   * A nested binding over the button_container subtree rather than a raw view, so the footer's own
   * children are reached through this object.
   */
  @NonNull
  public final OkCancelFooterBinding buttonContainer;

  @NonNull
  public final ImageView changeCover;

  @NonNull
  public final LinearLayout columnChangePassword;

  @NonNull
  public final View columnChangePasswordDivider;

  @NonNull
  public final EditText etDesc;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final SimpleDraweeView ivIcon;

  @NonNull
  public final LinearLayout layoutAlbumInfo;

  @NonNull
  public final LinearLayout layoutAlbumPermission;

  @NonNull
  public final View layoutAlbumPermissionDivider;

  @NonNull
  public final ScrollView layoutScrollview;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPermission;

  /**
   * Private, so an instance only comes from bind, after every argument has been found non-null.
   */
  private AlbumInfoBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout btnChangePassword,
      @NonNull FrameLayout btnChangePermission, @NonNull OkCancelFooterBinding buttonContainer,
      @NonNull ImageView changeCover, @NonNull LinearLayout columnChangePassword,
      @NonNull View columnChangePasswordDivider, @NonNull EditText etDesc, @NonNull EditText etTitle,
      @NonNull SimpleDraweeView ivIcon, @NonNull LinearLayout layoutAlbumInfo,
      @NonNull LinearLayout layoutAlbumPermission, @NonNull View layoutAlbumPermissionDivider,
      @NonNull ScrollView layoutScrollview, @NonNull TextView tvName,
      @NonNull TextView tvPermission) {
    this.rootView = rootView;
    this.btnChangePassword = btnChangePassword;
    this.btnChangePermission = btnChangePermission;
    this.buttonContainer = buttonContainer;
    this.changeCover = changeCover;
    this.columnChangePassword = columnChangePassword;
    this.columnChangePasswordDivider = columnChangePasswordDivider;
    this.etDesc = etDesc;
    this.etTitle = etTitle;
    this.ivIcon = ivIcon;
    this.layoutAlbumInfo = layoutAlbumInfo;
    this.layoutAlbumPermission = layoutAlbumPermission;
    this.layoutAlbumPermissionDivider = layoutAlbumPermissionDivider;
    this.layoutScrollview = layoutScrollview;
    this.tvName = tvName;
    this.tvPermission = tvPermission;
  }

  /**
   * Returns the view passed to bind, which is the inflated album_info root when the binding came
   * from inflate.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * For a standalone tree with no parent: the same as inflate(inflater, null, false), so nothing
   * is attached.
   */
  @NonNull
  public static AlbumInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout parameters, with attach set to false so the
    // returned view is the album_info root and not the parent; attaching, when asked for, is done
    // by addView below.
    View root = inflater.inflate(R.layout.album_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all fifteen IDs below; they are checked in a fixed
   * order, and id always holds the ID being checked, so the exception names the first one missing.
   */
  @NonNull
  public static AlbumInfoBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block so its resource ID can be reported.
    int id;
    missingId: {
      id = R.id.btn_change_password;
      FrameLayout btnChangePassword = rootView.findViewById(id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.btn_change_permission;
      FrameLayout btnChangePermission = rootView.findViewById(id);
      if (btnChangePermission == null) {
        break missingId;
      }

      id = R.id.button_container;
      View buttonContainer = rootView.findViewById(id);
      if (buttonContainer == null) {
        break missingId;
      }
      // The nested bind runs before change_cover is looked up, so any failure inside
      // OkCancelFooterBinding.bind surfaces before the later IDs here are checked.
      OkCancelFooterBinding binding_buttonContainer = OkCancelFooterBinding.bind(buttonContainer);

      id = R.id.change_cover;
      ImageView changeCover = rootView.findViewById(id);
      if (changeCover == null) {
        break missingId;
      }

      id = R.id.column_change_password;
      LinearLayout columnChangePassword = rootView.findViewById(id);
      if (columnChangePassword == null) {
        break missingId;
      }

      id = R.id.column_change_password_divider;
      View columnChangePasswordDivider = rootView.findViewById(id);
      if (columnChangePasswordDivider == null) {
        break missingId;
      }

      id = R.id.et_desc;
      EditText etDesc = rootView.findViewById(id);
      if (etDesc == null) {
        break missingId;
      }

      id = R.id.et_title;
      EditText etTitle = rootView.findViewById(id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      SimpleDraweeView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.layout_album_info;
      LinearLayout layoutAlbumInfo = rootView.findViewById(id);
      if (layoutAlbumInfo == null) {
        break missingId;
      }

      id = R.id.layout_album_permission;
      LinearLayout layoutAlbumPermission = rootView.findViewById(id);
      if (layoutAlbumPermission == null) {
        break missingId;
      }

      id = R.id.layout_album_permission_divider;
      View layoutAlbumPermissionDivider = rootView.findViewById(id);
      if (layoutAlbumPermissionDivider == null) {
        break missingId;
      }

      id = R.id.layout_scrollview;
      ScrollView layoutScrollview = rootView.findViewById(id);
      if (layoutScrollview == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_permission;
      TextView tvPermission = rootView.findViewById(id);
      if (tvPermission == null) {
        break missingId;
      }

      // Every child was found by this point, but the cast still throws ClassCastException if the
      // root is not a LinearLayout.
      return new AlbumInfoBinding((LinearLayout) rootView, btnChangePassword, btnChangePermission,
          binding_buttonContainer, changeCover, columnChangePassword, columnChangePasswordDivider,
          etDesc, etTitle, ivIcon, layoutAlbumInfo, layoutAlbumPermission,
          layoutAlbumPermissionDivider, layoutScrollview, tvName, tvPermission);
    }
    // Reached only through a break; getResourceName returns the package:type/entry form, so if
    // et_desc is the first one absent, the message ends with ":id/et_desc".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
