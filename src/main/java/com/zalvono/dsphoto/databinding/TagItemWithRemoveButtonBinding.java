/*
 * Gives typed access to a LinearLayout-rooted row holding an ImageView and a TextView, kept as
 * final fields. inflate inflates the layout and hands the root to bind. bind finds both children
 * and fails with the resource name of the first absent one; otherwise it builds the instance.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class TagItemWithRemoveButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView removeTagButton;

  @NonNull
  public final TextView tvTagName;

  private TagItemWithRemoveButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView removeTagButton, @NonNull TextView tvTagName) {
    this.rootView = rootView;
    this.removeTagButton = removeTagButton;
    this.tvTagName = tvTagName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagItemWithRemoveButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TagItemWithRemoveButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; addView below does the attach and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.tag_item_with_remove_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagItemWithRemoveButtonBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    missingId: {
      // Looked up first, so a row missing both views reports remove_tag_button.
      id = R.id.remove_tag_button;
      ImageView removeTagButton = rootView.findViewById(id);
      if (removeTagButton == null) {
        break missingId;
      }

      // Uses the same tv_tag_name id that TagItemWithCheckboxBinding looks up.
      id = R.id.tv_tag_name;
      TextView tvTagName = rootView.findViewById(id);
      if (tvTagName == null) {
        break missingId;
      }

      return new TagItemWithRemoveButtonBinding((LinearLayout) rootView, removeTagButton,
          tvTagName);
    }
    // Reached only by a break; id then holds the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
