/*
 * Shows one album as a browse list with one row per taken date, and fills the rows near the
 * selection as it changes. onViewCreated fetches the date index on the IO scheduler and stores it
 * in dates and a matching loaded array. Then, on the UI thread, it adds one placeholder row per
 * date, sized by that date's photo count. Selecting an item maps its row header back to a date and
 * calls loadDate. loadDate fetches that date and its neighbours and swaps each placeholder row for
 * real cards. It also fills the album cache, which a click reads before opening the media screen.
 */
package com.zalvono.dsphoto.ui.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.view.View;
import android.widget.Toast;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.connection.MockDaos.FakeBrowseableItem;
import com.zalvono.dsphoto.connection.daos.AlbumContentVo;
import com.zalvono.dsphoto.connection.daos.DateIndexVo;
import com.zalvono.dsphoto.ui.album.presenters.BrowsableCardViewPresenterSelector;
import com.zalvono.dsphoto.ui.album.presenters.TimeLinePlaceHolderPrsenter;
import com.zalvono.dsphoto.ui.media.MediaActivity;
import com.zalvono.dsphoto.util.AlbumCache;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

public class TimeLineFragment extends BrowseFragment {
    // Number of dates loaded on each side of the selected one
    private static final int DATES_LOAD_AHEAD = 2;
    // Taken date the server reports for photos without one
    private static final String INVALID_TAKEN_DATE = "1970-01-01";

    private String albumId = null;
    private String albumName = "";
    private BackgroundManager mBackgroundManager;
    private ArrayObjectAdapter categoryRowAdapter;
    /**
     * Date index in server order; rows of categoryRowAdapter are added from it entry by entry,
     * which lets insertItems replace a row by its date number.
     */
    private DateIndexVo.DateInfo[] dates;
    /**
     * Holds the per-date loads still running; created in onResume and disposed in onPause, so
     * loads for a paused screen are dropped.
     */
    private CompositeDisposable loadMoreDisposables;
    private Disposable loadStructureDisposable;
    /**
     * Parallel to dates and set only after a date's photos arrive, so a date whose load failed or
     * was cancelled is tried again on a later selection.
     */
    private boolean[] loaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // albumName becomes the browse title; albumId keys both the server requests and the album
        // cache.
        albumId = getActivity().getIntent().getStringExtra(TimeLineActivity.BUNDLE_KEY_ALBUM_ID);
        albumName = getActivity().getIntent().getStringExtra(TimeLineActivity.BUNDLE_KEY_ALBUM_NAME);
    }

    @Override
    public void onAttach(Activity activity) {
        // Same extraction as the Context overload, so either callback leaves the same two values.
        super.onAttach(activity);
        albumId = activity.getIntent().getStringExtra(TimeLineActivity.BUNDLE_KEY_ALBUM_ID);
        albumName = getActivity().getIntent().getStringExtra(TimeLineActivity.BUNDLE_KEY_ALBUM_NAME);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mBackgroundManager.setDimLayer(getActivity().getDrawable(R.drawable.dim_layer));

        // Headers stay shown, and Back is not used to bring the headers panel back.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(false);
        setTitle(this.albumName);
        setBrandColor(getResources().getColor(R.color.main_background));

        categoryRowAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(categoryRowAdapter);

        // Held until the date index load ends; its success and error handlers both call
        // startEntranceTransition.
        prepareEntranceTransition();

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Select day by checking the header of the current row
                String curHeader = row.getHeaderItem().getName();
                // Rows are added only after dates is set, so dates is non-null here; with no
                // break, the last date whose string equals the header wins.
                DateIndexVo.DateInfo curDate = null;
                for(DateIndexVo.DateInfo date: dates) {
                    if(curHeader.equals(date.getDate())) curDate = date;
                }
                // The row for the invalid date carries the unknown-date label, which matches no
                // raw date string, so that header falls back to the last entry of dates.
                if(curDate == null && curHeader.equals(getString(R.string.unknown_taken_date)))
                    curDate = dates[dates.length - 1];
                // A header with no match loads nothing; otherwise loading starts from the date's
                // own index value.
                if(curDate != null)
                    loadDate(curDate.getIndex());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMoreDisposables = new CompositeDisposable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every pending date load; onResume builds a fresh composite because a disposed
        // one would at once dispose anything added to it.
        loadMoreDisposables.dispose();
    }

    @Override
    public void onDestroyView() {
        // Stops the index load so its callback can't add rows after the view is gone.
        if(loadStructureDisposable != null)
            loadStructureDisposable.dispose();
        super.onDestroyView();
    }

    /**
     * Queues a position only if it lies inside dates and isn't loaded yet, so neighbours past
     * either end and rows already filled are skipped.
     */
    private void addToQueueIfValid(Queue<Integer> queue, int number) {
        if(number >= 0 && number < dates.length && !loaded[number])
            queue.add(number);
    }

    private void loadDate(final int clickedDate) {
        if (loadMoreDisposables != null) {
            // Drops loads still running for the previous selection; their dates stay unloaded and
            // are queued again when selected later.
            loadMoreDisposables.clear();
        }

        // The queue holds the selected date first, then alternates ahead and behind: for
        // clickedDate 3 of 5 dates it is 3, 4, 2, 1, since 5 is out of range.
        Queue<Integer> queue = new LinkedList<>();
        addToQueueIfValid(queue, clickedDate);
        for(int i = 1; i <= DATES_LOAD_AHEAD; i++) {
            addToQueueIfValid(queue, clickedDate + i);
            addToQueueIfValid(queue, clickedDate - i);
        }

        while(queue.size() != 0)
        {
            // A final local per iteration, so each subscription's callbacks keep their own date
            // position.
            final int thisNumber = queue.poll();
            loadMoreDisposables.add(
                    Single.defer(new Callable<SingleSource<AlbumContentVo.AlbumContent>>() {
                        @Override
                        public SingleSource<AlbumContentVo.AlbumContent> call() throws Exception {
                            return ConnectionManager.getInstance()
                                    .loadPhotosByTakenDate(albumId, dates[thisNumber].getDate());
                        }
                    })
                    .subscribeOn(SchedulerProvider.getInstance().io())
                    .observeOn(SchedulerProvider.getInstance().ui())
                    .subscribe(
                            new Consumer<AlbumContentVo.AlbumContent>() {
                                @Override
                                public void accept(AlbumContentVo.AlbumContent response) throws Exception {
                                    // Runs on the UI thread; once the row is replaced, the flag
                                    // makes later selections skip this date.
                                    insertItems(response, thisNumber);
                                    loaded[thisNumber] = true;
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                            })
            );
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                ListRow listRow = (ListRow) row;
                // Built from the field before the local albumId on the next line shadows it; that
                // local holds the row header, the same label insertItems used as the cache key.
                String categoryId = "timeline" + albumId;
                String albumId = listRow.getHeaderItem().getName();
                // Position of the clicked card within its row, stored as the selected position of
                // the cached album that the two extras point the media activity at.
                int position = ((ArrayObjectAdapter)listRow.getAdapter()).indexOf(item);
                AlbumCache.getInstance().getAlbum(categoryId, albumId).setSelectedPosition(position);
                Intent intent = new Intent(getActivity(), MediaActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("albumId", albumId);
                startActivity(intent);
            }
        });

        // Disposes an index load left from an earlier view before a new one starts.
        if(loadStructureDisposable != null)
            loadStructureDisposable.dispose();

        loadStructureDisposable = Single.defer(new Callable<SingleSource<DateIndexVo.DateIndex>>() {
            @Override
            public SingleSource<DateIndexVo.DateIndex> call() throws Exception {
                return ConnectionManager.getInstance().getDates(albumId);
            }
        })
        .subscribeOn(SchedulerProvider.getInstance().io())
        .doOnSuccess(new Consumer<DateIndexVo.DateIndex>() {
            @Override
            public void accept(DateIndexVo.DateIndex response) throws Exception {
                dates = response.getDateInfo();
                loaded = new boolean[dates.length];
            }
        })
        .observeOn(SchedulerProvider.getInstance().ui())
        .subscribe(new Consumer<DateIndexVo.DateIndex>() {
                       @Override
                       public void accept(DateIndexVo.DateIndex response) throws Exception {
                           // Adds rows in index order, giving each row the same position as its
                           // date in dates.
                           for(DateIndexVo.DateInfo date: response.getDateInfo())
                           {
                               insertFakeItems(date.getDate(),  date.getCount());
                           }
                           startEntranceTransition();
                       }
                   },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The transition still starts on failure so the prepared screen isn't left
                        // waiting, then an error toast is shown.
                        startEntranceTransition();
                        Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Builds a row of count placeholder cards under the date header, using the unknown-date label
     * for the invalid date; a count of zero gives an empty row.
     */
    private void insertFakeItems(String taken_date, int count) {
        if (taken_date.equals(INVALID_TAKEN_DATE)) {
            taken_date = getString(R.string.unknown_taken_date);
        }

        HeaderItem header = new HeaderItem(taken_date);
        final ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new TimeLinePlaceHolderPrsenter(getActivity()));
        for (int i = 0; i < count; i++) {
            listRowAdapter.add(new FakeBrowseableItem(7));
        }
        ListRow listRow = new ListRow(header, listRowAdapter);
        categoryRowAdapter.add(listRow);
    }

    /**
     * Swaps the placeholder row at dateNumber for the fetched photos and appends them to the cache
     * under "timeline" plus albumId and the header label, the pair the click listener looks up.
     */
    private void insertItems(AlbumContentVo.AlbumContent content, int dateNumber) {
        List items = content.getItems();
        String taken_date = null;
        if (dates[dateNumber].getDate().equals(INVALID_TAKEN_DATE))
            taken_date = getString(R.string.unknown_taken_date);
        else
            taken_date = dates[dateNumber].getDate();
        AlbumCache.getInstance().initAlbum("timeline" + albumId,
                taken_date).getItems().addAll(items);

        HeaderItem header = new HeaderItem(taken_date);
        final ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(
                        new BrowsableCardViewPresenterSelector(getActivity(), null, null));
        listRowAdapter.addAll(0, items);
        ListRow listRow = new ListRow(header, listRowAdapter);
        // Works because rows were added in index order, so position dateNumber holds that date's
        // placeholder.
        categoryRowAdapter.replace(dateNumber, listRow);
    }
}
