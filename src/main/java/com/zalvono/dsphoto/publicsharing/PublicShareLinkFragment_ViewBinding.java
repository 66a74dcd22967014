/*
 * Connects a PublicShareLinkFragment to its layout. The layout holds an enable switch, the link
 * URL, copy and share buttons and a name input. It also has an optional validity period with start
 * and stop dates, and a thumbnail with photo and video counts. The constructor fills the
 * fragment's fields from the source view and sends copy and share clicks to onClickCopy and
 * onClickShare. unbind nulls every one of those fields and detaches the two listeners. The
 * fragment must not use these views after unbind, and unbind may run only once.
 */
package com.zalvono.dsphoto.publicsharing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;

public class PublicShareLinkFragment_ViewBinding implements Unbinder {
  private PublicShareLinkFragment target;

  private View viewCopy;

  private View viewShare;

  @UiThread
  public PublicShareLinkFragment_ViewBinding(final PublicShareLinkFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Bound as CompoundButton, so any toggle subclass in the layout, such as a Switch or CheckBox,
    // passes the type check. The same applies to mValidPeriodSwitch.
    target.mEnableSwitch = Utils.findRequiredViewAsType(source, R.id.toggle_is_enable, "field 'mEnableSwitch'", CompoundButton.class);
    target.mUrlText = Utils.findRequiredViewAsType(source, R.id.public_share_link_url, "field 'mUrlText'", TextView.class);
    // The copy button is both a field and a click target. It is looked up once as a plain View and
    // then cast. castView throws and names btnCopy if the layout gives the button a type other
    // than TextView.
    view = Utils.findRequiredView(source, R.id.btn_copy, "field 'btnCopy' and method 'onClickCopy'");
    target.btnCopy = Utils.castView(view, R.id.btn_copy, "field 'btnCopy'", TextView.class);
    // Kept apart from target.btnCopy because unbind clears the fragment's field before it detaches
    // this listener.
    viewCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onClickShare'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", TextView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    // These containers are fetched as plain View, so any view class in the layout satisfies them.
    // Only a missing id throws.
    target.mValidArea = Utils.findRequiredView(source, R.id.valid_period_area, "field 'mValidArea'");
    target.mShareLinkArea = Utils.findRequiredView(source, R.id.public_share_link_area, "field 'mShareLinkArea'");
    target.mNameInput = Utils.findRequiredViewAsType(source, R.id.share_name_input, "field 'mNameInput'", EditText.class);
    target.mEnablePeriodLayout = Utils.findRequiredView(source, R.id.layout_enable_period, "field 'mEnablePeriodLayout'");
    target.mStartDateLayout = Utils.findRequiredView(source, R.id.layout_start_date, "field 'mStartDateLayout'");
    target.mStopDateLayout = Utils.findRequiredView(source, R.id.layout_stop_date, "field 'mStopDateLayout'");
    target.mStartDateTextView = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'mStartDateTextView'", TextView.class);
    target.mStopDateTextView = Utils.findRequiredViewAsType(source, R.id.stop_time, "field 'mStopDateTextView'", TextView.class);
    target.mValidPeriodSwitch = Utils.findRequiredViewAsType(source, R.id.toggle_is_period, "field 'mValidPeriodSwitch'", CompoundButton.class);
    target.mShareLinkThumbArea = Utils.findRequiredView(source, R.id.share_link_thumb_area, "field 'mShareLinkThumbArea'");
    target.mShareLinkThumb = Utils.findRequiredViewAsType(source, R.id.share_link_thumb, "field 'mShareLinkThumb'", SimpleDraweeView.class);
    target.mShareLinkPhotoCount = Utils.findRequiredViewAsType(source, R.id.share_link_photo_counts, "field 'mShareLinkPhotoCount'", TextView.class);
    target.mShareLinkVideoCount = Utils.findRequiredViewAsType(source, R.id.share_link_video_counts, "field 'mShareLinkVideoCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublicShareLinkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw above, instead of running into fields
    // that are already cleared.
    this.target = null;

    // Every field the constructor assigns is cleared here. A newly bound field needs a matching
    // line, or the fragment keeps a stale view after its layout is destroyed.
    target.toolbar = null;
    target.mEnableSwitch = null;
    target.mUrlText = null;
    target.btnCopy = null;
    target.btnShare = null;
    target.mValidArea = null;
    target.mShareLinkArea = null;
    target.mNameInput = null;
    target.mEnablePeriodLayout = null;
    target.mStartDateLayout = null;
    target.mStopDateLayout = null;
    target.mStartDateTextView = null;
    target.mStopDateTextView = null;
    target.mValidPeriodSwitch = null;
    target.mShareLinkThumbArea = null;
    target.mShareLinkThumb = null;
    target.mShareLinkPhotoCount = null;
    target.mShareLinkVideoCount = null;

    // Detaching the listeners releases their captured reference to the fragment, which the buttons
    // would otherwise keep alive.
    viewCopy.setOnClickListener(null);
    viewCopy = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
