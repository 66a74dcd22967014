/*
 * Wires the welcome fragment's login and history buttons to onLoginClick and onHistoryClick
 * through debouncing listeners; findRequiredView throws if either id is missing from the layout.
 */
package com.zalvono.dsphoto.ui.welcome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsphoto.R;

public class WelcomeFragment_ViewBinding implements Unbinder {
  private WelcomeFragment target;

  private View loginView;
  private View historyView;

  @UiThread
  public WelcomeFragment_ViewBinding(final WelcomeFragment target, View source) {
    this.target = target;

    View view;
    // The quoted method name is used only in the error message when the view is absent.
    view = Utils.findRequiredView(source, R.id.login, "method 'onLoginClick'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.history, "method 'onHistoryClick'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind fails fast; clearing target and both listeners drops every reference the
    // views held to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    loginView.setOnClickListener(null);
    loginView = null;
    historyView.setOnClickListener(null);
    historyView = null;
  }
}
