/*
 * Hosts the album grid as the main fragment of a Leanback BrowseFragment. It passes
 * entrance-transition state to the grid presenter, tells the host when the view is created and the
 * data is ready, and hides the host's title. It also installs a focus-search listener on the
 * enclosing BrowseFrameLayout that moves D-pad focus between the first toolbar item, the grid dock
 * and the headers. The listener is removed again in onDestroyView.
 */
package com.zalvono.dsphoto.ui.album;

import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.transition.TransitionHelper;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ImageCardView;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dsphoto.R;

public class MainAlbumFragment extends AlbumFragment implements AlbumContract.View, BrowseFragment.MainFragmentAdapterProvider {

    /**
     * The host calls this adapter to drive entrance transitions, and it forwards them to the grid
     * presenter.
     */
    private BrowseFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseFragment.MainFragmentAdapter(this) {
        @Override
        public void setEntranceTransitionState(boolean state) {
            MainAlbumFragment.this.setEntranceTransitionState(state);
        }
    };

    public static MainAlbumFragment newInstance(String categoryKey) {
        Bundle args = new Bundle();
        // The category key is stored under the "category" argument.
        args.putString("category", categoryKey);
        MainAlbumFragment fragment = new MainAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MainAlbumFragment()  {}

    @Override
    public void onResume() {
        super.onResume();
        // Data readiness is reported on every resume, not only on the first.
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    private BrowseFrameLayout mBrowseFrame;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup browseGridDock = (ViewGroup) view.findViewById(R.id.browse_grid_dock);
        // The scene created on the grid dock runs the entrance transition to its final state.
        TransitionHelper.createScene(browseGridDock, new Runnable() {
            @Override
            public void run() {
                setEntranceTransitionState(true);
            }
        });

        getMainFragmentAdapter().getFragmentHost().notifyViewCreated(mMainFragmentAdapter);
        getMainFragmentAdapter().getFragmentHost().showTitleView(false);

        // The enclosing BrowseFrameLayout is assumed to sit exactly three parents up; any other
        // hierarchy makes this cast fail.
        mBrowseFrame = (BrowseFrameLayout) view.getParent().getParent().getParent();
        final View searchOrb = toolBarItems[0];
        final View dock = view.findViewById(R.id.browse_grid_dock);
        final View headers = ((View) view.getParent().getParent().getParent()).findViewById(R.id.browse_headers);

        mBrowseFrame.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // Up goes to the first toolbar item and Down to the grid dock. Right leaves the
                // header list only when the focused view's grandparent is the headers list. Left
                // from a card goes to the headers. Returning null keeps the default focus search.
                if (direction == View.FOCUS_UP) {
                    return searchOrb;
                } else if (direction == View.FOCUS_DOWN) {
                    return dock;
                } else if (direction == View.FOCUS_RIGHT) {
                    View holder = (View)focused.getParent().getParent();
                    if (holder.getId() == R.id.browse_headers) {
                        return dock;
                    }
                } else if (direction == View.FOCUS_LEFT) {
                    if (focused instanceof ImageCardView) {
                        return headers;
                    }
                }
                return null;
            }
        });
        // Pressing Up from the grid moves focus to the refresh orb.
        mGridViewHolder.getGridView().setNextFocusUpId(R.id.orb_refresh);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener captures views from this view hierarchy, so it is cleared once that
        // hierarchy is destroyed.
        mBrowseFrame.setOnFocusSearchListener(null);
    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    private void setEntranceTransitionState(boolean state) {
        // The grid presenter may not exist yet when the host first changes the transition state,
        // so the call is skipped until it does.
        if (mGridPresenter != null) {
            mGridPresenter.setEntranceTransitionState(mGridViewHolder, state);
        }
    }
}
