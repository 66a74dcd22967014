/*
 * Binds MediaFragment's twelve view fields to views found by id in the inflated layout, and sets
 * them back to null on unbind. Each lookup goes through findRequiredView or
 * findRequiredViewAsType, which fail with the quoted field description when the id is missing or
 * the view has the wrong type.
 */
package com.zalvono.dsphoto.ui.media;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dsphoto.R;

public class MediaFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind hits the exception.
   */
  private MediaFragment target;

  @UiThread
  public MediaFragment_ViewBinding(MediaFragment target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.main_image, "field 'image'", ImageView.class);
    // Typed as a plain View, so no type check is needed.
    target.lightBoxContainer = Utils.findRequiredView(source, R.id.light_box_frame, "field 'lightBoxContainer'");
    target.tags = Utils.findRequiredViewAsType(source, R.id.tags, "field 'tags'", RecyclerView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.details, "field 'details'", RecyclerView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.rating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'rating'", RatingBar.class);
    target.videoIndicator = Utils.findRequiredViewAsType(source, R.id.video_indicator, "field 'videoIndicator'", ImageView.class);
    target.lightBoxHintRing2 = Utils.findRequiredViewAsType(source, R.id.light_box_hint_ring2, "field 'lightBoxHintRing2'", ImageView.class);
    target.lightBoxHintArrow = Utils.findRequiredViewAsType(source, R.id.light_box_hint_arrow, "field 'lightBoxHintArrow'", ImageView.class);
    target.lightBoxHint = Utils.findRequiredViewAsType(source, R.id.light_box_hint, "field 'lightBoxHint'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any repeated call throws.
    this.target = null;

    target.image = null;
    target.lightBoxContainer = null;
    target.tags = null;
    target.details = null;
    target.play = null;
    target.title = null;
    target.description = null;
    target.rating = null;
    target.videoIndicator = null;
    target.lightBoxHintRing2 = null;
    target.lightBoxHintArrow = null;
    target.lightBoxHint = null;
  }
}
