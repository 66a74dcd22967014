/*
 * Gives typed access to a LinearLayout-rooted row holding two TextViews and an ImageView, kept as
 * final fields. inflate produces the row from its layout and hands it to bind. bind resolves the
 * three children, reuses the root itself as searchPlaceResultItem, and builds the instance through
 * the private constructor.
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

public final class SearchPlaceResultItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root returned by getRoot, because bind assigns the root to both.
   */
  @NonNull
  public final LinearLayout searchPlaceResultItem;

  @NonNull
  public final TextView searchPlaceResultItemAddress;

  @NonNull
  public final ImageView searchPlaceResultItemIcon;

  @NonNull
  public final TextView searchPlaceResultItemName;

  private SearchPlaceResultItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout searchPlaceResultItem,
      @NonNull TextView searchPlaceResultItemAddress,
      @NonNull ImageView searchPlaceResultItemIcon,
      @NonNull TextView searchPlaceResultItemName) {
    this.rootView = rootView;
    this.searchPlaceResultItem = searchPlaceResultItem;
    this.searchPlaceResultItemAddress = searchPlaceResultItemAddress;
    this.searchPlaceResultItemIcon = searchPlaceResultItemIcon;
    this.searchPlaceResultItemName = searchPlaceResultItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchPlaceResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchPlaceResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params even when the root is not attached; passing true for
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.search_place_result_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchPlaceResultItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    missingId: {
      // The root itself serves as this view, so unlike the others it is not looked up and cannot
      // be missing. A root that is not a LinearLayout fails here with ClassCastException, before
      // any child lookup.
      LinearLayout searchPlaceResultItem = (LinearLayout) rootView;

      id = R.id.search_place_result_item_address;
      TextView searchPlaceResultItemAddress = rootView.findViewById(id);
      if (searchPlaceResultItemAddress == null) {
        break missingId;
      }

      id = R.id.search_place_result_item_icon;
      ImageView searchPlaceResultItemIcon = rootView.findViewById(id);
      if (searchPlaceResultItemIcon == null) {
        break missingId;
      }

      id = R.id.search_place_result_item_name;
      TextView searchPlaceResultItemName = rootView.findViewById(id);
      if (searchPlaceResultItemName == null) {
        break missingId;
      }

      return new SearchPlaceResultItemBinding((LinearLayout) rootView, searchPlaceResultItem,
          searchPlaceResultItemAddress, searchPlaceResultItemIcon, searchPlaceResultItemName);
    }
    // id is the last one set before the break; with the address view absent, the message names
    // search_place_result_item_address.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
