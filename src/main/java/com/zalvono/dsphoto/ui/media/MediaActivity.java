/*
 * Opens the media screen with the display kept on. It connects a MediaPresenter to the
 * MediaFragment declared in the layout, passing the category id, album id and slide-show flag from
 * the launching intent.
 */
package com.zalvono.dsphoto.ui.media;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;

public class MediaActivity extends Activity {
    public static final String INTENT_KEY_ALBUM_ID = "albumId";
    public static final String INTENT_KEY_CATEGORY_ID = "categoryId";
    public static final String INTENT_KEY_START_SLIDE_SHOW = "start_slide_show";

    private MediaContract.Presenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The fragment lookup works only after setContentView has added the fragment. Missing
        // extras arrive as null ids and a false slide-show flag.
        mPresenter = new MediaPresenter(ConnectionManager.getInstance(),
                (MediaFragment) getFragmentManager().findFragmentById(R.id.media_fragment),
                SchedulerProvider.getInstance(),
                getIntent().getStringExtra(INTENT_KEY_CATEGORY_ID),
                getIntent().getStringExtra(INTENT_KEY_ALBUM_ID),
                getIntent().getBooleanExtra(INTENT_KEY_START_SLIDE_SHOW, false));
    }

}
