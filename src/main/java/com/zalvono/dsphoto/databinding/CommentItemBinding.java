/*
 * Wraps the comment_item layout, exposing the comment icon, title row and four text views for
 * comment body, date, email and name as typed fields. bind looks up all six children in a fixed
 * order, stops at the first missing one and reports its resource name; only when all are found
 * does the private constructor run. inflate builds the tree first and then delegates to bind, so
 * both paths enforce the same checks.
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

import com.zalvono.dsphoto.R;

public final class CommentItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivComment;

  @NonNull
  public final LinearLayout layoutCommentTitle;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvName;

  private CommentItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivComment,
      @NonNull LinearLayout layoutCommentTitle, @NonNull TextView tvComment,
      @NonNull TextView tvDate, @NonNull TextView tvEmail, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivComment = ivComment;
    this.layoutCommentTitle = layoutCommentTitle;
    this.tvComment = tvComment;
    this.tvDate = tvDate;
    this.tvEmail = tvEmail;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the inflater uses parent only for the root's layout params; the
    // explicit addView below attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.comment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so with several views missing only the first in the sequence,
      // starting with iv_comment, is named in the error.
      id = R.id.iv_comment;
      ImageView ivComment = rootView.findViewById(id);
      if (ivComment == null) {
        break missingId;
      }

      id = R.id.layout_comment_title;
      LinearLayout layoutCommentTitle = rootView.findViewById(id);
      if (layoutCommentTitle == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = rootView.findViewById(id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = rootView.findViewById(id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the layout root is not a RelativeLayout; each
      // typed local above does the same for a child of the wrong type.
      return new CommentItemBinding((RelativeLayout) rootView, ivComment, layoutCommentTitle,
          tvComment, tvDate, tvEmail, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
