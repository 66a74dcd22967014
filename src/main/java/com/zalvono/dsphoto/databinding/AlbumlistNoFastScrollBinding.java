/*
 * Binds the albumlist_no_fast_scroll layout: a FrameLayout root holding a RecyclerView, a
 * SwipeRefreshLayout, a title TextView and two included sub-layouts. bind finds each included root
 * by ID and wraps it at once in its own binding class through AlbumlistEmptyBinding.bind or
 * AlbumlistLoadingBinding.bind. Callers then reach the children of those sub-layouts through
 * emptyContainer and loadingContainer and not by further lookups. As in the other bindings,
 * inflate ends in bind, and bind ends in the private constructor.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class AlbumlistNoFastScrollBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding, not a View: the included layout is wrapped by AlbumlistEmptyBinding.bind
   * during this class's bind.
   */
  @NonNull
  public final AlbumlistEmptyBinding emptyContainer;

  @NonNull
  public final RecyclerView gvAlbumlist;

  /**
   * A nested binding whose getRoot returns the included LinearLayout, the same object as its
   * layoutLoading field.
   */
  @NonNull
  public final AlbumlistLoadingBinding loadingContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvTitle;

  private AlbumlistNoFastScrollBinding(@NonNull FrameLayout rootView,
      @NonNull AlbumlistEmptyBinding emptyContainer, @NonNull RecyclerView gvAlbumlist,
      @NonNull AlbumlistLoadingBinding loadingContainer,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvTitle) {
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
  public static AlbumlistNoFastScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumlistNoFastScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's FrameLayout root for bind; if
    // attachToParent is true, parent must be non-null for the addView that follows.
    View root = inflater.inflate(R.layout.albumlist_no_fast_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumlistNoFastScrollBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.empty_container;
      View emptyContainer = rootView.findViewById(id);
      if (emptyContainer == null) {
        break missingId;
      }
      // The nested bind runs at once, before gv_albumlist is searched for, so an exception from
      // inside the included layout takes precedence over any view missing later in this method.
      AlbumlistEmptyBinding binding_emptyContainer = AlbumlistEmptyBinding.bind(emptyContainer);

      id = R.id.gv_albumlist;
      RecyclerView gvAlbumlist = rootView.findViewById(id);
      if (gvAlbumlist == null) {
        break missingId;
      }

      id = R.id.loading_container;
      View loadingContainer = rootView.findViewById(id);
      if (loadingContainer == null) {
        break missingId;
      }
      // AlbumlistLoadingBinding.bind casts this view to LinearLayout and needs progress and
      // tv_loading under it; a missing one throws with that child's ID, not with
      // loading_container.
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

      // The root must be a FrameLayout, or this cast throws ClassCastException after all lookups
      // and nested binds have succeeded.
      return new AlbumlistNoFastScrollBinding((FrameLayout) rootView, binding_emptyContainer,
          gvAlbumlist, binding_loadingContainer, swipeRefresh, tvTitle);
    }
    // Only the IDs searched for directly in this method reach this message; failures inside the
    // nested binds throw from those methods instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
