/*
 * Runs the instant-upload backup as a queued background job. It watches the device's image and
 * video stores, turns new files in the configured folders into upload tasks held by IUTaskManager,
 * and uploads them one per loop pass to a server album. onHandleWork calls prepareBackup, which
 * checks consent and settings, loads tasks and runs the blocking proceedUpload loop on the job
 * thread. A connection failure hands off to a reconnect cycle on the main-thread handler, while
 * the upload thread waits on the token monitor until the status leaves RECONNECTING. Every status
 * change goes through updateStatus, and progress and failures are shown as notifications.
 */
package com.zalvono.dsphoto.instantupload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonSyntaxException;
import com.zalvono.SynoLog;
import com.zalvono.SynologyLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.PermissionUtil;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.net.NetworkUtil;
import com.zalvono.lib.util.SynoURL;
import com.zalvono.sylib.gdpr.GDPRHelper;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class InstantUploadJobService extends JobIntentService {
    private final static String LOG_TAG = "InstantUploadJobService";
    /**
     * The same channel id is used by every notification builder here; onCreate creates the channel
     * on API 26 and later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "InstantUploadJobService";

    static final int JOB_ID = 1002; // Unique job ID for this service.

    /**
     * Message codes for mHandler: RECONNECT carries the retry delay in milliseconds in arg1 and
     * the attempt count in arg2, and FINISH follows a successful login.
     */
    private static final int RECONNECT = 0;
    private static final int FINISH = 1;

    /**
     * getUploadItem re-reads a file whose size is zero up to WAIT_FILE_COUNT times, WAIT_FILE_TIME
     * milliseconds apart, so it waits about one second (10 × 100 ms) before giving up.
     */
    private static final int WAIT_FILE_COUNT = 10;
    private static final int WAIT_FILE_TIME = 100;

    /**
     * Shared by two waits: prepareBackup sleeps this long before loading tasks, and MediaObserver
     * delays a load this long after the last media change.
     */
    private static final int DELAY_LOAD_JOBS_DURATION = 6000;

    /**
     * NOTIFICATION_ID and NOTIFICATION_FAIL_ID are ids handed to the NotificationManager, while
     * the NOTIFICATION_UPLOAD_* values are type codes for showNotification; equal values across
     * the two groups are unrelated.
     */
    private static final int NOTIFICATION_ID = 0;
    private static final int NOTIFICATION_UPLOAD_START = 0;

    private static final int NOTIFICATION_FAIL_ID = 1;
    private static final int NOTIFICATION_UPLOAD_FAIL = 1;
    private static final int NOTIFICATION_UPLOAD_FAIL_FOR_SPECIFIC_FILE = 2;

    /**
     * Number of reconnect attempts made at one delay before setNextReconnect doubles the delay.
     */
    private static final int TEST_COUNT_MAX = 5;

    /**
     * Set by pause and cleared by resume; proceedUpload returns as soon as it sees it set, and
     * loadJobs resumes a paused service after merging tasks unless the account has failed.
     */
    private boolean isPaused = false;
    private int progress = 0;
    private ContentObserver externalImageObserver;
    private ContentObserver externalVideoObserver;
    /**
     * Current service state. updateStatus mirrors it into the task manager, and onCreate restores
     * it from there, so a state recorded before this instance was created carries over.
     * proceedUpload and the reconnect callbacks read it from different threads.
     */
    private IUCommon.ServiceStatus status = IUCommon.ServiceStatus.STOP;
    /**
     * Task being processed by proceedUpload; the progress receiver matches broadcasts against its
     * path, and the error paths roll it back into the queue.
     */
    private IUTaskManager.InstantUploadTask currentTask;
    private NetworkTask<Void, Void, Common.ConnectionInfo> loginTask;
    private NotificationManager notiMgr;
    private IUTaskManager taskMgr;
    /**
     * Monitor the upload thread waits on while reconnecting; mergeJob, resume and stopReconnect
     * notify it so the waiter rechecks the status.
     */
    private final Object token = new Object();
    /**
     * One lock per media source, filled in onCreate, so two loads of the same source never
     * overlap, while an image load and a video load may run at the same time.
     */
    private Map<IUUtilities.MediaStoreSource, Lock> addJobLocks = new HashMap<>();
    private String subError = null;
    /**
     * Background thread and handler that run the delayed loadJobs calls posted by the media
     * observers, keeping media-store queries off the thread that delivers onChange.
     */
    private Handler mObserveMediaChangeHandler;
    private final HandlerThread mObserveMediaChangeThread = new HandlerThread("ObserveMediaChange");

    public static final String ACTION_UPDATE_STATUS = "com.zalvono.dsphoto.instantupload.InstantUploadJobService.ACTION_UPDATE_STATUS";
    public static final String ACTION_UPDATE_UPLOAD_PROGRESS = "com.zalvono.dsphoto.instantupload.InstantUploadJobService.ACTION_UPDATE_UPLOAD_PROGRESS";
    public static final String ACTION_UPDATE_LOAD_JOB_PROGRESS = "com.zalvono.dsphoto.instantupload.InstantUploadJobService.ACTION_UPDATE_LOAD_JOB_PROGRESS";

    /**
     * All work is enqueued under the single JOB_ID, so every caller feeds the same job queue of
     * this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        SynologyLog.d(" enqueueWork ");
        enqueueWork(context, InstantUploadJobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SynologyLog.d(" onHandleWork ");
        prepareBackup();
    }

    @Override
    public void onRebind(Intent intent) {
        SynoLog.i(LOG_TAG, "onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SynologyLog.d(" onUnbind ");

        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SynologyLog.d(" onStartCommand : startId = " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Entry point of each job run. It stops at once without GDPR consent. It also stops, after
     * setting STOP and cancelling the service alarm, when backup is off, no login is stored or the
     * album name is empty. Otherwise it loads tasks and uploads, unless a run is already
     * uploading.
     */
    public void prepareBackup() {
        SynologyLog.d(" prepareBackup ");
        //gdpr check
        if (!GDPRHelper.isGDPRAgreed(this)) {
            SynologyLog.d(" not agreed gdpr , stop it ");
            stopSelf();
            return;
        }

        if (!InstantUploadConfig.getBackupActivatedpref(this)
                || InstantUploadConfig.getLoginInfo(this) == null
                || InstantUploadConfig.getUploadAlbumName() == null
                || InstantUploadConfig.getUploadAlbumName().length() == 0) {
            SynologyLog.i("stopSelf");
            updateStatus(IUCommon.ServiceStatus.STOP);
            IUUtilities.cancelServiceAlarm();
            stopSelf();
        } else {
            // A run that finds the status UPLOADING leaves the work to the run already in progress
            // and only resets the alarm below.
            if (status != IUCommon.ServiceStatus.UPLOADING) {
                try {
                    // Waits DELAY_LOAD_JOBS_DURATION (6 seconds) before scanning; an interrupt
                    // only ends the wait early.
                    Thread.sleep(DELAY_LOAD_JOBS_DURATION);
                } catch (InterruptedException ignored) {
                }
                loadAllJobs();
                // loadJobs keeps ERROR_ACCOUNT_FAILED instead of resuming, so the status is
                // checked after loading to stop before any upload. checkNetwork then either pauses
                // and stops the service when the required network is missing, or resumes and lets
                // proceedUpload run.
                if (status == IUCommon.ServiceStatus.ERROR_ACCOUNT_FAILED) {
                    SynologyLog.i(" ERROR_ACCOUNT_FAILED , stopSelf");
                    stopSelf();
                } else if (checkNetwork()) {
                    proceedUpload();
                }

            }
            IUUtilities.resetServiceAlarm();
        }
        SynologyLog.i(status.name());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SynologyLog.d(" onCreate ");
        mObserveMediaChangeThread.start();
        mObserveMediaChangeHandler = new Handler(mObserveMediaChangeThread.getLooper());
        externalImageObserver = new MediaObserver(IUUtilities.MediaStoreSource.EXTERNAL_IMAGE);
        externalVideoObserver = new MediaObserver(IUUtilities.MediaStoreSource.EXTERNAL_VIDEO);
        addJobLocks.put(IUUtilities.MediaStoreSource.EXTERNAL_IMAGE, new ReentrantLock());
        addJobLocks.put(IUUtilities.MediaStoreSource.EXTERNAL_VIDEO, new ReentrantLock());
        // Only changes reported for these collection URIs are observed, since notifyForDescendants
        // is false.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, externalImageObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                false, externalVideoObserver);
        // Receives this service's own progress broadcasts, which getUploadItem's file body sends;
        // onDestroy unregisters it.
        registerReceiver(mProgressListener, new IntentFilter(ACTION_UPDATE_UPLOAD_PROGRESS));
        notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; IMPORTANCE_LOW posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            notiMgr.createNotificationChannel(channel);
        }

        taskMgr = IUTaskManager.getInstance(this);
        status = taskMgr.getServiceStatus();
        EventBus.getDefault().register(this);

        //gdpr check
        if (!GDPRHelper.isGDPRAgreed(this)) {
            SynologyLog.d(" not agreed gdpr , stop it ");
            stopSelf();
            return;
        }
    }

    @Override
    public void onDestroy() {
        SynologyLog.d("onDestroy");
        if (loginTask != null && !loginTask.isComplete()) {
            loginTask.abort();
        }
        unregisterReceiver(mProgressListener);
        getContentResolver().unregisterContentObserver(externalImageObserver);
        getContentResolver().unregisterContentObserver(externalVideoObserver);
        notiMgr.cancel(NOTIFICATION_ID);
        mObserveMediaChangeThread.quit();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on a background thread because of ThreadMode.BACKGROUND. Action 3 re-evaluates the
     * network, action 4 re-applies the photo-only setting to the upload in flight, and other
     * actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onInstantUploadJobServiceEvent(InstantUploadJobServiceEvent event) {
        SynologyLog.d(" action = " + event.action());
        switch (event.action()) {
            case 3:
                checkNetwork();
                break;
            case 4:
                checkPhotoPref();
                break;
        }
    }

    /**
     * Only wakes the upload thread. The waiter keeps waiting while the status is still
     * RECONNECTING, so this ends the wait only once the status has been changed away from it.
     */
    private void stopReconnect() {
        synchronized (token) {
            token.notify();
        }
    }

    /**
     * Merges newly found tasks into the queue and, when the task manager reports at least one
     * added, wakes the upload thread waiting on token.
     */
    private void mergeJob(List<IUTaskManager.InstantUploadTask> newData) {
        if (taskMgr.mergeJob(newData) > 0) {
            synchronized (token) {
                token.notify();
            }
        }
    }

    /**
     * Single path for status changes: the field, the task manager's stored copy, a broadcast for
     * ACTION_UPDATE_STATUS listeners and an EventBus post are updated together.
     */
    private void updateStatus(IUCommon.ServiceStatus status) {
        SynologyLog.d(" updateStatus : " + status.name());
        this.status = status;
        taskMgr.updateStatus(status);
        sendBroadcast(new Intent(ACTION_UPDATE_STATUS));
        EventBus.getDefault().post(InstantUploadJobServiceEvent.upadateStatus());
    }

    /**
     * The Wi-Fi-only setting requires a Wi-Fi connection; otherwise any connection will do. With
     * Wi-Fi-only on and only mobile data, hasNetwork is true and hasWifi false, so the status
     * becomes NO_WIFI. With no connection at all it becomes NO_NETWORK, whatever the setting.
     */
    private boolean checkNetwork() {
        SynologyLog.d(" checkNetwork : ");
        boolean hasNetwork = NetworkUtil.isNetworkConnected(this);
        boolean pref_wifi = InstantUploadConfig.getUploadWifipref(this);
        boolean hasWifi = NetworkUtil.isWifiConnected(this);

        boolean network_enabled;
        network_enabled = pref_wifi ? hasWifi : hasNetwork;
        SynologyLog.d(" checkNetwork hasNetwork: " + hasNetwork + " , pref_wifi: " + pref_wifi + " , hasWifi: " + hasWifi + " , network_enabled: " + network_enabled);

        if (network_enabled) {
            // A good connection resumes uploading only when not reconnecting and not in an error
            // state, so a network check never clears an error or cuts into a reconnect cycle.
            if (status != IUCommon.ServiceStatus.RECONNECTING && !status.isError()) {
                resume();
            }
            return true;
        } else {
            // Losing the required network pauses the queue, cancels the upload in flight, clears
            // the progress notification and stops the service.
            pause();
            notiMgr.cancel(NOTIFICATION_ID);
            if (!hasNetwork) {
                updateStatus(IUCommon.ServiceStatus.NO_NETWORK);
            } else if (!hasWifi) {
                updateStatus(IUCommon.ServiceStatus.NO_WIFI);
            }
            stopSelf();
            return false;
        }
    }

    /**
     * When photo-only is set and the connection's current upload is not marked as an image, or
     * there is no upload info, the in-flight upload is cancelled.
     */
    private void checkPhotoPref() {
        boolean onlyPhoto = InstantUploadConfig.getUploadPhotoOnlyPref(this);
        AbsConnectionManager conn = AbsConnectionManager.getIUInstance();
        AbsConnectionManager.HttpPostExtraInfo httpPostExtraInfo = conn.getCurrentIUHttpPostExtraInfo();
        boolean isPhoto = httpPostExtraInfo != null && httpPostExtraInfo.isForImage();
        if (onlyPhoto && !isPhoto) {
            conn.cancelInstantUpload();
        }
    }


    /**
     * Sets RECONNECTING before posting, so the upload thread blocks on its next check. The first
     * attempt is sent at once, with 5000 ms and attempt count 1 carried for later retries, and it
     * replaces any RECONNECT already queued.
     */
    private void startReconnect() {
        SynoLog.d(LOG_TAG, "startReconnect");
        updateStatus(IUCommon.ServiceStatus.RECONNECTING);
        Message msg = mHandler.obtainMessage(RECONNECT);
        mHandler.removeMessages(RECONNECT);
        msg.arg1 = 5000;
        msg.arg2 = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * Cancels the current transfer through the connection manager and pauses the task manager; the
     * status is left to the caller.
     */
    private void pause() {
        SynologyLog.d("pause");
        isPaused = true;
        AbsConnectionManager.getIUInstance().cancelInstantUpload();
        taskMgr.pause();
    }

    /**
     * Also notifies token so a waiting upload thread rechecks its status.
     */
    private void resume() {
        SynologyLog.d(" resume ");
        isPaused = false;
        taskMgr.resume();
        updateStatus(IUCommon.ServiceStatus.STARTED);

        synchronized (token) {
            token.notify();
        }
    }

    /**
     * tryLock means a second load of the same source that starts while one runs returns at once
     * without loading, rather than waiting. Each configured backup folder is scanned for this
     * source and its tasks are merged. A SecurityException from the media store pauses backup with
     * ERROR_NO_STORAGE_PERMISSION, and the lock is released in every case.
     */
    protected void loadJobs(IUUtilities.MediaStoreSource source) {
        if (addJobLocks.get(source).tryLock()) {
            try {
                SynologyLog.d(" loadJobs, uri = " + source.getUri());
                InstantUploadConfig.updateUploadSourceList(this, source);
                for (String path : InstantUploadConfig.getBackupFolderSetExternal()) {
                    List<IUTaskManager.InstantUploadTask> list = taskMgr.getUploadJobListForFolder(path, this, source);
                    mergeJob(list);
                }

                // An account failure is kept as it is instead of resuming.
                if (status == IUCommon.ServiceStatus.ERROR_ACCOUNT_FAILED) {
                    // The same value is passed again, so listeners are told of the account error
                    // once more.
                    updateStatus(status);
                } else if (isPaused) {
                    resume();
                }
            } catch (SecurityException e) {
                SynologyLog.w(" loadJobs, uri = " + source.getUri() + " SecurityException " + e);
                pausePhotoBackup(IUCommon.ServiceStatus.ERROR_NO_STORAGE_PERMISSION, false, false);
            } finally {
                addJobLocks.get(source).unlock();
            }
        }
    }

    /**
     * Turns each progress broadcast into a redraw of the ongoing notification with a 0–100
     * progress bar. Broadcasts for any file other than currentTask are dropped.
     */
    private final BroadcastReceiver mProgressListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_UPDATE_UPLOAD_PROGRESS)) {
                String path = intent.getStringExtra("name");
                String photoName = new File(path).getName();
                int position = intent.getIntExtra("position", 0);
                // Positions above 100 are clamped, so 130 shows as 100.
                position = position > 100 ? 100 : position;
                if (currentTask == null || !(currentTask.getPath().equals(path))) {
                    return;
                }

                Intent actIntent = new Intent(context, IUTaskActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        actIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(InstantUploadJobService.this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_icon);

                builder.setContentText(photoName);
                builder.setTicker(InstantUploadJobService.this.getString(R.string.notify_upload_start));
                builder.setContentTitle(InstantUploadJobService.this.getString(R.string.notify_upload_start));
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(false);
                builder.setOngoing(true);
                builder.setProgress(100, position, false);
                notiMgr.notify(NOTIFICATION_ID, builder.build());
            }
        }
    };

    /**
     * Created with no Looper argument, so it runs on the main thread that builds the service.
     * RECONNECT rechecks the status before attempting, which drops stale retries. FINISH marks the
     * service started and resumes, which wakes the upload thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECONNECT:
                    SynologyLog.d(" handleMessage RECONNECT");
                    if (status != IUCommon.ServiceStatus.RECONNECTING) {
                        stopReconnect();
                    } else {
                        doReconnect(msg.arg1, msg.arg2);
                    }
                    break;
                case FINISH:
                    SynologyLog.d(" handleMessage FINISH");
                    updateStatus(IUCommon.ServiceStatus.STARTED);
                    resume();
                    break;
            }
        }

        ;
    };

    /**
     * Trims the stored address before login. For example, "host/~user/photo/" loses its trailing
     * slash, then "/photo" (6 characters), giving "host/~user". The part after "/~" becomes the
     * personal name "user", and the address becomes "host". With backup off or no stored login,
     * the status becomes STOP and the upload thread is woken to return.
     */
    private void doReconnect(final int delay, final int count) {
        SynologyLog.d(" doReconnect delay = " + delay + " , count = " + count);
        boolean bk = InstantUploadConfig.getBackupActivatedpref(this);
        final InstantUploadConfig.UploadLoginInfo info = InstantUploadConfig.getLoginInfo(this);
        if (bk && info != null) {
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
                info.setPersonalName(address.substring(index + 2));
                address = address.substring(0, index);
            }

            // composeValidURL gets the HTTPS flag with 80 and 443. A null result ends the cycle
            // with ERROR_CONN_FAILED, a failure notification and a stopped service; otherwise the
            // host and port are stored on the login info.
            SynoURL urlObj = SynoURL.composeValidURL(address, isHttps, 80, 443);
            if (urlObj == null) {
                showNotification(NOTIFICATION_UPLOAD_FAIL, getString(IUCommon.ServiceStatus.ERROR_CONN_FAILED.getStringId()));
                pause();
                updateStatus(IUCommon.ServiceStatus.ERROR_CONN_FAILED);
                stopReconnect();
                stopSelf();
                return;
            }
            URL url = urlObj.getURL();

            info.setIpPort(url.getHost(), url.getPort());
            doLoginAction(info, delay, count);
        } else {
            updateStatus(IUCommon.ServiceStatus.STOP);
            stopReconnect();
        }
    }

    /**
     * Turns on certificate fingerprint checking, then logs in on a NetworkTask. isWebApiExist
     * decides whether connection-manager instance 1 or 0 is created before logging in with the
     * stored credentials.
     */
    private void doLoginAction(final InstantUploadConfig.UploadLoginInfo info, final int delay, final int count) {
        SynologyLog.d(" doLoginAction delay = " + delay + " , count = " + count);
        Common.setVerifyCertFingerprint(true);

        loginTask = new NetworkTask<Void, Void, Common.ConnectionInfo>() {
            @Override
            protected Common.ConnectionInfo doNetworkAction() throws IOException {
                AbsConnectionManager conn;
                boolean hasWebapi = AbsConnectionManager.isWebApiExist(info.getIp(),
                        info.getPort(), info.getPersonalName(), info.getHttpsPref());
                if (hasWebapi) {
                    conn = AbsConnectionManager.createNewIUInstance(1);
                } else {
                    conn = AbsConnectionManager.createNewIUInstance(0);
                }
                return conn.login(info.getAddress(), info.getIp(), info.getPort(),
                        info.getPersonalName(), info.getAccount(), info.getPassword(), info.getHttpsPref());
            }
        };

        loginTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Common.ConnectionInfo>() {
            @Override
            public void onComplete(Common.ConnectionInfo result) {
                Message msg;
                if (status != IUCommon.ServiceStatus.RECONNECTING) {
                    stopReconnect();
                } else if (Common.ConnectionInfo.SUCCESS == result) {
                    SynologyLog.d(" doLoginAction SUCCESS");
                    msg = mHandler.obtainMessage(FINISH);
                    mHandler.removeMessages(FINISH);
                    mHandler.sendMessage(msg);
                } else if (Common.ConnectionInfo.ERROR_ACCOUNT == result) {
                    pausePhotoBackup(IUCommon.ServiceStatus.ERROR_ACCOUNT_FAILED, false, true);
                    stopReconnect();
                } else {
                    setNextReconnect(delay, count);
                }
            }
        });
        loginTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception ex) {
                if (ex instanceof CertificateFingerprintException) {
                    AbsConnectionManager.getIUInstance().setNotLoginException(ex);
                    pausePhotoBackup(IUCommon.ServiceStatus.ERROR_CERTIFICATE_FINGERPRINT, false, false);
                    stopReconnect();
                } else if (Common.isVerifyCertException(ex)) {
                    pausePhotoBackup(IUCommon.ServiceStatus.ERROR_SSL, false, false);
                    stopReconnect();
                } else if (ex instanceof RelayException) {
                    int errno = ((RelayException) ex).getErrno();
                    if (errno == 4 || errno == 100) {
                        pausePhotoBackup(IUCommon.ServiceStatus.ERROR_QUICKCONNECT_FAILED, false, false);
                        stopReconnect();
                    } else {
                        setNextReconnect(delay, count);
                    }
                } else {
                    setNextReconnect(delay, count);
                }
            }
        });
        loginTask.execute();
    }

    /**
     * Retries TEST_COUNT_MAX times at one delay, then doubles it, capped at 120000 ms, and
     * restarts the count. The new message still goes out after the current delay, so the doubled
     * value applies from the following attempt. Starting from startReconnect's 5000 ms, the waits
     * run five times at 5000, then five each at 10000, 20000, 40000 and 80000, and 120000 from
     * then on, since 160000 is capped.
     */
    private void setNextReconnect(int delay, int count) {
        SynologyLog.d(" setNextReconnect delay = " + delay + " , count = " + count);
        Message msg = mHandler.obtainMessage(RECONNECT);
        if (count >= TEST_COUNT_MAX) {
            int nextDelay = delay * 2;
            if (nextDelay > 120000) {
                nextDelay = 120000;
            }
            msg.arg1 = nextDelay;
            msg.arg2 = 1;
        } else {
            msg.arg1 = delay;
            msg.arg2 = count + 1;
        }

        mHandler.removeMessages(RECONNECT);
        SynoLog.d(LOG_TAG, "sendMessageDelayed... : " + delay);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Loads images first, then videos, on the calling thread; either load is skipped if one for
     * that source is already running.
     */
    private void loadAllJobs() {
        loadJobs(IUUtilities.MediaStoreSource.EXTERNAL_IMAGE);
        loadJobs(IUUtilities.MediaStoreSource.EXTERNAL_VIDEO);
    }

    /**
     * Common stop path for errors. It can roll currentTask back into the queue so it is retried
     * later and can show a failure notification; then it pauses, records the status and stops the
     * service. Because pause sets isPaused, a running upload loop returns on its next pass.
     */
    private void pausePhotoBackup(IUCommon.ServiceStatus status, boolean needRollBack, boolean needNotification) {
        if (needRollBack) {
            taskMgr.rollBackToTask(currentTask);
        }
        if (needNotification) {
            showNotification(NOTIFICATION_UPLOAD_FAIL, getString(R.string.error_backup_paused));
        }
        pause();
        updateStatus(status);
        stopSelf();
    }

    /**
     * Blocking upload loop run on the job thread. Each pass takes one task and uploads it, records
     * it as skipped, drops it or stops. It returns when the queue is empty or the service is
     * paused, and the loop ends once the status is STOP, NO_NETWORK or ERROR_ACCOUNT_FAILED.
     */
    public void proceedUpload() {
        SynologyLog.d("photosUploader run" + ", status = " + status);
        while (!(status == IUCommon.ServiceStatus.STOP || status == IUCommon.ServiceStatus.NO_NETWORK ||
                status == IUCommon.ServiceStatus.ERROR_ACCOUNT_FAILED)) {
            SynologyLog.d("photosUploader in loop, status = " + status);
            if (status == IUCommon.ServiceStatus.RECONNECTING) {
                // While reconnecting, this thread blocks on token until the status leaves
                // RECONNECTING: a successful login through FINISH and resume, a login that gives up
                // through stopReconnect, or a resume. After it wakes, the isPaused check decides
                // whether to stop.
                synchronized (token) {
                    while (status == IUCommon.ServiceStatus.RECONNECTING) {
                        try {
                            SynologyLog.d(" token.wait() ");
                            token.wait();
                        } catch (InterruptedException e) {
                            SynologyLog.d(" token.notify() ");
                        }
                    }
                }
            }

            // Any pause ends the loop here on the next pass, whether it came from a lost network,
            // an error handled by pausePhotoBackup or a reconnect cycle that gave up.
            if (isPaused) {
                pause();
                SynologyLog.d(" isPaused , stopSelf ");
                stopSelf();
                return;
            }

            currentTask = taskMgr.poll();
            if (currentTask != null) {
                SynologyLog.d("Polled: " + currentTask.getPath());
            }
            // An empty queue means all work is done: the progress notification is cleared, the
            // status returns to STARTED and the service stops.
            if (currentTask == null) {
                notiMgr.cancel(NOTIFICATION_ID);
                updateStatus(IUCommon.ServiceStatus.STARTED);
                SynologyLog.d(" No currentTask , stopSelf ");
                stopSelf();
                return;
            } else if (!PermissionUtil.hasPermission(getApplicationContext(), Common.STORAGE_READ_PERMISSIONS)) {
                SynologyLog.w(" no permission READ_EXTERNAL_STORAGE ");
                pausePhotoBackup(IUCommon.ServiceStatus.ERROR_NO_STORAGE_PERMISSION, true, true);
            } else {
                // Backup switched off mid-run clears the whole queue and sets STOP, which ends the
                // loop.
                if (!InstantUploadConfig.getBackupActivatedpref(this)) {
                    notiMgr.cancel(NOTIFICATION_ID);
                    taskMgr.clear();
                    updateStatus(IUCommon.ServiceStatus.STOP);
                } else {
                    // When the connection is unsuitable, checkNetwork itself pauses and sets
                    // NO_NETWORK or NO_WIFI, so this task is not handled further here.
                    if (!checkNetwork()) {
                        SynologyLog.d(" no network, pause");
                    } else {
                        String path = currentTask.getPath();
                        IUUtilities.MediaStoreSource source = currentTask.getSource();

                        // A file deleted since it was queued is dropped without a backup record.
                        if (new File(path).exists()) {
                            long modifiedTimeStamp = getFileModifiedTimeStamp(path, source);
                            updateStatus(IUCommon.ServiceStatus.UPLOADING);
                            // Read after the poll, so a size of 0 means the task just taken is the
                            // last one queued; the upload call receives this flag.
                            boolean isLastFile = taskMgr.size() == 0;
                            InstantUploadItem uploadItem = getUploadItem(path, source, modifiedTimeStamp);
                            String albumName = InstantUploadConfig.getUploadAlbumName();
                            String albumPath = InstantUploadConfig.getUploadAlbumSharePath();
                            // An empty share path falls back to the album name.
                            if (albumPath.equals("")) {
                                albumPath = albumName;
                            }


                            // getUploadItem returns null when the file has vanished or still reads
                            // zero bytes after waiting; such tasks are dropped without a record.
                            if (uploadItem == null || uploadItem.getFileBody().getFileSize() == 0) {
                                SynologyLog.d("photosUploader remove null job : " + path);
                            } else {
                                boolean onlyPhoto = InstantUploadConfig.getUploadPhotoOnlyPref(this);
                                boolean isVideo = !source.isImage();
                                String imageMD5;
                                try {
                                    imageMD5 = Util.readFileMD5( new File( path ) );
                                } catch( IOException  | NoSuchAlgorithmException e ) {
                                    e.printStackTrace();
                                    imageMD5 = "FILE_DELETED";
                                }

                                if (onlyPhoto && isVideo) {
                                    // If the option to upload only photos is set and the file is a video,
                                    // skip uploading the video and only record it as handled.
                                    SynologyLog.d("The option to upload only photos is set and the file " + path +
                                            " is not a photo");
                                    updateLastUploadTimeStamp(currentTask, imageMD5, false);

                                    continue;
                                }

                                // The first matching check sets the result, so a duplicate video
                                // in an unsupported format gets 6, not 8, and a duplicate over the
                                // size limit gets 8, not 3. Only when no check matches is the file
                                // uploaded and the server's code used.
                                int result;

                                if (isVideo && !Common.isVideoSupported(Util.getNameAndExtension(path)[1])) {
                                    // unsupported video format
                                    result = 6;
                                } else if ("FILE_DELETED".equals(imageMD5) == false && BackupRecordsUtility.getInstance().queryMD5Exist( imageMD5 ) ) {
                                    // already backed up
                                    result = 8;
                                } else if (AbsConnectionManager.getIUInstance().isDataCleared()) {
                                    // handled like a lost connection
                                    result = 2;
                                } else if (AbsConnectionManager.getIUInstance().getUploadFileLimit() <
                                        uploadItem.getFileBody().getFileSize()) {
                                    // file exceeds the upload size limit
                                    result = 3;
                                } else {
                                    showNotification(NOTIFICATION_UPLOAD_START, new File(path).getName());
                                    AbsConnectionManager conn = AbsConnectionManager.getIUInstance();
                                    // Files under a DCIM path go straight into the album. Any
                                    // other file goes into a sub-album named by
                                    // getFolderNameOfFilePath, which createFolderForNonDCIM
                                    // creates first; an existing sub-album counts as success.
                                    if (IUUtilities.isDCIMPAth(path)) {
                                        result = conn.doInstantUpload(this, source.getMediaType(), albumName, albumPath,
                                                uploadItem, modifiedTimeStamp, isLastFile);
                                    } else {

                                        result = createFolderForNonDCIM(path);
                                        if (result == 0) {
                                            result = conn.doInstantUpload(this, source.getMediaType(),
                                                    albumName + "/" + IUUtilities.getFolderNameOfFilePath(path),
                                                    albumPath + "/" + IUUtilities.getFolderNameOfFilePath(path),
                                                    uploadItem, modifiedTimeStamp, isLastFile);
                                            if (result == 5) {
                                                // no privilege on the sub folder
                                                subError = IUUtilities.getFolderNameOfFilePath(path);
                                                // The folder name is kept in subError and the code
                                                // becomes 9, so checkUploadResult sets
                                                // ERROR_SUBPATH_NO_PERMISSION rather than the
                                                // general ERROR_NO_PERMISSION.
                                                result = 9;
                                            }
                                        }
                                    }
                                }
                                checkUploadResult(result, uploadItem, imageMD5);
                                SynologyLog.d("photosUploader result = " + result);
                                // Cleared after handling, so the progress receiver no longer
                                // matches this path.
                                currentTask = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * MediaStore date columns hold seconds. A DATE_MODIFIED of -1 falls back to DATE_ADDED, and
     * the result is turned into milliseconds, so 120 gives 120000.
     */
    private long getFileModifiedTimeStamp(String path, IUUtilities.MediaStoreSource source) {
        List<String> columnNames = new ArrayList<>();
        columnNames.add(MediaStore.MediaColumns.DATE_MODIFIED);
        columnNames.add(MediaStore.MediaColumns.DATE_ADDED);

        List<String> values = IUUtilities.loadDBDataByPath(this, source, path, columnNames);

        long dateModified = Long.parseLong(values.get(0));
        long dateAdded = Long.parseLong(values.get(1));
        long timeInSeconds = dateModified != -1 ? dateModified : dateAdded;

        return timeInSeconds * 1000;
    }

    /**
     * Ensures the sub-album for a non-DCIM file exists and turns the outcome into the codes
     * checkUploadResult handles. Success or an existing name gives 0, connection-type failures
     * give 2 (reconnect), SSL gives 10, fingerprint 11, a bad parameter 4, no privilege 5 and
     * anything else 1. With the web API but no stored album id, the id is recovered from the share
     * path first, and a failed recovery returns 5.
     */
    private int createFolderForNonDCIM(String path) {
        String folderName = IUUtilities.getFolderNameOfFilePath(path);
        String uploadAlbumName = InstantUploadConfig.getUploadAlbumName();
        String uploadAlbumId = InstantUploadConfig.getUploadAlbumId();
        AbsConnectionManager instantUpload = AbsConnectionManager.getIUInstance();

        if (instantUpload.isHaveWebApi() && "".equals(uploadAlbumId)) {

            boolean recoverSuccess = recoverAlbumId();
            if (recoverSuccess) {
                uploadAlbumId = InstantUploadConfig.getUploadAlbumId();
            } else {
                return 5;
            }
        }

        AlbumItem.Album root = new AlbumItem.Album();
        root.setId(uploadAlbumId);
        root.setName(uploadAlbumName);

        switch (instantUpload.createAlbum(root, folderName, -1, null)) {
            case SUCCESS:
            case DUPLICATED_ALBUM_NAME:
                return 0;

            case FAILED_CONNECTION:
            case DS_IS_UNAVAILABLE:
            case ERROR_NETWORK:
            case SESSION_TIME_OUT:
                return 2;

            case ERROR_SSL:
                return 10;

            case CERTIFICATE_FINGERPRINT:
                return 11;

            case BAD_PARAM:
                return 4;

            case NO_PRIVILEGE:
                return 5;

            default:
                return 1;
        }
    }

    /**
     * Finds the upload album's id by walking its share path, split on "/", through the server's
     * album tree; "A/B" looks for A among the top-level albums, then for B inside A. Lists are
     * fetched by repeated calls with an increasing counter, with items appended, until the wanted
     * name appears or itemCount items are loaded. Any I/O or parse error returns false.
     */
    private boolean recoverAlbumId() {
        String[] path = InstantUploadConfig.getUploadAlbumSharePath().split("/");
        AbsConnectionManager instantUpload = AbsConnectionManager.getIUInstance();
        AlbumItem.Album targetAlbum;
        try {
            targetAlbum = instantUpload.loadAlbumList(1, true, true);
            int level = 0, lastLevel = 2;
            for (ImageItem item : targetAlbum.getItems()) {
                if (item.getName().equals(path[0])) {
                    targetAlbum = (AlbumItem.Album) item;
                    lastLevel = 1;
                    level = 1;
                    break;
                }
            }

            // When the first batch lacked the top-level name, further batches are loaded and
            // searched until it is found or the list is complete.
            if (!targetAlbum.getName().equals(path[0])) {
                while (true) {
                    AlbumItem.Album temp = instantUpload.loadAlbumList(lastLevel, false, true);
                    targetAlbum.addAll(temp.getItems());
                    targetAlbum.setItemCount(temp.getItemCount());
                    lastLevel++;
                    boolean break_double = false;
                    for (ImageItem item : temp.getItems()) {
                        if (item.getName().equals(path[level])) {
                            targetAlbum = (AlbumItem.Album) item;
                            level++;
                            lastLevel = 1;
                            break_double = true;
                            break;
                        }
                    }
                    if (break_double)
                        break;

                    if (targetAlbum.getItems().size() == targetAlbum.getItemCount())
                        break;
                }

            }

            // A level of 0 means the top-level name was never found.
            if (level == 0 || !path[level - 1].equals(targetAlbum.getName())) {
                return false;
            }

            for (int i = level; i < path.length; i++) {
                while (true) {

                    AlbumItem.Album temp = instantUpload.loadAlbumContent(targetAlbum, lastLevel, false,
                            Common.getPrefSortType(App.getContext()), Common.getPrefSortType(App.getContext()));
                    targetAlbum.addAll(temp.getItems());
                    targetAlbum.setItemCount(temp.getItemCount());
                    lastLevel++;
                    boolean break_double = false;
                    for (ImageItem item : temp.getItems()) {
                        String name;
                        // Without the web API, item names are compared by their last "/" segment,
                        // so "A/B" matches B.
                        if (instantUpload.isHaveWebApi()) {
                            name = item.getName();
                        } else {
                            String[] splitName = item.getName().split("/");
                            name = splitName[splitName.length - 1];
                        }

                        if (name.equals(path[level])) {
                            targetAlbum = (AlbumItem.Album) item;
                            level++;
                            lastLevel = 1;
                            break_double = true;
                            break;
                        }
                    }
                    if (break_double)
                        break;

                    if (targetAlbum.getItems().size() == targetAlbum.getItemCount())
                        break;
                }
            }

            // The id is stored only when the album reached has the name of the last segment
            // matched.
            if (!path[level - 1].equals(targetAlbum.getName())) {
                return false;
            }
        } catch (IOException | JSONException | JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }

        InstantUploadConfig.setUploadAlbumId(targetAlbum.getId());
        return true;
    }

    /**
     * Maps a result code to an outcome. Codes 0, 3, 6 and 8 record the file and let the loop go
     * on; 3 and 6 add a per-file notification, and only 0 and 8 are recorded as successful. Code 2
     * rolls the task back and starts reconnecting unless already paused. Every other code pauses
     * backup with the matching error, rolling the task back and notifying.
     */
    private void checkUploadResult(int result, InstantUploadItem uploadItem, String imageMD5) {
        if (result == 0) {
            taskMgr.hasDoneUpload(currentTask, 0);
            updateLastUploadTimeStamp(currentTask, imageMD5, true);
        } else if (result == 3) {
            // The size limit, in gigabytes, replaces the [__MAXSIZE__] placeholder in the message.
            String msg = uploadItem.getBaseName() + " : " + getString(R.string.photo_upload_size_error)
                    .replace("[__MAXSIZE__]", String.valueOf(Common.byteToGigaByte(AbsConnectionManager.getIUInstance().getUploadFileLimit())));
            showNotification(NOTIFICATION_UPLOAD_FAIL_FOR_SPECIFIC_FILE, msg);
            taskMgr.hasDoneUpload(currentTask, 3);
            updateLastUploadTimeStamp(currentTask, imageMD5, false);
        } else if (result == 8) {
            taskMgr.hasDoneUpload(currentTask, 8);
            //A duplicate is recorded as done although it was not uploaded again.
            updateLastUploadTimeStamp(currentTask, imageMD5, true);
        } else if (result == 4) {
            pausePhotoBackup(IUCommon.ServiceStatus.ERROR_BAD_PATH, true, true);
        } else if (result == 5) {
            pausePhotoBackup(IUCommon.ServiceStatus.ERROR_NO_PERMISSION, true, true);
        } else if (result == 6) {
            SynoLog.d(LOG_TAG, "Skip this file : " + currentTask.getPath());
            String msg = uploadItem.getBaseName() + " : " + getString(R.string.unsupport_format);
            showNotification(NOTIFICATION_UPLOAD_FAIL_FOR_SPECIFIC_FILE, msg);
            taskMgr.hasDoneUpload(currentTask, 6);
            updateLastUploadTimeStamp(currentTask, imageMD5, false);
        } else if (result == 2) {
            SynologyLog.d(" FAILED_CONNECTION : doReconnect ");
            // The task goes back into the queue first. pause comes before startReconnect, so
            // uploading stays stopped until a successful login resumes it; a cycle that gives up
            // leaves isPaused set, and the loop returns.
            taskMgr.rollBackToTask(currentTask);
            notiMgr.cancel(NOTIFICATION_ID);
            if (!isPaused) {
                pause();
                startReconnect();
            }
        } else if (result == 7) {
            pausePhotoBackup(IUCommon.ServiceStatus.ERROR_EXCEED_QUOTA, true, true);
        } else if (result == 9) {
            pausePhotoBackup(IUCommon.ServiceStatus.ERROR_SUBPATH_NO_PERMISSION, true, true);
        } else if (result == 10) {
            pausePhotoBackup(IUCommon.ServiceStatus.ERROR_SSL, true, true);
        } else if (result == 11) {
            pausePhotoBackup(IUCommon.ServiceStatus.ERROR_CERTIFICATE_FINGERPRINT, true, true);
        } else {
            pausePhotoBackup(IUCommon.ServiceStatus.ERROR_UNKNOWN, true, true);
        }
    }

    /**
     * Stores a backup record for the task in the same BackupRecordsUtility that proceedUpload asks
     * about duplicate checksums. The record holds the three times loaded for the path, parsed in
     * the order a, m, c, plus the checksum, the source as an int and the success flag.
     */
    private void updateLastUploadTimeStamp(IUTaskManager.InstantUploadTask currentTask, String imageMD5, boolean isSuccessful) {
        List<String> times = IUUtilities.loadATMtime(this,
                currentTask.getPath(), currentTask.getSource());
        long a_time = Long.parseLong(times.get(0)),
                m_time = Long.parseLong(times.get(1)),
                c_time = Long.parseLong(times.get(2));
        BackupRecordsUtility.getInstance().addEntry(currentTask.getPath(), a_time, m_time, c_time,
                imageMD5, IUUtilities.MediaStoreSourceToInt(currentTask.getSource()), isSuccessful);

    }

    /**
     * Builds the upload item for a file, or returns null when the file has vanished or stays
     * empty. The upload name is the original file name when that preference is set, or else comes
     * from the EXIF date, "YYYY:MM:DD hh:mm:ss" becoming "IMG_YYYYMMDD_hhmmss". The formatted
     * modified time is used when neither gives a name.
     */
    private InstantUploadItem getUploadItem(String path,
                                            IUUtilities.MediaStoreSource source, long modifiedTimeStamp) {
        SynoLog.d(LOG_TAG, "getUploadItem : " + path);
        InstantUploadItem item = null;
        final File file = new File(path);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            long size = 0;
            String imageName = "",
                    imageExt = "";
            ContentResolver cr = getContentResolver();
            if (Common.prefKeepOriginalName(this)) {
                imageName = Util.getFileNameNoExtensionFromPath(path);
            } else {
                try {
                    ExifInterface exif = new ExifInterface(path);
                    String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    if (dateTime != null) {
                        dateTime = dateTime.replace(":", "");
                        dateTime = dateTime.replace(" ", "_");
                        imageName = "IMG_" + dateTime;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (imageName.length() == 0) {
                imageName = "IMG_" + Util.formatDateTime(String.valueOf(modifiedTimeStamp));
            }
            // The size comes from the media-store row whose DATA column equals the path; a missing
            // row or an unparsable value leaves it 0.
            Cursor cursor = cr.query(source.getUri(), null, MediaStore.MediaColumns.DATA + "= ?", new String[]{path}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        final int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                        try {
                            size = Long.parseLong(cursor.getString(sizeIndex));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // A zero size triggers the wait: file.length() is re-read up to 10 times, 100 ms
            // apart, stopping early if the file disappears, and a size still at 0 gives null.
            if (size == 0) {
                int count = 1;
                while ((size = file.length()) == 0 && count <= WAIT_FILE_COUNT) {
                    count++;
                    try {
                        Thread.sleep(WAIT_FILE_TIME);
                        SynoLog.d(LOG_TAG, "sleep(" + WAIT_FILE_TIME + "), count = " + count);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (file.exists())
                        continue;
                    else
                        break;
                }
                if (size == 0) {
                    return null;
                }
            }
            SynoLog.d(LOG_TAG, "size = " + size);
            // The extension is the text after the last dot, or empty if there is none, so
            // "a.b.jpg" gives "jpg".
            int ext = path.lastIndexOf('.');
            if (ext >= 0)
                imageExt = path.substring(ext + 1);
            // Progress from the body is rebroadcast as ACTION_UPDATE_UPLOAD_PROGRESS with the
            // file's path, which mProgressListener turns into the notification's progress bar.
            IUFileBody body = new IUFileBody(file, uri.toString(), size, path,
                    new IUFileBody.OnProgressChange() {
                        @Override
                        public void onProgressChange(int pos) {
                            SynoLog.d(LOG_TAG, "onProgressChange : " + pos);
                            Intent intent = new Intent(ACTION_UPDATE_UPLOAD_PROGRESS);
                            intent.putExtra("name", file.getPath());
                            intent.putExtra("position", pos);
                            InstantUploadJobService.this.sendBroadcast(intent);
                            progress = pos;
                        }
                    });
            item = new InstantUploadItem(body, imageName, imageExt);
        }
        return item;
    }

    /**
     * Posts one of three notifications. Upload start is ongoing under NOTIFICATION_ID and opens
     * IUTaskActivity. A general failure replaces it with a dismissable notice under
     * NOTIFICATION_FAIL_ID, so a newer failure overwrites the older one, and opens IUPreference. A
     * per-file failure uses the current time, cast to int, as its id, so each one stays as a
     * separate notification.
     */
    private void showNotification(int type, String content) {

        Intent intent;
        switch (type) {
            case NOTIFICATION_UPLOAD_FAIL:
                intent = new Intent(this, IUPreference.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            default:
                intent = new Intent(this, IUTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon);

        builder.setContentText(content).setContentIntent(pendingIntent);

        switch (type) {
            case NOTIFICATION_UPLOAD_START:
                builder.setTicker(this.getString(R.string.notify_upload_start));
                builder.setContentTitle(this.getString(R.string.notify_upload_start));
                builder.setAutoCancel(false);
                builder.setOngoing(true);
                notiMgr.notify(NOTIFICATION_ID, builder.build());
                break;
            case NOTIFICATION_UPLOAD_FAIL:
                notiMgr.cancel(NOTIFICATION_ID);
                builder.setTicker(this.getString(R.string.notify_upload_failure));
                builder.setContentTitle(this.getString(R.string.notify_upload_failure));
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                notiMgr.notify(NOTIFICATION_FAIL_ID, builder.build());
                break;
            case NOTIFICATION_UPLOAD_FAIL_FOR_SPECIFIC_FILE:
                notiMgr.cancel(NOTIFICATION_ID);
                builder.setTicker(this.getString(R.string.notify_upload_failure));
                builder.setContentTitle(this.getString(R.string.notify_upload_failure));
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                notiMgr.notify((int) System.currentTimeMillis(), builder.build());
                break;
        }
    }

    /**
     * Debounces media-store changes for one source. Each onChange cancels the pending load and
     * re-posts it DELAY_LOAD_JOBS_DURATION later on the observer thread, so a burst of changes
     * leads to one loadJobs 6 seconds after the last change.
     */
    private class MediaObserver extends ContentObserver {
        private final IUUtilities.MediaStoreSource mSource;
        private final Runnable mLoadJobsRunnable = new Runnable() {
            @Override
            public void run() {
                loadJobs(mSource);
            }
        };

        public MediaObserver(IUUtilities.MediaStoreSource source) {
            // No Handler is given, so onChange arrives on whatever thread delivers it; the actual
            // loading is moved onto mObserveMediaChangeHandler.
            super(null);
            mSource = source;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mObserveMediaChangeHandler.removeCallbacks(mLoadJobsRunnable);
            mObserveMediaChangeHandler.postDelayed(mLoadJobsRunnable, DELAY_LOAD_JOBS_DURATION);
        }
    }
}
