package com.zalvono.dsphoto.ui.album;

import android.app.Activity;
import android.os.Bundle;

import com.zalvono.dsphoto.R;

/**
 * The album grid of one location (an album, a tag, ...) given as the "category" extra.
 */
public class AlbumActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        // A recreated activity already has its fragment back.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.root_fragment_container, AlbumFragment.newInstance(getIntent().getStringExtra("category")))
                    .commit();
        }
    }
}
