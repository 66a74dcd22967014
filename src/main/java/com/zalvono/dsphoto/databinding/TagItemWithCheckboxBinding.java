/*
 * Gives typed access to a LinearLayout-rooted row holding an ImageView and a TextView, kept as
 * final fields. Callers either inflate the row, which inflates its layout and passes the result to
 * bind, or bind an existing view. bind looks up both children and throws with the first absent id.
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

public final class TagItemWithCheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView chooseTagSelect;

  @NonNull
  public final TextView tvTagName;

  private TagItemWithCheckboxBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView chooseTagSelect, @NonNull TextView tvTagName) {
    this.rootView = rootView;
    this.chooseTagSelect = chooseTagSelect;
    this.tvTagName = tvTagName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagItemWithCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TagItemWithCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only after inflation; passing true for attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.tag_item_with_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagItemWithCheckboxBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    missingId: {
      // Checked before the name view, so if both are absent the error names choose_tag_select.
      id = R.id.choose_tag_select;
      ImageView chooseTagSelect = rootView.findViewById(id);
      if (chooseTagSelect == null) {
        break missingId;
      }

      id = R.id.tv_tag_name;
      TextView tvTagName = rootView.findViewById(id);
      if (tvTagName == null) {
        break missingId;
      }

      // Built only after both lookups pass; the cast then requires a LinearLayout root.
      return new TagItemWithCheckboxBinding((LinearLayout) rootView, chooseTagSelect, tvTagName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
