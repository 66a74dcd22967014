/*
 * Lists smart albums and, in delete mode, toggles marks on items instead of opening them. The list
 * comes from cm.loadSmartAlbumList and is flagged as smart after each load. Outside delete mode,
 * tapping an album stores it in imAlbum under its name and hands mCallbacks.nextfragment a bundle.
 * The bundle's action depends on the album: most-recent photos or videos, a tag album, or any
 * other smart album.
 */
package com.zalvono.dsphoto;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.TagAlbum;

public class SmartAlbumListFragment extends AlbumFragment {

    @Override
    protected void setAlbumDisplayTitle() {
        tvTitle.setVisibility(View.GONE);
    }
    
    @Override
    public Album loadContent(int offsetPosition, boolean initload) throws Exception {
        return cm.loadSmartAlbumList(offsetPosition, initload);
    }

    @Override
    public void onLoadContentSuccess(Album album) {
        super.onLoadContentSuccess(album);
        this.album.setIsSmartAlbum(true);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Bundle bundle = new Bundle();
        
        if (isDeleteMode) {
            ImageItem item = this.album.get(position);
            // DeleteItemSum is adjusted before the mark flips, so it reads the old state: with two
            // items marked, tapping a marked one drops the count to one and unmarks it.
            if (item.isMarked())
                DeleteItemSum--;
            else
                DeleteItemSum++;

            item.setMarked(!item.isMarked());
            // Both grid and list adapters are refreshed so whichever view is shown redraws the new
            // mark.
            gridAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged(); 

            // The title is refreshed after DeleteItemSum changes.
            setTitle();
        } else {
            // Outside delete mode, taps on items that are not albums do nothing.
            if (AlbumItem.ItemType.ALBUM == this.album.get(position).getItemType()) {
                Album subAlbum = (Album) this.album.get(position);
                imAlbum.put(subAlbum.getName(), subAlbum);
                if (subAlbum.isMostRecent()) {
                    String title = subAlbum.getTitle();
                    // Photo or video is chosen by matching the title exactly against the localized
                    // strings.
                    if (title.equals(getString(R.string.most_recent_photos))) {
                        bundle.putString("action", "com.zalvono.cat.dsphoto.ALBUM_MOST_RECENT");
                        bundle.putString("mostRecent", "photo");
                    } else if (title.equals(getString(R.string.most_recent_videos))) {
                            bundle.putString("action", "com.zalvono.cat.dsphoto.ALBUM_MOST_RECENT");
                            bundle.putString("mostRecent", "video");
                    }
                } else if (subAlbum instanceof TagAlbum) 
                        bundle.putString("action", "com.zalvono.cat.dsphoto.TAG_ALBUM_LIST_VIEW");
                    else
                        bundle.putString("action", "com.zalvono.cat.dsphoto.SMART_ALBUM_VIEW");
            
                // These keys are added on every album branch, whichever action was chosen.
                bundle.putString("albumMapKey", subAlbum.getName());
                bundle.putInt("layer", layerNum+1);
                mCallbacks.nextfragment(this, bundle);
            }
        }
    }
}
