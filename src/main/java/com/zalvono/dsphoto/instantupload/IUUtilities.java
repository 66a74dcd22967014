/*
 * Static string and time helpers for instant upload. The path helpers split on "/" to get folder
 * names, folder paths, file names and extensions. getLastUploadTime scans the backup records of
 * each configured folder, and getMigratedCustomizedPath maps a media store path to a customized
 * path. generateTimeBasedFileName names a file from its EXIF date or, failing that, its ATM
 * modified time.
 */
package com.zalvono.dsphoto.instantupload;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.zalvono.Util;
import com.zalvono.syphotobackup.core.MediaPathHelper;
import com.zalvono.syphotobackup.db.BackupQueueTable;
import com.zalvono.syphotobackup.item.MediaStoreSource;

import java.util.Locale;

public class IUUtilities {
    private static final String LOG_TAG = "InstantUploadUtilities";
    public static int DCIM_EXTERNAL = 0;
    public static int NON_DCIM_EXTERNAL = 1;
    public static final String DCIM = "DCIM";

    /**
     * Get last backup time
     */
    public static long getLastUploadTime() {
        // Starts at 0, so with no configured folders or no records the result is 0. Each folder is
        // queried for both images and videos, and the larger of the added and modified times,
        // multiplied by 1000, is kept; for added 100 and modified 250 the candidate is 250000.
        long maxTime = 0;

        MediaStoreSource[] sources = {
                MediaStoreSource.EXTERNAL_IMAGE,
                MediaStoreSource.EXTERNAL_VIDEO
        };

        for (String backupFolder : InstantUploadConfig.getBackupFolderSetExternal()) {
            for (int i = 0; i < sources.length; i++) {
                long tempTime = Math.max(
                        BackupRecordsUtility.getInstance().queryMaxAddedTime(sources[i], backupFolder)
                                * 1000L,
                        BackupRecordsUtility.getInstance().queryMaxModifiedTime(sources[i], backupFolder)
                                * 1000L);
                if (tempTime > maxTime) {
                    maxTime = tempTime;
                }
            }
        }

        return maxTime;
    }

    public static long getLastUploadTimeForUpgrade(Context context, MediaStoreSource detectedSource) {
        long lastUploadTime = 0;
        // Only the two external sources have a stored time; any other source returns 0.
        switch (detectedSource) {
            case EXTERNAL_IMAGE:
                lastUploadTime = InstantUploadConfig.getLastUploadTimeExternalPhoto(context);
                break;
            case EXTERNAL_VIDEO:
                lastUploadTime = InstantUploadConfig.getLastUploadTimeExternalVideo(context);
                break;
        }
        return lastUploadTime;
    }

    public static String getFolderNameOfFilePath(String filePath) {
        // Takes the second-to-last segment: "/s/DCIM/Camera/a.jpg" splits into ["", "s", "DCIM",
        // "Camera", "a.jpg"], giving "Camera".
        String[] tokens = filePath.split("/");
        String folderName = tokens[tokens.length - 2];
        return folderName;
    }

    public static String getFolderNameOfFolderPath(String folderPath) {
        // String.split drops trailing empty strings, so "/s/DCIM/Camera" and "/s/DCIM/Camera/"
        // both give "Camera".
        String[] tokens = folderPath.split("/");
        return tokens[tokens.length - 1];
    }

    public static String getDCIMName() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getName();
    }

    public static boolean isDCIMPath(String path) {
        // Matches the DCIM directory name anywhere in the path, not only as a whole segment.
        return path.contains("" + getDCIMName());
    }

    public static String getFolderPathOfFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Keeps everything before the last slash and adds one back: "/a/b/c.jpg" gives "/a/b/".
        String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));
        return folderPath + "/";
    }

    public static String getFileName(String path, boolean containExtension) {
        // Takes everything after the last slash, or the whole string when there is none. Without
        // the extension only the last dot is cut, so "a.tar.gz" gives "a.tar".
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        if (containExtension) {
            return fileName;
        } else {
            int lastDotPos = fileName.lastIndexOf(".");
            if (lastDotPos < 0) {
                return fileName;
            } else {
                return fileName.substring(0, lastDotPos);
            }
        }
    }

    public static String getFileExtension(String fileName) {
        // "a.tar.gz" gives "gz"; a name with no dot gives an empty string.
        int lastDotPos = fileName.lastIndexOf(".");
        if (lastDotPos < 0) {
            return "";
        } else {
            return fileName.substring(lastDotPos + 1);
        }
    }

    /**
     * Map a media store path to the customized path used for migration.
     */
    public static String getMigratedCustomizedPath(String srcPath) {
        // Stays null when MediaPathHelper returns no helper for the path, and the caller then
        // receives null.
        String migratedCustomizedPath = null;
        MediaPathHelper helper = MediaPathHelper.fromMediaStorePath(srcPath);
        if (helper != null) {
            // On Android 10 (Q) and later, a path outside primary storage becomes the volume name
            // in lower case, then ":/", then the relative path. Locale.US keeps the lowercasing
            // independent of the device language.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !helper.isInPrimaryStorage()) {
                // Secondary volumes are prefixed with their volume name
                migratedCustomizedPath = helper.getVolumeName().toLowerCase(Locale.US) + ":/" + helper.getRelativePath();
            } else {
                migratedCustomizedPath = helper.getCustomizedPath();
            }
        }
        return migratedCustomizedPath;
    }

    public static String generateTimeBasedFileName(Context context, BackupQueueTable backupTask) {
        String timeRelatedToken = "";
        String fileExtension = IUUtilities.getFileExtension(backupTask.getFileName());

        // The EXIF date is read through the content resolver from the task's URI. Any exception
        // while opening or reading is swallowed and leaves the token empty, so the time fallback
        // below runs.
        try (AssetFileDescriptor assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(backupTask.getUri(), "r")) {
            if (assetFileDescriptor != null) {
                ExifInterface exifInterface = new ExifInterface(assetFileDescriptor.getFileDescriptor());
                String exifDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                if (!TextUtils.isEmpty(exifDate)) {
                    // exif:string ->  "2018:07:09 19:38:13"
                    // result string -> "20180709_193813"
                    timeRelatedToken = exifDate.replace(":", "")
                            .replace(" ", "_");
                }
            }
        } catch (Exception e) {
            // Fall back to the ATM time below
        }

        if (TextUtils.isEmpty(timeRelatedToken)) {
             // A negative modified time is replaced by the current time before formatting;
             // Util.formatDateTime receives milliseconds as a decimal string.
             long modifiedTime = backupTask.getATMTime(context).getModifiedTime() * 1000L;
             // No EXIF, use ATM time
             timeRelatedToken = Util.formatDateTime(String.valueOf(modifiedTime < 0
                     ? System.currentTimeMillis()
                     : modifiedTime));
        }

        // The result is "IMG_" plus the token, then a dot and the original extension.
        return String.format("IMG_%s.%s",
                timeRelatedToken,
                fileExtension
        );
    }
}
