/*
 * Declares the pair of interfaces through which the media screen's view and presenter talk. The
 * presenter side handles loading, stepping between photos, extra info and slide-show settings. The
 * view side renders items, plays video, shows loading state and errors, and starts the slide show.
 */
package com.zalvono.dsphoto.ui.media;

import com.zalvono.dsphoto.connection.daos.MediaItem;
import com.zalvono.dsphoto.connection.daos.PhotoItem;
import com.zalvono.dsphoto.connection.daos.VideoItem;
import com.zalvono.dsphoto.util.BasePresenter;
import com.zalvono.dsphoto.util.BaseView;

import java.util.List;
import java.util.Map;

public class MediaContract {
    interface View extends BaseView<Presenter> {

        void updateTags(Map<String, List<String>> tags);

        void hideLightBoxDetails();

        void askSlideShowSetting();

        void popSelfOnError();

        /**
         * Redeclared from BaseView, which keeps error display part of this screen's contract.
         */
        @Override
        void showError(String errorString);

        void displayItem(MediaItem item);

        void playVideo(VideoItem item);

        void startLoading();

        void endLoading();

        void startSlideShow(PhotoItem previousPhoto, int slideShowInterval, boolean isRepeat);
    }

    interface Presenter extends BasePresenter {

        void revertSelectedItem();

        void loadExtraInfo();

        void loadNextPhoto(boolean repeat, boolean isSlideShow);

        void loadLastPhoto();

        void receiveSlideShowSetting(int slideShowInterval, boolean isRepeat);

        void imageClicked(boolean isSlideShow);

        boolean isSupportLightBox();

    }
}
