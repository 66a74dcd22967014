/*
 * Binds the dialog variant of the instant-upload login layout. It uses the same seven view IDs and
 * field types as InstantUploadLoginBinding but inflates its own layout resource. inflate creates
 * the view and bind looks up each child in a fixed order. bind returns a binding only when all are
 * found and otherwise throws with the name of the first missing one.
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

public final class InstantUploadLoginForDialogBinding implements ViewBinding {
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

  /**
   * Private so instances come only from bind, after every view was found.
   */
  private InstantUploadLoginForDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbHttps, @NonNull CheckBox cbIsPersonal, @NonNull EditText etAccount,
      @NonNull EditText etIpAddress, @NonNull EditText etPassword, @NonNull EditText etPersonal,
      @NonNull ImageView ibtnHistory) {
    this.rootView = rootView;
    this.cbHttps = cbHttps;
    this.cbIsPersonal = cbIsPersonal;
    this.etAccount = etAccount;
    this.etIpAddress = etIpAddress;
    this.etPassword = etPassword;
    this.etPersonal = etPersonal;
    this.ibtnHistory = ibtnHistory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstantUploadLoginForDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstantUploadLoginForDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the dialog layout's root is returned. The later addView runs only
    // when requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.instant_upload_login_for_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstantUploadLoginForDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID first, so a break leaves id naming the missing view. For example,
    // if only ibtn_history is absent, six views are found and the error names ibtn_history.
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

      // Reached only when all seven lookups succeeded; the root must be a LinearLayout for the
      // cast.
      return new InstantUploadLoginForDialogBinding((LinearLayout) rootView, cbHttps, cbIsPersonal,
          etAccount, etIpAddress, etPassword, etPersonal, ibtnHistory);
    }
    // getResourceName converts the recorded ID into readable form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
