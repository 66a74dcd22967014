/*
 * Holds final, typed references to the views of the R.layout.fragment_internal_share_link tree:
 * two buttons, two text views and a nested ToolbarBinding. Either inflate overload builds the tree
 * and passes its root to bind. bind looks up each child by id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class FragmentInternalShareLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final TextView internalShareLinkDescription;

  @NonNull
  public final TextView internalShareLinkUrl;

  @NonNull
  public final ToolbarBinding toolbarContainer;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private FragmentInternalShareLinkBinding(@NonNull LinearLayout rootView, @NonNull Button btnCopy,
      @NonNull Button btnShare, @NonNull TextView internalShareLinkDescription,
      @NonNull TextView internalShareLinkUrl, @NonNull ToolbarBinding toolbarContainer) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnShare = btnShare;
    this.internalShareLinkDescription = internalShareLinkDescription;
    this.internalShareLinkUrl = internalShareLinkUrl;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInternalShareLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInternalShareLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToParent false, so a parent only supplies layout parameters and
    // attaching is done below; passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_internal_share_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInternalShareLinkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the missing view's id;
      // if btn_copy is found but btn_share is not, the error names btn_share.
      id = R.id.btn_copy;
      Button btnCopy = rootView.findViewById(id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_share;
      Button btnShare = rootView.findViewById(id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.internal_share_link_description;
      TextView internalShareLinkDescription = rootView.findViewById(id);
      if (internalShareLinkDescription == null) {
        break missingId;
      }

      id = R.id.internal_share_link_url;
      TextView internalShareLinkUrl = rootView.findViewById(id);
      if (internalShareLinkUrl == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      View toolbarContainer = rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // The container is found as a plain View and handed to ToolbarBinding.bind to get its own
      // nested binding.
      ToolbarBinding binding_toolbarContainer = ToolbarBinding.bind(toolbarContainer);

      // The root cast runs only after all lookups succeed, so a root that is not a LinearLayout
      // throws ClassCastException rather than the missing-view error.
      return new FragmentInternalShareLinkBinding((LinearLayout) rootView, btnCopy, btnShare,
          internalShareLinkDescription, internalShareLinkUrl, binding_toolbarContainer);
    }
    // Reached only through a break; getResourceName turns the first missing id into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
