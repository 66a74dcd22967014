/*
 * Gives typed access to a FrameLayout root and seven required children: four TextViews, a
 * LinearLayout, a ListView and a ProgressBar. inflate inflates the layout and passes the root to
 * bind. bind resolves the children in a fixed order and stops at the first absent one with a
 * NullPointerException naming it. On success the private constructor stores every reference, so
 * callers reach each view without further lookups.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class TagSelectingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView TagSelectingBtnCancel;

  @NonNull
  public final TextView TagSelectingBtnOk;

  @NonNull
  public final LinearLayout layoutLoadingTag;

  @NonNull
  public final ListView lvTags;

  @NonNull
  public final ProgressBar progressLoadComment;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvNoTag;

  /**
   * Private, so each instance comes from bind with all seven views non-null.
   */
  private TagSelectingBinding(@NonNull FrameLayout rootView,
      @NonNull TextView TagSelectingBtnCancel, @NonNull TextView TagSelectingBtnOk,
      @NonNull LinearLayout layoutLoadingTag, @NonNull ListView lvTags,
      @NonNull ProgressBar progressLoadComment, @NonNull TextView tvLoading,
      @NonNull TextView tvNoTag) {
    this.rootView = rootView;
    this.TagSelectingBtnCancel = TagSelectingBtnCancel;
    this.TagSelectingBtnOk = TagSelectingBtnOk;
    this.layoutLoadingTag = layoutLoadingTag;
    this.lvTags = lvTags;
    this.progressLoadComment = progressLoadComment;
    this.tvLoading = tvLoading;
    this.tvNoTag = tvNoTag;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagSelectingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TagSelectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; the attach is done by addView below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.tag_selecting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagSelectingBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    missingId: {
      // The order matters for the error: a layout lacking both lv_tags and tv_no_tag reports
      // lv_tags, because it is checked first.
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

      id = R.id.layout_loading_tag;
      LinearLayout layoutLoadingTag = rootView.findViewById(id);
      if (layoutLoadingTag == null) {
        break missingId;
      }

      id = R.id.lv_tags;
      ListView lvTags = rootView.findViewById(id);
      if (lvTags == null) {
        break missingId;
      }

      id = R.id.progress_load_comment;
      ProgressBar progressLoadComment = rootView.findViewById(id);
      if (progressLoadComment == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = rootView.findViewById(id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tv_no_tag;
      TextView tvNoTag = rootView.findViewById(id);
      if (tvNoTag == null) {
        break missingId;
      }

      // The FrameLayout cast comes after all lookups, so a wrong root type shows up as
      // ClassCastException only when every child exists.
      return new TagSelectingBinding((FrameLayout) rootView, TagSelectingBtnCancel,
          TagSelectingBtnOk, layoutLoadingTag, lvTags, progressLoadComment, tvLoading, tvNoTag);
    }
    // getResourceName gives the full name, in the form package:id/tv_no_tag, for the id left by
    // the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
