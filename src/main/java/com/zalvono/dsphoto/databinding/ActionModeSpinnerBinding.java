/*
 * Binds the action_mode_spinner layout, pairing a plain View called remainder with a
 * ReSelectableSpinner under a LinearLayout root. inflate creates the views and hands them to bind,
 * which looks up each child in turn. The first id not found stops the lookup and is reported by
 * name in a NullPointerException. The fields are final, so one binding always points at the same
 * views.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;
import com.zalvono.sylib.ui3.widgets.ReSelectableSpinner;

public final class ActionModeSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View remainder;

  @NonNull
  public final ReSelectableSpinner spinner;

  private ActionModeSpinnerBinding(@NonNull LinearLayout rootView, @NonNull View remainder,
      @NonNull ReSelectableSpinner spinner) {
    this.rootView = rootView;
    this.remainder = remainder;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionModeSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is created without layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionModeSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. The root is added to parent afterwards only when
    // asked, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.action_mode_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionModeSpinnerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.remainder;
      // remainder is looked up first, so when both views are missing the error names remainder.
      View remainder = rootView.findViewById(id);
      if (remainder == null) {
        break missingId;
      }

      id = R.id.spinner;
      // If the view with this id is not a ReSelectableSpinner, the assignment throws
      // ClassCastException.
      ReSelectableSpinner spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout for this cast to succeed.
      return new ActionModeSpinnerBinding((LinearLayout) rootView, remainder, spinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
