package com.zalvono.dsphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zalvono.dsphoto.instantupload.BackupRecordsUtility;
import com.zalvono.dsphoto.instantupload.IUTaskManager;
import com.zalvono.syphotobackup.core.BackupForegroundService;
import com.zalvono.syphotobackup.core.PBService;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.core.PBTaskManager;
import com.zalvono.syphotobackup.db.BackupQueueDbHelper;
import com.zalvono.syphotobackup.notification.BackupNotificationHelper;
import com.zalvono.syphotobackup.util.PBUtils;
import com.zalvono.syphotobackup.util.ServiceStatus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What the photo backup needs of the device besides the media store and services (Device,
 * ServiceHost): the network the phone is on (mobile, as Robolectric starts, or Wi-Fi), and the
 * system's screen where the user lets the app delete media files (MediaStore.createDeleteRequest),
 * which deletes them and answers OK. As a new process would, it drops the backup library's
 * singletons that the previous test's app left (its state, queue and databases).
 */
final class BackupHost {
    private static final String DELETE_REQUEST = "android.provider.action.DELETE_REQUEST";

    BackupHost() {
        ReflectionHelpers.setStaticField(PBServiceManager.class, "currentStatus", ServiceStatus.STOP);
        ReflectionHelpers.setStaticField(PBServiceManager.class, "foregroundServiceRunning", false);
        PBServiceManager.INSTANCE.setPaused(false);
        PBServiceManager.INSTANCE.setBackupScannerRunning(false);
        ((MutableLiveData<ServiceStatus>) PBServiceManager.getStatusLiveData()).setValue(ServiceStatus.STOP);
        ReflectionHelpers.setStaticField(PBService.class, "isRunning", false);
        ReflectionHelpers.setStaticField(BackupForegroundService.class, "worker", null);
        ReflectionHelpers.setStaticField(BackupForegroundService.class, "loopRunning", false);
        PBTaskManager.INSTANCE.clear();
        // The screens of the previous test's app stop watching the backup's state.
        for (LiveData<?> data : Arrays.asList(PBServiceManager.getStatusLiveData(), PBTaskManager.getRemainTasksLiveData())) {
            List<Observer> observers = new ArrayList<>();
            for (Map.Entry<Observer, ?> watching : (Iterable<Map.Entry<Observer, ?>>) ReflectionHelpers.getField(data, "mObservers")) {
                observers.add(watching.getKey());
            }
            observers.forEach(data::removeObserver);
        }
        ReflectionHelpers.setStaticField(PBUtils.class, "DCIM_PATH", "");
        ReflectionHelpers.setStaticField(PBUtils.class, "DCIM_NAME", "");
        ReflectionHelpers.setStaticField(BackupRecordsUtility.class, "instance", null);
        ReflectionHelpers.setStaticField(BackupRecordsUtility.class, "mDB", null);
        ReflectionHelpers.setStaticField(IUTaskManager.class, "instance", null);
        SQLiteOpenHelper queue = (SQLiteOpenHelper) ReflectionHelpers.callConstructor(
                (Class<?>) ReflectionHelpers.loadClass(getClass().getClassLoader(), BackupQueueDbHelper.class.getName() + "$OpenHelper"),
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()));
        setLazy(BackupQueueDbHelper.class, "db$delegate", queue.getWritableDatabase());
        setLazy(BackupNotificationHelper.class, "mNotificationManager$delegate",
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    /** A Kotlin object's lazy property, made once per process, takes this test's value. */
    private static void setLazy(Class<?> owner, String field, Object value) {
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(owner, field), "_value", value);
    }

    /** The phone joins a Wi-Fi network (true) or falls back to the mobile network; apps hear of it. */
    void wifi(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The system's consent screen for a delete request that the activity started for a result:
     * the user allows, the files are deleted, and the activity gets RESULT_OK. False for any other
     * intent.
     */
    static boolean consent(Intent request, Activity from) {
        ShadowActivity.IntentSenderRequest asked = shadowOf(from).getLastIntentSenderRequest();
        if (!DELETE_REQUEST.equals(request.getAction()) || asked == null) {
            return false;
        }
        for (int i = 0; i < request.getClipData().getItemCount(); i++) {
            from.getContentResolver().delete(request.getClipData().getItemAt(i).getUri(), null, null);
        }
        ReflectionHelpers.setField(shadowOf(from), "lastIntentSenderRequest", null);
        shadowOf(from).internalCallDispatchActivityResult(null, asked.requestCode, Activity.RESULT_OK, new Intent());
        return true;
    }
}
