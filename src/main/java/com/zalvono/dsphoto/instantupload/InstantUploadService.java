/*
 * Runs a background service that watches the media store for new images and videos, queues them,
 * and uploads them one at a time from a dedicated worker thread to a remote photo album. Media
 * observers and onStartCommand trigger loadJobs, which merges scanned tasks into the shared
 * IUTaskManager and wakes the worker through the token monitor. The worker polls a task, checks
 * format, duplicates and size, uploads it, and records the outcome in the backup records.
 * Connectivity broadcasts pause or resume the worker, and upload failures handled as connection
 * loss move the status to RECONNECTING, where a Handler retries login with growing delays. A
 * periodic timer deletes uploaded DCIM files after the configured delay, and status is broadcast
 * and read back through the bound stub.
 */
package com.zalvono.dsphoto.instantupload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonSyntaxException;
import com.zalvono.SynoLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.Common.ConnectionInfo;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.instantupload.IUFileBody.OnProgressChange;
import com.zalvono.dsphoto.instantupload.IUTaskManager.DeleteTask;
import com.zalvono.dsphoto.instantupload.IUTaskManager.InstantUploadTask;
import com.zalvono.dsphoto.instantupload.IUUtilities.MediaStoreSource;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig.UploadLoginInfo;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.AbsConnectionManager.HttpPostExtraInfo;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.net.NetworkTask.OnCompleteListener;
import com.zalvono.lib.net.NetworkUtil;
import com.zalvono.lib.util.SynoURL;
import com.zalvono.sylib.syhttp.relay.RelayException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

import static com.zalvono.dsphoto.instantupload.IUUtilities.MediaStoreSourceToInt;
import static com.zalvono.dsphoto.instantupload.IUUtilities.getFolderNameOfFilePath;
import static com.zalvono.dsphoto.instantupload.IUUtilities.loadATMtime;
import static com.zalvono.dsphoto.instantupload.IUUtilities.loadDBDataByPath;

public class InstantUploadService extends Service {

    /**
     * Sent from every updateStatus call with no extras, so receivers must ask the binder for the
     * new status name.
     */
    public static final String ACTION_UPDATE_STATUS = "com.zalvono.dsphoto.instantupload.InstantUploadService.ACTION_UPDATE_STATUS";
    /**
     * Carries the file path in "name" and the percentage in "position"; sent by the file body's
     * progress callback and consumed by mProgressListener to redraw the ongoing notification.
     */
    public static final String ACTION_UPDATE_UPLOAD_PROGRESS = "com.zalvono.dsphoto.instantupload.InstantUploadService.ACTION_UPDATE_UPLOAD_PROGRESS";
    public static final String ACTION_UPDATE_LOAD_JOB_PROGRESS = "com.zalvono.dsphoto.instantupload.InstantUploadService.ACTION_UPDATE_LOAD_JOB_PROGRESS";
    public static final String INSTANT_UPLOAD_URL = "instant_upload://";
    public static final String UPLOADED_PHOTOS_URL = "uploaded_photos";
    public static final String UPLOADED_VIDEOS_URL = "uploaded_videos";
    public static final String UPLOADED_UNKNOWN_URL = "uploaded_unknown";

    /**
     * Id of the single ongoing upload notification; failure notifications use other ids, so
     * cancelling this one leaves them visible.
     */
    private static final int NITIFICATION_ID = 0;
    private static final int NITIFICATION_FAIL_ID = 1;

    /**
     * Kinds passed to showNotification; they choose both the activity the notification opens and
     * its id and styling.
     */
    private static final int NOTIFICATION_UPLOAD_START = 0;
    private static final int NOTIFICATION_UPLOAD_FAIL = 1;
    private static final int NOTIFICATION_UPLOAD_FAIL_FOR_SPECIFIC_FILE = 2;

    /**
     * Message codes for mHandler: RECONNECT runs one login attempt, FINISH marks the service
     * STARTED and wakes the worker after a successful login.
     */
    private static final int RECONNECT = 0;
    private static final int FINISH = 1;
    /**
     * Attempts made at one delay before setNextReconnect doubles it: the fifth failed attempt
     * moves from 5000 ms to 10000 ms and resets the count to 1.
     */
    private static final int TEST_COUNT_MAX = 5;
    /**
     * getUploadItem rereads an empty file's length up to this many extra times, sleeping
     * WAIT_FILE_TIME ms between reads, so it waits about one second in total.
     */
    private static final int WAIT_FILE_COUNT = 10;
    private static final int WAIT_FILE_TIME = 100;
    /**
     * Used both as the debounce window for bursts of media changes and as the delay before the
     * full scan in onStartCommand.
     */
    private static final int DELAY_LOAD_JOBS_DURATION = 6 * 1000; // ms
    private static final long DELETE_DELAY_TIME = 1000 * 60 * 10; // at 10 minute, we delete the uploaded item.
    private static final long CHECK_DELETE_INTERVAL = 1000 * 60 * 30; // check the delete queue every 30 minute.
    private static final String LOG_TAG = "InstantUploadService";
    /**
     * Static, so one delete timer is shared by every instance of the service; each startTimer call
     * replaces it.
     */
    private static Timer mDeleteTimer;

    /**
     * Gate for the worker loop: while true the worker blocks on token. Set by pause, cleared by
     * resume, from the main thread, receivers and binder threads.
     */
    private boolean isPaused = false;
    private NotificationManager notiMgr;
    /**
     * Task being uploaded; the progress receiver compares against it, and checkUploadResult and
     * pausePhotoBackup use it to mark or roll back the task.
     */
    private IUTaskManager.InstantUploadTask currentTask;
    /**
     * Last percentage reported by the file body; the binder exposes it only while the status is
     * UPLOADING.
     */
    private int progress = 0;
    private ServiceStatus status = ServiceStatus.STOP;
    /**
     * Monitor shared by the worker and its producers: mergeJob and resume notify it, and the
     * worker waits on it while paused or while the queue is empty.
     */
    private final Object token = new Object();
    /**
     * One lock per media source, filled in onCreate, so a loadJobs call for a source that is
     * already being scanned is dropped instead of scanning twice.
     */
    private Map<IUUtilities.MediaStoreSource, Lock> addJobLocks = new HashMap<IUUtilities.MediaStoreSource, Lock>();
    private IUTaskManager taskMgr;
    private PhotosUploader photosUploader = null;
    /**
     * Folder name reported through getStatusSubError after an upload into a per-folder sub-album
     * returns 5 and is turned into result 9.
     */
    private String subError = null;
    private String lastFailedTaskPath;
    private Handler mObserveMediaChangeHandler;
    /**
     * Its looper runs the debounced scan runnables of the media observers; started in onCreate
     * before the handler is built and quit in onDestroy.
     */
    private final HandlerThread mObserveMediaChangeThread = new HandlerThread("ObserveMediaChange");
    private ContentObserver internalImageObserver;
    private ContentObserver externalImageObserver;
    private ContentObserver internalVideoObserver;
    private ContentObserver externalVideoObserver;
    /**
     * Kept so onDestroy can abort a login that is still running.
     */
    private NetworkTask<Void, Void, Common.ConnectionInfo> loginTask;

    /**
     * Every connectivity broadcast re-evaluates the network preference; checkNetwork decides
     * between pausing and resuming.
     */
    private final BroadcastReceiver mConnectionStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SynoLog.i("mConnectionStatusListener", "onReceive : action = " + action);
            checkNetwork();
        }
    };

    /**
     * Rebuilds the ongoing notification with a determinate bar, but only when the broadcast path
     * matches the task being uploaded, so late broadcasts for an earlier file are ignored.
     */
    private final BroadcastReceiver mProgressListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ACTION_UPDATE_UPLOAD_PROGRESS)) {
                String path = intent.getStringExtra("name");
                String content = new File(path).getName();
                int progress = intent.getIntExtra("position", 0);
                // The bar maximum is 100, so larger positions are clamped.
                if (progress > 100) {
                    progress = 100;
                }

                // Copied to a local because the worker thread may set currentTask to null between
                // the null check and getPath.
                InstantUploadTask task = currentTask;
                if (task != null && task.getPath().equals(path)) {
                    Intent taskIntent = new Intent(context, IUTaskActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, taskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(InstantUploadService.this).setSmallIcon(R.drawable.notification_icon);
                    notiBuilder.setContentText(content);
                    notiBuilder.setTicker(getString(R.string.notify_upload_start));
                    notiBuilder.setContentTitle(getString(R.string.notify_upload_start));
                    notiBuilder.setContentIntent(pendingIntent);
                    notiBuilder.setAutoCancel(false);
                    notiBuilder.setOngoing(true);
                    notiBuilder.setProgress(100, progress, false);
                    notiMgr.notify(NITIFICATION_ID, notiBuilder.build());
                }
            }

        }
    };

    /**
     * Binding only hands out the stub; the worker thread is started by onStart.
     */
    @Override
    public IBinder onBind(Intent intent) {
        SynoLog.i(LOG_TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        SynoLog.i(LOG_TAG, "onRebind");
    }

    /**
     * Keeps one running worker per service instance. A Thread cannot be restarted, so a worker
     * whose loop has ended (state TERMINATED, e.g. after status became STOP) is replaced by a new
     * instance; a worker that is running or waiting is left alone.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        SynoLog.i(LOG_TAG, "onStart : startId = " + startId);
        if (photosUploader == null) {
            photosUploader = new PhotosUploader();
        }
        if (photosUploader.getState().equals(Thread.State.NEW)) {
            photosUploader.start();
        }
        if (photosUploader.getState().equals(Thread.State.TERMINATED)) {
            photosUploader = new PhotosUploader();
            photosUploader.start();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SynoLog.i(LOG_TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Schedules a full scan only when backup is enabled, login info exists and the album name is
     * non-empty; otherwise it sets STOP, cancels the alarm and stops itself. The scan is delayed
     * by DELAY_LOAD_JOBS_DURATION on the main looper and is skipped while an upload is in
     * progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SynoLog.i(LOG_TAG, "onStartCommand");
        if (InstantUploadConfig.getBackupActivatedpref() && InstantUploadConfig.getLoginInfo() != null && InstantUploadConfig.getUploadAlbumName() != null && InstantUploadConfig.getUploadAlbumName().length() != 0) {
            if (status != ServiceStatus.UPLOADING) {
                Handler loadAllJobsHandler = new Handler(getMainLooper());
                loadAllJobsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkNetwork();
                        loadAllJobs();
                        SynoLog.d(LOG_TAG, "loadAllJobs()");
                    }
                }, DELAY_LOAD_JOBS_DURATION);
            }
            // Re-arms the service alarm each time the start conditions still hold.
            IUUtilities.resetServiceAlarm();
        } else {
            SynoLog.i(LOG_TAG, "stopSelf");
            updateStatus(ServiceStatus.STOP);
            IUUtilities.cancelServiceAlarm();
            stopSelf();
        }
        // Runs on both paths; on the stop path onDestroy later cancels the timer again through
        // stopTimer.
        startTimer(new DeleteTimer());
        SynoLog.i(LOG_TAG, status.name());
        // Service's default onStartCommand calls onStart, which starts the worker thread.
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * A cancelled Timer cannot schedule tasks again, so any existing timer is cancelled and
     * replaced. The first check runs at once, then every CHECK_DELETE_INTERVAL.
     */
    private synchronized void startTimer(DeleteTimer updateTimer) {
        if (mDeleteTimer == null) {
            mDeleteTimer = new Timer();
            mDeleteTimer.schedule(updateTimer, 0, CHECK_DELETE_INTERVAL);
        } else {
            mDeleteTimer.cancel();
            mDeleteTimer.purge();
            mDeleteTimer = new Timer();
            mDeleteTimer.schedule(updateTimer, 0, CHECK_DELETE_INTERVAL);
        }
    }

    private synchronized void stopTimer() {
        if (mDeleteTimer != null) {
            mDeleteTimer.cancel();
            mDeleteTimer.purge();
            mDeleteTimer = null;
        }
    }

    /**
     * Order matters here: the handler thread must be started before its looper is read, and the
     * per-source locks must exist before a registered observer can fire loadJobs. Observers are
     * registered without descendant notification on the four image and video tables.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SynoLog.i(LOG_TAG, "onCreate");
        mObserveMediaChangeThread.start();
        mObserveMediaChangeHandler = new Handler(mObserveMediaChangeThread.getLooper());
        internalImageObserver = new MediaObserver(MediaStoreSource.INTERNAL_IMAGE);
        externalImageObserver = new MediaObserver(MediaStoreSource.EXTERNAL_IMAGE);
        internalVideoObserver = new MediaObserver(MediaStoreSource.INTERNAL_VIDEO);
        externalVideoObserver = new MediaObserver(MediaStoreSource.EXTERNAL_VIDEO);
        addJobLocks.put(MediaStoreSource.INTERNAL_IMAGE, new ReentrantLock());
        addJobLocks.put(MediaStoreSource.EXTERNAL_IMAGE, new ReentrantLock());
        addJobLocks.put(MediaStoreSource.INTERNAL_VIDEO, new ReentrantLock());
        addJobLocks.put(MediaStoreSource.EXTERNAL_VIDEO, new ReentrantLock());
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalImageObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, externalVideoObserver);
        getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalImageObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, false, internalVideoObserver);

        registerReceiver(mConnectionStatusListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(mProgressListener, new IntentFilter(InstantUploadService.ACTION_UPDATE_UPLOAD_PROGRESS));
        notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        taskMgr = IUTaskManager.getInstance(this);
        updateStatus(ServiceStatus.STARTED);
        startTimer(new DeleteTimer());
    }

    /**
     * Aborts any login, empties the queue, cancels the running transfer through pause, and sets
     * STOP so the worker loop exits; the interrupt then breaks the worker out of token.wait.
     * Receivers, observers, the notification, the observer thread and the delete timer are
     * released afterwards.
     */
    @Override
    public void onDestroy() {
        if (loginTask != null && !loginTask.isComplete()) {
            loginTask.abort();
        }

        taskMgr.clear();
        pause();
        updateStatus(ServiceStatus.STOP);
        if (photosUploader != null && photosUploader.isAlive()) {
            photosUploader.interrupt();
            photosUploader = null;
        }
        unregisterReceiver(mConnectionStatusListener);
        unregisterReceiver(mProgressListener);
        getContentResolver().unregisterContentObserver(internalImageObserver);
        getContentResolver().unregisterContentObserver(internalVideoObserver);
        getContentResolver().unregisterContentObserver(externalImageObserver);
        getContentResolver().unregisterContentObserver(externalVideoObserver);
        notiMgr.cancel(NITIFICATION_ID);
        mObserveMediaChangeThread.quit();
        stopTimer();
        SynoLog.i(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Debounces media changes for one source: each change cancels the pending scan and posts it
     * again, so a burst of changes leads to one scan DELAY_LOAD_JOBS_DURATION after the last
     * change. The scan runnable only calls loadJobs, which starts its own thread.
     */
    private class MediaObserver extends ContentObserver {
        private final MediaStoreSource mSource;
        private final Runnable mLoadJobsRunnable = new Runnable() {
            @Override
            public void run() {
                loadJobs(mSource);
            }
        };

        public MediaObserver(MediaStoreSource source) {
            super(null);
            mSource = source;
        }

        /**
         * The observer is built with a null handler; this callback only reposts work to
         * mObserveMediaChangeHandler, so the scan runs on the observer thread.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mObserveMediaChangeHandler.removeCallbacks(mLoadJobsRunnable);
            mObserveMediaChangeHandler.postDelayed(mLoadJobsRunnable, DELAY_LOAD_JOBS_DURATION);
        }
    }

    /**
     * Wakes the worker only when the merge added at least one task, so rescans that find nothing
     * new leave it waiting.
     */
    private void mergeJob(List<InstantUploadTask> newScannedTasks) {
        int jobAdded = taskMgr.mergeJob(newScannedTasks);
        if (jobAdded > 0) {
            synchronized (token) {
                token.notify();
            }
        }
    }

    /**
     * Every status change is broadcast, so clients reread the status whenever any thread changes
     * it.
     */
    private void updateStatus(ServiceStatus s) {
        SynoLog.d(LOG_TAG, "updateStatus : " + s.name());
        status = s;
        sendBroadcast(new Intent(ACTION_UPDATE_STATUS));
    }

    /**
     * Named wrapper thread around the upload loop; onStart creates a new instance whenever the
     * previous one has ended.
     */
    private class PhotosUploader extends Thread {

        public PhotosUploader() {
            super(new PhotoUploadRunnable(), "PhotosUploader");
        }
    }

    /**
     * Worker loop that consumes the task queue one task at a time and turns each outcome into a
     * numeric result code handled by checkUploadResult.
     */
    private class PhotoUploadRunnable implements Runnable {

        /**
         * Reads DATE_MODIFIED and DATE_ADDED for the path from the media store. Both are in
         * seconds and are converted to milliseconds, using the added time only when modified is
         * -1; e.g. a modified value of 42 gives 42000.
         */
        private long getFileModifiedTimeStamp(String path, MediaStoreSource source) {
            List<String> columns = new ArrayList<>();
            columns.add(MediaStore.Images.Media.DATE_MODIFIED);
            columns.add(MediaStore.Images.Media.DATE_ADDED);

            List<String> times = loadDBDataByPath(InstantUploadService.this, source, path, columns);

            long mTime = Long.parseLong(times.get(0));
            long aTime = Long.parseLong(times.get(1));

            return mTime != -1 ? mTime * 1000 : aTime * 1000;
        }

        /**
         * Each pass waits while paused, polls one task, sleeps when the queue is empty, stops
         * everything when backup has been turned off, and otherwise checks and uploads the file.
         * The loop ends only when the status becomes STOP or an interrupt arrives during the pause
         * wait.
         */
        @Override
        public void run() {
            updateStatus(ServiceStatus.STARTED);
            while (status != ServiceStatus.STOP) {
                SynoLog.d(LOG_TAG, "photosUploader run");

                synchronized (token) {
                    // A loop and not an if, so a notify from mergeJob while still paused does not
                    // let the worker run.
                    while (isPaused) {
                        try {
                            token.wait();
                        } catch (InterruptedException e) {
                            // The interrupt from onDestroy ends the thread here.
                            return;
                        }
                    }
                }
                currentTask = taskMgr.poll();
                if (currentTask != null) {
                    SynoLog.d(LOG_TAG, "Polled: " + currentTask.getPath());
                }
                if (currentTask == null) {
                    // Queue drained: the ongoing notification is removed and the status drops back
                    // from UPLOADING to STARTED.
                    notiMgr.cancel(NITIFICATION_ID);
                    updateStatus(ServiceStatus.STARTED);
                    synchronized (token) {
                        try {
                            // The size is checked while holding token, and mergeJob notifies under
                            // the same monitor, so a task added after the poll either shows up
                            // here or its notify arrives after the wait begins. An interrupt here
                            // is ignored and the loop re-checks the status.
                            if (taskMgr.size() == 0) {
                                token.wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                    continue;
                }
                // Backup turned off: the queue is dropped and STOP ends the loop at the next
                // check.
                if (!InstantUploadConfig.getBackupActivatedpref()) {
                    notiMgr.cancel(NITIFICATION_ID);
                    taskMgr.clear();
                    updateStatus(ServiceStatus.STOP);
                    continue;
                }
                String path = currentTask.getPath();
                MediaStoreSource source = currentTask.getSource();
                // Files deleted since the scan are skipped; the task was already removed by poll,
                // so nothing is recorded for them.
                if (new File(path).exists()) {

                    long modifiedTimeStamp = getFileModifiedTimeStamp(path, source);

                    updateStatus(ServiceStatus.UPLOADING);

                    // Measured after this task was polled, so it is true when no further task is
                    // waiting; doInstantUpload receives it.
                    boolean isLastItem = (taskMgr.size() == 0);

                    InstantUploadItem item = getUploadItem(path, source, modifiedTimeStamp);

                    String albumName = InstantUploadConfig.getUploadAlbumName();
                    String albumSharePath = InstantUploadConfig.getUploadAlbumSharePath();

                    // An empty share path falls back to the album name, so both upload targets are
                    // non-empty.
                    if (albumSharePath.equals("")) {
                        albumSharePath = albumName;
                    }

                    // Missing or still-empty files are dropped here without a result code or a
                    // backup record.
                    if (item == null || item.getFileBody().getFileSize() == 0) {
                        SynoLog.d(LOG_TAG, "photosUploader remove null job : " + path);
                        continue;
                    }
                    boolean isToLoadPhotoOnly = InstantUploadConfig.getUploadPhotoOnlyPref();
                    // isImage returns an int, and 0 marks a video source.
                    boolean isVideo = source.isImage() == 0 ? true : false;
                    int result;
                    String MD5;
                    // The MD5 is used to skip files already in the backup records. When the file
                    // cannot be read the marker "FILE_DELETED" is used instead; it is never looked
                    // up but is still written with the record.
                    try {
                        MD5 = Util.readFileMD5(new File(path));
                    } catch (IOException | NoSuchAlgorithmException e) {
                        MD5 = "FILE_DELETED";
                        e.printStackTrace();
                    }

                    // With the photo-only option a video is recorded as handled without being
                    // uploaded, so it is not queued again.
                    if (isToLoadPhotoOnly && isVideo) {
                        SynoLog.d(LOG_TAG, "The option to upload only photos is set and the file " + path + " is not a photo");
                        updateLastUploadTimeStamp(currentTask, MD5);
                        continue;
                    }

                    // The first match wins: a video with an unsupported extension gives 6, an MD5
                    // already recorded gives 8, a connection manager reporting cleared data gives
                    // 2, a file larger than the server limit gives 3, and only otherwise is the
                    // file uploaded.
                    if (isVideo && !Common.isVideoSupported(Util.getNameAndExtension(path)[1])) {
                        result = 6;
                    } else if (!"FILE_DELETED".equals(MD5) && BackupRecordsUtility.getInstance().queryMD5Exist(MD5)) {
                        result = 8;
                    } else if (AbsConnectionManager.getIUInstance().isDataCleared()) {
                        result = 2;
                    } else if (AbsConnectionManager.getIUInstance().getUploadFileLimit() < item.getFileBody().getFileSize()) {
                        result = 3;
                    } else {
                        showNotification(NOTIFICATION_UPLOAD_START, new File(path).getName());
                        AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
                        // DCIM files go straight into the album. Other files go into a sub-album
                        // named by getFolderNameOfFilePath, created first: if that name is Screens
                        // and the album is Backup, the target is Backup/Screens.
                        if (IUUtilities.isDCIMPAth(path)) {
                            result = iuCM.doInstantUpload(source.getMediaType(), albumName, albumSharePath, item, modifiedTimeStamp, isLastItem);
                        } else {

                            int createAlbumResult = createFolderForNonDCIM(path);
                            if (createAlbumResult == 0) {
                                result = iuCM.doInstantUpload(source.getMediaType(), albumName + "/" + getFolderNameOfFilePath(path), albumSharePath + "/" + getFolderNameOfFilePath(path), item, modifiedTimeStamp, isLastItem);
                                // A 5 from the sub-album upload becomes 9 and the folder is kept
                                // in subError, so the client can show which sub-album failed.
                                if (result == 5) {
                                    subError = getFolderNameOfFilePath(path);
                                    result = 9;
                                }
                            } else {
                                result = createAlbumResult;
                            }
                        }
                    }
                    // checkUploadResult works on currentTask, so it must run before currentTask is
                    // cleared.
                    checkUploadResult(result, item, MD5);

                    SynoLog.d(LOG_TAG, "photosUploader result = " + result);
                    currentTask = null;
                }
            }
        }

        /**
         * Makes sure the sub-album for a non-DCIM file exists and maps the outcome to upload
         * result codes: 0 to proceed, 2 for connection problems, 4 for bad parameters, 1 for
         * anything unlisted, and the initial 5 when permission is missing or the album id cannot
         * be recovered. With the web API and no stored album id, recoverAlbumId must first find
         * the parent id.
         */
        private int createFolderForNonDCIM(String filePath) {
            int result = 5;
            int parentAlbumPermission = -1;
            String folderName = getFolderNameOfFilePath(filePath);
            String albumName = InstantUploadConfig.getUploadAlbumName();
            String albumId = InstantUploadConfig.getUploadAlbumId();

            AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
            if (iuCM.isHaveWebApi() && "".equals(albumId)) {
                if (!recoverAlbumId()) return result;
                albumId = InstantUploadConfig.getUploadAlbumId();
            }

            Album parentAlbum = new Album();
            parentAlbum.setId(albumId);
            parentAlbum.setName(albumName);

            // Create the folder for non-DCIM files
            switch (iuCM.createAlbum(parentAlbum, folderName, parentAlbumPermission, null)) {
                // go into case SUCCESS:
                case DUPLICATED_ALBUM_NAME:
                // An album that already exists counts as success, so later files from the same
                // folder upload into it.
                case SUCCESS:
                    result = 0;
                    break;
                // Keeps the initial 5, which the caller passes on unchanged and checkUploadResult
                // turns into ERROR_NO_PERMISSION.
                case NO_PRIVILEGE:
                    break;
                case BAD_PARAM:
                    result = 4;
                    break;
                case ERROR_NETWORK:
                case DS_IS_UNAVAILABLE:
                case FAILED_CONNECTION:
                case SESSION_TIME_OUT:
                    result = 2;
                    break;
                default:
                    result = 1;
                    break;
            }
            return result;
        }

        /**
         * Resolves the stored upload album id by walking the share path segments down the album
         * tree. The first segment is searched among top-level albums, paging until found or all
         * items are loaded; each later segment is searched among the contents of the album matched
         * before. For a share path Photos/Phone it matches Photos at the top, then Phone inside
         * it, and stores Phone's id. Any I/O or parse error, or a final mismatch, returns false
         * without storing.
         */
        private boolean recoverAlbumId() {
            String[] albumShareFolderName = InstantUploadConfig.getUploadAlbumSharePath().split("/");
            Album parentAlbum;
            AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
            int currentLayer = 0;
            int pageNum = 1;
            try {
                // The first page is loaded separately; pageNum is already 2 afterwards, so the
                // paging loop below continues with the next page.
                parentAlbum = iuCM.loadAlbumList(pageNum++, true, true);
                for (ImageItem folder : parentAlbum.getItems()) {
                    if (folder.getName().equals(albumShareFolderName[currentLayer])) {
                        parentAlbum = (Album) folder;
                        ++currentLayer;
                        pageNum = 1;
                        break;
                    }
                }
                // Only entered when the first segment was not on the first page; parentAlbum is
                // still the top-level listing here and gathers every loaded page.
                if (!parentAlbum.getName().equals(albumShareFolderName[0])) {
                    pageLoop:
                    while (true) {
                        Album albumRet = iuCM.loadAlbumList(pageNum, false, true);
                        parentAlbum.addAll(albumRet.getItems());
                        parentAlbum.setItemCount(albumRet.getItemCount());
                        for (ImageItem folder : albumRet.getItems()) {
                            if (folder.getName().equals(albumShareFolderName[currentLayer])) {
                                parentAlbum = (Album) folder;
                                ++currentLayer;
                                pageNum = 1;
                                break pageLoop;
                            }
                        }
                        ++pageNum;
                        // Stops once the gathered items reach the reported item count, i.e. every
                        // page has been loaded without a match.
                        if (!(parentAlbum.getItems().size() != parentAlbum.getItemCount())) break;
                    }
                }
            } catch (IOException | JSONException | JsonSyntaxException e) {
                e.printStackTrace();
                return false;
            }
            // Goes on only when the top-level segment was found.
            if (currentLayer > 0 && albumShareFolderName[currentLayer - 1].equals(parentAlbum.getName())) {
                for (int i = currentLayer; i < albumShareFolderName.length; ++i) {
                    try {
                        pageLoop:
                        while (true) {
                            Album albumRet = iuCM.loadAlbumContent(parentAlbum, pageNum, false, Common.getPrefSortType(App.getContext()), Common.getPrefSortType(App.getContext()));
                            parentAlbum.addAll(albumRet.getItems());
                            parentAlbum.setItemCount(albumRet.getItemCount());
                            for (ImageItem folder : albumRet.getItems()) {
                                String name = "";
                                if (iuCM.isHaveWebApi()) {
                                    name = folder.getName();
                                } else {
                                    // Without the web API album names are full paths, so only
                                    // their last component is compared with the segment.
                                    String[] names = folder.getName().split("/");
                                    name = names[names.length - 1];
                                }

                                if (name.equals(albumShareFolderName[currentLayer])) {
                                    parentAlbum = (Album) folder;
                                    ++currentLayer;
                                    pageNum = 1;
                                    break pageLoop;
                                }
                            }
                            ++pageNum;
                            if (!(parentAlbum.getItems().size() != parentAlbum.getItemCount()))
                                break;
                        }
                    } catch (IOException | JSONException | JsonSyntaxException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                // The id is stored only when the last album reached matches the segment it was
                // matched for.
                if (!(albumShareFolderName[currentLayer - 1].equals(parentAlbum.getName())))
                    return false;
                else
                    InstantUploadConfig.setUploadAlbumId(parentAlbum.getId());
            } else
                return false;
            return true;
        }

        /**
         * Turns a result code into queue, record and status changes. 0 marks the task done,
         * records it and may queue it for deletion; 3, 6 and 8 mark it done with that code and
         * record it so it is not retried, and 3 and 6 also show a per-file notification. 2 hands
         * the task back and starts reconnecting; 1, 4, 5, 7 and 9 hand it back and pause with an
         * error status. Any other code changes nothing.
         */
        private void checkUploadResult(int result, InstantUploadItem item, String MD5) {
            if (result == 0) {
                taskMgr.hasDoneUpload(currentTask, 0);
                updateLastUploadTimeStamp(currentTask, MD5);
                deletePhotoIfNeed(currentTask);
            } else if (result == 3) {
                // The server limit is converted with Common.byteToGigaByte and substituted for the
                // [__MAXSIZE__] placeholder of the message.
                String notiString = item.getBaseName() + " : " + getString(R.string.photo_upload_size_error).replace("[__MAXSIZE__]", String.valueOf(Common.byteToGigaByte(AbsConnectionManager.getIUInstance().getUploadFileLimit())));
                showNotification(NOTIFICATION_UPLOAD_FAIL_FOR_SPECIFIC_FILE, notiString);
                taskMgr.hasDoneUpload(currentTask, 3);
                updateLastUploadTimeStamp(currentTask, MD5);
            } else if (result == 8) {
                taskMgr.hasDoneUpload(currentTask, 8);
                updateLastUploadTimeStamp(currentTask, MD5);
            } else if (result == 4) {
                pausePhotoBackup(ServiceStatus.ERROR_BAD_PATH, true, true);
            } else if (result == 5) {
                pausePhotoBackup(ServiceStatus.ERROR_NO_PERMISSION, true, true);
            } else if (result == 6) {
                SynoLog.d(LOG_TAG, "Skip this file : " + currentTask.getPath());
                String notiString = item.getBaseName() + " : " + getString(R.string.unsupport_format);
                showNotification(NOTIFICATION_UPLOAD_FAIL_FOR_SPECIFIC_FILE, notiString);
                taskMgr.hasDoneUpload(currentTask, 6);
                updateLastUploadTimeStamp(currentTask, MD5);
            } else if (result == 2) {
                // The task is handed back so it is uploaded again after the reconnect.
                taskMgr.rollBackToTask(currentTask);
                notiMgr.cancel(NITIFICATION_ID);
                // A reconnect cycle starts only when the worker is not already paused;
                // startReconnect itself drops any pending RECONNECT message.
                if (!isPaused) {
                    pause();
                    startReconnect();
                }
            } else if (result == 1) {
                pausePhotoBackup(ServiceStatus.ERROR_UNKNOWN, true, true);
            } else if (result == 7) {
                pausePhotoBackup(ServiceStatus.ERROR_EXCEED_QUOTA, true, true);
            } else if (result == 9) {
                pausePhotoBackup(ServiceStatus.ERROR_SUBPATH_NO_PERMISSION, true, true);
            }
        }

        /**
         * Only files under /DCIM/ are queued for automatic deletion. The delete check runs at
         * once, so with the immediate setting the file goes right after its upload.
         */
        private void deletePhotoIfNeed(InstantUploadTask task) {
            boolean isAutoDelete = InstantUploadConfig.getAutoDeletePref();
            if (isAutoDelete && task.getPath().contains("/DCIM/")) {
                taskMgr.addDeleteTask(new DeleteTask(task.getPath(), task.getSource().getUri()));
                checkDeleteJobs();
            }
        }

        /**
         * Writes a backup record for the path with the three times from loadATMtime, read in the
         * order a, t, m, plus the MD5 and the source as an int; queryMD5Exist in the worker reads
         * these records to skip duplicates.
         */
        private void updateLastUploadTimeStamp(InstantUploadTask task, String MD5) {
            List<String> times = loadATMtime(InstantUploadService.this, task.getPath(), task.getSource());

            long aTime = Long.parseLong(times.get(0));
            long tTime = Long.parseLong(times.get(1));
            long mTime = Long.parseLong(times.get(2));

            BackupRecordsUtility.getInstance().addEntry(task.getPath(), aTime, tTime, mTime, MD5, MediaStoreSourceToInt(task.getSource()));
        }
    }

    /**
     * With the Wi-Fi-only preference only Wi-Fi counts as usable. When usable, the worker resumes
     * unless a reconnect is running or the status is an error, which have their own recovery. When
     * not usable, it pauses and reports NO_NETWORK, or NO_WIFI when some network exists:
     * Wi-Fi-only with just mobile data gives NO_WIFI.
     */
    private void checkNetwork() {
        boolean hasNetwork = NetworkUtil.isNetworkConnected(this);
        boolean pref_wifi = InstantUploadConfig.getUploadWifipref();
        boolean hasWifi = NetworkUtil.isWifiConnected(this);
        boolean network_enabled = pref_wifi ? hasWifi : hasNetwork;

        if (network_enabled) {
            if (status != ServiceStatus.RECONNECTING && !status.isError()) {
                resume();
            }
        } else {
            pause();
            notiMgr.cancel(NITIFICATION_ID);
            if (!hasNetwork) {
                updateStatus(ServiceStatus.NO_NETWORK);
            } else if (!hasWifi) {
                updateStatus(ServiceStatus.NO_WIFI);
            }
        }
    }

    /**
     * Cancels the running transfer when photo-only is enabled and the current upload is not marked
     * as an image; missing extra info also counts as not an image.
     */
    private void checkPhotoPref() {
        boolean isToUploadPhotoOnly = InstantUploadConfig.getUploadPhotoOnlyPref();
        AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
        HttpPostExtraInfo extraInfo = iuCM.getCurrentIUHttpPostExtraInfo();
        int imageFlag = extraInfo != null && extraInfo.isForImage() ? 1 : 0;
        if (isToUploadPhotoOnly && imageFlag == 0)
            iuCM.cancelInstantUpload();
    }

    /**
     * The first attempt is sent at once with delay 5000 ms and count 1; removing earlier RECONNECT
     * messages keeps a single retry chain.
     */
    private void startReconnect() {
        SynoLog.d(LOG_TAG, "startReconnect");
        updateStatus(ServiceStatus.RECONNECTING);
        Message message = mHandler.obtainMessage(RECONNECT);
        mHandler.removeMessages(RECONNECT);//remove the last message
        message.arg1 = 5000;
        message.arg2 = 1;
        mHandler.sendMessage(message);
    }

    /**
     * Besides setting the gate, cancels the running transfer so the worker returns from
     * doInstantUpload.
     */
    private void pause() {
        SynoLog.d(LOG_TAG, "pause");
        isPaused = true;
        AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
        iuCM.cancelInstantUpload();
    }

    /**
     * The flag is cleared before the notify so the woken worker sees false and leaves its pause
     * loop.
     */
    private void resume() {
        SynoLog.d(LOG_TAG, "resume");
        isPaused = false;
        synchronized (token) {
            token.notify();
        }
    }

    /**
     * Scans on a new thread so observers and the main thread never block. tryLock drops the call
     * while the same source is already being scanned. The folder set is chosen by isExternal() ==
     * 1, and tasks are merged per folder, so the worker wakes as soon as one folder yields new
     * tasks.
     */
    protected void loadJobs(final MediaStoreSource source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (addJobLocks.get(source).tryLock()) {
                    try {
                        SynoLog.d(LOG_TAG, "loadJobs, uri = " + source.getUri());
                        InstantUploadConfig.updateUploadSourceList(source);
                        Set<String> targetSet = source.isExternal() == 1 ? InstantUploadConfig
                                .getBackupFolderSetExternal() : InstantUploadConfig
                                .getBackupFolderSetInternal();
                        List<InstantUploadTask> taskList;
                        for (String path : targetSet) {
                            taskList = taskMgr.getUploadJobListForFolder(path,
                                    InstantUploadService.this, source);
                            mergeJob(taskList);
                        }
                    } finally {
                        addJobLocks.get(source).unlock();
                    }
                }
            }
        }).start();
    }

    /**
     * Stops retrying when backup is off or login info is gone. Otherwise the address is
     * normalized: "host/~user/photo/" loses the trailing "/", then "/photo", then "/~user", which
     * becomes the personal name, leaving "host". The cleaned address gets default ports 80 and
     * 443; if no valid URL results, the service pauses with ERROR_CONN_FAILED and no further retry
     * is scheduled.
     */
    private void doReconnect(int delay, int count) {
        boolean backupActivated = InstantUploadConfig.getBackupActivatedpref();
        UploadLoginInfo info = InstantUploadConfig.getLoginInfo();
        if (!backupActivated || info == null) {
            updateStatus(ServiceStatus.STOP);
            return;
        }

        String address = info.getAddress();
        boolean isHttps = info.getHttpsPref();
        if (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        if (address.endsWith("/photo")) {
            address = address.substring(0, address.length() - 6);
        }
        if (address.contains("/~")) {
            int index = address.indexOf("/~");
            info.setPersonalName(address.substring(index+2));
            address = address.substring(0,index);
        }
        final SynoURL synoURL = SynoURL.composeValidURL(address, isHttps, 80,
                443);
        if (synoURL == null) {
            showNotification(NOTIFICATION_UPLOAD_FAIL, getString(ServiceStatus.ERROR_CONN_FAILED.getStringId()));
            pause();
            updateStatus(ServiceStatus.ERROR_CONN_FAILED);
        } else {
            URL url = synoURL.getURL();
            // Stores the resolved host and port in the login info for the login call.
            info.setIpPort(url.getHost(), url.getPort());
            doLoginAction(info, delay, count);
        }
    }

    /**
     * Runs one login attempt in a NetworkTask and turns the outcome into the next reconnect step.
     * Certificate fingerprint verification is switched on before logging in.
     */
    private void doLoginAction(final UploadLoginInfo info, final int delay,
                               final int count) {

        //Set the verifyFingerPrint true
        Common.setVerifyCertFingerprint(true);

        // Creates connection manager instance type 1 when isWebApiExist reports the web API, type
        // 0 otherwise, and logs in with it.
        loginTask = new NetworkTask<Void, Void, Common.ConnectionInfo>() {
            @Override
            protected ConnectionInfo doNetworkAction() throws IOException {
                final AbsConnectionManager iuCM;
                if (AbsConnectionManager.isWebApiExist(info.getIp(), info.getPort(), info.getPersonalName(), info.getHttpsPref())) {
                    iuCM = AbsConnectionManager.createNewIUInstance(1);
                } else {
                    iuCM = AbsConnectionManager.createNewIUInstance(0);
                }
                return iuCM.login(info.getAddress(), info.getIp(),
                        info.getPort(), info.getPersonalName(), info.getAccount(), info.getPassword(), info.getHttpsPref());
            }
        };
        loginTask.setOnCompleteListener(new OnCompleteListener<ConnectionInfo>() {

            // Results are used only while still RECONNECTING, so a login finishing after a stop or
            // an error status is ignored. Success posts FINISH, an account error pauses without
            // handing back a task, and any other result schedules the next attempt.
            @Override
            public void onComplete(ConnectionInfo result) {
                if (status == ServiceStatus.RECONNECTING) {
                    if (ConnectionInfo.SUCCESS == result) {
                        Message message = mHandler.obtainMessage(FINISH);
                        mHandler.removeMessages(FINISH);//remove the last message
                        mHandler.sendMessage(message);
                    } else if (ConnectionInfo.ERROR_ACCOUNT == result) {
                        pausePhotoBackup(ServiceStatus.ERROR_ACCOUNT_FAILED, false, true);
                    } else {
                        setNextReconnect(delay, count);
                    }
                }
            }
        });
        // Relay errors with errno 4 or 100 end the retries with ERROR_QUICKCONNECT_FAILED and no
        // notification; every other exception schedules the next attempt.
        loginTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception exception) {
                if (exception instanceof RelayException) {
                    int errno = ((RelayException) exception).getErrno();
                    if (errno == 4 || errno == 100) {
                        pausePhotoBackup(ServiceStatus.ERROR_QUICKCONNECT_FAILED, false, false);
                        return;
                    }
                }
                setNextReconnect(delay, count);
            }
        });

        loginTask.execute();
    }

    /**
     * Built as a field, so it uses the looper of the thread creating the service. RECONNECT is
     * acted on only while the status is still RECONNECTING, so any other status ends the retry
     * chain; FINISH sets STARTED and wakes the worker.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECONNECT:
                    if (status == ServiceStatus.RECONNECTING) {
                        doReconnect(msg.arg1, msg.arg2);
                    }
                    break;

                case FINISH:
                    updateStatus(ServiceStatus.STARTED);
                    resume();
                    break;
            }
        }
    };

    /**
     * Computes the next attempt from the current delay and count. Below TEST_COUNT_MAX the delay
     * stays and the count rises; at the limit the delay doubles up to 120000 ms and the count
     * resets. From 5000 ms: attempts 2 to 5 wait 5000 ms, attempt 6 waits 5000 ms but carries
     * 10000 ms, used from attempt 7 on. The message is sent after the current delay, not the new
     * one.
     */
    private void setNextReconnect(final int delay, final int count) {
        Message message = mHandler.obtainMessage(RECONNECT);
        if (count >= TEST_COUNT_MAX) {
            if (delay * 2 > 120000) {
                message.arg1 = 120000;
            } else {
                message.arg1 = delay * 2;
            }
            message.arg2 = 1;
        } else {
            message.arg1 = delay;
            message.arg2 = count + 1;
        }
        mHandler.removeMessages(RECONNECT);//remove the last message
        SynoLog.d(LOG_TAG, "sendMessageDelayed... : " + delay);
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Starts one scan thread per media source; each is guarded by that source's lock.
     */
    private void loadAllJobs() {
        loadJobs(MediaStoreSource.EXTERNAL_IMAGE);
        loadJobs(MediaStoreSource.EXTERNAL_VIDEO);
        loadJobs(MediaStoreSource.INTERNAL_VIDEO);
        loadJobs(MediaStoreSource.INTERNAL_IMAGE);
    }

    /**
     * Timer task that runs the delete check on the timer thread every CHECK_DELETE_INTERVAL.
     */
    private class DeleteTimer extends TimerTask {

        public DeleteTimer() {
        }

        @Override
        public void run() {
            checkDeleteJobs();
        }
    }

    /**
     * Deletes uploaded files whose wait has passed. The delay comes from comparing the auto-delete
     * time preference with the resource array: the first entry gives 0, the second 10 minutes,
     * anything else also 0. With 10 minutes, a task taken 15 minutes ago is deleted, one taken 5
     * minutes ago waits for a later check. Runs on the timer thread and the worker thread; the
     * lock on the queue serializes them.
     */
    private void checkDeleteJobs() {
        boolean isAutoDelete = InstantUploadConfig.getAutoDeletePref();
        if (isAutoDelete) {
            LinkedList<DeleteTask> deleteQueue = taskMgr.getDeleteUploadList();

            long delay_time = 0;

            String[] autoDeleteTimeValue = getResources()
                    .getStringArray(R.array.auto_del_time_value);
            String autoDeleteTime = InstantUploadConfig.getAutoDeleteTimePref(this);

            if (autoDeleteTime.compareTo(autoDeleteTimeValue[0]) == 0) {
                delay_time = 0;// immediately
            } else if (autoDeleteTime.compareTo(autoDeleteTimeValue[1]) == 0) {
                delay_time = DELETE_DELAY_TIME;// 10 minutes
            }

            // The queue object is shared with taskMgr, so all changes here happen under its lock.
            synchronized (deleteQueue) {
                Iterator<DeleteTask> it = deleteQueue.iterator();
                while (it.hasNext()) {
                    DeleteTask task = it.next();
                    // get the time difference between current task and now
                    if (System.currentTimeMillis() - task.getTakenDate() > delay_time) {

                        File file = new File(task.getPath());
                        // The media store row is removed only when the file was deleted, and the
                        // task leaves the queue only then, so a failed delete is retried at the
                        // next check.
                        if (file.delete()) {

                            String[] projection = new String[]{MediaStore.Images.Media._ID};

                            String selection = MediaStore.Images.Media.DATA + " = ?";
                            String[] selectionArgs = new String[]{file.getAbsolutePath()};
                            Cursor c = null;
                            long id = -1;

                            try {
                                Uri inUri = task.getUri();
                                ContentResolver contentResolver = getContentResolver();

                                // Finds the row by its file path in the table the task was
                                // recorded from, then deletes it by id.
                                c = contentResolver.query(inUri, projection, selection, selectionArgs, null);
                                if (c != null && c.moveToFirst()) {
                                    id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                                    Uri outUri = ContentUris.withAppendedId(inUri, id);
                                    contentResolver.delete(outUri, null, null);
                                }
                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
                            it.remove();
                        }
                    }
                }
                // Persists the queue after each pass so removed tasks stay removed across
                // restarts.
                taskMgr.saveDeleteUploadList();
            }
        }
    }

    /**
     * Common stop path for error states: optionally hands currentTask back to taskMgr through
     * rollBackToTask, optionally shows the generic backup-paused notification, then pauses and
     * sets the new status.
     */
    private void pausePhotoBackup(ServiceStatus newStatus, boolean pushTaskBack, boolean showNotification) {
        if (pushTaskBack) {
            taskMgr.rollBackToTask(currentTask);
        }
        if (showNotification) {
            showNotification(NOTIFICATION_UPLOAD_FAIL, getString(R.string.error_backup_paused));
        }
        pause();
        updateStatus(newStatus);
    }

    /**
     * Builds the upload item for a file, or returns null when the file is missing or still empty.
     * The upload name is the original name when that preference is set, otherwise "IMG_" plus the
     * EXIF date and time, so "YYYY:MM:DD HH:MM:SS" becomes "IMG_YYYYMMDD_HHMMSS". Without a name
     * so far, the modified time formatted by Util.formatDateTime is used. The size comes from the
     * media store SIZE column, falling back to the file length.
     */
    private InstantUploadItem getUploadItem(String path, MediaStoreSource source, long modifiedTime) {
        InstantUploadItem item = null;
        SynoLog.d(LOG_TAG, "getUploadItem : " + path);
        File file = new File(path);

        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            ContentResolver cr = getContentResolver();

            long size = 0;
            String ext = "";
            String baseName = "";

            if (Common.prefKeepOriginalName(this)) {
                baseName = Util.getFileNameNoExtensionFromPath(path);
            } else {
                try {
                    ExifInterface exifInterface = new ExifInterface(path);
                    String str_date_added = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    if (str_date_added != null)
                        baseName = "IMG_" + str_date_added.replace(":", "").replace(" ", "_");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Covers a missing EXIF date and an empty file name alike.
            if (baseName.length() == 0)
                baseName = "IMG_" + Util.formatDateTime(String.valueOf(modifiedTime));

            Cursor cursor = cr.query(source.getUri(), null, MediaStore.Images.ImageColumns.DATA + "= ?", new String[]{path}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                        try {
                            // A size that does not parse keeps 0, which sends the code to the
                            // polling fallback below.
                            size = Long.parseLong(cursor.getString(sizeColumn));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            // Handles files the media store lists before they are fully written: the length is
            // reread until non-zero, the file disappears, or the count passes WAIT_FILE_COUNT,
            // i.e. at most 11 reads with 10 sleeps of 100 ms.
            if (size == 0) {
                int count = 1;
                do {
                    size = file.length();

                    if (size != 0 || count > WAIT_FILE_COUNT) break;
                    else {
                        count++;
                        try {
                            Thread.sleep(WAIT_FILE_TIME);
                            SynoLog.d(LOG_TAG, "sleep(" + WAIT_FILE_TIME + "), count = " + count);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } while (file.exists());

                if (size == 0) {
                    return null;
                }
            }
            SynoLog.d(LOG_TAG, "size = " + size);

            final File file_final = file;
            // The extension is whatever follows the last dot in the path, or empty when there is
            // no dot.
            int index = path.lastIndexOf(".");
            if (index >= 0) {
                ext = path.substring(index + 1);
            }

            // The progress callback both broadcasts the position, for the notification receiver,
            // and stores it for getUploadProgress.
            IUFileBody fileBody = new IUFileBody(file, uri.toString(), size, path,
                    new OnProgressChange() {

                        @Override
                        public void onProgressChange(int pos) {
                            int p = (int) pos;
                            SynoLog.d(LOG_TAG, "onProgressChange : " + p);
                            Intent intent = new Intent(ACTION_UPDATE_UPLOAD_PROGRESS);
                            intent.putExtra("name", file_final.getPath());
                            intent.putExtra("position", p);

                            sendBroadcast(intent);
                            progress = p;
                        }
                    });

            item = new InstantUploadItem(fileBody, baseName, ext);
        }

        return item;
    }

    /**
     * Failures about the backup as a whole open the preferences screen and reuse one fixed id, so
     * each replaces the previous one. Upload start and per-file failures open the task list. Both
     * failure kinds first remove the ongoing upload notification.
     */
    private void showNotification(int type, String content) {
        final Intent intent;
        PendingIntent pendingIntent;

        switch (type) {
            case NOTIFICATION_UPLOAD_FAIL:
                intent = new Intent(this, IUPreference.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case NOTIFICATION_UPLOAD_START:
            case NOTIFICATION_UPLOAD_FAIL_FOR_SPECIFIC_FILE:
                intent = new Intent(this, IUTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                intent = new Intent(this, IUTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
        }

        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_icon);
        notiBuilder.setContentText(content).setContentIntent(pendingIntent);

        switch (type) {
            case NOTIFICATION_UPLOAD_START:
                notiBuilder.setTicker(getString(R.string.notify_upload_start));
                notiBuilder.setContentTitle(getString(R.string.notify_upload_start));
                notiBuilder.setAutoCancel(false);
                notiBuilder.setOngoing(true);
                notiMgr.notify(NITIFICATION_ID, notiBuilder.build());
                break;
            case NOTIFICATION_UPLOAD_FAIL:
                notiMgr.cancel(NITIFICATION_ID);
                notiBuilder.setTicker(getString(R.string.notify_upload_failure));
                notiBuilder.setContentTitle(getString(R.string.notify_upload_failure));
                notiBuilder.setAutoCancel(true);
                notiBuilder.setOngoing(false);
                notiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                notiMgr.notify(NITIFICATION_FAIL_ID, notiBuilder.build());
                break;
            case NOTIFICATION_UPLOAD_FAIL_FOR_SPECIFIC_FILE:
                notiMgr.cancel(NITIFICATION_ID);
                notiBuilder.setTicker(getString(R.string.notify_upload_failure));
                notiBuilder.setContentTitle(getString(R.string.notify_upload_failure));
                notiBuilder.setAutoCancel(true);
                notiBuilder.setOngoing(false);
                // The truncated current time gives each per-file failure its own id, so several
                // failures stay visible side by side.
                notiMgr.notify((int) System.currentTimeMillis(), notiBuilder.build());
                break;
        }

    }

    /**
     * Service states with the string resource the UI shows for each; STARTED and UPLOADING share
     * the same text. The error groups drive checkNetwork, which does not resume the worker while
     * any error state is set.
     */
    public enum ServiceStatus {
        STOP(R.string.upload_status_suspended),
        STARTED(R.string.upload_status_connected),
        UPLOADING(R.string.upload_status_connected),
        NO_WIFI(R.string.upload_status_no_wifi),
        NO_NETWORK(R.string.network_not_available),
        RECONNECTING(R.string.upload_status_reconnecting),
        ERROR_CONN_FAILED(R.string.upload_status_connection_failed),
        ERROR_BAD_PATH(R.string.upload_status_bad_destination),
        ERROR_NO_PERMISSION(R.string.upload_status_no_permission),
        ERROR_ACCOUNT_FAILED(R.string.error_incorrect_account),
        ERROR_UNKNOWN(R.string.error_unknown),
        ERROR_EXCEED_QUOTA(R.string.error_upload_exceed_quota),
        ERROR_SUBPATH_NO_PERMISSION(R.string.upload_status_no_permission),
        ERROR_QUICKCONNECT_FAILED(R.string.upload_status_quickconnect_id_not_found);

        private final int strId;

        ServiceStatus(int l) {
            strId = l;
        }

        public int getStringId() {
            return strId;
        }

        /**
         * True for any state in either error group.
         */
        public boolean isError() {
            return isIrrecoverableError() || isRecoverableError();
        }

        /**
         * Irrecoverable errors plus the account error, leaving out the two path errors.
         */
        public boolean isStatusError() {
            return isIrrecoverableError() || equals(ERROR_ACCOUNT_FAILED);
        }

        /**
         * These states end the retries and remain until something sets a new status.
         */
        public boolean isIrrecoverableError() {
            return equals(ERROR_UNKNOWN) || equals(ERROR_CONN_FAILED) || equals(ERROR_EXCEED_QUOTA) ||
                    equals(ERROR_SUBPATH_NO_PERMISSION) || equals(ERROR_QUICKCONNECT_FAILED);
        }

        /**
         * The account and path errors, which a change of settings can clear.
         */
        public boolean isRecoverableError() {
            return equals(ERROR_ACCOUNT_FAILED) || equals(ERROR_BAD_PATH) || equals(ERROR_NO_PERMISSION);
        }

        public boolean isPathError() {
            return equals(ERROR_BAD_PATH) || equals(ERROR_NO_PERMISSION);
        }
    }

    /**
     * Stub for bound clients; its methods run on binder threads and reach the service state
     * directly. resume clears the pause without looking at the status, and getServiceStatus
     * returns the enum name for the client to parse.
     */
    private final IInstantUploadService.Stub mBinder = new IInstantUploadService.Stub() {
        @Override
        public void startUpload() throws RemoteException {
            loadAllJobs();
        }

        @Override
        public void resume() throws RemoteException {
            InstantUploadService.this.resume();
        }

        @Override
        public String getServiceStatus() throws RemoteException {
            return InstantUploadService.this.status.name();
        }

        @Override
        public String getStatusSubError() throws RemoteException {
            return InstantUploadService.this.subError;
        }

        // Reports 0 unless an upload is running, so a stale percentage from an earlier file is not
        // shown.
        @Override
        public int getUploadProgress() throws RemoteException {
            return status == ServiceStatus.UPLOADING ? progress : 0;
        }

        @Override
        public void checkWifiPref() throws RemoteException {
            checkNetwork();
        }

        @Override
        public void checkPhotoPref() throws RemoteException {
            InstantUploadService.this.checkPhotoPref();
        }
    };


}
