/*
 * Shows the media items passed in through the launching intent in two linked galleries: a large
 * one that shows a single item, and a strip of small thumbnails. Both adapters read the shared
 * mUris list, so a deletion followed by notifying both adapters refreshes both views. mList is
 * kept index-aligned with mUris and feeds the toolbar, whose title shows position over count and
 * whose subtitle is the pair's second value. A selection change in either gallery moves both
 * selections and updates the title. The next menu item returns RESULT_OK with a copy of the
 * launching extras.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.widget.DpadControllGallery;
import com.zalvono.widget.MyGallery;

import java.util.ArrayList;

public class UploadItemGalleryActivity extends ToolbarActivity {
    private final static String TAG = UploadItemGalleryActivity.class.getSimpleName();
    /**
     * Filled from EXTRA_STREAM and read by both adapters. Their getCount returns 0 while this list
     * is null.
     */
    private ArrayList<Uri> mUris;
    /**
     * Parsed with Enum.valueOf, which throws IllegalArgumentException for an unknown name and
     * NullPointerException when the "type" extra is absent.
     */
    private Common.MediaType mediaType;
    /**
     * Entry i describes the same item as mUris entry i, which is why the delete handler removes
     * the same position from both lists.
     */
    private ArrayList<Pair<String, String>> mList;

    private MyGallery mThumbLarge;
    private DpadControllGallery mThumbSmall;
    private LargeThumbAdapter mLargeThumbAdapter;
    private SmallThumbAdapter mSmallThumbAdapter;
    private ImageView mDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_item_gallery);
        setToolBar(R.id.toolbar);

        Intent intent = getIntent();
        if (intent != null) {
            mUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            String mediaTypeString = intent.getStringExtra("type");
            mediaType = Common.MediaType.valueOf(mediaTypeString);
            mList = (ArrayList<Pair<String, String>>) intent.getSerializableExtra("id_list");
        }

        // Find the large gallery
        mThumbLarge = (MyGallery) findViewById(R.id.g_thumb_large);
        mThumbLarge.setHorizontalFadingEdgeEnabled(false);
        // Moving through the large gallery drags the thumbnail strip and the title along to the
        // same index.
        mThumbLarge.setOnItemChangedListener(new MyGallery.OnItemChangedListener() {

            @Override
            public void onItemChanged(int keyCode, int index) {
                mThumbLarge.setSelection(index);
                mThumbSmall.setSelection(index);
                updateTitle(index);
            }
        });

        mLargeThumbAdapter = new LargeThumbAdapter(this);
        mThumbLarge.setAdapter(mLargeThumbAdapter);

        // Add an OnClickListener to the delete button
        mDelete = (ImageView) findViewById(R.id.ibtn_delete);
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both removals read the selection before the adapters are notified, so the same
                // index is dropped from each list. For example, deleting the third item removes
                // index 2 from both.
                mUris.remove(mThumbLarge.getSelectedItemPosition());
                mList.remove(mThumbLarge.getSelectedItemPosition());
                mLargeThumbAdapter.notifyDataSetChanged();
                mSmallThumbAdapter.notifyDataSetChanged();
                // The activity closes once nothing is left to show.
                if (mUris.isEmpty()) {
                    finish();
                }
                // The title is refreshed from whatever position the gallery holds after the data
                // change. updateTitle does nothing for an index outside mList.
                updateTitle(mThumbLarge.getSelectedItemPosition());
            }
        });

        // Find the small gallery
        mThumbSmall = (DpadControllGallery) findViewById(R.id.g_thumb_small);
        mThumbSmall.setHorizontalFadingEdgeEnabled(false);
        mThumbSmall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index,
                    long id) {
                // Tapping a thumbnail selects the same index in both galleries, so the large view
                // jumps to the tapped item.
                mThumbLarge.setSelection(index);
                mThumbSmall.setSelection(index);
                updateTitle(index);
            }
        });
        mSmallThumbAdapter = new SmallThumbAdapter(this);
        mThumbSmall.setAdapter(mSmallThumbAdapter);

        // Starts at the first item, so five items give the title "1/5".
        updateTitle(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.custom_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_next:
                Intent intent = new Intent();
                // The result carries the launching intent's extras as they were received, not the
                // lists edited in this screen.
                intent.putExtras(getIntent()
                        .getExtras());
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The title is the one-based position over the list size, so pos 2 with 5 entries gives "3/5".
     * With no action bar, or with pos outside mList, the title and subtitle stay as they were.
     */
    private void updateTitle(int pos) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (pos >= 0 && pos < mList.size()) {
            Pair<String, String> pair = mList.get(pos);
            actionBar.setTitle((pos + 1) + "/" + mList.size());
            actionBar.setSubtitle(pair.second);
        }
    }

    /**
     * Builds one large view per URI. A recycled row keeps its ViewHolder in the view tag, so
     * findViewById runs only when a row is first inflated.
     */
    private class LargeThumbAdapter extends BaseAdapter {
        private Context mContext;

        public LargeThumbAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            if (mUris == null)
                return 0;
            return mUris.size();
        }

        public Object getItem(int position) {
            if (mUris == null || mUris.size() <= position)
                return null;
            return mUris.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_photo_large, null);
                holder = new ViewHolder();
                holder.ivtPhoto = (MyImageViewTouch) convertView.findViewById(R.id.ivt_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // do load 1 photo;
            Uri uri = mUris.get(position);
            // A new center-cropped bitmap load into the view's image is started on every getView
            // call, including for recycled views.
            Glide.with(holder.ivtPhoto.getContext()).load(uri).asBitmap().centerCrop().into(holder.ivtPhoto);
            return convertView;
        }

        private class ViewHolder {
            MyImageViewTouch ivtPhoto;
        }
    }

    /**
     * Serves the thumbnail strip from the same mUris list as the large adapter, adding a
     * media-type badge and a selection border.
     */
    private class SmallThumbAdapter extends BaseAdapter {
        private Context mContext;

        public SmallThumbAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            if (mUris == null)
                return 0;
            return mUris.size();
        }

        public Object getItem(int position) {
            if (mUris == null || mUris.size() <= position)
                return null;
            return mUris.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_gallery_item, null);

                holder.item = (SimpleDraweeView) convertView
                        .findViewById(R.id.album_item_icon);
                holder.infoLayout = convertView.findViewById(R.id.info_layout);
                holder.border = convertView
                        .findViewById(R.id.gallery_item_border);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // do load a photo;
            Uri uri = mUris.get(position);
            Glide.with(holder.item.getContext()).load(uri).asBitmap().centerCrop().into(holder.item);

            // The info layout is hidden for IMAGE and shown for VIDEO. Any other type leaves
            // whatever visibility a recycled view already had.
            if (mediaType == Common.MediaType.IMAGE) {
                holder.infoLayout.setVisibility(View.GONE);
            } else if (mediaType == Common.MediaType.VIDEO) {
                holder.infoLayout.setVisibility(View.VISIBLE);
            }

            // The border marks the item currently selected in the large gallery. Resource 0 clears
            // the highlight that a recycled view may still carry from an earlier position.
            if (mThumbLarge.getSelectedItemPosition() == position) {
                holder.border.setBackgroundResource(R.drawable.photo_select);
            } else {
                holder.border.setBackgroundResource(0);
            }
            return convertView;
        }

        private class ViewHolder {
            SimpleDraweeView item;
            View infoLayout;
            View border;
        }
    }

}
