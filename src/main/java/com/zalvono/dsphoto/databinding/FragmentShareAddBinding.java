/*
 * Holds final, typed references to the views of R.layout.fragment_share_add. These are a Toolbar
 * and its title, two TextViews from the TagSelecting_BtnOk and TagSelecting_BtnCancel ids, a
 * ListView, an empty-state group, a loading group with a ProgressBar, and hint views. Both inflate
 * overloads build the tree and pass it to bind. bind looks up thirteen ids in order and throws a
 * NullPointerException naming the first absent one; a complete lookup yields the holder, and
 * getRoot returns its root LinearLayout.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class FragmentShareAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The two TagSelecting fields keep their capitalized names and are typed TextView, not Button,
   * so bind needs only TextViews under those ids.
   */
  @NonNull
  public final TextView TagSelectingBtnCancel;

  @NonNull
  public final TextView TagSelectingBtnOk;

  @NonNull
  public final ImageView hintArrow;

  @NonNull
  public final TextView hintArrowCaption;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final RelativeLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutLoadingTag;

  @NonNull
  public final ListView lvPublicShares;

  @NonNull
  public final TextView noSharedAlbum;

  @NonNull
  public final ProgressBar progressLoadComment;

  /**
   * This is the androidx.appcompat Toolbar, not android.widget.Toolbar. bind casts the view at
   * R.id.toolbar to this class, so a framework Toolbar there throws ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvLoading;

  /**
   * Private; reached only from bind once all thirteen views are found.
   */
  private FragmentShareAddBinding(@NonNull LinearLayout rootView,
      @NonNull TextView TagSelectingBtnCancel, @NonNull TextView TagSelectingBtnOk,
      @NonNull ImageView hintArrow, @NonNull TextView hintArrowCaption, @NonNull ImageView ivEmpty,
      @NonNull RelativeLayout layoutEmpty, @NonNull LinearLayout layoutLoadingTag,
      @NonNull ListView lvPublicShares, @NonNull TextView noSharedAlbum,
      @NonNull ProgressBar progressLoadComment, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvLoading) {
    this.rootView = rootView;
    this.TagSelectingBtnCancel = TagSelectingBtnCancel;
    this.TagSelectingBtnOk = TagSelectingBtnOk;
    this.hintArrow = hintArrow;
    this.hintArrowCaption = hintArrowCaption;
    this.ivEmpty = ivEmpty;
    this.layoutEmpty = layoutEmpty;
    this.layoutLoadingTag = layoutLoadingTag;
    this.lvPublicShares = lvPublicShares;
    this.noSharedAlbum = noSharedAlbum;
    this.progressLoadComment = progressLoadComment;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvLoading = tvLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false is passed so a given parent supplies only layout parameters. Adding to
    // it is done below when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_share_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareAddBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves id pointing at the missing view,
    // which the code after the block reports.
    missingId: {
      id = R.id.TagSelecting_BtnCancel;
      TextView TagSelectingBtnCancel = rootView.findViewById(id);
      if (TagSelectingBtnCancel == null) {
        break missingId;
      }

      id = R.id.TagSelecting_BtnOk;
      TextView TagSelectingBtnOk = rootView.findViewById(id);
      if (TagSelectingBtnOk == null) {
        break missingId;
      }

      id = R.id.hint_arrow;
      ImageView hintArrow = rootView.findViewById(id);
      if (hintArrow == null) {
        break missingId;
      }

      id = R.id.hint_arrow_caption;
      TextView hintArrowCaption = rootView.findViewById(id);
      if (hintArrowCaption == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      ImageView ivEmpty = rootView.findViewById(id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      RelativeLayout layoutEmpty = rootView.findViewById(id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_loading_tag;
      LinearLayout layoutLoadingTag = rootView.findViewById(id);
      if (layoutLoadingTag == null) {
        break missingId;
      }

      id = R.id.lv_public_shares;
      ListView lvPublicShares = rootView.findViewById(id);
      if (lvPublicShares == null) {
        break missingId;
      }

      id = R.id.no_shared_album;
      TextView noSharedAlbum = rootView.findViewById(id);
      if (noSharedAlbum == null) {
        break missingId;
      }

      id = R.id.progress_load_comment;
      ProgressBar progressLoadComment = rootView.findViewById(id);
      if (progressLoadComment == null) {
        break missingId;
      }

      // The Toolbar and its title are looked up from the root like every other view, after the
      // list and progress views.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = rootView.findViewById(id);
      if (tvLoading == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every lookup succeeds, so a missing view
      // is reported before a wrong root type.
      return new FragmentShareAddBinding((LinearLayout) rootView, TagSelectingBtnCancel,
          TagSelectingBtnOk, hintArrow, hintArrowCaption, ivEmpty, layoutEmpty, layoutLoadingTag,
          lvPublicShares, noSharedAlbum, progressLoadComment, toolbar, toolbarTitle, tvLoading);
    }
    // Reached only by a break; if everything up to lv_public_shares is found but no_shared_album
    // is not, the message carries the resource name of no_shared_album.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
