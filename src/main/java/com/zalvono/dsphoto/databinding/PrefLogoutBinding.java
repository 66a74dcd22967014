/*
 * Holds the pref_logout layout, a lone TextView root; inflating always goes through bind, which
 * checks for null and casts without looking up any child.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PrefLogoutBinding implements ViewBinding {
  private final TextView rootView;

  private PrefLogoutBinding(TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static PrefLogoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PrefLogoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so parent only supplies layout params; addView
    // below attaches on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.pref_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PrefLogoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PrefLogoutBinding((TextView) rootView);
  }
}
