/*
 * Binds the toolbar_setting layout, whose root is the Toolbar itself. The toolbar field and
 * getRoot() therefore hold the same root view, and bind does no id lookups.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class ToolbarSettingBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  private ToolbarSettingBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent only to get layout params. When attachToParent is true the root is
    // added here instead, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.toolbar_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSettingBinding bind(@NonNull View rootView) {
    // Explicit check, since @NonNull is not enforced at run time. A null argument gives a
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not a Toolbar.
    Toolbar toolbar = (Toolbar) rootView;

    return new ToolbarSettingBinding((Toolbar) rootView, toolbar);
  }
}
