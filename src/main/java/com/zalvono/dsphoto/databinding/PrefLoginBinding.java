/*
 * Gives a typed holder for the pref_login layout, which consists of a single TextView root
 * returned by getRoot; bind needs only a null check and a cast.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PrefLoginBinding implements ViewBinding {
  private final TextView rootView;

  private PrefLoginBinding(TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  /**
   * With no parent the root is inflated detached and gets no layout params from a container.
   */
  public static PrefLoginBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PrefLoginBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pref_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PrefLoginBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-TextView root throws ClassCastException here.
    return new PrefLoginBinding((TextView) rootView);
  }
}
