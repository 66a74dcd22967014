/*
 * Binds the profile_list_header layout, whose single TextView root doubles as listHeaderTitle.
 * Every inflate path ends in bind, which rejects a null root and casts it once for both fields.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class ProfileListHeaderBinding implements ViewBinding {
  private final TextView rootView;

  public final TextView listHeaderTitle;

  private ProfileListHeaderBinding(TextView rootView, TextView listHeaderTitle) {
    this.rootView = rootView;
    this.listHeaderTitle = listHeaderTitle;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static ProfileListHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProfileListHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_list_header, parent, false);
    // attachToParent true adds the view to parent after inflation, so parent must be non-null in
    // that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProfileListHeaderBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The header title is the root itself, so no id lookup can fail here.
    TextView listHeaderTitle = (TextView) rootView;

    return new ProfileListHeaderBinding((TextView) rootView, listHeaderTitle);
  }
}
