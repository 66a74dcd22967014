/*
 * Gives typed access to the views of the choose_album_item layout: a LinearLayout root holding a
 * CheckBox, a Fresco SimpleDraweeView thumbnail, a title, a FrameLayout border and a share icon.
 * Both inflate overloads build the view tree and hand it to bind, and callers can also call bind
 * directly on a view they inflated. bind looks up the five children by ID in field order and
 * either returns a complete binding or throws on the first missing one. All references are final,
 * so a binding always refers to the tree it was created from.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;

public final class ChooseAlbumItemBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind sets it by casting the view it receives.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox chooseAlbumSelect;

  /**
   * A SimpleDraweeView, so the thumbnail is shown through Fresco's image pipeline and not through
   * plain ImageView calls.
   */
  @NonNull
  public final SimpleDraweeView chooseAlbumThumb;

  @NonNull
  public final TextView chooseAlbumTitle;

  /**
   * Kept as a FrameLayout, so callers can change its layout or background without a cast.
   */
  @NonNull
  public final FrameLayout iconBorder;

  @NonNull
  public final ImageView shareIcon;

  /**
   * Private, so every instance comes from bind with all five views already checked for null.
   */
  private ChooseAlbumItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox chooseAlbumSelect, @NonNull SimpleDraweeView chooseAlbumThumb,
      @NonNull TextView chooseAlbumTitle, @NonNull FrameLayout iconBorder,
      @NonNull ImageView shareIcon) {
    this.rootView = rootView;
    this.chooseAlbumSelect = chooseAlbumSelect;
    this.chooseAlbumThumb = chooseAlbumThumb;
    this.chooseAlbumTitle = chooseAlbumTitle;
    this.iconBorder = iconBorder;
    this.shareIcon = shareIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseAlbumItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means layout params from the XML root are not applied until the caller
    // attaches the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so inflate returns this item's root for bind instead of the parent;
    // attaching happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.choose_album_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseAlbumItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order choose_album_select, choose_album_thumb, choose_album_title,
    // icon_border, share_icon; with the thumb and share icon both missing, the message names
    // choose_album_thumb.
    missingId: {
      id = R.id.choose_album_select;
      CheckBox chooseAlbumSelect = rootView.findViewById(id);
      if (chooseAlbumSelect == null) {
        break missingId;
      }

      id = R.id.choose_album_thumb;
      SimpleDraweeView chooseAlbumThumb = rootView.findViewById(id);
      if (chooseAlbumThumb == null) {
        break missingId;
      }

      id = R.id.choose_album_title;
      TextView chooseAlbumTitle = rootView.findViewById(id);
      if (chooseAlbumTitle == null) {
        break missingId;
      }

      id = R.id.icon_border;
      FrameLayout iconBorder = rootView.findViewById(id);
      if (iconBorder == null) {
        break missingId;
      }

      id = R.id.share_icon;
      ImageView shareIcon = rootView.findViewById(id);
      if (shareIcon == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new ChooseAlbumItemBinding((LinearLayout) rootView, chooseAlbumSelect, chooseAlbumThumb,
          chooseAlbumTitle, iconBorder, shareIcon);
    }
    // getResourceName turns the int ID into package:id/name, so the exception names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
