/*
 * Gives typed access to the views of the albumlist_griditem layout, so callers skip repeated
 * lookups. Both inflate overloads build the view tree and then hand it to bind, and callers
 * holding an inflated row can call bind directly. bind finds the eight child views by ID, in field
 * order, and passes them with the root to the private constructor. All fields are final, so a
 * binding stays tied to the one view tree it was built from.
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

public final class AlbumlistGriditemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleDraweeView albumlistItemIcon;

  @NonNull
  public final TextView albumlistItemTitle;

  @NonNull
  public final RelativeLayout infoLayout;

  @NonNull
  public final ImageView selectIcon;

  /**
   * Held as a plain View, so callers get only View methods on it without a cast.
   */
  @NonNull
  public final View selectionBoarder;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final ImageView typeIcon;

  @NonNull
  public final TextView videoDuration;

  /**
   * Private, so every instance comes from bind, which has already checked that no argument is
   * null.
   */
  private AlbumlistGriditemBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleDraweeView albumlistItemIcon, @NonNull TextView albumlistItemTitle,
      @NonNull RelativeLayout infoLayout, @NonNull ImageView selectIcon,
      @NonNull View selectionBoarder, @NonNull ImageView shareIcon, @NonNull ImageView typeIcon,
      @NonNull TextView videoDuration) {
    this.rootView = rootView;
    this.albumlistItemIcon = albumlistItemIcon;
    this.albumlistItemTitle = albumlistItemTitle;
    this.infoLayout = infoLayout;
    this.selectIcon = selectIcon;
    this.selectionBoarder = selectionBoarder;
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
  public static AlbumlistGriditemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so any layout_
    // attributes on the XML root are dropped until the caller attaches the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumlistGriditemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, because LayoutInflater.inflate with attachToRoot true returns the
    // parent instead of the inflated root, and bind needs the root; the parent is still used to
    // create the root's layout params.
    View root = inflater.inflate(R.layout.albumlist_griditem, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumlistGriditemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup assigns id before searching, so a break leaves id holding the ID that failed;
    // with icon and title both missing, id stays at albumlist_item_icon because the search stops
    // at the first miss.
    missingId: {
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

      id = R.id.select_icon;
      ImageView selectIcon = rootView.findViewById(id);
      if (selectIcon == null) {
        break missingId;
      }

      id = R.id.selection_boarder;
      View selectionBoarder = rootView.findViewById(id);
      if (selectionBoarder == null) {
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

      // rootView must be a LinearLayout, or this cast throws ClassCastException even though every
      // child was found.
      return new AlbumlistGriditemBinding((LinearLayout) rootView, albumlistItemIcon,
          albumlistItemTitle, infoLayout, selectIcon, selectionBoarder, shareIcon, typeIcon,
          videoDuration);
    }
    // getResourceName yields the full name in package:type/entry form, so the message reads like
    // "Missing required view with ID: package:id/share_icon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
