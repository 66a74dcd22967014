/*
 * Wraps the login layout, whose root is a LoginView with no child views looked up here, so the
 * holder carries only that root. Both inflate overloads end in bind, which rejects null and casts.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;
import com.zalvono.sylib.uiguideline.widget.LoginView;

public final class LoginBinding implements ViewBinding {
  @NonNull
  private final LoginView rootView;

  private LoginBinding(@NonNull final LoginView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LoginView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The view is never attached by the inflater itself. The addView below does that, so passing
    // true without a parent throws.
    final View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull final View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root other than a LoginView fails with ClassCastException.
    return new LoginBinding((LoginView) rootView);
  }
}
