/*
 * Binds the share link screen: a SimpleDraweeView thumbnail with name and path texts, internal and
 * public link areas, and a nested ToolbarBinding for the toolbar container. inflate builds the
 * tree from the share link layout and calls bind. bind finds the five plain views first, then
 * finds the toolbar container view and passes it to ToolbarBinding.bind, keeping that nested
 * binding as a field rather than the raw view. Any missing ID here stops binding with an exception
 * naming it, and errors raised inside ToolbarBinding.bind propagate unchanged to the caller.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;

public final class FragmentGetShareLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleDraweeView getShareLinkThumb;

  @NonNull
  public final TextView getShareLinkThumbName;

  @NonNull
  public final TextView getShareLinkThumbPath;

  @NonNull
  public final LinearLayout internalShareLinkArea;

  @NonNull
  public final LinearLayout publicShareLinkArea;

  /**
   * Holds the result of ToolbarBinding.bind on the toolbar_container view, not that view itself.
   */
  @NonNull
  public final ToolbarBinding toolbarContainer;

  private FragmentGetShareLinkBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleDraweeView getShareLinkThumb, @NonNull TextView getShareLinkThumbName,
      @NonNull TextView getShareLinkThumbPath, @NonNull LinearLayout internalShareLinkArea,
      @NonNull LinearLayout publicShareLinkArea, @NonNull ToolbarBinding toolbarContainer) {
    this.rootView = rootView;
    this.getShareLinkThumb = getShareLinkThumb;
    this.getShareLinkThumbName = getShareLinkThumbName;
    this.getShareLinkThumbPath = getShareLinkThumbPath;
    this.internalShareLinkArea = internalShareLinkArea;
    this.publicShareLinkArea = publicShareLinkArea;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGetShareLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGetShareLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_get_share_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGetShareLinkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.get_share_link_thumb;
      SimpleDraweeView getShareLinkThumb = rootView.findViewById(id);
      if (getShareLinkThumb == null) {
        break missingId;
      }

      id = R.id.get_share_link_thumb_name;
      TextView getShareLinkThumbName = rootView.findViewById(id);
      if (getShareLinkThumbName == null) {
        break missingId;
      }

      id = R.id.get_share_link_thumb_path;
      TextView getShareLinkThumbPath = rootView.findViewById(id);
      if (getShareLinkThumbPath == null) {
        break missingId;
      }

      id = R.id.internal_share_link_area;
      LinearLayout internalShareLinkArea = rootView.findViewById(id);
      if (internalShareLinkArea == null) {
        break missingId;
      }

      id = R.id.public_share_link_area;
      LinearLayout publicShareLinkArea = rootView.findViewById(id);
      if (publicShareLinkArea == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      // Fetched as a plain View because this method only checks that it exists before handing it
      // to ToolbarBinding.bind.
      View toolbarContainer = rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // Runs only after toolbar_container is known to be non-null, so the nested bind never
      // receives null from here; anything it throws is not caught and leaves this method before a
      // binding is created.
      ToolbarBinding binding_toolbarContainer = ToolbarBinding.bind(toolbarContainer);

      return new FragmentGetShareLinkBinding((LinearLayout) rootView, getShareLinkThumb,
          getShareLinkThumbName, getShareLinkThumbPath, internalShareLinkArea, publicShareLinkArea,
          binding_toolbarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
