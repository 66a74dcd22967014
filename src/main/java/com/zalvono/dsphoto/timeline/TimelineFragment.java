/*
 * Shows an album as a scrolling timeline list, with an options-menu action that opens a date
 * picker and jumps the list to the chosen position. onCreateView builds the list and its adapter,
 * and the scroll listener asks the adapter for more content each time the last row is in view. The
 * adapter is also read when the menu is prepared, to decide whether the date action is enabled. A
 * flag stops a second picker from opening until onDatePickerDissmiss clears it.
 */
package com.zalvono.dsphoto.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.albumfragments.RealAlbumFragment;

public class TimelineFragment extends RealAlbumFragment {
    private ListView slideView = null;
    private TimeLineListAdapter listAdapter = null;
    private boolean isShowingDatePicker = false;

    @Override
    protected void setAlbumDisplayTitle() {
        // The timeline has no title, so the title view is hidden and takes no space.
        tvTitle.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_menu_timeline, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Enabled only when the list has rows and is not a single row while the unknown-date count
        // is above zero; for example, count 1 with unknown size 3 disables it, and count 1 with
        // unknown size 0 enables it.
        if (listAdapter != null && listAdapter.getCount() != 0 && (listAdapter.getCount() != 1 ||
                listAdapter.getUnknownDateAlbumSize() <= 0)) {
            menu.findItem(R.id.menu_pick_date).setEnabled(true);
        } else {
            menu.findItem(R.id.menu_pick_date).setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_pick_date:
                showDatePicker();
                break;
            default:
                // Returning false leaves items this fragment does not handle to other menu
                // handlers.
                return false;
        }
        return true;
    }

    @Override
    public AlbumItem.Album loadContent(int startIndex, boolean forceRefresh) throws Exception {
        // The album the fragment already holds is returned as is; startIndex and forceRefresh are
        // not used.
        return getAlbum();
    }

    @Override
    public void onLoadContentSuccess(AlbumItem.Album albumRet) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        slideView = (ListView) inflater
                .inflate(R.layout.timeline_grid, container, false);
        // The adapter receives the list view it will fill, so it must be created after the view is
        // inflated.
        listAdapter = new TimeLineListAdapter(mActivity, getAlbum(), slideView);
        slideView.setAdapter(listAdapter);

        slideView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int preLast = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int last = firstVisibleItem + visibleItemCount;
                // reach bottom
                if (last == totalItemCount) {
                    // preLast only keeps the log line from repeating for the same bottom; loadMore
                    // below still runs on every scroll callback while the last row is visible.
                    if (preLast != last) {
                        SynoLog.d("Last", "Last");
                        preLast = last;
                    }
                    listAdapter.loadMore();
                }
            }
        });

        return slideView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public TimeLineListAdapter getListAdapter() {
        return listAdapter;
    }

    private void showDatePicker() {
        // Without this guard, repeated menu taps would stack several pickers.
        if (!isShowingDatePicker) {
            final DatePickerDialog pickerDialog = new DatePickerDialog();
            pickerDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker's selected index is used directly as a list position for
                    // setSelection.
                    int position = pickerDialog.getSelectedIndex();
                    pickerDialog.dismiss();
                    slideView.setSelection(position);
                }
            });

            pickerDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     pickerDialog.dismiss();
                 }
            });

            pickerDialog.show(getChildFragmentManager(), null);
            // Only onDatePickerDissmiss resets this flag; if it is never called, the menu action
            // stops opening pickers.
            isShowingDatePicker = true;
        }
    }

    public void onDatePickerDissmiss() {
        isShowingDatePicker = false;
    }
}
