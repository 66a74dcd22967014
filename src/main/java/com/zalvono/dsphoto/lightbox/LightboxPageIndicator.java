package com.zalvono.dsphoto.lightbox;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;

/**
 * Tab strip of the lightbox pager: one tab per page, showing the page's icon and message from the
 * pager's adapter, which must be a LightboxPagerAdapter. The current page's tab is selected and
 * the others are dimmed; a tap on a tab turns the pager to its page.
 */
public class LightboxPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentTab(position);
        }
    };

    public LightboxPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs, so a changed message (such as a comment count) shows.
     */
    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        LightboxPagerAdapter adapter = (LightboxPagerAdapter) mViewPager.getAdapter();
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setCompoundDrawablePadding(padding);
            tab.setText(adapter.getTabMessage(i));
            tab.setCompoundDrawablesWithIntrinsicBounds(adapter.getTabIconResId(i), 0, 0, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(mViewPager.getCurrentItem());
    }

    private void setCurrentTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
    }
}
