/*
 * A pager adapter that makes one WizardFragment per WizardResource, in array order. Each fragment
 * is cached by its position, so asking again for the same page returns the same instance.
 */
package com.zalvono.sylib.ui3.wizard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.util.SparseArray;

public class WizardFragmentAdapter extends FragmentPagerAdapter {

    WizardResource[] mResList;

    private SparseArray<Fragment> mFragments;

    public WizardFragmentAdapter(WizardResource[] resList, final FragmentManager fm) {
        super(fm);
        mResList = resList;
        // A null array is rejected here; an empty array gives zero pages.
        if (mResList == null) {
            throw new IllegalArgumentException("resIdList is null");
        }
        mFragments = new SparseArray<>(mResList.length);
    }

    @Override
    public Fragment getItem(final int position) {
        if (mResList == null) {
            return null;
        }

        // Positions outside the array give null instead of throwing.
        if (position < 0 || position >= mResList.length) {
            return null;
        }

        // The fragment is built on first request and then reused from the cache.
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            fragment = WizardFragment.newInstance(mResList[position]);
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        if (mResList == null) {
            return 0;
        }

        return mResList.length;
    }
}
