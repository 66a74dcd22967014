/*
 * Finds six views in a fragment's inflated layout and stores them in the fragment's fields, then
 * clears those fields on unbind. The constructor must run first with the root view, and unbind may
 * follow only once.
 */
package com.zalvono.dsphoto.publicsharing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsphoto.R;

public class ShareLinkAddFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between binding and unbinding; null means the bindings are cleared.
   */
  private ShareLinkAddFragment target;

  @UiThread
  public ShareLinkAddFragment_ViewBinding(ShareLinkAddFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from source, so a layout without
    // any of these views stops construction.
    target.mLayoutLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading_tag, "field 'mLayoutLoading'", LinearLayout.class);
    // Kept as a plain View, with no type cast.
    target.mLayoutEmpty = Utils.findRequiredView(source, R.id.layout_empty, "field 'mLayoutEmpty'");
    target.lvLinks = Utils.findRequiredViewAsType(source, R.id.lv_public_shares, "field 'lvLinks'", ListView.class);
    target.mOk = Utils.findRequiredViewAsType(source, R.id.TagSelecting_BtnOk, "field 'mOk'", TextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.TagSelecting_BtnCancel, "field 'mCancel'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareLinkAddFragment target = this.target;
    // A second unbind fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the fragment's references to the old layout's views.
    target.mLayoutLoading = null;
    target.mLayoutEmpty = null;
    target.lvLinks = null;
    target.mOk = null;
    target.mCancel = null;
    target.toolbar = null;
  }
}
