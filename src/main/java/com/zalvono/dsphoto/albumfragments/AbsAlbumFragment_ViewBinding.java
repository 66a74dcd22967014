/*
 * Looks up the fragment's views under a root view and stores them in its fields, then later clears
 * them; the constructor does the lookups, and unbind must be called only once afterwards to
 * release the references.
 */
package com.zalvono.dsphoto.albumfragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsphoto.R;

public class AbsAlbumFragment_ViewBinding implements Unbinder {
  private AbsAlbumFragment target;

  @UiThread
  public AbsAlbumFragment_ViewBinding(AbsAlbumFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing under source, and the AsType variants also
    // reject a view of the wrong class; the quoted field name is used in that error message.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gv_albumlist, "field 'recyclerView'", RecyclerView.class);
    // These two are stored as plain View, so only their presence is checked.
    target.layoutLoading = Utils.findRequiredView(source, R.id.layout_loading, "field 'layoutLoading'");
    target.layoutEmpty = Utils.findRequiredView(source, R.id.layout_empty, "field 'layoutEmpty'");
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tvLoading'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbsAlbumFragment target = this.target;
    // A second unbind finds target already null and fails here, so unbinding happens once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.recyclerView = null;
    target.layoutLoading = null;
    target.layoutEmpty = null;
    target.tvLoading = null;
    target.tvTitle = null;
  }
}
