/*
 * Binds upload_item_gallery, a LinearLayout holding a MyGallery, a DpadControllGallery and a
 * delete ImageView. Both inflate overloads pass the inflated root to bind. bind finds the three
 * children by id and fails with a NullPointerException naming the first absent id, so the public
 * fields are never null on a returned binding.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;
import com.zalvono.widget.DpadControllGallery;
import com.zalvono.widget.MyGallery;

public final class UploadItemGalleryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyGallery gThumbLarge;

  @NonNull
  public final DpadControllGallery gThumbSmall;

  @NonNull
  public final ImageView ibtnDelete;

  /**
   * Private; instances come only through bind, once all three lookups have succeeded.
   */
  private UploadItemGalleryBinding(@NonNull LinearLayout rootView, @NonNull MyGallery gThumbLarge,
      @NonNull DpadControllGallery gThumbSmall, @NonNull ImageView ibtnDelete) {
    this.rootView = rootView;
    this.gThumbLarge = gThumbLarge;
    this.gThumbSmall = gThumbSmall;
    this.ibtnDelete = ibtnDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadItemGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadItemGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The root is attached afterwards with
    // addView, so parent must be non-null when it is true.
    View root = inflater.inflate(R.layout.upload_item_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadItemGalleryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in the order large gallery, small gallery, delete button. If the small gallery
      // and the button are both absent, only g_thumb_small is reported.
      id = R.id.g_thumb_large;
      MyGallery gThumbLarge = rootView.findViewById(id);
      if (gThumbLarge == null) {
        break missingId;
      }

      id = R.id.g_thumb_small;
      DpadControllGallery gThumbSmall = rootView.findViewById(id);
      if (gThumbSmall == null) {
        break missingId;
      }

      id = R.id.ibtn_delete;
      ImageView ibtnDelete = rootView.findViewById(id);
      if (ibtnDelete == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, after all children were
      // found.
      return new UploadItemGalleryBinding((LinearLayout) rootView, gThumbLarge, gThumbSmall,
          ibtnDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
