/*
 * Shows every file in an upload with a thumbnail, a title and a percent bar, and adds a footer
 * with cancel and back buttons. Its starting state comes from intent extras: the items, the bytes
 * sent for each item, and whether the upload has already ended. If the upload has not ended, the
 * activity binds to UploadService but does not create it. On connection it switches to the
 * service's own item and byte lists and registers an observer. Each later notification from the
 * service redraws the rows from those live lists and disables cancel once every item has reached
 * its file size.
 */
package com.zalvono.dsphoto;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvono.dsphoto.upload.UploadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadProgressActivity extends ListActivity implements View.OnClickListener {
    /**
     * Null until the connection arrives and again after it drops; mIsBound tells onClick whether
     * the reference can be used.
     */
    private UploadService mBoundService;
    private boolean mIsBound;
    /**
     * True from a successful bindService call until releaseBinding runs, whether or not the
     * connection has arrived yet, because unbinding depends on the request and not on the
     * callback.
     */
    private boolean mBindRequested;
    /**
     * Entry i holds the bytes sent for uploadItems entry i. At first this is a boxed copy of the
     * extras array; after connection it is the service's list object itself.
     */
    private ArrayList<Long> uploadedBytesList;
    /**
     * The service holds observers only through weak references, so this field is what keeps the
     * observer reachable while the activity is alive.
     */
    private MyDataSetObserver mObserver = new MyDataSetObserver();
    private ListView listView;
    private View footer;
    private Button btnCancel;
    private Button btnBack;
    private UploadProgressImageAdapter imageAdapter;
    private ArrayList<UploadItem> uploadItems;
    /**
     * Loads placed here are started on the executor once onPreDraw has created it, and the list is
     * then cleared.
     */
    private List<AsyncTask<Void, Void, Bitmap>> pendingImageLoads = new ArrayList();
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            UploadProgressActivity.this.mIsBound = true;
            // The cast holds because the explicit intent targets UploadService, whose onBind
            // returns its LocalBinder.
            UploadProgressActivity.this.mBoundService = ((UploadService.LocalBinder)service).getService();
            UploadProgressActivity.this.mBoundService.addObserver(UploadProgressActivity.this.mObserver);
            // After these two assignments the adapter reads the service's lists directly, so bytes
            // the service records appear on the next notifyDataSetChanged without any copying.
            UploadProgressActivity.this.uploadedBytesList = UploadProgressActivity.this.mBoundService.getProgress();
            UploadProgressActivity.this.uploadItems = UploadProgressActivity.this.mBoundService.getItems();
            // Redraws straight away instead of waiting for the service's next two-second progress
            // notification.
            UploadProgressActivity.this.onImageStateChanged();
        }

        public void onServiceDisconnected(ComponentName className) {
            // mBindRequested is left set, so releaseBinding still unbinds the request made in
            // onCreate.
            UploadProgressActivity.this.mBoundService = null;
            UploadProgressActivity.this.mIsBound = false;
        }
    };
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 1;
    private ThreadPoolExecutor executor;

    public UploadProgressActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so the window picks it up; large
        // screens keep the manifest theme.
        if (!this.getResources().getBoolean(R.bool.large_screen)) {
            this.setTheme(R.style.Theme_DSphoto);
        }

        super.onCreate(savedInstanceState);
        this.setTitle(R.string.upload_progress_page_title);
        Bundle extra = this.getIntent().getExtras();
        // Expects all three extras that UploadService.makePendingIntent writes; without them this
        // code fails.
        this.uploadItems = extra.getParcelableArrayList("uploadItems");
        boolean uploadCompleted = extra.getBoolean("uploadCompleted");
        long[] array = extra.getLongArray("uploadedBytesList");
        this.uploadedBytesList = new ArrayList();
        int length = array.length;

        for(int i = 0; i < length; ++i) {
            long element = array[i];
            this.uploadedBytesList.add(element);
        }

        this.listView = this.getListView();
        // The footer is inflated with the list as parent so it gets list layout params, but it is
        // not attached; addFooterView with false keeps it from being selectable as a row.
        this.footer = ((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R.layout.upload_progress_footer, this.listView, false);
        this.listView.addFooterView(this.footer, (Object)null, false);
        this.setupViews();
        this.imageAdapter = new UploadProgressImageAdapter(this);
        this.setListAdapter(this.imageAdapter);
        // Create the executor once the list is laid out, sizing its queue by the visible rows
        this.listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Worked example: with 4 cores and 10 rows on screen, the pool has 5 core threads,
                // up to 9 threads and a queue of 20. When the queue is full, DiscardOldestPolicy
                // drops the oldest waiting load to make room for the newest.
                UploadProgressActivity.this.executor = new ThreadPoolExecutor(UploadProgressActivity.CPU_COUNT + 1, UploadProgressActivity.CPU_COUNT * 2 + 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue(UploadProgressActivity.this.listView.getChildCount() * 2), new ThreadPoolExecutor.DiscardOldestPolicy());
                Iterator iterator = UploadProgressActivity.this.pendingImageLoads.iterator();

                while(iterator.hasNext()) {
                    AsyncTask imageLoad = (AsyncTask)iterator.next();
                    imageLoad.executeOnExecutor(UploadProgressActivity.this.executor, new Void[0]);
                }

                UploadProgressActivity.this.pendingImageLoads.clear();
                // Removing itself means the executor is built only once; returning true lets this
                // frame draw.
                UploadProgressActivity.this.listView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        // A finished upload is shown from the extras alone, with no binding, so mBindRequested
        // stays false and releaseBinding does nothing.
        if (uploadCompleted) {
            this.btnCancel.setEnabled(false);
        } else {
            // Flags of 0 leave out BIND_AUTO_CREATE, so this activity never starts the service
            // itself.
            this.mBindRequested = this.bindService(new Intent(this, UploadService.class), this.mConnection, 0);
        }

    }

    private void setupViews() {
        this.btnCancel = (Button)this.footer.findViewById(R.id.btn_cancel);
        this.btnBack = (Button)this.footer.findViewById(R.id.btn_back);
        this.btnCancel.setOnClickListener(this);
        this.btnBack.setOnClickListener(this);
    }

    /**
     * Runs on connection and on every observer callback; the null check skips redrawing while no
     * byte list exists.
     */
    private void onImageStateChanged() {
        if (this.uploadedBytesList != null) {
            this.imageAdapter.notifyDataSetChanged();
        }

        if (this.uploadCompleted()) {
            this.btnCancel.setEnabled(false);
        }

    }

    /**
     * Worked example: with sizes 100 and 200 and bytes [100, 150], it returns false at index 1;
     * with [100, 200] it returns true. An empty list gives true. It needs uploadItems to be at
     * least as long as the byte list.
     */
    private boolean uploadCompleted() {
        int i = 0;

        for(int s = this.uploadedBytesList.size(); i < s; ++i) {
            if ((Long)this.uploadedBytesList.get(i) < this.uploadItems.get(i).getFileSize()) {
                return false;
            }
        }

        return true;
    }

    public void finish() {
        // unbindService throws if the connection is not bound, so it is only called while a
        // bind made in onCreate is still outstanding.
        this.releaseBinding();

        super.finish();
    }

    protected void onDestroy() {
        this.releaseBinding();
        super.onDestroy();
    }

    /**
     * The flag is cleared before unbinding, so when onDestroy calls this again after finish, the
     * second call does nothing.
     */
    private void releaseBinding() {
        if (this.mBindRequested) {
            this.mBindRequested = false;
            this.unbindService(this.mConnection);
        }
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            // Only a connected service is asked to cancel; the activity closes either way.
            case R.id.btn_cancel:
                if (this.mIsBound) {
                    this.mBoundService.cancelUpload();
                }

                this.finish();
        }

    }

    /**
     * Returning false ignores the search key on this screen.
     */
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Builds one row per upload item, reusing recycled rows through a ViewHolder kept in the
     * view's tag.
     */
    private class UploadProgressImageAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Records the item each recycled icon view last showed; items are compared by reference.
         */
        private Map<ImageView, UploadItem> imageItemMap = new HashMap();

        public UploadProgressImageAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Reads whichever item list is current, the one from the extras or the service's.
            return UploadProgressActivity.this.uploadItems.size();
        }

        public Object getItem(int position) {
            return UploadProgressActivity.this.uploadItems.get(position);
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            UploadProgressActivity.UploadProgressImageAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.upload_progress_item, (ViewGroup)null);
                viewHolder = new UploadProgressActivity.UploadProgressImageAdapter.ViewHolder();
                viewHolder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_upload_icon);
                viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_upload_title);
                viewHolder.tvProgress = (TextView)convertView.findViewById(R.id.tv_upload_percent);
                viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressbar_upload);
                viewHolder.progressBar.setIndeterminate(false);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (UploadProgressActivity.UploadProgressImageAdapter.ViewHolder)convertView.getTag();
            }

            UploadItem item = (UploadItem)UploadProgressActivity.this.uploadItems.get(position);
            this.loadImage(viewHolder.ivIcon, item);
            String title = item.getTitle();
            // Falls back to the base name when the title is empty.
            if (title.length() > 0) {
                viewHolder.tvTitle.setText(title);
            } else {
                viewHolder.tvTitle.setText(item.getBaseName());
            }

            // A percent is drawn only for rows that have an entry in the byte list.
            if (UploadProgressActivity.this.uploadedBytesList != null && position < UploadProgressActivity.this.uploadedBytesList.size()) {
                // The item turns its byte count into the percent, which is used both as the label
                // and as the bar value.
                int percent = ((UploadItem)UploadProgressActivity.this.uploadItems.get(position)).getProgress((Long)UploadProgressActivity.this.uploadedBytesList.get(position));
                viewHolder.tvProgress.setText(String.valueOf(percent));
                viewHolder.progressBar.setProgress(percent);
            }

            return convertView;
        }

        private void loadImage(ImageView iconView, UploadItem item) {
            // Show the placeholder when the recycled view belonged to another item
            if (iconView.getDrawable() == null || this.imageItemMap.get(iconView) != item) {
                iconView.setImageResource(R.drawable.bgicon_nodata);
            }

            this.imageItemMap.put(iconView, item);
            // Glide replaces any earlier request aimed at the same view, so a recycled row does
            // not receive the image of the item it showed before.
            Glide.with(iconView.getContext()).load(item.getUri()).asBitmap().centerCrop().into(iconView);
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvTitle;
            TextView tvProgress;
            ProgressBar progressBar;

            private ViewHolder() {
            }
        }
    }

    private class MyDataSetObserver extends DataSetObserver {
        private MyDataSetObserver() {
        }

        /**
         * Called from the service's notifyObservers, which runs on the service handler's thread.
         */
        public void onChanged() {
            UploadProgressActivity.this.onImageStateChanged();
        }

        public void onInvalidated() {
        }
    }
}
