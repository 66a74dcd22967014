/*
 * Binds the action_mode_spinner_item layout, whose root is a single TextView. bind needs no child
 * lookup and only checks the root for null. It exposes that same TextView both as the root and as
 * text1.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class ActionModeSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ActionModeSpinnerItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionModeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view comes back detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionModeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent.addView runs only for attachToParent true, and then needs parent to be non-null.
    View root = inflater.inflate(R.layout.action_mode_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionModeSpinnerItemBinding bind(@NonNull View rootView) {
    // A null root throws at once with the message "rootView" instead of failing later on use.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 is the same object as the root, cast to TextView; a root of any other type throws
    // ClassCastException.
    TextView text1 = (TextView) rootView;

    return new ActionModeSpinnerItemBinding((TextView) rootView, text1);
  }
}
