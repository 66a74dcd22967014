/*
 * Shows the content of one locally stored offline album as a grid, and lets the user pick items
 * for deleting or sharing. Taps on sub-albums open a nested fragment one layer deeper. Taps on
 * media open the photo viewer in offline mode. In select mode the same taps toggle each item's
 * mark and keep a running selection count. Deleting runs in the background, then either reloads
 * the album or, once every item is gone, removes the album itself and goes back one fragment.
 */
package com.zalvono.dsphoto.albumfragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.database.OfflineAlbumHandler;
import com.zalvono.dsphoto.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

public class OfflineAlbumFragment extends AbsAlbumFragment {

    /**
     * Menu entries hidden on every options-menu pass by setOptionMenuVisibility; none are forced
     * visible.
     */
    private int[] menu_invisible = { R.id.menu_map11, R.id.menu_timeline11 };
    private int[] menu_visible = new int[] {};

    /**
     * Action mode started for selection, kept so that deletion, sharing and detaching can end it.
     */
    private ActionMode mMode;

    protected OfflineAlbumHandler oah;

    /**
     * True when this fragment shows the offline root album; the root hides select mode in the
     * options menu and hides sharing in the action mode.
     */
    private boolean isOfflineRoot = true;

    public static Fragment newInstance(Bundle arguments) {

        Fragment fragment = new OfflineAlbumFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        recyclerAdapter.setOnAlbumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the tapped item's mark in select mode; otherwise opens the tapped
                // sub-album in a new fragment.
                AlbumItem.Album album = getAlbum();
                int position = (Integer) view.getTag();
                Bundle arguments = new Bundle();
                // Carries the share-link flag on to the next screen, defaulting to true when no
                // arguments or no flag were given.
                boolean linkMode = getArguments() != null ? getArguments().getBoolean("is_share_link", true) : true;
                arguments.putBoolean("is_share_link", linkMode);

                if (getIsSelectMode()) {
                    ImageItem item = album.get(position);

                    // The counter is adjusted from the mark as it is before the toggle, so a
                    // marked item decrements it and an unmarked one increments it.
                    if (item.isMarked()) {
                        setSelectItemSum(getSelectItemSum() - 1);
                    } else {
                        setSelectItemSum(getSelectItemSum() + 1);
                    }
                    item.setMarked(!item.isMarked());
                    notifyDataSetChanged();
                    setTitle();
                } else {
                    AlbumItem.Album nextAlbum = (AlbumItem.Album) album.get(position);
                    // Registers the sub-album under its map key, so the next fragment can look it
                    // up from the key passed in its arguments.
                    imAlbum.put(nextAlbum.getAlbumMapKey(), nextAlbum);

                    arguments.putString("action", "com.zalvono.cat.dsphoto.OFFLINE_ALBUM_VIEW");
                    arguments.putInt("layer", layerNum + 1);
                    arguments.putString("albumMapKey", nextAlbum.getAlbumMapKey());
                    mCallbacks.nextFragment(OfflineAlbumFragment.this, arguments);
                }
            }
        });

        recyclerAdapter.setOnMediaClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same select-mode toggle as for albums; outside select mode it opens the photo
                // viewer at the tapped position.
                AlbumItem.Album album = getAlbum();
                int position = (Integer) view.getTag();
                Bundle arguments = new Bundle();
                boolean linkMode = getArguments() != null ? getArguments().getBoolean("is_share_link", true) : true;
                arguments.putBoolean("is_share_link", linkMode);

                if (getIsSelectMode()) {
                    ImageItem item = album.get(position);

                    if (item.isMarked()) {
                        setSelectItemSum(getSelectItemSum() - 1);
                    } else {
                        setSelectItemSum(getSelectItemSum() + 1);
                    }
                    item.setMarked(!item.isMarked());
                    notifyDataSetChanged();
                    setTitle();
                } else {
                    Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
                    arguments.putString("albumMapKey", album.getAlbumMapKey());
                    arguments.putInt("position", position);
                    // The page count tells the viewer how many pages of this album are already
                    // loaded.
                    arguments.putInt("page", album.getLoadedPages());
                    arguments.putBoolean("offline_mode", true);
                    intent.putExtras(arguments);

                    startActivityForResult(intent, 1);
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The handler is set before the base onCreate runs, so anything the base class does from
        // onCreate already has it.
        oah = OfflineAlbumHandler.getInstance();

        super.onCreate(savedInstanceState);

        // Requires arguments holding an album map key; the root is recognised by its fixed key.
        isOfflineRoot = "__[root_album]__".equals(getArguments().getString("albumMapKey"));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setOptionMenuVisibility(menu, menu_visible, menu_invisible);
        if (isOfflineRoot) {
            MenuItem selectItem  = menu.findItem(R.id.menu_select_mode);
            if (selectItem != null) {
                selectItem.setVisible(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_menu_offline, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        if(mMode != null) {
            mMode.finish();
        }
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the delete and the select entries start the same selection action mode.
        switch (item.getItemId()) {
            case R.id.menu_delete_mode:
            case R.id.menu_select_mode:
                mMode = getActivity().startActionMode(new ActionModeOffline());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public AlbumItem.Album loadContent(int page, boolean refresh) throws Exception {

        // Loads one page of the current album from local storage, using the fragment's current
        // sort type and order.
        return oah.loadAlbumContent(getAlbum(), page, refresh, sortType, sortOrder);
    }

    @Override
    public void onLoadContentSuccess(AlbumItem.Album albumRet) {

        // Merges a loaded page into the displayed album: items are appended rather than replaced
        // and the loaded-page counter rises by one, so after pages 1 and 2 it reads 2. Counts and
        // path are taken from the latest result.
        AlbumItem.Album album = getAlbum();
        album.setSubAlbumCount(albumRet.getSubAlbumCount());
        album.setItemCount(albumRet.getItemCount());
        album.getItems().addAll(albumRet.getItems());
        album.addLoadedPages();
        album.setFullPath(albumRet.getFullPath());
        isLoading = false;

        onStateChanged();
        notifyDataSetChanged();
    }

    @Override
    protected void setTitle() {
        if (getIsSelectMode()) {
            updateSelectModeTitle();
        } else {
            super.setTitle();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Outside select mode, a long press starts the action mode and then clicks the view, so
        // the press goes through the click listener like a tap.
        if (!getIsSelectMode()) {
            mMode = getActivity().startActionMode(new ActionModeOffline());
            view.performClick();
            return true;
        }
        return super.onLongClick(view);
    }

    /**
     * Selection action mode with the offline menu; items other than delete and share are ignored,
     * and all of them return false.
     */
    final private class ActionModeOffline extends AbsAlbumFragment.ActionModeSelect {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            if (isOfflineRoot) {
                MenuItem sharePhotoItem = menu.findItem(R.id.menu_share);
                if (sharePhotoItem != null) {
                    sharePhotoItem.setVisible(false);
                }
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    if (getSelectItemSum() > 0) {
                        // The confirmation dialog appears only when at least one item is marked.
                        createDialog(5).show();
                    }
                    break;
                case R.id.menu_share:
                    if (getSelectItemSum() > 0) {
                        sharePhoto();
                    }
                    break;
            }
            return false;
        }

        @Override
        public int getMenuId() {
            return R.menu.actionmode_offline_menu;
        }
    }

    protected Dialog createDialog(int id) {
        switch (id) {
            case 5:
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // Puts the marked count into the message, so with 3 items marked the placeholder
                // becomes "3".
                String message = getString(R.string.delete_multi_confirm).replace("[__DELETE_COUNT__]", "" + getSelectItemSum());
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.delete)
                        .setMessage(message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                doDeleteItems();
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                return builder.create();

        }

        // Any id other than 5 yields no dialog.
        return null;

    }

    /**
     * Collects the marked items of the current album, ends the action mode
     * and deletes those items from local storage.
     */
    protected void doDeleteItems() {
        AlbumItem.Album album = getAlbum();
        final List<ImageItem> deleteItemList = new ArrayList<ImageItem>();
        for (int i = 0 ; i < album.size() ; i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                deleteItemList.add(item);
            }
        }
        // The action mode is ended before deletion starts, after the marked list has already been
        // collected.
        mMode.finish();
        deleteLocalImages(deleteItemList, album);
    }

    protected void deleteLocalImages(final List<ImageItem> deleteItemList, final AlbumItem.Album album) {
        new AsyncTask<Void, Void, Void>() {
            // A non-cancelable progress dialog stays up from before the background work starts
            // until onPostExecute.
            private ProgressDialog dialog = new ProgressDialog(mActivity);

            @Override
            protected void onPreExecute(){
                dialog.setMessage(getString(R.string.delete_progress));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                oah.deleteLocalImages(deleteItemList, album.getId());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dialog.dismiss();
                // Clears the cached root album so it is reloaded on its next display.
                AlbumItem.Album item = AlbumImageManager.getInstance().get("__[root_album]__");
                if(item != null) {
                    item.clear();
                }

                // Reloads when viewing the root or when some items remain. With 10 items in the
                // album and 3 deleted, 3 < 10, so it refreshes. With all 10 deleted, the album
                // itself is deleted instead.
                if (album.getId().equals("__[root_album]__") || deleteItemList.size() < album.getItemCount()) {
                    refresh();
                } else {
                    deleteCurrentAlbum();
                }
            }

        }.execute();

    }

    protected void deleteCurrentAlbum() {
        ThreadWork dup = new ThreadWork() {

            @Override
            public void onWork() {
                oah.deleteAlbumByID(getAlbum().getId());
            }

            @Override
            public void onComplete() {
                // The album is removed in the background; going back is skipped when the fragment
                // is no longer attached.
                if (!isAdded()) return;
                mCallbacks.backToLastFragment();
            }
        };
        dup.startWork();
    }

    private void sharePhoto() {
        List<ImageItem> items = new ArrayList<ImageItem>();
        AlbumItem.Album album = getAlbum();
        for (int i = 0; i < album.size(); i++) {
            ImageItem item = album.get(i);

            if (item.isMarked()) {
                items.add(item);
            }
        }

        // Passes the marked items and the action mode to the share helper.
        ImageModel.shareOfflinePhoto(items, getActivity(), mMode);
    }
}
