/*
 * Holds typed references to the balloon_overlay layout: a LinearLayout root containing an icon, an
 * inner LinearLayout, title and snippet TextViews, and a close image. inflate builds the tree and
 * passes it to bind, which may also be called on a view inflated elsewhere. bind looks up each
 * child by ID in field order and either returns a complete binding or throws, naming the first ID
 * it could not find.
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

public final class BalloonOverlayBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; set by casting the view given to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView balloonIcon;

  /**
   * Looked up by ID like the other children. Because it shares the root's type, findViewById would
   * return the root itself if the root carried this ID.
   */
  @NonNull
  public final LinearLayout balloonInnerLayout;

  @NonNull
  public final TextView balloonItemSnippet;

  @NonNull
  public final TextView balloonItemTitle;

  @NonNull
  public final ImageView closeImgButton;

  /**
   * Private, so every instance has all five children confirmed non-null by bind.
   */
  private BalloonOverlayBinding(@NonNull LinearLayout rootView, @NonNull ImageView balloonIcon,
      @NonNull LinearLayout balloonInnerLayout, @NonNull TextView balloonItemSnippet,
      @NonNull TextView balloonItemTitle, @NonNull ImageView closeImgButton) {
    this.rootView = rootView;
    this.balloonIcon = balloonIcon;
    this.balloonInnerLayout = balloonInnerLayout;
    this.balloonItemSnippet = balloonItemSnippet;
    this.balloonItemTitle = balloonItemTitle;
    this.closeImgButton = closeImgButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BalloonOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BalloonOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as this layout's root, while the parent, if any, still
    // supplies layout params; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.balloon_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BalloonOverlayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every search, so on a break it holds the ID that was not found. With
    // only close_img_button missing, the four earlier lookups succeed and the message names
    // close_img_button.
    missingId: {
      id = R.id.balloon_icon;
      ImageView balloonIcon = rootView.findViewById(id);
      if (balloonIcon == null) {
        break missingId;
      }

      id = R.id.balloon_inner_layout;
      LinearLayout balloonInnerLayout = rootView.findViewById(id);
      if (balloonInnerLayout == null) {
        break missingId;
      }

      id = R.id.balloon_item_snippet;
      TextView balloonItemSnippet = rootView.findViewById(id);
      if (balloonItemSnippet == null) {
        break missingId;
      }

      id = R.id.balloon_item_title;
      TextView balloonItemTitle = rootView.findViewById(id);
      if (balloonItemTitle == null) {
        break missingId;
      }

      id = R.id.close_img_button;
      ImageView closeImgButton = rootView.findViewById(id);
      if (closeImgButton == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or the cast throws ClassCastException.
      return new BalloonOverlayBinding((LinearLayout) rootView, balloonIcon, balloonInnerLayout,
          balloonItemSnippet, balloonItemTitle, closeImgButton);
    }
    // getResourceName gives the full package:id/name string for the failing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
