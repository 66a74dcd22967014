/*
 * Browses the albums of one category as a stack of nested album views, showing cached items at
 * once and fetching missing ones page by page from ConnectionManager. Opening a collection pushes
 * its info onto a per-category stack taken from AlbumCache, and Back pops it. Every load runs on a
 * background scheduler and is delivered on the UI scheduler through one shared Disposable, so
 * starting a load disposes the one before it. Each page is appended to the album's AlbumCache
 * entry, and then the whole entry goes to the view. Password-protected albums fail their first
 * load, ask the view for a password, and are retried through loadPendingItems.
 */
package com.zalvono.dsphoto.ui.album;

import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.APIException;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.connection.daos.AlbumContentVo;
import com.zalvono.dsphoto.connection.daos.AlbumItem;
import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;
import com.zalvono.dsphoto.connection.daos.VirtualAlbumContentVo;
import com.zalvono.dsphoto.util.AlbumCache;
import com.zalvono.dsphoto.util.Util;
import com.zalvono.dsphoto.util.schedulers.BaseSchedulerProvider;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class AlbumPresenter implements AlbumContract.Presenter {
    @NonNull
    private final ConnectionManager mManager;

    @NonNull
    private final AlbumContract.View mAlbumView;

    @NonNull
    private final BaseSchedulerProvider mSchedulerProvider;

    @NonNull
    private String categoryKey;

    /**
     * The single in-flight load, shared by doLoadAlbumWithSingle and loadAlbumItems; it is
     * disposed before a new load replaces it and in unsubscribe.
     */
    private Disposable loadAlbumDisposable;

    /**
     * Its top element is the album being shown and is mirrored in currentAlbumInfo, so every push
     * or pop must also update that field.
     */
    private Stack<AlbumCache.CurrentAlbumInfo> mAlbumStack;
    private AlbumCache.CurrentAlbumInfo currentAlbumInfo;
    /**
     * Set only when a clicked album has album type 2; loadPendingItems dereferences it, so it must
     * not be called before such a click.
     */
    private AlbumCache.CurrentAlbumInfo albumWaitingForPass; // to cache the listing for password

    /**
     * True between startLoading and endLoading; while set, clicks are ignored and Back is not
     * consumed.
     */
    private boolean isLoading;

    public AlbumPresenter(@NonNull ConnectionManager manager, @NonNull AlbumContract.View albumView,
                          @NonNull BaseSchedulerProvider schedulerProvider, @NonNull String categoryKey) {
        mManager = Preconditions.checkNotNull(manager, "tasksRepository cannot be null");
        mAlbumView = Preconditions.checkNotNull(albumView, "albumView cannot be null!");
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null");
        this.categoryKey = Preconditions.checkNotNull(categoryKey, "categoryKey cannot be null");

        // The stack must hold at least one entry here, because updateCurrentAlbum peeks it and
        // java.util.Stack.peek throws EmptyStackException on an empty stack.
        mAlbumStack = AlbumCache.getInstance().getStack(categoryKey);
        updateCurrentAlbum();
        mAlbumView.setPresenter(this);
    }

    /**
     * Re-reads the top of the stack; call it after every pop so that showItems and the navigation
     * methods use the album now on top.
     */
    private void updateCurrentAlbum() {
        currentAlbumInfo = mAlbumStack.peek();
    }

    @Override
    public void loadPendingItems(String password) {
        // Retries the remembered password album as a first load. Because the password is
        // non-empty, the success handler pushes albumWaitingForPass back onto the stack, after the
        // error handler had popped it.
        loadAlbumItems(albumWaitingForPass.id, password, true);
    }

    private void startLoading(boolean isShowDialog) {
        isLoading = true;
        mAlbumView.startLoading(isShowDialog);
    }

    private void endLoading() {
        isLoading = false;
        mAlbumView.endLoading();
    }

    private void showCurrentAlbum() {
        showAlbum(currentAlbumInfo.id);
    }

    /**
     * The cached entry is reused only if it holds at least one item; a missing or empty entry
     * triggers a first load, so an album that loaded zero items is fetched again each time.
     */
    private void showAlbum(String albumId) {
        AlbumCache.Album cachedAlbum = AlbumCache.getInstance().getAlbum(categoryKey, albumId);
        if (cachedAlbum == null || cachedAlbum.getItems() == null || cachedAlbum.getItems().size() == 0) {
            loadAlbum(albumId, true);
        } else {
            showItems(cachedAlbum);
        }
    }

    /**
     * The id predicates are tried in order and the first match wins; an id matching none starts no
     * load and shows nothing. The two roots use the fixed cache keys "[ALBUM_ROOT]" and
     * "[SMART_ROOT]". Plain albums take the separate loadAlbumItems path because it handles the
     * password case.
     */
    private void loadAlbum(String id, boolean isFirstLoad) {
        if (Util.isAlbumRoot(id))  {
            final AlbumCache.Album cachedAlbum = getAlbum("[ALBUM_ROOT]", isFirstLoad);
            loadAlbumList(cachedAlbum, isFirstLoad);
        } else if (Util.isSmartAlbumRoot(id)) {
            final AlbumCache.Album cachedAlbum = getAlbum("[SMART_ROOT]", isFirstLoad);
            loadSmartItemList(cachedAlbum);
        } else if (Util.isTagAlbumList(id)) {
            final AlbumCache.Album cachedAlbum = getAlbum(id, isFirstLoad);
            loadTagAlbumList(id, cachedAlbum);
        } else if (Util.isTagAlbum(id)) {
            final AlbumCache.Album cachedAlbum = getAlbum(id, isFirstLoad);
            loadTagAlbum(id, cachedAlbum);
        } else if (Util.isAlbum(id)) {
            loadAlbumItems(id, null, isFirstLoad);
        } else if (Util.isSmartAlbum(id)) {
            final AlbumCache.Album cachedAlbum = getAlbum(id, isFirstLoad);
            loadSmartAlbum(id, cachedAlbum);
        } else if (Util.isCategory(id)) {
            final AlbumCache.Album cachedAlbum = getAlbum(id, isFirstLoad);
            loadCategoryItems(id, cachedAlbum);
        }
    }

    /**
     * Fetches the tag albums synchronously and prepends them; the returned count is added to the
     * album's padding so they are not counted as real items.
     */
    private int insertTagAlbums(List<BrowseableItem> itemList) {
        List<BrowseableItem> tagAlbumList = mManager.loadTagAlbumList();
        itemList.addAll(0, tagAlbumList);
        return tagAlbumList.size();
    }

    /**
     * A first load asks initAlbum for the entry, while later pages reuse the existing entry so
     * their items are appended after the earlier pages.
     */
    private AlbumCache.Album getAlbum(String id, boolean isFirstLoad) {
        if(isFirstLoad) {
            return AlbumCache.getInstance().initAlbum(categoryKey, id);
        } else {
            return AlbumCache.getInstance().getAlbum(categoryKey, id);
        }
    }

    // preload the cache for thumbnail
    private void cacheItems(List<BasicItem> items) {
        // Glide downloads each first image at the card size without binding it to a view, so later
        // card loads can hit the cache.
        for(BasicItem item : items) {
            Glide.with(App.getContext())
                    .load(item.getImageUrl(0))
                    .downloadOnly((int) App.getContext().getResources().getDimension(R.dimen.default_image_card_width),
                            (int)App.getContext().getResources().getDimension(R.dimen.default_image_card_height));
        }
    }

    /**
     * Common load path for every non-password album type. The deferred Single reads getLoadedPage
     * only at subscription time, so each call requests the next page. shouldInsertTag prepends tag
     * albums on the first page, and isRoot lets that page pick a random cover for the header.
     */
    private void doLoadAlbumWithSingle(Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> single, final AlbumCache.Album cachedAlbum, final boolean shouldInsertTag, final boolean isRoot) {
        // The blocking dialog is shown only when no page has loaded yet, so later pages load
        // without it.
        startLoading(cachedAlbum.getLoadedPage() == 0);
        if (loadAlbumDisposable != null) {
            loadAlbumDisposable.dispose();
        }
        // The request runs on the io scheduler, and the callbacks touch the view and cache on the
        // ui scheduler.
        loadAlbumDisposable = single
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        new Consumer<VirtualAlbumContentVo.VirtualAlbumContent>() {
                            @Override
                            public void accept(VirtualAlbumContentVo.VirtualAlbumContent content) throws Exception {
                                endLoading();
                                cacheItems(content.getItems());

                                List<BrowseableItem> browseableItems = new ArrayList<>();
                                browseableItems.addAll(content.getItems());

                                // Padding counts the cached entries that are not real results (tag
                                // albums and inserted fillers). canLoadMore subtracts it before
                                // comparing with the server total.
                                int paddingSize = cachedAlbum.getPaddingSize();

                                int tagPadding = 0;
                                // Only the first page gets the tag albums, so they appear once, at
                                // the front of the list.
                                if (shouldInsertTag && cachedAlbum.getLoadedPage() == 0) {
                                    tagPadding = insertTagAlbums(browseableItems);
                                }

                                // Random.nextInt(n) yields 0..n-1; with 12 items it might pick
                                // index 7, and that item's first image becomes the current album's
                                // header image.
                                if(paddingSize == 0 && isRoot && browseableItems.size() > 0) {
                                    Random random = new Random();
                                    int pos = random.nextInt(browseableItems.size());
                                    currentAlbumInfo.imageUrl = browseableItems.get(pos).getImageUrl(0);
                                }

                                // Gets the current cached size so that any fillers it inserts line
                                // up with what is already there; the returned count joins the
                                // padding.
                                int frontPaddingSize = Util.insertFakeEmptyAlbums(
                                        cachedAlbum.getItems().size(), browseableItems);

                                cachedAlbum.setPaddingSize(paddingSize + tagPadding + frontPaddingSize);
                                cachedAlbum.getItems().addAll(browseableItems);
                                // For example, 3 tag albums plus 50 results give 53 cached entries
                                // and padding 3; since 50 != total 120, more can be loaded. Once
                                // the real count equals the total, paging stops.
                                cachedAlbum.setCanLoadMore((cachedAlbum.getItems().size() - cachedAlbum.getPaddingSize() != content.getTotal()));
                                // The page counter is incremented only after the items are
                                // appended, so the next deferred call asks for the following page.
                                cachedAlbum.setLoadedPage(cachedAlbum.getLoadedPage() + 1);
                                showItems(cachedAlbum);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Whatever is already cached is shown first. If nothing was ever
                                // loaded and a parent exists, the failed album is popped and the
                                // parent is shown again; that may come from the cache or start a
                                // new load.
                                showItems(cachedAlbum);
                                if (cachedAlbum.getLoadedPage() == 0 && mAlbumStack.size() > 1) {
                                    mAlbumStack.pop();
                                    updateCurrentAlbum();
                                    showCurrentAlbum();
                                }
                                AlbumPresenter.this.endLoading();

                                if (throwable instanceof APIException) {
                                    mAlbumView.showError(App.getContext().getString(R.string.unknown_error));
                                } else {
                                    mAlbumView.showError(App.getContext().getString(R.string.unknown_error));
                                }
                            }
                        }
                );

    }

    /**
     * A category is treated as a root: no tag albums are added, but a random cover is picked.
     */
    private void loadCategoryItems(final String id, final AlbumCache.Album cachedAlbum) {
        doLoadAlbumWithSingle(Single.defer(new Callable<Single<? extends VirtualAlbumContentVo.VirtualAlbumContent>>() {
            @Override
            public Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> call() throws Exception {
                return mManager.loadCategoryContent(id, cachedAlbum.getLoadedPage() + 1);
            }
        }), cachedAlbum, false, true);

    }

    private void loadTagAlbum(final String id, final AlbumCache.Album cachedAlbum) {
        doLoadAlbumWithSingle(Single.defer(new Callable<Single<? extends VirtualAlbumContentVo.VirtualAlbumContent>>() {
            @Override
            public Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> call() throws Exception {
                return mManager.loadTagAlbum(id, cachedAlbum.getLoadedPage() + 1);
            }
        }), cachedAlbum, false, false);

    }

    /**
     * The smart album list is the only path that prepends tag albums on its first page.
     */
    private void loadSmartItemList(final AlbumCache.Album cachedAlbum) {
        doLoadAlbumWithSingle(Single.defer(new Callable<Single<? extends VirtualAlbumContentVo.VirtualAlbumContent>>() {
            @Override
            public Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> call() throws Exception {
                return mManager.loadSmartAlbumList(cachedAlbum.getLoadedPage() + 1);
            }
        }), cachedAlbum, true, true);
    }

    private void loadSmartAlbum(final String id, final AlbumCache.Album cachedAlbum) {
        doLoadAlbumWithSingle(Single.defer(new Callable<Single<? extends VirtualAlbumContentVo.VirtualAlbumContent>>() {
            @Override
            public Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> call() throws Exception {
                return mManager.loadSmartAlbum(id, cachedAlbum.getLoadedPage() + 1);
            }
        }), cachedAlbum, false, false);
    }

    private void loadTagAlbumList(final String type, final AlbumCache.Album cachedAlbum) {
        doLoadAlbumWithSingle(Single.defer(new Callable<Single<? extends VirtualAlbumContentVo.VirtualAlbumContent>>() {
            @Override
            public Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> call() throws Exception {
                return mManager.loadTagAlbumList(type, cachedAlbum.getLoadedPage() + 1);
            }
        }), cachedAlbum, false, false);
    }

    /**
     * The root album list is requested with a null album id and no password.
     */
    private void loadAlbumList(final AlbumCache.Album cachedAlbum, final boolean isFirstLoad) {
        doLoadAlbumWithSingle(Single.defer(new Callable<Single<? extends VirtualAlbumContentVo.VirtualAlbumContent>>() {
            @Override
            public Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> call() throws Exception {
                return  mManager.loadAlbum(null, cachedAlbum.getLoadedPage() + 1, isFirstLoad, null);
            }
        }), cachedAlbum, false, true);
    }

    /**
     * The items come from the given entry, but the title, cover and tool availability come from
     * currentAlbumInfo, so the top of the stack must already be the album being shown.
     */
    private void showItems(AlbumCache.Album album) {
        mAlbumView.showItems(album.getItems(), album.getSelectedPosition(), Util.getToolAvailability(currentAlbumInfo.id),
                currentAlbumInfo.title, currentAlbumInfo.imageUrl);
    }

    /**
     * Loads real albums, which may need a password. "[ALBUM_ROOT]" is sent as a null id. It
     * follows the same page and padding rules as doLoadAlbumWithSingle, but inserts no tag albums,
     * picks no random cover, and runs on the computation scheduler.
     */
    private void loadAlbumItems(final String id, final String password, final boolean isFirstLoad) {
        final AlbumCache.Album cachedAlbum = isFirstLoad ? AlbumCache.getInstance().initAlbum(categoryKey, id) : AlbumCache.getInstance().getAlbum(categoryKey, id);
        startLoading(isFirstLoad);

        if (loadAlbumDisposable != null) {
            loadAlbumDisposable.dispose();
        }

        loadAlbumDisposable = Single.defer(new Callable<Single<AlbumContentVo.AlbumContent>>() {
            @Override
            public Single<AlbumContentVo.AlbumContent> call() {
                return mManager.loadAlbum(id.equals("[ALBUM_ROOT]") ? null : id, cachedAlbum.getLoadedPage() + 1, isFirstLoad, password);
            }
        })
        .subscribeOn(mSchedulerProvider.computation())
        .observeOn(mSchedulerProvider.ui())
        .subscribe(
            new Consumer<AlbumContentVo.AlbumContent>() {
                @Override
                public void accept(AlbumContentVo.AlbumContent content) throws Exception {
                    // A non-empty password means this is a retry from the password dialog; pushing
                    // albumWaitingForPass makes it current again before showItems reads its title.
                    if(!StringUtils.isEmpty(password)) {
                        pushToStack(albumWaitingForPass);
                    }
                    endLoading();
                    cacheItems(content.getItems());

                    List<BrowseableItem> browseableItems = new ArrayList<>();
                    browseableItems.addAll(content.getItems());
                    int paddingSize = cachedAlbum.getPaddingSize();
                    int frontPaddingSize = Util.insertFakeEmptyAlbums(cachedAlbum.getItems().size(), browseableItems);
                    cachedAlbum.setPaddingSize(paddingSize + frontPaddingSize);

                    cachedAlbum.getItems().addAll(browseableItems);
                    // Same rule as the virtual albums: more pages remain while cached entries
                    // minus padding differ from content.getTotal().
                    cachedAlbum.setCanLoadMore(cachedAlbum.getItems().size() - cachedAlbum.getPaddingSize() != content.getTotal());
                    cachedAlbum.setLoadedPage(cachedAlbum.getLoadedPage() + 1);
                    showItems(cachedAlbum);
                }
            },
            new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Only a password-less first-page failure with a parent on the stack pops; a
                    // failed retry with a password leaves the stack as it is.
                    if(StringUtils.isEmpty(password) && cachedAlbum.getLoadedPage() == 0 && mAlbumStack.size() > 1) {
                        // add to stack before the password fragment shows
                        // pop the stack after the password fragment gets back
                        mAlbumStack.pop();
                            updateCurrentAlbum();
                    }

                    AlbumPresenter.this.endLoading();

                    if (throwable instanceof APIException) {
                        APIException e = (APIException) throwable;
                        // The first additional value is unboxed to int, so for status 2 it must be
                        // an Integer. That code pair is treated as "password required".
                        if(e.getStatus() == 2
                                && (int) e.getAdditional()[0] == 416) {
                            // the album is password protected, show the dialog to input password
                            mAlbumView.showPasswordFragment();
                        } else {
                            mAlbumView.showError(App.getContext().getString(R.string.unknown_error));
                        }
                    } else {
                        mAlbumView.showError(App.getContext().getString(R.string.unknown_error));
                    }
                }
            }
        );
    }

    @Override
    public void startTimeLine() {
        // Timeline, slideshow and sorting all act on the album at the top of the stack.
        mAlbumView.navigateToTimeLine(currentAlbumInfo.id, currentAlbumInfo.title);
    }

    @Override
    public void startSlideShow() {
        mAlbumView.navigateToMediaDisplay(currentAlbumInfo.id, true);
    }

    @Override
    public void search() {
        // Only a plain album can be searched in place; anything else opens the global search,
        // titled with the app name.
        if (Util.isAlbum(currentAlbumInfo.id)) {
            // navigate to search page in context
            mAlbumView.navigateToSearchPage(currentAlbumInfo.id, currentAlbumInfo.title);
        } else {
            // navigate to global search
            mAlbumView.navigateToSearchPage(null, App.getContext().getString(R.string.photo_station));
        }
    }

    @Override
    public void refresh() {
        // The current album's entry is re-initialised before it is shown; showAlbum reuses an
        // entry only while it holds items, and otherwise performs a first load.
        AlbumCache.getInstance().initAlbum(categoryKey, currentAlbumInfo.id);
        showCurrentAlbum();
    }

    @Override
    public void setSorting() {
        mAlbumView.navigateToSortSetting(Util.getSortingAvailability(currentAlbumInfo.id));
    }

    @Override
    public void updateSelectedPosition(int position) {
        // Stored in the cache entry so that showItems can restore the same focus position from
        // getSelectedPosition when the album is shown again.
        AlbumCache.getInstance().getAlbum(categoryKey, currentAlbumInfo.id).setSelectedPosition(position);
    }

    @Override
    public void tryLoadMore() {
        // Appends the next page (not a first load) only while the cached entry still reports that
        // more items exist.
        AlbumCache.Album album = AlbumCache.getInstance().getAlbum(categoryKey, currentAlbumInfo.id);
        if(album.canLoadMore()) {
            loadAlbum(currentAlbumInfo.id, false);
        }
    }

    private void pushToStack(AlbumCache.CurrentAlbumInfo albumInfo) {
        // Pushing and setting currentAlbumInfo together keeps the field equal to the top of the
        // stack.
        mAlbumStack.push(albumInfo);
        this.currentAlbumInfo = albumInfo;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when it handled Back by popping. While a load runs, or at the root
        // entry, it returns false so the caller handles Back itself.
        if(isLoading) {
            return false;
        } else if (mAlbumStack.size() > 1) {
            mAlbumStack.pop();
            updateCurrentAlbum();
            showAlbum(currentAlbumInfo.id);
            return true;
        }
        return false;
    }

    @Override
    public void onBrowsableItemClicked(BrowseableItem item) {
        if (isLoading) {
            return;
        }
        // A collection is pushed before its load starts, so showItems shows its title and a failed
        // first load can pop it again. Single media items open the media display for the current
        // album.
        if (BasicItem.isMediaCollection(item)) {
            AlbumCache.CurrentAlbumInfo albumInfo = new AlbumCache.CurrentAlbumInfo();
            albumInfo.id = item.getId();
            albumInfo.title = item.getTitle();
            albumInfo.imageUrl = item.getImageUrl(0);
            pushToStack(albumInfo);

            // The password album is remembered so that the retry in loadPendingItems can push it
            // back after the error handler has popped it.
            if (BasicItem.isAlbum(item) && ((AlbumItem)item).getAlbumType() == 2) {
                // it is password album, cache it
                albumWaitingForPass = new AlbumCache.CurrentAlbumInfo();
                albumWaitingForPass.id = item.getId();
                albumWaitingForPass.title = item.getTitle();
                albumWaitingForPass.imageUrl = item.getImageUrl(0);
            }
            showAlbum(item.getId());
        } else { // display photo & video
            mAlbumView.navigateToMediaDisplay(currentAlbumInfo.id, false);
        }
    }

    @Override
    public void subscribe() {
        showCurrentAlbum();
    }

    @Override
    public void unsubscribe() {
        // Cancels any pending load and clears the loading state, so the view's progress indicator
        // ends even though no callback will arrive.
        if (loadAlbumDisposable != null) {
            loadAlbumDisposable.dispose();
        }
        endLoading();
    }

}
