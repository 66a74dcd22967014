/*
 * Runs as a started service that listens for local broadcasts from the download manager and
 * mirrors them in one notification. Progress updates redraw a progress bar. When a download that
 * is not a thumbnail completes, a background task records the file's byte size and pixel
 * dimensions in the offline album database. A failure, or a completion that leaves the queue
 * empty, replaces the progress notification with a final message. Each notification opens the
 * offline album view when touched, and the receiver lives from onCreate to onDestroy.
 */
package com.zalvono.dsphoto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvono.SynologyLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.database.OfflineAlbumHandler;
import com.zalvono.lib.downloadmanager.models.DownloadData;
import com.zalvono.lib.downloadmanager.services.DownloadManager;

import java.io.File;

public class PhotoDownloadMessageService extends Service {
    private static final String NOTIFICATION_CHANNEL_ID = "PhotoDownloadMessageService";
    /**
     * Every notification this service posts uses this one ID, so each new post replaces the
     * previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = PhotoDownloadMessageService.class.hashCode();
    private DownloadManager mDlManager;
    private NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        SynologyLog.d("onCreate");

        // Kept to ask for the remaining queue length when a download completes.
        mDlManager = DownloadManager.getInstance(this);

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("pre_execute");
        mIntentFilter.addAction("update_progress");
        mIntentFilter.addAction("completed");
        mIntentFilter.addAction("exception");
        // Registered with LocalBroadcastManager, so the receiver gets broadcasts sent within this
        // app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mIntentFilter);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = this.getString(R.string.app_name);
        // Low importance keeps the progress notification silent; creating a channel again with the
        // same ID does not add a second one.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        mNotificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        SynologyLog.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only while started.
        return null;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            SynologyLog.d("onReceive = " + action);
            final DownloadData data = intent.getParcelableExtra("downloadData");
            if (action.equalsIgnoreCase("pre_execute")) {
            } else if (action.equalsIgnoreCase("update_progress")) {
                long download_size = intent.getLongExtra("download_size", 0);
                long totalSize = intent.getLongExtra("totalSize", 0);
                int progress = 0;
                boolean indeterminate;
                // With an unknown or zero total the bar is shown as indeterminate and progress
                // stays 0.
                if (0 < totalSize) {
                    indeterminate = false;
                    // Floor of the percentage: 512 of 2048 bytes gives 25, and 2047 of 2048 gives
                    // 99 rather than rounding up to 100.
                    progress = (int)(Math.floor((double) download_size / (double) totalSize * 100.0));
                } else {
                    indeterminate = true;
                }

                // setOnlyAlertOnce keeps each repeated progress update from alerting again while
                // the notification is still showing.
                Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.downloading))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setProgress(100, progress, indeterminate)
                        .setContentIntent(makePendingIntent(context))
                        .setOnlyAlertOnce(true)
                        .build();
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            } else if (action.equalsIgnoreCase("completed")) {

                final String parentFolderName = Util.getNameFromPath(data.getDownloadPath());
                final String fileName = data.getFileName();
                // Slashes are stripped from the thumbs folder name so it can be matched as a
                // substring of the download path; thumbnail downloads skip the database update.
                if (!data.getDownloadPath().contains(CacheUtils.getLocalThumbsFolderName().replace("/", ""))) {
                    // if the image was downloaded to images folder
                    // update size and resolution information in database
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            BitmapFactory.Options options;
                            File downloadedFile;
                            // A file whose parent folder is the images folder itself sits directly
                            // in it; any other parent is treated as a subfolder whose name is
                            // appended to the images folder path.
                            if (CacheUtils.getLocalImagesFolderName().replace("/", "").equals(parentFolderName)) {
                                downloadedFile = new File(CacheUtils.getLocalImagesFolderPath(), fileName);
                            } else {
                                downloadedFile = new File(CacheUtils.getLocalImagesFolderPath() + parentFolderName, fileName);
                            }

                            // Retrieve information from downloaded image
                            options = new BitmapFactory.Options();
                            // Decodes only the header, filling outWidth and outHeight without
                            // allocating pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(downloadedFile.getPath(), options);

                            long size = downloadedFile.length();
                            int width = options.outWidth;
                            int height = options.outHeight;

                            // update source images database
                            OfflineAlbumHandler.getInstance().updateSizeAndResolution(parentFolderName, fileName, size, width, height);
                            return null;
                        }
                    }.execute();
                }

                // The completion message is posted only once the manager's queue is empty, so
                // finishing one of several downloads leaves the progress notification in place.
                if (mDlManager.getQueueTaskCount() == 0) {
                    Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.download_complete))
                            .setContentIntent(makePendingIntent(context))
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.notification_icon)
                            .build();
                    // Cancelling first removes the ongoing progress notification so the new one is
                    // posted fresh, and auto-cancel lets a touch dismiss it.
                    mNotificationManager.cancel(NOTIFICATION_ID);
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            } else if (action.equalsIgnoreCase("exception")) {
                // A failure posts its message at once, whatever else is still queued, replacing
                // the progress notification under the same ID.
                Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.download_photo_failure))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(makePendingIntent(context))
                        .build();
                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        private PendingIntent makePendingIntent(Context context) {
            // to open offline view while touching the notification
            final String extra_action = "action";

            Bundle bundle = new Bundle();
            bundle.putString(extra_action, "com.zalvono.cat.dsphoto.OFFLINE_ALBUM_VIEW");
            // An implicit intent resolved by action, carrying the same action string again under
            // the "action" extra.
            Intent intent = new Intent("com.zalvono.cat.dsphoto.OFFLINE_ALBUM_VIEW");
            intent.putExtras(bundle);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent whose extras are refreshed on each call.
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    };
}
