/*
 * Hosts the timeline screen by inflating its layout; the two keys name the intent extras that
 * TimeLineFragment reads for the album id and title.
 */
package com.zalvono.dsphoto.ui.timeline;

import android.app.Activity;
import android.os.Bundle;

import com.zalvono.dsphoto.R;

public class TimeLineActivity extends Activity  {
    public static final String BUNDLE_KEY_ALBUM_ID = "album_id";
    public static final String BUNDLE_KEY_ALBUM_NAME = "album_name";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line);
    }
}
