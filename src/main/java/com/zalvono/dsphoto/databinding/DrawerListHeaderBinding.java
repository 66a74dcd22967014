/*
 * Binds the drawer list header row: an expand icon, a MaterialProgressBar, a refresh icon, a
 * separator view and a title text, all under a RelativeLayout root. Callers either inflate the
 * header layout through inflate, optionally attaching it to a parent, or pass an existing view to
 * bind. bind finds the five children in declaration order and builds the binding only when every
 * one is present; otherwise it throws with the resource name of the first missing ID.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class DrawerListHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView drawerItemExpand;

  @NonNull
  public final MaterialProgressBar drawerItemProgress;

  @NonNull
  public final ImageView drawerItemRefresh;

  @NonNull
  public final View drawerItemSeparator;

  @NonNull
  public final TextView drawerItemTitle;

  private DrawerListHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView drawerItemExpand, @NonNull MaterialProgressBar drawerItemProgress,
      @NonNull ImageView drawerItemRefresh, @NonNull View drawerItemSeparator,
      @NonNull TextView drawerItemTitle) {
    this.rootView = rootView;
    this.drawerItemExpand = drawerItemExpand;
    this.drawerItemProgress = drawerItemProgress;
    this.drawerItemRefresh = drawerItemRefresh;
    this.drawerItemSeparator = drawerItemSeparator;
    this.drawerItemTitle = drawerItemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; the false flag keeps the inflater from
    // attaching, so the optional addView below is the single place the root joins the parent, and
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.drawer_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerListHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.drawer_item_expand;
      ImageView drawerItemExpand = rootView.findViewById(id);
      if (drawerItemExpand == null) {
        break missingId;
      }

      id = R.id.drawer_item_progress;
      MaterialProgressBar drawerItemProgress = rootView.findViewById(id);
      if (drawerItemProgress == null) {
        break missingId;
      }

      id = R.id.drawer_item_refresh;
      ImageView drawerItemRefresh = rootView.findViewById(id);
      if (drawerItemRefresh == null) {
        break missingId;
      }

      id = R.id.drawer_item_separator;
      View drawerItemSeparator = rootView.findViewById(id);
      if (drawerItemSeparator == null) {
        break missingId;
      }

      id = R.id.drawer_item_title;
      TextView drawerItemTitle = rootView.findViewById(id);
      if (drawerItemTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a RelativeLayout; binding any other view type
      // whose children carry these IDs passes every lookup and then throws ClassCastException
      // here.
      return new DrawerListHeaderBinding((RelativeLayout) rootView, drawerItemExpand,
          drawerItemProgress, drawerItemRefresh, drawerItemSeparator, drawerItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
