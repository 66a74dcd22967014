/*
 * Shows a group of media that is already in memory and opens the photo viewer on a tapped item.
 * doLoadAlbumContent is overridden to do nothing, and loadContent returns a fresh empty album, so
 * this fragment fetches no content from the server. On create it sets the action bar title to the
 * albums string, and the map and timeline menu items are hidden.
 */
package com.zalvono.dsphoto.albumfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;

public class GpsGroupAlbumFragment extends VirtualAlbumFragment {

	public static Fragment newInstance(Bundle b) {
		Fragment f = new GpsGroupAlbumFragment();
		f.setArguments(b);
		return f;
	}

	private int[] menu_visible = {};
	private int[] menu_invisible = {
			R.id.menu_map11,
	};

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Assumes the host is an AppCompatActivity; the title is set only when that activity has a
		// support action bar.
		ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
		if (ab != null) ab.setTitle(R.string.albums);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		recyclerAdapter.setOnMediaClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
				Bundle bundle = new Bundle();
				// The viewer gets this fragment's own albumMapKey argument, so it opens the same
				// in-memory album.
				bundle.putString("albumMapKey", getArguments().getString("albumMapKey"));
				bundle.putInt("position", (Integer) v.getTag());
				// Passes the count of pages already loaded. Together with enable_load_more false,
				// the viewer shows only the items already present.
				bundle.putInt("page", getAlbum().getLoadedPages());
				bundle.putBoolean("enable_load_more", false);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPrepareOptionsMenu(Menu m) {
		super.onPrepareOptionsMenu(m);

		setOptionMenuVisibility(m, menu_visible, menu_invisible);
		m.findItem(R.id.menu_timeline11).setVisible(false);
	}

    /**
     * Left empty so opening this fragment starts no content load.
     */
    @Override
    protected void doLoadAlbumContent(final boolean showToast) {
    }

	@Override
	public AlbumItem.Album loadContent(int offset, boolean showToast) throws Exception {
		// Returns a new empty album without contacting the server.
		AlbumItem.Album album = new AlbumItem.Album();
		return album;
	}
}
