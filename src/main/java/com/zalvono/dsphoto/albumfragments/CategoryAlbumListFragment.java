/*
 * Lists the albums of one category and opens a tapped album in a nested fragment. The click
 * listener is attached to the adapter before super.onCreateView builds the view. A tap stores the
 * album in imAlbum under its map key, then hands mCallbacks a bundle with that key and an action
 * chosen by the album's category type. Map and timeline menu items are hidden on this page.
 */
package com.zalvono.dsphoto.albumfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;

public class CategoryAlbumListFragment extends VirtualAlbumFragment {

	public static Fragment newInstance(Bundle b) {
		Fragment f = new CategoryAlbumListFragment();
		f.setArguments(b);
		return f;
	}

	private int[] menu_visible = {};
	private int[] menu_invisible = {
			R.id.menu_map11,
			R.id.menu_timeline11,
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		recyclerAdapter.setOnAlbumClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag holds the item's position in the album, used as the list
				// index.
				AlbumItem.Album album = (AlbumItem.Album) getAlbum().get((Integer) v.getTag());
				// Stored under the same key that goes into the bundle as albumMapKey, where the
				// next fragment can look it up.
				imAlbum.put(album.getAlbumMapKey(), album);
				Bundle bundle = new Bundle();

				SynologyLog.d(" onClick: " + album.getName() + " , type: " + album.getCategoryType());
				// "album" opens a normal album one layer deeper, while "smart" and "tag" open
				// their own views without a layer. Any other type puts no action in the bundle.
				if (album.getCategoryType().equals("album")) {
					bundle.putString("action", "com.zalvono.cat.dsphoto.ALBUM_VIEW");
					bundle.putInt("layer", layerNum + 1);
				} else if (album.getCategoryType().equals("smart")) {
					bundle.putString("action", "com.zalvono.cat.dsphoto.SMART_ALBUM_VIEW");
				} else if (album.getCategoryType().equals("tag")) {
					bundle.putString("action", "com.zalvono.cat.dsphoto.TAG_ALBUM_VIEW");
				}
				bundle.putString("albumMapKey", album.getAlbumMapKey());
				mCallbacks.nextFragment(CategoryAlbumListFragment.this, bundle);
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public AlbumItem.Album loadContent(int offset, boolean showToast) throws Exception {
		// Loads one page of this category's albums, starting at offset.
		return cm.loadCategoryAlbumList(getAlbum(), offset);
	}

	@Override
	public void onPrepareOptionsMenu(Menu m) {
		super.onPrepareOptionsMenu(m);
		setOptionMenuVisibility(m, menu_visible, menu_invisible);
	}
}
