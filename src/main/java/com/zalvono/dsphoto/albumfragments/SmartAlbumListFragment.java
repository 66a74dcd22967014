/*
 * Shows the smart album list as one layer of album browsing. Content comes from
 * cm.loadSmartAlbumList, and each loaded result marks the fragment's album as smart. Tapping an
 * entry builds a Bundle that names the next screen's action and passes it to
 * mCallbacks.nextFragment.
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

public class SmartAlbumListFragment extends VirtualAlbumFragment
{
    /**
     * Ids of menu items hidden on this screen. menu_visible is empty, so setOptionMenuVisibility
     * turns nothing on here.
     */
    private int[] menu_invisible =
    {
            R.id.menu_map11,
            R.id.menu_timeline11
    };
    private int[] menu_visible =
    {
    };

    @Override
    protected void setAlbumDisplayTitle()
    {
        // The title view is hidden rather than filled in, so no album title shows above this list.
        tvTitle.setVisibility(View.GONE);
    }

    public static Fragment newInstance(Bundle passedData)
    {
        SmartAlbumListFragment f = new SmartAlbumListFragment();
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
                AlbumItem.Album album = getAlbum();
                Bundle bd = new Bundle();
                // The tapped view's tag must be an Integer index into the loaded album, or the
                // unboxing cast throws ClassCastException.
                AlbumItem.Album mAlbumToDetail = (AlbumItem.Album) album.get((int) v.getTag());
                // The tapped album is stored in imAlbum under the same key that goes into the
                // bundle as albumMapKey.
                imAlbum.put(mAlbumToDetail.getAlbumMapKey(), mAlbumToDetail);

                // Most-recent albums are told apart by title. Photos and videos share one action
                // and differ only in the mostRecent extra. A title matching neither string sets no
                // action, so the bundle holds only albumMapKey and layer.
                if(mAlbumToDetail.isMostRecent())
                {
                    String title = mAlbumToDetail.getTitle();
                    if(title.equals(getString(R.string.most_recent_photos)))
                    {
                        bd.putString("action", "com.zalvono.cat.dsphoto.ALBUM_MOST_RECENT");
                        bd.putString("mostRecent", "photo");
                    }
                    else if(title.equals(getString(R.string.most_recent_videos)))
                    {
                        bd.putString("action", "com.zalvono.cat.dsphoto.ALBUM_MOST_RECENT");
                        bd.putString("mostRecent", "video");
                    }
                }
                else if(mAlbumToDetail instanceof AlbumItem.TagAlbum)
                {
                    bd.putString("action", "com.zalvono.cat.dsphoto.TAG_ALBUM_LIST_VIEW");
                }
                else
                {
                    bd.putString("action", "com.zalvono.cat.dsphoto.SMART_ALBUM_VIEW");
                }
                bd.putString("albumMapKey", mAlbumToDetail.getAlbumMapKey());
                // Each step deeper adds one to the layer, so a click on layer 1 opens layer 2.
                bd.putInt("layer", layerNum + 1);
                mCallbacks.nextFragment(SmartAlbumListFragment.this, bd);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public AlbumItem.Album loadContent(int start, boolean forceRefresh) throws Exception
    {
        return cm.loadSmartAlbumList(start, forceRefresh);
    }

    @Override
    public void onLoadContentSuccess(AlbumItem.Album albumRet)
    {
        // The flag is set on the current album before the superclass handles the result.
        getAlbum().setIsSmartAlbum(true);
        super.onLoadContentSuccess(albumRet);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        setOptionMenuVisibility(menu, menu_visible, menu_invisible);
    }
}
