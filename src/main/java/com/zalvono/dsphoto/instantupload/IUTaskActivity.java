/*
 * Shows the instant-upload task list held by IUTaskManager and keeps it current from service
 * broadcasts. onCreate loads the jobs, registers a status receiver and a progress receiver, then
 * builds the list; both receivers end in updateContent, which re-reads the jobs and tells the
 * adapter to redraw. Upload-progress broadcasts store a path and a percentage in two fields that
 * getView reads, so only the row whose path matches shows live progress. The receivers registered
 * in onCreate are unregistered in onDestroy.
 */
package com.zalvono.dsphoto.instantupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvono.SynoLog;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.net.AbsConnectionManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class IUTaskActivity extends ToolbarActivity {
    private static final String LOG_TAG = IUTaskActivity.class.getSimpleName();

    private IUTaskManager taskMgr;
    /**
     * Replaced on every updateContent call; the adapter reads this field directly, so it always
     * reflects the last reload.
     */
    private List<IUTaskManager.InstantUploadTask> taskList;

    private TaskAdapter adapter;
    private ListView listView;
    private RelativeLayout layoutEmpty;
    /**
     * Path and percentage from the latest upload-progress broadcast; getView compares each row's
     * path with currentPath to choose the one row that draws a progress bar.
     */
    private String currentPath;
    private int currentProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskMgr = IUTaskManager.getInstance(this);
        // Loaded here and again in updateContent, so the list is read twice while the activity
        // starts.
        taskList = taskMgr.getAllJobs(this);

        setContentView(R.layout.instant_upload_task);

        setToolBar(R.id.toolbar);
        setTitle(R.string.instant_upload);
        // Status changes and progress updates go to separate receivers; the progress receiver
        // handles two actions and tells them apart by the intent action.
        registerReceiver(statusListener,
                new IntentFilter("com.zalvono.dsphoto.instantupload.InstantUploadJobService.ACTION_UPDATE_STATUS"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalvono.dsphoto.instantupload.InstantUploadJobService.ACTION_UPDATE_LOAD_JOB_PROGRESS");
        filter.addAction("com.zalvono.dsphoto.instantupload.InstantUploadJobService.ACTION_UPDATE_UPLOAD_PROGRESS");
        registerReceiver(progressListener, filter);

        // Must follow setContentView, since setUpViews looks up views from the inflated layout and
        // its updateContent call needs them.
        setUpViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.instant_upload_setting).setIcon(R.drawable.tool_more_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // mutate() gives this menu icon its own drawable state, so the alpha and white tint
        // applied below do not spread to other drawables loaded from the same resource.
        Drawable icon = menu.findItem(1).getIcon().mutate();
        icon.setAlpha(255);
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        menu.findItem(1).setIcon(icon);

        return true;
    }

    private void setUpViews() {
        listView = (ListView) findViewById(R.id.task_list);
        layoutEmpty = (RelativeLayout) findViewById(R.id.layout_empty);
        adapter = new TaskAdapter(this);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setClickable(false);
        // Runs once here so the empty-or-list choice is made before any broadcast arrives.
        updateContent();
    }

    /*
     * Show the loading job's progress as (progress/itemCount).
     */
    private void updateLoadJobText(int progress, int itemCount) {
        // For example, progress 3 and itemCount 10 give the processing string followed by
        // "(3/10)"; the text goes into the same view the empty layout uses for its completed
        // message.
        String status = getString(R.string.processing) + "(" +
                progress + "/" + itemCount + ")";

        ((TextView) findViewById(R.id.instant_upload_completed)).setText(status);
    }

    private void updateContent() {
        taskList = taskMgr.getAllJobs(this);

        // A list of exactly two entries is treated as the empty state: the list is hidden and the
        // empty layout shown instead.
        if (taskList.size() == 2) {
            layoutEmpty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // When backup is active the completed or processing text is shown; otherwise the hint
            // arrow and its caption point the user toward turning it on.
            if(InstantUploadConfig.getBackupActivatedpref(this)) {
                findViewById(R.id.instant_upload_completed).setVisibility(View.VISIBLE);
                findViewById(R.id.hint_arrow).setVisibility(View.GONE);
                findViewById(R.id.hint_arrow_caption).setVisibility(View.GONE);
            } else {
                findViewById(R.id.instant_upload_completed).setVisibility(View.GONE);
                findViewById(R.id.hint_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.hint_arrow_caption).setVisibility(View.VISIBLE);
            }
        } else {
            layoutEmpty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // Called on both branches so the adapter redraws even while the list view is hidden.
        adapter.notifyDataSetChanged();
    }

    private final BroadcastReceiver statusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            SynoLog.i(LOG_TAG, "onReceive : action = " + action);
            if (action.equals("com.zalvono.dsphoto.instantupload.InstantUploadJobService.ACTION_UPDATE_STATUS")) {
                updateContent();
            }
        }
    };

    private final BroadcastReceiver progressListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            SynoLog.i(LOG_TAG, "onReceive : action = " + action);
            if(action.equals("com.zalvono.dsphoto.instantupload.InstantUploadJobService.ACTION_UPDATE_UPLOAD_PROGRESS")) {
                // Any other path clears progress display from the previously active row on the
                // next redraw, because getView matches only currentPath.
                currentPath = intent.getStringExtra("name");
                currentProgress = intent.getIntExtra("position", 0);

                // Clamp the progress to 100 percent
                if(currentProgress > 100) {
                    currentProgress = 100;
                }

                // A full reload, not just a single-row redraw, so the task list is refreshed along
                // with the percentage.
                updateContent();
            } else if(action.equals("com.zalvono.dsphoto.instantupload.InstantUploadJobService.ACTION_UPDATE_LOAD_JOB_PROGRESS")) {
                // Missing extras default to 0, giving "(0/0)".
                updateLoadJobText(intent.getIntExtra("position", 0), intent.getIntExtra("itemCount", 0));
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registrations in onCreate; leaving receivers registered after destroy
        // would leak them and let them touch a dead activity's views.
        unregisterReceiver(statusListener);
        unregisterReceiver(progressListener);

        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 1 is the settings item added in onCreateOptionsMenu.
            case 1:
                Intent intent = new Intent(IUTaskActivity.this, IUPreference.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Reads the activity's taskList field directly instead of keeping its own copy, so
     * notifyDataSetChanged after a reload is enough to show new data.
     */
    private class TaskAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * Header rows fill only header_title; item rows fill the other four fields, so a holder is
         * only valid for the row type it was made for.
         */
        private class ViewHolder {
            TextView title;
            TextView header_title;
            ImageView thumb;
            TextView detail;
            ProgressBar progressbar;
        }
        public TaskAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public Object getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The returned value must lie in 0 up to getViewTypeCount() minus one for ListView to
            // recycle views; keeping types apart ensures convertView always carries a holder of
            // the matching kind.
            return taskList.get(position).getType().getValue();
        }

        @Override
        public int getViewTypeCount() {
            return IUTaskManager.MAX_TASK_TYPE_COUNT;
        }

        private IUUtilities.MediaStoreSource getMediaStoreSource(String filePath){
            Uri[] mediaStoreUri = new Uri[] {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            };
            final HashMap<Uri, IUUtilities.MediaStoreSource>  mediaStoreEnum =
                    new HashMap<Uri, IUUtilities.MediaStoreSource>() {{
                        put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IUUtilities.MediaStoreSource.EXTERNAL_IMAGE);
                        put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, IUUtilities.MediaStoreSource.EXTERNAL_VIDEO);
                    }};

            IUUtilities.MediaStoreSource mediaStoreSource = IUUtilities.MediaStoreSource.UNKNOWN_UNKNOWN;
            for(Uri contentUri: mediaStoreUri) {
                Cursor cursor = getContentResolver().query(contentUri, null, MediaStore.MediaColumns.DATA + "= ?",
                        new String[] {filePath}, null);

                if(cursor != null) {
                    try {
                        if(cursor.moveToFirst()) {
                            mediaStoreSource = mediaStoreEnum.get(contentUri);
                            return mediaStoreSource;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            return mediaStoreSource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An out-of-range position returns convertView as it came, which can be null.
            if((position < 0) || (position >= taskList.size())) {
                return convertView;
            }

            ViewHolder holder;
            View view;
            String title = taskList.get(position).getPath();
            IUTaskManager.TASK_TYPE type = taskList.get(position).getType();
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so layout parameters come from the list when the
                // row is attached.
                if (type == IUTaskManager.TASK_TYPE.TASK_RECENT_HEADER || type == IUTaskManager.TASK_TYPE.TASK_UPLOADING_HEADER) {
                    view = this.inflater.inflate(R.layout.instant_upload_task_header, null);
                    holder.header_title = (TextView) view.findViewById(R.id.section_title);
                } else {
                    view = this.inflater.inflate(R.layout.instant_upload_task_item, null);
                    holder.title = (TextView) view.findViewById(R.id.tv_upload_title);
                    holder.thumb = (ImageView) view.findViewById(R.id.iv_upload_icon);
                    holder.detail = (TextView) view.findViewById(R.id.tv_upload_detail);
                    holder.progressbar = (ProgressBar) view.findViewById(R.id.progressbar_upload);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = ((ViewHolder) view.getTag());
            }

            if (type == IUTaskManager.TASK_TYPE.TASK_RECENT_HEADER
                    ||type == IUTaskManager.TASK_TYPE.TASK_UPLOADING_HEADER ) {
                holder.header_title.setText(title);
                return view;
            }

            // Clears any image left on a recycled view before the new load starts.
            holder.thumb.setImageBitmap(null);
            IUTaskManager.InstantUploadTask tsk = taskList.get(position);
            String path = tsk.getPath();
            File f = new File(path);
            holder.title.setText(f.getName());


            // A stored recent-task thumbnail is used when its file exists; otherwise Glide decodes
            // the original file at path.
            String thumbPath = IURecentTaskThumb.getRecentThumbPath(IUTaskActivity.this, path);
            File thumb = new File(thumbPath);
            if (!thumb.exists()) {
                Glide.with(holder.thumb.getContext())
                        .load(path)
                        .asBitmap()
                        .centerCrop()
                        .into(holder.thumb);
            } else {
                Glide.with(holder.thumb.getContext())
                        .load(thumbPath)
                        .asBitmap()
                        .centerCrop()
                        .into(holder.thumb);
            }

            // Finished tasks show a result message and never a progress bar; other item rows may
            // show live progress.
            if (tsk.getType() == IUTaskManager.TASK_TYPE.TASK_RECENT) {
                // Result 0 leaves the detail line blank.
                if (tsk.getUploadResult() == 0) {
                    holder.detail.setText("");
                } else {
                    // Upload result codes: 8 = MD5 duplicated, 3 = file size limit, 6 = unsupported format
                    switch (tsk.getUploadResult()) {
                        case 8:
                            holder.detail.setText(R.string.error_md5_duplicated);
                            break;
                        case 3:
                            String errorMsg = getString(R.string.photo_upload_size_error);
                            // The "[__MAXSIZE__]" placeholder is replaced with the upload file
                            // limit, converted from bytes by Common.byteToGigaByte.
                            errorMsg = errorMsg.replace("[__MAXSIZE__]", String.valueOf(Common.byteToGigaByte(AbsConnectionManager.getIUInstance().getUploadFileLimit())));
                            holder.detail.setText(errorMsg);
                            break;
                        case 6:
                            holder.detail.setText(R.string.unsupport_format);
                            break;
                        default:
                            holder.detail.setText(R.string.error_unknown);
                            break;
                    }
                }
                holder.progressbar.setVisibility(View.GONE);
            } else {
                // Only the row whose path matches the latest broadcast shows progress; for
                // example, 42 shows "42%" with a visible bar, while 0 shows the preparing text and
                // hides the bar.
                if (currentPath != null && currentPath.equals(path)) {
                    holder.progressbar.setProgress(currentProgress);
                    if (currentProgress == 0) {
                        holder.detail.setText(R.string.prepare_upload);
                        holder.progressbar.setVisibility(View.INVISIBLE);
                    } else {
                        holder.detail.setText(currentProgress + "%");
                        holder.progressbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Non-matching rows use INVISIBLE rather than GONE, so the row keeps the same
                    // height whether or not the bar is showing.
                    holder.detail.setText("");
                    holder.progressbar.setVisibility(View.INVISIBLE);
                }
            }

            return view;
        }
    }

}
