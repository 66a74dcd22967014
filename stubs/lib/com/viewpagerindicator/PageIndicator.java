/*
 * Stand-in for the PageIndicator interface of the ViewPagerIndicator library (served by no
 * registry as a jar or AAR), written from the project's callers; not the library's source.
 * Only the members the project calls.
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * A view that shows which page of a ViewPager is current.
 */
public interface PageIndicator {

    /**
     * Binds the indicator to the pager, whose adapter must already be set, and follows its page
     * changes from then on.
     */
    void setViewPager(ViewPager view);

    /**
     * Redraws the indicator after the pager's adapter changed its pages.
     */
    void notifyDataSetChanged();
}
