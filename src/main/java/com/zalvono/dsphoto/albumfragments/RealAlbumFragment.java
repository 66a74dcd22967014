/*
 * Shows the contents of one server album (sub-albums, photos and videos) and runs the actions a
 * user can take on it: opening a sub-album or the photo viewer, creating albums, uploading, and a
 * multi-select action mode to tag, move, delete, download, share or copy links to marked items.
 * onCreate reads the depth and the public-share flag from the arguments, and each child fragment
 * receives both. onResume computes the show flags that the action mode reads when it is built.
 * Every selection change updates the inherited item total plus the album and video counts kept
 * here, then re-checks which action-mode entries are enabled. Server calls run through ThreadWork
 * objects whose onWork stores a ConnectionInfo that onComplete then acts on.
 */
package com.zalvono.dsphoto.albumfragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalvono.SynologyLog;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumInfoActivity;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.AlbumMapActivity;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.LoginActivity;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.UploadChooseAlbum;
import com.zalvono.dsphoto.database.OfflineAlbumHandler;
import com.zalvono.dsphoto.model.ImageModel;
import com.zalvono.dsphoto.model.ThumbCacheUtil;
import com.zalvono.dsphoto.publicsharing.GetShareLinkFragment;
import com.zalvono.dsphoto.publicsharing.PublicShareLinkFragment;
import com.zalvono.dsphoto.publicsharing.ShareLinkAddFragment;
import com.zalvono.dsphoto.room.RoomIOUtils;
import com.zalvono.dsphoto.tag.EditTagFragment;
import com.zalvono.dsphoto.timeline.TimelineFragment;
import com.zalvono.dsphoto.util.DialogHelper;
import com.zalvono.dsphoto.util.PermissionUtil;
import com.zalvono.dsphoto.util.SimpleAlertDialog;
import com.zalvono.dsphoto.util.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles the album and media clicks of the inherited list adapter, and implements the
 * SimpleAlertDialog listener with an empty callback.
 */
public class RealAlbumFragment extends AbsAlbumFragment implements SimpleAlertDialog.Listener {

    private static final String LOG_TAG = "RealAlbumFragment";

    /**
     * Request codes passed to PermissionUtil and returned to onRequestPermissionsResult, where
     * they decide which download goes ahead once permission is granted.
     */
    public static final int REQUEST_DOWNLOAD_GALLERY_WRITE_EXTERNAL_PERMISSION = 10;
    public static final int REQUEST_DOWNLOAD_OFFLINE_WRITE_EXTERNAL_PERMISSION = 11;

    /*
     * to turn on/off per component visibility; assume no permission by default
     */
    boolean mIsShowDelete;
    boolean mIsShowTag;
    boolean mIsShowMove;
    boolean mIsShowDownload;

    /**
     * Cap on the number of selected items for canShareLink. With 121 photos selected canShareLink
     * is false, so share_photo is disabled and only public sharing or upload can keep the share
     * submenu enabled.
     */
    private static final int SHARE_LINK_MAX_SIZE = 120;

    /**
     * Ids for createDialog. Id 0 builds the create-album dialog used by the add menu, and id 1
     * builds the no-upload-privilege warning. Ids 2, 5 and 6 are used as bare literals.
     */
    private static final int DIALOG_ID_NO_PERMISSION = 0;
    private static final int DIALOG_ID_ENABLE_PERMISSION = 1;

    /**
     * The action mode that is currently open, or null before the first one starts. Most selection
     * actions call finish on it after they have handed off their work, so it must be non-null
     * whenever they run.
     */
    private ActionMode mMode;
    private OfflineAlbumHandler oah;

    /*
     * Number of albums selected; only work in the album selection mode
     */
    private int selectedAlbumCount;
    /**
     * Together with the inherited item total, these counts drive validateActionModeOptionsByCount.
     * Each select or deselect changes them by one, while selectAll, deSelectAll, selectAllImages
     * and onShowMark set them directly.
     */
    private int selectedVideoCount;

    /*
     * true if this album can be (publicly) shared by parent's permission
     */
    boolean mThisAlbumCanPublicShare;

    /**
     * The arguments must hold "layer". "parent_can_public_share" and "is_share_link" are optional
     * and default to true when missing.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new RealAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depth of this album in the album tree, counted from 1. It decides whether info is shown
        // and whether a new album may be created here.
        layerNum = getArguments().getInt("layer");
        // Without "parent_can_public_share" the parent is assumed to allow public sharing; type 2 albums never do
        mThisAlbumCanPublicShare = getArguments().getBoolean("parent_can_public_share", true) &&
                2 != getAlbum().getPermissionType();

        // Initialize object for offline-download feature
        oah = OfflineAlbumHandler.getInstance();

        // In Cloud API, album level depends on share path which is path separated by "/"
        if (cm.isHaveWebApi()) {
            // With the web API the depth comes from the share path instead: "trips/2020" has one
            // "/", so the layer is 2, and an empty share path gives layer 1.
            layerNum = StringUtils.countMatches(getAlbum().getSharePath(), "/") + 1;
        }
    }

    @Override
    public void onDetach() {
        // Ends any open selection mode before the fragment leaves its activity, because that mode
        // was started on the activity and its callbacks use this fragment's state.
        if (null != mMode) {
            mMode.finish();
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        /*
         * Compute permissions
         */
        final boolean isManagerOrAdmin = getAlbum().isManager() || cm.isAdmin();

        // Delete and tag need manager or admin rights plus server support, and move needs manager
        // or admin rights plus the web API. Download depends only on the user's download
        // permission or admin rights. These flags are read only when an action mode is created, so
        // a mode that is already open keeps the values it started with.
        mIsShowDelete = (isManagerOrAdmin) && cm.isSupportDelete();
        mIsShowTag = (isManagerOrAdmin) && cm.isSupportTag();
        mIsShowMove = (isManagerOrAdmin) && cm.isHaveWebApi();
        mIsShowDownload = cm.userHasDownloadToAlbumPermission() || cm.isAdmin();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_menu_real, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        AlbumItem.Album album = getAlbum();
        setOptionMenuVisibility(menu, new int[0], new int[0]);

        final boolean uploadable = album.isUploadable();

        /*
         * If there is no upload permission, hide the upload function
         */
        if (!uploadable) {
            // Both create album (menu_add) and upload are hidden together when the album does not
            // accept uploads.
            menu.findItem(R.id.menu_add).setVisible(false);
            menu.findItem(R.id.menu_upload).setVisible(false);
        }

        /*
         * Hide "info" in albums nested deeper than two layers, unless the web API is available.
         */
        if (cm.isHaveWebApi() || (layerNum <= 2)) {
            // nothing to do.
        } else {
            // For example, an album at layer 3 on a server without the web API has no info entry,
            // while layers 1 and 2 keep it.
            menu.findItem(R.id.menu_info).setVisible(false);
        }

        // If current location is top level, can not see share link option
        if (getAlbum().getShowTitle().equals("[__TopLevelAlbums__]")) {
            // "[__TopLevelAlbums__]" is the title of the root listing. The album share link is
            // offered only inside a real album, which matches the same check in getAlbumShareLink.
            menu.findItem(R.id.get_share_link).setVisible(false);
        }

        menu.findItem(R.id.menu_download_album_to_offline).setVisible(mIsShowDownload);

        if(!Common.supportMap) {
            menu.findItem(R.id.menu_map11).setVisible(false);
        }

        // hide the option when this album has no item
        final int nItems = album.getItemCount();
        // The timeline entry is shown only when the album reports at least one item.
        if (0 == nItems) {
            menu.findItem(R.id.menu_timeline11).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlbumItem.Album album = getAlbum();
        switch(item.getItemId()) {
            case R.id.menu_select_mode:
                // Starts normal selection mode. The mode's own callbacks build its menu from the
                // flags computed in onResume.
                mMode = getActivity().startActionMode(new OnlineActionModeSelect());
                break;
            case R.id.menu_upload: {
                // The upload entry is already hidden for non-uploadable albums, but the check
                // still chooses between the upload screen and the no-privilege warning.
                if (album.isUploadable()) {
                    onShowUploadActivity();
                } else {
                    createDialog(DIALOG_ID_ENABLE_PERMISSION).show();
                }
                break;
            }
            case R.id.menu_add: {
                // The add entry opens the create-album dialog, through the dialog id named
                // DIALOG_ID_NO_PERMISSION.
                createDialog(DIALOG_ID_NO_PERMISSION).show();
                break;
            }
            case R.id.get_share_link: {
                getAlbumShareLink();
                break;
            }
            case R.id.menu_download_album_to_offline: {
                // Show action mode and let users selecting to-download photos
                mMode = getActivity().startActionMode(new OnlineActionModeSelect(OnlineActionModeSelect.MODE_DOWNLOAD_ALBUM));
                selectAllImages();
                break;
            }
            case R.id.menu_info: {
                onShowAlbumInfoActivity();
                break;
            }
            case R.id.menu_map11:
                onShowAlbumMapActivity();
                break;
            case R.id.menu_timeline:
            case R.id.menu_timeline11: {
                // The timeline replaces the R.id.empty container and is put on the back stack, so
                // Back returns to this album. Both timeline menu ids lead here.
                Fragment frag = new TimelineFragment();
                Bundle bundle = new Bundle();
                bundle.putString("albumMapKey", album.getAlbumMapKey());
                bundle.putString("action", "com.zalvono.cat.dsphoto.ALBUM_VIEW");
                frag.setArguments(bundle);
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.empty, frag)
                        .addToBackStack("A_B_TAG")
                        .commit();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public AlbumItem.Album loadContent(int requestPage, boolean refresh) throws Exception {
        // Loads one page of this album with the fragment's current sort type and order, and lets
        // exceptions from the loader propagate to the caller.
        return cm.loadAlbumContent(getAlbum(), requestPage, refresh, sortType, sortOrder);
    }

    /*
     * Whether the selections are single public sharable album
     */
    private boolean isSingleAlbumPublicShare() {
        AlbumItem.Album album = getAlbum();

        // Exactly one item is selected, and it is an album.
        boolean isSingleAlbum = (getSelectAlbumCount() == 1) && (getSelectItemSum() == 1);
        boolean canShareAlbum = isSingleAlbum && cm.isSupportPublicShareSingleAlbum() && cm.isAllowPublicShare() && mThisAlbumCanPublicShare;

        if (!canShareAlbum) {
            return false;
        }

        // confirm marked object is an public sharable album
        AlbumItem.Album result = null;
        // With exactly one item selected, this loop ends with that album in result. The selected
        // album must itself not have permission type 2, on top of this album's own flag.
        for (int i = 0 ; i < album.size() ; i++) {
            ImageItem item = album.get(i);
            if (item.isMarked() && item.getItemType() == AlbumItem.ItemType.ALBUM) {
                result = (AlbumItem.Album)item;
            }
        }

        // single album which is not of permission type 2
        return (null != result) && (2 != result.getPermissionType());
    }

    /*
     * Whether the selection is a single public sharable item (photo/video)
     */
    private boolean isSingleMediaItemPublicShare() {
        // Exactly one selected item that is not an album. Unlike the album case, this needs
        // general share support rather than single-album share support.
        boolean isSingleItem = (getSelectAlbumCount() == 0) && (getSelectItemSum() == 1);

        return isSingleItem && cm.isSupportShare() && cm.isAllowPublicShare() && mThisAlbumCanPublicShare;
    }

    /*
     * Whether the selections are multiple public sharable items (photos/videos)
     */
    private boolean isMultipleMediaItemPublicShare() {
        // For example, 3 photos and no albums on a server that allows public sharing gives true.
        // Adding one album to that selection gives false.
        return (getSelectAlbumCount() == 0) && (getSelectItemSum() > 1) && cm.isSupportShare() && cm.isAllowPublicShare() && mThisAlbumCanPublicShare;
    }

    /**
     * Called after every change to the selection, so the counts must already be up to date and
     * mMode must be open. Enabled states are recomputed from scratch each time, so the order of
     * earlier selections does not matter.
     */
    private void validateActionModeOptionsByCount() {
        /*
         * Check if the items can be uploaded to album
         */
        boolean socialUploadEnabled = cm.isAdmin() ||
                ((!cm.isGuest() && cm.isAllowSocialUpload()) || (cm.isGuest() && cm.isAllowSocialUploadGuest()));
        // Upload to another album needs a selection with no albums and social upload allowed for
        // this user type; admins always qualify.
        boolean canUploadAlbum = getSelectAlbumCount() == 0 && socialUploadEnabled;
        /*
         * Check if the items can be public shared
         */
        boolean canPublicShare = isSingleAlbumPublicShare() || isSingleMediaItemPublicShare() || isMultipleMediaItemPublicShare();
        boolean canShareLink = (getSelectAlbumCount() == 0 && getSelectItemSum() <= SHARE_LINK_MAX_SIZE);
        /*
         * Check if the items can be downloaded
         */
        boolean canDownload = (cm.isSupportDownloadVideo()) ? (getSelectAlbumCount() == 0) : (getSelectAlbumCount() == 0 && getSelectVideoCount() == 0);
        // canDownload allows videos only when the server can download video. For example, 3 photos
        // and 1 video on a server without it give canDownload false and canSharePhoto false, while
        // 4 photos give true for both.
        boolean canSharePhoto = canShareLink && (cm.isSupportDownloadVideo() || getSelectVideoCount() == 0);

        // Tagging applies only to photos and videos, so any selected album disables it.
        menuItemEnabled(mMode.getMenu(), R.id.menu_tag, getSelectAlbumCount() == 0);

        menuItemEnabled(mMode.getMenu(), R.id.menu_download_to_gallery, canDownload);
        menuItemEnabled(mMode.getMenu(), R.id.menu_download_to_offline, canDownload);
        menuItemEnabled(mMode.getMenu(), R.id.share_photo, canSharePhoto);

        // The link entry is hidden only for a selection of two or more items that cannot be shared
        // publicly, such as two albums. With 0 or 1 item it stays visible, and onActionItemClicked
        // chooses the path.
        if(!canPublicShare && getSelectItemSum() > 1) {
            menuItemVisibility(mMode.getMenu(), R.id.get_share_link, false);
        } else {
            menuItemVisibility(mMode.getMenu(), R.id.get_share_link, true);
        }

        menuItemVisibility(mMode.getMenu(), R.id.add_to_shared_album, canPublicShare);

        // The share submenu stays enabled while at least one of its paths can apply.
        menuItemEnabled(mMode.getMenu(), R.id.menu_share, (canUploadAlbum || canPublicShare || canShareLink));
    }

    /**
     * Updates the selection counts for the deselecting of 1 item, not for selectAll or deSelectAll
     */
    private void onDeselectItem(ImageItem item) {
        // Mirrors onSelectItem, so a select followed by a deselect of the same item leaves all
        // three counts unchanged. Select-all and deselect-all set the counts directly instead of
        // coming through here.
        setSelectItemSum(getSelectItemSum() - 1);
        if (item.getItemType() == AlbumItem.ItemType.ALBUM)
            setSelectAlbumCount(getSelectAlbumCount() - 1);
        if (item.getItemType() == AlbumItem.ItemType.VIDEO)
            setSelectVideoCount(getSelectVideoCount() - 1);

        validateActionModeOptionsByCount();
    }

    private void onSelectItem(ImageItem item) {
        setSelectItemSum(getSelectItemSum() + 1);
        if (item.getItemType() == AlbumItem.ItemType.ALBUM)
            setSelectAlbumCount(getSelectAlbumCount() + 1);
        if (item.getItemType() == AlbumItem.ItemType.VIDEO)
            setSelectVideoCount(getSelectVideoCount() + 1);

        validateActionModeOptionsByCount();
    }

    /**
     * The clicked view's tag holds the item's position in the album list, including sub-albums.
     * Toggling the mark first lets the new mark state decide which counts change.
     */
    private void selectItem(View v) {
        /*
         * Update item marker
         */
        ImageItem item = getAlbum().get((Integer) v.getTag());
        item.setMarked(!item.isMarked());

        if (!item.isMarked()) {
            onDeselectItem(item);
        } else {
            onSelectItem(item);
        }

        // The list is redrawn so the mark shows, and the title is updated to show the new count.
        notifyDataSetChanged();

        setTitle();
    }

    private void putIsShareLink(Bundle args) {
        // Defaults to true both when the fragment has no arguments and when the key is missing,
        // and the flag is copied on to the next screen.
        boolean isShareLink = (getArguments() != null) ? getArguments().getBoolean("is_share_link", true) : true;
        args.putBoolean("is_share_link", isShareLink);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In select mode a tap on an album toggles its mark. Otherwise the album is stored in
        // imAlbum under its map key, so the next fragment can find it from the "albumMapKey"
        // argument, and is opened one layer deeper with this album's public-share flag.
        recyclerAdapter.setOnAlbumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                putIsShareLink(args);

                if (getIsSelectMode()) {
                    selectItem(v);
                } else {
                    // Get the album that the user clicks
                    AlbumItem.Album album = (AlbumItem.Album) getAlbum().get((Integer) v.getTag());

                    imAlbum.put(album.getAlbumMapKey(), album);

                    args.putString("action", "com.zalvono.cat.dsphoto.ALBUM_VIEW");
                    args.putInt("layer", layerNum + 1);
                    args.putBoolean("parent_can_public_share", mThisAlbumCanPublicShare);
                    args.putString("albumMapKey", album.getAlbumMapKey());
                    mCallbacks.nextFragment(RealAlbumFragment.this, args);
                }
            }
        });

        // In select mode a tap on a photo or video toggles its mark, as albums do. Otherwise it
        // opens the photo viewer at that position.
        recyclerAdapter.setOnMediaClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumItem.Album album = getAlbum();
                Bundle args = new Bundle();
                putIsShareLink(args);

                if (getIsSelectMode()) {
                    selectItem(v);
                } else {
                    /*
                     * The in-memory album may be stale; refresh instead of opening a position
                     * that is out of range
                     */
                    AlbumItem.Album clickedAlbum = imAlbum.get(album.getAlbumMapKey());
                    int clickPosition = (Integer) v.getTag();
                    // Positions index the full list, sub-albums included, so the position is
                    // compared with the album size directly. For example, with size 10 and
                    // position 10, 10 <= 10, so the list is refreshed instead of the viewer being
                    // opened.
                    if (clickedAlbum.size() <= clickPosition) {
                        refresh();
                        return;
                    }

                    // The viewer is started with request code 1. onActivityResult here handles
                    // only code 4, so this result goes straight to the superclass.
                    Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
                    args.putString("albumMapKey", album.getAlbumMapKey());
                    args.putBoolean("parent_can_public_share", mThisAlbumCanPublicShare);
                    args.putInt("position", (Integer)v.getTag());
                    // The number of pages already loaded is passed along with the position, so the
                    // viewer can work with the same paged list.
                    args.putInt("page", album.getLoadedPages());

                    intent.putExtras(args);
                    startActivityForResult(intent, 1);
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press outside select mode starts it, then performClick sends the pressed item
        // through the normal click listener so it becomes part of the selection.
        if (!getIsSelectMode()) {
            mMode = getActivity().startActionMode(new OnlineActionModeSelect());
            v.performClick();
            return true;
        }
        // In select mode the long press is not consumed and is left to other handlers.
        return false;
    }

    /**
     * This fragment takes no action on SimpleAlertDialog results.
     */
    @Override
    public void onDialogResult(int dialogID, int resultCode, Bundle args) {
    }

    protected void doCreateAlbum(final AlbumItem.Album parentAlbum, final String name, final int permissionType, final String albumPass) {
        // An invalid name shows dialog 2 and stops before any progress dialog or server request.
        if (!Common.checkNewAlbumName(name)) {
            createDialog(2).show();
            return;
        }

        ProgressDialog myDialog = new ProgressDialog(mActivity);
        myDialog.setMessage(getString(R.string.create_album_progress));

        ThreadWork work = new ThreadWork() {

            private Common.ConnectionInfo con;

            @Override
            public void onWork() {
                // The result is kept in a field so that onComplete can branch on it.
                con = cm.createAlbum(parentAlbum, name, permissionType, albumPass);
            }

            @Override
            public void onComplete() {
                switch (con) {
                    case SUCCESS:
                        Toast.makeText(mActivity, R.string.create_album_success, Toast.LENGTH_LONG).show();
                        // The refresh is skipped while a load is running, so two loads do not
                        // overlap.
                        if (!isLoading) {
                            refresh();
                        }
                        break;
                    case SESSION_TIME_OUT: {
                        // A session timeout starts re-login and finishes the current activity,
                        // which also leaves this album screen.
                        LoginActivity.doTimeOutReLogin(mActivity);
                        mActivity.finish();
                        break;
                    }
                    default:
                        ToastHelper.showError(mActivity, con, R.string.create_album_failure);
                        break;
                }
            }
        };

        // The progress dialog is attached to the work, which is then started with startWork.
        work.setProgressDialog(myDialog);
        work.startWork();
    }

    protected void onShowUploadActivity() {
        Intent intent = new Intent("com.zalvono.cat.dsphoto.UPLOAD");
        Bundle args = new Bundle();
        args.putString("albumMapKey", getAlbum().getAlbumMapKey());
        intent.putExtras(args);
        startActivity(intent);
    }

    protected void onShowAlbumInfoActivity() {
        AlbumItem.Album album = getAlbum();

        Bundle args = new Bundle();
        args.putString("albumMapKey", album.getAlbumMapKey());

        Intent intent = new Intent(getActivity(), AlbumInfoActivity.class);
        intent.putExtra("albumMapKey", album.getAlbumMapKey());

        startActivity(intent);
    }

    /**
     * Opens the map of this album with its map key and depth, using request code 2. That code is
     * not handled in onActivityResult here.
     */
    protected void onShowAlbumMapActivity() {
        Intent intent = new Intent(mActivity, AlbumMapActivity.class);
        Bundle args = new Bundle();
        args.putString("albumMapKey", getAlbum().getAlbumMapKey());
        args.putInt("layer", layerNum);
        intent.putExtras(args);
        startActivityForResult(intent, 2);
    }

    /**
     * Returns null for any id other than 0, 1, 2, 5 and 6. Every caller calls show() on the result
     * straight away, so only those ids may be passed.
     */
    protected Dialog createDialog(int id) {
        switch (id) {
            case DIALOG_ID_NO_PERMISSION:
                // Creation is allowed only for admins at layer 1 or 2, and the result is passed to
                // the dialog builder. A confirmed name goes through doCreateAlbum under the
                // current album.
                Boolean canCreate = (layerNum <= 2) && cm.isAdmin();
                return Util.CreateDialogForCreateAlbum(mActivity, canCreate, cm.isSupportAlbumPassword(), new Util.CreateAlbumFunc() {
                    @Override
                    public void CreateAlbumCallBack(String s, int permissionType, String albumPass) {
                        doCreateAlbum(getAlbum(), s, permissionType, albumPass);
                    }
                });
            case DIALOG_ID_ENABLE_PERMISSION:
                return new AlertDialog.Builder(mActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.upload_no_privilege_warning).setPositiveButton(R.string.ok, null).create();
            case 2:
                return new AlertDialog.Builder(mActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.create_album_invalid_name_warning_title).setMessage(Common.getInvalidAlbumNameMessage(mActivity)).setPositiveButton(R.string.ok, null).create();
            case 5:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

                // The count placeholder in the confirm text is replaced with the selection total,
                // so 3 selected items give the message with "3". Only "yes" runs doDeleteItems.
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.delete).setMessage(getString(R.string.delete_multi_confirm).replace("[__DELETE_COUNT__]", "" + getSelectItemSum())).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doDeleteItems();
                    }
                }).setNegativeButton(R.string.no, null);

                return alertDialogBuilder.create();
            case 6:
                // Shown for an illegal move. Pressing OK ends the selection mode, so the marks are
                // dropped and the user starts over.
                return new AlertDialog.Builder(mActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.error).setMessage(R.string.error_copymove_conflict).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mMode.finish();
                    }
                }).create();
            default:
                return null;
        }
    }

    private void doEditTags() {
        // Collects the ids of marked items in list order and passes them to the tag editor as a
        // serializable list. The action mode is finished only after the editor dialog is shown.
        List<String> idlist = new ArrayList<String>();
        AlbumItem.Album album = getAlbum();
        for (int i = 0; i < album.size(); i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                idlist.add(item.getId());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_image_item_list", (Serializable) idlist);
        EditTagFragment.newInstance(bundle, null).show(getFragmentManager(), null);
        mMode.finish();
    }

    private void illegalMoveOperation() {
        createDialog(6).show();
    }

    private void doMoveItem(final Intent intent) {
        // "share_path" and "id" describe the destination chosen in UploadChooseAlbum. For example,
        // with the current share path "trips" and destination "trips", the move is rejected as a
        // move into the same album.
        String sharedPath = intent.getStringExtra("share_path");
        AlbumItem.Album album = getAlbum();

        /*
        * Avoid identical path or child path operations; the destination selector may use '/' as share_path
        * for the root, so an empty share path with destination '/' is reported as illegal also
        * */
        if ((album.getSharePath().isEmpty() && sharedPath.equals("/")) || sharedPath.equals(album.getSharePath())) {
            illegalMoveOperation();
            return;
        }

        // using sharedPath's parent path will make ensure folder name start with same value is fine
        String parent = sharedPath + "/";
        // Comma-separated ids of the marked albums and of the marked photos and videos, sent to
        // two different server calls.
        StringBuilder sb_folderIDList = new StringBuilder();
        StringBuilder sb_photoIDList = new StringBuilder();
        for (int i = 0; i < album.size(); i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                if (AlbumItem.ItemType.ALBUM == item.getItemType()) {
                    // check child path
                    AlbumItem.Album marked = (AlbumItem.Album) item;
                    // Both paths end in "/" so prefixes match only whole folder names. Moving
                    // album "trips/2020" to "trips/2020/beach" gives "trips/2020/beach/" starting
                    // with "trips/2020/" and is rejected, while moving it to "trips/20201" gives
                    // "trips/20201/", which does not match and is allowed.
                    String child = marked.getSharePath() + "/";
                    if (parent.startsWith(child)) { // don't move into child
                        illegalMoveOperation();
                        return;
                    }
                    sb_folderIDList.append(item.getId()).append(",");
                } else {
                    sb_photoIDList.append(item.getId()).append(",");
                }
            }
        }
        // Drops the trailing separator, so "12,34," becomes "12,34". An empty builder is left as
        // it is.
        if (sb_folderIDList.length() > 0) sb_folderIDList.deleteCharAt(sb_folderIDList.lastIndexOf(","));
        if (sb_photoIDList.length() > 0) sb_photoIDList.deleteCharAt(sb_photoIDList.lastIndexOf(","));
        final String folderIDs = sb_folderIDList.toString();
        final String photoIDs = sb_photoIDList.toString();
        final String destinationId = intent.getStringExtra("id");

        ThreadWork moveThread = new ThreadWork() {
            Common.ConnectionInfo con_move_folder, con_move_photo;

            @Override
            public void onWork() {
                // An empty id list counts as SUCCESS without a request, so the outcome depends
                // only on the call that was actually made. Both calls pass "overwrite".
                if (folderIDs.length() > 0) {
                    con_move_folder = cm.moveAlbum(folderIDs, destinationId, "overwrite");
                } else {
                    con_move_folder = Common.ConnectionInfo.SUCCESS;
                }
                if (photoIDs.length() > 0) {
                    con_move_photo = cm.movePhoto(photoIDs, destinationId, "overwrite");
                } else {
                    con_move_photo = Common.ConnectionInfo.SUCCESS;
                }
            }

            @Override
            public void onComplete() {
                // Refreshes when at least one of the two moves succeeded. The destination album,
                // or the top-level entry when no key came back, is flagged dirty only if it is
                // already cached in imAlbum.
                if (Common.ConnectionInfo.SUCCESS == con_move_folder || Common.ConnectionInfo.SUCCESS == con_move_photo) {
                    String destAlbumMapKey = intent.getStringExtra("albumMapKey");
                    if (TextUtils.isEmpty(destAlbumMapKey)) {
                        destAlbumMapKey = "[__TopLevelAlbums__]";
                    }
                    if (imAlbum.containsKey(destAlbumMapKey)) {
                        AlbumItem.Album destAlbum = imAlbum.get(destAlbumMapKey);
                        destAlbum.setDirty(true);
                    }
                    refresh();
                }
                // Selection mode ends whatever the outcome.
                mMode.finish();
            }
        };

        final ProgressDialog myDialog = new ProgressDialog(mActivity);
        myDialog.setCanceledOnTouchOutside(false);
        // Canceling the progress dialog stops the move thread, dismisses the dialog and leaves
        // selection mode. The dialog cannot be canceled by tapping outside it.
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                moveThread.stopThread();
                myDialog.dismiss();
                mMode.finish();
            }
        });
        myDialog.setMessage(getString(R.string.loading_progress));

        moveThread.setProgressDialog(myDialog);
        moveThread.startWork();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Code 4 is the move-destination picker started by doChooseMoveDestination. A canceled
            // picker causes no move.
            case 4:
                if (Activity.RESULT_OK == resultCode)
                    doMoveItem(intent);
                break;
            default:
                break;
        }

        // Every result, including code 4, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    protected void doChooseMoveDestination() {
        Intent intent = new Intent(mActivity, UploadChooseAlbum.class);
        Bundle args = new Bundle();
        // The picker receives the current share path and the move-mode flag; its result returns
        // through onActivityResult with code 4.
        args.putString("source_path", getAlbum().getSharePath());
        args.putBoolean("is_move_mode", true);
        intent.putExtras(args);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If every requested permission was granted, the download that matches the request code
        // runs. Otherwise a no-permission dialog is shown.
        if (PermissionUtil.areAllGranted(grantResults)) {
            dispatchPermissionGrantedAction(requestCode);
        } else {
            DialogHelper.showNoPermissionDialog(getActivity(), DIALOG_ID_NO_PERMISSION);
        }
    }

    private void dispatchPermissionGrantedAction(int requestCode) {
        switch (requestCode) {
            case REQUEST_DOWNLOAD_GALLERY_WRITE_EXTERNAL_PERMISSION:
                doDownloadItemsToGallery();
                break;
            case REQUEST_DOWNLOAD_OFFLINE_WRITE_EXTERNAL_PERMISSION:
                doDownloadItemsToOffline();
                break;
            default:
                break;
        }
    }

    /***
     * permission check section
     *
     */
    private void downloadPhotoPermissionCheck(final int request) {
        // Below Android 10 the write-storage permission is requested, and the download continues
        // in onRequestPermissionsResult. From Android 10 on, the download runs straight away with
        // the same request code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtil.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request);
        } else {
            dispatchPermissionGrantedAction(request);
        }
    }

    protected void doDownloadItemsToOffline() {
        AlbumItem.Album album = getAlbum();
        // A separate list of the items marked at this moment is passed to the download, so later
        // changes to the marks do not alter what is downloaded.
        List<ImageItem> itemList = new ArrayList<ImageItem>();

        // build unsynchronized marked list for the following async tasks
        for (int i = 0 ; i < album.size() ; i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                itemList.add(item);
            }
        }

        // Passes the album along with the items for the offline download. Selection mode is then
        // finished while the download proceeds.
        ImageModel.doDownloadItemsToOffline(getContext(), album, itemList);
        mMode.finish();
    }

    protected void doDownloadItemsToGallery() {
        AlbumItem.Album album = getAlbum();
        // Same snapshot as in doDownloadItemsToOffline, but the gallery download receives only the
        // items.
        List<ImageItem> itemList = new ArrayList<ImageItem>();

        // build unsynchronized marked list for the following async tasks
        for (int i = 0 ; i < album.size() ; i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                itemList.add(item);
            }
        }

        ImageModel.doDownloadItemsToGallery(getContext(), itemList);
        mMode.finish();
    }

    protected void doDeleteItems() {
        AlbumItem.Album album = getAlbum();
        // The marked items are copied into a list before the work starts; the work, the database
        // update and the cache cleanup all use this list.
        final List<ImageItem> deleteItemList = new ArrayList<ImageItem>();

        // build unsynchronized marked list for the following async tasks
        for (int i = 0 ; i < album.size() ; i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                deleteItemList.add(item);
            }
        }

        ThreadWork work = new ThreadWork() {
            Common.ConnectionInfo con;

            @Override
            public void onWork() {
                con = cm.deleteItems(deleteItemList);

                // update to local offline photo database
                if (Common.ConnectionInfo.SUCCESS == con) {
                    // subscribe() only starts the deletion from the local database; this work does
                    // not wait for its result.
                    RoomIOUtils.deleteImageItemsInDb(deleteItemList).subscribe();

                    // The album's count is reduced by the number deleted, for example 20 minus 3
                    // gives 17, and the album is stored again in imAlbum.
                    int albumItemCount = album.getItemCount();
                    album.setItemCount(albumItemCount - deleteItemList.size());
                    imAlbum.put(album.getAlbumMapKey(), album);

                    ThumbCacheUtil.deleteCacheFile(getContext(), deleteItemList);
                }
            }

            @Override
            public void onComplete() {
                if (Common.ConnectionInfo.SUCCESS == con) {
                    Toast.makeText(mActivity, R.string.delete_success, Toast.LENGTH_LONG).show();
                    mMode.finish();
                    // On success the list is reloaded from the database (passing false) rather
                    // than from the server. On failure a toast shows the message for the
                    // connection result.
                    doLoadAlbumContentDatabase(false);
                } else
                    Toast.makeText(mActivity, con.getStringId(), Toast.LENGTH_LONG).show();
            }
        };

        ProgressDialog myDialog = new ProgressDialog(mActivity);
        myDialog.setMessage(getString(R.string.delete_progress));

        work.setProgressDialog(myDialog);
        work.startWork();
    }

    private void startSharePhoto() {
        String[] values = getResources().getStringArray(R.array.share_quality_value);
        String shareQuality = Common.getShareQuality(getActivity());

        // Without permission to download originals, or when the setting equals the first quality
        // value, the reduced copy is shared. The second value shares the original.
        if (!cm.userHasDownloadOriginalPermission() || shareQuality.compareTo(values[0]) == 0) {
            sharePhoto(false);
        } else if (shareQuality.compareTo(values[1]) == 0) {
            sharePhoto(true);
        }
    }

    private void sharePhoto(boolean isOrigin) {
        // Collects the marked items and passes them on together with the action mode.
        List<ImageItem> itemList = new ArrayList<ImageItem>();
        AlbumItem.Album album = getAlbum();

        // build unsynchronized marked list for the following async tasks
        for (int i = 0 ; i < album.size() ; i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                itemList.add(item);
            }
        }

        ImageModel.sharePhoto(isOrigin, itemList, getActivity(), mMode);
    }

    private void getAlbumShareLink() {
        // Unlike the single-item path, this also excludes the top-level listing. The current album
        // is stored in imAlbum under its map key before the link dialog opens for its id.
        boolean enableSharedAlbum = cm.isSupportPublicShareSingleAlbum()
                && !mAlbum.getShowTitle().equals("[__TopLevelAlbums__]")
                && cm.isAllowPublicShare()
                && mThisAlbumCanPublicShare;

        imAlbum.put(mAlbum.getAlbumMapKey(), mAlbum);
        DialogFragment df = GetShareLinkFragment.newInstance(mAlbum.getId(),
                enableSharedAlbum);
        df.show(getFragmentManager(), null);
    }

    private void getSingleItemShareLink() {
        DialogFragment df;

        boolean enableSharedAlbum = cm.isSupportPublicShareSingleAlbum()
                && cm.isAllowPublicShare()
                && mThisAlbumCanPublicShare;

        AlbumItem.Album album = getAlbum();
        ImageItem item = null;
        // Stops at the first marked item in list order, which is the only one when this is reached
        // from a one-item selection. A null item is logged and nothing is shown.
        for (int i = 0 ; i < album.size() ; i++) {
            item = album.get(i);
            if (item.isMarked()) {
                break;
            }
        }
        if (null == item) {
            SynologyLog.w(" getSingleItemShareLink item null ");
            return;
        }

        if (item.getItemType() == AlbumItem.ItemType.ALBUM) {
            // A selected sub-album is stored in imAlbum under its id before the dialog opens for
            // that id. A photo or video is passed to the dialog together with the current album's
            // id.
            imAlbum.put(item.getId(), (AlbumItem.Album)item);
            df = GetShareLinkFragment.newInstance(item.getId(), enableSharedAlbum);
        } else {
            df = GetShareLinkFragment.newInstance(getAlbum().getId(), item, enableSharedAlbum);
        }
        df.show(getFragmentManager(), null);
        mMode.finish();
    }

    private void getMultipleItemsShareLink() {
        AlbumItem.Album album = getAlbum();
        List<String> idlist = new ArrayList<>();
        List<ImageItem> itemList = new ArrayList<>();

        for (int i = 0 ; i < album.size() ; i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                idlist.add(item.getId());
                itemList.add(item);
            }
        }

        // The factory may return null, and then no dialog appears, but selection mode is still
        // finished.
        DialogFragment df = PublicShareLinkFragment.newCreateShareInstance(idlist, itemList);
        if (null != df) {
            df.show(getFragmentManager(), null);
        }
        mMode.finish();
    }

    private void addToSharedAlbum() {
        AlbumItem.Album album = getAlbum();
        List<String> idlist = new ArrayList<>();
        List<ImageItem> itemList = new ArrayList<>();

        for (int i = 0 ; i < album.size() ; i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                idlist.add(item.getId());
                itemList.add(item);
            }
        }

        // Built like getMultipleItemsShareLink, but opens the add-to-shared-album dialog, which
        // may also be null.
        DialogFragment df = ShareLinkAddFragment.newInstance(idlist, itemList);
        if (null != df) {
            df.show(getFragmentManager(), null);
        }
        mMode.finish();
    }

    private void copyLink() {
        AlbumItem.Album album = getAlbum();
        List<String> links = new ArrayList<>();

        // One link for each marked item, in list order, joined with ",\n". Two items give
        // "link1,\nlink2" as one plain-text clip, followed by a short toast.
        for (int i = 0; i < album.size(); i++) {
            ImageItem item = album.get(i);
            if (item.isMarked()) {
                links.add(getPhotoLink(i));
            }
        }
        final String link = StringUtils.join(links, ",\n");
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, link);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(mActivity, R.string.copy_link_message, Toast.LENGTH_SHORT).show();
        mMode.finish();
    }

    private String getPhotoLink(int position) {
        AlbumItem.Album album = getAlbum();
        return cm.getPhotoLink(album, album.get(position));
    }

    @Override
    protected void setTitle() {
        // In select mode the title shows the selection state instead of the album title.
        if (getIsSelectMode()) {
            updateSelectModeTitle();
        } else {
            super.setTitle();
        }
    }

    @Override
    protected void onShowMark(boolean isShow) {
        // The album and video counts kept here are reset before the superclass changes the mark
        // display, so they cannot carry over into the next selection.
        setSelectAlbumCount(0);
        setSelectVideoCount(0);
        super.onShowMark(isShow);
    }

    /**
     * Supplies the action mode's menu and handles its clicks. The download-album mode uses a
     * separate menu and is entered with photos and videos already marked.
     */
    private final class OnlineActionModeSelect extends ActionModeSelect {

        public static final int MODE_NORMAL = 0;
        public static final int MODE_DOWNLOAD_ALBUM = 1;

        /**
         * Inside onCreateActionMode and onActionItemClicked the parameter named mode shadows this
         * field and refers to the ActionMode.
         */
        public int mode = MODE_NORMAL;

        OnlineActionModeSelect() {
            mode = MODE_NORMAL;
        }

        OnlineActionModeSelect(int mode) {
            this.mode = mode;
        }

        @Override
        public int getMenuId() {
            if (mode == MODE_DOWNLOAD_ALBUM) {
                return R.menu.actionmode_download_album_menu;
            }
            return R.menu.actionmode_online_menu;
        }


        @Override
        public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
            super.onCreateActionMode(mode, menu);

            // Drop the header of the share submenu
            MenuItem shareItem = menu.findItem(R.id.menu_share);
            // The share submenu's header is cleared when the menu has that entry.
            if (shareItem != null && shareItem.hasSubMenu()) {
                shareItem.getSubMenu().clearHeader();
            }

            /*
             * Compute visibility accordingly
             */

            if (!mIsShowDelete) {
                // Entries are only hidden here, never shown again, based on the flags from the
                // latest onResume.
                menuItemVisibility(mode.getMenu(), R.id.menu_delete, false);
            }

            if (!mIsShowTag) {
                menuItemVisibility(mode.getMenu(), R.id.menu_tag, false);
            }

            if (!mIsShowMove) {
                menuItemVisibility(mode.getMenu(), R.id.menu_move, false);
            }

            if (!mIsShowDownload) {
                menuItemVisibility(mode.getMenu(), R.id.menu_download_to_gallery, false);
                menuItemVisibility(mode.getMenu(), R.id.menu_download_to_offline, false);
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each action does nothing when the selection is empty.
            switch (item.getItemId()) {
                case R.id.menu_tag:
                    if (getSelectItemSum() > 0) {
                        doEditTags();
                    }
                    break;
                case R.id.menu_move:
                    if (getSelectItemSum() > 0) {
                        doChooseMoveDestination();
                    }
                    break;
                case R.id.menu_delete:
                    if (getSelectItemSum() > 0) {
                        createDialog(5).show();
                    }
                    break;
                case R.id.menu_download_to_gallery:
                    if (getSelectItemSum() > 0) {
                        downloadPhotoPermissionCheck(REQUEST_DOWNLOAD_GALLERY_WRITE_EXTERNAL_PERMISSION);
                    }
                    break;
                case R.id.menu_download_to_offline:
                    if (getSelectItemSum() > 0) {
                        downloadPhotoPermissionCheck(REQUEST_DOWNLOAD_OFFLINE_WRITE_EXTERNAL_PERMISSION);
                    }
                    break;
                case R.id.share_photo:
                    if (getSelectItemSum() > 0) {
                        startSharePhoto();
                    }
                    break;
                case R.id.get_share_link:
                    // A server without share support copies the links of the selection to the
                    // clipboard. Otherwise one item opens the single-item link dialog, and two or
                    // more open the multi-item one.
                    if (!cm.isSupportShare() && 1 <= getSelectItemSum()) {
                        copyLink();
                        break;
                    }
                    if ( 1 == getSelectItemSum() ) {
                        getSingleItemShareLink();
                        break;
                    }
                    if ( 1 < getSelectItemSum() ) {
                        getMultipleItemsShareLink();
                        break;
                    }
                    break;
                case R.id.add_to_shared_album:
                    if (getSelectItemSum() > 0) {
                        addToSharedAlbum();
                    }
                    break;
            }
            // Returns false for every entry, including the ones handled above.
            return false;
        }

        @Override
        protected void selectAll(ActionMode mode) {
            // The superclass marks everything first. Then albums and videos are counted from all
            // items, for example 2 albums, 5 photos and 1 video give album count 2 and video count
            // 1.
            super.selectAll(mode);

            int nAlbums = 0;
            int nVideos = 0;

            for (ImageItem i : getAlbum().getItems()) {
                switch (i.getItemType()) {
                    case ALBUM:
                        nAlbums++;
                        break;
                    // The video case falls through to default, which only breaks.
                    case VIDEO:
                        nVideos++;
                    default:
                        break;
                }
            }

            setSelectAlbumCount(nAlbums);
            setSelectVideoCount(nVideos);

            validateActionModeOptionsByCount();
        }

        @Override
        protected void deSelectAll(ActionMode mode) {
            // The counts are cleared and the entries that validateActionModeOptionsByCount may
            // have disabled are enabled again, before the superclass clears the marks.
            setSelectAlbumCount(0);
            setSelectVideoCount(0);

            // enable all options, so it is appear after de-select all
            menuItemEnabled(mode.getMenu(), R.id.menu_tag, true);
            menuItemEnabled(mode.getMenu(), R.id.menu_download_to_gallery, true);
            menuItemEnabled(mode.getMenu(), R.id.menu_download_to_offline, true);
            menuItemEnabled(mode.getMenu(), R.id.get_share_link, true);
            menuItemEnabled(mode.getMenu(), R.id.add_to_shared_album, true);
            super.deSelectAll(mode);
        }
    }

    private int getSelectAlbumCount() {
        return selectedAlbumCount;
    }

    private void setSelectAlbumCount(int count) {
        selectedAlbumCount = count;
    }

    private int getSelectVideoCount() {
        return selectedVideoCount;
    }

    private void setSelectVideoCount(int count) {
        selectedVideoCount = count;
    }

    /**
     * An id missing from the current menu is ignored, so the same calls work for both action-mode
     * menus.
     */
    private void menuItemVisibility(Menu menu, int itemId, boolean visibility) {
        MenuItem menuItem = menu.findItem(itemId);
        if (null != menuItem) {
            menuItem.setVisible(visibility);
        }
    }

    /**
     * Same null tolerance as menuItemVisibility, but for the enabled state; the parameter named
     * visibility holds the enabled value.
     */
    private void menuItemEnabled(Menu menu, int itemId, boolean visibility) {
        MenuItem menuItem = menu.findItem(itemId);
        if (null != menuItem) {
            menuItem.setEnabled(visibility);
        }
    }

    /**
     * Marks every photo and video, but no album, and updates the selection counts
     */
    protected void selectAllImages() {
        int nPhotos = 0;
        int nVideos = 0;

        // For example, 2 albums, 3 photos and 1 video give album count 0, video count 1 and item
        // total 4. Items of any other type keep their current mark and are not counted.
        for (ImageItem i : getAlbum().getItems()) {
            switch (i.getItemType()) {
                case ALBUM:
                    i.setMarked(false);
                    break;
                case VIDEO:
                    i.setMarked(true);
                    nVideos++;
                    break;
                case PHOTO:
                    i.setMarked(true);
                    nPhotos++;
                default:
                    break;
            }
        }

        /*  Update the global values associated with the selection */

        setSelectAlbumCount(0);
        setSelectVideoCount(nVideos);
        setSelectItemSum(nPhotos + nVideos);

        /*  Now we update the conditions on all the action-mode bar options. */

        validateActionModeOptionsByCount();

        // The list is redrawn and the title updated once, after all marks and counts are set.
        notifyDataSetChanged();
        updateSelectModeTitle();
   }

}
