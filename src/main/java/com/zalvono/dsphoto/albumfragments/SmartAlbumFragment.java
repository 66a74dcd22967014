/*
 * Shows the contents of a smart album. Pages come from cm.loadSmartAlbumContent with the recurse
 * flag passed through. Tapping any media item opens the photo viewer at that item's position, and
 * the options menu hides the map item.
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

public class SmartAlbumFragment extends VirtualAlbumFragment {

    private int[] menu_visible = new int[]{
    };
    private int[] menu_invisible = new int[]{
            R.id.menu_map11,
    };

    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new SmartAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no select-mode branch: every tap opens the viewer with the album key, tapped
        // position and loaded page count.
        recyclerAdapter.setOnMediaClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
                Bundle args = new Bundle();
                args.putString("albumMapKey", getAlbum().getAlbumMapKey());
                // The view tag holds the adapter position and is unboxed from Integer.
                args.putInt("position", (Integer)view.getTag());
                args.putInt("page", getAlbum().getLoadedPages());
                intent.putExtras(args);
                startActivityForResult(intent, 1);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public AlbumItem.Album loadContent(int page, boolean recurse) throws Exception {
        return cm.loadSmartAlbumContent(getAlbum(), page, recurse);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the map item is hidden; the visible list is empty.
        setOptionMenuVisibility(menu, menu_visible, menu_invisible);
    }
}
