/*
 * Binds the album list screen layout, whose root is a FrameLayout. bind finds the fast-scroll
 * recycler view, the swipe-refresh layout and the title text. It also wraps the empty_container
 * and loading_container subtrees in their own bindings, so their inner views are reached through
 * nested objects. Each nested bind runs right after its container is found and before the next
 * outer lookup.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.zalvono.dsphoto.R;

public final class AlbumlistBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout roots of the other album layouts, this root is a FrameLayout, and bind
   * casts the view it receives to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding: its ImageView and RelativeLayout are reached as emptyContainer.ivEmpty and
   * emptyContainer.layoutEmpty.
   */
  @NonNull
  public final AlbumlistEmptyBinding emptyContainer;

  @NonNull
  public final FastScrollRecyclerView gvAlbumlist;

  @NonNull
  public final AlbumlistLoadingBinding loadingContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvTitle;

  private AlbumlistBinding(@NonNull FrameLayout rootView,
      @NonNull AlbumlistEmptyBinding emptyContainer,
      @NonNull FastScrollRecyclerView gvAlbumlist,
      @NonNull AlbumlistLoadingBinding loadingContainer, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.emptyContainer = emptyContainer;
    this.gvAlbumlist = gvAlbumlist;
    this.loadingContainer = loadingContainer;
    this.swipeRefresh = swipeRefresh;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the albumlist root; addView below attaches it when
    // asked.
    View root = inflater.inflate(R.layout.albumlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumlistBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block so its resource ID can be reported.
    int id;
    missingId: {
      id = R.id.empty_container;
      View emptyContainer = rootView.findViewById(id);
      if (emptyContainer == null) {
        break missingId;
      }
      // AlbumlistEmptyBinding.bind casts this view to RelativeLayout and needs iv_empty inside it;
      // if that fails, it throws before gv_albumlist is checked, so the error concerns iv_empty
      // and not a later outer ID.
      AlbumlistEmptyBinding binding_emptyContainer = AlbumlistEmptyBinding.bind(emptyContainer);

      id = R.id.gv_albumlist;
      FastScrollRecyclerView gvAlbumlist = rootView.findViewById(id);
      if (gvAlbumlist == null) {
        break missingId;
      }

      id = R.id.loading_container;
      View loadingContainer = rootView.findViewById(id);
      if (loadingContainer == null) {
        break missingId;
      }
      // As with the empty container, any failure inside AlbumlistLoadingBinding.bind surfaces
      // before swipe_refresh and tv_title are checked.
      AlbumlistLoadingBinding binding_loadingContainer = AlbumlistLoadingBinding.bind(loadingContainer);

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Both nested bindings have succeeded by this point; the root must still be a FrameLayout
      // for the cast.
      return new AlbumlistBinding((FrameLayout) rootView, binding_emptyContainer, gvAlbumlist,
          binding_loadingContainer, swipeRefresh, tvTitle);
    }
    // Reached only through a break in this block, not through failures inside the nested binds,
    // which throw their own errors.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
