/*
 * Builds the app's main leanback browse screen. Its header column holds fixed Settings, Albums and
 * Smart Album pages, followed by category pages loaded through ConnectionManager, and choosing a
 * header shows a page fragment. onCreate sets up the header presenters, the empty row adapter and
 * the background, and registers a factory that maps each PageRow to its fragment by header id. The
 * first onResume adds the fixed rows and starts the category request, whose result appends rows on
 * the UI thread; later resumes repeat the request only after a failure. AlbumCache gets a stack
 * initialised for each root key that the factory later hands to MainAlbumFragment.
 */
package com.zalvono.dsphoto.ui.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.HeadersFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DividerPresenter;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.SectionRow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.vos.CategoryListVo;
import com.zalvono.dsphoto.ui.album.MainAlbumFragment;
import com.zalvono.dsphoto.ui.search.SearchActivity;
import com.zalvono.dsphoto.ui.setting.SettingFragment;
import com.zalvono.dsphoto.util.AlbumCache;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;

public class MainFragment extends BrowseFragment {
    /**
     * Fixed header ids are negative, so they stay apart from category ids parsed from "category_N"
     * keys as long as N is not negative.
     */
    public static final long HEADER_ID_ALBUM = -2;
    public static final long HEADER_ID_SETTINGS = -1;
    public static final long HEADER_ID_SMART_ALBUM = -3;

    /**
     * Read from resources through the application context when the fragment instance is
     * constructed, before onCreate runs.
     */
    private final String HEADER_NAME_1  = App.getContext().getString(R.string.settings);
    private final String HEADER_NAME_2   = App.getContext().getString(R.string.albums);
    private final String HEADER_NAME_3 = App.getContext().getString(R.string.smart_album);

    private BackgroundManager mBackgroundManager;
    private ArrayObjectAdapter mRowsAdapter;
    private List<CategoryListVo.Category> categories;
    private boolean mCategoryLoadFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupUi calls prepareEntranceTransition, and the first onResume completes it with
        // startEntranceTransition once the rows exist.
        setupUi();
        loadData();
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mBackgroundManager.setDimLayer(getActivity().getDrawable(R.drawable.dim_layer));

        // Without this registration BrowseFragment cannot turn a PageRow header into a page. Every
        // row added here is a PageRow, so each page is built by PageRowFragmentFactory.
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory());
    }

    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        // Divider and section rows get their own header views; any other Row subclass, including
        // the PageRows added here, is drawn by IconHeaderItemPresenter.
        setHeaderPresenterSelector(new ClassPresenterSelector()
                .addClassPresenter(DividerRow.class, new DividerPresenter())
                .addClassPresenter(SectionRow.class,
                        new RowHeaderPresenter(R.layout.lb_section_header, false))
                .addClassPresenter(Row.class, new IconHeaderItemPresenter()));
        setBrandColor(getResources().getColor(R.color.main_background));

        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The explicit cast picks the String overload of putExtra, so the search opens
                // with no album id and the photo_station string as its label.
                intent.putExtra("album_id", (String) null);
                intent.putExtra("album_name", App.getContext().getString(R.string.photo_station));
                startActivity(intent);
            }
        });

        prepareEntranceTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Picking a header collapses the header column instead of leaving it open.
        getHeadersFragment().setOnHeaderClickedListener(new HeadersFragment.OnHeaderClickedListener() {
            @Override
            public void onHeaderClicked(RowHeaderPresenter.ViewHolder viewholder, Row row) {
                // hide the headers once one is clicked
                startHeadersTransition(false);
            }
        });

        return view;
    }

    private void loadData() {
        // The adapter starts empty, and onResume uses its size to tell the first resume from later
        // ones.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are built only once. Later resumes keep the existing rows and fetch the
        // category list again only after a failed load.
        if (mRowsAdapter.size() == 0) {
            createRows();

            startEntranceTransition();
        } else if (!mCategoryLoadFailed) {
            return;
        }
        mCategoryLoadFailed = false;

        // defer postpones the loadCategoryList call until subscription, so it is invoked on the
        // computation scheduler rather than the main thread. Results and errors are delivered on
        // the UI thread, where mRowsAdapter may be changed.
        Single.defer(new Callable<SingleSource<? extends CategoryListVo.CategoryList>>() {
            @Override
            public SingleSource<? extends CategoryListVo.CategoryList> call() throws Exception {
                return ConnectionManager.getInstance().loadCategoryList(0);
            }
        })
        .subscribeOn(SchedulerProvider.getInstance().computation())
        .observeOn(SchedulerProvider.getInstance().ui())
        .subscribe(new Consumer<CategoryListVo.CategoryList>() {
            @Override
            public void accept(CategoryListVo.CategoryList category) throws Exception {
                addCategories(category.getCategories());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Recording the failure makes the next onResume skip the early return and request
                // the list again, appending rows after those already shown.
                mCategoryLoadFailed = true;
                Toast.makeText(App.getContext(), R.string.unknown_error, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Each category id must be "category_" followed by an integer, so "category_7" becomes header
     * id 7; a non-numeric remainder makes Integer.valueOf throw NumberFormatException. The stack
     * is keyed by the full id, which matches the key the factory rebuilds from the row id.
     */
    private void addCategories(List<CategoryListVo.Category> categoryList) {
        for (int i = 0; i < categoryList.size(); i++) {
            String strId = categoryList.get(i).getId();
            String name = categoryList.get(i).getName();
            AlbumCache.getInstance().initStack(strId, name);
            HeaderItem header = new HeaderItem(Integer.valueOf(strId.replace("category_","")),name);
            PageRow row = new PageRow(header);
            mRowsAdapter.add(row);
        }
    }

    private void createRows() {
        // Clearing first keeps the three fixed rows at positions 0, 1 and 2, ahead of any
        // categories.
        mRowsAdapter.clear();

        HeaderItem header = new HeaderItem(HEADER_ID_SETTINGS, HEADER_NAME_1);
        PageRow row = new PageRow(header);
        mRowsAdapter.add(row);

        header = new HeaderItem(HEADER_ID_ALBUM, HEADER_NAME_2);
        row = new PageRow(header);
        mRowsAdapter.add(row);

        // The key "[ALBUM_ROOT]" must match the key the factory passes to MainAlbumFragment for
        // the Albums header; "[SMART_ROOT]" below pairs with the Smart Album header in the same
        // way.
        AlbumCache.getInstance().initStack("[ALBUM_ROOT]", App.getContext().getString(R.string.albums));

        header = new HeaderItem(HEADER_ID_SMART_ALBUM, HEADER_NAME_3);
        row = new PageRow(header);
        mRowsAdapter.add(row);

        AlbumCache.getInstance().initStack("[SMART_ROOT]", App.getContext().getString(R.string.smart_album));
        // Position 1 is the Albums row (Settings 0, Albums 1, Smart Album 2), so the screen opens
        // on albums.
        setSelectedPosition(1);
    }

    /**
     * Any header id other than the three fixed ones is taken as a category, and its key is rebuilt
     * by putting "category_" in front of the row id.
     */
    private static class PageRowFragmentFactory extends BrowseFragment.FragmentFactory {

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;
            if (row.getHeaderItem().getId() == HEADER_ID_SETTINGS) {
                return new SettingFragment();
            } else if (row.getHeaderItem().getId() == HEADER_ID_ALBUM) {
                return MainAlbumFragment.newInstance("[ALBUM_ROOT]");
            } else if (row.getHeaderItem().getId() == HEADER_ID_SMART_ALBUM) {
                return MainAlbumFragment.newInstance("[SMART_ROOT]");
            } else {
                return MainAlbumFragment.newInstance("category_"+row.getId());
            }
        }
    }
}
