/*
 * Wraps the custom_checkbox layout, whose root is itself a CheckBox.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class CustomCheckboxBinding implements ViewBinding {
  @NonNull
  private final CheckBox rootView;

  /**
   * Refers to the same object as the root, since bind takes it from the root view rather than
   * looking up a child.
   */
  @NonNull
  public final CheckBox checkbox;

  private CustomCheckboxBinding(@NonNull CheckBox rootView, @NonNull CheckBox checkbox) {
    this.rootView = rootView;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public CheckBox getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomCheckboxBinding bind(@NonNull View rootView) {
    // There is no child lookup to fail on a null root, so this check raises the
    // NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a CheckBox; the constructor then gets the same
    // reference twice.
    CheckBox checkbox = (CheckBox) rootView;

    return new CustomCheckboxBinding((CheckBox) rootView, checkbox);
  }
}
