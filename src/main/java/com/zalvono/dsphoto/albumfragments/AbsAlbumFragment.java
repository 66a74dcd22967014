/*
 * Shows the contents of one album (sub-albums, photos and videos) in a RecyclerView that can
 * switch between a grid and a list, and loads those contents in pages. The album object is shared
 * through the AlbumImageManager cache under the "albumMapKey" argument. When that album is empty
 * or dirty, it is first read from the Room database and then fetched from the server through the
 * subclass's loadContent. Each page is appended by onLoadContentSuccess, which starts the next
 * request until the unfiltered list reaches the server's item count. The nested adapter renders
 * items, optional section headers and selection marks, and filters the album's items by a keyword.
 * The options menu, select mode and sort dialog all act on the same mAlbum, and all loads
 * coordinate through the isLoading flag and loadAlbumDisposable.
 */
package com.zalvono.dsphoto.albumfragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.simplecityapps.recyclerview_fastscroll.interfaces.OnFastScrollStateChangeListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.zalvono.SynologyLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.Pair;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.SearchActivity;
import com.zalvono.dsphoto.SortSettingsDialog;
import com.zalvono.dsphoto.databinding.AlbumlistBinding;
import com.zalvono.dsphoto.databinding.AlbumlistNoFastScrollBinding;
import com.zalvono.dsphoto.event.AlbumContentEvent;
import com.zalvono.dsphoto.event.LoginExceptionEvent;
import com.zalvono.dsphoto.model.ThumbPrefetchManager;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.CgiConnectionManager;
import com.zalvono.dsphoto.net.LoginExceptionEventBus;
import com.zalvono.dsphoto.net.WebApiConnectionManager;
import com.zalvono.dsphoto.net.WebApiException;
import com.zalvono.dsphoto.room.RoomIOUtils;
import com.zalvono.dsphoto.timeline.TimelineFragment;
import com.zalvono.dsphoto.util.FrescoUtil;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.dsphoto.util.ToastHelper;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.ui3.widgets.ReSelectableSpinner;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLException;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Abstract base for album-style screens: a subclass supplies loadContent for one page of server
 * data. The hosting activity must be an AppCompatActivity that implements Callbacks, because
 * onAttach casts it to both and throws ClassCastException otherwise.
 */
public abstract class AbsAlbumFragment extends Fragment implements View.OnLongClickListener,
        androidx.appcompat.widget.SearchView.OnQueryTextListener, SortSettingsDialog.SortRuleChangeListener {
    protected static final String LOG_NAME = "AbsAlbumFragment";

    /**
     * doLoadAlbumContent compares exception messages against these exact strings to choose
     * NEED_ALBUM_PASS or INVALID_ALBUM_PASS, so a loadContent implementation has to throw with one
     * of these messages for the password dialog to appear.
     */
    protected static final String ERROR_NEED_ALBUM_PASSWORD = "error_need_album_password";
    protected static final String ERROR_INVALID_ALBUM_PASSWORD = "error_invalid_album_password";

    /**
     * onActivityResult here handles only REQUEST_CODE_PHOTO; REQUEST_CODE_SHOW_SORT_SETTING is
     * passed as the target request code when the sort dialog is shown.
     */
    protected static final int REQUEST_CODE_ALBUM_INFO = 0;
    protected static final int REQUEST_CODE_PHOTO = 1;
    protected static final int REQUEST_CODE_MAP = 2;
    protected static final int REQUEST_CODE_ALBUM = 3;
    protected static final int REQUEST_CODE_CHOOSE_MOVE_ALBUM = 4;
    protected static final int REQUEST_CODE_SHOW_SORT_SETTING = 5;

    protected static final int DIALOG_CREATE_ALBUM = 0;
    protected static final int DIALOG_NO_UPLOAD_PRIVILEGE = 1;
    protected static final int DIALOG_INVALID_ALBUM_NAME = 2;
    protected static final int DIALOG_ASK_ALBUM_PASSWORD = 3;
    protected static final int DIALOG_LOGOUT = 4;
    protected static final int DIALOG_DELETE_ITEMS = 5;
    protected static final int DIALOG_ILLEGAL_MOVE_OPERATION = 6;

    /**
     * Set in onAttach and used as the Context for toasts, dialogs and preference lookups
     * throughout.
     */
    protected FragmentActivity mActivity;
    protected AlbumItem.Album mAlbum;
    /**
     * Becomes true once the user confirms the password dialog; after that an INVALID_ALBUM_PASS
     * result shows the "invalid" message instead of the "need password" message.
     */
    private boolean mIsSetPassword = false;
    /**
     * Built in doLoadAlbumContentCache during onCreate, so it already exists when onCreateView and
     * onActivityCreated attach it to the RecyclerView.
     */
    protected AlbumRecyclerViewAdapter recyclerAdapter;
    protected Callbacks mCallbacks;

    //count there is how many layers
    protected int layerNum;
    //set true when requesting album content
    protected boolean isLoading = false;

    /**
     * Holds the subscription of whichever load ran last; each new database or server load replaces
     * it, and refresh and onDestroy dispose it so stale results are dropped.
     */
    protected Disposable loadAlbumDisposable;
    //  ref
    protected AlbumImageManager imAlbum;
    protected AbsConnectionManager cm;
    protected SharedPreferences pref;
    /**
     * Snapshot of the sort preferences taken when content was last requested; onResume compares it
     * with the current preferences to detect a change. The value "pref" selects the saved server
     * order in the database paths.
     */
    protected String sortType = null;
    protected String sortOrder = null;

    // view
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private View layoutLoading;
    private View layoutEmpty;
    protected TextView tvLoading;
    protected TextView tvTitle;
    private View root;

    // menu
    private Menu mMenu;
    protected Common.ViewMode viewmode;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    protected boolean isLargeScreen;
    /**
     * Width of root in pixels from the last layout that changed it; it stays 0 until the first
     * measurement, and reCalculateSize then falls back to the display width.
     */
    private int layoutWidth = 0;

    private SelectModeAdapter mSelectModeAdapter;
    /**
     * selectItemSum is the count that SelectModeAdapter shows in the action mode spinner; it is
     * kept in step by selectAll, deSelectAll and onShowMark.
     */
    private boolean isSelectMode = false;
    private int selectItemSum = 0;

    // search
    private androidx.appcompat.widget.SearchView mSearchView;

    /**
     * Looks the album up in the shared cache by the "albumMapKey" argument. It returns null when
     * the argument is absent or nothing is cached under that key. getArguments must be non-null.
     */
    protected AlbumItem.Album getAlbum() {
        Bundle args = getArguments();
        if (args.containsKey("albumMapKey")) {
            return getAlbumByKey(args.getString("albumMapKey"));
        }

        return null;
    }

    /**
     * Final so that every subclass resolves keys through the same AlbumImageManager instance that
     * onAttach obtained.
     */
    protected final AlbumItem.Album getAlbumByKey(String albumKey) {
        return imAlbum.get(albumKey);
    }

    /**
     * Runs before onCreate, so imAlbum, pref and mCallbacks are ready when onCreate uses them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (AppCompatActivity) activity;
        mCallbacks = (Callbacks) activity;
        imAlbum = AlbumImageManager.getInstance();
        pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    /**
     * The order matters: mAlbum must exist before doLoadAlbumContentCache, which reads it and
     * builds recyclerAdapter around it. The sort fields must also be read first, because the
     * database query uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cm = AbsConnectionManager.getInstance();
        Bundle args = getArguments();
        String albumMapKey = args.getString("albumMapKey");
        SynologyLog.d("  albumMapKey  = " + albumMapKey);
        mAlbum = getAlbum();
        // The empty placeholder is stored in the cache under its own key, so later getAlbum calls
        // and other screens share this same instance.
        if (mAlbum == null) // album not cached yet, create an empty one
        {
            mAlbum = new AlbumItem.Album();
            mAlbum.setId(albumMapKey);
            imAlbum.put(mAlbum.getAlbumMapKey(), mAlbum);
        }
        isLargeScreen = getResources().getBoolean(R.bool.large_screen);

        sortType = Common.getPrefSortType(mActivity);
        sortOrder = Common.getSortOrder(mActivity);
        // This may start an asynchronous database load and always creates recyclerAdapter, so it
        // must stay after mAlbum and the sort fields are set.
        doLoadAlbumContentCache();

        setHasOptionsMenu(true);
    }

    /**
     * Disposing the running load keeps its callbacks from touching this fragment after
     * destruction; the album's items are also withdrawn from thumbnail prefetching.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadAlbumDisposable != null) {
            loadAlbumDisposable.dispose();
            loadAlbumDisposable = null;
        }

        if (mAlbum != null) {
            ThumbPrefetchManager.getInstance().removePrefetchItems(mAlbum.getItems());
        }
    }

    /**
     * Applies the "off" list first and then the "on" list, so an id that appears in both ends up
     * visible. findItem returns null for ids missing from this menu, and the resulting
     * NullPointerException is swallowed. The rest of the method needs menu_list11, menu_grid11,
     * menu_timeline11, menu_map11, menu_view_toggle and menu_view to be present.
     */
    public void setOptionMenuVisibility(Menu menu, int[] on, int[] off) {
        mMenu = menu;
        for (int i : off) {
            try {
                menu.findItem(i).setVisible(false);
            } catch (NullPointerException e) {
            }
        }
        for (int i : on) {
            try {
                menu.findItem(i).setVisible(true);
            } catch (NullPointerException e) {
            }
        }
        // Only the option for the other mode is offered: in grid view the list choice is visible,
        // and the reverse.
        if (viewmode == Common.ViewMode.THUMBNAIL_VIEW) {
            mMenu.findItem(R.id.menu_list11).setVisible(true);
            mMenu.findItem(R.id.menu_grid11).setVisible(false);
        } else if (viewmode == Common.ViewMode.LIST_VIEW) {
            mMenu.findItem(R.id.menu_list11).setVisible(false);
            mMenu.findItem(R.id.menu_grid11).setVisible(true);
        }

        MenuItem timelineItem = menu.findItem(R.id.menu_timeline11);
        MenuItem mapItem = menu.findItem(R.id.menu_map11);

        // timeline only supports webapi
        if (AbsConnectionManager.getInstance() instanceof CgiConnectionManager) {
            timelineItem.setVisible(false);
        }

        // mapItem
        if (AbsConnectionManager.getInstance().isHideGpsFromUser() && !mAlbum.isManager()) {
            mapItem.setVisible(false);
        }

        // with neither timeline nor map, show the plain view toggle instead of the view submenu
        if (timelineItem.isVisible() == false && mapItem.isVisible() == false) {
            menu.findItem(R.id.menu_view_toggle).setVisible(true);
            menu.findItem(R.id.menu_view).setVisible(false);
        } else {
            menu.findItem(R.id.menu_view_toggle).setVisible(false);
            menu.findItem(R.id.menu_view).setVisible(true);
        }
    }

    /**
     * The two bindings differ only in whether the list has a fast scroller, chosen by
     * isSupportFastScroll; both paths fill the same view fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isSupportFastScroll()) {
            AlbumlistBinding binding = AlbumlistBinding.inflate(inflater);
            mSwipeRefreshLayout = binding.swipeRefresh;
            recyclerView = binding.gvAlbumlist;
            layoutLoading = binding.loadingContainer.layoutLoading;
            layoutEmpty = binding.emptyContainer.layoutEmpty;
            tvLoading = binding.loadingContainer.tvLoading;
            tvTitle = binding.tvTitle;
            root = binding.getRoot();
        } else {
            AlbumlistNoFastScrollBinding binding = AlbumlistNoFastScrollBinding.inflate(inflater);
            mSwipeRefreshLayout = binding.swipeRefresh;
            recyclerView = binding.gvAlbumlist;
            layoutLoading = binding.loadingContainer.layoutLoading;
            layoutEmpty = binding.emptyContainer.layoutEmpty;
            tvLoading = binding.loadingContainer.tvLoading;
            tvTitle = binding.tvTitle;
            root = binding.getRoot();
        }

        setupSwipeRefreshLayout();
        // Reaching the end of the list by scrolling fetches the next page; see myOnScrollListener.
        recyclerView.addOnScrollListener(new myOnScrollListener());

        // Only the fast-scroll layout has this view type. Pull-to-refresh is turned off while the
        // scroller thumb is dragged and turned back on when it stops.
        if (recyclerView instanceof FastScrollRecyclerView) {
            ((FastScrollRecyclerView) recyclerView).setStateChangeListener(new myOnFastScrollStateChangeListener());
        }

        // On large screens the title moves into the action bar as a custom view, and tvTitle is
        // reassigned to that view's TextView, so setAlbumDisplayTitle writes there. On other
        // screens the title inside the layout is shown instead.
        if (isLargeScreen) {
            final View fragAlbumTitle;
            fragAlbumTitle = inflater.inflate(R.layout.album_title, container, false);
            tvTitle = (TextView) fragAlbumTitle.findViewById(R.id.tv_title);

            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowCustomEnabled(true);
                ab.setCustomView(fragAlbumTitle);
            }
        } else {
            tvTitle = (TextView) root.findViewById(R.id.tv_title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        return root;
    }

    /**
     * Keeps a fast-scroll drag from also starting a pull-to-refresh.
     */
    protected class myOnFastScrollStateChangeListener implements OnFastScrollStateChangeListener {

        @Override
        public void onFastScrollStart() {
            mSwipeRefreshLayout.setEnabled(false);
        }

        @Override
        public void onFastScrollStop() {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Starts the next page when the scroll state changes while the last item is fully visible, no
     * load is running, and the unfiltered list is shorter than the server's item count. For
     * example, with 50 of 120 items loaded, scrolling to the end requests another page. The cast
     * works for both layouts because GridLayoutManager extends LinearLayoutManager.
     */
    protected class myOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            final int origSize = recyclerAdapter.getOrigSize();
            if (((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() ==
                    (recyclerView.getAdapter().getItemCount() - 1)
                    && isLoading == false && origSize < mAlbum.getItemCount()) {
                Toast.makeText(mActivity, R.string.loading_progress, Toast.LENGTH_SHORT).show();
                // The unfiltered list is restored before loading so that the new page is appended
                // to the full list rather than to a filtered copy.
                recyclerAdapter.resetToOrigList();
                doLoadAlbumContent(false);
            }
        }
    }

    /**
     * A pull gesture triggers a forced refresh from the server, ignored while a load is already
     * running; setLoading also disables the gesture during loads.
     */
    public void setupSwipeRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    refresh();
                }
            }
        });

    }

    /**
     * The adapter is attached here, after the view exists, and resetGridSize registers the
     * listener that resizes cells once the real width is known. setRetainInstance keeps this
     * instance, and so its album and adapter, across configuration changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);

        resetGridSize();
        setAdapter();

        setTitle();
    }

    /**
     * Re-measures the grid and reloads when the sort preferences changed while the screen was
     * away. refresh(false) sets isLoading, so the empty-album check below is skipped in that case
     * and only one load starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetGridSize();
        // if sort type has been changed, reload content
        if (!Common.getPrefSortType(mActivity).equals(sortType) || !Common.getSortOrder(mActivity).equals(sortOrder)) {
            sortType = Common.getPrefSortType(mActivity);
            sortOrder = Common.getSortOrder(mActivity);
            if (!isLoading) {
                refresh(false);
            }
        }

        // An album that is still empty with nothing in flight, for example after an earlier failed
        // load, gets a forced server refresh.
        if (mAlbum.size() == 0 && !isLoading) {
            refresh();
        }

        // The thumbnail quality preference is re-read on every resume, so a change made in
        // settings takes effect without recreating the adapter.
        Common.QualityBias bias = Common.getThumbBias(mActivity);
        recyclerAdapter.setBias(bias);

        onStateChanged();
        notifyDataSetChanged();
    }

    /**
     * -1 is Activity.RESULT_OK. The photo viewer reports an index among media items, and
     * sub-albums precede media in the album's items, so the sub-album count is added. For example,
     * 3 sub-albums and selected_index 5 give position 8. The scroll is posted so it runs after the
     * RecyclerView has laid out.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (-1 == resultCode && requestCode == REQUEST_CODE_PHOTO) {
            final int resumePos = data.getIntExtra("selected_index", 0) + mAlbum.getSubAlbumCount();

            // the list of album has been changed, maybe add, delete, sort..., make sure the index is reasonable
            if (resumePos >= 0 && mAlbum.getItems().size() > resumePos) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(
                                resumePos, 0);
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces any listener still pending from an earlier call. The new listener waits for a
     * layout where root's width differs from layoutWidth, then unregisters itself, recomputes the
     * item width and rebuilds the grid so the column count matches. If the width is 0 it
     * unregisters without resizing. While the width is unchanged it stays registered.
     */
    private void resetGridSize() {
        if (onGlobalLayoutListener != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // avoid crash when the view has no width yet
                if (root.getWidth() == 0) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onGlobalLayoutListener = null;
                    return;
                }
                int currentGridWidth = root.getWidth();

                if (currentGridWidth != layoutWidth) {
                    layoutWidth = currentGridWidth;
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onGlobalLayoutListener = null;

                    reCalculateSize();
                    if (viewmode == Common.ViewMode.THUMBNAIL_VIEW) {
                        setViewType();
                    }
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Rotation or a window resize changes the available width, so cell size and column count are
     * recomputed after the next layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        resetGridSize();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called on the io scheduler with a 1-based page number, where isRefresh marks a reload from
     * the first page. It must return that page as an Album whose items, item count and sub-album
     * count are merged by onLoadContentSuccess. Failures are reported by throwing; see
     * doLoadAlbumContent for how messages are mapped.
     */
    public abstract AlbumItem.Album loadContent(int requestPage, boolean isRefresh) throws Exception;

    /**
     * The "isthumbnail" preference, written by the view menu items, defaults to true, so a fresh
     * install opens in grid view.
     */
    protected void setViewMode() {
        if (pref.getBoolean("isthumbnail", true)) {
            viewmode = Common.ViewMode.THUMBNAIL_VIEW;
        } else {
            viewmode = Common.ViewMode.LIST_VIEW;
        }
        setViewType();
    }

    /**
     * Uses the measured width, or the display width before the first layout, to ask Util for the
     * cell width. The adapter applies it to new holders and again on each bind.
     */
    private void reCalculateSize() {
        // avoid layoutwidth is 0
        if (layoutWidth == 0) {
            layoutWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
        }

        recyclerAdapter.setItemWidth(Util.calculateImageWidth(getContext(), layoutWidth));
    }

    /**
     * Item width must be set before the adapter is attached so the first grid holders are sized;
     * setViewMode then installs the matching layout manager.
     */
    protected void setAdapter() {
        reCalculateSize();
        recyclerView.setAdapter(recyclerAdapter);
        setViewMode();
    }

    /**
     * The column count comes from the current layout width, and header rows span every column. For
     * example, with 4 columns a header takes span 4 and each item takes span 1.
     */
    private void changeToGridView() {
        final int columnCount = Util.calculateImageColumns(getContext(), layoutWidth);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerAdapter.getItemViewType(position) == AlbumRecyclerViewAdapter.VIEW_TYPE_HEADER) {
                    return columnCount;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter.setIsListLayout(false);
    }

    /**
     * Large screens use a two-column grid for list rows, where headers span both columns; other
     * screens use a single-column linear list.
     */
    private void changeToListView() {
        if (isLargeScreen) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (recyclerAdapter.getItemViewType(position) == AlbumRecyclerViewAdapter.VIEW_TYPE_HEADER) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerAdapter.setIsListLayout(true);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerAdapter.setIsListLayout(true);
        }
    }

    protected void setViewType() {
        if (Common.ViewMode.THUMBNAIL_VIEW == viewmode) {
            changeToGridView();
        } else if (Common.ViewMode.LIST_VIEW == viewmode) {
            changeToListView();
        }
    }

    /**
     * The full-screen loading view appears only while the first page loads (no pages loaded yet);
     * later pages rely on the swipe indicator. When idle, the empty view shows if the album's
     * current items are empty, which includes a filter that matches nothing.
     */
    protected void onStateChanged() {
        if (isLoading) {
            if (mAlbum.getLoadedPages() == 0) {
                layoutLoading.setVisibility(View.VISIBLE);
                layoutEmpty.setVisibility(View.GONE);
            }
        } else {
            layoutLoading.setVisibility(View.GONE);
            setTitle();
            if (mAlbum.getItems().size() > 0) {
                layoutEmpty.setVisibility(View.GONE);
            } else {
                layoutEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Invalidating the options menu makes it be rebuilt against the new data; getActivity is null
     * once the fragment is detached.
     */
    protected void notifyDataSetChanged() {
        recyclerAdapter.notifyDataSetChanged();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Overridable hook; the base version just shows the album's display title.
     */
    protected void setTitle() {
        setAlbumDisplayTitle();
    }

    protected void setAlbumDisplayTitle() {
        if (TextUtils.isEmpty(mAlbum.getShowTitle())) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mAlbum.getShowTitle());
        }
    }

    /**
     * Merges one page into the shared album. Loading is cleared first so that autoLoadMoreCheck at
     * the end can start the next page. Items are appended and the item count is replaced by the
     * server total. With the Web API each page's sub-album count is added to the running total (3
     * on page 1 plus 2 on page 2 gives 5); otherwise the returned count replaces it.
     */
    public void onLoadContentSuccess(final AlbumItem.Album albumRet) {
        setLoading(false);

        if (cm.isHaveWebApi()) {
            final int totalForAlbum = mAlbum.getSubAlbumCount() + albumRet.getSubAlbumCount();
            mAlbum.setSubAlbumCount(totalForAlbum);
        } else {
            mAlbum.setSubAlbumCount(albumRet.getSubAlbumCount());
        }
        mAlbum.setItemCount(albumRet.getItemCount());
        // Code paths that start a load restore the unfiltered list first, so the new page lands in
        // the full list.
        mAlbum.getItems().addAll(albumRet.getItems());
        mAlbum.setFullPath(albumRet.getFullPath());
        mAlbum.setDirty(false);
        // The album is stored back in the cache and marked clean, and the event tells other
        // listeners that album contents changed.
        imAlbum.put(mAlbum.getAlbumMapKey(), mAlbum);
        EventBus.getDefault().post(AlbumContentEvent.contentChange());

        // When a keyword is active the filter runs again, so newly appended items are filtered as
        // well instead of being shown unfiltered.
        if (!StringUtils.isEmpty(mAlbum.getFilterKeyword())) {
            onQueryTextChange(mAlbum.getFilterKeyword());
        } else {
            notifyDataSetChanged();
        }
        setTitle();
        onStateChanged();

        notifyDataSetChanged();

        autoLoadMoreCheck();
    }

    /**
     * origSize counts unfiltered items, so a running filter cannot trigger a load by itself.
     * Because every successful page ends here, pages are fetched one after another until origSize
     * reaches the server's item count. For example, 50 of 120 loaded starts another request, and
     * so on until 120.
     */
    private void autoLoadMoreCheck() {
        final int origSize = recyclerAdapter.getOrigSize();
        SynologyLog.d(" origSize: " + origSize + " , total count: " + mAlbum.getItemCount());

        if (isLoading == false && origSize < mAlbum.getItemCount()) {
            recyclerAdapter.resetToOrigList();
            doLoadAlbumContent(false);
        }
    }

    /**
     * The swipe indicator mirrors the flag, and pull and nested scrolling are disabled during a
     * load. The null check covers calls made before onCreateView, such as the database load
     * started from onCreate.
     */
    protected void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        SynologyLog.d(" setLoading,  loading: " + isLoading);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isLoading);
            mSwipeRefreshLayout.setEnabled(!isLoading);
            mSwipeRefreshLayout.setNestedScrollingEnabled(!isLoading);
        }
    }

    /**
     * Called from onCreate. An empty or dirty cached album is reloaded from the database, and a
     * dirty one is also refreshed from the server afterwards. An album already in the cache is
     * reused as is and only queued for thumbnail prefetching. The adapter is always built on the
     * same mAlbum instance.
     */
    protected void doLoadAlbumContentCache() {
        SynologyLog.d(" album: " + mAlbum.getId() + " , dirty: " + mAlbum.isDirty() +
                " , size: " + mAlbum.getItems().size() + " , itemCount: " + mAlbum.getItemCount() +
                " , loadPage: " + mAlbum.getLoadedPages());

        if (mAlbum == null) {
            SynologyLog.w("  album null");
            mActivity.finish();
            return;
        }

        if (mAlbum.size() == 0 || mAlbum.isDirty()) {
            doLoadAlbumContentDatabase(mAlbum.isDirty());
        } else {
            ThumbPrefetchManager.getInstance().addPrefetchItems(mAlbum.getItems());
        }

        recyclerAdapter = new AlbumRecyclerViewAdapter(mActivity, mAlbum);
    }

    /**
     * Subclasses return false to inflate the layout without a fast scroller.
     */
    protected boolean isSupportFastScroll() {
        return true;
    }

    /**
     * Reads the album from Room with the current sort. A non-empty result is shown right away and
     * keeps its stored page count. The server is then asked for data when the database is empty or
     * isRefresh is set. Any database error falls back to the server load.
     */
    protected void doLoadAlbumContentDatabase(boolean isRefresh) {
        SynologyLog.d(" start,  isRefresh: " + isRefresh);
        Bundle args = getArguments();
        final String albumMapKey = args.getString("albumMapKey");
        if (recyclerAdapter != null) {
            // A running filter leaves mAlbum on its filtered copy; clear the full list instead.
            recyclerAdapter.resetToOrigList();
        }
        // The album is emptied before loading because onLoadContentSuccess appends with addAll;
        // without this, the database items would duplicate those already shown.
        mAlbum.clear();
        setLoading(true);

        loadAlbumDisposable = Observable.defer(new Callable<ObservableSource<AlbumItem.Album>>() {
            @Override
            public ObservableSource<AlbumItem.Album> call() throws Exception {
                final int albumType = Common.FragmentToAlbumType(AbsAlbumFragment.this);
                // if sorting by preference is supported but no photo station order is saved, return the current album.
                if (sortType.equals("pref")
                        && Common.isSupportSortByPreference(albumType)
                        && !RoomIOUtils.hasPhotoStationOrder(getAlbumMapKey())) {
                    SynologyLog.d(" no photo station order ");
                    return Observable.just(mAlbum);
                }
                return RoomIOUtils.loadAlbumFromDb(albumMapKey, sortType, sortOrder, Common.FragmentToAlbumType(AbsAlbumFragment.this));
            }
        }).subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.ui())
                .subscribe(albumRet -> {
                    SynologyLog.d(" database albumRet size: " + albumRet.size()
                            + " , dirty: " + albumRet.isDirty() + " , itemCount: " + albumRet.getItemCount()
                            + " , loadPage: " + albumRet.getLoadedPages());
                    if (albumRet.size() > 0) {
                        ThumbPrefetchManager.getInstance().addPrefetchItems(albumRet.getItems());
                        // keep the loaded page count from the database
                        mAlbum.setLoadedPages(albumRet.getLoadedPages());
                        onLoadContentSuccess(albumRet);
                    }

                    // if db is empty, we just request data from internet
                    // if db is not empty, this is comming from "refresh", do "doLoadAlbumContent" again to make sure data is correct and update db.
                    if(albumRet.size() == 0 || isRefresh) {
                        // The finished database subscription is released before doLoadAlbumContent
                        // stores its own subscription in the same field.
                        if (loadAlbumDisposable != null) {
                            loadAlbumDisposable.dispose();
                        }
                        doLoadAlbumContent(isRefresh);
                    }
                }, throwable -> {
                    doLoadAlbumContent(isRefresh);
                });
    }

    /**
     * Fetches the next page on the io scheduler and reports back on the ui scheduler as an (album,
     * ConnectionInfo) pair. The page number is loaded pages plus one; isRefresh resets the count
     * so page 1 is requested. Pages that arrive successfully are saved to Room when Common says
     * this fragment type needs it.
     */
    protected void doLoadAlbumContent(boolean isRefresh) {
        SynologyLog.d(" start,  isRefresh: " + isRefresh);
        if (isRefresh) {
            // reset loaded page number
            mAlbum.clearLoadedPages();
        }
        setLoading(true);

        loadAlbumDisposable = Observable.defer(new Callable<ObservableSource<Pair<AlbumItem.Album, Common.ConnectionInfo>>>() {

            @Override
            public ObservableSource<Pair<AlbumItem.Album, Common.ConnectionInfo>> call() throws Exception {
                Common.ConnectionInfo result = Common.ConnectionInfo.FAILED_CONNECTION;
                final int requestPage = mAlbum.getLoadedPages() + 1;  // 0: not loaded, 1 : load 1 page, n: load n pages
                AlbumItem.Album albumRet = null;
                try {
                    albumRet = loadContent(requestPage, isRefresh);
                    result = Common.ConnectionInfo.SUCCESS;

                    final int albumType = Common.FragmentToAlbumType(AbsAlbumFragment.this);

                    // Persistence depends on the fragment type; other types only keep the page in
                    // memory and prefetch its thumbnails.
                    if (Common.needToSaveToDatabase(AbsAlbumFragment.this)) {
                        // If we already load pages from internet, we shoud clear saved data in db
                        // to make sure paging info is correct.
                        SynologyLog.d(" needToSaveToDatabase id: " + mAlbum.getId()
                                + " , requestPage: " + requestPage
                                + " , albumType: " + AbsAlbumFragment.this);
                        // A first page means a fresh listing, so stored rows for this album are
                        // removed before saving. Depending on the fragment type, either the photos
                        // themselves or only their links to this album are deleted, so saved pages
                        // never mix with an older listing.
                        if(requestPage == 1) {
                            if(Common.deleteFullPhotoInDatabse(AbsAlbumFragment.this)) {
                                RoomIOUtils.deleteImageItemsInDbByParentId(mAlbum.getId()).subscribe();
                            } else {
                                RoomIOUtils.deleteImageItemRelationInDbByParentId(mAlbum.getId()).subscribe();
                            }
                        }

                        RoomIOUtils.saveToRoom(albumRet.getItems(), mAlbum.getId());
                        if (Common.isCategoryList(albumType)) {
                            RoomIOUtils.saveImageItemCategoryToRoom(albumRet.getItems());
                        }

                        // save the sorted id list will help us to return the correct sort order to user.
                        // people/geo/description sut order are also by preference, so we also save them here.
                        if((sortType.equals("pref") && Common.isSupportSortByPreference(albumType))
                                || Common.isCategoryList(albumType)) {
                            // The order rows start at the offset of this page, so positions
                            // continue across pages; for example, page 2 continues where page 1
                            // ended.
                            RoomIOUtils.saveImageItemoOrderToRoom(albumRet.getItems(), mAlbum.getId(),
                                    WebApiConnectionManager.getOffsetByPageNum(requestPage));
                        }
                    }
                    ThumbPrefetchManager.getInstance().addPrefetchItems(albumRet.getItems());
                } catch (Exception e) {
                    e.printStackTrace();

                    if (e instanceof WebApiException) {
                        WebApiException exception = (WebApiException) e;
                        // 101: session invalid
                        if (exception.getErrorCode() == 101) {
                            // The sticky event reaches the login handling even if it subscribes
                            // later. The pair still carries FAILED_CONNECTION, so the UI side also
                            // shows the generic failure toast.
                            LoginExceptionEventBus.getAlternativeEventBus().postSticky(
                                    LoginExceptionEvent.backToTop(exception));
                            return Observable.just(new Pair<>(albumRet, result));
                        }
                    }
                    // These two exception types leave the chain as errors, so the error consumer
                    // below reports them through ToastHelper instead of the switch.
                    if (e instanceof CertificateFingerprintException || e instanceof SSLException) {
                        //rethrow CertificateFingerprintException or SSLException so the error consumer handles it
                        throw e;
                    } else if (e.getMessage() == null) {
                        return Observable.just(new Pair<>(albumRet, result));
                    } else if ("Network unreachable".equals(e.getMessage())) {
                        result = Common.ConnectionInfo.ERROR_NETWORK;
                    } else if ("The operation timed out".equals(e.getMessage())) {
                        result = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
                    } else if ("session timeout".equals(e.getMessage())) {
                        result = Common.ConnectionInfo.SESSION_TIME_OUT;
                    } else if (ERROR_NEED_ALBUM_PASSWORD.equals(e.getMessage())) {
                        result = Common.ConnectionInfo.NEED_ALBUM_PASS;
                    } else if (ERROR_INVALID_ALBUM_PASSWORD.equals(e.getMessage())) {
                        result = Common.ConnectionInfo.INVALID_ALBUM_PASS;
                    }
                }

                return Observable.just(new Pair<>(albumRet, result));
            }
        }).subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<Pair<AlbumItem.Album, Common.ConnectionInfo>>() {

                    @Override
                    public void accept(Pair<AlbumItem.Album, Common.ConnectionInfo> albumConnectionInfoPair) throws Exception {
                        setLoading(false);
                        AlbumItem.Album albumRet = albumConnectionInfoPair.first;
                        Common.ConnectionInfo result = albumConnectionInfoPair.second;
                        switch (result) {
                            case SUCCESS:
                                // the fragment may already be detached when the result arrives.
                                if (AbsAlbumFragment.this.isAdded() == false) {
                                    return;
                                }
                                // On a refresh, the old items are cleared only now that the first
                                // new page has arrived, so the previous contents stay visible
                                // during the request.
                                if (isRefresh) {
                                    recyclerAdapter.resetToOrigList();
                                    mAlbum.clear();
                                }

                                // The page count is raised before merging, so the request that
                                // autoLoadMoreCheck starts inside onLoadContentSuccess asks for
                                // the following page.
                                mAlbum.addLoadedPages();
                                onLoadContentSuccess(albumRet);

                                break;
                            // Without a reachable server the screen gives up and returns to the
                            // previous fragment through the activity.
                            case ERROR_NETWORK:
                            case DS_IS_UNAVAILABLE:
                                Toast.makeText(mActivity, result.getStringId(), Toast.LENGTH_SHORT).show();
                                mCallbacks.backToLastFragment();
                                break;
                            case SESSION_TIME_OUT:
                                onStateChanged();
                                break;
                            case NEED_ALBUM_PASS:
                                Toast.makeText(mActivity, result.getStringId(), Toast.LENGTH_SHORT).show();
                                ShowAskPassDialog();
                                break;
                            // Before the user has entered any password, an invalid-password reply
                            // is shown as "need password"; either way the dialog asks again.
                            case INVALID_ALBUM_PASS:
                                if (mIsSetPassword) {
                                    Toast.makeText(mActivity, result.getStringId(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity,
                                            Common.ConnectionInfo.NEED_ALBUM_PASS.getStringId(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                ShowAskPassDialog();
                                break;
                            default:
                                Toast.makeText(mActivity, R.string.album_load_fail, Toast.LENGTH_SHORT)
                                        .show();
                                onStateChanged();
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Receives the rethrown certificate or SSL exceptions and any other error in
                    // the chain, and restores the idle views before showing it.
                    @Override
                    public void accept(Throwable throwable) {
                        setLoading(false);
                        onStateChanged();
                        ToastHelper.showError(getContext(), throwable);
                    }
                });
    }

    /**
     * A sort change re-sorts from the database when the album is fully loaded, and refetches
     * otherwise; see refresh(boolean).
     */
    @Override
    public void onSortRuleChange() {
        refresh(false);
    }

    /**
     * Forced variant used by pull-to-refresh, the password dialog and empty albums: it always goes
     * back to the server from page 1.
     */
    protected void refresh() {
        refresh(true);
    }

    /**
     * Re-reads the sort settings, cancels any running load and withdraws prefetching. It then
     * chooses the source: a fully loaded album without force is re-read from the database in the
     * new order, and anything else is refetched from page 1. For example, 80 of 80 items with
     * forceRefresh false uses the database, while 40 of 80 goes to the server.
     */
    protected void refresh(boolean forceRefresh){
        // reset sort type
        sortType = Common.getPrefSortType(mActivity);
        sortOrder = Common.getSortOrder(mActivity);

        if (loadAlbumDisposable != null) {
            loadAlbumDisposable.dispose();
            loadAlbumDisposable = null;
        }
        ThumbPrefetchManager.getInstance().removePrefetchItems(mAlbum.getItems());

        final int currentSize = mAlbum.size();
        final int itemCount = mAlbum.getItemCount();
        setLoading(true);
        // we need to update the view, so do notifyDataSetChanged() here.
        // if we don't do this, the view may still display loadig icon.
        notifyDataSetChanged();
        onStateChanged();
        // A database reload clears the album before reading, while a server refresh keeps the old
        // items until the first page returns.
        if (currentSize >= itemCount && !forceRefresh) {
            doLoadAlbumContentDatabase(false);
        } else {
            doLoadAlbumContent(true);
        }
    }

    /**
     * Grid and list choices are written to the "isthumbnail" preference that setViewMode reads, so
     * the choice survives restarts; commit writes synchronously. Handled items return true, and
     * anything else falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                Bundle bundle = new Bundle();
                bundle.putString("search_mode", "online_search");
                Intent intent = new Intent(App.getContext(), SearchActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.menu_grid11:
                viewmode = Common.ViewMode.THUMBNAIL_VIEW;
                setViewType();

                {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isthumbnail", true);
                    editor.commit();
                }

                mMenu.findItem(R.id.menu_list11).setVisible(true);
                mMenu.findItem(R.id.menu_grid11).setVisible(false);
                break;
            case R.id.menu_list11:
                viewmode = Common.ViewMode.LIST_VIEW;
                setViewType();

                {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isthumbnail", false);
                    editor.commit();
                }

                mMenu.findItem(R.id.menu_grid11).setVisible(true);
                mMenu.findItem(R.id.menu_list11).setVisible(false);
                break;
            // Flips between the two modes for menus that show the single toggle; the saved
            // preference follows the new mode.
            case R.id.menu_view_toggle:
                boolean isGridView = false;
                if (viewmode == Common.ViewMode.THUMBNAIL_VIEW) {
                    viewmode = Common.ViewMode.LIST_VIEW;
                } else {
                    viewmode = Common.ViewMode.THUMBNAIL_VIEW;
                    isGridView = true;
                }
                final boolean isGridViewFinal = isGridView;

                mMenu.findItem(R.id.menu_grid11).setVisible(true);
                mMenu.findItem(R.id.menu_list11).setVisible(true);
                setViewType();

                {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isthumbnail", isGridViewFinal);
                    editor.commit();
                }
                break;
            // Opens the timeline for the same album key in place of the R.id.empty container, on
            // the back stack so Back returns here.
            case R.id.menu_timeline:
            case R.id.menu_timeline11:
                mMenu.findItem(R.id.menu_grid11).setVisible(true);
                mMenu.findItem(R.id.menu_list11).setVisible(true);

                Fragment fragment = new TimelineFragment();
                Bundle args = new Bundle();
                args.putString("albumMapKey", getAlbumMapKey());
                args.putString("action", "com.zalvono.cat.dsphoto.ALBUM_VIEW");
                fragment.setArguments(args);

                mActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.empty, fragment)
                        .addToBackStack("A_B_TAG")
                        .commit();
                break;
            case R.id.menu_sort:
                showSortSettingsDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_menu, menu);

        // The sort entry is kept only when this fragment listens for sort changes and the
        // connection reports sort support.
        boolean isSortRuleChangeListener = this instanceof SortSettingsDialog.SortRuleChangeListener;
        boolean isSupportSort = cm.isSupportSort();
        if (!isSortRuleChangeListener || !isSupportSort) {
            menu.removeItem(R.id.menu_sort);
        }

        setupSearch(menu);
    }

    /**
     * Wires the filter item's SearchView to this fragment. Expanding it restores the keyword
     * stored on the album and reapplies it. Collapsing clears the query, which through the text
     * listener reapplies an empty filter and brings back the full list.
     */
    protected void setupSearch(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_filter);
        if (null != searchItem) {
            mSearchView = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(searchItem);
            mSearchView.setOnQueryTextListener(this);
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // restore the previous filter keyword
                    if (!TextUtils.isEmpty(mAlbum.getFilterKeyword())) {
                        mSearchView.setQuery(mAlbum.getFilterKeyword(), false);
                        onQueryTextChange(mAlbum.getFilterKeyword());
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    mSearchView.setQuery("", false);
                    return true;
                }
            });
        }
    }

    /**
     * Returns false so the SearchView keeps its default submit handling; filtering already happens
     * on every text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The keyword is stored on the shared album, so onLoadContentSuccess and reopening the search
     * can apply it again. Filtering runs asynchronously, and publishResults later swaps the
     * album's items.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        mAlbum.setFilterKeyword(newText);
        if (null != recyclerAdapter) {
            recyclerAdapter.getFilter().filter(newText);
        }

        return false;
    }

    /**
     * Not cancelable, so the user must either enter a password or leave. OK stores the password on
     * the album and forces a refresh from page 1; Cancel returns to the previous fragment.
     */
    protected void ShowAskPassDialog() {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View textEntryView = factory.inflate(R.layout.album_password_dialog, null);
        final EditText etAlbumPass = (EditText) textEntryView.findViewById(R.id.et_album_password);

        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.str_enter_album_password)
                .setView(textEntryView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mIsSetPassword = true;
                        String pass = etAlbumPass.getText().toString();
                        mAlbum.setAlbumPass(pass);
                        refresh();
                        etAlbumPass.setText("");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCallbacks.backToLastFragment();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * This fragment is set as the dialog's target with REQUEST_CODE_SHOW_SORT_SETTING.
     */
    protected void showSortSettingsDialog() {
        final SortSettingsDialog sortSettings = SortSettingsDialog.newInstance();
        sortSettings.setTargetFragment(this, REQUEST_CODE_SHOW_SORT_SETTING);
        sortSettings.show(getFragmentManager(), null);
    }

    /**
     * Falls back to the album name when no "albumMapKey" argument was given; used for database
     * lookups and for the timeline's arguments.
     */
    private String getAlbumMapKey() {
        Bundle args = getArguments();
        if (args.containsKey("albumMapKey")) {
            return args.getString("albumMapKey");
        } else {
            return mAlbum.getName();
        }
    }

    /**
     * Renders the shared album. origList keeps the item list that the album held at construction,
     * which is the full list. The filter replaces the album's items with a filtered copy, and
     * resetToOrigList puts the full list back. Optional headers are extra rows interleaved with
     * the items.
     */
    protected class AlbumRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        /**
         * The numbering is arithmetic: a list type is the grid type plus 3, and photo and video
         * are album plus 1 and plus 2. getItemViewType depends on this order.
         */
        private static final int VIEW_TYPE_GRID_ALBUM = 1;
        private static final int VIEW_TYPE_GRID_PHOTO = 2;
        private static final int VIEW_TYPE_GRID_VIDEO = 3;
        private static final int VIEW_TYPE_LIST_ALBUM = 4;
        private static final int VIEW_TYPE_LIST_PHOTO = 5;
        private static final int VIEW_TYPE_LIST_VIDEO = 6;
        private static final int VIEW_TYPE_HEADER = 7;

        protected final LayoutInflater inflater;
        protected AlbumItem.Album album;
        private final List<ImageItem> origList;

        private int itemWidth;
        protected int thumbType;
        protected Common.QualityBias bias = Common.QualityBias.QUALITY;
        protected boolean isMarkable = false;

        //whether in list or grid layout
        private boolean isListLayout;
        private View.OnClickListener onMediaClickListener;
        private View.OnClickListener onAlbumClickListener;
        private boolean mIsLargeScreen;

        private List<Header> headers;

        public AlbumRecyclerViewAdapter(Context context, AlbumItem.Album album) {
            inflater = LayoutInflater.from(context);
            this.album = album;
            this.origList = album.getItems();

            mIsLargeScreen = context.getResources().getBoolean(R.bool.large_screen);
        }

        public void setOnAlbumClickListener(View.OnClickListener onAlbumClickListener) {
            this.onAlbumClickListener = onAlbumClickListener;
        }

        public void setOnMediaClickListener(View.OnClickListener onMediaClickListener) {
            this.onMediaClickListener = onMediaClickListener;
        }

        public void setIsListLayout(boolean isListLayout) {
            this.isListLayout = isListLayout;
            notifyDataSetChanged();
        }

        public int getItemWidth() {
            return itemWidth;
        }

        public void setItemWidth(int width) {
            this.itemWidth = width;
        }

        public void setHeaders(List<Header> headers) {
            this.headers = headers;
        }

        public boolean isMarkable() {
            return isMarkable;
        }

        public void setMarkable(final boolean markable) {
            this.isMarkable = markable;
        }

        /**
         * SPEED gives thumbType 0 and any other bias gives 1; the value is passed to
         * FrescoUtil.showSmallPhoto on each bind.
         */
        public void setBias(Common.QualityBias bias) {
            this.bias = bias;
            if (Common.QualityBias.SPEED == this.bias) {
                this.thumbType = 0;
            } else {
                this.thumbType = 1;
            }
        }

        /**
         * Works on the album's current items, so while a filter is active only the visible items
         * change.
         */
        public void markAllItem(final boolean isMark) {
            for (int i = 0; i < album.size(); i++) {
                album.get(i).setMarked(isMark);
            }
        }

        public void resetToOrigList() {
            album.setItems(origList);
        }

        public int getOrigSize() {
            return origList.size();
        }

        /**
         * Converts an adapter position to an index into the album's items by subtracting headers
         * placed before it. For example, with headers at 0 and 4, position 5 becomes item 3 and
         * position 1 becomes item 0.
         */
        private int getAlbumPosition(int position) {
            int albumPosition = position;
            if (headers != null) {
                for (final Header header : headers) {
                    if (header.index < position) {
                        // Remove the header items from the position
                        albumPosition--;
                    }
                }
            }
            return albumPosition;
        }

        /**
         * Positions equal to a header index are headers. Otherwise the type starts from the album
         * type of the current layout and is shifted for photo or video, so a list photo gives 4 +
         * 1 = 5.
         */
        @Override
        public int getItemViewType(int position) {
            if (headers != null) {
                for (final Header header : headers) {
                    if (header.index == position) {
                        return VIEW_TYPE_HEADER;
                    }
                }
            }

            int itemViewType = isListLayout ? VIEW_TYPE_LIST_ALBUM : VIEW_TYPE_GRID_ALBUM;
            switch (album.get(getAlbumPosition(position)).getItemType()) {
                case ALBUM:
                    break;
                case PHOTO:
                    itemViewType += 1;
                    break;
                case VIDEO:
                    itemViewType += 2;
                    break;
            }
            return itemViewType;
        }

        private ListViewHolder createListViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.albumlist_listitem, parent, false);
            return new ListViewHolder(view);
        }

        private GridViewHolder createGridViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.albumlist_griditem, parent, false);
            return new GridViewHolder(view);
        }

        /**
         * All type-specific view setup happens here, so onBindViewHolder only fills in data. Click
         * listeners are taken from the adapter fields at creation time, so they must be set before
         * holders are created. The focus listener applies the scroll listener's next-page rule to
         * D-pad navigation.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder viewHolder = null;
            if (viewType == VIEW_TYPE_HEADER) {
                final View view = inflater.inflate(R.layout.section_header, parent, false);
                return new HeaderViewHolder(view);
            }

            switch (viewType) {
                case VIEW_TYPE_GRID_ALBUM:
                    viewHolder = createGridViewHolder(parent);
                    viewHolder.infoLayout.setVisibility(View.VISIBLE);
                    viewHolder.videoDuration.setVisibility(View.GONE);
                    viewHolder.view.setOnClickListener(onAlbumClickListener);
                    break;
                case VIEW_TYPE_GRID_PHOTO:
                    viewHolder = createGridViewHolder(parent);
                    viewHolder.infoLayout.setVisibility(View.GONE);
                    viewHolder.videoDuration.setVisibility(View.GONE);
                    viewHolder.view.setOnClickListener(onMediaClickListener);
                    break;
                case VIEW_TYPE_GRID_VIDEO:
                    viewHolder = createGridViewHolder(parent);
                    viewHolder.typeIcon.setImageResource(R.drawable.a_video);
                    viewHolder.infoLayout.setVisibility(View.VISIBLE);
                    viewHolder.title.setText("");  // we don't need title for photo/video.
                    viewHolder.videoDuration.setVisibility(View.VISIBLE);
                    viewHolder.view.setOnClickListener(onMediaClickListener);
                    break;
                case VIEW_TYPE_LIST_ALBUM:
                    viewHolder = createListViewHolder(parent);
                    if (mIsLargeScreen) {
                        viewHolder.title.setTextSize(21.0f);
                    } else {
                        viewHolder.title.setTextSize(18.0f);
                    }

                    // hide type icon in album title
                    viewHolder.typeIcon.setVisibility(View.GONE);

                    viewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.desc.setVisibility(View.GONE);
                    viewHolder.videoDuration.setVisibility(View.GONE);
                    viewHolder.view.setOnClickListener(onAlbumClickListener);
                    break;
                case VIEW_TYPE_LIST_PHOTO:
                    viewHolder = createListViewHolder(parent);
                    if (mIsLargeScreen) {
                        viewHolder.title.setTextSize(18.0f);
                        viewHolder.desc.setTextSize(15.0f);
                    } else {
                        viewHolder.title.setTextSize(15.0f);
                        viewHolder.desc.setTextSize(12.0f);
                    }
                    viewHolder.infoLayout.setVisibility(View.GONE);
                    viewHolder.desc.setVisibility(View.VISIBLE);
                    viewHolder.title.setTypeface(Typeface.DEFAULT);
                    viewHolder.videoDuration.setVisibility(View.GONE);
                    viewHolder.view.setOnClickListener(onMediaClickListener);
                    break;
                case VIEW_TYPE_LIST_VIDEO:
                    viewHolder = createListViewHolder(parent);
                    if (mIsLargeScreen) {
                        viewHolder.title.setTextSize(18.0f);
                    } else {
                        viewHolder.title.setTextSize(15.0f);
                    }
                    viewHolder.infoLayout.setVisibility(View.VISIBLE);
                    viewHolder.typeIcon.setImageResource(R.drawable.a_video);
                    viewHolder.videoDuration.setVisibility(View.VISIBLE);
                    viewHolder.desc.setVisibility(View.GONE);  // viewmode == Common.ViewMode.LIST_VIEW, video has no desc
                    viewHolder.title.setTypeface(Typeface.DEFAULT); // photo and video has no bold type
                    viewHolder.view.setOnClickListener(onMediaClickListener);
                    break;
                default:
                    break;
            }
            viewHolder.view.setFocusable(true);
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.view.setOnLongClickListener(AbsAlbumFragment.this);
            // Focus on any item starts the next page when the last row is fully visible, nothing
            // is loading and items remain on the server.
            viewHolder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final int origSize = recyclerAdapter.getOrigSize();
                    if (hasFocus && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == (getItemCount() - 1)
                            && isLoading == false && origSize < mAlbum.getItemCount()) {
                        Toast.makeText(mActivity, R.string.loading_progress, Toast.LENGTH_SHORT).show();
                        recyclerAdapter.resetToOrigList();
                        doLoadAlbumContent(false);
                    }
                }
            });
            return viewHolder;
        }

        /**
         * The view's tag stores the album item index rather than the adapter position, so click
         * handlers can call album.get on it directly even when headers are present.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) != VIEW_TYPE_HEADER) {
                final int itemPosition = getAlbumPosition(position);

                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.view.setTag(itemPosition);
                ImageItem item = album.get(itemPosition);

                FrescoUtil.showSmallPhoto(itemHolder.icon, item, thumbType);

                switch (getItemViewType(position)) {
                    case VIEW_TYPE_GRID_ALBUM:
                        // Only albums carry a share state and a tag-type icon; a tag type other
                        // than the three listed leaves whatever icon the recycled holder already
                        // showed.
                        setShareIcon(itemHolder, (AlbumItem.Album) item);

                        if (item instanceof AlbumItem.TagAlbum) {
                            String type = ((AlbumItem.TagAlbum) item).getTagType();
                            switch (type) {
                                case "people":
                                    itemHolder.typeIcon.setImageResource(R.drawable.a_people);
                                    break;
                                case "geo":
                                    itemHolder.typeIcon.setImageResource(R.drawable.a_location);
                                    break;
                                case "desc":
                                    itemHolder.typeIcon.setImageResource(R.drawable.a_general);
                                    break;
                            }
                        } else {
                            itemHolder.typeIcon.setImageResource(R.drawable.a_album);
                        }
                        itemHolder.title.setText(item.getShowTitle());
                        setGridMark(itemHolder, item);
                        break;
                    case VIEW_TYPE_GRID_PHOTO:
                        setGridMark(itemHolder, item);
                        break;
                    case VIEW_TYPE_GRID_VIDEO:
                        AlbumItem.Video video = (AlbumItem.Video) item;
                        itemHolder.videoDuration.setText(video.getDuration());
                        setGridMark(itemHolder, item);
                        break;
                    case VIEW_TYPE_LIST_ALBUM:
                        setShareIcon(itemHolder, (AlbumItem.Album) item);

                        setText(itemHolder.title, item.getShowTitle());
                        setListMark(itemHolder, item);
                        break;
                    case VIEW_TYPE_LIST_PHOTO:
                        setText(itemHolder.title, item.getTitle());
                        AlbumItem.Photo photo = (AlbumItem.Photo) item;
                        // The date and resolution share one line, separated by spaces; when the
                        // date is dropped, only the resolution remains.
                        String dateResolution = photo.getTimeTaken() + "   ";
                        // hide the epoch date used when the time taken is unknown
                        if(dateResolution.contains("1970-01-01 00:00:00")) {
                            dateResolution = "";
                        }
                        dateResolution += photo.getResolution();

                        itemHolder.desc.setText(dateResolution);
                        setListMark(itemHolder, item);
                        break;
                    case VIEW_TYPE_LIST_VIDEO:
                        AlbumItem.Video v = (AlbumItem.Video) item;
                        itemHolder.videoDuration.setText(v.getDuration());
                        setText(itemHolder.title, item.getTitle());
                        setListMark(itemHolder, item);
                        break;
                }

                // Grid cells are resized on every bind because itemWidth may have changed after
                // this holder was created, for example after a rotation.
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_GRID_ALBUM:
                    case VIEW_TYPE_GRID_PHOTO:
                    case VIEW_TYPE_GRID_VIDEO: {
                        itemHolder.icon.getLayoutParams().width = itemWidth;
                        itemHolder.icon.getLayoutParams().height = itemWidth;

                        GridViewHolder gridHolder = (GridViewHolder) itemHolder;
                        gridHolder.border.getLayoutParams().width = itemWidth;
                        gridHolder.border.getLayoutParams().height = itemWidth;
                        break;
                    }
                }
            } else {
                // set header
                for (final Header header : headers) {
                    // Header rows show the name of the header registered at this exact position.
                    if (header.index == position) {
                        ((HeaderViewHolder) holder).textView.setText(header.name);
                    }
                }
            }
        }

        /**
         * Empty or null text hides the view instead of leaving a blank line in the row.
         */
        private void setText(TextView tv, String t) {
            if (!TextUtils.isEmpty(t)) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(t);
            } else {
                tv.setVisibility(View.GONE);
            }
        }

        /**
         * In grid mode the mark is visible only for items that are marked while marking is
         * enabled; unmarked items show nothing.
         */
        private void setGridMark(ItemViewHolder holder, ImageItem item) {
            if (isMarkable) {
                holder.mark.setVisibility(View.VISIBLE);
                if (item.isMarked()) {
                    holder.mark.setVisibility(View.VISIBLE);
                } else {
                    holder.mark.setVisibility(View.GONE);
                }
            } else {
                holder.mark.setVisibility(View.GONE);
            }
        }

        /**
         * In list mode every row shows a mark while marking is enabled, as a checked or unchecked
         * icon.
         */
        private void setListMark(ItemViewHolder holder, ImageItem item) {
            if (isMarkable) {
                holder.mark.setVisibility(View.VISIBLE);
                if (item.isMarked()) {
                    holder.mark.setImageResource(R.drawable.bt_check);
                } else {
                    holder.mark.setImageResource(R.drawable.bt_uncheck);
                }
            } else {
                holder.mark.setVisibility(View.GONE);
            }
        }

        /**
         * A shared album shows the sharing icon when its public share status is "valid" and the
         * failure icon when it is "invalid" or "expired"; any other status hides it.
         */
        private void setShareIcon(ItemViewHolder holder, AlbumItem.Album item) {
            if (item.isSharedAlbum() && item.isShared()) {
                String status = item.getPublicShareStatus();
                if (status.equals("valid")) {
                    holder.shareIcon.setVisibility(View.VISIBLE);
                    holder.shareIcon.setImageResource(R.drawable.icon_sharing);
                } else if (status.equals("invalid") ||
                        status.equals("expired")) {
                    holder.shareIcon.setVisibility(View.VISIBLE);
                    holder.shareIcon.setImageResource(R.drawable.icon_sharing_fail);
                } else {
                    holder.shareIcon.setVisibility(View.GONE);
                }
            } else {
                holder.shareIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Adds one row per header whose index falls within the growing count. For example, 10
         * items with headers at 0 and 5 give 12 rows. Headers must be sorted by index for the
         * count to match the positions.
         */
        @Override
        public int getItemCount() {
            int playListSize = album.size();
            if (headers != null) {
                for (final Header header : headers) {
                    if (header.index < playListSize) {
                        playListSize++;
                    }
                }
            }
            return playListSize;
        }

        /**
         * Builds a new Filter on each call. Matching is a case-insensitive substring test on the
         * title for photos and videos and on the display title for albums. An empty constraint
         * returns origList itself rather than a copy, which restores the full list.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    final FilterResults ret = new FilterResults();
                    if (TextUtils.isEmpty(constraint)) {
                        ret.values = origList;
                        ret.count = origList.size();
                    } else {
                        String constraintString = constraint.toString();
                        List<ImageItem> oldList = origList;
                        int oldListSize = origList.size();
                        List<ImageItem> newList = new ArrayList<>(oldListSize);

                        for (int i = 0; i < oldListSize; i++) {
                            ImageItem item = oldList.get(i);
                            String checkString;
                            switch (item.getItemType()) {
                                case PHOTO:
                                case VIDEO:
                                    checkString = item.getTitle();
                                    break;
                                case ALBUM:
                                    checkString = item.getShowTitle();
                                    break;
                                default:
                                    checkString = "";
                                    break;
                            }

                            if (StringUtils.containsIgnoreCase(checkString, constraintString)) {
                                newList.add(item);
                            }
                        }
                        ret.values = newList;
                        ret.count = newList.size();
                    }

                    return ret;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // results.values is cast to ArrayList, so origList must be an ArrayList for
                    // the empty-constraint case. The filtered count is recorded on the album apart
                    // from its server item count.
                    AlbumRecyclerViewAdapter.this.album.setItems((ArrayList<ImageItem>) results.values);
                    AlbumRecyclerViewAdapter.this.album.setFilteredItemCount(album.size());
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Holds the child views shared by both row shapes; the subclasses fill them from their own
         * layouts. GridViewHolder leaves desc null, so only list view types use it.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            protected View view;
            protected ImageView mark;
            protected ImageView shareIcon;
            protected ImageView typeIcon;
            protected View infoLayout;
            protected TextView title;
            protected TextView videoDuration;
            protected TextView desc;
            protected SimpleDraweeView icon;

            public ItemViewHolder(View v) {
                super(v);
                view = v;
            }
        }

        /**
         * The section_header layout's root view must itself be a TextView, because it is cast
         * directly.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            protected TextView textView;

            public HeaderViewHolder(View v) {
                super(v);
                textView = (TextView) v;
            }
        }

        public class ListViewHolder extends ItemViewHolder {
            public ListViewHolder(View view) {
                super(view);

                icon = (SimpleDraweeView) view.findViewById(R.id.albumlist_item_icon);
                desc = (TextView) view.findViewById(R.id.album_item_description);
                title = (TextView) view.findViewById(R.id.albumlist_item_title);
                mark = (ImageView) view.findViewById(R.id.select_icon);
                infoLayout = view.findViewById(R.id.info_layout);
                shareIcon = (ImageView) view.findViewById(R.id.share_icon);
                typeIcon = (ImageView) view.findViewById(R.id.type_icon);
                videoDuration = (TextView) view.findViewById(R.id.video_duration);
            }
        }

        public class GridViewHolder extends ItemViewHolder {
            protected View border;

            /**
             * The cell is sized from the adapter's itemWidth at creation time, and
             * onBindViewHolder corrects it if the width changes later.
             */
            public GridViewHolder(View view) {
                super(view);

                view.setBackgroundColor(0xFF292929);

                icon = (SimpleDraweeView) view.findViewById(R.id.albumlist_item_icon);
                border = view.findViewById(R.id.selection_boarder);
                icon.getLayoutParams().width = itemWidth;
                icon.getLayoutParams().height = itemWidth;
                border.getLayoutParams().width = itemWidth;
                border.getLayoutParams().height = itemWidth;

                title = (TextView) view.findViewById(R.id.albumlist_item_title);
                mark = (ImageView) view.findViewById(R.id.select_icon);
                shareIcon = (ImageView) view.findViewById(R.id.share_icon);
                typeIcon = (ImageView) view.findViewById(R.id.type_icon);
                infoLayout = view.findViewById(R.id.info_layout);
                videoDuration = (TextView) view.findViewById(R.id.video_duration);
            }
        }
    }

    /**
     * index is an adapter position, not an item index; getItemCount and getAlbumPosition both
     * depend on it.
     */
    public class Header {
        public int index;
        public String name;

        public Header(final int index, final String name) {
            this.index = index;
            this.name = name;
        }
    }

    /**
     * Returns false so long presses are not consumed here; each item view registers this fragment
     * as its long-click listener.
     */
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Redraws the action mode spinner so its label shows the current selectItemSum.
     * mSelectModeAdapter exists only after an ActionModeSelect has created its action mode.
     */
    public void updateSelectModeTitle() {
        mSelectModeAdapter.notifyDataSetChanged();
    }

    protected boolean getIsSelectMode() {
        return this.isSelectMode;
    }

    protected void setIsSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
    }

    protected int getSelectItemSum() {
        return this.selectItemSum;
    }

    protected void setSelectItemSum(int selectItemSum) {
        this.selectItemSum = selectItemSum;
    }

// The callback interface for registration from activity.
    public interface Callbacks {
        void nextFragment(Fragment fragment, Bundle bundle);
        void backToLastFragment();
    }

    /**
     * Shared action mode for selecting items. It disables pull-to-refresh, puts a select-all or
     * deselect-all spinner into the action bar, inflates the subclass's menu through getMenuId and
     * turns on item marks. Ending the mode restores the swipe gesture and clears all marks.
     */
    protected abstract class ActionModeSelect implements ActionMode.Callback {
        public static final int SELECT_ALL = 0;
        public static final int DE_SELECT_ALL = 1;

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            //disable pull refresh in select mode
            mSwipeRefreshLayout.setEnabled(false);

            // The spinner entries are indexed by SELECT_ALL and DE_SELECT_ALL, so the string array
            // has to keep that order.
            View v = mActivity.getLayoutInflater().inflate(R.layout.action_mode_spinner, null);
            ReSelectableSpinner spinner = (ReSelectableSpinner) v.findViewById(R.id.spinner);
            View view = v.findViewById(R.id.remainder);
            view.setClickable(true);

            mSelectModeAdapter = new SelectModeAdapter(mActivity, R.layout.action_mode_spinner_item,
                    new String[]{getString(R.string.select_all), getString(R.string.deselect_all)});
            mSelectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(mSelectModeAdapter);
            mode.setCustomView(v);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case SELECT_ALL:
                            selectAll(mode);
                            break;
                        case DE_SELECT_ALL:
                            deSelectAll(mode);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            getActivity().getMenuInflater().inflate(getMenuId(), menu);

            setSelectMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because nothing in the action mode's menu changes after creation.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mSwipeRefreshLayout.setEnabled(true);
            setSelectMode(false);
        }

        /**
         * Size comes from the album's current items, which is the filtered list while a filter is
         * active. Nothing changes when every item is already counted as selected.
         */
        protected void selectAll(ActionMode mode) {
            int size = mAlbum.getItems().size();
            if (size != selectItemSum) {
                recyclerAdapter.markAllItem(true);
                selectItemSum = size;
                notifyDataSetChanged();
                updateSelectModeTitle();
            }
        }

        /**
         * Skipped when nothing is selected, which avoids a needless redraw.
         */
        protected void deSelectAll(ActionMode mode) {
            if (selectItemSum != 0) {
                recyclerAdapter.markAllItem(false);
                selectItemSum = 0;
                notifyDataSetChanged();
                updateSelectModeTitle();
            }
        }

        public abstract int getMenuId();
    }

    /**
     * The collapsed spinner always shows the selection count, whichever entry was picked. Zero and
     * one have their own strings, and larger counts replace the "[__DELETE_COUNT__]" placeholder.
     * The drop-down rows use the resource set in onCreateActionMode.
     */
    public class SelectModeAdapter extends ArrayAdapter<String> {

        public SelectModeAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView v;
            if (convertView == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                v = (TextView) inflater.inflate(R.layout.action_mode_spinner_item, null);
            } else {
                v = (TextView) convertView;
            }

            switch (selectItemSum) {
                case 0:
                    v.setText(R.string.no_item);
                    break;
                case 1:
                    v.setText(R.string.one_item);
                    break;
                default:
                    v.setText(getString(R.string.multi_items).replace("[__DELETE_COUNT__]", "" + selectItemSum));
                    break;
            }

            return v;
        }
    }

    /**
     * Invalidating the options menu lets it reflect select mode; onShowMark then updates the marks
     * on the rows.
     */
    protected void setSelectMode(boolean checked) {
        setIsSelectMode(checked);
        mActivity.supportInvalidateOptionsMenu();
        onShowMark(getIsSelectMode());
    }

    /**
     * Leaving select mode clears every mark and resets the count before marking is disabled, so
     * the next selection starts from nothing.
     */
    protected void onShowMark(boolean isShow) {
        if (!isShow) {
            recyclerAdapter.markAllItem(false);
            setSelectItemSum(0);
        }
        recyclerAdapter.setMarkable(isShow);
        notifyDataSetChanged();
    }

    protected enum ProgressMessageType {
        DELETE,
        LOAD,
    }

    /**
     * Returns the dialog with its message set but not shown; the caller shows and dismisses it.
     */
    protected ProgressDialog getProgressDialog(ProgressMessageType type) {
        Context context = getActivity();
        ProgressDialog dialog = new ProgressDialog(context);
        switch (type) {
            case DELETE:
                dialog.setMessage(context.getText(R.string.delete_progress));
                break;
            case LOAD:
                dialog.setMessage(context.getText(R.string.loading_progress));
                break;
            default:
                break;
        }

        return dialog;
    }
}
