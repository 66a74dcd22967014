package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

/**
 * Binds R.layout.activity_photo_backup_release_space: the description text, the function area
 * with the backup folder list, and the release space button. All fields are non-null once built.
 */
public final class ActivityPhotoBackupReleaseSpaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout functionArea;

  @NonNull
  public final RecyclerView rvBackupFolderList;

  @NonNull
  public final TextView tvDescriptionArea;

  @NonNull
  public final TextView tvReleaseSpaceBtn;

  private ActivityPhotoBackupReleaseSpaceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout functionArea, @NonNull RecyclerView rvBackupFolderList,
      @NonNull TextView tvDescriptionArea, @NonNull TextView tvReleaseSpaceBtn) {
    this.rootView = rootView;
    this.functionArea = functionArea;
    this.rvBackupFolderList = rvBackupFolderList;
    this.tvDescriptionArea = tvDescriptionArea;
    this.tvReleaseSpaceBtn = tvReleaseSpaceBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoBackupReleaseSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. The layout is inflated unattached and
   * added afterwards, so bind() always gets the layout's own root.
   */
  @NonNull
  public static ActivityPhotoBackupReleaseSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_photo_backup_release_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoBackupReleaseSpaceBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // Breaking out leaves id set to the lookup that failed, which the exception then names.
    missingId: {
      id = R.id.function_area;
      LinearLayout functionArea = rootView.findViewById(id);
      if (functionArea == null) {
        break missingId;
      }

      id = R.id.rv_backup_folder_list;
      RecyclerView rvBackupFolderList = rootView.findViewById(id);
      if (rvBackupFolderList == null) {
        break missingId;
      }

      id = R.id.tv_description_area;
      TextView tvDescriptionArea = rootView.findViewById(id);
      if (tvDescriptionArea == null) {
        break missingId;
      }

      id = R.id.tv_release_space_btn;
      TextView tvReleaseSpaceBtn = rootView.findViewById(id);
      if (tvReleaseSpaceBtn == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new ActivityPhotoBackupReleaseSpaceBinding((LinearLayout) rootView, functionArea,
          rvBackupFolderList, tvDescriptionArea, tvReleaseSpaceBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException(("Missing required view with ID: ").concat(missingId));
  }
}
