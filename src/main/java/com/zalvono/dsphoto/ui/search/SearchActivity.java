/*
 * Hosts one search fragment for an album, passing the album id and name from its own intent extras
 * into it. A search key press either opens a fresh search screen when results are on show or
 * starts voice input in place.
 */
package com.zalvono.dsphoto.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvono.dsphoto.R;

public class SearchActivity extends Activity {

    private SearchFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // created and added only when none is found; otherwise a second fragment would be stacked
        // into the same container.
        mFragment = (SearchFragment) getFragmentManager().findFragmentById(R.id.root_fragment_container);
        if (mFragment == null) {
            mFragment = SearchFragment.newInstance(getIntent().getStringExtra(SearchFragment.BUNDLE_KEY_ALBUM_ID),
                    getIntent().getStringExtra(SearchFragment.BUNDLE_KEY_ALBUM_NAME));

            getFragmentManager().beginTransaction()
                    .add(R.id.root_fragment_container, mFragment)
                    .commit();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // With results showing, a new search opens another SearchActivity with the same album
        // extras, so the current results stay behind it on the back stack.
        if (mFragment.hasResults()) {
            startActivity(new Intent(this, SearchActivity.class)
                    .putExtra(SearchFragment.BUNDLE_KEY_ALBUM_ID, getIntent().getStringExtra(SearchFragment.BUNDLE_KEY_ALBUM_ID))
                    .putExtra(SearchFragment.BUNDLE_KEY_ALBUM_NAME, getIntent().getStringExtra(SearchFragment.BUNDLE_KEY_ALBUM_NAME)));
        } else {
            mFragment.startRecognition();
        }
        // Returning true marks the search request as handled in both branches.
        return true;
    }
}
