/*
 * Shows a settings grid as the main fragment of a BrowseFragment: two title cards in a six-column
 * vertical grid. Clicking a card compares its title with the same strings used to build the grid
 * and starts GuidedStepActivity with a type_key number. The fragment hides the host's title view
 * on create and tells the host its data is ready on each resume.
 */
package com.zalvono.dsphoto.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;

public class SettingFragment extends VerticalGridFragment
        implements BrowseFragment.MainFragmentAdapterProvider {

    /**
     * With only two entries, just the first two cells of the first grid row are filled.
     */
    private static final int NUM_COLUMNS = 6;

    /**
     * Created with the fragment so getMainFragmentAdapter returns a usable adapter from onCreate
     * onwards.
     */
    private BrowseFragment.MainFragmentAdapter mainFragmentAdapter = new BrowseFragment.MainFragmentAdapter(this);

    /**
     * Dispatches on the card's title string; a title matching neither label does nothing.
     */
    private final OnItemViewClickedListener onClickListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            String settingItem = (String) item;
            if (getString(R.string.login_settings).equals(settingItem)) {
                Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                // The login entry passes 4 and the video entry passes 5 under type_key; these are
                // the only two launches from this screen.
                intent.putExtra("type_key", 4);
                SettingFragment.this.startActivity(intent);
            } else if (getString(R.string.video_settings).equals(settingItem)) {
                Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                intent.putExtra("type_key", 5);
                SettingFragment.this.startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets the activity context and wraps it in its own card theme.
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(new SettingCardPresenter(getActivity()));
        arrayObjectAdapter.add(getString(R.string.login_settings));
        arrayObjectAdapter.add(getString(R.string.video_settings));
        setAdapter(arrayObjectAdapter);
        setupFragment();

        // Assumes the host has already been set on the main fragment adapter, since it is used
        // directly here.
        getMainFragmentAdapter().getFragmentHost().showTitleView(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Signals the host on every resume that this fragment's content is ready to show.
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(mainFragmentAdapter);
    }

    /**
     * The grid presenter and click listener are set after the adapter, within onCreate.
     */
    private void setupFragment() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);
        setOnItemViewClickedListener(onClickListener);
    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }
}
