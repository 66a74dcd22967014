/*
 * Binds the actionbar_title layout, holding two TextViews, current_title and parent_title, under a
 * LinearLayout root. inflate creates the views and passes the root to bind. bind finds each
 * TextView by id in order and throws NullPointerException with the resource name of the first one
 * absent. Once built, the binding keeps the same views for its lifetime.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class ActionbarTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView currentTitle;

  @NonNull
  public final TextView parentTitle;

  private ActionbarTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView currentTitle,
      @NonNull TextView parentTitle) {
    this.rootView = rootView;
    this.currentTitle = currentTitle;
    this.parentTitle = parentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is returned unattached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. attachToParent true adds the root through addView, which
    // fails if parent is null.
    View root = inflater.inflate(R.layout.actionbar_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarTitleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.current_title;
      // current_title is checked before parent_title, so with both absent only current_title is
      // reported.
      TextView currentTitle = rootView.findViewById(id);
      if (currentTitle == null) {
        break missingId;
      }

      id = R.id.parent_title;
      TextView parentTitle = rootView.findViewById(id);
      if (parentTitle == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, or it throws ClassCastException.
      return new ActionbarTitleBinding((LinearLayout) rootView, currentTitle, parentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
