/*
 * Finds the fragment's toolbar, enable switch, link container, URL text and copy/share buttons in
 * a source view and stores them in the fragment's fields. It also routes each button's clicks to
 * the fragment's copy or share method. The constructor must run before the fragment reads those
 * fields. unbind undoes the binding exactly once, nulling the fields and detaching both listeners.
 */
package com.zalvono.dsphoto.publicsharing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsphoto.R;

public class SingleItemShareFragment_ViewBinding implements Unbinder {
  private SingleItemShareFragment target;

  /**
   * Kept so unbind can detach the click listeners after the fragment's button fields are already
   * nulled.
   */
  private View btnCopyClick;
  private View btnShareClick;

  @UiThread
  public SingleItemShareFragment_ViewBinding(final SingleItemShareFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mEnableSwitch = Utils.findRequiredViewAsType(source, R.id.toggle_is_enable, "field 'mEnableSwitch'", CompoundButton.class);
    target.mSharLink = Utils.findRequiredView(source, R.id.share_link, "field 'mSharLink'");
    target.mUrlText = Utils.findRequiredViewAsType(source, R.id.public_share_link_url, "field 'mUrlText'", TextView.class);
    View view;
    // A required lookup throws with this quoted description if the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.btn_copy, "field 'btnCopy' and method 'onClickCopy'");
    target.btnCopy = Utils.castView(view, R.id.btn_copy, "field 'btnCopy'", TextView.class);
    btnCopyClick = view;
    // The debouncing listener suppresses rapid repeat taps, and doClick forwards each accepted
    // click to onClickCopy.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onClickShare'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", TextView.class);
    btnShareClick = view;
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
    SingleItemShareFragment target = this.target;
    // A null target marks bindings as released, so a second unbind fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mEnableSwitch = null;
    target.mSharLink = null;
    target.mUrlText = null;
    target.btnCopy = null;
    target.btnShare = null;

    // Both anonymous listeners capture the fragment, so removing them stops surviving views from
    // keeping it reachable.
    btnCopyClick.setOnClickListener(null);
    btnCopyClick = null;
    btnShareClick.setOnClickListener(null);
    btnShareClick = null;
  }
}
