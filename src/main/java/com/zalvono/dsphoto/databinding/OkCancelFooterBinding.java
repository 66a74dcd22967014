/*
 * Holds the cancel and OK text views of the ok_cancel_footer layout along with its FrameLayout
 * root. bind looks up the two buttons by id, cancel first, then reuses the root as layoutBtn
 * without a lookup. A missing button ends in a NullPointerException naming its id.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class OkCancelFooterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView AlbumListBtnCancel;

  @NonNull
  public final TextView AlbumListBtnOK;

  /**
   * Same object as rootView, exposed under a second name.
   */
  @NonNull
  public final FrameLayout layoutBtn;

  private OkCancelFooterBinding(@NonNull final FrameLayout rootView,
      @NonNull final TextView AlbumListBtnCancel, @NonNull final TextView AlbumListBtnOK,
      @NonNull final FrameLayout layoutBtn) {
    this.rootView = rootView;
    this.AlbumListBtnCancel = AlbumListBtnCancel;
    this.AlbumListBtnOK = AlbumListBtnOK;
    this.layoutBtn = layoutBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OkCancelFooterBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OkCancelFooterBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated without attaching. attachToParent true then relies on a non-null parent for the
    // addView call.
    final View root = inflater.inflate(R.layout.ok_cancel_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OkCancelFooterBinding bind(@NonNull final View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // id tracks the lookup in progress. If AlbumList_BtnCancel is found but AlbumList_BtnOK is
    // not, id is R.id.AlbumList_BtnOK when the block exits.
    missingId: {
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

      // No lookup is needed because this is the root itself. A wrong root type therefore shows up
      // as a ClassCastException here rather than as a missing-view NullPointerException.
      final FrameLayout layoutBtn = (FrameLayout) rootView;

      return new OkCancelFooterBinding((FrameLayout) rootView, AlbumListBtnCancel, AlbumListBtnOK,
          layoutBtn);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
