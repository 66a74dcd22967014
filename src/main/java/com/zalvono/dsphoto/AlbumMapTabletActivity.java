/*
 * Tablet map screen. Its options menu comes from the map menu resource, with items shown or hidden
 * by layer depth, by whether the album accepts uploads and by search support. Submitted searches
 * open AlbumTabletActivity. The search view is bound in onCreateOptionsMenu, so onQueryTextSubmit
 * depends on the menu having been created first.
 */
package com.zalvono.dsphoto;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.SearchView;

public class AlbumMapTabletActivity extends AlbumMapActivity implements SearchView.OnQueryTextListener {

    /**
     * Set in onCreateOptionsMenu; onQueryTextSubmit uses it to collapse the view.
     */
    private CustonSearchView searchview;
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

        new MenuInflater(this).inflate(R.menu.map_menu, menu);
        
        // The info item is forced visible at layerNum 2 or less, for example 1 or 2. Deeper layers
        // keep whatever the menu resource sets.
        if(2 >= this.layerNum)
        	menu.findItem(R.id.menu_info).setVisible(true);
        
        // The upload item is hidden when the album reports it cannot take uploads.
        if( !album.isUploadable() )
        	menu.findItem(R.id.menu_upload).setVisible(false);
        
        if( !dsCM.isSearchEnabled() )
        	menu.setGroupVisible(R.id.menu_group_search, false);
        
        // get search view and set listener, then set hint
        searchview = (CustonSearchView)(menu.findItem(R.id.menu_search).getActionView());
        searchview.setSubmitButtonEnabled(true);
        searchview.setQueryHint(getString(R.string.search_hint));
        searchview.setOnQueryTextListener(this);
        
        return true;    
    }
	/**
	 * Collapses the view, then starts AlbumTabletActivity with ACTION_SEARCH and the query under
	 * SearchManager.QUERY. Returning true marks the submit as handled.
	 */
	public boolean onQueryTextSubmit(String query) {        
        searchview.setIconified(true);
        
        Bundle bundle = new Bundle();
        Intent intent = new Intent(Intent.ACTION_SEARCH, null, this, AlbumTabletActivity.class);
        bundle.putString(SearchManager.QUERY, query);
        intent.putExtras(bundle);
        startActivity(intent);
        
        return true;
    }

    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }
}
