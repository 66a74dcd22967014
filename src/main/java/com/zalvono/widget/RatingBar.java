package com.zalvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five star images, one child view each, with the stars up to the rating lit. A tap on a
 * star sets the rating to that star's number; a disabled star (setEnabled(false) on the child)
 * ignores taps, so a caller can make the bar read-only star by star.
 */
public class RatingBar extends LinearLayout {

	private static final int NUM_STARS = 5;

	private float mRating;

	private OnRatingChangeListener mOnRatingChangeListener;

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < NUM_STARS; i++) {
			final int starRating = i + 1;
			ImageView star = new ImageView(context);
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRating(starRating, true);
				}
			});
			addView(star);
		}
		updateStars();
	}

	public interface OnRatingChangeListener {

		/**
		 * @param fromUser true when a tap on a star changed the rating, false for setRating.
		 */
		void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser);

	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		mOnRatingChangeListener = onRatingChangeListener;
	}

	public void setRating(float rating) {
		setRating(rating, false);
	}

	private void setRating(float rating, boolean fromUser) {
		mRating = rating;
		updateStars();
		if (mOnRatingChangeListener != null)
			mOnRatingChangeListener.onRatingChanged(this, rating, fromUser);
	}

	private void updateStars() {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i < mRating
					? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
		}
	}
}
