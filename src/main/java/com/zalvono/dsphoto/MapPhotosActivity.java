/*
 * Hosts a GPS-grouped album fragment under a toolbar and, when that fragment asks for the next
 * step, swaps in a RealAlbumFragment. A flag set between onStop and onStart drops those requests,
 * and onDestroy removes the AlbumImageManager entry named by the intent's "albumMapKey" extra.
 */
package com.zalvono.dsphoto;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.albumfragments.AbsAlbumFragment;
import com.zalvono.dsphoto.albumfragments.GpsGroupAlbumFragment;
import com.zalvono.dsphoto.albumfragments.RealAlbumFragment;

public class MapPhotosActivity extends ToolbarActivity implements AbsAlbumFragment.Callbacks {

    /**
     * True from onStop until the next onStart; while set, nextFragment commits no transaction,
     * since committing after the state is saved throws IllegalStateException.
     */
    private boolean disableFragmentCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty);

        setToolBar(R.id.toolbar);

        Fragment fragment = new GpsGroupAlbumFragment();
        // The intent extras become the fragment's arguments unchanged, so the fragment reads
        // exactly what the launcher put in the intent.
        fragment.setArguments(this.getIntent().getExtras());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.empty, fragment);
        transaction.commit();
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
            case android.R.id.home:
                // The toolbar's up arrow acts like the back key, popping the pushed album fragment
                // first and finishing the activity after that.
                onBackPressed();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        String key = getIntent().getStringExtra("albumMapKey");
        AlbumImageManager.getInstance().remove(key);
        super.onDestroy();
    }

    @Override
    public void backToLastFragment() {

    }

    @Override
    public void nextFragment(Fragment fragment, Bundle bundle) {
        if(!disableFragmentCallbacks) {

            // The fragment argument is ignored; a RealAlbumFragment built from bundle is always
            // shown and put on the back stack, so back returns to the GPS group fragment.
            Fragment nextFragment = new RealAlbumFragment();
            nextFragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.empty, nextFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
