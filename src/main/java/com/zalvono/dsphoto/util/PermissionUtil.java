/*
 * Checks and requests Android runtime permissions for activities and fragments, and builds the
 * storage and camera permission lists for the running SDK level. When every permission is already
 * granted, requestPermission skips the system prompt and calls the caller's
 * onRequestPermissionsResult directly, so callers handle both paths in one callback. areAllGranted
 * reads the results there.
 */
package com.zalvono.dsphoto.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.ArrayUtils;

public class PermissionUtil {
    public static final String TAG = "PermissionUtil";

    public static void requestPermission(final Activity activity, final String[] permissions, int requestCode) {
        // The synthesized result holds a single PERMISSION_GRANTED entry, which areAllGranted
        // reads as all granted.
        if (hasPermission(activity, permissions)) {
            // Permissions already granted
            int grantResults[] = new int[1];
            grantResults[0] = PackageManager.PERMISSION_GRANTED;
            activity.onRequestPermissionsResult(requestCode,
                    permissions,
                    grantResults);
        } else {
            // Request permissions
            ActivityCompat.requestPermissions(activity,
                    permissions,
                    requestCode);
        }
    }

    public static void requestPermission(final Fragment fragment, final String[] permissions, int requestCode) {
        // Checks against the fragment's context and requests through the fragment itself, so the
        // result comes back to the fragment's callback rather than the activity's.
        if (hasPermission(fragment.getContext(), permissions)) {
            // Permissions already granted
            int grantResults[] = new int[1];
            grantResults[0] = PackageManager.PERMISSION_GRANTED;
            fragment.onRequestPermissionsResult(requestCode,
                    permissions,
                    grantResults);
        } else {
            // Request permissions
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return hasPermission(context, ArrayUtils.toArray(permission));
    }

    /**
     * Returns false at the first permission that is not granted. An empty array returns true.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike hasPermission, null or empty input counts as not granted, as when a permission
     * request is interrupted. For example {GRANTED, DENIED} gives false.
     */
    public static boolean areAllGranted(int[] grantResults) {
        if(grantResults == null || grantResults.length == 0){
            return false;
        }
        boolean allGranted = true;
        for(int res : grantResults){
            if(res != PackageManager.PERMISSION_GRANTED){
                allGranted = false;
            }
        }
        return allGranted;
    }

    public static String[] getReadExternalStoragePermissions() {
        // From Android 10, ACCESS_MEDIA_LOCATION is added because the platform needs it there to
        // read location metadata in media files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};
        } else {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    public static String[] getTakePhotoPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};
        } else {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }
}
