/*
 * Top-level album list page: loads the root album list from cm and fits the options menu to what
 * the account may do. After each load the manage and upload flags from the result are copied onto
 * this fragment's album and the menu is invalidated. onPrepareOptionsMenu then runs again with the
 * new flags.
 */
package com.zalvono.dsphoto.albumfragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;

public class AlbumListFragment extends RealAlbumFragment {

	public static Fragment newInstance(Bundle b) {
		Fragment f = new AlbumListFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Both empty, so setOptionMenuVisibility changes nothing here; every visibility rule for this
	 * page is applied directly in onPrepareOptionsMenu.
	 */
	private int[] menu_visible = {};
	private int[] menu_invisible = {};

	@Override
	protected void setAlbumDisplayTitle() {
        tvTitle.setVisibility(View.GONE);
	}

	@Override
	public void onPrepareOptionsMenu(Menu m) {
		super.onPrepareOptionsMenu(m);

		boolean isUploadable = false;
		// With the web API, the album's upload flag decides and the upload item stays. Without it,
		// admin status decides and the upload item is always hidden.
		if (cm.isHaveWebApi()) {
			isUploadable = getAlbum().isUploadable();
		} else {
			isUploadable = cm.isAdmin();
			m.findItem(R.id.menu_upload).setVisible(false);
		}

		// The add item is hidden whenever uploading is not allowed, under either branch above.
		if (!isUploadable) {
			m.findItem(R.id.menu_add).setVisible(false);
		}

		if (!Common.supportMap) {
			m.findItem(R.id.menu_map11).setVisible(false);
		}

		MenuItem mi = m.findItem(R.id.menu_info);
		mi.setVisible(false);

		setOptionMenuVisibility(m, menu_visible, menu_invisible);
	}

	@Override
	public AlbumItem.Album loadContent(int offset, boolean showToast) throws Exception {
		// SDK load album list
		return cm.loadAlbumList(offset, showToast, false);
	}

	@Override
	public void onLoadContentSuccess(AlbumItem.Album retAlbum) {
		// Only the permission flags are copied onto the fragment's album, which
		// onPrepareOptionsMenu reads through getAlbum().
		AlbumItem.Album album = getAlbum();
		album.setIsManager(retAlbum.isManager());
		album.setIsUploadable(retAlbum.isUploadable());

		super.onLoadContentSuccess(retAlbum);
		// Forces onPrepareOptionsMenu to run again so the add and upload items reflect the freshly
		// loaded flags.
		mActivity.supportInvalidateOptionsMenu();
	}
}
