/*
 * Shows the items of one album held in AlbumCache in a media viewer, and lets the user step
 * forward, backward or randomly through its photos and videos. It also plays videos, starts slide
 * shows, loads the selected item's tags, and fetches further pages of album content as the user
 * nears the end of the loaded list. The constructor takes the album from the cache and registers
 * with the view. subscribe computes the photo and video index bounds before showing the selected
 * item, and unsubscribe disposes the page and tag requests. Server calls run on the computation
 * scheduler and their results are handled on the ui scheduler; each new page triggers a fresh
 * bound scan.
 */
package com.zalvono.dsphoto.ui.media;

import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.APIException;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;
import com.zalvono.dsphoto.connection.daos.DaoUtils;
import com.zalvono.dsphoto.connection.daos.MediaItem;
import com.zalvono.dsphoto.connection.daos.PhotoItem;
import com.zalvono.dsphoto.connection.daos.PhotoTagListVo;
import com.zalvono.dsphoto.connection.daos.VideoItem;
import com.zalvono.dsphoto.connection.daos.VirtualAlbumContentVo;
import com.zalvono.dsphoto.util.AlbumCache;
import com.zalvono.dsphoto.util.Util;
import com.zalvono.dsphoto.util.schedulers.BaseSchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

public class MediaPresenter implements MediaContract.Presenter {
    /**
     * When the next index lands within this many items of the end of the loaded list, another page
     * is requested; with 60 items loaded, index 40 or above triggers loadMore.
     */
    private static final int LOAD_MORE_BUFFER = 20;
    /**
     * Marks a bound field that has not been found yet; firstMediaIndex and lastMediaIndex also
     * return -1 when neither kind exists.
     */
    private static final int INDEX_NOT_EXIST = -1;
    @NonNull
    private final ConnectionManager mManager;
    @NonNull
    private final MediaContract.View view;
    @NonNull
    private final BaseSchedulerProvider mSchedulerProvider;
    /**
     * Holds the single in-flight page request; doLoadAlbumWithSingle disposes it before starting
     * another.
     */
    private Disposable loadMoreDisposable;
    private Disposable loadTagDisposable;
    private String albumId;
    /**
     * Navigation reads and writes this album's items list and selected position.
     */
    private AlbumCache.Album album;
    /**
     * True between startLoading and endLoading; loadMore returns early while it is set, so pages
     * are not requested twice.
     */
    private boolean isLoading;

    /**
     * Consumed on the first subscribe only, because subscribe clears it before starting the slide
     * show.
     */
    private boolean fromSlideShowShortcut;
    /**
     * Position saved by startSlideShow so that revertSelectedItem can restore it.
     */
    private int originalIndexBeforeShortcut;
    /**
     * First indices are set once by findFirstAndLast; last indices are overwritten by every later
     * match.
     */
    private int firstPhotoIndex = INDEX_NOT_EXIST;
    private int lastPhotoIndex = INDEX_NOT_EXIST;

    private int firstVideoIndex = INDEX_NOT_EXIST;
    private int lastVideoIndex = INDEX_NOT_EXIST;

    public MediaPresenter(
            @NonNull ConnectionManager manager,
            @NonNull MediaContract.View media,
            @NonNull BaseSchedulerProvider schedulerProvider,
            @NonNull String cacheKey,
            @NonNull String albumId,
            boolean fromSlideShowShortcut) {
        mManager = Preconditions.checkNotNull(manager, "tasksRepository cannot be null");
        this.view = Preconditions.checkNotNull(media, "tasksView cannot be null!");
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null");

        this.albumId = albumId;
        // All navigation below indexes into this album's items list.
        album = AlbumCache.getInstance().getAlbum(cacheKey, albumId);
        this.fromSlideShowShortcut = fromSlideShowShortcut;

        this.view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        if (!this.isSupportLightBox()) {
            this.view.hideLightBoxDetails();
        }
        // Scans the whole loaded list so that navigation has valid bounds before anything is
        // shown.
        findFirstAndLast(0);

        if (fromSlideShowShortcut) {
            fromSlideShowShortcut = false;
            // When there is no photo, startSlideShow has already finished the activity, so the
            // item is not loaded.
            if (!startSlideShow()) {
                return;
            }
        }

        loadPhoto(album.getSelectedPosition());
    }

    @Override
    public void unsubscribe() {
        if (loadMoreDisposable != null) {
            loadMoreDisposable.dispose();
        }
        // A disposed request never reaches its callbacks, so the loading state is reset here to
        // keep the view's indicator from staying on.
        if (isLoading) {
            endLoading();
        }
        if (loadTagDisposable != null) {
            loadTagDisposable.dispose();
        }
    }

    /**
     * Scans from start to the end of the list; indices before start are not re-examined. For items
     * [album, photo, video, photo] scanned from 0, this gives firstPhoto 1, firstVideo 2,
     * lastPhoto 3 and lastVideo 2.
     */
    private void findFirstAndLast(int start) {
        for (int i = start; i < album.getItems().size(); i++) {
            BrowseableItem item = album.getItems().get(i);
            if (firstPhotoIndex == INDEX_NOT_EXIST && BasicItem.isPhoto(item)) {
                firstPhotoIndex = i;
            }
            if (firstVideoIndex == INDEX_NOT_EXIST && BasicItem.isVideo(item)) {
                firstVideoIndex = i;
            }
            if (BasicItem.isPhoto(item)) {
                lastPhotoIndex = i;
            }
            if (BasicItem.isVideo(item)) {
                lastVideoIndex = i;
            }
        }
    }

    /**
     * Returns the smaller of the two first indices, ignoring a missing one; firstPhoto 5 and
     * firstVideo 2 give 2.
     */
    private int firstMediaIndex() {
        if (firstPhotoIndex == INDEX_NOT_EXIST && firstVideoIndex == INDEX_NOT_EXIST) {
            return -1;
        }
        if (firstPhotoIndex == INDEX_NOT_EXIST) {
            return firstVideoIndex;
        } else if (firstVideoIndex == INDEX_NOT_EXIST) {
            return firstPhotoIndex;
        } else {
            return Math.min(firstPhotoIndex, firstVideoIndex);
        }
    }

    /**
     * Returns the larger of the two last indices, ignoring a missing one.
     */
    private int lastMediaIndex() {
        if (lastPhotoIndex == INDEX_NOT_EXIST && lastVideoIndex == INDEX_NOT_EXIST) {
            return -1;
        }
        if (lastPhotoIndex == INDEX_NOT_EXIST) {
            return lastVideoIndex;
        } else if (lastVideoIndex == INDEX_NOT_EXIST) {
            return lastPhotoIndex;
        } else {
            return Math.max(lastPhotoIndex, lastVideoIndex);
        }
    }

    private void loadPhoto(int index) {
        // The selection is set before display so that getSelectedItem matches the item shown; the
        // cast requires the index to hold a photo or video.
        album.setSelectedPosition(index);
        this.view.displayItem((MediaItem) album.getItems().get(index));
    }

    @Override
    public boolean isSupportLightBox() {
        return mManager.isShowDetail();
    }

    @Override
    public void revertSelectedItem() {
        album.setSelectedPosition(originalIndexBeforeShortcut);
    }

    @Override
    public void loadNextPhoto(boolean photoOnly, boolean sequential) {
        int index = getNextIndex(album.getSelectedPosition(), sequential);
        // Keeps stepping past items that checkIndexValidity rejects, such as albums, or videos
        // when photoOnly is set.
        while (!checkIndexValidity(index, photoOnly)) {
            index = getNextIndex(index, sequential);
        }

        loadPhoto(index);
        // With 60 items loaded, index 40 satisfies 40 >= 60 - 20 and starts a page load.
        if (index >= album.getItems().size() - LOAD_MORE_BUFFER) {
            loadMore();
        }
    }

    /**
     * A photo is always accepted and a video is accepted unless photoOnly is set; any other item
     * is rejected.
     */
    private boolean checkIndexValidity(int index, boolean photoOnly) {
        BrowseableItem item = album.getItems().get(index);
        if (BasicItem.isPhoto(item)) {
            return true;
        } else if (BasicItem.isVideo(item) && !photoOnly) {
            return true;
        }

        return false;
    }

    // Sequential order wraps around to the first media item; otherwise pick a random index in the media range
    private int getNextIndex(int lastIndex, boolean sequential) {
        if (!sequential) {
            // With first media 2 and last media 9, range is 8, so nextInt yields 0..7 and the
            // result is 2..9.
            int range = lastMediaIndex() + 1 - firstMediaIndex();
            int randomIndex = new Random().nextInt(range) + firstMediaIndex();
            return randomIndex;
        } else {
            if (lastIndex < lastMediaIndex()) {
                return lastIndex + 1;
            } else {
                return firstMediaIndex();
            }
        }
    }

    /**
     * Steps back one position, wrapping to the last media item when at or before the first; with
     * first media 2 and current 2, this returns lastMediaIndex().
     */
    private int getLastIndex(int currentIndex) {
        if (currentIndex > firstMediaIndex()) {
            return currentIndex - 1;
        }
        return lastMediaIndex();
    }

    @Override
    public void loadLastPhoto() {
        int index = getLastIndex(album.getSelectedPosition());
        // Videos are allowed here and only non-media items are skipped.
        while (!checkIndexValidity(index, false)) {
            index = getLastIndex(index);
        }

        loadPhoto(index);
    }

    @Override
    public void imageClicked(boolean isPlaySupported) {
        BrowseableItem item = getSelectedItem();
        // A video plays on click, while a photo starts a slide show only when the caller reports
        // that playback is supported.
        if (BasicItem.isVideo(item)) {
            this.view.playVideo((VideoItem) item);
        } else {
            if (isPlaySupported) {
                startSlideShow();
            }
        }
    }

    private boolean startSlideShow() {
        // With no photo loaded, shows a toast and finishes the hosting activity, which requires
        // the view to be a MediaFragment.
        if (firstPhotoIndex == INDEX_NOT_EXIST) {
            Toast.makeText(((MediaFragment) view).getActivity(), App.getContext().getString(R.string.no_photo), Toast.LENGTH_SHORT).show();
            ((MediaFragment) view).getActivity().finish();
            return false;
        }
        originalIndexBeforeShortcut = album.getSelectedPosition();
        // Moves the selection to the first photo when the current item is not a photo, because
        // receiveSlideShowSetting casts the selected item to PhotoItem.
        if (!BasicItem.isPhoto(getSelectedItem())) {
            album.setSelectedPosition(firstPhotoIndex);
        }
        this.view.askSlideShowSetting();
        return true;
    }

    private Disposable loadTags() {
        // The item is captured now, so navigating while the request runs does not change which
        // item's tags are fetched.
        final BrowseableItem item = getSelectedItem();
        // defer postpones getTags until subscription, so the call runs on the computation
        // scheduler.
        return Single.defer(new Callable<Single<PhotoTagListVo.Tags>>() {
            @Override
            public Single<PhotoTagListVo.Tags> call() throws Exception {
                return mManager.getTags(item.getId());
            }
        }).subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .toObservable()
                .flatMap(new Function<PhotoTagListVo.Tags, Observable<PhotoTagListVo.Tag>>() {
                    @Override
                    public Observable<PhotoTagListVo.Tag> apply(PhotoTagListVo.Tags tags) throws Exception {
                        return Observable.fromIterable(tags.getTags());
                    }
                })
                .collect(new Callable<Map<String, List<String>>>() {
                            @Override
                            public Map<String, List<String>> call() throws Exception {
                                return new HashMap<>();
                            }
                        },
                        new BiConsumer<Map<String, List<String>>, PhotoTagListVo.Tag>() {
                            @Override
                            public void accept(Map<String, List<String>> map, PhotoTagListVo.Tag tag) throws Exception {
                                String type = tag.getType();
                                if (!map.containsKey(type)) {
                                    map.put(type, new ArrayList<String>());
                                }
                                map.get(type).add(tag.getName());
                            }
                        })
                .map(new Function<Map<String, List<String>>, Map<String, List<String>>>() {
                    @Override
                    public Map<String, List<String>> apply(Map<String, List<String>> oldMap) throws Exception {
                        // Rekeys each group by the name DaoUtils derives from its type, keeping
                        // the name lists unchanged.
                        Map<String, List<String>> map = new HashMap<>();
                        for (Map.Entry<String, List<String>> entry : oldMap.entrySet()) {
                            map.put(DaoUtils.getTagNameFromType(entry.getKey()), entry.getValue());
                        }
                        return map;
                    }
                })
                .subscribe(new Consumer<Map<String, List<String>>>() {
                    @Override
                    public void accept(Map<String, List<String>> map) throws Exception {
                        view.updateTags(map);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure in fetching or grouping closes the view instead of showing
                        // partial tags.
                        view.popSelfOnError();
                    }
                });
    }

    /**
     * startLoading and endLoading keep the flag and the view's indicator in step.
     */
    private void startLoading() {
        isLoading = true;
        view.startLoading();
    }

    private void endLoading() {
        this.view.endLoading();
        isLoading = false;
    }

    private void doLoadAlbumWithSingle(final Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> source) {
        startLoading();
        if (loadMoreDisposable != null) {
            loadMoreDisposable.dispose();
        }
        loadMoreDisposable = source
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(new Consumer<VirtualAlbumContentVo.VirtualAlbumContent>() {
                    @Override
                    public void accept(VirtualAlbumContentVo.VirtualAlbumContent content) throws Exception {
                        // The page is padded before being appended, and whatever count
                        // insertFakeEmptyAlbums returns is added to paddingSize so that padding
                        // items can be told apart from server items.
                        endLoading();
                        List<BrowseableItem> items = new ArrayList<>();
                        items.addAll(content.getItems());

                        int paddingSize = album.getPaddingSize();
                        album.setPaddingSize(paddingSize + Util.insertFakeEmptyAlbums(album.getItems().size(), items));
                        album.getItems().addAll(items);

                        // Compares real items with the server total: 120 items with 5 padding
                        // against a total of 115 stops further loads.
                        album.setCanLoadMore(album.getItems().size() - album.getPaddingSize() != content.getTotal());

                        album.setLoadedPage(album.getLoadedPage() + 1);

                        // Only positions from the selection onward are rescanned, which covers the
                        // newly appended page.
                        findFirstAndLast(album.getSelectedPosition());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        endLoading();
                        // Both branches show the same unknown-error message.
                        if (throwable instanceof APIException) {
                            APIException exception = (APIException) throwable;
                            view.showError(App.getContext().getString(R.string.unknown_error));
                        } else {
                            view.showError(App.getContext().getString(R.string.unknown_error));
                        }
                    }
                });
    }

    private void loadTagAlbum() {
        // The page number is read inside defer, so it reflects loadedPage when the request is
        // subscribed.
        doLoadAlbumWithSingle(Single.defer(new Callable<Single<? extends VirtualAlbumContentVo.VirtualAlbumContent>>() {
            @Override
            public Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> call() throws Exception {
                return mManager.loadTagAlbum(albumId, album.getLoadedPage() + 1);
            }
        }));
    }

    private void loadSmartAlbum() {
        doLoadAlbumWithSingle(Single.defer(new Callable<Single<? extends VirtualAlbumContentVo.VirtualAlbumContent>>() {
            @Override
            public Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> call() throws Exception {
                return mManager.loadSmartAlbum(albumId, album.getLoadedPage() + 1);
            }
        }));

    }

    private void loadAlbumItems() {
        doLoadAlbumWithSingle(Single.defer(new Callable<Single<? extends VirtualAlbumContentVo.VirtualAlbumContent>>() {
            @Override
            public Single<? extends VirtualAlbumContentVo.VirtualAlbumContent> call() throws Exception {
                // The root album is requested with a null id.
                return mManager.loadAlbum(albumId.equals("[ALBUM_ROOT]") ? null : albumId, album.getLoadedPage() + 1, false, null);
            }
        }));

    }

    /**
     * Does nothing when the album has no more pages or a page is already loading.
     */
    private void loadMore() {
        if (!album.canLoadMore()) {
            return;
        }
        if (isLoading) {
            return;
        }

        // Picks the request by id prefix; an id that matches none of these is never paged.
        if (albumId.equals("[ALBUM_ROOT]") || albumId.startsWith("album_")) {
            loadAlbumItems();
        } else if (albumId.startsWith("smart_")) {
            loadSmartAlbum();
        } else if (albumId.startsWith("tag_")) {
            loadTagAlbum();
        }

    }

    @Override
    public void loadExtraInfo() {
        // Cancels any earlier tag request so that only the latest item's tags update the view.
        if (loadTagDisposable != null) {
            loadTagDisposable.dispose();
        }
        loadTagDisposable = loadTags();
    }

    @Override
    public void receiveSlideShowSetting(int seconds, boolean loop) {
        // The selected item must be a photo, which startSlideShow arranges before asking for the
        // settings.
        this.view.startSlideShow((PhotoItem) getSelectedItem(), seconds, loop);
    }

    private BrowseableItem getSelectedItem() {
        // Returns the item at the album's stored selection, which loadPhoto, startSlideShow and
        // revertSelectedItem update.
        return album.getItems().get(album.getSelectedPosition());
    }
}
