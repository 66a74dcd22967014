/*
 * Lets the user pick one item as an album cover. onCreate shows a PickSingleItemFragment for the
 * intent's "albumMapKey" in R.id.empty. Fragments call nextFragment to push a deeper fragment onto
 * the back stack and backToLastFragment to go back. onOkClick reads the picked index and album key
 * from the fragment on screen and returns them with RESULT_OK. Cancel, or Back at the first
 * fragment, finishes without setting a result. Between onStop and onStart,
 * disableFragmentCallbacks makes both navigation calls do nothing, so no fragment transaction is
 * committed while the activity is stopped.
 */
package com.zalvono.dsphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.albumfragments.AbsAlbumFragment;
import com.zalvono.dsphoto.albumfragments.PickSingleItemFragment;
import com.zalvono.dsphoto.net.AbsConnectionManager;

public class PickSingleItemActivity extends ToolbarActivity implements AbsAlbumFragment.Callbacks {
    
    private static final String LOG_NAME = "PickSingleItemActivity";

    /**
     * Extra keys of the result intent that onOkClick builds for the caller.
     */
    public static final String BUNDLE_KEY_PICK_COVER_ALBUM_KEY = "pick_cover_album_key";
    public static final String BUNDLE_KEY_PICK_COVER_INDEX = "pick_cover_index";
    /**
     * True from onStop until the next onStart. While it is set, nextFragment and
     * backToLastFragment return at once.
     */
    private boolean disableFragmentCallbacks;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_single_item);
        setToolBar(R.id.toolbar);
        AbsConnectionManager.getInstance().isHaveWebApi();

        PreferenceManager.getDefaultSharedPreferences(App.getContext());
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setTitle(R.string.set_as_cover);
        }

        FragmentManager fm = this.getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setActionBarArrowDependingOnFragmentsBackStack();
            }
        });

        // Pops every back-stack entry, so the album fragment added next is the root and Back from
        // it finishes the activity.
        clearBackStack();
        String albumMapKey = getIntent().getStringExtra("albumMapKey");


        Bundle args = new Bundle();
        args.putString("action", "com.zalvono.cat.dsphoto.ALBUM_VIEW");
        args.putString("albumMapKey", albumMapKey);
        Fragment albumFragment = PickSingleItemFragment.newInstance(args);
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.empty, albumFragment)
                .commit();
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

    /**
     * With at least one entry on the back stack, shows the back arrow and sends its clicks to
     * onBackPressed. At zero entries the icon is left as it was.
     */
    private void updateTitle() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getToolBar().setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Updates the toolbar navigation arrow when the back stack changes.
     */
    private void setActionBarArrowDependingOnFragmentsBackStack() {
        updateTitle();
    }

    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops all entries at once, not later.
        this.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackPressed() {

        // With entries, the default back pops one fragment. At the root it finishes like Cancel.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            onCancelClick(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // popBackStackImmediate returns true only if an entry was popped. At the root nothing
        // pops, so Up falls through to onBackPressed and the activity finishes.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void nextFragment(Fragment currentFragment, Bundle bundle) {
        
        if (disableFragmentCallbacks) {
            
            return;
        }

        // Each deeper level gets a new fragment built from the bundle the current fragment passes
        // in.
        final Fragment fragment = PickSingleItemFragment.newInstance(bundle);
        fragment.setArguments(bundle);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.empty, fragment);
            // Adding to the back stack lets Back and Up return to the previous fragment, and it
            // fires the listener that shows the arrow.
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void backToLastFragment() {
        if (disableFragmentCallbacks) {
            return;
        }
        // At the root this does nothing, where onBackPressed would have closed the activity.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            
            return;
        }
        this.onBackPressed();
    }

    @Override 
    public void setTitle(CharSequence title) {
        // Ignores the given title, so every fragment depth shows the same fixed string.
        getSupportActionBar().setTitle(R.string.set_as_cover);
    }

    /** Called when the user clicks the Cancel button */
    public void onCancelClick(View v) {
        finish();
    }

    /** Called when the user clicks the Ok button */
    public void onOkClick(View v) {
        // The cast holds because only PickSingleItemFragment instances are placed in R.id.empty.
        PickSingleItemFragment currentFrag = 
                (PickSingleItemFragment) getSupportFragmentManager().findFragmentById(R.id.empty);

        int coverIndex = currentFrag.getIndex();
        // setResult is not called on this path, so the caller receives the default
        // RESULT_CANCELED.
        if (coverIndex < 0) {
            // no cover has been picked.
            finish();
        }
        else {
            String markedAlbumMapKey = currentFrag.getMarkedAlbumMapKey();
            Intent intent = new Intent()
                .putExtra(BUNDLE_KEY_PICK_COVER_ALBUM_KEY, markedAlbumMapKey)
                .putExtra(BUNDLE_KEY_PICK_COVER_INDEX, coverIndex);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
