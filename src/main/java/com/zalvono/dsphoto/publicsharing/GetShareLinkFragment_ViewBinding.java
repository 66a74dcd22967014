/*
 * Connects a GetShareLinkFragment to its inflated layout. The constructor finds each required
 * child of the source view and stores it in the fragment. It also sends clicks on the public and
 * internal share-link areas to the fragment's handlers. unbind undoes all of this, and it may run
 * only once per binding.
 */
package com.zalvono.dsphoto.publicsharing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;

public class GetShareLinkFragment_ViewBinding implements Unbinder {
  private GetShareLinkFragment target;

  /**
   * Held only so unbind can detach the listener. The fragment also gets this view as
   * mPublicShareView.
   */
  private View viewPublicShareLinkArea;

  private View viewInternalShareLinkArea;

  @UiThread
  public GetShareLinkFragment_ViewBinding(final GetShareLinkFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException naming the field if the id is missing from
    // the layout or has the wrong type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.get_share_link_thumb, "field 'imageView'", SimpleDraweeView.class);
    target.photoName = Utils.findRequiredViewAsType(source, R.id.get_share_link_thumb_name, "field 'photoName'", TextView.class);
    target.photoPath = Utils.findRequiredViewAsType(source, R.id.get_share_link_thumb_path, "field 'photoPath'", TextView.class);
    view = Utils.findRequiredView(source, R.id.public_share_link_area, "field 'mPublicShareView' and method 'onClickPublicShareLinkArea'");
    target.mPublicShareView = view;
    viewPublicShareLinkArea = view;
    // The debouncing listener ignores further clicks until the main thread has posted its
    // re-enable step, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPublicShareLinkArea();
      }
    });
    view = Utils.findRequiredView(source, R.id.internal_share_link_area, "method 'onClickInternalShareLinkArea'");
    viewInternalShareLinkArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInternalShareLinkArea();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetShareLinkFragment target = this.target;
    // target is set to null just below, so a second unbind call fails here instead of working on
    // views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imageView = null;
    target.photoName = null;
    target.photoPath = null;
    target.mPublicShareView = null;

    // The anonymous listeners capture the fragment, so they are detached as well as dropped.
    viewPublicShareLinkArea.setOnClickListener(null);
    viewPublicShareLinkArea = null;
    viewInternalShareLinkArea.setOnClickListener(null);
    viewInternalShareLinkArea = null;
  }
}
