/*
 * Shows a category list as an album page. Entries are loaded page by page through
 * cm.loadCategoryList and shown through one TitleAdapter that both the grid and the list view use.
 * Search text filters that adapter, and tapping an entry opens it as a sub-album in the next
 * fragment. The class only overrides parent-fragment hooks, forcing list mode and hiding the
 * view-mode menu item.
 */
package com.zalvono.dsphoto.albumfragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ListView;

import android.view.Menu;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.TitleAdapter;

public class CategoryListFragment extends VirtualAlbumFragment {

	private BaseAdapter titleAdapter;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CategoryListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built once over the inherited album, so later content changes reach the
		// screen only through notifyDataSetChanged below.
		titleAdapter = new TitleAdapter(mActivity,album);
	}


	@Override
	protected void setAlbumDisplayTitle(){
		tvTitle.setVisibility(View.GONE);
	}
	
	@Override
	protected void setAdapter() {
		gvAlbum.setAdapter(titleAdapter);
		// On large screens lvAlbum is a GridView, held to one column so it reads as a list;
		// otherwise it is a plain ListView.
		if (isLargeScreen) {
			((GridView) lvAlbum).setAdapter(titleAdapter);
			((GridView) lvAlbum).setNumColumns(1);
		} else {
			((ListView) lvAlbum).setAdapter(titleAdapter);
		}
	}

	@Override
	protected void onStateChanged() {
		// Forces list mode before the parent reacts, so any other stored view mode is ignored for
		// categories.
		viewmode = Common.ViewMode.LIST_VIEW;
		super.onStateChanged();
	}
	
	@Override
	protected void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		titleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.menu_view).setVisible(false);
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		((Filterable) titleAdapter).getFilter().filter(newText);
		// Filtering runs asynchronously inside the adapter's Filter; returning false leaves the
		// event to default handling.
		return false;
	}
	
	@Override
	public AlbumItem.Album loadContent(int requestPage,boolean isRefresh) throws Exception {
		return cm.loadCategoryList(requestPage);
	}

	@Override
	public void onLoadContentSuccess(AlbumItem.Album albumRet){
		super.onLoadContentSuccess(albumRet);
		// Runs after the parent has taken the result, marking the loaded album as smart.
		album.setIsSmartAlbum(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Bundle bundle = new Bundle();
		AlbumItem.Album subAlbum =(AlbumItem.Album) album.get(position);
		// The sub-album is stored under its name, and the same name goes out as albumMapKey so the
		// next fragment can find it; layer is one deeper than this fragment.
		imAlbum.put(subAlbum.getName(), subAlbum);
		bundle.putString(
				"action", "com.zalvono.cat.dsphoto.CATEGORY_ALBUM_LIST_VIEW");
		bundle.putString("albumMapKey",subAlbum.getName());
		bundle.putInt("layer", (layerNum+1));
		mCallbacks.nextFragment(this, bundle);
	}
}
