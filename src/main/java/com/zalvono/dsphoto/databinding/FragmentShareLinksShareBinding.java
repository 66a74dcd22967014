/*
 * Holds final references to the LinearLayout-rooted R.layout.fragment_share_links_share: two
 * TextViews from the BtnOk and BtnCancel ids and an EditText from share_links. The inflate
 * overloads build the tree, and bind checks the three ids in that order, throwing a
 * NullPointerException that names the first missing one.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class FragmentShareLinksShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView BtnCancel;

  @NonNull
  public final TextView BtnOk;

  /**
   * Bound from R.id.share_links; bind requires an EditText there.
   */
  @NonNull
  public final EditText shareLinks;

  private FragmentShareLinksShareBinding(@NonNull LinearLayout rootView,
      @NonNull TextView BtnCancel, @NonNull TextView BtnOk, @NonNull EditText shareLinks) {
    this.rootView = rootView;
    this.BtnCancel = BtnCancel;
    this.BtnOk = BtnOk;
    this.shareLinks = shareLinks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareLinksShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareLinksShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false lets a parent give layout parameters; the add below happens only when
    // asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_share_links_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareLinksShareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so a break leaves it naming the absent view; for example, a
      // missing BtnOk gives a message with its resource name.
      id = R.id.BtnCancel;
      TextView BtnCancel = rootView.findViewById(id);
      if (BtnCancel == null) {
        break missingId;
      }

      id = R.id.BtnOk;
      TextView BtnOk = rootView.findViewById(id);
      if (BtnOk == null) {
        break missingId;
      }

      id = R.id.share_links;
      EditText shareLinks = rootView.findViewById(id);
      if (shareLinks == null) {
        break missingId;
      }

      return new FragmentShareLinksShareBinding((LinearLayout) rootView, BtnCancel, BtnOk,
          shareLinks);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
