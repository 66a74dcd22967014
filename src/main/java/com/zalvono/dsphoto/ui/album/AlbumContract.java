/*
 * Defines the two sides of the album screen. The Presenter receives user actions and view events:
 * password entry, refresh, selection changes, paging, clicks and toolbar commands. The View
 * exposes the navigation, loading, error and item-display calls that the presenter uses to drive
 * the screen.
 */
package com.zalvono.dsphoto.ui.album;

import com.zalvono.dsphoto.connection.daos.BrowseableItem;
import com.zalvono.dsphoto.util.BasePresenter;
import com.zalvono.dsphoto.util.BaseView;

import java.util.List;

public class AlbumContract {
    interface Presenter extends BasePresenter {

        void loadPendingItems(String password);

        void startTimeLine();

        void refresh();

        void updateSelectedPosition(int position);

        /**
         * The fragment returns this result from its back-key listener, so true consumes the key
         * and false lets it pass on.
         */
        boolean onBackPressed();

        void onBrowsableItemClicked(BrowseableItem item);

        void tryLoadMore();

        void startSlideShow();

        void search();

        void setSorting();
    }

    interface View extends BaseView<Presenter> {
        void showPasswordFragment();

        void navigateToMediaDisplay(String albumId, boolean startSlideShow);

        void navigateToTimeLine(String album_id, String album_name);

        void navigateToSearchPage(String album_id, String albumName);

        void navigateToSortSetting(boolean[] haveMovies);

        void startLoading(boolean hideGrid);

        void endLoading();

        void showError(String errMsg);

        /**
         * In the fragment, index i of toolBarItemEnables sets the visibility of toolbar slot i.
         * The array may be shorter than the five slots but not longer.
         */
        void showItems(List<? extends BrowseableItem> items, int lastSelectedItemIndex, boolean[] toolBarItemEnables,
                       String albumName, String bgUrl);
    }
}
