/*
 * Gives typed access to the views of the albumlist_listitem layout: a LinearLayout root, nine
 * child views and nested RelativeLayouts. Both inflate overloads build the views and route them
 * through bind, and callers may also call bind on a view they inflated earlier. bind searches by
 * ID in field order and stops at the first view it cannot find, throwing instead of returning a
 * partial binding. Otherwise every reference is final and set once by the private constructor.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;

public final class AlbumlistListitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView albumItemDescription;

  @NonNull
  public final SimpleDraweeView albumlistItemIcon;

  @NonNull
  public final TextView albumlistItemTitle;

  @NonNull
  public final RelativeLayout infoLayout;

  /**
   * A RelativeLayout found by ID under the root, not the root itself. If the root carried this ID,
   * findViewById would return the LinearLayout and the assignment in bind would fail its cast.
   */
  @NonNull
  public final RelativeLayout layoutAlbumlistListitem;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final ImageView typeIcon;

  @NonNull
  public final TextView videoDuration;

  /**
   * Private, so only bind creates instances, after confirming that all nine lookups succeeded.
   */
  private AlbumlistListitemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView albumItemDescription, @NonNull SimpleDraweeView albumlistItemIcon,
      @NonNull TextView albumlistItemTitle, @NonNull RelativeLayout infoLayout,
      @NonNull RelativeLayout layoutAlbumlistListitem, @NonNull ImageView selectIcon,
      @NonNull ImageView shareIcon, @NonNull ImageView typeIcon, @NonNull TextView videoDuration) {
    this.rootView = rootView;
    this.albumItemDescription = albumItemDescription;
    this.albumlistItemIcon = albumlistItemIcon;
    this.albumlistItemTitle = albumlistItemTitle;
    this.infoLayout = infoLayout;
    this.layoutAlbumlistListitem = layoutAlbumlistListitem;
    this.selectIcon = selectIcon;
    this.shareIcon = shareIcon;
    this.typeIcon = typeIcon;
    this.videoDuration = videoDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumlistListitemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout params declared on the XML root are not applied until the
    // caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumlistListitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the row's own root and not the parent;
    // attaching is then done by hand with addView.
    View root = inflater.inflate(R.layout.albumlist_listitem, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumlistListitemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order decides which ID is reported: if album_item_description and video_duration
    // are both missing, the error names album_item_description, since id is set just before each
    // search and the block is left at the first null.
    missingId: {
      id = R.id.album_item_description;
      TextView albumItemDescription = rootView.findViewById(id);
      if (albumItemDescription == null) {
        break missingId;
      }

      id = R.id.albumlist_item_icon;
      SimpleDraweeView albumlistItemIcon = rootView.findViewById(id);
      if (albumlistItemIcon == null) {
        break missingId;
      }

      id = R.id.albumlist_item_title;
      TextView albumlistItemTitle = rootView.findViewById(id);
      if (albumlistItemTitle == null) {
        break missingId;
      }

      id = R.id.info_layout;
      RelativeLayout infoLayout = rootView.findViewById(id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.layout_albumlist_listitem;
      RelativeLayout layoutAlbumlistListitem = rootView.findViewById(id);
      if (layoutAlbumlistListitem == null) {
        break missingId;
      }

      id = R.id.select_icon;
      ImageView selectIcon = rootView.findViewById(id);
      if (selectIcon == null) {
        break missingId;
      }

      id = R.id.share_icon;
      ImageView shareIcon = rootView.findViewById(id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.type_icon;
      ImageView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      id = R.id.video_duration;
      TextView videoDuration = rootView.findViewById(id);
      if (videoDuration == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException here,
      // after the children were already found.
      return new AlbumlistListitemBinding((LinearLayout) rootView, albumItemDescription,
          albumlistItemIcon, albumlistItemTitle, infoLayout, layoutAlbumlistListitem, selectIcon,
          shareIcon, typeIcon, videoDuration);
    }
    // getResourceName turns the int ID into its full package:id/name form, so the message names
    // the layout ID instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
