/*
 * Binds the views of the lightbox_photo_comment layout to typed public fields: a ListView, an
 * EditText, a Button, a ProgressBar, and several LinearLayouts and TextViews. Both inflate
 * overloads create the layout and hand its root to bind. bind finds every child by id and passes
 * them to the private constructor. bind can also be called directly on a root inflated elsewhere.
 * The object holds only final references and keeps no other state.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

/**
 * Instances come only from bind, so every field is non-null once built; bind refuses to construct
 * when any lookup fails.
 */
public final class LightboxPhotoCommentBinding implements ViewBinding {
  /**
   * bind casts the passed root to FrameLayout, so the layout's root must be one or binding throws
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnAddComments;

  @NonNull
  public final EditText etComments;

  @NonNull
  public final LinearLayout layoutAllComment;

  @NonNull
  public final LinearLayout layoutComment;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final ListView lvComment;

  @NonNull
  public final ProgressBar progressLoadComment;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvNoComment;

  private LightboxPhotoCommentBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnAddComments, @NonNull EditText etComments,
      @NonNull LinearLayout layoutAllComment, @NonNull LinearLayout layoutComment,
      @NonNull LinearLayout layoutLoading, @NonNull ListView lvComment,
      @NonNull ProgressBar progressLoadComment, @NonNull TextView tvLoading,
      @NonNull TextView tvNoComment) {
    this.rootView = rootView;
    this.btnAddComments = btnAddComments;
    this.etComments = etComments;
    this.layoutAllComment = layoutAllComment;
    this.layoutComment = layoutComment;
    this.layoutLoading = layoutLoading;
    this.lvComment = lvComment;
    this.progressLoadComment = progressLoadComment;
    this.tvLoading = tvLoading;
    this.tvNoComment = tvNoComment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightboxPhotoCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater applies no container layout params to the root, and the
    // root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightboxPhotoCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, because inflating with attach true would return the parent
    // instead of the layout root that bind needs. The parent still supplies layout params. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.lightbox_photo_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightboxPhotoCommentBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out with its id.
    int id;
    // Any failed lookup breaks past the return with id left at the view that failed. For example,
    // a layout without et_comments stops at the second check with id == R.id.et_comments.
    missingId: {
      id = R.id.btn_add_comments;
      Button btnAddComments = rootView.findViewById(id);
      if (btnAddComments == null) {
        break missingId;
      }

      id = R.id.et_comments;
      EditText etComments = rootView.findViewById(id);
      if (etComments == null) {
        break missingId;
      }

      id = R.id.layout_all_comment;
      LinearLayout layoutAllComment = rootView.findViewById(id);
      if (layoutAllComment == null) {
        break missingId;
      }

      id = R.id.layout_comment;
      LinearLayout layoutComment = rootView.findViewById(id);
      if (layoutComment == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = rootView.findViewById(id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.lv_comment;
      ListView lvComment = rootView.findViewById(id);
      if (lvComment == null) {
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

      id = R.id.tv_no_comment;
      TextView tvNoComment = rootView.findViewById(id);
      if (tvNoComment == null) {
        break missingId;
      }

      return new LightboxPhotoCommentBinding((FrameLayout) rootView, btnAddComments, etComments,
          layoutAllComment, layoutComment, layoutLoading, lvComment, progressLoadComment, tvLoading,
          tvNoComment);
    }
    // getResourceName turns the int id into its full resource name, so the message ends with
    // something like id/et_comments and tells which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
