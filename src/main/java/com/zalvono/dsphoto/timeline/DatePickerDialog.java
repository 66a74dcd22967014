/*
 * Shows a dialog whose NumberPicker lists year-month values built from the items the parent
 * fragment's timeline adapter has loaded so far, newest first. While the adapter is not done, the
 * list ends with a "load more" entry. Landing on that entry starts a delayed background task that
 * asks the adapter to load another page. The adapter's listener callbacks then rebuild the picker
 * and retry at once if no new month appeared. A caller sets the OK and cancel listeners, and its
 * OK handler can call getSelectedIndex to turn the chosen month into a row position in the
 * adapter's album list.
 */
package com.zalvono.dsphoto.timeline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatePickerDialog extends DialogFragment {
    /**
     * Month granularity, passed to getDateOf so that items from different days of the same month
     * collapse into one picker entry.
     */
    private static final String DATE_FORMAT = "yyyy-MM";

    private DateManager mDateManager;
    private String[] mDateStrings;

    private NumberPicker mPicker;
    private ProgressBar mLoading;

    private TextView mBtnOk;
    private TextView mBtnCancel;

    private View.OnClickListener mOnOkClickListener;
    private View.OnClickListener mOnCancelClickListener;

    private View mRootView = null;

    private TimeLineListAdapter mAdapter;

    /**
     * Month count captured in LoadMoreTask.onPreExecute and compared after the load finishes, to
     * detect a load that added no new month.
     */
    private int dateCountBeforeLoadMore = 0;
    /**
     * Static, so the last confirmed position outlives this dialog instance and is restored by the
     * next one in onResume when it is still in range.
     */
    private static int mLastChoiceIndex;

    private LoadMoreTask mLoadMoreTask;

    /**
     * When the application has been killed by the system and is restored,
     * FragmentManager recreates its fragments, so the parent fragment may not
     * be an instance of TimelineFragment and mAdapter may be null.
     * {@link #isKilledBySystem} identifies this case, and the dialog is
     * dismissed in onResume.
     */
    private boolean isKilledBySystem = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_DSphoto_AppCompat_DialogWhenLarge);
        mDateManager = new DateManager();

        // The flag ends up set whenever the parent is null or not a TimelineFragment, or no
        // adapter could be fetched; onResume and onDestroy check it before touching mAdapter.
        Fragment f = getParentFragment();
        if (f == null) {
            SynoLog.e("Date Picker", "Something Wrong");
            isKilledBySystem = true;
        }
        if (!(f instanceof TimelineFragment)) {
            SynoLog.e("Date Picker", "Something Wrong");
            isKilledBySystem = true;
        }
        if (f instanceof TimelineFragment) {
            mAdapter = ((TimelineFragment)f).getListAdapter();
        }
        if (mAdapter == null) {
            SynoLog.e("Date Picker", "Something Wrong");
            isKilledBySystem = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_timeline_date_picker, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Toolbar)view.findViewById(R.id.toolbar)).setTitle(R.string.str_date);

        mLoading = (ProgressBar) view.findViewById(R.id.progress_load_more);
        mPicker = (NumberPicker) view.findViewById(R.id.date_picker);

        mBtnCancel = (TextView) view.findViewById(R.id.edit_tag_BtnCancel);
        mBtnOk = (TextView) view.findViewById(R.id.edit_tag_BtnOk);

        // Only listeners are wired here; the picker values are filled later, in onResume and after
        // each load.
        setupViews();
    }

    private void setupViews() {
        mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, int oldVal, int newVal) {
                // Every scroll cancels the pending task, so only the latest stop on the last entry
                // leads to a load; the task checks isCancelled after its one-second wait.
                if (mLoadMoreTask != null) {
                    mLoadMoreTask.cancel(true);
                }
                // While loading is unfinished, the last value is the "load more" label, which is
                // not a key of datePositionMap, so getSelectedIndex would fall back to row 0; OK
                // stays disabled there.
                if (newVal == picker.getMaxValue()) { // Last item
                    if (!mAdapter.isDone()) {
                        mLoadMoreTask = new LoadMoreTask(false);
                        mLoadMoreTask.execute(mPicker);
                        mBtnOk.setEnabled(false);
                    } else {
                        // All data are loaded, users can dismiss the dialog freely
                        // or keep loaded items.
                        mBtnOk.setEnabled(true);
                    }
                    return;
                }
                mBtnOk.setEnabled(true);
            }
        });

        mBtnOk.setOnClickListener(mOnOkClickListener);
        mBtnCancel.setOnClickListener(mOnCancelClickListener);
    }

    private void setupPicker() {
        // Each call rereads the whole adapter list; the month map only grows, so earlier entries
        // are kept.
        mDateStrings = mDateManager.getDateArray();

        if (mDateStrings == null || mDateStrings.length == 0) {
            return;
        }

        // Clearing the displayed values before changing the range keeps the previous, shorter
        // array from being checked against the new maximum.
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(mDateStrings.length - 1);
        // With wrapping off, scrolling up from the newest month cannot jump round to the load-more
        // entry at the end.
        mPicker.setWrapSelectorWheel(false);
        mPicker.setDisplayedValues(mDateStrings);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isKilledBySystem) {
            dismiss();
        } else {
            // Registered on every resume and cleared again in onDestroy, so the adapter reports to
            // at most this listener.
            mAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
            setupPicker();
            // Compared with the month count rather than the array length, so a saved index
            // pointing at the load-more slot is not restored.
            if (mLastChoiceIndex < mDateManager.getDateCount()) {
                mPicker.setValue(mLastChoiceIndex);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped after a system kill because mAdapter may be null then.
        if (!isKilledBySystem) {
            Fragment f = getParentFragment();
            if (f != null && f instanceof TimelineFragment) {
                ((TimelineFragment)f).onDatePickerDissmiss();
            }
            mAdapter.setOnLoadMoreListener(null);
        }
    }

    public int getSelectedIndex() {
        // Needs the picker to be filled. For example, a value of 1 reads the second-newest month
        // and returns the position of the first album row holding an item from that month; the
        // load-more label yields 0.
        mLastChoiceIndex = mPicker.getValue();
        return mDateManager.getIndexByDate(mDateStrings[mLastChoiceIndex]);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        // Kept so that setupViews can attach it when the view is created later; if the button
        // already exists, it is applied at once.
        mOnOkClickListener = listener;
        if (mBtnOk != null) {
            mBtnOk.setOnClickListener(listener);
        }
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        mOnCancelClickListener = listener;
        if (mBtnCancel != null) {
            mBtnCancel.setOnClickListener(listener);
        }
    }

    private class LoadMoreTask extends AsyncTask<NumberPicker, Void, Void> {
        /**
         * True skips the one-second wait; onLoadMoreComplete uses it to retry straight away.
         */
        private boolean startImmediately = false;
        public LoadMoreTask(boolean startImmediately) {
            this.startImmediately = startImmediately;
        }
        @Override
        protected void onPreExecute() {
            dateCountBeforeLoadMore = mDateManager.getDateCount();
        }
        @Override
        protected Void doInBackground(NumberPicker... params) {
            if (params == null || params.length != 1)
                return null;

            NumberPicker picker = params[0];

            try {
                // Wait 1 second so that loading only starts if the picker
                // stays on the last item.
                if (!startImmediately)
                    Thread.sleep(1000);
            } catch (InterruptedException e){}

            // The load runs only if the task was not cancelled during the wait and the picker
            // still sits on its last value; loadMore itself returns early when the adapter is done
            // or already loading.
            if (!this.isCancelled() && picker.getMaxValue() == picker.getValue()) {
                mAdapter.loadMore();
            }
            return null;
        }
    }

    private class OnLoadMoreListener implements TimeLineListAdapter.OnLoadMoreListener {
        @Override
        public void onBeforeLoadmore() {
            // These callbacks come from the adapter's LoadTask, and each posts its UI work to the
            // activity's main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoading != null) {
                        mLoading.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onLoadMoreComplete() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilds the entries from the now larger album list before the new month
                    // count is compared.
                    setupPicker();
                    if (mLoading != null) {
                        mLoading.setVisibility(View.GONE);
                    }

                    // Example: 12 months before and 12 after, with more left to fetch, means the
                    // page only filled existing months, so another load starts without the delay
                    // and OK stays disabled.
                    if (mDateManager.getDateCount() == dateCountBeforeLoadMore
                            && !mAdapter.isDone()) {
                        mLoadMoreTask = new LoadMoreTask(true);
                        mLoadMoreTask.execute(mPicker);
                    } else {
                        mBtnOk.setEnabled(true);
                        if (mAdapter.isDone()) {
                            // Once everything is loaded, the load-more entry is gone; a value at
                            // or past the last index is clamped to the last real month, e.g. index
                            // 4 with 5 months.
                            if (mPicker.getValue() >= mDateManager.getDateCount() - 1) {
                                mPicker.setValue(mDateManager.getDateCount() - 1);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Maps each year-month string to the list index of the first album row (lowest index) that
     * holds an item from that month.
     */
    private class DateManager {
        Map<String, Integer> datePositionMap = new HashMap<>();
        public DateManager() {
        }

        public int getIndexByDate(String date) {
            return (datePositionMap.containsKey(date)) ? datePositionMap.get(date) : 0;
        }

        public String[] getDateArray() {
            List<AlbumItem.Album> albumList = mAdapter.getAlbumList();

            for (int i = 0; i < albumList.size(); ++i) {
                AlbumItem.Album album = albumList.get(i);
                for (int j = 0; j < album.size(); ++j) {
                    String dateStr = mAdapter.getDateOf(album, j, DATE_FORMAT);
                    if (!datePositionMap.containsKey(dateStr)) {
                        datePositionMap.put(dateStr, i);
                    }
                }
            }


            // Null when nothing is loaded yet; setupPicker then leaves the picker as it was.
            if (datePositionMap.size() == 0) {
                return null;
            }

            String[] dateStrings = new String[datePositionMap.size()];
            datePositionMap.keySet().toArray(dateStrings);
            // Year-month strings have fixed-width, zero-padded fields, so a reverse text sort puts
            // the newest month first.
            Arrays.sort(dateStrings, Collections.reverseOrder());

            // The label is appended only while the adapter still has pages to fetch, which is why
            // the picker's last value means "load more" in that state.
            if (!mAdapter.isDone()) {
                // Add "LOAD MORE";
                String[] tmpArray = new String[dateStrings.length + 1];
                for (int i = 0; i < dateStrings.length; ++i)
                    tmpArray[i] = dateStrings[i];
                tmpArray[tmpArray.length - 1] = getResources().getString(R.string.load_more);
                return tmpArray;
            } else {
                return dateStrings;
            }

        }

        public int getDateCount() {
            return datePositionMap.size();
        }
    }

}
