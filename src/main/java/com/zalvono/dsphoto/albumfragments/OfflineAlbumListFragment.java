/*
 * Lists every offline album instead of the content of a single album. It keeps its parent's click
 * handling, selection and deletion, and changes only what is loaded and how the header looks. Its
 * title view is hidden, and the same map and timeline entries are hidden again after the parent
 * prepares the menu.
 */
package com.zalvono.dsphoto.albumfragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;

public class OfflineAlbumListFragment extends OfflineAlbumFragment {

    private int[] menu_invisible = { R.id.menu_map11, R.id.menu_timeline11 };
    private int[] menu_visible = new int[] {};

    public static Fragment newInstance(Bundle arguments) {

        Fragment fragment = new OfflineAlbumListFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    protected void setAlbumDisplayTitle() {
        tvTitle.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setOptionMenuVisibility(menu, menu_visible, menu_invisible);
    }

    @Override
    public AlbumItem.Album loadContent(int page, boolean refresh) throws Exception {

        // Fetches a page of the album list instead of one album's items.
        return oah.loadAlbumList(page, refresh, false);
    }

}
