/*
 * Wraps the dialog_timeline_date_picker layout: a LinearLayout with a NumberPicker, two text
 * buttons, a progress bar and an androidx Toolbar. bind finds all five in a fixed order, throws
 * naming the first absent one, and only then runs the private constructor; inflate builds the tree
 * and delegates to bind so both routes apply the same checks.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class DialogTimelineDatePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker datePicker;

  @NonNull
  public final TextView editTagBtnCancel;

  @NonNull
  public final TextView editTagBtnOk;

  @NonNull
  public final ProgressBar progressLoadMore;

  /**
   * Typed as the androidx.appcompat Toolbar, so the layout must use that class; a framework
   * android.widget.Toolbar under this id fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private DialogTimelineDatePickerBinding(@NonNull LinearLayout rootView,
      @NonNull NumberPicker datePicker, @NonNull TextView editTagBtnCancel,
      @NonNull TextView editTagBtnOk, @NonNull ProgressBar progressLoadMore,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.datePicker = datePicker;
    this.editTagBtnCancel = editTagBtnCancel;
    this.editTagBtnOk = editTagBtnOk;
    this.progressLoadMore = progressLoadMore;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimelineDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimelineDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, parent only supplies the root's layout params; the root is added
    // afterwards when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_timeline_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimelineDatePickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.date_picker;
      NumberPicker datePicker = rootView.findViewById(id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.edit_tag_BtnCancel;
      TextView editTagBtnCancel = rootView.findViewById(id);
      if (editTagBtnCancel == null) {
        break missingId;
      }

      id = R.id.edit_tag_BtnOk;
      TextView editTagBtnOk = rootView.findViewById(id);
      if (editTagBtnOk == null) {
        break missingId;
      }

      // For example, if progress_load_more is missing, the three earlier lookups pass, id holds
      // R.id.progress_load_more at the break, and the message ends with
      // package:id/progress_load_more; toolbar is then never checked.
      id = R.id.progress_load_more;
      ProgressBar progressLoadMore = rootView.findViewById(id);
      if (progressLoadMore == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new DialogTimelineDatePickerBinding((LinearLayout) rootView, datePicker,
          editTagBtnCancel, editTagBtnOk, progressLoadMore, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
