package com.zalvono.dsphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * What the device gives the app besides its screens and services (AppHost, ServiceHost): the
 * media store with the user's photos and videos, its shared storage mounted with free space
 * (StatFs: 8 of 16 GB, for every path), the system's permission dialog, where the user allows what the app asks, and
 * the notification shade, whose notifications a test reads and taps.
 */
public final class Device {
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final MediaStoreProvider mMedia;

    public Device() {
        mMedia = MediaStoreProvider.install();
        int blocks = (int) ((8L << 30) / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats("/", 2 * blocks, blocks, blocks);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public MediaStoreProvider media() {
        return mMedia;
    }

    /**
     * The permission dialog's answer to the app's request: the user allows each permission. Null
     * for an intent that is no permission request.
     */
    static Intent permissionAnswer(Intent request) {
        if (!REQUEST_PERMISSIONS.equals(request.getAction())) {
            return null;
        }
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // PERMISSION_GRANTED is 0.
        return new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, new int[names.length]);
    }

    /** The notifications in the shade, each as "title: text". */
    public List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (StatusBarNotification posted : shade().getActiveNotifications()) {
            shown.add(describe(posted.getNotification()));
        }
        return shown;
    }

    /** Waits (up to 30 s) while the app runs until the shade shows the notification ("title: text"). */
    public boolean awaitNotification(AppHost host, String shown) throws InterruptedException {
        for (int i = 0; i < 120 && !notifications().contains(shown); i++) {
            Thread.sleep(250);
            host.settle();
        }
        return notifications().contains(shown);
    }

    /** Taps the notification whose title starts with the text, or whose text is it, as a user does in the shade. */
    public void tapNotification(String text) throws PendingIntent.CanceledException {
        for (StatusBarNotification posted : shade().getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (describe(n).startsWith(text) || describe(n).endsWith(": " + text)) {
                n.contentIntent.send();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    shade().cancel(posted.getTag(), posted.getId());
                }
                return;
            }
        }
        throw new AssertionError("No notification " + text + " in " + notifications());
    }

    private static NotificationManager shade() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static String describe(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
