/*
 * Shows an album's browseable items as cards in a five-column leanback grid, with a title and a
 * toolbar above them. Every user action goes to an AlbumPresenter, which onCreate builds from the
 * category argument. The presenter drives the fragment back through the contract: showItems
 * rebuilds the card adapter, sets the title, toolbar visibility and selection, and starts a
 * background load, while startLoading and endLoading add and remove a spinner fragment. The
 * background image is loaded with Glide at screen size, then blurred and downscaled with
 * RenderScript on an AsyncTask. The shared RenderScript context is guarded by the fragment's
 * monitor so onDestroyView can free it. Subscription follows onResume and onPause, and the
 * password and sort-setting screens report back through onActivityResult.
 */
package com.zalvono.dsphoto.ui.album;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.renderscript.ScriptIntrinsicResize;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.google.gson.internal.$Gson$Preconditions;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.connection.MockDaos.FakeBrowseableItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;
import com.zalvono.dsphoto.ui.album.presenters.BrowsableCardViewPresenterSelector;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.media.MediaActivity;
import com.zalvono.dsphoto.ui.search.SearchActivity;
import com.zalvono.dsphoto.ui.timeline.TimeLineActivity;
import com.zalvono.dsphoto.ui.widget.SpinnerFragment;
import com.zalvono.dsphoto.util.ErrorHelper;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;

import java.util.List;

// TODO: change to data binding.
public class AlbumFragment extends Fragment implements AlbumContract.View {
    private static final String TAG = "AlbumFragment";
    private static boolean DEBUG;
    /**
     * Sizes toolBarItems and also sets the load-more threshold. Selecting any of the last five
     * adapter positions asks the presenter for more items.
     */
    private static final int TOOLBAR_LENGTH = 5; // todo: not use length paticular
    /**
     * Argument key read in onCreate to build the presenter, and again in navigateToMediaDisplay as
     * the categoryId extra.
     */
    protected static final String CATEGORY_KEY = "category";
    /**
     * Request codes that onActivityResult uses to tell the password screen's result from the sort
     * screen's.
     */
    private static final int REQUEST_CODE_PASSWORD = 1;
    private static final int REQUEST_CODE_SORT_SETTING = 2;

    protected VerticalGridPresenter mGridPresenter;
    /**
     * Null before onViewCreated and after onDestroyView; updateAdapter checks for this before
     * binding.
     */
    protected VerticalGridPresenter.ViewHolder mGridViewHolder; // put on singleton?
    /**
     * Replaced with a new, empty adapter on every setupAdapter call, so it only ever holds the
     * items from the latest showItems.
     */
    private ArrayObjectAdapter cardAdapter;
    private SpinnerFragment spinner;

    private ErrorHelper errorHelper;
    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;
    private AlbumContract.Presenter mPresenter;

    /**
     * Created in prepareBackgroundManager and destroyed and nulled in onDestroyView. Background
     * tasks use it only while holding the fragment's monitor and treat null as "skip processing".
     */
    private RenderScript rs;

    private TextView title;

    /**
     * Created in onCreate, so runnables posted to it run on the thread that created the fragment.
     */
    private Handler handler;
    private View toolBar;
    protected View[] toolBarItems;

    private final OnItemViewSelectedListener mViewSelectedListener =
            new OnItemViewSelectedListener() {
                @Override
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                           RowPresenter.ViewHolder rowViewHolder, Row row) {
                    // The position comes from the grid, not from the item, because it feeds both
                    // the title logic and the load-more threshold.
                    final int position = mGridViewHolder.getGridView().getSelectedPosition();
                    // A FakeBrowseableItem with album type 3 is never accepted as a selection;
                    // focus is moved back one position instead. The move is posted so it runs
                    // after this selection callback returns, not inside it.
                    if (item instanceof FakeBrowseableItem && ((FakeBrowseableItem) item).getAlbumType() == 3) {
                        // jump over progress bar
                        // todo:  find a way to not focus on progress bar
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mGridViewHolder.getGridView().setSelectedPositionSmooth
                                        (position - 1);
                            }
                        });
                        // Skips the presenter update and the load-more check for this item.
                        return;
                    }

                    if (DEBUG) Log.v (TAG, "grid selected position " + position);
                    showOrHideTitle(position);
                    mPresenter.updateSelectedPosition(position);
                    // Example: with 40 cards, any position from 35 up (40 - 5) calls tryLoadMore.
                    // Each further selection in that range calls it again.
                    if (position >= cardAdapter.size() - TOOLBAR_LENGTH) {
                        mPresenter.tryLoadMore();
                    }
                }
            };

    /**
     * Acts only on ACTION_UP of the back key, so the matching key-down and all other keys return
     * false and get default handling.
     */
    private final View.OnKeyListener onBackPressedInterceptor = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // todo: change to onKeyDown
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return mPresenter.onBackPressed();
                }
            }
            return false;
        }
    };

    /**
     * onCreate and navigateToMediaDisplay read the location from the arguments, so the fragment
     * needs this argument set, as done here.
     */
    public static AlbumFragment newInstance(String location) {
        Bundle args = new Bundle();
        args.putString(CATEGORY_KEY, location);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onActivityCreated because it needs the activity's window. The per-activity
     * BackgroundManager is attached only if it is not attached already. The display metrics
     * captured here size the Glide target in updateBackground.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        if (!mBackgroundManager.isAttached()) {
            mBackgroundManager.attach(getActivity().getWindow());
        }

        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        rs = RenderScript.create(getActivity());
    }

    /**
     * Resizes into a smaller allocation and back to full size, writing into bmp in place, which
     * softens detail. Example: 1920x1080 with scale 4 passes through 480x270 (integer division)
     * and returns to 1920x1080.
     */
    private void downscale(Bitmap bmp, int scale) {
        Allocation input = Allocation.createFromBitmap(rs, bmp);
        Allocation output = Allocation.createFromBitmap(rs, bmp);
        android.renderscript.Type inputType = android.renderscript.Type.createXY(rs, input.getElement(), bmp.getWidth() /
                scale, bmp.getHeight() / scale);
        Allocation outAlloc = Allocation.createTyped(rs, inputType);
        ScriptIntrinsicResize resizeIntrinsic =
                ScriptIntrinsicResize.create(rs);
        resizeIntrinsic.setInput(input);
        resizeIntrinsic.forEach_bicubic(outAlloc);

        resizeIntrinsic.setInput(outAlloc);
        resizeIntrinsic.forEach_bicubic(output);
        output.copyTo(bmp);
        // Every call creates fresh native allocations and a fresh script, so each one is destroyed
        // before returning.
        input.destroy();
        output.destroy();
        outAlloc.destroy();
        inputType.destroy();
        resizeIntrinsic.destroy();
    }

    /**
     * The scale value is used as the blur radius. ScriptIntrinsicBlur accepts radii above 0 up to
     * 25, so the 25 passed by adjustBitmap is the largest allowed.
     */
    private void blur(Bitmap bmp, int scale) {
        Allocation input = Allocation.createFromBitmap(rs, bmp);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, output.getElement());

        script.setRadius(scale);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bmp);
        input.destroy();
        output.destroy();
        script.destroy();
    }

    private Bitmap adjustBitmap(Bitmap bitmap) {
        // The RenderScript intrinsics here expect ARGB_8888, so the bitmap is first copied into a
        // mutable ARGB_8888 bitmap, leaving the loaded one untouched.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Sequence is blur, quarter-scale round trip, then two more blurs, all applied in place to
        // the copy.
        blur(bitmap, 25);
        downscale(bitmap, 4);
        blur(bitmap, 25);
        blur(bitmap, 25);
        return bitmap;
    }

    /**
     * The colour matrix starts as identity and the add vector raises alpha by 1.0, which is
     * clamped. Every pixel comes out fully opaque, e.g. alpha 0 becomes 255, while RGB is
     * unchanged.
     */
    private void removeTransparency(Bitmap bitmap) {
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        android.renderscript.Type inputType = input.getType();
        Allocation output = Allocation.createTyped(rs, inputType);
        ScriptIntrinsicColorMatrix scriptIntrinsicColorMatrix = ScriptIntrinsicColorMatrix.create(rs);
        scriptIntrinsicColorMatrix.setAdd(0.f, 0.f, 0.f, 1.f);
        scriptIntrinsicColorMatrix.forEach(input, output);
        output.copyTo(bitmap);
        input.destroy();
        output.destroy();
        scriptIntrinsicColorMatrix.destroy();
    }

    private void updateBackground(String bgUrl) {
        // Does nothing once the fragment is detached.
        if (!isAdded()) return;
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;

        // Requests a centre-cropped bitmap at the screen's width and height, so the processed
        // background matches the display size.
        Glide.with(this)
        .load (bgUrl).asBitmap()
        .centerCrop()
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable GlideAnimation<? super Bitmap> transition) {
                        new AsyncTask<Bitmap, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(Bitmap... params) {
                                Bitmap bitmap = params[0];
                                // A bitmap that has already been recycled is returned without
                                // processing.
                                if (bitmap.isRecycled()) return bitmap;
                                // Holds the same monitor as onDestroyView, so rs cannot be
                                // destroyed during processing. A null rs means the view is gone,
                                // and the null result is ignored by onPostExecute.
                                synchronized (AlbumFragment.this) {
                                    if (rs == null) return null;
                                    Bitmap adjustedBitmap = adjustBitmap(bitmap);
                                    // Only on SDK 26 and below is the processed bitmap forced to
                                    // full opacity.
                                    if (Build.VERSION.SDK_INT <= 26) {
                                        removeTransparency(adjustedBitmap);
                                    }
                                    return adjustedBitmap;
                                }
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                // Checked again because the task may finish after the fragment is
                                // detached.
                                if (bitmap != null && isAdded()) mBackgroundManager.setBitmap(bitmap);
                            }
                        }.execute(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, @Nullable Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A failed load clears the background instead of leaving the previous
                        // image.
                        mBackgroundManager.setBitmap(null);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinner = new SpinnerFragment();
        // The presenter is built here with this fragment as its view, using the category argument
        // set by newInstance.
        mPresenter = new AlbumPresenter(
                ConnectionManager.getInstance(),
                this,
                SchedulerProvider.getInstance(),
                getArguments().getString(CATEGORY_KEY));

        handler = new Handler();
        // Builds the grid presenter and adapter before any view exists, so onViewCreated can
        // create the grid's view holder from mGridPresenter.
        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscription is tied to resume and pause, so returning from a launched activity
        // resubscribes.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup gridDock = (ViewGroup) view.findViewById(R.id.browse_grid_dock);
        // The view holder comes from the grid presenter made in onCreate and is placed inside the
        // dock view.
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        mGridViewHolder.getGridView().setHorizontalMargin(getResources().getDimensionPixelOffset(R.dimen
                .default_grid_view_margin));
        mGridViewHolder.getGridView().setVerticalMargin(getResources().getDimensionPixelOffset(R.dimen
                .default_grid_view_margin));
        gridDock.addView(mGridViewHolder.view);

        title = (TextView) view.findViewById(R.id.title);

        // The toolbar slots must exist before showItems indexes them. The presenter subscribes in
        // onResume, which follows view creation.
        setupToolBar(view);
        // Binding skipped in onCreate, when no view holder existed yet, happens here.
        updateAdapter();
    }

    /**
     * Fixed slot order: 0 search, 1 refresh, 2 sort, 3 slideshow, 4 timeline. These indices are
     * the positions of showItems' toolBarItemEnables. Every slot also gets the back interceptor so
     * back from the toolbar reaches the presenter.
     */
    private void setupToolBar(View view) {
        toolBar = view.findViewById(R.id.tool_bar);
        toolBarItems = new View[TOOLBAR_LENGTH];

        toolBarItems[0] = toolBar.findViewById(R.id.orb_search);
        toolBarItems[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.search();
            }
        });
        toolBarItems[0].setOnKeyListener(onBackPressedInterceptor);

        toolBarItems[1] = toolBar.findViewById(R.id.orb_refresh);
        toolBarItems[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.refresh();
            }
        });
        toolBarItems[1].setOnKeyListener(onBackPressedInterceptor);

        toolBarItems[2] = toolBar.findViewById(R.id.orb_sort);
        toolBarItems[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.setSorting();
            }
        });
        toolBarItems[2].setOnKeyListener(onBackPressedInterceptor);


        toolBarItems[3] = toolBar.findViewById(R.id.orb_slide);
        toolBarItems[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.startSlideShow();
            }
        });
        toolBarItems[3].setOnKeyListener(onBackPressedInterceptor);

        toolBarItems[4] = toolBar.findViewById(R.id.orb_time_line);
        toolBarItems[4].setOnKeyListener(onBackPressedInterceptor);
        toolBarItems[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.startTimeLine();
            }
        });
    }

    @Override
    public void navigateToSortSetting(boolean[] availability) {
        Intent sortFilterIntent = new Intent(getActivity(), GuidedStepActivity.class);
        sortFilterIntent.putExtra("type_key", 7);
        sortFilterIntent.putExtra("availability", availability);
        startActivityForResult(sortFilterIntent, REQUEST_CODE_SORT_SETTING);
    }

    @Override
    public void navigateToTimeLine(String album_id, String album_name) {
        Intent timeLineIntent = new Intent(getActivity(), TimeLineActivity.class);
        timeLineIntent.putExtra("album_id", album_id);
        timeLineIntent.putExtra("album_name", album_name);
        startActivity(timeLineIntent);
    }

    @Override
    public void navigateToSearchPage(String album_id, String album_name) {
        Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
        searchIntent.putExtra("album_id", album_id);
        searchIntent.putExtra("album_name", album_name);
        startActivity(searchIntent);
    }

    /**
     * Makes a new grid presenter and an empty adapter on each call, dropping the previous items.
     * Card clicks read the BrowseableItem from the clicked view's tag, so card views must carry
     * their item as the tag.
     */
    private void setupAdapter() { // todo: wrongly design here.
        mGridPresenter = new VerticalGridPresenter(ZOOM_FACTOR, false);
        mGridPresenter.setNumberOfColumns(5);
        mGridPresenter.setShadowEnabled(false);
        mGridPresenter.setOnItemViewSelectedListener(mViewSelectedListener);
        BrowsableCardViewPresenterSelector selector = new BrowsableCardViewPresenterSelector(
                getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBrowsableItemClicked((BrowseableItem) v.getTag());
            }
        }, onBackPressedInterceptor);
        cardAdapter = new ArrayObjectAdapter(selector);
        // Binds the new adapter to the existing view holder if the view has been created.
        updateAdapter();
    }

    @Override
    public void showPasswordFragment() {
        Intent passwordIntent =
                new Intent(getActivity(), GuidedStepActivity.class);
        passwordIntent.putExtra("type_key", 1);
        startActivityForResult(passwordIntent, REQUEST_CODE_PASSWORD);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareBackgroundManager();
        // Errors are shown in the activity's root container, the same container the spinner uses.
        errorHelper = new ErrorHelper(getActivity().getFragmentManager(), R.id.root_fragment_container);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sort screen triggers a refresh on any result, including cancel.
        if (requestCode == REQUEST_CODE_SORT_SETTING) {
            mPresenter.refresh();
            return;
        }

        // Any other request is handled only on RESULT_OK. For the password request, the "password"
        // extra is passed to loadPendingItems.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PASSWORD:
                mPresenter.loadPendingItems(data.getStringExtra("password"));
                break;
            default:
                break;
        }
    }

    @Override
    public void navigateToMediaDisplay(String albumId, boolean startSlideShow) { // todo: move to toolbar
        Intent intent = new Intent(getActivity(), MediaActivity.class);
        // The category comes from this fragment's arguments; the album comes from the presenter.
        intent.putExtra("categoryId", getArguments().getString(CATEGORY_KEY));
        intent.putExtra("albumId", albumId);
        intent.putExtra("start_slide_show", startSlideShow);
        startActivity(intent);
    }

    /**
     * @param bgUrl null means no background image
     */
    @Override
    public void showItems(List<? extends BrowseableItem> items, int lastSelectedItemIndex,
                          boolean[] toolBarItemEnables, String albumName, String bgUrl) {
        // Order: background, title, fresh adapter filled with items, selection restore, back
        // handling for an empty grid, then toolbar visibility.
        updateBackground(bgUrl);
        title.setText(albumName);

        setupAdapter();

        // setupAdapter just made the adapter empty, so inserting at 0 makes it hold exactly these
        // items.
        cardAdapter.addAll(0, items);
        cardAdapter.notifyArrayItemRangeChanged(
                0,
                items.size());

        // -1 means there is no selection to restore. The check also needs a live view holder whose
        // grid has an adapter bound.
        if (lastSelectedItemIndex != -1 && mGridViewHolder != null
                && mGridViewHolder.getGridView().getAdapter() != null) {
            mGridViewHolder.getGridView().setSelectedPositionSmooth(lastSelectedItemIndex);
        }

        // With no cards, nothing in the grid carries the back interceptor (the selector is handed
        // it for cards), so it is set on the browse_grid view to keep back reaching the presenter.
        if (items.size() == 0) {
            mGridViewHolder.getGridView().findViewById(R.id.browse_grid).setOnKeyListener
                    (onBackPressedInterceptor);
        }

        // Visible entries are shown and others are removed from layout (GONE). Slots past the
        // array's length keep their current visibility.
        for (int i = 0; i < toolBarItemEnables.length; ++i) {
            toolBarItems[i].setVisibility(toolBarItemEnables[i] ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPresenter(@NonNull AlbumContract.Presenter presenter) {
        // A null presenter is rejected here instead of being stored.
        this.mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void startLoading(boolean hideGrid) {
        // Does nothing if the spinner is already shown, so repeated calls add only one spinner.
        if (spinner.isAdded()) return;
        getActivity().getFragmentManager().beginTransaction().
                add(R.id.root_fragment_container, spinner).commit();
        // INVISIBLE hides the grid but keeps its space in the layout.
        if (hideGrid) mGridViewHolder.getGridView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void endLoading() {
        // Does nothing when no spinner is shown. Otherwise it removes the spinner and makes the
        // grid visible again, whatever hideGrid was.
        if (!spinner.isAdded()) {
            return;
        }

        getActivity().getFragmentManager().beginTransaction().remove(spinner).commit();
        mGridViewHolder.getGridView().setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String errMsg) {
        errorHelper.showError(errMsg);
    }

    private final int ZOOM_FACTOR = 2;

    /**
     * A single shared runnable that re-shows the toolbar and title.
     */
    private final Runnable showToolRunnable = new Runnable() {
        @Override
        public void run() {
            toolBar.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
        }
    };

    // todo: tooBar not in displayed area. not now.
    protected void showOrHideTitle(int position) {
        // With five columns, positions 0 to 9 are the first two rows. Selecting one re-shows the
        // toolbar and title after 50 ms; position 10 or later, e.g. 12 in the third row, hides
        // them at once.
        if (position >= 10) {
            toolBar.setVisibility(View.INVISIBLE);
            title.setVisibility(View.INVISIBLE);
        }
        else
            handler.postDelayed(showToolRunnable, 50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.grid_fragment, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        // RenderScript was created in onActivityCreated and is freed here; background tasks that
        // run after this find it cleared and skip processing.
        synchronized (this) {
            rs.destroy();
            rs = null;
        }
        super.onDestroyView();
        // Cleared so updateAdapter skips binding until the next onViewCreated creates a new
        // holder.
        mGridViewHolder = null;
    }

    /**
     * Called from setupAdapter and from onViewCreated; whichever runs when both the adapter and
     * the view holder exist does the binding.
     */
    private void updateAdapter() {
        if (mGridViewHolder != null)
            mGridPresenter.onBindViewHolder(mGridViewHolder, cardAdapter);
    }
}
