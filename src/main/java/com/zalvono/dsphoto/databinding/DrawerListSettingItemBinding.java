/*
 * Collects a drawer settings row's content text, icon, settings-navigation image and title under
 * its LinearLayout root. The single-argument inflate delegates with no parent and no attachment,
 * the three-argument one inflates the row layout and optionally attaches it, and both end in bind.
 * bind finds the four children in the order content, icon, nav_setting, title, and stops at the
 * first one missing by throwing a NullPointerException naming it.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class DrawerListSettingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView navSetting;

  @NonNull
  public final TextView title;

  private DrawerListSettingItemBinding(@NonNull LinearLayout rootView, @NonNull TextView content,
      @NonNull ImageView icon, @NonNull ImageView navSetting, @NonNull TextView title) {
    this.rootView = rootView;
    this.content = content;
    this.icon = icon;
    this.navSetting = navSetting;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerListSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerListSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_list_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerListSettingItemBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block replaces nested ifs: each null check breaks out to the shared error path
    // below, so adding a child means adding one lookup here, one field and one constructor
    // parameter, and keeping id assigned before its lookup.
    missingId: {
      id = R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.nav_setting;
      ImageView navSetting = rootView.findViewById(id);
      if (navSetting == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new DrawerListSettingItemBinding((LinearLayout) rootView, content, icon, navSetting,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
