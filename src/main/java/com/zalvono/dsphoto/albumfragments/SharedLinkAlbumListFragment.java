/*
 * Lists the shared link albums in two header sections and lets the user open, share or delete
 * them. It reuses the parent's selection flow but registers an album click listener: in select
 * mode it toggles marks and enables the share action only for a shareable selection. Outside
 * select mode it stores the tapped album in imAlbum and asks mCallbacks for a
 * SHARE_LINK_ALBUM_VIEW fragment one layer deeper. updateUI computes the headers and
 * mSharedAlbumSinglePos from the whole list, once in onCreateView and again after each loaded
 * page. Delete removes the marked shares and refreshes; share shows the links of marked valid
 * albums.
 */
package com.zalvono.dsphoto.albumfragments;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ShareLinkItem;
import com.zalvono.dsphoto.publicsharing.ShowShareLinksFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SharedLinkAlbumListFragment extends SharedLinkAlbumFragment {

    /**
     * Index of the "sharedalbum_single" entry. It is -1 when no such entry precedes the first
     * album shared by others.
     */
    private int mSharedAlbumSinglePos = -1;

    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new SharedLinkAlbumListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Section headers depend on the first album shared by others. If that album is at index 3,
     * headers go at positions 0 and 4. With no such album, the headers are cleared. Every entry scanned
     * must have a non-null id.
     */
    private void updateUI(AlbumItem.Album result) {
        // Split the list into own shared albums and albums shared by others, each with a header.
        List<ImageItem> albumList = result.getItems();
        // Stays -1 when no album shared by others is found, which clears the headers.
        int headerpos = -1;
        // Reset on each call so a stale index from an earlier list is never used.
        mSharedAlbumSinglePos = -1;
        // The scan stops at the first album shared by others, so a "sharedalbum_single" entry
        // after it leaves the index at -1.
        for (int i=0; i< albumList.size(); i++) {
            AlbumItem.Album album = (AlbumItem.Album)albumList.get(i);
            if (album.getId().equals("sharedalbum_single")) {
                mSharedAlbumSinglePos = i;
            }
            if (album.getIsPublicSharedAlbum()) {
                headerpos = i;
                break;
            }
        }
        if (headerpos != -1) {
            List<Header> headers = new ArrayList<>();
            headers.add(new Header(0, getString(R.string.str_public_share_albums)));
            // The second header is placed one past the index of the first album shared by others.
            headerpos++;
            headers.add(new Header(headerpos, getString(R.string.str_public_share_single_albums)));
            recyclerAdapter.setHeaders(headers);
        } else {
            // An empty list removes any headers from an earlier call.
            recyclerAdapter.setHeaders(new ArrayList<Header>());
        }
    }

    @Override
    protected void setAlbumDisplayTitle() {
        // The title view is hidden for this list.
        tvTitle.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerAdapter.setOnAlbumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view tag holds the tapped album's position in the list.
                int position = (int) view.getTag();
                AlbumItem.Album curAlbum = getAlbum();

                if ( getIsSelectMode() ) {
                    ImageItem ii = curAlbum.get(position);
                    // The count is adjusted from the mark before it flips, as in the parent's
                    // photo listener.
                    if (ii.isMarked()){
                        setSelectItemSum(getSelectItemSum() - 1);
                    } else {
                        setSelectItemSum(getSelectItemSum() + 1);
                    }
                    ii.setMarked(!ii.isMarked());

                    // If the only marked album is not valid, menu_share should be disabled.
                    boolean share_enable = true;
                    List<ImageItem> markedAlbums = curAlbum.getMarkedItems();
                    // Status is only checked for a single marked album; with several marked,
                    // invalid ones are left out later by doShareAlbums.
                    if (markedAlbums.size() == 1) {
                        AlbumItem.Album album = (AlbumItem.Album)markedAlbums.get(0);
                        if (!album.getPublicShareStatus().equals("valid")) {
                            share_enable = false;
                        }
                    }
                    // If the marked album includes album/single album together,
                    // the share menu item should be disabled.
                    if (mSharedAlbumSinglePos >= 0) {
                        // Relies on the index from the last updateUI, taken from the same merged
                        // list.
                        AlbumItem.Album single = (AlbumItem.Album) curAlbum.get(mSharedAlbumSinglePos);
                        if (single.isMarked()) {
                            share_enable = false;
                        }
                    }

                    if (share_enable) {
                        // Alpha 255 shows the share icon fully; 64 dims it to match the disabled
                        // state.
                        mMode.getMenu().findItem(R.id.menu_share).setEnabled(true).getIcon().setAlpha(255);
                    } else {
                        mMode.getMenu().findItem(R.id.menu_share).setEnabled(false).getIcon().setAlpha(64);
                    }

                    notifyDataSetChanged();
                    setTitle();
                } else {
                    Bundle args = new Bundle();
                    // Only album entries open a deeper fragment; taps on other item types do
                    // nothing here.
                    if (AlbumItem.ItemType.ALBUM == curAlbum.get(position).getItemType()) {
                        AlbumItem.Album nextAlbum = (AlbumItem.Album) curAlbum.get(position);
                        // The album is stored under its map key, the same key passed in args, so
                        // the next fragment can find it.
                        imAlbum.put(nextAlbum.getAlbumMapKey(), nextAlbum);
                        args.putString("action", "com.zalvono.cat.dsphoto.SHARE_LINK_ALBUM_VIEW");
                        args.putString("albumMapKey", nextAlbum.getAlbumMapKey());
                        // The new fragment sits one layer below this one.
                        args.putInt("layer", layerNum+1);
                        mCallbacks.nextFragment(SharedLinkAlbumListFragment.this, args);
                    }
                }
            }
        });
        // Headers are computed from the album already held before the base class builds the view.
        AlbumItem.Album imAlbum = getAlbum();
        updateUI(imAlbum);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public AlbumItem.Album loadContent(int page, boolean recurse) throws Exception {
        // Loads the list of shared albums by page; the current album is not passed.
        return cm.loadSharedAlbumList(page);
    }

    @Override
    public void onLoadContentSuccess(final AlbumItem.Album result) {
        super.onLoadContentSuccess(result);
        // Headers and the single-entry index are taken from the whole merged list, so a later
        // page neither clears nor shifts those of the first.
        updateUI(getAlbum());
        // Redraws so the recomputed headers appear.
        notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Editing a single share's link is never offered from the list.
        menu.findItem(R.id.menu_edit_share).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.menu_select_mode:
                setActionMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onLongClick(View v) {
        if (!getIsSelectMode()) {
            setActionMode();
            v.performClick();
            return true;
        }
        return super.onLongClick(v);
    }

    /**
     * Replaces the parent's action mode, so every start of select mode here uses
     * ActionModeListShare.
     */
    protected void setActionMode() {
        mMode = getActivity().startActionMode(new ActionModeListShare());
    }

    /**
     * Builds a ShareLinkItem from each marked album whose status is "valid", shows the links
     * dialog, then ends select mode. An empty list still opens the dialog.
     */
    public void doShareAlbums() {
        List<ShareLinkItem> shareItemList = new ArrayList<>();

        AlbumItem.Album imAlbum = getAlbum();
        for (int i = 0; i< imAlbum.size(); i++) {
            AlbumItem.Album ii = (AlbumItem.Album)imAlbum.get(i);
            if ( ii.isMarked() ) {
                if (ii.getPublicShareStatus().equals("valid")) {
                    ShareLinkItem item = new ShareLinkItem();
                    item.setName(ii.getName());
                    item.setId(ii.getId());
                    item.setLinkUrl(ii.getPublicShareUrl());
                    item.setShareStatus(ii.getPublicShareStatus());
                    shareItemList.add(item);
                }
            }
        }

        Bundle args = new Bundle();
        args.putSerializable(ShowShareLinksFragment.KEY_LINK_LIST, (Serializable) shareItemList);
        ShowShareLinksFragment.newInstance(args).show(getChildFragmentManager(), null);

        mMode.finish();
    }

    /**
     * Deletes every marked share in one background call, then reloads the list. The parent's
     * delete confirmation dialog calls this version.
     */
    public void doDeleteItems() {
        final AlbumItem.Album imAlbum = getAlbum();
        final List<String> itemList = new ArrayList<>();
        for (int i = 0; i< imAlbum.size(); i++) {
            ImageItem ii = imAlbum.get(i);
            if ( ii.isMarked() ) {
                itemList.add(ii.getId());
            }
        }

        // The marked ids are joined with commas, e.g. "s1,s2".
        final String idList = StringUtils.join(itemList, ",");
        mMode.finish();

        ThreadWork deleteTask = new ThreadWork()
        {
            @Override
            public void onWork() {
                cm.deletePublicSharing(idList);
            }

            @Override
            public void onComplete() {
                // Always refreshes, unlike the parent, which may drop the whole album instead.
                refresh();
                super.onComplete();
            }
        };

        deleteTask.setProgressDialog(getProgressDialog(ProgressMessageType.DELETE));
        deleteTask.startWork();
    }

    /**
     * Action mode for the list of shared albums, with delete and share actions.
     */
    private final class ActionModeListShare extends ActionModeSelect {

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            super.onDestroyActionMode(actionMode);
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            int id = menuItem.getItemId();
            switch (id) {
                case R.id.menu_delete:
                    if (getSelectItemSum() > 0) {
                        // Reuses the parent's delete confirmation, whose yes button calls this
                        // class's doDeleteItems.
                        createDialog(5).show();
                    }
                    break;
                case R.id.menu_share:
                    if (getSelectItemSum() > 0) {
                        doShareAlbums();
                    }
                    break;
            }
            return false;
        }

        @Override
        public int getMenuId() {
            // Menu resource with the list's delete and share items.
            return R.menu.actionmode_shared_list_menu;
        }
    }

    @Override
    protected boolean isSupportFastScroll() {
        // Fast scroll is turned off for this list.
        return false;
    }
}
