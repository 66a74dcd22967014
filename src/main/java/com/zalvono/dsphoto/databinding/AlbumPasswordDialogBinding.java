/*
 * Gives typed access to the album password dialog layout. inflate builds
 * R.layout.album_password_dialog, and bind finds the password field and the description text,
 * throwing a NullPointerException that names the first missing ID.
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

public final class AlbumPasswordDialogBinding implements ViewBinding {
  /**
   * bind casts the view it receives to this type, so the layout's top element must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etAlbumPassword;

  @NonNull
  public final TextView passwordDescription;

  /**
   * Private, so every instance comes from bind with both child views already found.
   */
  private AlbumPasswordDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etAlbumPassword, @NonNull TextView passwordDescription) {
    this.rootView = rootView;
    this.etAlbumPassword = etAlbumPassword;
    this.passwordDescription = passwordDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumPasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumPasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the returned view is the dialog root; the parent, if attaching is
    // asked for, receives the view through addView.
    View root = inflater.inflate(R.layout.album_password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * et_album_password is checked before password_description, so when both are absent, only the
   * password field is named.
   */
  @NonNull
  public static AlbumPasswordDialogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block so its resource ID can be reported.
    int id;
    missingId: {
      id = R.id.et_album_password;
      EditText etAlbumPassword = rootView.findViewById(id);
      if (etAlbumPassword == null) {
        break missingId;
      }

      id = R.id.password_description;
      TextView passwordDescription = rootView.findViewById(id);
      if (passwordDescription == null) {
        break missingId;
      }

      return new AlbumPasswordDialogBinding((LinearLayout) rootView, etAlbumPassword,
          passwordDescription);
    }
    // Reached only through a break; the ID is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
