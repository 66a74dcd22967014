/*
 * Wires a folder row's title, subtitle and checkbox views into a PathViewHolder, and clears them
 * again on unbind. The constructor looks up each view by id inside the row and stores it in the
 * holder's package-visible fields. unbind may be called only once, because the target reference is
 * dropped on the first call.
 */
package com.zalvono.dsphoto.instantupload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsphoto.R;

public class IUChooseSourceAdapter$PathViewHolder_ViewBinding implements Unbinder {
  private IUChooseSourceAdapter.PathViewHolder target;

  @UiThread
  public IUChooseSourceAdapter$PathViewHolder_ViewBinding(IUChooseSourceAdapter.PathViewHolder target,
      View source) {
    this.target = target;

    // Butter Knife's required lookup throws if the id is missing or the view is of another type;
    // the quoted text names the field in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubTitle'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IUChooseSourceAdapter.PathViewHolder target = this.target;
    // A second unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubTitle = null;
    target.mCheckBox = null;
  }
}
