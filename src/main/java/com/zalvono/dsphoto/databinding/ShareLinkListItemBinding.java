/*
 * Gives typed access to a LinearLayout-rooted row holding two ImageViews and four TextViews, kept
 * as final fields. inflate builds the row from its layout and calls bind. bind looks up each child
 * by id, throws on the first missing one, and only then constructs the instance. The binding never
 * reassigns these references.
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

public final class ShareLinkListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ItemImage;

  @NonNull
  public final ImageView ItemMenu;

  @NonNull
  public final TextView ItemStatus;

  @NonNull
  public final TextView ItemTipMaster;

  @NonNull
  public final TextView ItemTitle;

  @NonNull
  public final TextView ItemValidDate;

  /**
   * Private, so only bind creates instances, and only after every child has been found.
   */
  private ShareLinkListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ItemImage,
      @NonNull ImageView ItemMenu, @NonNull TextView ItemStatus, @NonNull TextView ItemTipMaster,
      @NonNull TextView ItemTitle, @NonNull TextView ItemValidDate) {
    this.rootView = rootView;
    this.ItemImage = ItemImage;
    this.ItemMenu = ItemMenu;
    this.ItemStatus = ItemStatus;
    this.ItemTipMaster = ItemTipMaster;
    this.ItemTitle = ItemTitle;
    this.ItemValidDate = ItemValidDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareLinkListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareLinkListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater for layout params, but attaching is done by addView below,
    // so attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.share_link_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareLinkListItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are absent; with both ItemImage
      // and ItemTitle missing, only ItemImage is named.
      id = R.id.ItemImage;
      ImageView ItemImage = rootView.findViewById(id);
      if (ItemImage == null) {
        break missingId;
      }

      id = R.id.ItemMenu;
      ImageView ItemMenu = rootView.findViewById(id);
      if (ItemMenu == null) {
        break missingId;
      }

      id = R.id.ItemStatus;
      TextView ItemStatus = rootView.findViewById(id);
      if (ItemStatus == null) {
        break missingId;
      }

      id = R.id.ItemTipMaster;
      TextView ItemTipMaster = rootView.findViewById(id);
      if (ItemTipMaster == null) {
        break missingId;
      }

      id = R.id.ItemTitle;
      TextView ItemTitle = rootView.findViewById(id);
      if (ItemTitle == null) {
        break missingId;
      }

      id = R.id.ItemValidDate;
      TextView ItemValidDate = rootView.findViewById(id);
      if (ItemValidDate == null) {
        break missingId;
      }

      // The root cast happens after the six lookups, so a wrong root type surfaces only once all
      // children exist.
      return new ShareLinkListItemBinding((LinearLayout) rootView, ItemImage, ItemMenu, ItemStatus,
          ItemTipMaster, ItemTitle, ItemValidDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
