/*
 * Shows a row of dot images whose drawable level reflects a fractional count, such as 2.5 filling
 * two dots and half of a third. init reads the dot drawable from the layout attributes,
 * onFinishInflate builds the dot views, and setDot stores a new value, redraws the dots and tells
 * the listener, doing nothing when the value is unchanged.
 */
package com.zalvono.sylib.passcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DotBar extends LinearLayout {
    private int mDotResId;

    /**
     * Number of dots created, each worth one whole unit of the count.
     */
    private int mMaxDots = 4;

    private OnDotChangeListener mOnDotChangeListener;

    private List<ImageView> mDotViewList = new ArrayList<ImageView>();
    private static int LEVEL_PER_DOT = 10;

    /**
     * Starts at 0, so setting 0 before anything else changes nothing and sends no callback.
     */
    private float mCurrentDots = 0;

    public DotBar(Context context) {
        super(context);
        init(context, null);
    }

    public DotBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DotBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DotBar, 0, 0);

        try {
            // Falls back to level_dot_l when the layout sets no dot attribute.
            mDotResId = a.getResourceId(R.styleable.DotBar_dot, R.drawable.level_dot_l);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Dots are added here, so changeDot has views to update only after inflation has finished.
        for (int i = 1; i <= mMaxDots; i++) {
            final ImageView dotImageView = new ImageView(getContext());

            dotImageView.setImageResource(mDotResId);
            int boxSize = (int) getResources().getDimensionPixelOffset(R.dimen.dotbar_box_size);
            int padding = (int) getResources().getDimensionPixelOffset(R.dimen.dotbar_padding);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(boxSize, boxSize);
            mDotViewList.add(dotImageView);
            dotImageView.setLayoutParams(params);

            dotImageView.setPadding(padding, padding, padding, padding);

            addView(dotImageView);
        }
    }

    public void setOnDotChangeListener(final OnDotChangeListener listener) {
        mOnDotChangeListener = listener;
    }

    private void performClickDot(int dotIndex) {
        setDot(dotIndex, true);
    }

    private void notifyDotChanged(float dots, boolean userChanged) {
        if (mOnDotChangeListener != null) {
            mOnDotChangeListener.onDotChanged(this, dots, userChanged);
        }
    }

    public void setDot(float dots) {
        if (mCurrentDots != dots) {
            setDot(dots, false);
        }
    }

    /**
     * userChanged is passed to the listener as given; the one-argument setDot sends false and
     * performClickDot sends true.
     */
    public void setDot(float targetDots, boolean userChanged) {
        if (mCurrentDots != targetDots) {
            mCurrentDots = targetDots;
            changeDot(targetDots);
            notifyDotChanged(targetDots, userChanged);
        }
    }

    private void changeDot(float espLevel) {
        // Scales the count to tenths and truncates: 2.5 gives 25, and each dot covers the next 10
        // of it.
        int targetLevel = (int)(espLevel * 10);

        final int size = mDotViewList.size();

        int lowerBound = 0;

        for (int i = 0; i < size; i++) {

            int diff = targetLevel - lowerBound;

            final int newLevel;

            // With 25, dot 0 (diff 25) and dot 1 (diff 15) are full at level 10, dot 2 (diff 5) is
            // half at level 5, and dot 3 (diff -5) is empty at level 0; any partial remainder from
            // 1 to 9 shows as level 5.
            if (diff <= 0) {
                // out of level
                newLevel = 0;
            } else if (diff >= LEVEL_PER_DOT){
                // full state
                newLevel = 10;
            } else {
                // partially filled
                newLevel = 5;
            }

            final ImageView dotView = mDotViewList.get(i);
            dotView.setImageLevel(newLevel);

            lowerBound += LEVEL_PER_DOT;
        }
    }

    public interface OnDotChangeListener {
        public void onDotChanged(DotBar dotBar, float dots, boolean userChanged);
    }
}
