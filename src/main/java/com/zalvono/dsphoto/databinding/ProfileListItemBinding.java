/*
 * Binds the profile_list_item layout: a LinearLayout root with caption and title TextViews. bind
 * searches the root for list_complex_caption, then list_complex_title, and builds the holder only
 * when both are found; otherwise it throws a NullPointerException carrying the resource name of
 * the first id it could not find.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class ProfileListItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView listComplexCaption;

  public final TextView listComplexTitle;

  private ProfileListItemBinding(LinearLayout rootView,
      TextView listComplexCaption, TextView listComplexTitle) {
    this.rootView = rootView;
    this.listComplexCaption = listComplexCaption;
    this.listComplexTitle = listComplexTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProfileListItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProfileListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProfileListItemBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // With both TextViews absent, the break happens at the caption lookup, so the error names
    // list_complex_caption and the title lookup never runs.
    missingId: {
      id = R.id.list_complex_caption;
      TextView listComplexCaption = rootView.findViewById(id);
      if (listComplexCaption == null) {
        break missingId;
      }

      id = R.id.list_complex_title;
      TextView listComplexTitle = rootView.findViewById(id);
      if (listComplexTitle == null) {
        break missingId;
      }

      // Both fields are non-null from here on; only the LinearLayout cast of the root can still
      // fail, with ClassCastException.
      return new ProfileListItemBinding((LinearLayout) rootView, listComplexCaption,
          listComplexTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
