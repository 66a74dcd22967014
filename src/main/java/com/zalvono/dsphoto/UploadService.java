/*
 * Runs a queue of uploads as a started foreground service and reports progress to bound clients
 * and to notifications. onStartCommand adds items to the job. When idle, it starts an upload
 * thread that sends items one by one from uploadedCount, along with a poller thread that turns
 * totalUploadedBytes into a percent every two seconds. The upload thread passes byte counts to the
 * handler as messages, so per-item counts change on the handler's thread. If the thread ends with
 * items left and a recoverable error, a delayed retry message restarts both threads with growing
 * delays, up to ten times. Otherwise a final success or error notification is posted and the
 * service stops itself.
 */
package com.zalvono.dsphoto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.zalvono.SynologyLog;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.upload.UploadItem;
import com.zalvono.sylib.syhttp3.requestBody.SyRequestBody;
import com.zalvono.syphotobackup.core.BackupResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UploadService extends Service {
    private static final int PROGRESS_POLLING_DELAY = 2000;
    private static final int MESSAGE_UPLOAD_PROGRESSBAR_NOTIFIER = 0;
    private static final int MESSAGE_PROGRESS_INCREMENT = 1;
    private static final int NOTIFICATION_UPLOAD_START = 0;
    private static final int NOTIFICATION_UPLOAD_SUCCESS = 1;
    private static final int NOTIFICATION_UPLOAD_FAIL = 2;
    private static final int PENDINGINTENT_UPLOAD_PROGRESS = 0;
    private static final int PENDINGINTENT_UPLOAD_SUCCESS = 1;
    private static final int PENDINGINTENT_UPLOAD_FAIL = 2;
    private static final int INCREMENT_COUNT = 25;
    private static final String NOTIFICATION_CHANNEL_ID = "UploadService";
    private static final int NOTIFICATION_ONCE = 1665;
    private static final int NOTIFICATION_ONGOING = 1666;
    private static final int MESSAGE_RETRY = 2;
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * Created in onCreate on the service's main thread, so every message and runnable it handles
     * runs there.
     */
    private MyHandler handler;
    private ThreadWork uploadThread;
    /**
     * Bytes sent per item, at the same index as the job's items; getProgress hands this list
     * object to bound clients.
     */
    private ArrayList<Long> itemProgressList;
    /**
     * Index of the next item to send, with every lower index already finished. It survives retries
     * so a retry resumes where it stopped, and it is reset to 0 only when onStartCommand begins a
     * new run.
     */
    private int uploadedCount = 0;
    /**
     * Raised once per scheduled retry and reset to 0 after each finished item, so the limit of ten
     * counts failed attempts since the last item succeeded.
     */
    private int retryCount = 0;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder progressNotiBuilder;
    private AlbumItem.UploadJob uploadJob;
    /**
     * Set when onStartCommand starts a run and cleared in the upload thread's postWork.
     */
    private boolean isUploading;
    private volatile long totalUploadedBytes; // updated from progress messages, read by the poller thread
    private ThreadWork progressPollerThread;
    private final IBinder mBinder = new UploadService.LocalBinder();
    /**
     * Weak references, so a registered activity is not kept alive by the service; cleared entries
     * are dropped in notifyObservers.
     */
    private final ArrayList<WeakReference<DataSetObserver>> mObservers = new ArrayList();
    private UploadFileBody mFileBody;

    /**
     * Schedules the next doUpload through the handler; onComplete has already raised retryCount
     * before calling this.
     */
    private void retryUpload() {
        Message msg = this.handler.obtainMessage(MESSAGE_RETRY);
        // The message just obtained is not queued yet, so this removes only an earlier pending
        // retry and leaves at most one queued.
        this.handler.removeMessages(MESSAGE_RETRY);
        // The poller is stopped because doUpload starts a new one, and stopping it also zeroes
        // totalUploadedBytes.
        this.stopPolling();
        // Exponential backoff, capped at two minutes
        int backoffDelay = (int) Math.pow(2, (double) this.retryCount - 1) * 5000;
        if (backoffDelay > 120000) {
            backoffDelay = 120000;
        }

        this.handler.sendMessageDelayed(msg, (long) backoffDelay);
    }

    public void onCreate() {
        super.onCreate();
        this.handler = new MyHandler(this);
        this.mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        this.uploadJob = new AlbumItem.UploadJob();
        this.itemProgressList = new ArrayList();
        String mChannelName = this.getString(R.string.app_name);
        // IMPORTANCE_LOW shows the notifications without sound; a channel is needed before
        // notifications can post on newer platform versions.
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, mChannelName, NotificationManager.IMPORTANCE_LOW);
        this.mNotificationManager.createNotificationChannel(mChannel);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extra = intent.getExtras();
        String sharedPath = extra.getString("name");
        String sharedAlbumPath = extra.getString("share_path");
        ArrayList uploadItems = extra.getParcelableArrayList("uploadItems");
        this.uploadJob.addAll(uploadItems, sharedPath, sharedAlbumPath);
        // With nothing in the job the service stops. A return value of 2 is START_NOT_STICKY, so
        // the system does not recreate the service after killing it.
        if (this.uploadJob.size() == 0) {
            this.stopSelf();
            return 2;
        }

        // One zero is appended for each new item so progress indices stay in step with the job, as
        // long as addAll appends each item given.
        for (int i = 0; i < uploadItems.size(); ++i) {
            this.itemProgressList.add(0L);
        }
        // While a run is active or a retry is pending, new items only join the job: the upload
        // loop rereads the job size on each pass, and a retry resumes from uploadedCount.
        if (!this.isUploading && !this.handler.hasMessages(MESSAGE_RETRY)) {
            this.isUploading = true;
            this.setNotiType(0);
            this.uploadedCount = 0;
            this.retryCount = 0;
            this.doUpload();
        }

        return 2;
    }

    public ArrayList<Long> getProgress() {
        return this.itemProgressList;
    }

    public ArrayList<UploadItem> getItems() {
        return this.uploadJob.getItems();
    }

    /**
     * Posting moves the write onto the handler's thread, where progress increments are also
     * applied, so the two never interleave.
     */
    private void postItemProgress(final int index, final long bytes) {
        this.handler.post(new Runnable() {
            public void run() {
                UploadService.this.itemProgressList.set(index, bytes);
            }
        });
    }

    public void addObserver(DataSetObserver observer) {
        WeakReference ref = new WeakReference(observer);
        this.mObservers.add(ref);
    }

    /**
     * Walks backwards so removing a cleared reference does not skip the next entry.
     */
    private void notifyObservers() {
        ArrayList refs = this.mObservers;
        for (int i = refs.size() - 1; i >= 0; --i) {
            DataSetObserver observer = (DataSetObserver) ((WeakReference) refs.get(i)).get();
            if (observer != null) {
                observer.onChanged();
            } else {
                refs.remove(i);
            }
        }
    }

    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    /**
     * Does nothing before the first doUpload has created a thread.
     */
    public void cancelUpload() {
        if (this.uploadThread != null) {
            this.uploadThread.stopThread();
        }

    }

    private void doUpload() {
        this.uploadThread = new ThreadWork() {
            // Checked only at the start of each item; an item already being sent runs on until
            // mgr.upload returns.
            private boolean stopUpload;
            private BackupResult uploadResult;

            {
                this.uploadResult = BackupResult.FAILED_CONNECTION;
            }

            private boolean isIrrecoverableError() {
                return this.uploadResult == BackupResult.BAD_PATH
                        || this.uploadResult == BackupResult.NO_PERMISSION
                        || this.uploadResult == BackupResult.UNKNOWN
                        || this.uploadResult == BackupResult.UPLOAD_EXCEED_QUOTA
                        || this.uploadResult == BackupResult.CERTIFICATE_FINGERPRINT
                        || this.uploadResult == BackupResult.CERTIFICATE_UNTRUSTED;
            }

            public void onWork() {
                // The size is reread each pass, so items added by onStartCommand during a run are
                // also sent.
                while (UploadService.this.uploadedCount < UploadService.this.uploadJob.size()) {
                    int index = UploadService.this.uploadedCount;
                    if (this.stopUpload) {
                        this.uploadResult = BackupResult.FAILED_CONNECTION;
                        break;
                    }

                    UploadItem item = UploadService.this.uploadJob.get(index);
                    // Worked example: a 10,000,000-byte file gives 400,000-byte steps, which is
                    // about 25 progress messages per item.
                    final long increment = item.getFileSize() / 25L;
                    AbsConnectionManager mgr = AbsConnectionManager.getInstance();
                    // Only the final index of the job, as it stands at this moment, is marked as
                    // the last item.
                    item.setLastItem(index == UploadService.this.uploadJob.size() - 1);
                    this.uploadResult = mgr.upload(item, new SyRequestBody.ProgressListener() {
                        private long previousByteRead = -1L;

                        public void update(long byteRead, long contentLength, boolean done) {
                            SynologyLog.d(" write " + byteRead + " / " + contentLength);
                            long offset = byteRead - this.previousByteRead;
                            // A message goes out once the count has advanced by at least one step,
                            // or with the remainder when the transfer is done. The offset travels
                            // as an int in arg1 and the item index in arg2.
                            if (offset >= increment || (done && offset > 0)) {
                                Message msg = UploadService.this.handler.obtainMessage(MESSAGE_PROGRESS_INCREMENT, (int) offset, index);
                                UploadService.this.handler.sendMessage(msg);
                                // previousByteRead moves only when a message is sent, so smaller
                                // advances add up into the next one.
                                this.previousByteRead = byteRead;
                            }

                        }
                    });
                    // The item's bar is reset to 0 and the run ends; onComplete will not retry
                    // these results.
                    if (this.isIrrecoverableError()) {
                        UploadService.this.postItemProgress(index, 0L);
                        break;
                    }

                    // The item's bar is reset and the run ends; onComplete may retry from this
                    // same index.
                    if (this.uploadResult == BackupResult.FAILED_CONNECTION) {
                        UploadService.this.postItemProgress(index, 0L);
                        break;
                    }

                    // An unsupported format and an oversized file count as finished, like a
                    // success, so the job moves past them. Any other result leaves uploadedCount
                    // unchanged and the loop tries the same item again.
                    if (BackupResult.SUCCESS == this.uploadResult || this.uploadResult == BackupResult.FILE_FORMAT_UNSUPPORTED || this.uploadResult == BackupResult.FILE_TOO_LARGE) {
                        UploadService.this.postItemProgress(index, item.getFileSize());
                        ++UploadService.this.uploadedCount;
                        UploadService.this.retryCount = 0;
                    }
                }

            }

            // Clearing the flag lets a later onStartCommand start a new run.
            public void postWork() {
                UploadService.this.isUploading = false;
            }

            public void onComplete() {
                // Worked example: with 5 items, uploadedCount 3, retryCount 2 and a connection
                // failure, retryCount becomes 3 and the retry comes 20 s later. Once the tenth
                // retry has failed, the final branch runs.
                if (UploadService.this.uploadJob.size() > UploadService.this.uploadedCount && UploadService.this.retryCount < MAX_RETRY_COUNT && !this.isIrrecoverableError()) {
                    ++UploadService.this.retryCount;
                    UploadService.this.retryUpload();
                } else {
                    UploadService.this.stopForeground(true);
                    UploadService.this.stopPolling();
                    // The kind of final notification depends only on the result of the last upload
                    // attempt.
                    if (this.uploadResult == BackupResult.SUCCESS || this.uploadResult == BackupResult.FILE_FORMAT_UNSUPPORTED || this.uploadResult == BackupResult.FILE_TOO_LARGE) {
                        UploadService.this.setNotiType(1);
                    } else if (this.isIrrecoverableError()) {
                        // Stays at the unknown-error text for UNKNOWN, which no case below
                        // matches.
                        int strResId = R.string.error_unknown;
                        switch (this.uploadResult) {
                            case NO_PERMISSION:
                                strResId = R.string.upload_status_no_permission;
                                break;
                            case UPLOAD_EXCEED_QUOTA:
                                strResId = R.string.error_upload_exceed_quota;
                                break;
                            case BAD_PATH:
                                strResId = R.string.upload_status_bad_destination;
                                break;
                            case CERTIFICATE_FINGERPRINT:
                                strResId = R.string.error_certificate_is_replaced;
                                break;
                            case CERTIFICATE_UNTRUSTED:
                                strResId = R.string.error_ssl;
                        }

                        UploadService.this.setErrorNotiType(UploadService.this.getString(strResId));
                    } else {
                        UploadService.this.setErrorNotiType(UploadService.this.getString(R.string.manual_upload_max_retry_reached).replace("[__MAX_RETRY__]", Integer.toString(MAX_RETRY_COUNT)));
                    }

                    // Observers are told before the service stops so a bound activity sees the
                    // final byte counts and can disable cancel.
                    UploadService.this.notifyObservers();
                    UploadService.this.stopSelf();
                }
            }

            // Sets the flag, stops the thread, removes the foreground notification and the poller,
            // cancels the file body off the calling thread, posts an aborted notification and
            // stops the service.
            public void stopThread() {
                this.stopUpload = true;
                super.stopThread();
                UploadService.this.stopForeground(true);
                UploadService.this.stopPolling();
                (new Thread(new Runnable() {
                    public void run() {
                        if (UploadService.this.mFileBody != null) {
                            UploadService.this.mFileBody.cancel();
                        }

                    }
                })).start();
                UploadService.this.setErrorNotiType(UploadService.this.getString(R.string.abort_upload));
                UploadService.this.stopSelf();
            }
        };
        // Worked example: with items of 3 MB and 5 MB and uploadedCount 1, the total starts at 3
        // MB, so the overall percent resumes correctly after a retry.
        long uploadedBytes = 0;
        for (int i = 0; i < this.uploadedCount; ++i) {
            UploadItem item = this.uploadJob.get(i);
            uploadedBytes += item.getFileSize();
        }

        this.totalUploadedBytes = uploadedBytes;
        this.uploadThread.startWork();
        // A new poller is made for each run because stopPolling ends the previous one.
        this.progressPollerThread = new UploadService.ProgresPollerThread();
        this.progressPollerThread.startWork();
    }

    private void stopPolling() {
        if (this.progressPollerThread != null) {
            this.progressPollerThread.stopThread();
        }

    }

    /**
     * Worked example: with 2 items done out of 5, the two placeholders become 2 and 5.
     */
    private String makeNotiProgressTitle(int uploadedCount) {
        return this.getString(R.string.notify_upload_progress).replace("[__ITEM_UPLOADED__]", "" + uploadedCount).replace("[__ITEM_UPLOADED_ALL__]", "" + this.uploadJob.size());
    }

    private void setErrorNotiType(final String errorString) {
        String mTitle = this.getString(R.string.notify_upload_failure);
        // BigTextStyle lets long error text expand; auto-cancel removes the notification when
        // tapped, and intent type 2 opens the activity in finished mode.
        NotificationCompat.Builder builder = (new NotificationCompat.Builder(this, "UploadService")).setTicker(mTitle).setContentText(errorString).setContentTitle(mTitle).setSmallIcon(R.drawable.notification_icon).setAutoCancel(true).setContentIntent(this.makePendingIntent(2)).setStyle((new NotificationCompat.BigTextStyle()).bigText(errorString));
        // Success and error results share NOTIFICATION_ONCE, so the newest result replaces the one
        // before it.
        this.mNotificationManager.notify(NOTIFICATION_ONCE, builder.build());
    }

    private void setNotiType(int type) {
        switch (type) {
            case 0:
                // Starts at 0 of 100 and cannot be swiped away; the handler later reuses this
                // builder to update the same foreground notification.
                this.progressNotiBuilder = (new NotificationCompat.Builder(this, "UploadService")).setTicker(this.getString(R.string.notify_upload_start)).setContentTitle(this.getString(R.string.notify_upload_start)).setSmallIcon(R.drawable.notification_icon).setProgress(100, 0, false).setOngoing(true).setContentIntent(this.makePendingIntent(0));
                this.startForeground(NOTIFICATION_ONGOING, this.progressNotiBuilder.build());
                break;
            case 1:
                String text = this.getString(R.string.notify_upload_success_text).replace("[__UPLOADED_ITEMS__]", "" + this.uploadJob.size());
                NotificationCompat.Builder builder = (new NotificationCompat.Builder(this, "UploadService")).setTicker(this.getString(R.string.notify_upload_success_title)).setContentTitle(this.getString(R.string.notify_upload_success_title)).setContentText(text).setSmallIcon(R.drawable.notification_icon).setAutoCancel(true).setContentIntent(this.makePendingIntent(1));
                this.mNotificationManager.notify(NOTIFICATION_ONCE, builder.build());
        }

    }

    /**
     * Takes a snapshot of the items and bytes sent at call time; the handler rebuilds it on every
     * progress poll.
     */
    private PendingIntent makePendingIntent(int type) {
        Bundle bundle = new Bundle();
        Intent viewIntent = new Intent(this.getApplicationContext(), UploadProgressActivity.class);
        // These are FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_NEW_TASK; a new task is needed when
        // an activity is started from a service context.
        viewIntent.setFlags(536870912);
        viewIntent.addFlags(268435456);
        bundle.putParcelableArrayList("uploadItems", this.uploadJob.getItems());
        long[] array = new long[this.itemProgressList.size()];

        for (int i = 0; i < array.length; ++i) {
            array[i] = this.itemProgressList.get(i);
        }

        bundle.putLongArray("uploadedBytesList", array);
        // Only the progress notification, type 0, lets the opened activity bind to the service.
        if (type == 0)
            bundle.putBoolean("uploadCompleted", false);
        else
            bundle.putBoolean("uploadCompleted", true);

        viewIntent.putExtras(bundle);
        // Every call uses request code 0 and the same target, so all calls share one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the newest snapshot.
        return PendingIntent.getActivity(this, 0, viewIntent, 134217728);
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference, so queued messages, including a retry delayed up to two minutes, do
         * not keep the service alive; once the service is collected, messages are dropped.
         */
        private WeakReference<UploadService> mReference;

        public MyHandler(UploadService service) {
            this.mReference = new WeakReference(service);
        }

        public void handleMessage(Message msg) {
            UploadService service = this.mReference.get();
            if (service == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_UPLOAD_PROGRESSBAR_NOTIFIER:
                    if (!Thread.currentThread().isInterrupted()) {
                        int progress = msg.arg1;
                        // Uses the percent from the poller and the current uploadedCount. Calling
                        // startForeground again with the same id updates the existing
                        // notification.
                        service.progressNotiBuilder.setContentTitle(service.makeNotiProgressTitle(service.uploadedCount)).setContentText(progress + "%").setProgress(100, progress, false).setOngoing(true).setContentIntent(service.makePendingIntent(0));
                        service.startForeground(NOTIFICATION_ONGOING, service.progressNotiBuilder.build());
                        // This call is what refreshes bound activities at the poll rate.
                        service.notifyObservers();
                    }
                    break;
                case MESSAGE_PROGRESS_INCREMENT:
                    if (!Thread.currentThread().isInterrupted()) {
                        int bytesUploaded = msg.arg1;
                        int itemIndex = msg.arg2;
                        // The same offset is added to the item's count and to the overall total.
                        service.itemProgressList.set(itemIndex, service.itemProgressList.get(itemIndex) + (long) bytesUploaded);
                        service.totalUploadedBytes += (long) bytesUploaded;
                    }
                    break;
                case MESSAGE_RETRY:
                    // Restarts both threads, resuming from uploadedCount.
                    service.doUpload();
            }

        }
    }

    private class ProgresPollerThread extends ThreadWork {
        private boolean stop;

        private ProgresPollerThread() {
        }

        public void onWork() {
            while (!this.stop) {
                // Reads the volatile total that the handler thread updates.
                int totalProgress = UploadService.this.uploadJob.getProgress(UploadService.this.totalUploadedBytes);
                Message msg = UploadService.this.handler.obtainMessage(MESSAGE_UPLOAD_PROGRESSBAR_NOTIFIER, totalProgress, 0);
                UploadService.this.handler.sendMessage(msg);
                try {
                    Thread.sleep(PROGRESS_POLLING_DELAY);
                } catch (InterruptedException e) {
                    // The interruption is only logged; the loop ends only when the stop flag is
                    // set.
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            this.stop = true;
            // Zeroing the total is safe because the next doUpload recomputes it from the finished
            // items.
            UploadService.this.totalUploadedBytes = 0;
            super.stopThread();
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Gives clients in the same process a direct reference to the running service.
         */
        UploadService getService() {
            return UploadService.this;
        }
    }
}
