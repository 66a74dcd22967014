/*
 * Holds final, typed references to a two-cell page from R.layout.fragment_screen_slide_page, whose
 * root is a LinearLayout. Each of cells 1 and 2 has a RelativeLayout grid, a SimpleDraweeView
 * image, an ImageView type icon and a TextView for video duration. The inflate overloads build the
 * tree and call bind, which checks each cell view in turn and throws a NullPointerException naming
 * the first absent id.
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

public final class FragmentScreenSlidePageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView: bind fills it from the root itself, not from a lookup, so content
   * and getRoot always refer to one view.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final RelativeLayout imageGrid1;

  @NonNull
  public final RelativeLayout imageGrid2;

  @NonNull
  public final SimpleDraweeView imageView1;

  @NonNull
  public final SimpleDraweeView imageView2;

  @NonNull
  public final ImageView typeIcon1;

  @NonNull
  public final ImageView typeIcon2;

  @NonNull
  public final TextView videoDuration1;

  @NonNull
  public final TextView videoDuration2;

  private FragmentScreenSlidePageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout content, @NonNull RelativeLayout imageGrid1,
      @NonNull RelativeLayout imageGrid2, @NonNull SimpleDraweeView imageView1,
      @NonNull SimpleDraweeView imageView2, @NonNull ImageView typeIcon1,
      @NonNull ImageView typeIcon2, @NonNull TextView videoDuration1,
      @NonNull TextView videoDuration2) {
    this.rootView = rootView;
    this.content = content;
    this.imageGrid1 = imageGrid1;
    this.imageGrid2 = imageGrid2;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.typeIcon1 = typeIcon1;
    this.typeIcon2 = typeIcon2;
    this.videoDuration1 = videoDuration1;
    this.videoDuration2 = videoDuration2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScreenSlidePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScreenSlidePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false lets a parent supply layout parameters, while the explicit add below
    // stays under the caller's control; passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_screen_slide_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScreenSlidePageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before any id is checked.
      LinearLayout content = (LinearLayout) rootView;

      // id is assigned ahead of each lookup so that after a break it names the missing view. Grid
      // views are checked before images, icons and durations.
      id = R.id.imageGrid1;
      RelativeLayout imageGrid1 = rootView.findViewById(id);
      if (imageGrid1 == null) {
        break missingId;
      }

      id = R.id.imageGrid2;
      RelativeLayout imageGrid2 = rootView.findViewById(id);
      if (imageGrid2 == null) {
        break missingId;
      }

      id = R.id.imageView1;
      SimpleDraweeView imageView1 = rootView.findViewById(id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      SimpleDraweeView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.typeIcon1;
      ImageView typeIcon1 = rootView.findViewById(id);
      if (typeIcon1 == null) {
        break missingId;
      }

      id = R.id.typeIcon2;
      ImageView typeIcon2 = rootView.findViewById(id);
      if (typeIcon2 == null) {
        break missingId;
      }

      id = R.id.videoDuration1;
      TextView videoDuration1 = rootView.findViewById(id);
      if (videoDuration1 == null) {
        break missingId;
      }

      id = R.id.videoDuration2;
      TextView videoDuration2 = rootView.findViewById(id);
      if (videoDuration2 == null) {
        break missingId;
      }

      return new FragmentScreenSlidePageBinding((LinearLayout) rootView, content, imageGrid1,
          imageGrid2, imageView1, imageView2, typeIcon1, typeIcon2, videoDuration1,
          videoDuration2);
    }
    // Reached only through a break; if all views up to typeIcon2 are found but videoDuration1 is
    // not, the message names videoDuration1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
