/*
 * Shows details of one image as a two-page pager, an info page and a comment page, with a page
 * indicator and close, previous and next buttons. Tab fragments are created in onCreate and
 * attached to the pager in onViewCreated. Only after that can setupImageItem build a
 * PhotoEntryManager, hand it to every tab and start loading. Navigation and title changes are not
 * handled here but forwarded to an optional OnControlListener supplied by the host.
 */
package com.zalvono.dsphoto.lightbox;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LightboxFragment extends Fragment {

    //================================
    // Creator
    //================================
    public static LightboxFragment newInstance(Bundle bundle) {
        // The bundle becomes the fragment arguments, later read for is_manager and offline_mode
        // and passed unchanged to both tabs.
        LightboxFragment fragment = new LightboxFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //================================
    // Visual component
    //================================

    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;
    private PageIndicator mPageIndicator;
    /**
     * Shared with the pager adapter by reference; after onCreate it holds the info tab at position
     * 0 and the comment tab at position 1.
     */
    private List<LightboxTabFragment> mFragments = new ArrayList<>();
    /**
     * Position of the info tab inside mFragments, used by updateLightBox.
     */
    private int indexOfPhotoInfo;

    //================================
    // Data
    //================================

    private boolean showGps;
    private PhotoEntryManager mPhotoEntryManager;

    //================================
    // Control
    //================================

    private OnControlListener mOnControlListener;

    //================================
    // LifeCycle
    //================================

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void updateLightBox() {
        // Before onCreate the list is empty and the index is 0, so this also returns when called
        // too early.
        if (indexOfPhotoInfo >= mFragments.size()) {
            return;
        }

        Fragment fragment = mFragments.get(indexOfPhotoInfo);
        if (fragment instanceof PhotoInfoFragment) {
            ((PhotoInfoFragment) fragment).tryToUpdateTitleDescRating();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GPS data is shown unless the connection hides it from users, and managers always get it;
        // the arguments must be set, since getArguments() is dereferenced here.
        showGps = !AbsConnectionManager.getInstance().isHideGpsFromUser() || getArguments().getBoolean("is_manager");
        Bundle args = getArguments();

        // The info tab is added first so its index can be recorded right after adding it; the
        // comment tab follows.
        mFragments.add(PhotoInfoFragment.newInstance(args));
        indexOfPhotoInfo = mFragments.size() - 1;

        mFragments.add(PhotoCommentFragment.newInstance(args));

        // The adapter is built here on the child fragment manager but attached to the pager only
        // once the view exists.
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), mFragments);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.lightbox, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mPager = (ViewPager) view.findViewById(R.id.lightbox_pager);
        mPager.setAdapter(mPagerAdapter);

        mPageIndicator = (PageIndicator) view.findViewById(R.id.indicator);
        mPageIndicator.setViewPager(mPager);

        ((ImageView) view.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host is told to dismiss first, then the info tab is asked to refresh its
                // title, description and rating.
                notifyOnDismiss();
                updateLightBox();
            }
        });

        ((ImageView) view.findViewById(R.id.lightbox_prev_photo)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyOnPrev();
            }
        });

        ((ImageView) view.findViewById(R.id.lightbox_next_photo)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyOnNext();
            }
        });

        // consume all touches so they do not reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setupImageItem(ImageItem imageItem) {
        // Requires onCreate to have run for showGps and the tab list, and onViewCreated for the
        // mPageIndicator used by the observer below; each call replaces the previous manager.
        mPhotoEntryManager = new PhotoEntryManager(getActivity(), imageItem, showGps, getArguments().getBoolean("offline_mode"));
        if (mPhotoEntryManager != null) {
            mPhotoEntryManager.registerOnTitleChangedObserver(mTitleChangedObserver);
        }
        // Every tab receives the same manager, so both pages share one source of the image's data.
        for (LightboxTabFragment lightboxTabFragment : mFragments) {
            lightboxTabFragment.setupPhotoEntryManager(mPhotoEntryManager);
        }
        // Asks the indicator to redraw when a load batch includes comment data, both when it
        // starts and when it ends; other data types do not touch it.
        mPhotoEntryManager.registerObserver(new PhotoEntryManager.OnDataChangedObserver() {
            @Override
            public void onLoadingBegin(List<PhotoEntryManager.LoadDataType> types) {
                if (types.contains(PhotoEntryManager.LoadDataType.Comment)) {
                    mPageIndicator.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadingEnd(List<PhotoEntryManager.LoadDataType> types) {
                if (types.contains(PhotoEntryManager.LoadDataType.Comment)) {
                    mPageIndicator.notifyDataSetChanged();
                }
            }
        });
        // Loading starts only after all observers are registered, so they are in place for its
        // notifications.
        mPhotoEntryManager.loadAll();
    }

    //================================
    // Listener
    //================================

    PhotoEntryManager.OnTitleChangedObserver mTitleChangedObserver = new PhotoEntryManager.OnTitleChangedObserver() {
        @Override
        public void onTitleChanged() {
            notifyOnTitleChanged();
        }
    };

    //================================
    // Other Class
    //================================

    public static interface OnControlListener {
        public void onDismiss();

        public void onPrev();

        public void onNext();

        public void onTitleChanged();
    }

    /**
     * Serves a fixed list of tab fragments; the tab icon and label for each position come from
     * that fragment itself.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter implements LightboxPagerAdapter {

        /**
         * Same list object as the outer field, so getCount reflects it directly.
         */
        private List<LightboxTabFragment> mFragments;

        public MyPagerAdapter(FragmentManager fm, List<LightboxTabFragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public LightboxTabFragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getTabIconResId(int position) {
            return getItem(position).getTabIconResId();
        }

        @Override
        public String getTabMessage(int position) {
            return getItem(position).getTabMessage();
        }
    }


    //================================
    // Notify
    //================================

    public void setOnControlListener(OnControlListener listener) {
        // May be null; the notify methods below then do nothing.
        mOnControlListener = listener;
    }

    private void notifyOnTitleChanged() {
        if (mOnControlListener != null) {
            mOnControlListener.onTitleChanged();
        }
    }

    private void notifyOnDismiss() {
        if (mOnControlListener != null) {
            mOnControlListener.onDismiss();
        }
    }

    private void notifyOnPrev() {
        if (mOnControlListener != null) {
            mOnControlListener.onPrev();
        }
    }

    private void notifyOnNext() {
        if (mOnControlListener != null) {
            mOnControlListener.onNext();
        }
    }

}
