/*
 * Shows the top-level album list with the title hidden, loading it through cm.loadAlbumList. After
 * each successful load it copies the manager and uploadable flags onto the fragment's album, and
 * onPrepareOptionsMenu reads the uploadable flag when cm reports a web API.
 */
package com.zalvono.dsphoto;

import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.zalvono.dsphoto.AlbumItem.Album;

public class AlbumListFragment extends AlbumFragment {

    @Override
    protected void setAlbumDisplayTitle() {
        tvTitle.setVisibility(View.GONE);
        
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean isShowAdd;
        // With a web API the add item follows the album's uploadable flag, set in
        // onLoadContentSuccess; without one it follows cm.isAdmin().
        if(cm.isHaveWebApi())
            isShowAdd = album.isUploadable();
        else
            isShowAdd = cm.isAdmin();
        
        if (!isShowAdd)
            menu.findItem(R.id.menu_add).setVisible(false);
        
        if(!cm.isSupportDelete())
            menu.findItem(R.id.menu_delete_mode).setVisible(false);
        
        // hide up right option
        menu.findItem(R.id.menu_info).setVisible(false);
        menu.findItem(R.id.menu_upload).setVisible(false);
        menu.findItem(R.id.map_mode).setVisible(false);
    }

    @Override
    public Album loadContent(int offsetPosition, boolean initload) throws Exception {
        return cm.loadAlbumList(offsetPosition, initload, false);
    }
    
    @Override
    public void onLoadContentSuccess(Album album) {
        super.onLoadContentSuccess(album);
        // Both flags are copied from the loaded album after super has run.
        this.album.setIsManager(album.isManager());
        this.album.setIsUploadable(album.isUploadable());
    }
}
