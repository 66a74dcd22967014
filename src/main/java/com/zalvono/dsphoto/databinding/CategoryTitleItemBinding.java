/*
 * Binds the category_title_item layout, a FrameLayout root with a favorite ImageView and a title
 * TextView. inflate routes through bind, and bind throws if either child is missing.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class CategoryTitleItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView favorite;

  @NonNull
  public final TextView title;

  /**
   * Private, so only bind creates instances.
   */
  private CategoryTitleItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView favorite,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.favorite = favorite;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryTitleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryTitleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns this layout's root, not the parent, because attachToRoot is false; attaching
    // is done with addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.category_title_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryTitleItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // favorite is checked before title, so if both are missing the error names favorite.
    missingId: {
      id = R.id.favorite;
      ImageView favorite = rootView.findViewById(id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new CategoryTitleItemBinding((FrameLayout) rootView, favorite, title);
    }
    // Turns the int ID into its readable package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
