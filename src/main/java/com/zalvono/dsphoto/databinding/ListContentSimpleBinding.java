/*
 * Wraps the list_content_simple layout, whose root view is itself the ListView, so one view is
 * exposed both as the root and as list. Both inflate overloads end in bind, which rejects null,
 * casts the root and builds the holder.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class ListContentSimpleBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  /**
   * Same object as rootView, because the layout has no separate child to look up.
   */
  @NonNull
  public final ListView list;

  private ListContentSimpleBinding(@NonNull final ListView rootView,
      @NonNull final ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListContentSimpleBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListContentSimpleBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is passed only so layout params come from it. Attaching happens separately below,
    // so attachToParent true needs a non-null parent.
    final View root = inflater.inflate(R.layout.list_content_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListContentSimpleBinding bind(@NonNull final View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ListView fails here with ClassCastException.
    final ListView list = (ListView) rootView;

    return new ListContentSimpleBinding((ListView) rootView, list);
  }
}
