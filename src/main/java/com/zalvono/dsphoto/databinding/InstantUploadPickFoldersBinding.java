/*
 * Binds the folder-picking layout, exposing a FrameLayout folder control and a config text view.
 * inflate creates the view and bind finds both by ID in order. bind throws with the name of the
 * first missing ID when either view is absent.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class InstantUploadPickFoldersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as FrameLayout, so a view of another type under btn_change_folder fails with
   * ClassCastException in bind.
   */
  @NonNull
  public final FrameLayout btnChangeFolder;

  @NonNull
  public final TextView config;

  private InstantUploadPickFoldersBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout btnChangeFolder, @NonNull TextView config) {
    this.rootView = rootView;
    this.btnChangeFolder = btnChangeFolder;
    this.config = config;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstantUploadPickFoldersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstantUploadPickFoldersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root is returned. Attaching afterwards needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.instant_upload_pick_folders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstantUploadPickFoldersBinding bind(@NonNull View rootView) {
    int id;
    // If btn_change_folder is missing, the break skips the config lookup and the error names
    // btn_change_folder.
    missingId: {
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

      // Both views were found, and the root must be a LinearLayout for the cast.
      return new InstantUploadPickFoldersBinding((LinearLayout) rootView, btnChangeFolder, config);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
