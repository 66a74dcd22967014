/*
 * Keeps the app's in-process list of download tasks and mirrors their state into a content
 * provider table whose rows are keyed by URL. Active tasks live in mDownloadTasks and run one at a
 * time on a single-thread executor. Paused or failed ones wait in mPausingTasks, normally as newly
 * built task objects, until a resume call submits them. Each task gets a listener from
 * newDownloadTask that broadcasts progress locally and writes status changes to the provider. On
 * the first getInstance the singleton rebuilds both lists from rows left in the provider, so tasks
 * survive a process restart.
 */
package com.zalvono.lib.downloadmanager.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.zalvono.lib.downloadmanager.errors.DownloadExceptionMap;
import com.zalvono.lib.downloadmanager.models.DownloadData;
import com.zalvono.lib.downloadmanager.models.WebDavDownloadData;
import com.zalvono.lib.downloadmanager.providers.SynoDownloadContentProvider;
import com.zalvono.lib.downloadmanager.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.zalvono.lib.downloadmanager.services.DownloadService.DOWNLOAD_DATA;
import static com.zalvono.lib.downloadmanager.services.DownloadService.DOWNLOAD_SIZE;
import static com.zalvono.lib.downloadmanager.services.DownloadService.ERROR_CODE;
import static com.zalvono.lib.downloadmanager.services.DownloadService.INTENT_COMPLETED;
import static com.zalvono.lib.downloadmanager.services.DownloadService.INTENT_EXCEPTION;
import static com.zalvono.lib.downloadmanager.services.DownloadService.INTENT_PRE_EXECUTE;
import static com.zalvono.lib.downloadmanager.services.DownloadService.INTENT_UPDATE_PROGRESS;
import static com.zalvono.lib.downloadmanager.services.DownloadService.STATUS;
import static com.zalvono.lib.downloadmanager.services.DownloadService.STATUS_COMPLETED;
import static com.zalvono.lib.downloadmanager.services.DownloadService.STATUS_DOWNLOADING;
import static com.zalvono.lib.downloadmanager.services.DownloadService.STATUS_FAILED;
import static com.zalvono.lib.downloadmanager.services.DownloadService.STATUS_PAUSED;
import static com.zalvono.lib.downloadmanager.services.DownloadService.STATUS_WAITING;
import static com.zalvono.lib.downloadmanager.services.DownloadService.TOTAL_SIZE;

public class DownloadManager {
    public static final String TAG = "DownloadManager";

    /**
     * Core and maximum size are both 1 and the queue is unbounded, so tasks run strictly one after
     * another in the order they are submitted.
     */
    private static final Executor DOWNLOAD_EXECUTOR = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>());
    public static final int DEFAULT_THREAD_POOL_SIZE = 3;

    /**
     * Volatile so that the double-checked lock in getInstance sees a fully constructed manager
     * from any thread.
     */
    private static volatile DownloadManager sInstance;

    private Context mContext;
    /**
     * Tasks already submitted to the executor, whether running or still waiting their turn;
     * entries leave on pause, delete or completion.
     */
    private List<DownloadTask> mDownloadTasks;
    /**
     * Tasks not submitted to the executor; the resume methods move them to mDownloadTasks and
     * execute them.
     */
    private List<DownloadTask> mPausingTasks;
    private int mThreadPoolSize = DEFAULT_THREAD_POOL_SIZE;
    private boolean isRunning = false;

    private DownloadManager(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to the
        // caller's own context.
        this.mContext = context.getApplicationContext();
        mDownloadTasks = new ArrayList<>();
        mPausingTasks = new ArrayList<>();
    }

    public Uri getProviderAuthority() {
        try {
            Bundle metaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String downloadProvider = metaData != null ? metaData.getString("DownloadContnetProviderAuth") : null;
            if (downloadProvider != null) {
                return Uri.parse("content://" + downloadProvider);
            }
            return SynoDownloadContentProvider.DOWNLOAD_URI;
        } catch (PackageManager.NameNotFoundException e) {
            return SynoDownloadContentProvider.DOWNLOAD_URI;
        }
    }

    /**
     * Only the first caller takes the lock, builds the manager and runs startManage, which queries
     * the provider and restarts unfinished work. Later calls return the same instance and ignore
     * their context argument.
     */
    public static DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context);
                    sInstance.startManage();
                }
            }
        }
        return sInstance;
    }

    @Deprecated
    public void setThreadPoolSize(int threadPoolSize) {
        this.mThreadPoolSize = threadPoolSize;
    }

    //Start manage downloads
    public void startManage() {
        isRunning = true;
        // Restoring from the provider here means a fresh process picks up rows left unfinished
        // without any caller adding them again.
        checkUncompleteTasks();
    }

    //Stop manage downloads
    public void close() {
        isRunning = false;
        // Active tasks are aborted and parked as paused; provider rows are not touched here.
        pauseAllTasks();
    }

    public boolean isRunnnig() {
        return isRunning;
    }

    /**
     * Counts the tasks in mDownloadTasks whose isDownloading reports false; paused tasks are not
     * included.
     */
    public int getQueueTaskCount() {
        int count = 0;
        for (DownloadTask task : mDownloadTasks) {
            if (!task.isDownloading()) {
                count++;
            }
        }
        return count;
    }

    public int getDownloadingTaskCount() {
        // Derived rather than counted: with 5 tasks in the active list, 4 of them not downloading,
        // this returns 5 - 4 = 1.
        return mDownloadTasks.size() - getQueueTaskCount();
    }

    public int getPausingTaskCount() {
        return mPausingTasks.size();
    }

    public int getTotalTaskCount() {
        // The first two terms add up to mDownloadTasks.size(), so this is that size plus the
        // paused count, e.g. 5 + 2 = 7.
        return getQueueTaskCount() + getDownloadingTaskCount() + getPausingTaskCount();
    }


    //Check uncompleted tasks (paused/ failed/ downloading/ waiting) when startup
    public void checkUncompleteTasks() {
        /********** Rerun uncompleted tasks **************/
        //downloading / waiting => addTask, marked as waiting
        Cursor Cur = mContext.getContentResolver().query(getProviderAuthority(), null, STATUS + " = ? or " + STATUS + " = ? ", new String[]{STATUS_DOWNLOADING, STATUS_WAITING}, null);
        // Rows still marked downloading or waiting had been submitted when the process last
        // stopped. Each is rebuilt and submitted again, in cursor order, to the single-thread
        // executor.
        if (Cur != null) {
            while (Cur.moveToNext()) {
                String fileName = Cur.getString(Cur.getColumnIndex("filename"));
                String url = Cur.getString(Cur.getColumnIndex("url"));
                long totalSize = Cur.getLong(Cur.getColumnIndex("total_size"));
                String downloadPath = Cur.getString(Cur.getColumnIndex("download_path"));
                String type = Cur.getString(Cur.getColumnIndex("download_type"));

                // WebDAV rows also restore the stored ETag and authorization headers; any other
                // download_type value is rebuilt as plain DownloadData.
                if (type.equals(SynoDownloadContentProvider.ENUM_DOWNLOAD_TYPE.WEBDAV.name())) {
                    WebDavDownloadData downloadData = new WebDavDownloadData(fileName, url, downloadPath, totalSize);
                    String headerETag = Cur.getString(Cur.getColumnIndex("headerETag"));
                    String headerAuth = Cur.getString(Cur.getColumnIndex("headerAuth"));
                    downloadData.setHeaderETag(headerETag);
                    downloadData.setHeaderAuth(headerAuth);
                    addTask(downloadData);
                } else {
                    addTask(new DownloadData(fileName, url, downloadPath, totalSize));
                }

                // The row is reset to waiting because the new task has not started yet;
                // onPreExecute switches it to downloading when the executor reaches it.
                ContentValues cv = new ContentValues();
                cv.put(STATUS, STATUS_WAITING);
                mContext.getContentResolver().update(getProviderAuthority(), cv, "url" + " = ? ", new String[]{url});
            }
            Cur.close();
        }

        /********** Restore paused / failed tasks as paused **************/
        Cur = mContext.getContentResolver().query(getProviderAuthority(), null, STATUS + " = ? or " + STATUS + " = ? ", new String[]{STATUS_PAUSED, STATUS_FAILED}, null);
        // Paused and failed rows are recreated only in mPausingTasks and never executed here.
        // Their provider status is left as it was, so a failed row stays failed until its task is
        // resumed.
        if (Cur != null) {
            while (Cur.moveToNext()) {
                String fileName = Cur.getString(Cur.getColumnIndex("filename"));
                String url = Cur.getString(Cur.getColumnIndex("url"));
                long totalSize = Cur.getLong(Cur.getColumnIndex("total_size"));
                String downloadPath = Cur.getString(Cur.getColumnIndex("download_path"));
                String type = Cur.getString(Cur.getColumnIndex("download_type"));

                if (type.equals(SynoDownloadContentProvider.ENUM_DOWNLOAD_TYPE.WEBDAV.name())) {
                    WebDavDownloadData downloadData = new WebDavDownloadData(fileName, url, downloadPath, totalSize);
                    String headerETag = Cur.getString(Cur.getColumnIndex("headerETag"));
                    String headerAuth = Cur.getString(Cur.getColumnIndex("headerAuth"));
                    downloadData.setHeaderETag(headerETag);
                    downloadData.setHeaderAuth(headerAuth);
                    // pauseTask(DownloadTask) aborts the just-built, never-started task and finds
                    // nothing to remove from mDownloadTasks. It then parks a second new task built
                    // from the same data.
                    pauseTask(newDownloadTask(downloadData));
                } else {
                    pauseTask(newDownloadTask(new DownloadData(fileName, url, downloadPath, totalSize)));
                }
            }
            Cur.close();
        }
    }

    /**
     * The task is listed before it is submitted, so counts see it at once and onComplete can later
     * remove it.
     */
    public void addTask(DownloadData downloadData) {
        DownloadTask task = newDownloadTask(downloadData);
        mDownloadTasks.add(task);
        task.executeOnExecutor(DOWNLOAD_EXECUTOR);
    }

    /**
     * Every active task whose URL matches by equalUrls is aborted and replaced in the paused list
     * by a new task built from its data, so a later resume executes an object that has never run.
     * The iterator's remove keeps the loop valid while entries are dropped.
     */
    public synchronized void pauseTask(String url) {
        Iterator<DownloadTask> iterator = mDownloadTasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            if (equalUrls(task.getDownloadData().getUrl(), url)) {
                task.abort();
                DownloadData downloadData = task.getDownloadData();
                mPausingTasks.add(newDownloadTask(downloadData));
                iterator.remove();
            }
        }
    }

    /**
     * Null is ignored. onException also calls this, so a failed download reaches the paused list
     * the same way as a user pause. The parked entry is a new task, not the argument.
     */
    public synchronized void pauseTask(DownloadTask downloadTask) {
        if (downloadTask != null) {
            downloadTask.abort();
            DownloadData downloadData = downloadTask.getDownloadData();
            mDownloadTasks.remove(downloadTask);
            mPausingTasks.add(newDownloadTask(downloadData));
        }
    }

    /**
     * Aborts and parks every active task, then empties the list once after the loop, since
     * removing inside a for-each would throw ConcurrentModificationException.
     */
    public synchronized void pauseAllTasks() {
        for (DownloadTask task : mDownloadTasks) {
            task.abort();
            DownloadData downloadData = task.getDownloadData();
            mPausingTasks.add(newDownloadTask(downloadData));
        }
        mDownloadTasks.clear();
    }

    /**
     * Every paused task whose URL matches is resumed; the index steps back after each removal so
     * the element that shifts into slot i is also checked.
     */
    public synchronized void resumeTask(String url) {
        for (int i = 0; i < mPausingTasks.size(); i++) {
            DownloadTask task = mPausingTasks.get(i);
            if (equalUrls(task.getDownloadData().getUrl(), url)) {
                mDownloadTasks.add(task);
                task.executeOnExecutor(DOWNLOAD_EXECUTOR);
                mPausingTasks.remove(task);
                i--;
            }
        }
    }

    /**
     * The argument itself is added and executed, even if it was not in mPausingTasks.
     */
    public synchronized void resumeTask(DownloadTask downloadTask) {
        if (downloadTask != null) {
            mPausingTasks.remove(downloadTask);
            mDownloadTasks.add(downloadTask);
            downloadTask.executeOnExecutor(DOWNLOAD_EXECUTOR);
        }
    }

    /**
     * Parked tasks are submitted in list order, so with the single-thread executor they download
     * in the order they were parked. The list is cleared once, after the loop.
     */
    public synchronized void resumeAllTasks() {
        for (DownloadTask task : mPausingTasks) {
            mDownloadTasks.add(task);
            task.executeOnExecutor(DOWNLOAD_EXECUTOR);
        }
        mPausingTasks.clear();
    }

    /**
     * Only the first matching active task is handled: its file is deleted, or its whole download
     * path when deleteFolder is set, the task is aborted and removed, and the method returns
     * without looking at paused tasks. With no active match, every matching paused task is dropped
     * from the list and its files stay on disk.
     */
    public synchronized void deleteTask(String url, boolean deleteFolder) {
        Iterator<DownloadTask> iterator = mDownloadTasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            DownloadData downloadData = task.getDownloadData();
            if (equalUrls(downloadData.getUrl(), url)) {
                if (deleteFolder) {
                    StorageUtils.delete(downloadData.getDownloadPath());
                } else {
                    StorageUtils.delete(downloadData.getDownloadPath(), downloadData.getFileName());
                }
                task.abort();
                iterator.remove();
                return;
            }
        }

        Iterator<DownloadTask> iterator_pause = mPausingTasks.iterator();
        while (iterator_pause.hasNext()) {
            DownloadTask task = iterator_pause.next();
            if (equalUrls(task.getDownloadData().getUrl(), url)) {
                iterator_pause.remove();
            }
        }
    }

    /**
     * Each active task's file is deleted, never its folder, and the task is aborted. Paused tasks
     * are only dropped from the list, and their files stay.
     */
    public synchronized void deleteAllTasks() {
        Iterator<DownloadTask> iterator = mDownloadTasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            DownloadData downloadData = task.getDownloadData();
            StorageUtils.delete(downloadData.getDownloadPath(), downloadData.getFileName());
            task.abort();
            iterator.remove();
        }
        mPausingTasks.clear();
    }

    /**
     * Removes the task from the active list if present; onComplete does the same removal itself.
     */
    public synchronized void completeTask(DownloadTask downloadTask) {
        if (mDownloadTasks.contains(downloadTask)) {
            mDownloadTasks.remove(downloadTask);
        }
    }

    // Compares urls ignoring the session id part
    private boolean equalUrls(String url1, String url2){
        // Both URLs must be non-null. Each is cut at its first _sid and the leading parts are
        // compared ignoring case, e.g. path/f?a=1&_sid=x and PATH/f?a=1&_sid=y both reduce to
        // path/f?a=1& and match. A URL without _sid is compared whole.
        return url1.split("_sid")[0].equalsIgnoreCase(url2.split("_sid")[0]);
    }

    private DownloadTask newDownloadTask(DownloadData downloadData) {
        // Each task gets its own listener. It reports through LocalBroadcastManager and writes the
        // provider row whose url equals the task's URL exactly, using DownloadService's key and
        // status constants.
        return new DownloadTask(mContext, downloadData, new DownloadTaskListener() {
            @Override
            public void onPreExecute(DownloadData downloadData) {
                // Broadcasts the start and marks the row downloading, replacing the waiting status
                // set when the task was queued.
                Intent intent = new Intent(INTENT_PRE_EXECUTE);
                intent.putExtra(DOWNLOAD_DATA, downloadData);
                intent.putExtra(STATUS, STATUS_DOWNLOADING);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                ContentValues downloadValues = new ContentValues();
                downloadValues.put(STATUS, STATUS_DOWNLOADING);
                mContext.getContentResolver().update(getProviderAuthority(), downloadValues,
                        "url" + " = ?", new String[]{downloadData.getUrl()});
            }

            @Override
            public void onUpdateProgress(DownloadData downloadData, long downloadSize, long totalSize) {
                // Progress is only broadcast, never written, so the row holds no partial size
                // between start and completion.
                Intent intent = new Intent(INTENT_UPDATE_PROGRESS);
                intent.putExtra(DOWNLOAD_DATA, downloadData);
                intent.putExtra(STATUS, STATUS_DOWNLOADING);
                intent.putExtra(DOWNLOAD_SIZE, downloadSize);
                intent.putExtra(TOTAL_SIZE, totalSize);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            @Override
            public void onComplete(DownloadData oriData, DownloadTask task) {
                // The size reported by the task overwrites the one the download was created with,
                // both in the broadcast data and in the row's total_size.
                final long totalSize = task.getTotalSize();
                final DownloadData downloadData = oriData;
                downloadData.setTotalSize(totalSize);

                // The task leaves the active list before the completion broadcast is sent.
                mDownloadTasks.remove(task);

                Intent intent = new Intent(INTENT_COMPLETED);
                intent.putExtra(DOWNLOAD_DATA, downloadData);
                intent.putExtra(STATUS, STATUS_COMPLETED);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                ContentValues downloadValues = new ContentValues();
                downloadValues.put(STATUS, STATUS_COMPLETED);
                downloadValues.put("total_size", totalSize);
                mContext.getContentResolver().update(getProviderAuthority(), downloadValues,
                        "url" + " = ?", new String[]{downloadData.getUrl()});
            }

            @Override
            public void onException(DownloadData downloadData, DownloadTask task, Exception exception) {
                Log.e(TAG, "exception: ", exception);

                // The task is parked as paused first, so a failed download can be restarted later
                // by resumeTask or resumeAllTasks. The broadcast and the row then report failed,
                // with the code from DownloadExceptionMap.
                pauseTask(task);

                int errInfo = DownloadExceptionMap.getErrInfo(exception);
                Intent intent = new Intent(INTENT_EXCEPTION);
                intent.putExtra(DOWNLOAD_DATA, downloadData);
                intent.putExtra(STATUS, STATUS_FAILED);
                intent.putExtra(ERROR_CODE, errInfo);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                ContentValues downloadValues = new ContentValues();
                downloadValues.put(STATUS, STATUS_FAILED);
                downloadValues.put(ERROR_CODE, errInfo);
                mContext.getContentResolver().update(getProviderAuthority(), downloadValues,
                        "url" + " = ?", new String[]{downloadData.getUrl()});
            }

            @Override
            public void onFinal() {

            }
        });
    }
}
