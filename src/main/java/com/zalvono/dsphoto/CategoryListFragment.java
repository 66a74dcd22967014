/*
 * Lists categories as single-column titles. One TitleAdapter, built over album in onCreate, backs
 * both gvAlbum and lvAlbum, and search text filters it. Content comes from cm.loadCategoryList
 * using only the offset, and each load is flagged as a smart album. Tapping an entry stores that
 * sub-album in imAlbum under its name and asks mCallbacks to open the next layer for it.
 */
package com.zalvono.dsphoto;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.Common.ViewMode;

public class CategoryListFragment extends AlbumFragment {
    private BaseAdapter titleAdapter;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAdapter, onStateChanged and onQueryTextChange all use this adapter, so they expect
        // onCreate to have run first.
        titleAdapter = new TitleAdapter(mActivity, album);
    }

    @Override
    protected void setAlbumDisplayTitle() {
        tvTitle.setVisibility(View.GONE);    
    }

    @Override
    protected void setAdapter() {
        gvAlbum.setAdapter(titleAdapter);
        // lvAlbum is cast to ListView when info.isMobile() and to GridView otherwise; on the grid,
        // a single column stacks the titles like a list.
        if (info.isMobile())
            ((ListView) lvAlbum).setAdapter(titleAdapter);
        else {
            ((GridView) lvAlbum).setAdapter(titleAdapter);
            ((GridView) lvAlbum).setNumColumns(1);
        }
    }
    
    @Override
    protected void onStateChanged() {
        // Forcing LIST_VIEW before super means the base state handling always sees list mode,
        // which is why the view-switch menu item is hidden.
        viewmode = ViewMode.LIST_VIEW;
        super.onStateChanged();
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
        return false;
    }
    
    @Override
    public Album loadContent(int offsetPosition, boolean initload) throws Exception {
        return cm.loadCategoryList(offsetPosition);
    }
    
    @Override
    public void onLoadContentSuccess(Album album) {
        super.onLoadContentSuccess(album);
        this.album.setIsSmartAlbum(true);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Bundle bundle = new Bundle();
        Album subAlbum = (Album) album.get(position);
        // The next fragment finds the sub-album through albumMapKey, so two categories with the
        // same name share one imAlbum entry and the later tap wins.
        imAlbum.put(subAlbum.getName(), subAlbum);
         
        bundle.putString("action", "com.zalvono.cat.dsphoto.CATEGORY_ALBUM_LIST_VIEW");
        bundle.putString("albumMapKey", subAlbum.getName());
        // Each drill-down goes one layer deeper than this fragment.
        bundle.putInt("layer", layerNum+1);
        mCallbacks.nextfragment(this, bundle);
    }
}
