/*
 * Exposes the ten named views of the tag editing screen, among them a Toolbar, a FragmentTabHost
 * with its TabWidget and content frame, an AutoCompleteTextView for the tag name, and OK, cancel,
 * clear and tag selection controls. The fields are final and set once from bind, so they keep
 * pointing at the views of the tree that was bound. inflate builds that tree from the edit tag
 * layout and calls bind; bind requires all ten IDs and a LinearLayout root.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class EditTagFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionButtons;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final TextView editTagBtnCancel;

  @NonNull
  public final TextView editTagBtnOk;

  @NonNull
  public final AutoCompleteTextView editTagEnteredTagName;

  @NonNull
  public final ImageView selectTagButton;

  @NonNull
  public final FrameLayout tabContent;

  @NonNull
  public final FragmentTabHost tabHost;

  @NonNull
  public final TabWidget tabWidget;

  @NonNull
  public final Toolbar toolbar;

  private EditTagFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionButtons, @NonNull ImageView btnClear,
      @NonNull TextView editTagBtnCancel, @NonNull TextView editTagBtnOk,
      @NonNull AutoCompleteTextView editTagEnteredTagName, @NonNull ImageView selectTagButton,
      @NonNull FrameLayout tabContent, @NonNull FragmentTabHost tabHost,
      @NonNull TabWidget tabWidget, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionButtons = actionButtons;
    this.btnClear = btnClear;
    this.editTagBtnCancel = editTagBtnCancel;
    this.editTagBtnOk = editTagBtnOk;
    this.editTagEnteredTagName = editTagEnteredTagName;
    this.selectTagButton = selectTagButton;
    this.tabContent = tabContent;
    this.tabHost = tabHost;
    this.tabWidget = tabWidget;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTagFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTagFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated root itself rather than the parent,
    // which is what bind needs; with true the inflater would return the parent and the cast in
    // bind would apply to the wrong view.
    View root = inflater.inflate(R.layout.edit_tag_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTagFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order the fields are declared, from action_buttons to toolbar, and the
    // first null one decides the error; if both btn_clear and toolbar are absent, only btn_clear
    // is reported.
    missingId: {
      id = R.id.action_buttons;
      LinearLayout actionButtons = rootView.findViewById(id);
      if (actionButtons == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      ImageView btnClear = rootView.findViewById(id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.edit_tag_BtnCancel;
      TextView editTagBtnCancel = rootView.findViewById(id);
      if (editTagBtnCancel == null) {
        break missingId;
      }

      id = R.id.edit_tag_BtnOk;
      TextView editTagBtnOk = rootView.findViewById(id);
      if (editTagBtnOk == null) {
        break missingId;
      }

      id = R.id.edit_tag_entered_tag_name;
      AutoCompleteTextView editTagEnteredTagName = rootView.findViewById(id);
      if (editTagEnteredTagName == null) {
        break missingId;
      }

      id = R.id.select_tag_button;
      ImageView selectTagButton = rootView.findViewById(id);
      if (selectTagButton == null) {
        break missingId;
      }

      id = R.id.tab_content;
      FrameLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.tab_host;
      // The lookup's result is cast to the declared type at this assignment, so a view of another
      // class under this ID throws ClassCastException here rather than reaching the missing-ID
      // path.
      FragmentTabHost tabHost = rootView.findViewById(id);
      if (tabHost == null) {
        break missingId;
      }

      id = R.id.tab_widget;
      TabWidget tabWidget = rootView.findViewById(id);
      if (tabWidget == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Only here, after all ten checks, is a binding created, so a returned binding never holds a
      // null field.
      return new EditTagFragmentBinding((LinearLayout) rootView, actionButtons, btnClear,
          editTagBtnCancel, editTagBtnOk, editTagEnteredTagName, selectTagButton, tabContent,
          tabHost, tabWidget, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
