/*
 * Lets the user pick exactly one media item from a browsable album tree. Marks are shown while the
 * view exists and removed again when it is destroyed. Tapping a sub-album opens it in a new picker
 * fragment. Tapping a media item moves the single mark to it and records its position, which
 * callers read through getIndex together with getMarkedAlbumMapKey.
 */
package com.zalvono.dsphoto.albumfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;

public class PickSingleItemFragment extends VirtualAlbumFragment {

    /**
     * The currently marked item and its position in the album; the index stays -1 until an item is
     * tapped.
     */
    private ImageItem markedItem;
    private int markedIndex = -1;

    public static Fragment newInstance(Bundle arguments) {

        Fragment fragment = new PickSingleItemFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base view is created first so the listeners set below replace the ones the base
        // class installed.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        recyclerAdapter.setOnAlbumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();

                AlbumItem.Album album = getAlbum();
                Bundle arguments = new Bundle();
                AlbumItem.Album nextAlbum = (AlbumItem.Album) album.get(pos);
                imAlbum.put(nextAlbum.getAlbumMapKey(), nextAlbum);
                arguments.putString("albumMapKey", nextAlbum.getAlbumMapKey());
                mCallbacks.nextFragment(PickSingleItemFragment.this, arguments);
            }
        });

        recyclerAdapter.setOnMediaClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumItem.Album album = getAlbum();
                int pos = (Integer) view.getTag();
                ImageItem currentItem = album.get(pos);

                // Unmarks the previous choice before marking the new one, so at most one item
                // carries a mark.
                if (markedItem != null) {
                    markedItem.setMarked(false);
                    markedIndex = -1;
                }
                markedItem = currentItem;
                markedIndex = pos;
                markedItem.setMarked(true);

                notifyDataSetChanged();
            }
        });

        // Show selection marks on the items
        recyclerAdapter.resetToOrigList();
        onShowMark(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Thumbnail view is forced on every resume, whatever view mode was active before.
        viewmode = Common.ViewMode.THUMBNAIL_VIEW;
        setViewType();

    }

    @Override
    public void onDestroyView() {
        // Restore the original list and hide the selection marks
        recyclerAdapter.resetToOrigList();
        onShowMark(false);
        super.onDestroyView();
    }

    @Override
    public AlbumItem.Album loadContent(int page, boolean refresh) throws Exception {

        return cm.loadAlbumContent(getAlbum(), page, refresh, sortType, sortOrder);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops the view-toggle and view entries from the inherited menu.
        super.onCreateOptionsMenu(menu, inflater);

        menu.removeItem(R.id.menu_view_toggle);
        menu.removeItem(R.id.menu_view);
    }

    public String getMarkedAlbumMapKey(){

        // Returns the key of the album being shown, not of the item; with getIndex it locates the
        // picked item inside that album.
        return getAlbum().getAlbumMapKey();
    }

    public int getIndex() {
        return markedIndex;
    }
}
