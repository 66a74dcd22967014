/*
 * Shows the instant-upload task list and keeps it current by rebuilding it from the task manager's
 * display list. The list is rebuilt when the remaining-task count or the service status live data
 * change, and when an upload-progress event arrives. The activity registers on the event bus in
 * onResume and unregisters in onPause, so events are handled only while it is in the foreground.
 * Progress events record the queue head's path and percentage, which the adapter uses to show
 * progress on the matching row only. Load-position events update a processing counter, and the
 * settings menu item opens the preference screen.
 */
package com.zalvono.dsphoto.instantupload.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.instantupload.IURecentTaskThumbHelper;
import com.zalvono.dsphoto.instantupload.IUTaskManager;
import com.zalvono.dsphoto.instantupload.IUTaskManager.InstantUploadTask;
import com.zalvono.dsphoto.instantupload.IUTaskManager.TASK_TYPE;
import com.zalvono.dsphoto.instantupload.IUUpdateEvent;
import com.zalvono.dsphoto.instantupload.IUUtilities;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.core.PBTaskManager;
import com.zalvono.syphotobackup.db.BackupQueueTable;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IUTaskActivity extends ToolbarActivity {

    /**
     * Display rows that the adapter reads directly, including a recent header and an uploading
     * header; updateContent replaces the whole list before notifying the adapter.
     */
    private List<InstantUploadTask> taskList;
    private TaskAdapter adapter;
    private ListView listView;
    private RelativeLayout layoutEmpty;
    IUTaskManager taskMgr;

    /**
     * Directory plus file name of the backup queue head, or null when the queue is empty; a row
     * shows upload progress only when its path equals this exactly.
     */
    private String currentPath;
    /**
     * Last reported percentage, capped at 100; 0 means the file is still being prepared.
     */
    private int currentProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        taskMgr = IUTaskManager.getInstance();
        // Loaded here because setUpViews attaches the adapter before updateContent runs, and the
        // ListView may ask for the count straight away, which needs a non-null list.
        taskList = taskMgr.getDisplayJobList(this);

        setContentView(R.layout.instant_upload_task);
        setToolBar(R.id.toolbar);
        setTitle(R.string.instant_upload);

        setUpViews();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on return to the screen so the row already uploading is recognised before any
        // new progress event arrives.
        updateCurrentPath();

        EventBus.getDefault().register(this);

        // redraw when the remaining tasks or the service status change
        PBTaskManager.getRemainTasksLiveData().observe(this, integer -> updateContent());
        PBServiceManager.getStatusLiveData().observe(this, status -> updateContent());
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume; registering an already registered subscriber
        // makes EventBus throw, so each resume needs this earlier unregister.
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the settings entry that onOptionsItemSelected handles.
        menu.add(0, 1, 0, R.string.instant_upload_setting)
                .setIcon(R.drawable.tool_more_settings)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // mutate gives this icon its own drawable state, so the white tint does not change other
        // uses of the same resource.
        Drawable drawable = menu.findItem(1).getIcon().mutate();
        drawable.setAlpha(255);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        menu.findItem(1).setIcon(drawable);

        return true;
    }

    private class TaskAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public TaskAdapter(Context context) {
            inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The task type's value is the view type, so each value must fall between 0 and
            // MAX_TASK_TYPE_COUNT minus 1 for ListView recycling to work.
            return taskList.get(position).getType().getValue();
        }

        @Override
        public int getViewTypeCount() {
            return IUTaskManager.MAX_TASK_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;

            // An out-of-range position returns the recycled view unchanged, which may be null.
            if ((position < 0) || (position >= taskList.size())) {
                return convertView;
            }

            String path = taskList.get(position).getPath();
            TASK_TYPE type = taskList.get(position).getType();

            // ListView hands back a recycled view only for a row of the same view type, so the
            // holder fields it filled are the ones this row needs.
            if (view == null) {
                viewHolder = new ViewHolder();
                if (type == TASK_TYPE.TASK_RECENT_HEADER || type == TASK_TYPE.TASK_UPLOADING_HEADER) {
                    view = inflater.inflate(R.layout.instant_upload_task_header, null);
                    viewHolder.header_title = (TextView) view.findViewById(R.id.section_title);
                } else {
                    view = inflater.inflate(R.layout.instant_upload_task_item, null);
                    viewHolder.title = (TextView) view.findViewById(R.id.tv_upload_title);
                    viewHolder.thumb = (ImageView) view.findViewById(R.id.iv_upload_icon);
                    viewHolder.detail = (TextView) view.findViewById(R.id.tv_upload_detail);
                    viewHolder.progressbar = (ProgressBar) view.findViewById(R.id.progressbar_upload);
                }

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }


            if (type == TASK_TYPE.TASK_RECENT_HEADER || type == TASK_TYPE.TASK_UPLOADING_HEADER) {
                // Header rows carry their title text in the path field.
                viewHolder.header_title.setText(path);
            } else {
                // Cleared first so a recycled row does not keep showing the previous file's image
                // while Glide loads the new one.
                viewHolder.thumb.setImageBitmap(null);
                InstantUploadTask task = taskList.get(position);

                String name = IUUtilities.getFileName(path, true);
                viewHolder.title.setText(name);

                // A cached thumbnail file for the path is preferred; otherwise the image is loaded
                // from the media store by appending the task's database id to its source content
                // URI.
                String thumbPath = IURecentTaskThumbHelper.getRecentThumbPath(IUTaskActivity.this, path);
                if (new File(thumbPath).exists()) {
                    Glide.with(viewHolder.thumb.getContext())
                            .load(thumbPath)
                            .asBitmap()
                            .centerCrop()
                            .into(viewHolder.thumb);
                } else {
                    Uri uri = ContentUris.withAppendedId(task.getSource().getUri(), task.getDbId());
                    Glide.with(viewHolder.thumb.getContext())
                            .load(uri)
                            .asBitmap()
                            .centerCrop()
                            .into(viewHolder.thumb);
                }

                // Finished tasks show a result message and no progress bar, while other task rows
                // show progress only when they are the queue head.
                if (task.getType() == TASK_TYPE.TASK_RECENT) {
                    switch (task.getUploadResult()) {
                        case SUCCESS:
                            viewHolder.detail.setText("");
                            break;
                        case PHOTOBACKUP_DUPLICATE_MD5:
                            viewHolder.detail.setText(R.string.error_md5_duplicated);
                            break;
                        case FILE_FORMAT_UNSUPPORTED:
                            viewHolder.detail.setText(R.string.unsupport_format);
                            break;
                        case FILE_TOO_LARGE:
                            // The upload size limit is converted to gigabytes and put in place of
                            // the placeholder in the localized message.
                            String errorMsg = getString(R.string.photo_upload_size_error);
                            errorMsg = errorMsg.replace(
                                    "[__MAXSIZE__]",
                                    String.valueOf(Common.byteToGigaByte(AbsConnectionManager.getIUInstance().getUploadFileLimit())));
                            viewHolder.detail.setText(errorMsg);
                            break;
                        default:
                            viewHolder.detail.setText(R.string.error_unknown);
                            break;
                    }

                    viewHolder.progressbar.setVisibility(View.GONE);
                } else {
                    // Example: if this row is the queue head, progress 0 shows the preparing text
                    // with the bar hidden, and progress 40 shows "40%" with the bar visible.
                    if (currentPath != null && currentPath.equals(path)) {
                        viewHolder.progressbar.setProgress(currentProgress);
                        if (currentProgress == 0) {
                            viewHolder.detail.setText(R.string.prepare_upload);
                            viewHolder.progressbar.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.detail.setText(currentProgress + "%");
                            viewHolder.progressbar.setVisibility(View.VISIBLE);
                        }

                    } else {
                        viewHolder.detail.setText("");
                        // INVISIBLE rather than GONE keeps the bar's space, so waiting rows line
                        // up with the active one.
                        viewHolder.progressbar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            return view;
        }

        private class ViewHolder {
            ImageView thumb;
            TextView title;
            TextView detail;
            ProgressBar progressbar;
            TextView header_title;
        }
    }

    private void setUpViews() {
        listView = (ListView) findViewById(R.id.task_list);
        layoutEmpty = (RelativeLayout)findViewById(R.id.layout_empty);

        adapter = new TaskAdapter(this);
        listView.setAdapter(adapter);
        // The list only shows status, so its rows are neither focusable nor clickable.
        listView.setItemsCanFocus(false);
        listView.setClickable(false);
        updateContent();
    }

    private void updateLoadJobText(int pos, int length) {
        // For pos 3 and length 10 this gives the processing string followed by "(3/10)", written
        // into the label that the empty layout shows.
        String loadJob = getString(R.string.processing) + "(" + pos + "/" + length + ")";
        TextView text = (TextView) findViewById(R.id.instant_upload_completed);
        text.setText(loadJob);
    }

    private void updateContent() {
        taskList = taskMgr.getDisplayJobList(this);

        // only recent header and uploading header
        if (taskList.size() == 2) {
            layoutEmpty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // With backup activated, the completion label is shown; otherwise the hint arrow and
            // its caption are shown instead.
            if (InstantUploadConfig.getBackupActivatedPref(this) == true) {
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

        // Runs on both branches so the adapter redraws from the list just assigned.
        adapter.notifyDataSetChanged();
    }

    private void updateCurrentPath() {
        // get from database
        BackupQueueTable task = PBTaskManager.peek();
        // A row shows progress only if this concatenation equals its path exactly.
        currentPath = (task == null) ? null : task.getPath() + task.getFileName();
    }

    @Subscribe
    public void onIUUpdateEvent(final IUUpdateEvent event) {
        // 1: upload progress, 2: load position
        if (event.action() == 1) {
            updateCurrentPath();
            // A reported 120, for example, is stored as 100.
            currentProgress = Math.min(event.getProgress(), 100);
            runOnUiThread(() -> updateContent());
        } else if (event.action() == 2) {
            runOnUiThread(() -> updateLoadJobText(event.getPosition(), event.getTotal()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow enabled in onCreate behaves like back.
                onBackPressed();
                break;

            case 1:
                Intent intent = new Intent(IUTaskActivity.this, IUPreferenceActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

        // Reports every item as handled, including ones not matched above.
        return true;
    }
}
