/*
 * Shows the most-recent media list of the kind named by the "mostRecent" argument and opens the
 * photo viewer on a tapped item. loadContent reads that argument into mostRecentType and asks cm
 * for the matching page at the given offset. The click handler forwards that type, the album name,
 * the tapped position and the loaded page count to the viewer. Map and timeline menu items are
 * hidden.
 */
package com.zalvono.dsphoto.albumfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;

public class MostRecentAlbumFragment extends VirtualAlbumFragment {

	public static Fragment newInstance(Bundle b) {
		Fragment f = new MostRecentAlbumFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Set only inside loadContent, so it stays null until the first load has run; the click
	 * handler reads it.
	 */
	private String mostRecentType;

	private int[] menu_visible = {};
	private int[] menu_invisible = {
			R.id.menu_map11
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		recyclerAdapter.setOnMediaClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumItem.Album album = getAlbum();
				Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_MOST_RECENT");
				Bundle bundle = new Bundle();
				bundle.putString("mostRecent", mostRecentType);
				// This viewer receives the album's name under the albumMapKey extra.
				bundle.putString("albumMapKey", album.getName());
				bundle.putInt("position", (Integer) v.getTag());
				// Passes how many pages are loaded so far.
				bundle.putInt("page", album.getLoadedPages());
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

	@Override
	public AlbumItem.Album loadContent(int offset, boolean showToast) throws Exception {
		// Re-read from the arguments on every load, so the type stays whatever the fragment was
		// created with.
		mostRecentType = getArguments().getString("mostRecent");
		return cm.loadMostRecentAlbumContent(mostRecentType, offset);
	}
}
