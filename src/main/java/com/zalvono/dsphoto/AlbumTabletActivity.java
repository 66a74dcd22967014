/*
 * Tablet album screen that shows an album's contents as a grid or a list, through an adapter
 * reading the activity's album. It also handles the action bar and menu for nested navigation,
 * search and delete mode. onCreate installs both adapters before the parent's setup, and onResume
 * pushes the current thumbnail quality bias to both and refreshes them. The menu is rebuilt
 * through invalidateOptionsMenu on mode changes, mark changes, resume and, on 7-inch tablets,
 * configuration changes. Both adapters mark the same album items, DeleteItemSum holds the marked
 * count, and onItemCheckedStateChanged keeps the count label in step.
 */
package com.zalvono.dsphoto;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

public class AlbumTabletActivity extends AlbumActivity implements SearchView.OnQueryTextListener {      
	
    /**
     * An inner class, so it reads the activity's album, thumbtype and imageDecoder directly. One
     * instance is made for each view mode.
     */
    public class AlbumTabletImageAdapter extends AlbumImageAdapter
    {
        private LayoutInflater inflater;
        /**
         * Fixed at construction. It selects the grid or list item layout and decides whether the
         * list-only fields are filled.
         */
        private Common.ViewMode album_view;

        public AlbumTabletImageAdapter(Context context, Common.ViewMode v) {
        	album_view = v;
            inflater = LayoutInflater.from(context);
        }
        
        public int getCount() {
            // Count and items come straight from album, so album changes show up after
            // notifyDataSetChanged.
            return album.size();
        }

        public Object getItem(int position) {
            return album.get(position);
        }

        public long getItemId(int position) {
            // Uses the position as the ID, so IDs follow the current album order.
            return position;
        }

        /**
         * Caches each row's child views so recycled rows skip findViewById. desc, time, resolution
         * and interval stay null for grid rows.
         */
        private class ViewHolder {
            GalleryPickerItem icon;
            TextView title;
            TextView desc;
            TextView time;
            TextView resolution;
            TextView interval;
            ImageView mark;
            RelativeLayout layoutborder;
        }

        public void markAllItem(boolean flag)
        {
        	// Casts every album element to ImageItem, so the album must hold only ImageItem
        	// entries.
        	for(int i = 0; i < getCount(); i++)
        	{
        		ImageItem item = (ImageItem) album.get(i);
        		item.setMarked(flag);
        	}
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
			// New rows are inflated for this adapter's mode and keep their holder as the view tag.
			// Recycled rows read the holder back from the tag.
			if (convertView == null) {
                holder = new ViewHolder();
                
            	if(  Common.ViewMode.THUMBNAIL_VIEW == album_view)
            	{
            		convertView = inflater.inflate(R.layout.album_griditem, null);
            	}
            	else
            	{
            		convertView = inflater.inflate(R.layout.album_listitem, null);
                    holder.desc = (TextView) convertView.findViewById(R.id.album_item_description);
                    holder.time = (TextView) convertView.findViewById(R.id.album_item_date);
                    holder.resolution = (TextView) convertView.findViewById(R.id.album_item_resolution);
                    holder.interval = (TextView) convertView.findViewById(R.id.album_item_interval);
            	}
            	
				holder.icon = (GalleryPickerItem) convertView.findViewById(R.id.album_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.album_item_title);
                holder.mark = (ImageView) convertView.findViewById(R.id.select_icon);
                holder.layoutborder = (RelativeLayout)convertView.findViewById(R.id.layout_album_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();                
            } 
            
            ImageItem item = (ImageItem)album.get(position);
            
            // The thumbnail URL depends on the activity's thumbtype, and the decoder draws it at
            // Common.gThumbSmallWidth.
            String URL = item.getThumbUrl(thumbtype);
            imageDecoder.DisplayImage(URL, holder.icon, Common.gThumbSmallWidth);

            // set title of album and photo
            String showName = "";
            String date = "";
            String resol = "";
            // Albums show their title on the sub-album background. Photos and videos hide the
            // title here and collect date and resolution. Only videos get the video overlay.
            switch(item.getItemType())
            {
            case ALBUM:
                showName = item.getShowTitle();
                holder.layoutborder.setBackgroundDrawable(getResources().getDrawable(R.drawable.sub_album_background));
                holder.icon.setOverlay(-1);
    	        holder.title.setVisibility(View.VISIBLE);            
    	        // An empty album title hides the title view instead of showing blank text.
    	        if(showName.length() != 0)
    	        	holder.title.setText(String.format("%s", showName));
    	        else
    	        	holder.title.setVisibility(View.GONE);            
    	        break;
            case PHOTO:
            	showName = item.getTitle();
            	holder.layoutborder.setBackgroundDrawable(getResources().getDrawable(R.drawable.sub_photo_background));
            	holder.icon.setOverlay(-1);
            	date = ((AlbumItem.Photo) item).getTimeTaken();
            	resol = ((AlbumItem.Photo) item).getResolution();
        		holder.title.setVisibility(View.GONE);
             	break;
            case VIDEO:
            	showName= item.getTitle();
            	holder.layoutborder.setBackgroundDrawable(getResources().getDrawable(R.drawable.sub_photo_background));
            	holder.icon.setOverlay(R.drawable.video_overlay_small, 1);
        		date = ((AlbumItem.Video) item).getTimeTaken();
        		resol = ((AlbumItem.Video) item).getResolution();
        		holder.title.setVisibility(View.GONE);
        		break;
			default:
				break;
            }
            // List rows fill in title, description, date and resolution. The interval view stays
            // visible only when both date and resolution are non-empty, because either empty value
            // hides it.
            if(Common.ViewMode.LIST_VIEW == album_view)
            {
            	holder.title.setVisibility(View.VISIBLE);
                if(showName.length() != 0)
                	holder.title.setText(String.format("%s", showName));
                else
                	holder.title.setVisibility(View.GONE);
                
            	String desc = item.getDesc();
                if(desc.length() != 0)
                {
                	holder.desc.setText(String.format("%s", desc));
                	holder.desc.setVisibility(View.VISIBLE);
                }
                else
                	holder.desc.setVisibility(View.GONE);
               	
               	holder.interval.setVisibility(View.VISIBLE);
               	
                if(date.length()!=0)
                {
                	// Keeps only the first ten characters of the time-taken string.
                	date = date.substring(0,10);
                	holder.time.setText(String.format("%s", date));
                	holder.time.setVisibility(View.VISIBLE);
                }
                else
                {
                	holder.time.setVisibility(View.GONE);
                	holder.interval.setVisibility(View.GONE);
                }
                
                if(resol.length()!=0)
                {
                	holder.resolution.setText(String.format("%s", resol));
                	holder.resolution.setVisibility(View.VISIBLE);
                }
                else
                {
                	holder.resolution.setVisibility(View.GONE);
                	holder.interval.setVisibility(View.GONE);
                }
            }
            // With marking on, list rows switch between checkbox images, while grid rows show or
            // hide the mark icon. With marking off, the mark is hidden in both modes.
            if(isMarkable)
            {
            	holder.mark.setVisibility(View.VISIBLE);
            	
            	if(item.isMarked())
            	{
            		if(Common.ViewMode.LIST_VIEW == album_view)
            			holder.mark.setImageResource(R.drawable.checkbox_on_background);
            		else
            			holder.mark.setVisibility(View.VISIBLE);	
            	}
            	else
            	{
            		if(Common.ViewMode.LIST_VIEW == album_view)
            			holder.mark.setImageResource(R.drawable.checkbox_off_background);
            		else
            			holder.mark.setVisibility(View.GONE);
            	}
            }
            else
            {
            	holder.mark.setVisibility(View.GONE);
            }
            
            return convertView;
        }
    }
    
    /**
     * Rebound whenever the normal-mode menu is prepared; onQueryTextSubmit collapses it.
     */
    private CustonSearchView  searchview;
    /**
     * Assigned only when delete mode is turned on, from the delete-mode action-bar view.
     */
    private TextView tv_count;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Both adapters are created before super.onCreate, so they already exist during the
    	// parent's setup.
    	listAdapter = new AlbumTabletImageAdapter(this, Common.ViewMode.LIST_VIEW);
    	gridAdapter = new AlbumTabletImageAdapter(this, Common.ViewMode.THUMBNAIL_VIEW);

        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        // 4 is ActionBar.DISPLAY_HOME_AS_UP, and the mask of 4 changes only that flag.
        bar.setDisplayOptions(4, 4);
        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        bar.setCustomView(mCustomView, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        // When intentAction is 0 and layerNum is above 1, the custom view shows the parent and
        // current album titles. Options 16 with mask 24 turn the custom view on and the standard
        // title off.
        if(0 == this.intentAction &&  1 < layerNum)
        {
        	bar.setDisplayOptions(16, 16 + 8);
        	TextView parent = (TextView)findViewById(R.id.parent_title);
        	TextView title = (TextView)findViewById(R.id.current_title);
        	parent.setText(this.album.getParent());
        	title.setText(this.album.getShowTitle());
        }
        
    }

    @Override
    public void onResume() {
        // Both adapters get the bias that Common.getThumbBias reads now, then redraw.
        invalidateOptionsMenu();
    	Common.QualityBias bias =  Common.getThumbBias(this);
        listAdapter.setBias(bias);
        gridAdapter.setBias(bias);
        listAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// When intentAction is 3 no menu is shown; onPrepareOptionsMenu repeats the same check.
    	if(3 == this.intentAction)
    		return false;
    	
    	if(isDeleteMode)
            new MenuInflater(this).inflate(R.menu.delete_menu, menu);
    	else
            new MenuInflater(this).inflate(R.menu.album_menu, menu);
    	
        return true;    
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	if(3 == this.intentAction)
    		return false;
    	
		if(!isDeleteMode) 
	    {
			// A null album hides both upload and delete.
			if(null == album || !album.isUploadable())
	    		menu.setGroupVisible(R.id.menu_group_upload, false);
	
	        // Delete is also hidden when the album reports isMostRecent.
	        if( !dsCM.isSupportDelete() || null == album || album.isMostRecent() )
	            menu.setGroupVisible(R.id.menu_group_delete, false);
	        
	        if( !dsCM.isSearchEnabled() )
	        	menu.setGroupVisible(R.id.menu_group_search, false);
	        
	        // Any intentAction other than 0 hides search. Under intentAction 0, the info group is
	        // forced visible only at layerNum 2 or less.
	        if( 0 != this.intentAction )
	        	menu.setGroupVisible(R.id.menu_group_search, false);
	        else if(2 >= this.layerNum)
	        	menu.setGroupVisible(R.id.menu_group_info, true);
	            
	        if( !Common.supportMap )
	        	menu.findItem(R.id.map_mode).setVisible(false);
	        
	        // The "isthumbnail" preference defaults to true, so thumbnail mode is checked when
	        // nothing is stored.
	        pref = getPreferences(MODE_PRIVATE);
	        Boolean mode = pref.getBoolean("isthumbnail", true);
	        
	        if(mode)
	        	menu.findItem(R.id.thumbnail_mode).setChecked(true);
	        else
	        	menu.findItem(R.id.list_mode).setChecked(true);
	        
	        // get search view and set listener, then set hint
	        searchview = (CustonSearchView)(menu.findItem(R.id.menu_search).getActionView());
	        searchview.setSubmitButtonEnabled(true);
	        searchview.setQueryHint(getString(R.string.search_hint));
	        searchview.setOnQueryTextListener(this);

		    // On 7-inch tablets, portrait moves view and refresh into the overflow (0,
		    // SHOW_AS_ACTION_NEVER), while landscape keeps them in the bar (2,
		    // SHOW_AS_ACTION_ALWAYS). onConfigurationChanged re-runs this on rotation.
		    if(info.is7inchTablet()){
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					menu.findItem(R.id.menu_view).setShowAsAction(0);
					menu.findItem(R.id.menu_refresh).setShowAsAction(0);
				}
				else
				{
					menu.findItem(R.id.menu_view).setShowAsAction(2);
					menu.findItem(R.id.menu_refresh).setShowAsAction(2);
				}

			}
		}
		else
		{
			// Delete can be pressed only while DeleteItemSum is above zero.
			if( DeleteItemSum > 0 )
				menu.findItem(R.id.menu_delete).setEnabled(true);
			else
				menu.findItem(R.id.menu_delete).setEnabled(false);        
		}
	    
	    return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
        boolean open = false;

        // While loading, false keeps the menu closed. Once loading ends, a null menu simply opens.
        if(!this.isLoading)
        {
        	if(menu == null)
                return true;

            // Map mode is hidden when dsCM reports the server as not updated, or when intentAction
            // is not 0.
            if(!dsCM.isDsUpdated() || 0 != this.intentAction)	
            {
               	//remove map mode menu
            	MenuItem mapMode = menu.findItem(R.id.map_mode);
		        mapMode.setVisible(false);
            } 
            
            open = true;
        }

		return open;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
        switch (item_id) {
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
    			// The total here is album.size(). For example, with 8 items and 3 marked, all 8
    			// become marked and DeleteItemSum becomes 8.
    			if( album.size() != DeleteItemSum)
    			{
    				this.gridAdapter.markAllItem(true);
    				this.listAdapter.markAllItem(true);
    				DeleteItemSum = album.size();
    			}
    		}
    		this.listAdapter.notifyDataSetChanged();
    		this.gridAdapter.notifyDataSetChanged();
    		// Updates the count label and re-prepares the menu, so the delete item follows the new
    		// sum.
    		onItemCheckedStateChanged();
        
    		// The flag flips even when no marks changed.
    		isSelectAll = isSelectAll?false:true;
        	break;
		}
        
		return super.onOptionsItemSelected(item);
	}
	
	public boolean onQueryTextSubmit(String query) {          
        searchview.setIconified(true);
        
        Bundle bundle = new Bundle();
        // Searches from here open a new AlbumTabletActivity with ACTION_SEARCH and the query under
        // SearchManager.QUERY.
        Intent intent = new Intent(Intent.ACTION_SEARCH, null, this, AlbumTabletActivity.class);
        bundle.putString(SearchManager.QUERY, query);
        intent.putExtras(bundle);
        startActivity(intent);
        
        return true;
    }

    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView; only submit acts.
        return false;
    }
    
    public void onParentTitleClick(View view )
    {
        // Tapping the parent title closes this screen, returning to the one below it.
        this.finish();
    }
    
    @Override
    public void setDeleteMode(boolean isSet) 
    {
    	// The parent sets isDeleteMode first; the menu and action bar below depend on it.
    	super.setDeleteMode(isSet);
		invalidateOptionsMenu();
        ActionBar bar = getActionBar();

		if(isDeleteMode)
		{
    		
			View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_deletemode, null);
	        bar.setCustomView(mCustomView, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        // Shows only the custom count view: 16 is DISPLAY_SHOW_CUSTOM, and mask 26 also clears
	        // title (8) and home (2).
	        bar.setDisplayOptions(16, 10 + 16);	
	        tv_count = (TextView)findViewById(R.id.item_count);
	        tv_count.setText(R.string.no_item);
		}
		else
		{
			  // For nested albums under intentAction 0, the parent/current title view is restored.
			  // Options 2 with mask 2 only set DISPLAY_SHOW_HOME, and the custom flag stays on
			  // from delete mode, so the new custom view shows. Otherwise, 10 under mask 26 shows
			  // title and home and hides the custom view.
			  if(0 == intentAction && 1 < layerNum){
		        	View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
			        bar.setCustomView(mCustomView, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        bar.setDisplayOptions(2, 2);
			        
		        	TextView parent = (TextView)findViewById(R.id.parent_title);
		        	TextView title = (TextView)findViewById(R.id.current_title);
		        	parent.setText(this.album.getParent());
		        	title.setText(this.album.getShowTitle());
		        }
			  else
			        bar.setDisplayOptions(10, 26);	
		}
    }
    
    @Override
    protected void onShowMark(boolean show)
    {
    	// Hiding marks first clears every mark and zeroes the count, so no hidden marks carry
    	// over.
    	if(!show)
    	{
    		this.gridAdapter.markAllItem(false);
    		this.listAdapter.markAllItem(false);
            DeleteItemSum = 0;
    	}
    	
    	this.gridAdapter.setMarkable(show);
    	this.gridAdapter.notifyDataSetChanged();
    	this.listAdapter.setMarkable(show);
    	this.listAdapter.notifyDataSetChanged();
    	// Lets the parent react to the new mark state once both adapters are updated.
    	onStateChanged();
    }
    
    @Override
    public void onItemCheckedStateChanged(){
    	invalidateOptionsMenu();
		
		// For example, DeleteItemSum 5 uses the multi_items text with its placeholder replaced by
		// "5".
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

    @Override
    public void onConfigurationChanged(Configuration Config){   
    	super.onConfigurationChanged(Config);	
    	// Only 7-inch tablets rebuild the menu here, because only there the bar layout depends on
    	// orientation.
    	if(info.is7inchTablet())
    		invalidateOptionsMenu();
    }
    
    public void leaveDeleteMode(View view)
    {
    	// The View argument is ignored. setDeleteMode(false) restores the menu and action bar.
    	setDeleteMode(false);
    }
}
