/*
 * Lists the albums held by a tag album. loadContent casts the fragment's album to a TagAlbum and
 * loads its list from the start offset. Tapping an entry stores that child album in imAlbum and
 * asks mCallbacks.nextFragment to open the tag album view for it. Map and timeline menu items are
 * hidden.
 */
package com.zalvono.dsphoto.albumfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;

public class TagAlbumListFragment extends VirtualAlbumFragment
{
    private int[] menu_invisible =
    {
            R.id.menu_map11,
            R.id.menu_timeline11
    };
    private int[] menu_visible =
    {
    };

    public static Fragment newInstance(Bundle passedData)
    {
        Fragment f = new TagAlbumListFragment();
        f.setArguments(passedData);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        recyclerAdapter.setOnAlbumClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlbumItem.Album solidAlbum = getAlbum();
                // The view's tag must be the child's Integer index in the loaded album, or the
                // cast throws.
                AlbumItem.Album album = (AlbumItem.Album) solidAlbum.get((int) v.getTag());
                imAlbum.put(album.getAlbumMapKey(), album);
                Bundle bd = new Bundle();
                // This bundle carries only action and albumMapKey, with no layer number.
                bd.putString("action", "com.zalvono.cat.dsphoto.TAG_ALBUM_VIEW");
                bd.putString("albumMapKey", album.getAlbumMapKey());
                mCallbacks.nextFragment(TagAlbumListFragment.this, bd);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public AlbumItem.Album loadContent(int start, boolean forceRefresh) throws Exception
    {
        // Throws ClassCastException unless the album is a TagAlbum, and forceRefresh is not passed
        // on.
        AlbumItem.TagAlbum tAlbum = (AlbumItem.TagAlbum) getAlbum();
        return cm.loadTagAlbumList(tAlbum, start);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        setOptionMenuVisibility(menu, menu_visible, menu_invisible);
    }
}
