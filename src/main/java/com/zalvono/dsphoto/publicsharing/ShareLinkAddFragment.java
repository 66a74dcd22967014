/*
 * Lists shared albums page by page so the user can pick one as the target for the item ids given
 * to newInstance, then adds those items on the server and closes. onStart runs a reset load. Each
 * load is an AsyncTask that fetches the next page, drops single-item and public shared albums, and
 * appends the rest to the album container behind ChooseAlbumAdapter. Scrolling to the last row
 * loads more while isLoadMore is true and isLoading is false. A row or checkbox tap toggles
 * mSelectPos, which enables Done; Done calls addToChosenAlbum, which adds the items and then
 * checks that the target has share info. The toolbar menu instead hands the items to
 * PublicShareLinkFragment to create a new share.
 */
package com.zalvono.dsphoto.publicsharing;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.Common.ConnectionInfo;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ShareLinkItem;
import com.zalvono.dsphoto.databinding.FragmentShareAddBinding;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.FrescoUtil;
import com.zalvono.dsphoto.util.ToastHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class ShareLinkAddFragment extends DialogFragment {
    /**
     * The id list and the image list are set directly by newInstance, not through arguments. They
     * are used by the add request and by the create-new-share menu entry.
     */
    private List<String> mItemIdList;
    private List<ImageItem> imageItemList;
    /**
     * The album object serves only as a list container for the loaded shared albums. Its indices
     * match ListView positions and mSelectPos, and it is created in onCreate so the first
     * loadContent can clear it.
     */
    private AlbumItem.Album album;
    private TextView mCancel;
    private TextView mOk;
    private ListView lvLinks;
    private ChooseAlbumAdapter mAdapter;
    /**
     * Counts the pages loaded so far. Requests ask for mPageNum + 1, so the first load fetches
     * page 1 and every successful load moves the count up by one.
     */
    private int mPageNum;
    private int thumbType;
    /**
     * True while either AsyncTask is running. The scroll listener checks it so that no second page
     * request starts on top of one still running.
     */
    private boolean isLoading;
    private boolean isLoadMore;
    private LinearLayout mLayoutLoading;
    private View mLayoutEmpty;
    /**
     * -1 means no album is selected. Any other value is a position in album and enables the Done
     * button through updateButton.
     */
    private int mSelectPos = -1;
    /**
     * Counts every album the server has returned, including the ones filtered out, so the
     * comparison with the server's itemCount is not thrown off by filtering.
     */
    private int mFetchedCount;
    private Toolbar toolbar;

    public static ShareLinkAddFragment newInstance(List<String> itemIdList, List<ImageItem> imageItemList) {
        ShareLinkAddFragment fragment = new ShareLinkAddFragment();
        fragment.mItemIdList = itemIdList;
        fragment.imageItemList = imageItemList;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTabletSW600 = this.getResources().getBoolean(R.bool.large_screen);
        int dialogStyle;
        if (!isTabletSW600)
            dialogStyle = R.style.Theme_DSphoto;
        else
            dialogStyle = getTheme(); // Get default theme
        setStyle(DialogFragment.STYLE_NO_TITLE, dialogStyle);
        album = new AlbumItem.Album();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentShareAddBinding binding = FragmentShareAddBinding.inflate(inflater);
        View view = binding.getRoot();

        // Mods for large screen.
        if (this.getResources().getBoolean(R.bool.large_screen)) {
            view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dialog_min_height));
            view.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.dialog_min_width));
        }

        // Views are bound here, but listeners and the adapter are set in onViewCreated through
        // setupViews, which needs these fields already assigned.
        bindView(binding);

        return view;
    }

    private void bindView(FragmentShareAddBinding binding) {
        mLayoutLoading = binding.layoutLoadingTag;
        mLayoutEmpty = binding.layoutEmpty;
        lvLinks = binding.lvPublicShares;
        mOk = binding.TagSelectingBtnOk;
        mCancel = binding.TagSelectingBtnCancel;
        toolbar = binding.toolbar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        toolbar.inflateMenu(R.menu.album_menu_share_add); // Adding public sharing item
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.add_new_collection) {
                    PublicShareLinkFragment fragment = PublicShareLinkFragment.newCreateShareInstance(mItemIdList, imageItemList);
                    // The new dialog goes on the parent fragment manager rather than the child
                    // one, so it stays up when this dialog is dismissed on the next line.
                    fragment.show(getFragmentManager(), null);
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Single-choice mode is set, but the selection that counts is mSelectPos, and it is drawn
        // through each row's checkbox.
        lvLinks.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvLinks.setOnScrollListener(new myOnScrollListener());
        lvLinks.setVerticalFadingEdgeEnabled(false);
        mAdapter = new ChooseAlbumAdapter(getActivity());
        lvLinks.setAdapter(mAdapter);
        lvLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ShareLinkAddFragment.this.onItemClick(i);
            }
        });
        mOk.setText(R.string.str_done);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard covers clicks while nothing is selected. updateButton also disables
                // the button in that state.
                if (mSelectPos >= 0) {
                    // mSelectPos indexes the filtered list, so the id comes from the same element
                    // the user saw checked.
                    final String destId = album.get(mSelectPos).getId();
                    addToChosenAlbum(destId);
                }
            }
        });

        mCancel.setText(R.string.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        thumbType = Common.getSmallThumbType(getActivity());
        // mSelectPos starts at -1, so Done starts disabled.
        updateButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every onStart reloads from page 1, so returning to this dialog discards earlier pages
        // and the current selection.
        loadContent(true);
    }

    private void loadContent(final boolean reset) {
        // A reset clears paging, the fetched count, the selection and the list, and shows the
        // loading view. A non-reset call appends the next page to what is already loaded.
        if (reset) {
            mPageNum = 0;
            mFetchedCount = 0;
            mSelectPos = -1;
            updateButton();
            album.clear();
            mLayoutLoading.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, Void>() {
            AbsConnectionManager cm = AbsConnectionManager.getInstance();
            // The result starts as ERROR_NETWORK, so a JSONException, which leaves it untouched,
            // is reported as a network error. An IOException is mapped to a more specific
            // ConnectionInfo.
            ConnectionInfo loadAlbumListResult = ConnectionInfo.ERROR_NETWORK;
            AlbumItem.Album albumRet;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // This runs off the main thread and writes only task fields and albumRet. The
                    // shared list is changed later, in onPostExecute on the main thread.
                    albumRet = cm.loadSharedAlbumList(mPageNum + 1);
                    loadAlbumListResult = ConnectionInfo.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    loadAlbumListResult = AbsConnectionManager.getConnectionInfoFromException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mLayoutLoading.setVisibility(View.GONE);
                isLoading = false;
                switch (loadAlbumListResult) {
                    case SUCCESS:
                        mPageNum++;
                        List<ImageItem> items = albumRet.getItems();
                        Iterator<ImageItem> iterator = items.iterator();
                        int count = 0;
                        while (iterator.hasNext()) {
                            // Every returned item is cast to AlbumItem.Album, so the list response
                            // is expected to hold only albums.
                            AlbumItem.Album item = (AlbumItem.Album) iterator.next();

                            // remove single-item shares and public shared albums
                            if (item.getId().equals("sharedalbum_single") || item.getIsPublicSharedAlbum()) {
                                iterator.remove();
                                ++count;
                            }
                        }
                        album.addAll(items);
                        // For example, a page of 20 albums with 3 removed leaves 17 items, and 17
                        // + 3 adds 20 to mFetchedCount.
                        mFetchedCount += items.size() + count;


                        // More pages are assumed while the items fetched so far, counting the
                        // filtered ones, are below itemCount. For example, itemCount 50 and 20
                        // fetched gives true.
                        isLoadMore = mFetchedCount < albumRet.getItemCount();
                        mAdapter.notifyDataSetChanged();
                        // The empty view appears only when nothing usable has been loaded across
                        // all pages, not when a single page was fully filtered.
                        if (album.size() == 0) {
                            mLayoutEmpty.setVisibility(View.VISIBLE);
                            lvLinks.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        ToastHelper.showError(getActivity(), loadAlbumListResult, R.string.album_load_fail);
                        // Any failed load, including loading a later page, shows the error and
                        // closes the dialog.
                        dismiss();
                        break;
                }
            }
        }.execute();
    }

    private void addToChosenAlbum(final String destId) {
        new AsyncTask<Void, Void, Void>() {
            AbsConnectionManager cm = AbsConnectionManager.getInstance();
            ConnectionInfo addToAlbumResult = ConnectionInfo.ERROR_NETWORK;
            // The ids are sent as one comma-separated string, for example ["a","b"] becomes "a,b".
            final String itemIdList = StringUtils.join(mItemIdList, ',');
            ShareLinkItem shareLinkItem;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // execute share/add request
                addToAlbumResult = cm.addShareItems(destId, itemIdList);
                // After the add succeeds, the target's share info is fetched. An empty list or a
                // failed lookup turns the result into ERROR_NETWORK, so the user sees an error
                // even though the add step succeeded.
                if (ConnectionInfo.SUCCESS == addToAlbumResult) {
                    // determine new share created or not
                    try {
                        List<ShareLinkItem> shareList = cm.getShareInfoByID(destId);
                        if (shareList.size() > 0) {
                            shareLinkItem = shareList.get(0);
                        } else {
                            // no new share is added
                            addToAlbumResult = ConnectionInfo.ERROR_NETWORK;
                        }
                    } catch (IOException e) {
                        addToAlbumResult = ConnectionInfo.ERROR_NETWORK;
                        e.printStackTrace();
                    } catch (JSONException e) {
                        addToAlbumResult = ConnectionInfo.ERROR_NETWORK;
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mLayoutLoading.setVisibility(View.GONE);
                isLoading = false;
                switch (addToAlbumResult) {
                    case SUCCESS:
                        // On success, the cached entry under "[__SharedAlbums__]", if it exists,
                        // is emptied so it no longer holds the list from before the add.
                        AlbumItem.Album albumItem =
                                AlbumImageManager.getInstance().get("[__SharedAlbums__]");
                        if (albumItem != null) {
                            albumItem.clear(); // clear cached shared albums
                        }
                        Toast.makeText(getActivity(), R.string.str_done, Toast.LENGTH_SHORT).show();
                        // The dialog closes on both success and failure. Only the toast differs.
                        dismiss();
                        break;
                    default:
                        ToastHelper.showError(getActivity(), addToAlbumResult, R.string.album_load_fail);
                        dismiss();
                        break;
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    private void onItemClick(int pos) {
        // Tapping the selected row again deselects it. For example, select 2 then tap 2 gives -1,
        // and tapping 4 instead moves the selection to 4.
        if (mSelectPos == pos) {
            mSelectPos = -1;
        } else {
            mSelectPos = pos;
        }
        updateButton();
        // The adapter is refreshed so that every visible checkbox is redrawn from the new
        // mSelectPos.
        mAdapter.notifyDataSetChanged();
    }

    private void updateButton() {
        mOk.setEnabled(-1 != mSelectPos);
    }

    /**
     * Reads the fragment's album list directly, so notifyDataSetChanged after each append or
     * selection change is what keeps the ListView in sync.
     */
    private class ChooseAlbumAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public ChooseAlbumAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return album.size();
        }

        @Override
        public Object getItem(int position) {
            return album.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (null != convertView) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.choose_album_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.choose_album_title);
                holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.choose_album_thumb);
                holder.shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
                holder.select = (CheckBox) convertView.findViewById(R.id.choose_album_select);
                convertView.setTag(holder);
            }
            AlbumItem.Album item = (AlbumItem.Album) album.get(position);
            FrescoUtil.showSmallPhoto(holder.thumb, item, thumbType);
            holder.title.setText(item.getShowTitle());
            // Non-uploadable albums are only shown in gray text. They can still be selected.
            if (item.isUploadable()) {
                holder.title.setTextColor(Color.WHITE);
            } else {
                holder.title.setTextColor(Color.GRAY);
            }
            // show/hide sharing icon for "shared" albums
            if(item.isShared()) {
                holder.shareIcon.setVisibility(View.VISIBLE);
                // "valid" shows the sharing icon, and "invalid" or "expired" shows the failure
                // icon. Any other status hides the icon even though the album is shared.
                String shareStatus = item.getPublicShareStatus();
                if (shareStatus.equals("valid")) {
                    holder.shareIcon.setImageResource(R.drawable.icon_sharing);
                } else if (shareStatus.equals("invalid") || shareStatus.equals("expired")) {
                    holder.shareIcon.setImageResource(R.drawable.icon_sharing_fail);
                } else {
                    holder.shareIcon.setVisibility(View.GONE);
                }
            } else {
                holder.shareIcon.setVisibility(View.GONE);
            }
            // The checkbox id is set to the row position so that the shared click handler can read
            // the position back from v.getId().
            holder.select.setId(position);
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v.getId());
                }
            });
            // The checked state is set on every bind, so a recycled row never keeps a check from
            // another position.
            holder.select.setChecked(mSelectPos == position);
            return convertView;
        }

        private class ViewHolder {
            SimpleDraweeView thumb;
            TextView title;
            ImageView shareIcon;
            CheckBox select;
        }
    }

    /**
     * Loading more is triggered when the scroll state changes, not on every scroll callback.
     */
    private class myOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // For example, with 17 rows loaded the condition is met when row 16 is the last one
            // visible, more albums remain on the server, and no load is running.
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && isLoadMore
                    && !isLoading) {
                Toast.makeText(getActivity(), R.string.loading_progress, Toast.LENGTH_SHORT).show();
                loadContent(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //firstvisibleitem 第一個可見的item
            //visibleitemcount 可見item個數
            //totalitemcount item總數
        }
    }
}
