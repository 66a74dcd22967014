/*
 * Shows the photos of one shared link album and lets the user select, tag or delete them, or edit
 * the link itself. Pages come from cm.loadSharedAlbumContent. Tapping a photo either toggles its
 * mark in select mode or stores the album in AlbumImageManager and opens the photo viewer. Select
 * mode runs through ActionModeShare: delete goes through the confirmation dialog from
 * createDialog(5) to doDeleteItems, and tag opens EditTagFragment. A delete either refreshes or,
 * when no items remain, removes the whole share and returns to the previous fragment. Edit share
 * fetches the link info in the background and opens PublicShareLinkFragment.
 */
package com.zalvono.dsphoto.albumfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.zalvono.SynologyLog;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ShareLinkItem;
import com.zalvono.dsphoto.publicsharing.PublicShareLinkFragment;
import com.zalvono.dsphoto.tag.EditTagFragment;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.dsphoto.util.ToastHelper;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class SharedLinkAlbumFragment extends VirtualAlbumFragment {

    /**
     * Action mode started by setActionMode. doEditTags and doDeleteItems call finish on it without
     * a null check, so they must only run while select mode has been started.
     */
    protected ActionMode mMode;
    /**
     * Passed with menu_invisible to setOptionMenuVisibility on every menu preparation; nothing is
     * forced visible, while the map and timeline items are hidden.
     */
    private int[] menu_visible = new int[]{
    };
    private int[] menu_invisible = new int[]{
            R.id.menu_map11,
            R.id.menu_timeline11,
    };

    /**
     * Subscription of the latest getShareInfo request. It is disposed before a new request starts
     * and in onDetach, so a late result cannot open a dialog on a detached fragment.
     */
    Disposable mGetShareInfoDisposable;

    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new SharedLinkAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // if have no data in the album manager, refresh every time.
        String albumMapKey = getArguments().getString("albumMapKey");
        // The albumMapKey argument wins; without it the current album's own key is used for the
        // cache lookup.
        if ( albumMapKey == null )
            albumMapKey = getAlbum().getAlbumMapKey();
        AlbumItem.Album cachedAlbum = AlbumImageManager.getInstance().get(albumMapKey);
        // Refreshes only when the cache holds no album or an empty one and no load is running, so
        // returning from the viewer keeps pages already loaded.
        if ( (cachedAlbum == null || cachedAlbum.size() == 0) && isLoading == false )
            refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the adapter already has this listener when the base
        // class builds the view.
        recyclerAdapter.setOnMediaClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumItem.Album curAlbum = getAlbum();
                // The view tag holds the adapter position of the tapped item.
                int position = (int) view.getTag();

                if ( getIsSelectMode() ) {
                    ImageItem ii = curAlbum.get(position);
                    // The count is adjusted from the mark before it flips: tapping a marked item
                    // with 3 selected gives 2, then clears the mark.
                    if ( ii.isMarked() )
                        setSelectItemSum(getSelectItemSum() - 1);
                    else
                        setSelectItemSum(getSelectItemSum() + 1);

                    ii.setMarked(!ii.isMarked());
                    notifyDataSetChanged();
                    setTitle();
                } else {
                    // Save image list.
                    AlbumImageManager.getInstance().put(curAlbum.getAlbumMapKey(), curAlbum);
                    // create intent
                    Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
                    Bundle args = new Bundle();
                    args.putString("albumMapKey", curAlbum.getAlbumMapKey());
                    args.putInt("position", position);
                    // The viewer gets the number of pages loaded so far along with the position
                    // inside them.
                    args.putInt("page", curAlbum.getLoadedPages());
                    intent.putExtras(args);
                    // Request code 1 identifies the viewer's result.
                    startActivityForResult(intent, 1);
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setOptionMenuVisibility(menu, menu_visible, menu_invisible);
    }

    @Override
    public void onDetach() {
        // The action mode and any pending share-info request are ended before the base detach
        // runs.
        if (mMode != null)
            mMode.finish();
        if (mGetShareInfoDisposable != null) {
            mGetShareInfoDisposable.dispose();
            mGetShareInfoDisposable = null;
        }
        super.onDetach();
    }

    /* -------------------------------*
     * Override function implementation *
     * -------------------------------*/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_menu_shared, menu);
        // When the album is share/album together selecting from one item, the edit share option
        // should be disabled.
        if ( getAlbum().getId() != null && getAlbum().getId().equals("sharedalbum_single") ) {
            menu.findItem(R.id.menu_edit_share).setVisible(false);
        }
        // The shared menu is inflated before the base class adds its own items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.menu_select_mode:
                setActionMode();
                break;
            case R.id.menu_edit_share:
                getShareInfo();
                break;
        }
        // Both handled items still fall through to the base class, which also sees every
        // selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public AlbumItem.Album loadContent(int page, boolean recurse) throws Exception {
        // The recurse flag is not used; only the page is passed on.
        return cm.loadSharedAlbumContent(getAlbum(), page);
    }

    @Override
    protected void setTitle() {
        if ( getIsSelectMode() ) {
            // In select mode the title shows the selection count instead of the album name.
            updateSelectModeTitle();
        }else {
            super.setTitle();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (!getIsSelectMode()) {
            // Starting select mode first makes the following performClick run the click listener's
            // select branch, so the long-pressed item becomes the first marked one; returning true
            // consumes the long press.
            setActionMode();
            v.performClick();
            return true;
        }
        return super.onLongClick(v);
    }

    protected void setActionMode() {
        // Uses the activity's framework action mode with ActionModeShare's menu and handlers.
        mMode = getActivity().startActionMode(new ActionModeShare());
    }

    // Dialog id 5 is the delete confirmation.
    protected Dialog createDialog(int id) {
        // Only id 5 builds a dialog; any other id returns null, so callers may only show id 5.
        switch (id) {
            case 5:
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(mActivity);
                // The placeholder in the message is replaced by the current selection count, e.g.
                // 4 selected items give a message containing "4".
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.delete)
                        .setMessage(getString(R.string.delete_multi_confirm)
                                .replace("[__DELETE_COUNT__]", getSelectItemSum() + ""))
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Only the positive button deletes; the negative button
                                        // has no listener and just dismisses.
                                        doDeleteItems();
                                    }
                                })
                        .setNegativeButton(R.string.no, null);
                return builder.create();
            default:
                break;
        }
        return null;
    }

    private void getShareInfo(){
        // The album id serves as the share id for the lookup.
        final String shareId = getAlbum().getId();
        SynologyLog.d(" getShareInfoByID start, shareId = " + shareId);
        // A pending request is cancelled so only the latest one can open the edit dialog.
        if (mGetShareInfoDisposable != null) {
            mGetShareInfoDisposable.dispose();
            mGetShareInfoDisposable = null;
        }
        mGetShareInfoDisposable = Single
                .fromCallable(new Callable<List<ShareLinkItem>>() {
                    @Override
                    public List<ShareLinkItem> call() throws Exception {
                        // Runs on the io scheduler; the result is delivered on the ui scheduler,
                        // where fragments may be shown.
                        return cm.getShareInfoByID(shareId);
                    }
                })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<List<ShareLinkItem>>() {
                               @Override
                               public void accept(List<ShareLinkItem> items) throws Exception {
                                   // A null or empty result opens no dialog.
                                   if (items != null && !items.isEmpty()) {
                                       // Only the first returned link is edited.
                                       final ShareLinkItem item = items.get(0);
                                       // The link's fields are passed in order, with null as the
                                       // sixth argument; the dialog is attached to this fragment's
                                       // child manager.
                                       PublicShareLinkFragment.newEditShareInstance(
                                               item.getId(),
                                               item.getName(),
                                               item.getEnabled(),
                                               item.getStartTime(),
                                               item.getEndime(),
                                               null,
                                               item.getOriginalPath(),
                                               item.getIsPublicSharedAlbum())
                                               .show(getChildFragmentManager(), null);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // A failure shows an error toast instead of a dialog.
                                ToastHelper.showError(getContext(), throwable);
                            }
                        });
    }

    /**
     * Action mode for photos inside one shared album, with delete and tag actions.
     */
    private final class ActionModeShare extends ActionModeSelect {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            // When current album is shared by others, the delete function is prohibited.
            if (getAlbum().getIsPublicSharedAlbum()) {
                menu.findItem(R.id.menu_delete).setVisible(false);
            }
            // Returning true lets the action mode be created even when delete was hidden.
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            switch (id){
                case R.id.menu_delete:
                    // Delete and tag do nothing when no item is selected.
                    if ( getSelectItemSum() > 0 ) {
                        createDialog(5).show();
                    }
                    break;
                case R.id.menu_tag:
                    if ( getSelectItemSum() > 0 ) {
                        doEditTags();
                    }
            }
            return false;
        }

        @Override
        public int getMenuId() {
            // Menu resource the base ActionModeSelect inflates for this mode.
            return R.menu.actionmode_shared_menu;
        }
    }

    /**
     * Collects the ids of marked photos in album order, ends select mode, then opens
     * EditTagFragment for those ids.
     */
    private void doEditTags() {
        final AlbumItem.Album album = getAlbum();
        List<String> imageIdList = new ArrayList<>();
        for ( int i=0; i<album.size(); ++i ) {
            ImageItem ii = album.get(i);
            if ( ii.isMarked() ) {
                imageIdList.add(ii.getId());
            }
        }

        mMode.finish();

        Bundle args = new Bundle();
        // The ArrayList is Serializable, so the cast holds when the list is stored in the bundle.
        args.putSerializable("tag_image_item_list", (Serializable) imageIdList);

        EditTagFragment.newInstance(args, null).show(getChildFragmentManager(), null);
    }

    /**
     * Deletes every marked photo from the shared album on a background ThreadWork with a delete
     * progress dialog.
     */
    protected void doDeleteItems() {
        final AlbumItem.Album album = getAlbum();
        final List<String> deleteItemList = new ArrayList<>();
        for ( int i=0; i<album.size(); ++i ) {
            ImageItem ii = album.get(i);
            if ( ii.isMarked() ) {
                deleteItemList.add(ii.getId());
            }
        }

        // Ids are sent as one comma-separated string, e.g. ids a1 and b2 become "a1,b2".
        final String idList = StringUtils.join(deleteItemList, ",");
        mMode.finish();

        ThreadWork deleteTask = new ThreadWork()
        {
            @Override
            public void onWork() {
                // Runs off the main thread; only the share id and the joined id string are sent.
                cm.removeShareItems(album.getId(), idList);
            }

            @Override
            public void onComplete() {
                // If fewer items were deleted than the album holds, the list is reloaded; e.g.
                // deleting 2 of 5 refreshes, while deleting 5 of 5 drops the whole share.
                if ( deleteItemList.size() < album.getItemCount() ) {
                    refresh();
                } else {
                    // All items are deleted.
                    AlbumItem.Album allAlbum = AlbumImageManager.getInstance().get("[__SharedAlbums__]");
                    // The cached list of shared albums is cleared so it is loaded again later.
                    if ( allAlbum != null )
                        allAlbum.clear();
                    deleteCurrentAlbum();
                }
                super.onComplete();
            }
        };

        deleteTask.setProgressDialog(getProgressDialog(ProgressMessageType.DELETE));
        deleteTask.startWork();
    }

    /**
     * Deletes the whole share of the current album in the background, then goes back to the
     * previous fragment.
     */
    private void deleteCurrentAlbum() {
        ThreadWork deleteShareAlbum = new ThreadWork()
        {
            @Override
            public void onWork() {
                cm.deletePublicSharing(getAlbum().getId());
            }

            @Override
            public void onComplete() {
                // Skips navigation when the fragment was removed while the delete ran.
                if (!isAdded()){
                    return;
                }
                mCallbacks.backToLastFragment();
            }
        };

        deleteShareAlbum.setProgressDialog(getProgressDialog(ProgressMessageType.DELETE));
        deleteShareAlbum.startWork();
    }

}
