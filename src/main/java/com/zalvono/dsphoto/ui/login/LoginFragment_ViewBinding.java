/*
 * Butter Knife binding for LoginFragment: the constructor looks up each required view in the
 * inflated layout, assigns it to the fragment's fields, and attaches debounced click listeners
 * that call onLoginClick and onSettingClick. The two clicked views are kept in fields so unbind
 * can detach their listeners. unbind clears the fragment's fields and the kept views and may be
 * called only once.
 */
package com.zalvono.dsphoto.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.widget.CustomButton;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  private LoginFragment target;

  /**
   * The login and settings views, kept only so unbind can remove their click listeners.
   */
  private View view2131361998;

  private View view2131362087;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has the wrong type, so a
    // mismatched layout fails at bind time.
    target.mAddressEditText = Utils.findRequiredViewAsType(source, R.id.address, "field 'mAddressEditText'", EditText.class);
    target.mPersonalAccount = Utils.findRequiredViewAsType(source, R.id.personal, "field 'mPersonalAccount'", EditText.class);
    target.mAccountEditText = Utils.findRequiredViewAsType(source, R.id.account, "field 'mAccountEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordEditText'", EditText.class);
    // The same view is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.login, "field 'mLoginButton' and method 'onLoginClick'");
    target.mLoginButton = Utils.castView(view, R.id.login, "field 'mLoginButton'", CustomButton.class);
    view2131361998 = view;
    // The debouncing listener ignores repeated clicks in quick succession, so a double tap does
    // not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "field 'mSettingButton' and method 'onSettingClick'");
    target.mSettingButton = Utils.castView(view, R.id.settings, "field 'mSettingButton'", CustomButton.class);
    view2131362087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick();
      }
    });
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind fails fast instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddressEditText = null;
    target.mPersonalAccount = null;
    target.mAccountEditText = null;
    target.mPasswordEditText = null;
    target.mLoginButton = null;
    target.mSettingButton = null;
    target.background = null;

    // Listeners are removed so the views no longer hold a reference to the fragment.
    view2131361998.setOnClickListener(null);
    view2131361998 = null;
    view2131362087.setOnClickListener(null);
    view2131362087 = null;
  }
}
