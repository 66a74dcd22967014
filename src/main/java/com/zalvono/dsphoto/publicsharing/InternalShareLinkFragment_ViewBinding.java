/*
 * Connects an InternalShareLinkFragment to its layout. The constructor stores the toolbar and the
 * link URL text view in the fragment. It sends clicks on the copy and share buttons to onClickCopy
 * and onClickShare. unbind clears those fields and both listeners, and it throws if the binding
 * was already cleared.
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

import com.zalvono.dsphoto.R;

public class InternalShareLinkFragment_ViewBinding implements Unbinder {
  private InternalShareLinkFragment target;

  /**
   * The copy and share buttons are kept only here, so unbind can detach their listeners, because
   * the fragment never gets a reference to them.
   */
  private View viewCopy;

  private View viewShare;

  @UiThread
  public InternalShareLinkFragment_ViewBinding(final InternalShareLinkFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.shareUrlTextView = Utils.findRequiredViewAsType(source, R.id.internal_share_link_url, "field 'shareUrlTextView'", TextView.class);
    // Looked up with no type check, since only its click is bound. A missing id still throws.
    view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onClickCopy'");
    viewCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onClickShare'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InternalShareLinkFragment target = this.target;
    // A second call fails here because target is nulled on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.shareUrlTextView = null;

    // Removing the listeners drops the fragment reference that they captured from the
    // constructor's final parameter.
    viewCopy.setOnClickListener(null);
    viewCopy = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
