/*
 * Looks up nine views of AlbumInfoActivity's layout by resource id and stores them in the
 * activity's fields, then clears those fields on unbind. The constructor fills every field, and
 * unbind must run at most once afterwards.
 */
package com.zalvono.dsphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class AlbumInfoActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind sets it to null, which marks the bindings as cleared.
   */
  private AlbumInfoActivity target;

  @UiThread
  public AlbumInfoActivity_ViewBinding(AlbumInfoActivity target) {
    // Searches the window's decor view, so any view in the activity's whole layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumInfoActivity_ViewBinding(AlbumInfoActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent or the view has another type; the
    // quoted text names the field in that error.
    target.ivAlbumCover = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivAlbumCover'", SimpleDraweeView.class);
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'etTitle'", EditText.class);
    target.etDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'etDesc'", EditText.class);
    target.tvPermission = Utils.findRequiredViewAsType(source, R.id.tv_permission, "field 'tvPermission'", TextView.class);
    target.columnChangePassword = Utils.findRequiredViewAsType(source, R.id.column_change_password, "field 'columnChangePassword'", LinearLayout.class);
    // Kept as a plain View, so no type check is made.
    target.columnChangePasswordDivider = Utils.findRequiredView(source, R.id.column_change_password_divider, "field 'columnChangePasswordDivider'");
    target.btnPositive = Utils.findRequiredViewAsType(source, R.id.AlbumList_BtnOK, "field 'btnPositive'", TextView.class);
    target.btnNegative = Utils.findRequiredViewAsType(source, R.id.AlbumList_BtnCancel, "field 'btnNegative'", TextView.class);
    target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layout_album_info, "field 'layoutMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumInfoActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the activity stop holding the views.
    target.ivAlbumCover = null;
    target.etTitle = null;
    target.etDesc = null;
    target.tvPermission = null;
    target.columnChangePassword = null;
    target.columnChangePasswordDivider = null;
    target.btnPositive = null;
    target.btnNegative = null;
    target.layoutMain = null;
  }
}
