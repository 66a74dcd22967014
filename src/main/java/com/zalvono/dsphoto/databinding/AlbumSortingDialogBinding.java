/*
 * Binds the album sorting dialog layout to final fields that the dialog code reads and wires.
 * inflate creates R.layout.album_sorting_dialog and passes the tree to bind. bind finds two text
 * buttons, two RadioGroups, six radio buttons and a divider view, in the order listed. That order
 * decides which ID the exception names when the layout lacks several.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class AlbumSortingDialogBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field names keep the capitalised IDs BtnCancel and BtnOk as they appear in R.id.
   */
  @NonNull
  public final TextView BtnCancel;

  @NonNull
  public final TextView BtnOk;

  @NonNull
  public final RadioButton sortAsc;

  @NonNull
  public final RadioButton sortCreateTime;

  @NonNull
  public final RadioButton sortDesc;

  @NonNull
  public final RadioButton sortName;

  /**
   * sortOrder and sortType are separate RadioGroups, and each keeps at most one of its own
   * RadioButton children checked, so each group's selection is read on its own.
   */
  @NonNull
  public final RadioGroup sortOrder;

  @NonNull
  public final RadioButton sortPref;

  @NonNull
  public final RadioButton sortShare;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View sortShareSplit;

  @NonNull
  public final RadioButton sortTakenTime;

  @NonNull
  public final RadioGroup sortType;

  /**
   * Private, so every instance comes from bind with all twelve children found.
   */
  private AlbumSortingDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView BtnCancel,
      @NonNull TextView BtnOk, @NonNull RadioButton sortAsc, @NonNull RadioButton sortCreateTime,
      @NonNull RadioButton sortDesc, @NonNull RadioButton sortName, @NonNull RadioGroup sortOrder,
      @NonNull RadioButton sortPref, @NonNull RadioButton sortShare, @NonNull View sortShareSplit,
      @NonNull RadioButton sortTakenTime, @NonNull RadioGroup sortType) {
    this.rootView = rootView;
    this.BtnCancel = BtnCancel;
    this.BtnOk = BtnOk;
    this.sortAsc = sortAsc;
    this.sortCreateTime = sortCreateTime;
    this.sortDesc = sortDesc;
    this.sortName = sortName;
    this.sortOrder = sortOrder;
    this.sortPref = sortPref;
    this.sortShare = sortShare;
    this.sortShareSplit = sortShareSplit;
    this.sortTakenTime = sortTakenTime;
    this.sortType = sortType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumSortingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumSortingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the dialog root and not the parent; addView below
    // attaches it when asked.
    View root = inflater.inflate(R.layout.album_sorting_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Twelve IDs are checked in the order written, from BtnCancel to sort_type; if sort_desc and
   * sort_type are both missing, the exception names sort_desc, because it is checked first.
   */
  @NonNull
  public static AlbumSortingDialogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block so its resource ID can be reported.
    int id;
    missingId: {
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

      id = R.id.sort_asc;
      RadioButton sortAsc = rootView.findViewById(id);
      if (sortAsc == null) {
        break missingId;
      }

      id = R.id.sort_create_time;
      RadioButton sortCreateTime = rootView.findViewById(id);
      if (sortCreateTime == null) {
        break missingId;
      }

      id = R.id.sort_desc;
      RadioButton sortDesc = rootView.findViewById(id);
      if (sortDesc == null) {
        break missingId;
      }

      id = R.id.sort_name;
      RadioButton sortName = rootView.findViewById(id);
      if (sortName == null) {
        break missingId;
      }

      id = R.id.sort_order;
      RadioGroup sortOrder = rootView.findViewById(id);
      if (sortOrder == null) {
        break missingId;
      }

      id = R.id.sort_pref;
      RadioButton sortPref = rootView.findViewById(id);
      if (sortPref == null) {
        break missingId;
      }

      id = R.id.sort_share;
      RadioButton sortShare = rootView.findViewById(id);
      if (sortShare == null) {
        break missingId;
      }

      id = R.id.sort_share_split;
      View sortShareSplit = rootView.findViewById(id);
      if (sortShareSplit == null) {
        break missingId;
      }

      id = R.id.sort_taken_time;
      RadioButton sortTakenTime = rootView.findViewById(id);
      if (sortTakenTime == null) {
        break missingId;
      }

      id = R.id.sort_type;
      RadioGroup sortType = rootView.findViewById(id);
      if (sortType == null) {
        break missingId;
      }

      // All twelve children exist by this point; the cast still needs a LinearLayout root.
      return new AlbumSortingDialogBinding((LinearLayout) rootView, BtnCancel, BtnOk, sortAsc,
          sortCreateTime, sortDesc, sortName, sortOrder, sortPref, sortShare, sortShareSplit,
          sortTakenTime, sortType);
    }
    // Reached only through a break, with id holding the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
