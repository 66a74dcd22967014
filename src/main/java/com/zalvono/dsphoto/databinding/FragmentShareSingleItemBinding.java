/*
 * Wraps the share-item layout so callers reach its buttons, text views, switch and toolbar through
 * typed fields instead of repeated lookups. Callers either inflate the layout, which hands the new
 * view to bind, or pass an already inflated view to bind directly. bind looks up every child by ID
 * in a fixed order and builds the object only when all are found. The first missing ID ends the
 * search with an exception that names it. All fields are final, so one instance keeps referring to
 * the same views for its whole life.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class FragmentShareSingleItemBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot. bind casts the root to LinearLayout, so a root of
   * another type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final TextView publicShare;

  @NonNull
  public final RelativeLayout publicShareArea;

  @NonNull
  public final TextView publicShareDescription;

  @NonNull
  public final TextView publicShareLinkUrl;

  @NonNull
  public final TextView shareLink;

  @NonNull
  public final Switch toggleIsEnable;

  /**
   * Holds the nested binding of the included toolbar layout rather than the bare View, so the
   * toolbar's own children are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbarContainer;

  private FragmentShareSingleItemBinding(@NonNull LinearLayout rootView, @NonNull Button btnCopy,
      @NonNull Button btnShare, @NonNull TextView publicShare,
      @NonNull RelativeLayout publicShareArea, @NonNull TextView publicShareDescription,
      @NonNull TextView publicShareLinkUrl, @NonNull TextView shareLink,
      @NonNull Switch toggleIsEnable, @NonNull ToolbarBinding toolbarContainer) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnShare = btnShare;
    this.publicShare = publicShare;
    this.publicShareArea = publicShareArea;
    this.publicShareDescription = publicShareDescription;
    this.publicShareLinkUrl = publicShareLinkUrl;
    this.shareLink = shareLink;
    this.toggleIsEnable = toggleIsEnable;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareSingleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareSingleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root, not the parent, is returned, while a non-null
    // parent still supplies layout params. Attaching happens next only on request, and then parent
    // must be non-null.
    View root = inflater.inflate(R.layout.fragment_share_single_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareSingleItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before its lookup, so on any break id names the view that was not
    // found. For example, if btn_copy exists but btn_share does not, the block exits with id still
    // set to R.id.btn_share.
    missingId: {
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

      id = R.id.public_share;
      TextView publicShare = rootView.findViewById(id);
      if (publicShare == null) {
        break missingId;
      }

      id = R.id.public_share_area;
      RelativeLayout publicShareArea = rootView.findViewById(id);
      if (publicShareArea == null) {
        break missingId;
      }

      id = R.id.public_share_description;
      TextView publicShareDescription = rootView.findViewById(id);
      if (publicShareDescription == null) {
        break missingId;
      }

      id = R.id.public_share_link_url;
      TextView publicShareLinkUrl = rootView.findViewById(id);
      if (publicShareLinkUrl == null) {
        break missingId;
      }

      id = R.id.share_link;
      TextView shareLink = rootView.findViewById(id);
      if (shareLink == null) {
        break missingId;
      }

      id = R.id.toggle_is_enable;
      Switch toggleIsEnable = rootView.findViewById(id);
      if (toggleIsEnable == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      View toolbarContainer = rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // The toolbar is found as a plain View and then handed to ToolbarBinding.bind to build the
      // nested binding.
      ToolbarBinding binding_toolbarContainer = ToolbarBinding.bind(toolbarContainer);

      return new FragmentShareSingleItemBinding((LinearLayout) rootView, btnCopy, btnShare,
          publicShare, publicShareArea, publicShareDescription, publicShareLinkUrl, shareLink,
          toggleIsEnable, binding_toolbarContainer);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
