/*
 * Binds the source-choosing layout, whose only child is a RecyclerView found by the framework list
 * ID. inflate builds the view and passes it to bind, which throws with the resource name when that
 * RecyclerView is missing.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class InstantUploadChooseSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under android.R.id.list rather than an app ID, so any layout bound here must use the
   * framework ID.
   */
  @NonNull
  public final RecyclerView list;

  private InstantUploadChooseSourceBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstantUploadChooseSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstantUploadChooseSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root is returned. It is added to parent only on request,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.instant_upload_choose_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstantUploadChooseSourceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = android.R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new InstantUploadChooseSourceBinding((LinearLayout) rootView, list);
    }
    // Because the ID belongs to the framework, the reported name is in the android package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
