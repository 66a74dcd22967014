/*
 * Tablet version of the album-list screen. Its options menu and action bar follow the delete-mode
 * flag and the number of marked albums. invalidateOptionsMenu runs on resume, on mode changes and
 * on each check change, so the menu is rebuilt each time. onCreateOptionsMenu picks the delete
 * menu or the normal menu, and onPrepareOptionsMenu hides groups that dsCM does not allow, binds
 * the search view and restores the view-mode check. A submitted search opens AlbumTabletActivity
 * with ACTION_SEARCH. In delete mode a custom action-bar view shows the marked count, which
 * onItemCheckedStateChanged keeps current.
 */
package com.zalvono.dsphoto;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.SearchView;
import android.widget.TextView;

public class AlbumListTabletActivity extends AlbumListActivity implements SearchView.OnQueryTextListener { 

    /**
     * Rebound each time the normal-mode menu is prepared, so it always refers to the search view
     * of the menu now on screen.
     */
    private CustonSearchView  searchview;
    /**
     * Label inside the delete-mode action-bar view. It is assigned only when setDeleteMode turns
     * delete mode on.
     */
    private TextView tv_count;
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Delete mode and normal mode use different menu resources. Every mode change calls
		// invalidateOptionsMenu, so this method runs again and swaps the menu.
		if(isDeleteMode)
            new MenuInflater(this).inflate(R.menu.delete_menu, menu);
		else
			new MenuInflater(this).inflate(R.menu.album_list_menu, menu);
		
        return true;    
    }
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
    	if(!isDeleteMode) {
            // Each capability that dsCM reports as unavailable hides its whole menu group. Groups
            // that are allowed keep the visibility set in the resource.
            if( !dsCM.isAdmin() )
                menu.setGroupVisible(R.id.menu_group_admin, false);

            if( !dsCM.isSupportDelete() )
            	menu.setGroupVisible(R.id.menu_group_delete, false);
            
            if( !dsCM.isSearchEnabled() )
            	menu.setGroupVisible(R.id.menu_group_search, false);
        
            // get search view and set listener, then set hint
            searchview = (CustonSearchView)(menu.findItem(R.id.menu_search).getActionView());
            searchview.setSubmitButtonEnabled(true);
            searchview.setQueryHint(getString(R.string.search_hint));
            searchview.setOnQueryTextListener(this);
            
            // The "isthumbnail" preference defaults to true, so with no stored value the
            // thumbnail-mode item is the one checked.
            pref = getPreferences(MODE_PRIVATE);
            Boolean mode = pref.getBoolean("isthumbnail", true);
            
            if(mode)
            	menu.findItem(R.id.thumbnail_mode).setChecked(true);
            else
            	menu.findItem(R.id.list_mode).setChecked(true);
            
    	}
    	else
    	{
			// The delete action can only be pressed while at least one album is marked.
			if( DeleteItemSum > 0)
			{
				menu.findItem(R.id.menu_delete).setEnabled(true);
			}
			else
			{
				menu.findItem(R.id.menu_delete).setEnabled(false);        
			}
    	}
    		
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
        boolean open = false;

        // Returning false while the album list is loading keeps the menu closed until loading
        // ends.
        if(!imAlbumList.isLoading())
            open = true;

		return open;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int item_id = item.getItemId();
        
        switch (item_id) {
        // Toggles between marking every album and clearing every mark. Both adapters are updated
        // so the grid and the list agree, whichever one is visible.
        case R.id.toggle_select: 
    		if(isSelectAll)
    		{
    			if(DeleteItemSum != 0)
    			{
    				this.gridAdapter.markAllItem(false);
    				this.listAdapter.markAllItem(false);
    				DeleteItemSum = 0;
    			}
    		}
    		else
    		{
    			// For example, with totalAlbumCount 12 and 5 marked, both adapters mark all albums
    			// and DeleteItemSum becomes 12. With all 12 already marked, nothing changes.
    			if( this.totalAlbumCount != DeleteItemSum)
    			{
    				this.gridAdapter.markAllItem(true);
    				this.listAdapter.markAllItem(true);
    				DeleteItemSum = totalAlbumCount;
    			}
    		}
    		this.listAdapter.notifyDataSetChanged();
    		this.gridAdapter.notifyDataSetChanged();
    		// Updates the count label and re-prepares the menu, so the delete item's enabled state
    		// follows the new sum.
    		onItemCheckedStateChanged();

    		// The flag flips even when the mark-changing branch above was skipped.
    		isSelectAll = isSelectAll?false:true;
        	break;
		}
        
		// Every item, including toggle_select, still reaches the parent handler.
		return super.onOptionsItemSelected(item);
	}
	
	public boolean onQueryTextSubmit(String query) {        
        // Collapses the search view before the results screen starts.
        searchview.setIconified(true);
        
        Bundle bundle = new Bundle();
        // Results are always shown by AlbumTabletActivity, with the query under
        // SearchManager.QUERY.
        Intent intent = new Intent(Intent.ACTION_SEARCH, null, this, AlbumTabletActivity.class);
        bundle.putString(SearchManager.QUERY, query);
        intent.putExtras(bundle);
        startActivity(intent);
        
        return true;
    }

    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default behaviour; nothing is searched
        // until submit.
        return false;
    }
	
	@Override
	protected void onResume() {
	    // Forces the menu to be prepared again, so capability and view-mode checks reflect the
	    // state on return.
	    invalidateOptionsMenu();
	    super.onResume();
	}
	
	@Override
	public void setDeleteMode(boolean isSet) {
		// The parent updates isDeleteMode first; the menu and the action bar read it afterwards.
		super.setDeleteMode(isSet);
		invalidateOptionsMenu();

		ActionBar bar = getActionBar();

		if(isDeleteMode)
		{
			View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_deletemode, null);
	        bar.setCustomView(mCustomView, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM and 10 is DISPLAY_SHOW_TITLE (8) plus
	        // DISPLAY_SHOW_HOME (2). With mask 26 this shows only the custom view and hides the
	        // title and home.
	        bar.setDisplayOptions(16, 10 + 16);	
	        tv_count = (TextView)findViewById(R.id.item_count);
	        tv_count.setText(R.string.no_item);
		}
		else
		{
			// Under the same mask of 26, this turns the title and home back on and hides the
			// custom view.
			bar.setDisplayOptions(10, 10 + 16);	
		}
		
	}
	
	@Override
	public void onItemCheckedStateChanged(){
		
		invalidateOptionsMenu();
		
		// For example, DeleteItemSum 3 takes the default branch, and the multi_items text has its
		// placeholder replaced with "3".
		switch(DeleteItemSum)
		{
		case 0:		
			tv_count.setText(R.string.no_item);
			break;
		case 1:			
			tv_count.setText(R.string.one_item);
			break;
		default:	
			tv_count.setText(getString(R.string.multi_items).replace("[__DELETE_COUNT__]", "" + DeleteItemSum));
			break;
		}
	}
	
	public void leaveDeleteMode(View view)
    {
    	// The View argument is ignored. Leaving goes through setDeleteMode so the menu and action
    	// bar are rebuilt.
    	setDeleteMode(false);
    }
}
