/*
 * Wraps the choose_album_page layout so callers reach its album list, title, create-album views,
 * empty-state views and loading section through typed fields. Both inflate overloads build the
 * view tree and pass it to bind, which looks up each required child by id, throws on the first
 * absent one, and only then calls the private constructor.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class ChooseAlbumPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView AlbumListCreateAlbum;

  @NonNull
  public final TextView AlbumListTitle;

  @NonNull
  public final LinearLayout LayoutCreateAlbum;

  @NonNull
  public final LinearLayout LayoutEmpty;

  /**
   * Holds a nested binding for the included loading section instead of the raw view, so that
   * section's children are reached through it.
   */
  @NonNull
  public final LoadingBinding LayoutLoading;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView tvEmpty;

  private ChooseAlbumPageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView AlbumListCreateAlbum, @NonNull TextView AlbumListTitle,
      @NonNull LinearLayout LayoutCreateAlbum, @NonNull LinearLayout LayoutEmpty,
      @NonNull LoadingBinding LayoutLoading, @NonNull ImageView ivEmpty, @NonNull ListView list,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.AlbumListCreateAlbum = AlbumListCreateAlbum;
    this.AlbumListTitle = AlbumListTitle;
    this.LayoutCreateAlbum = LayoutCreateAlbum;
    this.LayoutEmpty = LayoutEmpty;
    this.LayoutLoading = LayoutLoading;
    this.ivEmpty = ivEmpty;
    this.list = list;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseAlbumPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseAlbumPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the inflater uses parent only for the root's layout params; the
    // root is added on the next step only when asked, and a null parent then throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.choose_album_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each typed local assignment and the final cast of the root to LinearLayout throw
   * ClassCastException when the layout holds a different view type under that id.
   */
  @NonNull
  public static ChooseAlbumPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.AlbumList_CreateAlbum;
      ImageView AlbumListCreateAlbum = rootView.findViewById(id);
      if (AlbumListCreateAlbum == null) {
        break missingId;
      }

      id = R.id.AlbumList_Title;
      TextView AlbumListTitle = rootView.findViewById(id);
      if (AlbumListTitle == null) {
        break missingId;
      }

      id = R.id.Layout_CreateAlbum;
      LinearLayout LayoutCreateAlbum = rootView.findViewById(id);
      if (LayoutCreateAlbum == null) {
        break missingId;
      }

      id = R.id.Layout_Empty;
      LinearLayout LayoutEmpty = rootView.findViewById(id);
      if (LayoutEmpty == null) {
        break missingId;
      }

      id = R.id.Layout_Loading;
      View LayoutLoading = rootView.findViewById(id);
      if (LayoutLoading == null) {
        break missingId;
      }
      LoadingBinding binding_LayoutLoading = LoadingBinding.bind(LayoutLoading);

      id = R.id.iv_empty;
      ImageView ivEmpty = rootView.findViewById(id);
      if (ivEmpty == null) {
        break missingId;
      }

      // Uses the framework id android.R.id.list, not one from the app's R class, so the ListView
      // must carry that id.
      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = rootView.findViewById(id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new ChooseAlbumPageBinding((LinearLayout) rootView, AlbumListCreateAlbum,
          AlbumListTitle, LayoutCreateAlbum, LayoutEmpty, binding_LayoutLoading, ivEmpty, list,
          tvEmpty);
    }
    // For example, if only AlbumList_Title is absent, the first lookup passes, id holds
    // R.id.AlbumList_Title at the break, and the message ends with a name of the form
    // package:id/AlbumList_Title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
