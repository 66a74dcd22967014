/*
 * Runs a leanback search screen limited to one album id. Every text change or submit goes through
 * loadQuery, which cancels the previous request, fetches results on the io scheduler and rebuilds
 * the rows on the ui scheduler. Results are split into album, photo and video rows, and the photo
 * and video lists are also added to AlbumCache under fixed keys, which the click listener later
 * uses to open MediaActivity at the tapped position. Voice input goes out through a recognizer
 * activity and comes back in onActivityResult. onCreate builds the row adapter and
 * onActivityCreated builds errorHelper and the three item adapters, all of which the query
 * callbacks use.
 */
package com.zalvono.dsphoto.ui.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SpeechRecognitionCallback;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.connection.daos.AlbumContentVo;
import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;
import com.zalvono.dsphoto.ui.album.AlbumActivity;
import com.zalvono.dsphoto.ui.album.presenters.BrowsableCardViewPresenterSelector;
import com.zalvono.dsphoto.ui.media.MediaActivity;
import com.zalvono.dsphoto.util.AlbumCache;
import com.zalvono.dsphoto.util.ErrorHelper;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchFragment extends androidx.leanback.app.SearchFragment
        implements androidx.leanback.app.SearchFragment.SearchResultProvider {

    /**
     * Argument keys, also used by SearchActivity as intent extra names, so both sides must stay in
     * step.
     */
    public static final String BUNDLE_KEY_ALBUM_ID = "album_id";
    public static final String BUNDLE_KEY_ALBUM_NAME = "album_name";
    private static final String TAG = "SearchFragment";
    private static final boolean DEBUG = false;

    /**
     * Request code for the recognizer activity, matched again in onActivityResult.
     */
    private static final int REQUEST_SPEECH = 0x00000010;

    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;

    /**
     * Latest non-empty query, read by the deferred callable when the request is actually
     * subscribed.
     */
    private String mQuery;
    private final Handler mHandler = new Handler();
    /**
     * Top-level rows handed to leanback through getResultsAdapter; it holds either the single "no
     * result" row or the three result rows.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * True while the rows show items from the last query; false after an empty result.
     */
    private boolean mResultsFound = false;

    /**
     * Shared by one presenter selector and reused across queries: each load clears and refills
     * them, and the rows point at these same adapters.
     */
    private ArrayObjectAdapter albumObjectAdapter;
    private ArrayObjectAdapter photoObjectAdapter;
    private ArrayObjectAdapter videoObjectAdapter;

    /**
     * Latest query subscription; disposed before a new query and in onPause so an older response
     * cannot overwrite newer rows or arrive after pause.
     */
    private Disposable queryDisposable;

    private String albumId;

    private ErrorHelper errorHelper;

    /**
     * Both values go into the arguments so they survive recreation; onCreate reads the id and
     * onCreateView reads the name.
     */
    public static SearchFragment newInstance(String albumId, String albumName) {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_ALBUM_ID, albumId);
        args.putString(BUNDLE_KEY_ALBUM_NAME, albumName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        SearchBar searchBar = (SearchBar) root.findViewById(R.id.lb_search_bar);
        // The search bar shows the album name as its title, so the user sees which album is
        // searched.
        searchBar.setTitle(getArguments().getString(BUNDLE_KEY_ALBUM_NAME));
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before any query, so getResultsAdapter and hasResults always have an
        // adapter to work on.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        albumId = getArguments().getString(BUNDLE_KEY_ALBUM_ID);

        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());

        // Supplying this callback makes leanback call recognizeSpeech instead of running its own
        // recognizer; the result returns through onActivityResult with REQUEST_SPEECH.
        setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
            @Override
            public void recognizeSpeech() {
                try {
                    startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Cannot find activity for speech recognizer", e);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the activity, so it is built here rather than in onCreate; errors are shown in the
        // search frame container.
        errorHelper = new ErrorHelper(getActivity().getFragmentManager(), R.id.lb_search_frame);

        BrowsableCardViewPresenterSelector presenterSelector =
                new BrowsableCardViewPresenterSelector(getActivity(), null, null);
        albumObjectAdapter = new ArrayObjectAdapter(presenterSelector);
        photoObjectAdapter = new ArrayObjectAdapter(presenterSelector);
        videoObjectAdapter = new ArrayObjectAdapter(presenterSelector);
    }

    @Override
    public void onPause() {
        // Drops every pending message on the handler, then cancels any running query before
        // pausing.
        mHandler.removeCallbacksAndMessages(null);
        if (null != queryDisposable) {
            queryDisposable.dispose();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Hands the recognizer's result intent to leanback, which fills in the
                        // recognized text and submits it, ending up in onQueryTextSubmit.
                        setSearchQuery(data, true);
                        break;
                    default:
                        // Cancelled or failed recognition; focus goes back to the speech orb only
                        // when no results are on screen.
                        if (!hasResults()) {
                            // If recognizer ends without results, keep focus
                            // on the search orb so that search can be triggered with the
                            // keyboard.
                            getView().findViewById(R.id.lb_search_bar_speech_orb)
                                    .requestFocus();
                        }
                        break;
                }
                break;

            default:
                break;
        }

    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        loadQuery(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loadQuery(query);
        return true;
    }

    /**
     * The flag is needed because the empty-result state also holds one row: after a query with no
     * hits the row count is 1 but mResultsFound is false, so this returns false.
     */
    public boolean hasResults() {
        return mRowsAdapter.size() > 0 && mResultsFound;
    }

    private void loadQuery(String query) {
        if (null != queryDisposable) {
            queryDisposable.dispose();
        }
        // An empty query or the literal "nil" shows the empty result without a network call.
        if (TextUtils.isEmpty(query) || query.equals("nil")) {
            showEmptyResult();
            return;
        }
        mQuery = query;
        // defer makes the ConnectionManager call happen at subscription time on the io thread,
        // reading mQuery then rather than when the Single is built.
        queryDisposable = Single.defer(new Callable<SingleSource<AlbumContentVo.AlbumContent>>() {
            @Override
            public SingleSource<AlbumContentVo.AlbumContent> call() throws Exception {
                return ConnectionManager.getInstance().loadSearchResultGlobal(albumId, mQuery);
            }
        }).subscribeOn(SchedulerProvider.getInstance().io()).observeOn(SchedulerProvider.getInstance().ui())
                .subscribe(new Consumer<AlbumContentVo.AlbumContent>() {
                    @Override
                    public void accept(AlbumContentVo.AlbumContent albumContent) throws Exception {
                        List<BasicItem> items = albumContent.getItems();
                        // A response with zero items is shown the same way as an empty query.
                        if (items.size() == 0) {
                            showEmptyResult();
                            return;
                        }
                        showResult(items);
                    }
                }, new Consumer<Throwable>() {
                    // On failure a generic error is shown and the rows are left as they were.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        errorHelper.showError(getString(R.string.unknown_error));
                    }
                });
    }

    /**
     * Replaces all rows with one row whose header is the no-result text, backed by the cleared
     * album adapter, so the row carries no cards.
     */
    private void showEmptyResult() {
        mResultsFound = false;
        mRowsAdapter.clear();
        albumObjectAdapter.clear();
        albumObjectAdapter.notifyArrayItemRangeChanged(0, albumObjectAdapter.size());
        HeaderItem header = new HeaderItem(getString(R.string.no_search_result));
        ListRow row = new ListRow(header, albumObjectAdapter);
        mRowsAdapter.add(row);
    }

    /**
     * Splits items by type, checking album first, then photo, then video; an item matching none of
     * the three is dropped.
     */
    private void showResult(List<BasicItem> items) {
        List<BasicItem> albums = new ArrayList<>();
        List<BasicItem> photos = new ArrayList<>();
        List<BasicItem> videos = new ArrayList<>();
        for (BasicItem item : items) {
            if (BasicItem.isAlbum(item)) {
                albums.add(item);
            } else if (BasicItem.isPhoto(item)) {
                photos.add(item);
            } else if (BasicItem.isVideo(item)) {
                videos.add(item);
            }
        }
        // Each adapter is cleared and refilled from index 0, so it holds only the latest query's
        // items.
        albumObjectAdapter.clear();
        albumObjectAdapter.addAll(0, albums);
        albumObjectAdapter.notifyArrayItemRangeChanged(0, albums.size());

        photoObjectAdapter.clear();
        photoObjectAdapter.addAll(0, photos);
        photoObjectAdapter.notifyArrayItemRangeChanged(0, photos.size());

        videoObjectAdapter.clear();
        videoObjectAdapter.addAll(0, videos);
        videoObjectAdapter.notifyArrayItemRangeChanged(0, videos.size());

        // The photo and video lists are added to cache entries under fixed keys, the same keys the
        // click listener puts into the MediaActivity intent.
        AlbumCache.getInstance().initAlbum("search_photo", "search_photo").getItems().addAll(photos);
        AlbumCache.getInstance().initAlbum("search_video", "search_video").getItems().addAll(videos);

        // Rows are rebuilt in a fixed order (albums, photos, videos), and each row is added even
        // when its adapter is empty.
        mRowsAdapter.clear();
        mResultsFound = true;

        HeaderItem albumHeader = new HeaderItem(getString(R.string.albums));
        ListRow albumListRow = new ListRow(albumHeader, albumObjectAdapter);
        mRowsAdapter.add(albumListRow);

        HeaderItem photoHeader = new HeaderItem(getString(R.string.photo_section_title));
        ListRow photoListRow = new ListRow(photoHeader, photoObjectAdapter);
        mRowsAdapter.add(photoListRow);

        HeaderItem videoHeader = new HeaderItem(getString(R.string.videos));
        ListRow videoListRow = new ListRow(videoHeader, videoObjectAdapter);
        mRowsAdapter.add(videoListRow);
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The cast assumes every card in these rows is a BrowseableItem.
            BrowseableItem targetItem = (BrowseableItem) item;
            if (BasicItem.isAlbum(targetItem)) {
                // Opening an album first sets up its cache stack and entry under the album id,
                // then passes that id as "category" to AlbumActivity.
                AlbumCache.getInstance().initStack(targetItem.getId(), targetItem.getTitle());
                AlbumCache.getInstance().initAlbum(targetItem.getId(), targetItem.getId());
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("category", targetItem.getId());
                startActivity(intent);
            } else if (BasicItem.isPhoto(targetItem)) {
                Intent intent = new Intent(getActivity(), MediaActivity.class);
                intent.putExtra("categoryId", "search_photo");
                intent.putExtra("albumId", "search_photo");
                // Records where the tapped photo sits in the photo row, so the media screen can
                // start there; tapping the third photo stores 2.
                AlbumCache.getInstance().getAlbum("search_photo", "search_photo").
                        setSelectedPosition(photoObjectAdapter.indexOf(item));
                startActivity(intent);
            } else if (BasicItem.isVideo(targetItem)) {
                Intent intent = new Intent(getActivity(), MediaActivity.class);
                intent.putExtra("categoryId", "search_video");
                intent.putExtra("albumId", "search_video");
                AlbumCache.getInstance().getAlbum("search_video", "search_video").
                        setSelectedPosition(videoObjectAdapter.indexOf(item));
                startActivity(intent);
            }
        }
    }
}
