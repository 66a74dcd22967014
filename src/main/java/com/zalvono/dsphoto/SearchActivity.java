/*
 * Runs a search screen whose toolbar search field is expanded as soon as the menu is built, with
 * the offline or online mode read from the launching intent choosing the hint and being passed on
 * to the results. Submitting a query registers an empty placeholder album in AlbumImageManager
 * under a fixed key and swaps a SearchResultFragment into the container. After that, isSearched
 * keeps the search menu from being inflated again. When the results fragment reports a pick
 * through nextFragment, a RealAlbumFragment is pushed onto the back stack. Those callbacks are
 * ignored between onStop and onStart.
 */
package com.zalvono.dsphoto;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.albumfragments.AbsAlbumFragment;
import com.zalvono.dsphoto.albumfragments.RealAlbumFragment;
import com.zalvono.dsphoto.albumfragments.SearchResultFragment;

public class SearchActivity extends ToolbarActivity implements SearchView.OnQueryTextListener
        , AbsAlbumFragment.Callbacks{

    /**
     * Key used both for the launching intent extra and for the results fragment arguments; its
     * value is one of the two mode strings below.
     */
    public static final String SEARCH_MODE = "search_mode";
    public static final String SEARCH_MODE_OFFLINE = "offline_search";
    public static final String SEARCH_MODE_ONLINE = "online_search";
    protected SearchView mSearchView;
    /**
     * Becomes true on the first submit; from then on onCreateOptionsMenu skips inflating the
     * search menu, so a menu rebuild while results are shown does not bring the search field back.
     */
    private boolean isSearched = false;
    private boolean isOfflineMode;
    /**
     * True from onStop until the next onStart; nextFragment checks it so no fragment transaction
     * is committed while the activity is stopped, where a commit after its state is saved throws.
     */
    private boolean disableFragmentCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // The extra is read as a plain Object, so any value other than the offline string, the
        // online string included, selects online mode.
        Object o = extras.get(SEARCH_MODE);
        isOfflineMode = o.equals(SEARCH_MODE_OFFLINE);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (!isSearched) {
            inflater.inflate(R.menu.search_menu, menu);
            setupSearch(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected void setupSearch(Menu menu) {

        final MenuItem menuSearch = menu.findItem(R.id.menu_search);
        if (menuSearch != null) {
            // The SearchView is the menu item's action view; this activity receives its submit and
            // change events.
            mSearchView = (SearchView) MenuItemCompat.getActionView(menuSearch);
            mSearchView.setOnQueryTextListener(this);
            if (isOfflineMode)
                mSearchView.setQueryHint(getString(R.string.str_search_offline_albums));
            else
                mSearchView.setQueryHint(getString(R.string.search_hint));
        }
        // Ensure that the backwards button operates properly
        MenuItemCompat.setOnActionExpandListener(menuSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the expanded field, for example with its back arrow, hides the item
                // and leaves the screen through onBackPressed; once hidden, a further collapse
                // does not call onBackPressed a second time.
                if (item.isVisible()) {
                    item.setVisible(false);
                    SearchActivity.this.onBackPressed();
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        // Expanding at once puts the user straight into the query field instead of showing a
        // collapsed search icon.
        MenuItemCompat.expandActionView(menuSearch);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling; nothing is searched
        // until the query is submitted.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // The placeholder album's key must match the albumMapKey argument below so that
        // SearchResultFragment can find it in AlbumImageManager; each submit stores a new empty
        // album under that key.
        AlbumItem.Album alibum = new AlbumItem.Album("[__SearchResult__]", "");
        AlbumImageManager.getInstance().put(alibum.getName(), alibum);
        Bundle args = new Bundle();
        args.putString("action", Intent.ACTION_SEARCH);
        args.putString("albumMapKey", "[__SearchResult__]");
        args.putString(SearchManager.QUERY, query);
        if (isOfflineMode) {
            args.putString(SearchActivity.SEARCH_MODE, SearchActivity.SEARCH_MODE_OFFLINE);
        } else {
            args.putString(SearchActivity.SEARCH_MODE, SearchActivity.SEARCH_MODE_ONLINE);
        }

        Fragment searchFrag = new SearchResultFragment();
        searchFrag.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The results replace the container without a back-stack entry, so back from the results
        // leaves the activity instead of showing an empty container.
        ft.replace(R.id.empty, searchFrag);
        ft.commit();
        isSearched = true;
        if (mSearchView != null) {
            // Clears the field without submitting again, since the false flag suppresses a second
            // onQueryTextSubmit.
            mSearchView.setQuery("", false);
        }
        return true;
    }

    @Override
    public void backToLastFragment() {}

    @Override
    public void nextFragment(Fragment lastFragment, Bundle args) {
        // Album pages are added to the back stack, so back returns to the search results.
        if (!disableFragmentCallbacks) {
            Fragment fragment = new RealAlbumFragment();
            fragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.empty, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
