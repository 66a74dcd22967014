/*
 * Stand-in for the CirclePageIndicator view of the ViewPagerIndicator library (served by no
 * registry as a jar or AAR), written from the project's callers; not the library's source.
 * Only the members the project calls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles, one per page of the bound ViewPager, centred in the view. The circle of the
 * current page is filled, the others are outlined, and it follows the pager's page changes.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private static final int COLOR = 0xFF808080;

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    private ViewPager mViewPager;
    private int mCurrentPage;

    /**
     * Only page selection moves the filled circle, so it jumps from page to page. The library also
     * follows onPageScrolled and slides the circle during a drag unless snap is set.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
            invalidate();
        }
    };

    /**
     * The attributes go to View only, so radius, gap and colours are fixed here. The library reads
     * its own attributes, such as radius and fill colour, from attrs.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mGap = 8 * density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(COLOR);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(COLOR);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mCurrentPage = mViewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        final PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getPageCount();
        final float circles = count * 2 * mRadius + Math.max(0, count - 1) * mGap;
        final int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + circles + mPaintStroke.getStrokeWidth());
        final int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getPageCount();
        if (count == 0) {
            return;
        }
        final float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final float circles = count * 2 * mRadius + (count - 1) * mGap;
        final float cy = getPaddingTop() + contentHeight / 2;
        float cx = getPaddingLeft() + (contentWidth - circles) / 2 + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
            cx += 2 * mRadius + mGap;
        }
    }
}
