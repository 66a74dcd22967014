/*
 * Shows a tag's photos by hosting one TagAlbumFragment, built from the launching intent's
 * "fragmentArguments" bundle. nextFragment is both the onCreate entry point and the
 * AbsAlbumFragment.Callbacks hook, and it replaces the hosted fragment each time. It is ignored
 * between onStop and onStart, so no transaction is committed while the activity is stopped.
 */
package com.zalvono.dsphoto;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.albumfragments.AbsAlbumFragment;
import com.zalvono.dsphoto.albumfragments.TagAlbumFragment;

public class TagPhotoListActivity extends ToolbarActivity implements AbsAlbumFragment.Callbacks{
    /**
     * Guards nextFragment, because committing a fragment transaction after the activity's state is
     * saved throws IllegalStateException.
     */
    private boolean disableFragmentCallbacks = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        // A null prevFragment is fine because nextFragment does not use it.
        nextFragment(null, getIntent().getBundleExtra("fragmentArguments"));
    }

    @Override
    protected void onStop() {
        disableFragmentCallbacks = true;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        disableFragmentCallbacks = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is handled exactly like Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback method from {@link AbsAlbumFragment.Callbacks}
     * that shows a tag album fragment with the given arguments.
     */
    @Override
    public void nextFragment(Fragment prevFragment, Bundle args) {
        if (!disableFragmentCallbacks) {
            Fragment fragment = new TagAlbumFragment();
            fragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace without addToBackStack, so Back leaves the activity instead of returning to
            // an earlier fragment.
            transaction.replace(R.id.empty, fragment);
            transaction.commit();
        }
    }

    /**
     * Does nothing; Back falls through to the activity's default handling.
     */
    @Override
    public void backToLastFragment() {

    }
}
