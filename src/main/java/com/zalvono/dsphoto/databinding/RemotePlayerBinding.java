/*
 * Gives typed access to a LinearLayout-rooted layout and its eight required child views through
 * final fields, so callers avoid repeated lookups. Callers either hand an existing view to bind or
 * call an inflate overload, which inflates the layout and then delegates to bind. bind is the one
 * place that resolves the children and builds the instance through the private constructor. Once
 * built, the object holds only the root and these references and never reassigns them.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.R;

public final class RemotePlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton PlayerPageButtonPlay;

  @NonNull
  public final ImageButton PlayerPageButtonStop;

  @NonNull
  public final LinearLayout PlayerPageControlPanel;

  @NonNull
  public final TextView PlayerPageDuration;

  @NonNull
  public final TextView PlayerPagePlayingTime;

  @NonNull
  public final SeekBar PlayerPageSeekBar;

  @NonNull
  public final SimpleDraweeView PlayerPageThumbImageView;

  @NonNull
  public final TextView PlayerPageTitleBar;

  /**
   * Private, so every instance comes from bind and has therefore passed the null check on all
   * eight views.
   */
  private RemotePlayerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton PlayerPageButtonPlay, @NonNull ImageButton PlayerPageButtonStop,
      @NonNull LinearLayout PlayerPageControlPanel, @NonNull TextView PlayerPageDuration,
      @NonNull TextView PlayerPagePlayingTime, @NonNull SeekBar PlayerPageSeekBar,
      @NonNull SimpleDraweeView PlayerPageThumbImageView, @NonNull TextView PlayerPageTitleBar) {
    this.rootView = rootView;
    this.PlayerPageButtonPlay = PlayerPageButtonPlay;
    this.PlayerPageButtonStop = PlayerPageButtonStop;
    this.PlayerPageControlPanel = PlayerPageControlPanel;
    this.PlayerPageDuration = PlayerPageDuration;
    this.PlayerPagePlayingTime = PlayerPagePlayingTime;
    this.PlayerPageSeekBar = PlayerPageSeekBar;
    this.PlayerPageThumbImageView = PlayerPageThumbImageView;
    this.PlayerPageTitleBar = PlayerPageTitleBar;
  }

  /**
   * Returns the root that bind received, typed as LinearLayout because bind casts it to that type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemotePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemotePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with false so the inflater can take layout params from parent, while the
    // attach is done below; when attachToParent is true, parent must be non-null or the addView
    // call throws.
    View root = inflater.inflate(R.layout.remote_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static RemotePlayerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    missingId: {
      id = R.id.PlayerPage_ButtonPlay;
      ImageButton PlayerPageButtonPlay = rootView.findViewById(id);
      if (PlayerPageButtonPlay == null) {
        break missingId;
      }

      id = R.id.PlayerPage_ButtonStop;
      ImageButton PlayerPageButtonStop = rootView.findViewById(id);
      if (PlayerPageButtonStop == null) {
        break missingId;
      }

      id = R.id.PlayerPage_ControlPanel;
      LinearLayout PlayerPageControlPanel = rootView.findViewById(id);
      if (PlayerPageControlPanel == null) {
        break missingId;
      }

      id = R.id.PlayerPage_Duration;
      TextView PlayerPageDuration = rootView.findViewById(id);
      if (PlayerPageDuration == null) {
        break missingId;
      }

      id = R.id.PlayerPage_PlayingTime;
      TextView PlayerPagePlayingTime = rootView.findViewById(id);
      if (PlayerPagePlayingTime == null) {
        break missingId;
      }

      id = R.id.PlayerPage_SeekBar;
      SeekBar PlayerPageSeekBar = rootView.findViewById(id);
      if (PlayerPageSeekBar == null) {
        break missingId;
      }

      id = R.id.PlayerPage_ThumbImageView;
      SimpleDraweeView PlayerPageThumbImageView = rootView.findViewById(id);
      if (PlayerPageThumbImageView == null) {
        break missingId;
      }

      id = R.id.PlayerPage_TitleBar;
      TextView PlayerPageTitleBar = rootView.findViewById(id);
      if (PlayerPageTitleBar == null) {
        break missingId;
      }

      // The cast comes last, so a root that is not a LinearLayout fails with ClassCastException
      // only after all eight children were found.
      return new RemotePlayerBinding((LinearLayout) rootView, PlayerPageButtonPlay,
          PlayerPageButtonStop, PlayerPageControlPanel, PlayerPageDuration, PlayerPagePlayingTime,
          PlayerPageSeekBar, PlayerPageThumbImageView, PlayerPageTitleBar);
    }
    // Reached only by a break, when id still holds the last id tried, so the message names the
    // first missing view; with the play button absent it reads in the form
    // package:id/PlayerPage_ButtonPlay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
