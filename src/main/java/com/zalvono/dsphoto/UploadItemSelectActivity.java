/*
 * Lets the user pick photos or videos from the device media store in a grid and hands the checked
 * ones to an upload screen. onCreate loads the list in a ThreadWork chosen by the intent's MIME
 * type; its onComplete builds the ImageAdapter, sizes the grid and starts an action mode whose
 * spinner runs select-all or deselect-all in another ThreadWork. mList holds the shared
 * CustomGalleryItem list with each item's checked flag, and selectCount mirrors how many are
 * checked for the spinner label. The next menu item runs doUpload, which packs the checked URIs
 * and id/title pairs into the incoming extras and starts UploadItemGalleryActivity; an OK result
 * is passed back and this activity finishes.
 */
package com.zalvono.dsphoto;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.zalvono.SynoLog;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.databinding.AlbumlistGriditemBinding;
import com.zalvono.dsphoto.databinding.UploadItemSelectBinding;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.sylib.ui3.widgets.ReSelectableSpinner;
import com.zalvono.syphotobackup.item.MediaStoreSource;

import java.util.ArrayList;
import java.util.List;

public class UploadItemSelectActivity extends ToolbarActivity{

    private UploadItemSelectBinding binding;
    /**
     * The load work sets this before calling getMediaList, which picks its content URI and item
     * source from it.
     */
    protected Common.MediaType mediaType = Common.MediaType.IMAGE;
    protected String mTitle;
    protected ThreadWork mGetListThread = null;
    /**
     * Replaced on every select-all or deselect-all; a running one is stopped first so only the
     * newest toggle finishes.
     */
    protected ThreadWork mToggleSelectThread = null;

    //local items
    protected List<CustomGalleryItem> mList = new ArrayList<CustomGalleryItem>();
    protected ImageAdapter mImageAdapter = null;

    //select control
    protected ActionMode mode;
    /**
     * Kept in step by hand: single taps add or subtract one, and ToggleSelectThread recomputes it;
     * nothing recounts mList.
     */
    protected int selectCount = 0;

    //UI
    protected FastScrollRecyclerView mGridView;
    protected LinearLayout mLayoutLoading;

    private SelectModeAdapter mSelectModeAdapter;

    /**
     * Read by ToggleSelectThread in both onWork and onComplete, so it must not change between them
     * except through a new toggle.
     */
    protected boolean isSelectAll = false;
    /**
     * Stays true until the load's onComplete; doUpload, selectAll and deSelectAll return early
     * while it is set.
     */
    protected boolean isLoading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = UploadItemSelectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setUpViews();
        // The loading layout stays visible and the grid hidden until the load's onComplete swaps
        // them.
        mLayoutLoading.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.INVISIBLE);

        //start searching
        final String type = getIntent().getType();
        mGetListThread = new ThreadWork() {

            @Override
            public void onWork() {
                if ("image/*".equals(type)) {
                    mediaType = Common.MediaType.IMAGE;
                    mTitle = getString(R.string.phone_gallery);
                    //get files
                    mList = getMediaList();
                } else if ("video/*".equals(type)) {
                    mediaType = Common.MediaType.VIDEO;
                    mTitle = getString(R.string.phone_video);
                    //get files
                    mList = getMediaList();
                } else {
                    finish();
                }
            }

            @Override
            public void onComplete() {
                UploadItemSelectActivity.this.setTitle(mTitle);
                //item adapter
                mImageAdapter = new ImageAdapter(UploadItemSelectActivity.this);
                // The adapter must exist before reCalculateSize, which sets its item width.
                mGridView.setAdapter(mImageAdapter);
                reCalculateSize();
                //update ui
                UploadItemSelectActivity.this.setProgressBarVisibility(false);
                mLayoutLoading.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                // Cleared only after mList and the adapter are both in place, so selection and
                // upload can rely on them.
                isLoading = false;
                //action mode
                mode = startSupportActionMode(new ActionModeUpload());
                // Must follow startSupportActionMode, because the close button it edits is created
                // by the action mode.
                customizeActionModeCloseButton();
            }
        };
        mGetListThread.startWork();
    }

    protected void setUpViews() {
        mLayoutLoading = binding.layoutLoading;
        mGridView = binding.gvCustom;
    }

    /**
     * Screen width in pixels sets both the column count and each cell's width; the width only
     * reaches cells built later, since ItemViewHolder fixes its size in its constructor.
     */
    private void reCalculateSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int wid = displayMetrics.widthPixels;
        int col = Util.calculateImageColumns(this, wid);
        int colWidth = Util.calculateImageWidth(this, wid);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(UploadItemSelectActivity.this,col);
        mGridView.setLayoutManager(layoutManager);
        mImageAdapter.setItemWidth(colWidth);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A fresh adapter forces every view holder to be rebuilt, so cells pick up the width
        // reCalculateSize computes for the new screen size.
        mImageAdapter = new ImageAdapter(this);
        mGridView.setAdapter(mImageAdapter);
        reCalculateSize();
    }

    /**
     * Queries the external image or video collection for id, data and title, newest first by date
     * taken, then modified, then added; a null cursor yields an empty list.
     */
    protected List<CustomGalleryItem> getMediaList() {
        List<CustomGalleryItem> list = new ArrayList<CustomGalleryItem>();
        final String[] columns = { MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE};
        final Uri uri = (mediaType == Common.MediaType.VIDEO) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final Cursor cursor = getContentResolver().query(uri, columns, null, null, "datetaken DESC,date_modified DESC,date_added DESC");

        if (cursor == null) {
            return list;
        }
        try {
            cursor.moveToFirst();
            // Walks rows until the position reaches getCount(), which moveToNext does after the
            // last row.
            while(cursor.getPosition() != cursor.getCount() && !cursor.isClosed()) {
                // The source matches the queried collection so that getUri can rebuild the item's
                // content URI from its id.
                list.add(new CustomGalleryItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)), (mediaType == Common.MediaType.VIDEO) ? MediaStoreSource.EXTERNAL_VIDEO : MediaStoreSource.EXTERNAL_IMAGE, cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE))));
                cursor.moveToNext();
            }
        } finally{
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }

        return list;
    }

    /**
     * Collects checked items in mList order into two parallel lists, the content URIs and (id,
     * title) pairs, then forwards them with the original extras.
     */
    protected void doUpload() {
        if (isLoading) {
            return;
        }

        getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        Bundle data = getIntent().getExtras();
        ArrayList<Uri> arrayList = new ArrayList<Uri>();
        ArrayList<Pair> idList = new ArrayList<Pair>();
        for (int i = 0; i < mList.size(); i++) {
            CustomGalleryItem item = mList.get(i);
            if(item.isChecked()) {
                arrayList.add(item.getUri());
                idList.add(new Pair(Long.valueOf(item.getId()), item.getTitle()));
            }
        }

        // The 300 limit is checked before the empty check; for example, 301 checked items show the
        // warning with the placeholder replaced by "300", and nothing starts.
        if (idList.size() > 300) {
            String title = getString(R.string.warning_upload_photo_limit).replace("[__UPLOAD_COUNT_MAX__]", "300");
            Toast.makeText(this, title, Toast.LENGTH_LONG).show();
            return;
        }

        if(0 == arrayList.size()) {
            return;
        }

        final Intent intent = new Intent(UploadItemSelectActivity.this, UploadItemGalleryActivity.class);

        // The incoming extras are reused, so whatever they already carried travels on with
        // EXTRA_STREAM, the "type" string from mediaType.toString() and the "id_list" pairs.
        data.putParcelableArrayList(Intent.EXTRA_STREAM, arrayList);
        data.putString("type", mediaType.toString());
        data.putSerializable("id_list",idList);

        intent.putExtras(data);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is passed back; any other result leaves this screen open so the user can
        // change the selection.
        if (resultCode == Activity.RESULT_OK) {
            // upload done, pass the result back and close
            setResult(resultCode, data);
            finish();
        }
    }

    protected void selectAll() {
        // The flag is set even while loading, but no toggle runs until the list exists.
        isSelectAll = true;
        if (isLoading) {
            return;
        }
        if (mImageAdapter != null ) {
            if (mToggleSelectThread != null && mToggleSelectThread.isOnWorking()) {
                mToggleSelectThread.stopThread();
            }
            mToggleSelectThread = new ToggleSelectThread();
            mToggleSelectThread.startWork();
        }
    }

    protected void deSelectAll() {
        // Mirrors selectAll with the flag cleared, so the toggle unchecks every item and resets
        // selectCount to zero.
        isSelectAll = false;
        if (isLoading) {
            return;
        }
        if (mImageAdapter != null ) {
            if (mToggleSelectThread != null && mToggleSelectThread.isOnWorking()) {
                mToggleSelectThread.stopThread();
            }
            mToggleSelectThread = new ToggleSelectThread();
            mToggleSelectThread.startWork();
        }
    }

    // replace the action mode close button with a cancel label and icon
    private void customizeActionModeCloseButton() {
        // The framework's close button id is looked up by name at runtime; if it is not found, the
        // default button is kept.
        View closeButton = findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android"));
        if (closeButton == null) {
            return;
        }
        try {
            // Assumes child 1 is a TextView and child 0 an ImageView; a failed cast is caught and
            // only printed, leaving the button as it was.
            ViewGroup group = (ViewGroup) closeButton;
            if (group.getChildCount() > 1 && group.getChildAt(1) != null) {
                ((TextView) group.getChildAt(1)).setText(R.string.cancel);
            }
            if (group.getChildCount() > 0 && group.getChildAt(0) != null) {
                ((ImageView) group.getChildAt(0)).setImageResource(R.drawable.bt_cancel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the action mode's menu and selection spinner; closing the action mode ends the
     * activity.
     */
    private final class ActionModeUpload implements ActionMode.Callback {
        /**
         * These values equal the spinner positions of the selectMode array, select_all at 0 and
         * deselect_all at 1.
         */
        public static final int SELECT_ALL = 0;
        public static final int DE_SELECT_ALL = 1;

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.custom_menu, menu);

            // The spinner sits in the action mode's custom view, so it shows only while the action
            // mode is open.
            View customNav = getLayoutInflater().inflate(R.layout.action_mode_spinner, null);
            ReSelectableSpinner spinner =
                    (ReSelectableSpinner)customNav.findViewById(R.id.spinner);
            String[] selectMode = { getString(R.string.select_all), getString(R.string.deselect_all) };
            mSelectModeAdapter = new SelectModeAdapter(UploadItemSelectActivity.this, R.layout.action_mode_spinner_item, selectMode);
            mSelectModeAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(mSelectModeAdapter);

            mode.setCustomView(customNav);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    switch (position) {
                        case SELECT_ALL:
                            selectAll();
                            break;
                        case DE_SELECT_ALL:
                            deSelectAll();
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //do nothing
                }
            });

            return true;
        }
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id =  item.getItemId();
            // Only the next item is handled; it starts the upload hand-off through doUpload.
            if ( id == R.id.menu_next ) {
                doUpload();
            }
            return false;
        }
        public void onDestroyActionMode(ActionMode mode) {
            // The cancel button ends the action mode, which closes this selection screen.
            finish();
        }
    }

    /**
     * getView ignores position and always shows the selection count, so the closed spinner reads
     * as a count while its dropdown lists the two commands.
     */
    public class SelectModeAdapter extends ArrayAdapter<String> {

        public SelectModeAdapter(Context context, int textViewResourceId,
                                 String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (convertView == null) ? (TextView) getLayoutInflater().inflate(R.layout.action_mode_spinner_item, null) : (TextView) convertView;
            switch(selectCount) {
                case 0:
                    row.setText(R.string.no_item);
                    break;
                case 1:
                    row.setText(R.string.one_item);
                    break;
                default:
                    // For example, selectCount 5 replaces "[__DELETE_COUNT__]" with "5" in the
                    // multi_items text.
                    String value = getString(R.string.multi_items).replace("[__DELETE_COUNT__]", selectCount + "");
                    row.setText(value);
                    break;
            }
            return row;
        }
    }

    /**
     * Redraws the grid checkmarks and the spinner's count label; both adapters must already exist.
     */
    public void onItemSelectCountChanged() {
        mImageAdapter.notifyDataSetChanged();
        mSelectModeAdapter.notifyDataSetChanged();
    }

    /**
     * Marks or unmarks every item via markAll, then recomputes selectCount and reports items too
     * large to upload.
     */
    protected class ToggleSelectThread extends ThreadWork {

        int filter_count = 0;

        @Override
        public void onWork() {
            // markAll opens each file to read its size when selecting, so this loop touches every
            // item in the list.
            filter_count = mImageAdapter.markAll(isSelectAll);
        }

        @Override
        public void onComplete() {
            // For example, 40 items with 3 too large give selectCount 37; deselecting always gives
            // 0.
            if (isSelectAll)
                selectCount = mList.size() - filter_count;
            else
                selectCount = 0;

            onItemSelectCountChanged();
            mImageAdapter.notifyDataSetChanged();

            // The dialog shows the number skipped and the upload limit converted to gigabytes by
            // Common.byteToGigaByte.
            if(filter_count > 0){
                new AlertDialog.Builder(UploadItemSelectActivity.this).setTitle(mTitle).setMessage(
                        getString(R.string.photo_upload_error_count).replace("[__COUNT__]", String.valueOf(filter_count))
                                + getString(R.string.photo_upload_size_error).replace("[__MAXSIZE__]", String.valueOf(Common.byteToGigaByte(AbsConnectionManager.getInstance().getUploadFileLimit())))
                ).setPositiveButton(android.R.string.ok, null).show();
            }
        }
    }

    protected class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts at Util's default width and is replaced by setItemWidth once reCalculateSize
         * knows the screen width.
         */
        private int itemWidth;

        public ImageAdapter(Context c) {
            itemWidth = Util.calculateDefaultImageWidth(c);
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AlbumlistGriditemBinding binding = AlbumlistGriditemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            ItemViewHolder holder = new ItemViewHolder(binding);
            // The item is found through the tag set in onBindViewHolder; only items under the size
            // limit toggle and change selectCount, while others show the size-limit dialog.
            holder.itemView.setOnClickListener(v -> {
                CustomGalleryItem item = mList.get((Integer) v.getTag());
                if (item.checkFileSize()) {
                    item.setCheked(!item.isChecked());
                    if (item.isChecked()) {
                        selectCount++;
                    } else {
                        selectCount--;
                    }
                    onItemSelectCountChanged();
                } else {
                    new AlertDialog.Builder(UploadItemSelectActivity.this)
                            .setTitle(mTitle)
                            .setMessage(
                                    getString(R.string.photo_upload_size_error).replace("[__MAXSIZE__]", String.valueOf(Common.byteToGigaByte(AbsConnectionManager.getInstance().getUploadFileLimit())))
                            ).setPositiveButton(android.R.string.ok, null).show();
                }
                onItemSelectCountChanged();
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The click listener reads this tag to find its item, so the tag must be refreshed on
            // every bind.
            holder.itemView.setTag(position);
            ((ItemViewHolder)holder).showItem(mList.get(position));
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imageview;
            ImageView checkbox;

            public ItemViewHolder(AlbumlistGriditemBinding binding) {
                super(binding.getRoot());
                imageview = binding.albumlistItemIcon;
                checkbox = binding.selectIcon;
                View selectionBoarder = binding.selectionBoarder;

                // Image and selection border are forced square at the adapter's current width when
                // the holder is created.
                imageview.getLayoutParams().width = itemWidth;
                imageview.getLayoutParams().height = itemWidth;
                selectionBoarder.getLayoutParams().width = itemWidth;
                selectionBoarder.getLayoutParams().height = itemWidth;

                binding.infoLayout.setVisibility(View.GONE);
            }

            /**
             * Loads the item's content URI with Glide as a center-cropped bitmap; a checked item
             * shows the check icon and an unchecked one hides it.
             */
            public void showItem(CustomGalleryItem item) {
                //load image

                Glide.with(imageview.getContext())
                        .load(item.getUri())
                        .asBitmap()
                        .centerCrop()
                        .into(imageview);

                if (item.isChecked()) {
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setImageResource(R.drawable.bt_check);
                } else {
                    checkbox.setVisibility(View.GONE);
                    checkbox.setImageResource(R.drawable.bt_uncheck);
                }
            }
        }

        /**
         * When selecting, items failing checkFileSize are counted and left as they are, while the
         * rest are checked; when deselecting, the size check is skipped and every item is
         * unchecked, so the count stays 0.
         */
        public int markAll(boolean isSelect) {
            int cnt = 0;

            for (int i = 0; i < mList.size(); i++) {
                CustomGalleryItem item = mList.get(i);
                if (isSelect && (!item.checkFileSize())) {
                    cnt++;
                } else {
                    item.setCheked(isSelect);
                }
            }
            return cnt;
        }
    }
    /**
     * Stores only the media store id, its source collection and title; the checked flag starts
     * false and is changed by taps or markAll.
     */
    protected static class CustomGalleryItem{
        private final long mId;
        private final MediaStoreSource mSource;
        private final String mTitle;
        private boolean blChecked;

        public CustomGalleryItem(long id, MediaStoreSource source, String title){
            mId = id;
            mSource = source;
            blChecked = false;
            mTitle = title;
        }

        public void setCheked(boolean checked) {
            blChecked = checked;
        }

        public boolean isChecked() {
            return blChecked;
        }

        public long getId() {
            return mId;
        }

        /**
         * Appends the id to the source collection URI, so id 42 yields that collection's URI
         * ending in "/42".
         */
        public Uri getUri() {
            return ContentUris.withAppendedId(mSource.getUri(), mId);
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * Opens the file for reading through the content resolver and passes only when its length
         * is strictly below the upload limit; a null descriptor counts as length 0, and any
         * exception counts as too large.
         */
        public boolean checkFileSize(){
            try (AssetFileDescriptor cursor = App.getContext().getContentResolver().openAssetFileDescriptor(getUri(), "r")) {
                long length = (cursor == null)? 0 : cursor.getLength();
                SynoLog.d("CustomGallery", "file size = " + length);
                return length < AbsConnectionManager.getInstance().getUploadFileLimit();
            } catch (Exception e) {
                return false;
            }
        }
    }
}
