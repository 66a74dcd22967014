/*
 * Binds the prefcategory layout, whose root is a TextView; bind casts that one view and stores it
 * twice, as rootView and as title.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PrefcategoryBinding implements ViewBinding {
  private final TextView rootView;

  /**
   * Not a child: the same TextView as getRoot, so changing title changes the root.
   */
  public final TextView title;

  private PrefcategoryBinding(TextView rootView, TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static PrefcategoryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PrefcategoryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.prefcategory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PrefcategoryBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No findViewById here; the title is the root itself, and a non-TextView root throws
    // ClassCastException.
    TextView title = (TextView) rootView;

    return new PrefcategoryBinding((TextView) rootView, title);
  }
}
