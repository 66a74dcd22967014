/*
 * Android service that runs download tasks and keeps a content-provider table of them in step.
 * Callers send start intents whose extras name an action, and onStartCommand passes each action to
 * a private method. That method first tells the shared DownloadManager singleton, then writes the
 * matching row change (insert, status update or delete) through the ContentResolver. On API 26 and
 * up the service enters the foreground with a bare notification when a task is added or a progress
 * broadcast arrives. It leaves the foreground when the last task is deleted, when all tasks are
 * deleted, or when a completed broadcast arrives.
 */
package com.zalvono.lib.downloadmanager.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalvono.lib.downloadmanager.models.DownloadData;
import com.zalvono.lib.downloadmanager.models.WebDavDownloadData;
import com.zalvono.lib.downloadmanager.net.CookieManager;
import com.zalvono.lib.downloadmanager.providers.SynoDownloadContentProvider;

/**
 * A service to manage download tasks.
 */

public class DownloadForegroundService extends Service {

    /**
     * Simple class name, reused as the notification channel id and as the channel given to every
     * Notification.Builder here.
     */
    public static final String TAG = DownloadForegroundService.class.getSimpleName();

    /**
     * Values for the ACTION extra, not the Intent's own action; onStartCommand compares them
     * ignoring case, so "ADD_TASK" also matches.
     */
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

    /**
     * Extra keys read from the start intent's Bundle. DOWNLOAD_DATA holds a DownloadData or a
     * WebDavDownloadData parcelable depending on the action, and DOWNLOAD_URL identifies one task
     * for pause, resume and delete.
     */
    public static final String ACTION = "action";
    public static final String COOKIE = "cookie";
    public static final String HOST = "host";
    public static final String THREAD_POOL_SIZE = "threadPoolSize";
    public static final String DOWNLOAD_DATA = "downloadData";
    public static final String DOWNLOAD_URL = "downloadUrl";


    // for database
    public static final String FILE_NAME = "fileName";
    /**
     * Status strings stored in the provider's status column. This class itself writes only waiting
     * and paused; downloading appears here only in pauseAllTasks's selection.
     */
    public static final String STATUS = "status";
    public static final String STATUS_WAITING = "waiting";
    public static final String STATUS_DOWNLOADING = "downloading";
    public static final String STATUS_PAUSED = "paused";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_FAILED = "failed";
    public static final String ERROR_CODE = "error_code";
    public static final String DOWNLOAD_PATH = "downloadPath";
    public static final String TOTAL_SIZE = "totalSize";

    // For Activity
    public static final String INTENT_PRE_EXECUTE = "pre_execute";
    /**
     * Local broadcast action names. INTENT_COMPLETED has the same text as STATUS_COMPLETED, and
     * the receiver below listens for INTENT_UPDATE_PROGRESS and INTENT_COMPLETED.
     */
    public static final String INTENT_UPDATE_PROGRESS = "update_progress";
    public static final String INTENT_COMPLETED = "completed";
    public static final String INTENT_EXCEPTION = "exception";
    public static final String DOWNLOAD_SPEED = "download_speed";
    public static final String DOWNLOAD_SIZE = "download_size";

    /**
     * Shared manager instance, set in onCreate; every task method calls it before touching the
     * provider, so in-memory state changes before the stored row.
     */
    private DownloadManager mDownloadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = DownloadManager.getInstance(this);
        mDownloadManager.startManage();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_UPDATE_PROGRESS);
        intentFilter.addAction(INTENT_COMPLETED);
        // The receiver is registered here and removed in onDestroy, and the field is already set
        // because field initialisers run before onCreate. The channel below uses IMPORTANCE_LOW,
        // so its notifications make no sound, and it is named after the app label.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);

        // From API 26 the foreground notification needs a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    TAG, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as delivered when the system restarts a sticky service, skips dispatch
        // and falls through to the default return.
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String action = bundle.getString(ACTION);
                // A missing or empty ACTION extra returns at once; a non-empty action that matches
                // no branch is ignored.
                if (TextUtils.isEmpty(action)) {
                    return super.onStartCommand(intent, flags, startId);
                }

                if (action.equalsIgnoreCase(ACTION_SET_COOKIE)) {
                    String host = bundle.getString(HOST);
                    String cookie = bundle.getString(COOKIE);
                    CookieManager.getInstance(this).setCookieString(host, cookie);
                    }
                else if (action.equalsIgnoreCase(ACTION_SET_THREAD_POOL_SIZE)) {
                    // getInt returns 0 when THREAD_POOL_SIZE is absent, and that 0 is passed on
                    // unchanged.
                    int size = bundle.getInt(THREAD_POOL_SIZE);
                    mDownloadManager.setThreadPoolSize(size);
                }
                else if (action.equalsIgnoreCase(ACTION_ADD_TASK)) {
                    // The cast relies on the sender putting a DownloadData under DOWNLOAD_DATA;
                    // any other parcelable type throws ClassCastException here.
                    addTask((DownloadData) bundle.getParcelable(DOWNLOAD_DATA));
                }
                else if (action.equalsIgnoreCase(ACTION_ADD_WEBDAV_TASK)) {
                    addWebDavTask((WebDavDownloadData) bundle.getParcelable(DOWNLOAD_DATA));
                }
                else if (action.equalsIgnoreCase(ACTION_PAUSE_TASK)) {
                    pauseTask(bundle.getString(DOWNLOAD_URL));
                }
                else if (action.equalsIgnoreCase(ACTION_RESUME_TASK)) {
                    resumeTask(bundle.getString(DOWNLOAD_URL));
                }
                else if (action.equalsIgnoreCase(ACTION_DELETE_TASK)) {
                    // The boolean selects whether the manager also removes the task's folder; the
                    // provider row is deleted either way.
                    deleteTask(bundle.getString(DOWNLOAD_URL), false);
                }
                else if (action.equalsIgnoreCase(ACTION_DELETE_TASK_WITH_FOLDER)) {
                    deleteTask(bundle.getString(DOWNLOAD_URL), true);
                }
                else if (action.equalsIgnoreCase(ACTION_PAUSE_ALL_TASKS)) {
                    pauseAllTasks();
                }
                else if (action.equalsIgnoreCase(ACTION_RESUME_ALL_TASKS)) {
                    resumeAllTasks();
                }
                else if (action.equalsIgnoreCase(ACTION_DELETE_ALL_TASKS)) {
                    deleteAllTasks();
                }

            }
        }

        // Default Service return value, used whether or not an action ran.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is refused by returning null.
        return null;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Registers the task with the manager, then inserts a waiting row holding file name, URL,
     * total size and path, and returns the provider's Uri for it.
     */
    private Uri addTask(DownloadData downloadData) {
        mDownloadManager.addTask(downloadData);

        ContentValues values = new ContentValues();

        values.put(SynoDownloadContentProvider.FILE_NAME, downloadData.getFileName());
        values.put(SynoDownloadContentProvider.URL, downloadData.getUrl());
        values.put(SynoDownloadContentProvider.TOTAL_SIZE, downloadData.getTotalSize());
        values.put(SynoDownloadContentProvider.DOWNLOAD_PATH, downloadData.getDownloadPath());
        values.put(SynoDownloadContentProvider.STATUS, STATUS_WAITING);

        // On API 26+ the service is promoted with notification id 1 before the insert; repeated
        // calls with the same id replace one notification rather than adding more.
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(1, new Notification.Builder(getApplicationContext(), TAG).build());
        }
        
        return getContentResolver().insert(mDownloadManager.getProviderAuthority(), values);
    }

    /**
     * Same flow as addTask, but the row also records the WEBDAV download type and the ETag and
     * auth header values carried by the WebDavDownloadData.
     */
    private Uri addWebDavTask(WebDavDownloadData downloadData) {
        mDownloadManager.addTask(downloadData);

        ContentValues values = new ContentValues();

        values.put(SynoDownloadContentProvider.FILE_NAME, downloadData.getFileName());
        values.put(SynoDownloadContentProvider.URL, downloadData.getUrl());
        values.put(SynoDownloadContentProvider.TOTAL_SIZE, downloadData.getTotalSize());
        values.put(SynoDownloadContentProvider.DOWNLOAD_PATH, downloadData.getDownloadPath());
        values.put(SynoDownloadContentProvider.DOWNLOAD_TYPE, SynoDownloadContentProvider
                .ENUM_DOWNLOAD_TYPE.WEBDAV.name());
        values.put(SynoDownloadContentProvider.HEADER_ETAG, downloadData.getHeaderETag());
        values.put(SynoDownloadContentProvider.HEADER_AUTH, downloadData.getHeaderAuth());
        values.put(SynoDownloadContentProvider.STATUS, STATUS_WAITING);

        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(1, new Notification.Builder(getApplicationContext(), TAG).build());
        }

        return getContentResolver().insert(mDownloadManager.getProviderAuthority(), values);
    }

    /**
     * Pauses the task in the manager, then marks the row with this URL paused, and returns how
     * many rows the provider updated.
     */
    private int pauseTask(String url) {
        mDownloadManager.pauseTask(url);

        ContentValues status = new ContentValues();
        status.put(SynoDownloadContentProvider.STATUS, STATUS_PAUSED);
        // sqlEscapeString quotes the URL and doubles any quote inside it, so a URL a'b becomes the
        // literal 'a''b' in the selection.
        return getContentResolver().update(mDownloadManager.getProviderAuthority(),
                status,
                SynoDownloadContentProvider.URL + "=" + DatabaseUtils.sqlEscapeString(url),
                null);
    }

    /**
     * Resuming sets the row back to waiting, not downloading, matching the status addTask gives a
     * new row.
     */
    private int resumeTask(String url) {
        mDownloadManager.resumeTask(url);

        ContentValues status = new ContentValues();
        status.put(SynoDownloadContentProvider.STATUS, STATUS_WAITING);
        return getContentResolver().update(mDownloadManager.getProviderAuthority(),
                status,
                SynoDownloadContentProvider.URL + "=" + DatabaseUtils.sqlEscapeString(url),
                null);

    }

    private int deleteTask(String url, boolean removeAll) {
        mDownloadManager.deleteTask(url, removeAll);

        // The manager delete runs first, so getTotalTaskCount already excludes this task. Deleting
        // the only task gives 0 and drops the foreground, while with two tasks the count is 1 and
        // the foreground stays. The argument 1 is the STOP_FOREGROUND_REMOVE flag, which also
        // removes the notification.
        if (Build.VERSION.SDK_INT >= 26 && mDownloadManager.getTotalTaskCount() == 0) {
            stopForeground(1);
        }
        
        // Returns the number of provider rows deleted for this URL, 0 if none matched.
        return getContentResolver().delete(mDownloadManager.getProviderAuthority(),
                SynoDownloadContentProvider.URL + "=" + DatabaseUtils.sqlEscapeString(url),
                null);
    }

    private int pauseAllTasks() {
        mDownloadManager.pauseAllTasks();

        ContentValues status = new ContentValues();
        status.put(SynoDownloadContentProvider.STATUS, STATUS_PAUSED);
        // Only rows that are waiting or downloading are marked paused. Completed and failed rows
        // stay as they are.
        return getContentResolver().update(mDownloadManager.getProviderAuthority(),
                status,
                SynoDownloadContentProvider.STATUS + " IN (?, ?) ",
                new String[] {STATUS_WAITING, STATUS_DOWNLOADING});
    }

    /**
     * Only paused rows go back to waiting, so completed and failed rows are left unchanged, as in
     * pauseAllTasks.
     */
    private int resumeAllTasks() {
        mDownloadManager.resumeAllTasks();

        ContentValues status = new ContentValues();
        status.put(SynoDownloadContentProvider.STATUS, STATUS_WAITING);
        return getContentResolver().update(mDownloadManager.getProviderAuthority(),
                status,
                SynoDownloadContentProvider.STATUS + " = ? ",
                new String[] {STATUS_PAUSED});
    }

    private int deleteAllTasks() {
        mDownloadManager.deleteAllTasks();
        // Leaves the foreground without checking the task count, since every task was just
        // removed.
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(1);
        }
        // A null selection with null arguments asks the provider to delete every row.
        return getContentResolver().delete(mDownloadManager.getProviderAuthority(),
                null,
                null);

    }

    /**
     * Receives local progress and completion broadcasts and moves the service into or out of the
     * foreground on API 26+.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored, since the equalsIgnoreCase calls below need a
            // non-null action.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equalsIgnoreCase(INTENT_UPDATE_PROGRESS)) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // Each progress broadcast re-enters the foreground, so the next progress
                    // update restores it after a completion has stopped it.
                    startForeground(1, new Notification.Builder(getApplicationContext(), TAG).build());
                }
            }
            else if (action.equalsIgnoreCase(INTENT_COMPLETED)) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // Any completion broadcast leaves the foreground, however many other tasks the
                    // manager still holds.
                    stopForeground(1);
                }
            }
        }
    };
}
