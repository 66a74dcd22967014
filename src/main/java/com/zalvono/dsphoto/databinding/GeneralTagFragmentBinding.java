/*
 * Binds the general-tag layout, exposing its list, empty-tag text view and root through typed
 * fields. inflate creates the view and passes it to bind, which looks up the two children by ID.
 * bind stops at the first missing child and throws an exception that names it.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class GeneralTagFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView appliedGeneralTagLv;

  /**
   * Refers to the same object as rootView; bind assigns the root itself here instead of looking it
   * up.
   */
  @NonNull
  public final LinearLayout generalFragment;

  @NonNull
  public final TextView tvNoTag;

  private GeneralTagFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ListView appliedGeneralTagLv, @NonNull LinearLayout generalFragment,
      @NonNull TextView tvNoTag) {
    this.rootView = rootView;
    this.appliedGeneralTagLv = appliedGeneralTagLv;
    this.generalFragment = generalFragment;
    this.tvNoTag = tvNoTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeneralTagFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeneralTagFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the inflated root is returned. It is added to parent only when
    // requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.general_tag_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeneralTagFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.applied_general_tag_lv;
      ListView appliedGeneralTagLv = rootView.findViewById(id);
      if (appliedGeneralTagLv == null) {
        break missingId;
      }

      // No lookup or null check is needed because this is the root view itself. The cast fails if
      // the root is not a LinearLayout.
      LinearLayout generalFragment = (LinearLayout) rootView;

      id = R.id.tv_no_tag;
      TextView tvNoTag = rootView.findViewById(id);
      if (tvNoTag == null) {
        break missingId;
      }

      return new GeneralTagFragmentBinding((LinearLayout) rootView, appliedGeneralTagLv,
          generalFragment, tvNoTag);
    }
    // id still holds the ID of the lookup that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
