/*
 * Holds the five child views of one photo_gallery_item cell under a FrameLayout root: a drawee
 * image, a border view, an info RelativeLayout, a type icon and a duration text view. inflate
 * creates a cell and passes it to bind. bind resolves the ids in order and throws a
 * NullPointerException naming the first absent one. bind works on any view tree that carries these
 * ids, and each call returns a new holder.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;

public final class PhotoGalleryItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView albumItemIcon;

  /**
   * Typed only as View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View galleryItemBorder;

  @NonNull
  public final RelativeLayout infoLayout;

  @NonNull
  public final ImageView typeIcon;

  @NonNull
  public final TextView videoDuration;

  private PhotoGalleryItemBinding(@NonNull final FrameLayout rootView,
      @NonNull final SimpleDraweeView albumItemIcon, @NonNull final View galleryItemBorder,
      @NonNull final RelativeLayout infoLayout, @NonNull final ImageView typeIcon,
      @NonNull final TextView videoDuration) {
    this.rootView = rootView;
    this.albumItemIcon = albumItemIcon;
    this.galleryItemBorder = galleryItemBorder;
    this.infoLayout = infoLayout;
    this.typeIcon = typeIcon;
    this.videoDuration = videoDuration;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoGalleryItemBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoGalleryItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated unattached; the parent contributes layout params. attachToParent true then needs a
    // non-null parent for addView.
    final View root = inflater.inflate(R.layout.photo_gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoGalleryItemBinding bind(@NonNull final View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // If album_item_icon and gallery_item_border are found but info_layout is not, id stays
    // R.id.info_layout and type_icon and video_duration are never searched.
    missingId: {
      id = R.id.album_item_icon;
      SimpleDraweeView albumItemIcon = rootView.findViewById(id);
      if (albumItemIcon == null) {
        break missingId;
      }

      id = R.id.gallery_item_border;
      View galleryItemBorder = rootView.findViewById(id);
      if (galleryItemBorder == null) {
        break missingId;
      }

      id = R.id.info_layout;
      RelativeLayout infoLayout = rootView.findViewById(id);
      if (infoLayout == null) {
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

      // Reached only after all five lookups succeed. ClassCastException if the root is not a
      // FrameLayout.
      return new PhotoGalleryItemBinding((FrameLayout) rootView, albumItemIcon, galleryItemBorder,
          infoLayout, typeIcon, videoDuration);
    }
    // The message carries the resource name of the id that was not found.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
