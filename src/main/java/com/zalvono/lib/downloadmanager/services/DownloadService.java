/*
 * Receives download commands as work intents, forwards each to the shared DownloadManager, then
 * brings the content provider rows in line with the change. Callers queue an intent through
 * enqueueWork, and onHandleWork reads its action extra and calls the matching private method. That
 * method first changes the in-memory task lists, then inserts, updates or deletes rows by URL. The
 * class also defines the action names, extra keys, broadcast actions and status strings that
 * DownloadManager and receivers share.
 */
package com.zalvono.lib.downloadmanager.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import android.text.TextUtils;

import com.zalvono.lib.downloadmanager.models.DownloadData;
import com.zalvono.lib.downloadmanager.models.WebDavDownloadData;
import com.zalvono.lib.downloadmanager.net.CookieManager;
import com.zalvono.lib.downloadmanager.providers.SynoDownloadContentProvider;

@Deprecated
public class DownloadService extends JobIntentService {
    public static final String TAG = "DownloadService";
    /**
     * JobIntentService ties this fixed id to the service class; enqueueWork passes it for every
     * intent.
     */
    public static final int JOB_ID = 56;


    /**
     * Broadcast actions sent through LocalBroadcastManager by DownloadManager's task listener.
     */
    public static final String INTENT_UPDATE_PROGRESS = "update_progress";
    public static final String INTENT_COMPLETED = "completed";
    public static final String INTENT_PRE_EXECUTE = "pre_execute";
    public static final String INTENT_EXCEPTION = "exception";

    /**
     * Extra key whose value selects the command in onHandleWork; the ACTION_ values are matched
     * ignoring case.
     */
    public static final String ACTION = "action";
    public static final String ACTION_SET_COOKIE = "set_cookie";
    public static final String ACTION_SET_THREAD_POOL_SIZE = "thread_pool_size";

    public static final String ACTION_ADD_TASK = "add_task";
    public static final String ACTION_ADD_WEBDAV_TASK = "add_webdav_task";
    public static final String ACTION_PAUSE_TASK = "pause_task";
    public static final String ACTION_RESUME_TASK = "resume_task";
    public static final String ACTION_DELETE_TASK = "delete_task";
    public static final String ACTION_DELETE_TASK_WITH_FOLDER = "delete_task_with_folder";
    public static final String ACTION_PAUSE_ALL_TASKS = "pause_all_tasks";
    public static final String ACTION_RESUME_ALL_TASKS = "resume_all_tasks";
    public static final String ACTION_DELETE_ALL_TASKS = "delete_all_tasks";

    public static final String HOST = "host";
    public static final String COOKIE = "cookie";
    public static final String THREAD_POOL_SIZE = "threadPoolSize";

    public static final String DOWNLOAD_DATA = "downloadData";
    public static final String DOWNLOAD_URL = "downloadUrl";
    public static final String DOWNLOAD_PATH = "downloadPath";
    public static final String FILE_NAME = "fileName";

    /**
     * STATUS and ERROR_CODE serve both as provider column names and as intent extra keys; the
     * STATUS_ values are what the status column holds.
     */
    public static final String STATUS = "status";
    public static final String ERROR_CODE = "error_code";
    public static final String TOTAL_SIZE = "totalSize";
    public static final String DOWNLOAD_SIZE = "download_size";
    public static final String DOWNLOAD_SPEED = "download_speed";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_DOWNLOADING = "downloading";
    public static final String STATUS_WAITING = "waiting";
	public static final String STATUS_PAUSED = "paused";
    public static final String STATUS_FAILED = "failed";


    /**
     * JobIntentService handles queued work one intent at a time, so commands run in the order they
     * were enqueued.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, DownloadService.class, JOB_ID, intent);
    }

    private DownloadManager mDownloadManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // The first getInstance in the process also restores unfinished tasks from the provider,
        // so creating the service can restart downloads before any intent is handled.
        mDownloadManager = DownloadManager.getInstance(this);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Intents with no extras, an empty action or an unknown action are ignored.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String action = extras.getString(ACTION);
            if (!TextUtils.isEmpty(action)) {
                if (action.equalsIgnoreCase(ACTION_SET_COOKIE)) {
                    String host = extras.getString(HOST);
                    String cookie = extras.getString(COOKIE);
                    CookieManager.getInstance(this).setCookieString(host, cookie);
                } else if (action.equalsIgnoreCase(ACTION_SET_THREAD_POOL_SIZE)) {
                    // getInt yields 0 when the extra is missing, and that 0 is stored as is.
                    int threadPoolSize = extras.getInt(THREAD_POOL_SIZE);
                    mDownloadManager.setThreadPoolSize(threadPoolSize);
                } else if (action.equalsIgnoreCase(ACTION_ADD_TASK)) {
                    // The parcelable is cast without a check. add_task takes any DownloadData,
                    // while add_webdav_task needs a WebDavDownloadData so that its headers can be
                    // stored.
                    addTask((DownloadData) extras.getParcelable(DOWNLOAD_DATA));
                } else if (action.equalsIgnoreCase(ACTION_ADD_WEBDAV_TASK)) {
                    addWebDavTask((WebDavDownloadData) extras.getParcelable(DOWNLOAD_DATA));
                } else if (action.equalsIgnoreCase(ACTION_PAUSE_TASK)) {
                    pauseTask(extras.getString(DOWNLOAD_URL));
                } else if (action.equalsIgnoreCase(ACTION_RESUME_TASK)) {
                    resumeTask(extras.getString(DOWNLOAD_URL));
                } else if (action.equalsIgnoreCase(ACTION_DELETE_TASK)) {
                    deleteTask(extras.getString(DOWNLOAD_URL), false);
                } else if (action.equalsIgnoreCase(ACTION_DELETE_TASK_WITH_FOLDER)) {
                    deleteTask(extras.getString(DOWNLOAD_URL), true);
                } else if (action.equalsIgnoreCase(ACTION_PAUSE_ALL_TASKS)) {
                    pauseAllTasks();
                } else if (action.equalsIgnoreCase(ACTION_RESUME_ALL_TASKS)) {
                    resumeAllTasks();
                } else if (action.equalsIgnoreCase(ACTION_DELETE_ALL_TASKS)) {
                    deleteAllTasks();
                }
            }
        }
    }


    /**
     * The task is submitted before its row is inserted as waiting, without a download_type value.
     * This row is what checkUncompleteTasks reads back after a restart.
     */
    private Uri addTask(DownloadData downloadData) {
        mDownloadManager.addTask(downloadData);

        //Add db value
        ContentValues values = new ContentValues();
        values.put("filename", downloadData.getFileName());
        values.put("url", downloadData.getUrl());
        values.put("total_size", downloadData.getTotalSize());
        values.put("download_path", downloadData.getDownloadPath());
        values.put(STATUS, STATUS_WAITING);
        return getContentResolver().insert(mDownloadManager.getProviderAuthority(), values);
    }

    /**
     * Storing download_type WEBDAV and both headers lets checkUncompleteTasks rebuild a
     * WebDavDownloadData with the same ETag and authorization header.
     */
    private Uri addWebDavTask(WebDavDownloadData downloadData) {
        mDownloadManager.addTask(downloadData);

        //Add db value
        ContentValues values = new ContentValues();
        values.put("filename", downloadData.getFileName());
        values.put("url", downloadData.getUrl());
        values.put("total_size", downloadData.getTotalSize());
        values.put("download_path", downloadData.getDownloadPath());
        values.put("download_type", SynoDownloadContentProvider.ENUM_DOWNLOAD_TYPE.WEBDAV.name());
        values.put("headerETag", downloadData.getHeaderETag());
        values.put("headerAuth", downloadData.getHeaderAuth());
        values.put(STATUS, STATUS_WAITING);
        return getContentResolver().insert(mDownloadManager.getProviderAuthority(), values);
    }

    /**
     * sqlEscapeString quotes the URL as an SQL literal, so the row must equal the stored url
     * exactly. The manager's lookup, by contrast, ignores case and anything from _sid on.
     */
    private int pauseTask(String url) {
        mDownloadManager.pauseTask(url);

        ContentValues downloadValues = new ContentValues();
        downloadValues.put(STATUS, STATUS_PAUSED);
        return getContentResolver().update(mDownloadManager.getProviderAuthority(), downloadValues, "url" + "=" + DatabaseUtils.sqlEscapeString(url), null);
    }

    /**
     * Rows go back to waiting; onPreExecute marks them downloading again when the resumed task
     * starts.
     */
    private int resumeTask(String url) {
        mDownloadManager.resumeTask(url);

        ContentValues downloadValues = new ContentValues();
        downloadValues.put(STATUS, STATUS_WAITING);
        return getContentResolver().update(mDownloadManager.getProviderAuthority(), downloadValues, "url" + "=" + DatabaseUtils.sqlEscapeString(url), null);
    }

    private int deleteTask(String url, boolean deleteFolder) {
        // The provider row is deleted whether or not the manager found a matching task.
        mDownloadManager.deleteTask(url, deleteFolder);

        return getContentResolver().delete(mDownloadManager.getProviderAuthority(), "url" + "=" + DatabaseUtils.sqlEscapeString(url), null);
    }

    private int pauseAllTasks() {
        mDownloadManager.pauseAllTasks();

        ContentValues values = new ContentValues();
        values.put(STATUS, STATUS_PAUSED);
        // Every row becomes paused, except completed and failed ones.
        return getContentResolver().update(mDownloadManager.getProviderAuthority(), values, STATUS + " NOT IN (?, ?) ", new String[]{STATUS_COMPLETED, STATUS_FAILED});
    }

    private int resumeAllTasks() {
        // Only rows marked paused return to waiting. Failed rows keep their status even though
        // their parked tasks restart too, until onPreExecute marks them downloading.
        mDownloadManager.resumeAllTasks();

        ContentValues values = new ContentValues();
        values.put(STATUS, STATUS_WAITING);
        return getContentResolver().update(mDownloadManager.getProviderAuthority(), values, STATUS + " = ? ", new String[]{STATUS_PAUSED});
    }

    private int deleteAllTasks() {
        // A null selection removes every row, completed and failed downloads included, and the
        // number of deleted rows is returned.
        mDownloadManager.deleteAllTasks();

        return getContentResolver().delete(mDownloadManager.getProviderAuthority(), null, null);
    }
}
