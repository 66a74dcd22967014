/*
 * Holds typed references to the eight controls of the login_input_field layout: two check boxes,
 * four edit texts, an image view and a nested LinearLayout, all under a LinearLayout root. inflate
 * builds the view tree and passes it to bind. bind resolves each id in the order the fields are
 * declared and stops at the first one that is absent. A complete tree yields the holder; an
 * incomplete one yields a NullPointerException naming that id.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class LoginInputFieldBinding implements ViewBinding {
  /**
   * Kept private; callers reach the root through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbHttps;

  @NonNull
  public final CheckBox cbIsPersonal;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etIpAddress;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPersonal;

  @NonNull
  public final ImageView ibtnHistory;

  @NonNull
  public final LinearLayout layoutHttps;

  private LoginInputFieldBinding(@NonNull final LinearLayout rootView,
      @NonNull final CheckBox cbHttps, @NonNull final CheckBox cbIsPersonal,
      @NonNull final EditText etAccount, @NonNull final EditText etIpAddress,
      @NonNull final EditText etPassword, @NonNull final EditText etPersonal,
      @NonNull final ImageView ibtnHistory, @NonNull final LinearLayout layoutHttps) {
    this.rootView = rootView;
    this.cbHttps = cbHttps;
    this.cbIsPersonal = cbIsPersonal;
    this.etAccount = etAccount;
    this.etIpAddress = etIpAddress;
    this.etPassword = etPassword;
    this.etPersonal = etPersonal;
    this.ibtnHistory = ibtnHistory;
    this.layoutHttps = layoutHttps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginInputFieldBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginInputFieldBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is used only for layout params here. When attachToParent is true, the separate
    // addView below needs a non-null parent.
    final View root = inflater.inflate(R.layout.login_input_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginInputFieldBinding bind(@NonNull final View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // Every lookup writes id first. For example, if the first four views are found and et_password
    // is absent, the break leaves id at R.id.et_password and the remaining three lookups never
    // run.
    missingId: {
      id = R.id.cb_https;
      CheckBox cbHttps = rootView.findViewById(id);
      if (cbHttps == null) {
        break missingId;
      }

      id = R.id.cb_is_personal;
      CheckBox cbIsPersonal = rootView.findViewById(id);
      if (cbIsPersonal == null) {
        break missingId;
      }

      id = R.id.et_account;
      EditText etAccount = rootView.findViewById(id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_ip_address;
      EditText etIpAddress = rootView.findViewById(id);
      if (etIpAddress == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_personal;
      EditText etPersonal = rootView.findViewById(id);
      if (etPersonal == null) {
        break missingId;
      }

      id = R.id.ibtn_history;
      ImageView ibtnHistory = rootView.findViewById(id);
      if (ibtnHistory == null) {
        break missingId;
      }

      id = R.id.layout_https;
      LinearLayout layoutHttps = rootView.findViewById(id);
      if (layoutHttps == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The root cast throws ClassCastException if
      // the layout root is not a LinearLayout.
      return new LoginInputFieldBinding((LinearLayout) rootView, cbHttps, cbIsPersonal, etAccount,
          etIpAddress, etPassword, etPersonal, ibtnHistory, layoutHttps);
    }
    // The failing id's resource name goes into the message, so the thrown exception names the
    // layout entry instead of a numeric value.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
