/*
 * Copies DetailFragment's title and details views from a root view into the fragment's fields, and
 * clears them again on unbind. The constructor has to run first, and unbind may run only once;
 * after that the binding holds no target.
 */
package com.zalvono.dsphoto.ui.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsphoto.R;

/**
 * ButterKnife binding for DetailFragment's title and list, as the annotation processor writes it
 * (ButterKnife.bind finds it by name).
 */
public class DetailFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private DetailFragment target;

  @UiThread
  public DetailFragment_ViewBinding(DetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, with the quoted field name in its message, when the id is not
    // under source or the view has another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.details, "field 'details'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.details = null;
  }
}
