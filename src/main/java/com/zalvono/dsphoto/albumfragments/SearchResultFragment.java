/*
 * Shows search results for a query passed in the arguments, loaded either from offline storage or
 * through cm, depending on the search mode. The mode is fixed in onCreate and decides which source
 * loadContent uses for each page. Tapping an album result opens it as a normal album view one
 * layer deeper. Tapping a media result opens the search-result photo viewer with the query, so the
 * viewer can continue the same search.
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
import com.zalvono.dsphoto.database.OfflineAlbumHandler;

public class SearchResultFragment extends VirtualAlbumFragment {

    private int[] menu_visible = new int[0];
    private int[] menu_invisible = new int[] {R.id.menu_map11, R.id.menu_timeline11};
    /**
     * Only set for offline searches; online searches leave it null and go through cm.
     */
    private OfflineAlbumHandler oah;
    private String query;
    /**
     * Holds the query unchanged; it is the value passed to both search loaders.
     */
    private String queryEncoded;
    private boolean isOfflineSearch;


    public static Fragment newInstance(Bundle arguments) {

        Fragment fragment = new SearchResultFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shows a searching title until setAlbumDisplayTitle replaces it with the query title.
        mActivity.setTitle(R.string.searching);

        Bundle arguments = getArguments();

        query = arguments.getString("query");
        queryEncoded = query;

        // Any search mode other than the offline value selects the online source.
        isOfflineSearch = "offline_search".equals(arguments.getString("search_mode"));
        if (isOfflineSearch) {
            oah = OfflineAlbumHandler.getInstance();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The loading text is replaced after the base view exists, since tvLoading comes from it.
        tvLoading.setText(R.string.searching);

        recyclerAdapter.setOnAlbumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();

                Bundle arguments = new Bundle();
                AlbumItem.Album nextAlbum = (AlbumItem.Album) getAlbum().get(pos);
                imAlbum.put(nextAlbum.getAlbumMapKey(), nextAlbum);
                arguments.putString("action", "com.zalvono.cat.dsphoto.ALBUM_VIEW");
                arguments.putInt("layer", layerNum + 1);
                arguments.putString("albumMapKey", nextAlbum.getAlbumMapKey());
                mCallbacks.nextFragment(SearchResultFragment.this, arguments);
            }
        });

        recyclerAdapter.setOnMediaClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumItem.Album album = getAlbum();
                Bundle arguments = new Bundle();
                // Besides the album key, position and loaded-page count, the viewer gets the query
                // itself.
                Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_SEARCH_RESULT");
                arguments.putString("query", query);
                arguments.putString("albumMapKey", album.getAlbumMapKey());
                arguments.putInt("position", (Integer) view.getTag());
                arguments.putInt("page", album.getLoadedPages());
                intent.putExtras(arguments);
                startActivityForResult(intent, 1);
            }
        });


        return rootView;
    }

    @Override
    protected void setAlbumDisplayTitle() {

        // Quotes the query into the template, so the query cat replaces the placeholder with
        // "cat", quotes included. The same title goes to the activity and the album.
        String title = getString(R.string.search_page_title).replace("[__SEARCH_QUERY__]", "\"" + query + "\"");
        mActivity.setTitle(title);
        getAlbum().setTitle(title);

        tvTitle.setVisibility(View.GONE);
    }

    @Override
    public AlbumItem.Album loadContent(int page, boolean refresh) throws Exception {
        if (isOfflineSearch) {
            // Each page comes from the source chosen in onCreate.
            return oah.loadSearchResult(queryEncoded, page);
        } else {
            return cm.loadSearchResult(queryEncoded, page);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setOptionMenuVisibility(menu, menu_visible, menu_invisible);
    }
}
