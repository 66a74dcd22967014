/*
 * Gives a drawer list row's count text and title text as fields of one object, beside its
 * LinearLayout root. inflate creates the row from the item layout and defers to bind, which looks
 * up the count view first and then the title, returning a binding only when both exist.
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

public final class DrawerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView drawerItemCount;

  @NonNull
  public final TextView title;

  private DrawerListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView drawerItemCount, @NonNull TextView title) {
    this.rootView = rootView;
    this.drawerItemCount = drawerItemCount;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from one and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.drawer_item_count;
      TextView drawerItemCount = rootView.findViewById(id);
      if (drawerItemCount == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new DrawerListItemBinding((LinearLayout) rootView, drawerItemCount, title);
    }
    // Reached only through a break, so id holds whichever lookup failed; getResourceName turns
    // that number into its readable resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
