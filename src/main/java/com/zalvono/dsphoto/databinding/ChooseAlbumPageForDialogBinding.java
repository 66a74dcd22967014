/*
 * Wraps the choose_album_page_for_dialog layout: the album list, title, create-album views,
 * empty-state views and loading section of the album page, plus OK and Cancel text buttons. Both
 * inflate overloads build the tree and pass it to bind, which requires every child, throws on the
 * first one absent, and only then calls the private constructor.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class ChooseAlbumPageForDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView AlbumListBtnCancel;

  @NonNull
  public final TextView AlbumListBtnOK;

  @NonNull
  public final ImageView AlbumListCreateAlbum;

  @NonNull
  public final TextView AlbumListTitle;

  @NonNull
  public final LinearLayout LayoutCreateAlbum;

  /**
   * Typed as RelativeLayout here, unlike the LinearLayout under the same id in
   * ChooseAlbumPageBinding, so the two layouts are not interchangeable for this view.
   */
  @NonNull
  public final RelativeLayout LayoutEmpty;

  @NonNull
  public final LoadingBinding LayoutLoading;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView tvEmpty;

  private ChooseAlbumPageForDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView AlbumListBtnCancel, @NonNull TextView AlbumListBtnOK,
      @NonNull ImageView AlbumListCreateAlbum, @NonNull TextView AlbumListTitle,
      @NonNull LinearLayout LayoutCreateAlbum, @NonNull RelativeLayout LayoutEmpty,
      @NonNull LoadingBinding LayoutLoading, @NonNull ImageView ivEmpty, @NonNull ListView list,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.AlbumListBtnCancel = AlbumListBtnCancel;
    this.AlbumListBtnOK = AlbumListBtnOK;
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
  public static ChooseAlbumPageForDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseAlbumPageForDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the inflater uses parent only to give the root its layout params;
    // the root is added afterwards only when asked, and a null parent then throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.choose_album_page_for_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseAlbumPageForDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The two buttons are checked before any other view, so a layout missing both a button and
      // the list reports the button.
      id = R.id.AlbumList_BtnCancel;
      TextView AlbumListBtnCancel = rootView.findViewById(id);
      if (AlbumListBtnCancel == null) {
        break missingId;
      }

      id = R.id.AlbumList_BtnOK;
      TextView AlbumListBtnOK = rootView.findViewById(id);
      if (AlbumListBtnOK == null) {
        break missingId;
      }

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
      RelativeLayout LayoutEmpty = rootView.findViewById(id);
      if (LayoutEmpty == null) {
        break missingId;
      }

      id = R.id.Layout_Loading;
      View LayoutLoading = rootView.findViewById(id);
      if (LayoutLoading == null) {
        break missingId;
      }
      // The included loading view is handed to LoadingBinding.bind as soon as it is found, and the
      // result is stored in place of the raw view.
      LoadingBinding binding_LayoutLoading = LoadingBinding.bind(LayoutLoading);

      id = R.id.iv_empty;
      ImageView ivEmpty = rootView.findViewById(id);
      if (ivEmpty == null) {
        break missingId;
      }

      // Framework id, so a ListView that carries the app's own list id instead is reported as
      // missing.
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

      // The cast of the root to LinearLayout, like each typed local above, throws
      // ClassCastException when the layout holds a different view type.
      return new ChooseAlbumPageForDialogBinding((LinearLayout) rootView, AlbumListBtnCancel,
          AlbumListBtnOK, AlbumListCreateAlbum, AlbumListTitle, LayoutCreateAlbum, LayoutEmpty,
          binding_LayoutLoading, ivEmpty, list, tvEmpty);
    }
    // Example: if only the list is absent, id is android.R.id.list at the break and
    // getResourceName yields android:id/list, so the message reads Missing required view with ID:
    // android:id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
