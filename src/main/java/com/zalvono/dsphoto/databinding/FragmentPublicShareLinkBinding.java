/*
 * Holds final, typed references to twenty-five child views of the
 * R.layout.fragment_public_share_link tree plus a nested ToolbarBinding, so callers reach the
 * buttons, switches, name input, thumbnail and period rows without searching the tree themselves.
 * Both inflate overloads build the tree and hand its root to bind. bind performs one lookup per
 * field in a fixed order and stops at the first absent id, reporting it in a NullPointerException.
 * A complete lookup yields the holder, whose root LinearLayout is returned by getRoot.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;

public final class FragmentPublicShareLinkBinding implements ViewBinding {
  /**
   * The LinearLayout that bind received; kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final TextView hintSkipSubAlbum;

  /**
   * This row and the two below come from R.id.layout_enable_period, layout_start_date and
   * layout_stop_date, and bind checks them in that order.
   */
  @NonNull
  public final RelativeLayout layoutEnablePeriod;

  @NonNull
  public final RelativeLayout layoutStartDate;

  @NonNull
  public final RelativeLayout layoutStopDate;

  @NonNull
  public final TextView publicShare;

  @NonNull
  public final RelativeLayout publicShareArea;

  @NonNull
  public final TextView publicShareDescription;

  @NonNull
  public final RelativeLayout publicShareLinkArea;

  @NonNull
  public final TextView publicShareLinkUrl;

  @NonNull
  public final TextView shareLink;

  @NonNull
  public final TextView shareLinkPhotoCounts;

  /**
   * A com.facebook.drawee SimpleDraweeView rather than a plain ImageView, so bind requires that
   * class under R.id.share_link_thumb.
   */
  @NonNull
  public final SimpleDraweeView shareLinkThumb;

  @NonNull
  public final RelativeLayout shareLinkThumbArea;

  @NonNull
  public final TextView shareLinkVideoCounts;

  /**
   * The only EditText in this binding; bind requires that class under R.id.share_name_input.
   */
  @NonNull
  public final EditText shareNameInput;

  @NonNull
  public final TextView sharedAlbumName;

  @NonNull
  public final TextView startText;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView stopText;

  @NonNull
  public final TextView stopTime;

  /**
   * Both switches are android.widget.Switch, so a view of another class under toggle_is_enable or
   * toggle_is_period makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final Switch toggleIsEnable;

  @NonNull
  public final Switch toggleIsPeriod;

  /**
   * Not a View but a nested binding built by ToolbarBinding.bind from the view found at
   * R.id.toolbar_container.
   */
  @NonNull
  public final ToolbarBinding toolbarContainer;

  @NonNull
  public final LinearLayout validPeriodArea;

  /**
   * Private; the argument order matches the order in which bind finds the views, with the nested
   * toolbar binding in the second-to-last slot.
   */
  private FragmentPublicShareLinkBinding(@NonNull LinearLayout rootView, @NonNull Button btnCopy,
      @NonNull Button btnShare, @NonNull TextView hintSkipSubAlbum,
      @NonNull RelativeLayout layoutEnablePeriod, @NonNull RelativeLayout layoutStartDate,
      @NonNull RelativeLayout layoutStopDate, @NonNull TextView publicShare,
      @NonNull RelativeLayout publicShareArea, @NonNull TextView publicShareDescription,
      @NonNull RelativeLayout publicShareLinkArea, @NonNull TextView publicShareLinkUrl,
      @NonNull TextView shareLink, @NonNull TextView shareLinkPhotoCounts,
      @NonNull SimpleDraweeView shareLinkThumb, @NonNull RelativeLayout shareLinkThumbArea,
      @NonNull TextView shareLinkVideoCounts, @NonNull EditText shareNameInput,
      @NonNull TextView sharedAlbumName, @NonNull TextView startText, @NonNull TextView startTime,
      @NonNull TextView stopText, @NonNull TextView stopTime, @NonNull Switch toggleIsEnable,
      @NonNull Switch toggleIsPeriod, @NonNull ToolbarBinding toolbarContainer,
      @NonNull LinearLayout validPeriodArea) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnShare = btnShare;
    this.hintSkipSubAlbum = hintSkipSubAlbum;
    this.layoutEnablePeriod = layoutEnablePeriod;
    this.layoutStartDate = layoutStartDate;
    this.layoutStopDate = layoutStopDate;
    this.publicShare = publicShare;
    this.publicShareArea = publicShareArea;
    this.publicShareDescription = publicShareDescription;
    this.publicShareLinkArea = publicShareLinkArea;
    this.publicShareLinkUrl = publicShareLinkUrl;
    this.shareLink = shareLink;
    this.shareLinkPhotoCounts = shareLinkPhotoCounts;
    this.shareLinkThumb = shareLinkThumb;
    this.shareLinkThumbArea = shareLinkThumbArea;
    this.shareLinkVideoCounts = shareLinkVideoCounts;
    this.shareNameInput = shareNameInput;
    this.sharedAlbumName = sharedAlbumName;
    this.startText = startText;
    this.startTime = startTime;
    this.stopText = stopText;
    this.stopTime = stopTime;
    this.toggleIsEnable = toggleIsEnable;
    this.toggleIsPeriod = toggleIsPeriod;
    this.toolbarContainer = toolbarContainer;
    this.validPeriodArea = validPeriodArea;
  }

  /**
   * Returns the LinearLayout that bind was given, satisfying the ViewBinding contract.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPublicShareLinkBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the root gets no parent layout parameters and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPublicShareLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets a non-null parent supply layout parameters without
    // adding the view. The add below happens only on request, and requesting it with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.fragment_public_share_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPublicShareLinkBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to the same error path after it. id is written
    // before each findViewById so that it names the view that was missing.
    missingId: {
      id = R.id.btn_copy;
      // findViewById is generic, so the Button type here is enforced by a cast at assignment; a
      // view of the wrong class throws ClassCastException instead of the missing-view error.
      Button btnCopy = rootView.findViewById(id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_share;
      Button btnShare = rootView.findViewById(id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.hint_skip_sub_album;
      TextView hintSkipSubAlbum = rootView.findViewById(id);
      if (hintSkipSubAlbum == null) {
        break missingId;
      }

      id = R.id.layout_enable_period;
      RelativeLayout layoutEnablePeriod = rootView.findViewById(id);
      if (layoutEnablePeriod == null) {
        break missingId;
      }

      id = R.id.layout_start_date;
      RelativeLayout layoutStartDate = rootView.findViewById(id);
      if (layoutStartDate == null) {
        break missingId;
      }

      id = R.id.layout_stop_date;
      RelativeLayout layoutStopDate = rootView.findViewById(id);
      if (layoutStopDate == null) {
        break missingId;
      }

      id = R.id.public_share;
      TextView publicShare = rootView.findViewById(id);
      if (publicShare == null) {
        break missingId;
      }

      id = R.id.public_share_area;
      RelativeLayout publicShareArea = rootView.findViewById(id);
      if (publicShareArea == null) {
        break missingId;
      }

      id = R.id.public_share_description;
      TextView publicShareDescription = rootView.findViewById(id);
      if (publicShareDescription == null) {
        break missingId;
      }

      id = R.id.public_share_link_area;
      RelativeLayout publicShareLinkArea = rootView.findViewById(id);
      if (publicShareLinkArea == null) {
        break missingId;
      }

      id = R.id.public_share_link_url;
      TextView publicShareLinkUrl = rootView.findViewById(id);
      if (publicShareLinkUrl == null) {
        break missingId;
      }

      id = R.id.share_link;
      TextView shareLink = rootView.findViewById(id);
      if (shareLink == null) {
        break missingId;
      }

      id = R.id.share_link_photo_counts;
      TextView shareLinkPhotoCounts = rootView.findViewById(id);
      if (shareLinkPhotoCounts == null) {
        break missingId;
      }

      id = R.id.share_link_thumb;
      SimpleDraweeView shareLinkThumb = rootView.findViewById(id);
      if (shareLinkThumb == null) {
        break missingId;
      }

      id = R.id.share_link_thumb_area;
      RelativeLayout shareLinkThumbArea = rootView.findViewById(id);
      if (shareLinkThumbArea == null) {
        break missingId;
      }

      id = R.id.share_link_video_counts;
      TextView shareLinkVideoCounts = rootView.findViewById(id);
      if (shareLinkVideoCounts == null) {
        break missingId;
      }

      id = R.id.share_name_input;
      EditText shareNameInput = rootView.findViewById(id);
      if (shareNameInput == null) {
        break missingId;
      }

      id = R.id.shared_album_name;
      TextView sharedAlbumName = rootView.findViewById(id);
      if (sharedAlbumName == null) {
        break missingId;
      }

      id = R.id.start_text;
      TextView startText = rootView.findViewById(id);
      if (startText == null) {
        break missingId;
      }

      id = R.id.start_time;
      TextView startTime = rootView.findViewById(id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.stop_text;
      TextView stopText = rootView.findViewById(id);
      if (stopText == null) {
        break missingId;
      }

      id = R.id.stop_time;
      TextView stopTime = rootView.findViewById(id);
      if (stopTime == null) {
        break missingId;
      }

      id = R.id.toggle_is_enable;
      Switch toggleIsEnable = rootView.findViewById(id);
      if (toggleIsEnable == null) {
        break missingId;
      }

      id = R.id.toggle_is_period;
      Switch toggleIsPeriod = rootView.findViewById(id);
      if (toggleIsPeriod == null) {
        break missingId;
      }

      // The container is checked like any other view and then wrapped. If valid_period_area below
      // is missing, this nested binding is dropped and the error still names valid_period_area.
      id = R.id.toolbar_container;
      View toolbarContainer = rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarContainer = ToolbarBinding.bind(toolbarContainer);

      id = R.id.valid_period_area;
      LinearLayout validPeriodArea = rootView.findViewById(id);
      if (validPeriodArea == null) {
        break missingId;
      }

      // The LinearLayout cast happens only here, after all twenty-six lookups pass, so the
      // missing-view error takes precedence over a wrong root type.
      return new FragmentPublicShareLinkBinding((LinearLayout) rootView, btnCopy, btnShare,
          hintSkipSubAlbum, layoutEnablePeriod, layoutStartDate, layoutStopDate, publicShare,
          publicShareArea, publicShareDescription, publicShareLinkArea, publicShareLinkUrl,
          shareLink, shareLinkPhotoCounts, shareLinkThumb, shareLinkThumbArea, shareLinkVideoCounts,
          shareNameInput, sharedAlbumName, startText, startTime, stopText, stopTime, toggleIsEnable,
          toggleIsPeriod, binding_toolbarContainer, validPeriodArea);
    }
    // Runs only after a break. For example, if every view up to stop_time is found but
    // toggle_is_enable is not, id equals R.id.toggle_is_enable and the message carries its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
