/*
 * Shows the media inside one tag album. loadContent loads items from the given start offset.
 * Tapping an item registers the album in AlbumImageManager and starts the photo view activity with
 * that album's key and the tapped position. The map menu item is hidden after the superclass
 * prepares the menu.
 */
package com.zalvono.dsphoto.albumfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;

public class TagAlbumFragment extends VirtualAlbumFragment
{
    private int[] menu_visible =
    {
    };
    private int[] menu_invisible =
    {
            R.id.menu_map11
    };

    public static Fragment newInstance(Bundle passedData)
    {
        Fragment f = new TagAlbumFragment();
        f.setArguments(passedData);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        recyclerAdapter.setOnMediaClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlbumItem.Album album = getAlbum();
                // The album is registered before the intent is sent, under the same key passed as
                // albumMapKey.
                AlbumImageManager.getInstance().put(album.getAlbumMapKey(), album);

                Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
                Bundle b = new Bundle();
                b.putString("albumMapKey", album.getAlbumMapKey());
                // position is the tapped item's Integer tag and page is the number of pages loaded
                // so far. tagId is copied from this fragment's arguments, which must be set or
                // getArguments() returns null.
                b.putInt("position", (int) v.getTag());
                b.putInt("page", album.getLoadedPages());
                b.putString("tagId", getArguments().getString("tagId"));
                intent.putExtras(b);
                // Request code 1 identifies this launch when its result returns.
                startActivityForResult(intent, 1);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public AlbumItem.Album loadContent(int start, boolean forceRefresh) throws Exception
    {
        // Throws ClassCastException unless the album is a TagAlbum. Only start is passed on, and
        // forceRefresh is not used.
        AlbumItem.TagAlbum tAlbum = (AlbumItem.TagAlbum) getAlbum();
        return cm.loadTagAlbumContent(tAlbum, start);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        setOptionMenuVisibility(menu, menu_visible, menu_invisible);
    }
}
