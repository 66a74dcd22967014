/*
 * Finds writable storage folders for a picker and shows the user the current folder path.
 * getSDCardInfoList scans the children of the storage root and of fixed mount folders, adds volume
 * roots derived from the app's external files directories, and returns them all as
 * ExternalStorageInfo sorted by path. Each info probes writability by creating and deleting a temp
 * file, and records the app-specific files folder under its root. showCurrentPathToUser chooses
 * between a dismissable reminder dialog and a toast, using a flag in the default shared
 * preferences.
 */
package com.zalvono.sylib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.zalvono.sylib.core.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExternalStorageUtils {

    /**
     * Folder name that getLocalRoot climbs past when going up from the external storage directory.
     */
    private static final String EMULATED = "emulated";
    private static final String PREF_SHOW_KITKAT_SDCARD_RESTRICTION = "show_kitkat_sdcard_restriction";

    /**
     * Extra parent folders whose writable children are scanned alongside the local root.
     */
    private static final String[] EXTERNAL_STORAGE_SCAN_LIST = new String[]{"/Removable", "/mnt"};
    private static final String[] EXTERNAL_STORAGE_LIST = new String[]{"/mnt/external_sd", Environment.getExternalStorageDirectory().getPath()};


    /**
     * Candidates come from two passes and nothing removes a path that both passes add, so such a
     * path appears twice in the result.
     */
    public static List<ExternalStorageInfo> getSDCardInfoList(final Context context) {
        List<ExternalStorageInfo> list = new ArrayList<ExternalStorageInfo>();
        for (String s : ExternalStorageUtils.getLocalRootList(context)) {
            for (String p : ExternalStorageUtils.getWritableFolder(s)) {
                File f = new File(p);
                // Re-checks each child, so only visible, writable directories are kept.
                if (f.isDirectory() && f.canWrite() && !f.isHidden()) {
                    list.add(new ExternalStorageInfo(context, p));
                }
            }
        }

        //fallback
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
        // getExternalFilesDirs can hold null entries for volumes that are not available, hence the
        // null check.
        for (File externalFilesDir : externalFilesDirs) {
            // Four getParentFile steps turn /storage/emulated/0/Android/data/pkg/files into
            // /storage/emulated/0.
            if (externalFilesDir != null && externalFilesDir.isDirectory() && externalFilesDir.canWrite() && !externalFilesDir.isHidden()) {
                // <root>/Android/data/<package>/files -> <root>
                list.add(new ExternalStorageInfo(context, externalFilesDir.getParentFile().getParentFile().getParentFile().getParentFile().getPath()));
            }
        }

        // Orders by plain string comparison of the storage paths, through
        // ExternalStorageInfo.compareTo.
        Collections.sort(list);
        return list;
    }

    /**
     * The local root comes first, followed by /Removable and /mnt.
     */
    private static ArrayList<String> getLocalRootList(final Context context) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(ExternalStorageUtils.getLocalRoot(context));
        Collections.addAll(list, ExternalStorageUtils.EXTERNAL_STORAGE_SCAN_LIST);

        return list;
    }

    /**
     * /storage/emulated/0 -> /storage
     */
    private static String getLocalRoot(Context context) {
        // Falls back to "/" when checkSDCard fails, so the scan then lists writable top-level
        // folders. When the parent is not named emulated, e.g. /mnt/sdcard, the root is its parent
        // /mnt.
        String rootPath = "/";
        if (ExternalStorageUtils.checkSDCard()) {
            final File localR = Environment.getExternalStorageDirectory().getParentFile();
            File localRoot = null;
            if (localR.getName().equals(EMULATED)) {
                localRoot = localR.getParentFile();
            } else {
                localRoot = localR;
            }
            rootPath = localRoot.getAbsolutePath();
        }
        return rootPath;
    }

    /**
     * Returns absolute paths of visible, writable subdirectories one level below path. A missing
     * folder, an empty one, or one whose listing is null (not a directory or an I/O error) gives
     * an empty list.
     */
    private static ArrayList<String> getWritableFolder(final String path) {
        ArrayList<String> list = new ArrayList<String>();
        File r = new File(path);
        if (!r.exists()) {
            return list;
        }
        final String[] pathArray = r.list();
        if (pathArray == null || pathArray.length == 0) {
            return list;
        }
        for (String p : pathArray) {
            String newPath = r.getAbsolutePath() + "/" + p;
            File f = new File(newPath);
            if (f.isDirectory() && f.canWrite() && !f.isHidden()) {
                list.add(newPath);
            }
        }

        return list;
    }

    /**
     * True only when primary external storage is mounted read-write and its directory is writable
     * by this process.
     */
    public static boolean checkSDCard() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        File file = Environment.getExternalStorageDirectory();
        if (!file.canWrite()) {
            return false;
        }
        return true;
    }

    /**
     * Until the user taps the don't-remind button, every call shows a dialog containing the path;
     * after that only a long toast is shown. The OK button only dismisses the dialog.
     */
    public static void showCurrentPathToUser(final Context context, final String currentAAFolderPath) {
        if (getShowKitkatSdcardRestriction(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.message_sdcard_restriction_after_4_4, currentAAFolderPath))
                    .setPositiveButton(R.string.str_ok, null)
                    .setNegativeButton(R.string.dont_remind, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setShowKitkatSdcardRestriction(context, false);
                        }
                    }).show();
        } else {
            Toast.makeText(context, context.getString(R.string.current_path, currentAAFolderPath), Toast.LENGTH_LONG).show();
        }
    }

    private static boolean getShowKitkatSdcardRestriction(Context context) {
        // Defaults to true, so the dialog keeps appearing until the flag is first written as
        // false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SHOW_KITKAT_SDCARD_RESTRICTION, true);
    }

    private static void setShowKitkatSdcardRestriction(Context context, boolean isShow) {
        // apply writes the preference in the background and reports no result.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SHOW_KITKAT_SDCARD_RESTRICTION, isShow).apply();
    }

    /**
     * Data structure for external storage select.
     */
    public static class ExternalStorageInfo implements Comparable<ExternalStorageInfo> {

        /**
         * Storage root followed by /Android/data/<package>/files/, ending with a slash.
         */
        private final String mPackagePath;
        private final String mStoragePath;
        private final boolean mWritable;

        /**
         * Writability is probed once here, with file I/O on the calling thread; the final field
         * keeps that result for the object's lifetime.
         */
        public ExternalStorageInfo(Context context, String path) {
            boolean writable = canCreateFile(new File(path));
            mStoragePath = path;
            mWritable = writable;
            mPackagePath = mStoragePath + String.format(Locale.ENGLISH, "/Android/data/%s/files/", context.getPackageName());
        }

        @Override
        public int compareTo(ExternalStorageInfo another) {
            // Lexicographic order of the paths; equal paths compare as 0.
            return mStoragePath.compareTo(another.mStoragePath);
        }

        /**
         * @return Summary with external package path.
         */
        public String getPackagePath() {
            return mPackagePath;
        }

        /**
         * @return True when we cannot create file in this directory.
         */
        public boolean isRestricted() {
            return !mWritable;
        }

        /**
         * Creates a uniquely named temp file in dir and deletes it. Any IOException, for example
         * from a missing or read-only folder, counts as not writable.
         */
        private boolean canCreateFile(File dir) {
            try {
                File tmpFile = File.createTempFile(".test-create-file.", ".tmp", dir);
                tmpFile.delete();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        public String getPath() {
            return mStoragePath;
        }

    }
}
