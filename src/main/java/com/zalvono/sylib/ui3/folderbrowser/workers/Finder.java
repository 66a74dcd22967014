/*
 * Lists the subfolders of one directory on a background thread and hands the result to a listener
 * on the UI thread. For the storage root, doInBackground lists the external storage volumes from
 * ExternalStorageUtilsV2. For any other directory it keeps the existing, non-hidden subdirectories
 * that are writable, on the external SD card from Lollipop on, or readable special folders, and
 * sorts them by name ignoring case. Every non-root listing then gets a parent entry at the front.
 * mCurrentDir is set in doInBackground and read in onPostExecute, so the callback gets the
 * directory that was listed.
 */
package com.zalvono.sylib.ui3.folderbrowser.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.zalvono.sylib.ui3.folderbrowser.models.FolderEntry;
import com.zalvono.sylib.ui3.folderbrowser.models.FolderList;
import com.zalvono.sylib.util.ExternalStorageUtilsV2;
import com.zalvono.sylib.util.FileUtils;
import com.zalvono.sylib.util.StorageUtils;
import com.zalvono.sylib.util.VersionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Finder extends AsyncTask<File, Integer, FolderList> {
    private static final String TAG = Finder.class.getSimpleName();

    /**
     * Compared, ignoring case, with a child's absolute path; a child that can't be written is kept
     * only if it matches one of these and can be read.
     */
    public static final String[] SPECIAL_FOLDER = {"/mnt", "/storage", "/Removable"};
    private Context mContext;
    private File mCurrentDir;
    private CallbackListener mListener;

    public Finder(Context context, CallbackListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected FolderList doInBackground(File... dirArray) {
        // Only the first argument is used, so execute must be given at least one File.
        mCurrentDir = dirArray[0];
        String[] tmpDirArray = mCurrentDir.list();
        FolderList currentDirWithChildren = new FolderList(new ArrayList<FolderEntry>());
        List<FolderEntry> childrenList = currentDirWithChildren.getChildren();
        // add children
        if (StorageUtils.isRoot(mCurrentDir)) {
            // The root shows storage volumes instead of its own contents; these keep the order of
            // the returned list and are not sorted.
            List<ExternalStorageUtilsV2.ExternalStorageInfo> externalStorageInfoList = ExternalStorageUtilsV2.getExternalStorageInfoList(mContext);
            for (int i = 0; i < externalStorageInfoList.size(); i++) {
                ExternalStorageUtilsV2.ExternalStorageInfo externalStorageInfo = externalStorageInfoList.get(i);
                FolderEntry folderEntry = new FolderEntry(externalStorageInfo);
                currentDirWithChildren.getChildren().add(folderEntry);
            }
        } else if (tmpDirArray != null) { // tmpDirArray is null if the dir is not a directory or cannot be read
            for (String name : tmpDirArray) {
                File file = new File(mCurrentDir.getAbsolutePath(), name);
                if (!file.exists() || !file.isDirectory())
                    continue;
                // A folder on the external SD card from Lollipop on passes the filter even when
                // canWrite is false.
                boolean isKitKatWithStorage = (VersionUtil.isAtLeastVersion(Build.VERSION_CODES.LOLLIPOP)
                        && FileUtils.isOnExtSdCard(mContext, file));
                // For example, an unwritable "/storage" that can be read is kept, while an
                // unwritable "/system" is skipped.
                if (!file.canWrite() && !isKitKatWithStorage) {
                    // read-only folders are only listed if they are one of the special folders
                    boolean isExceptionalSpecialFolder = false;
                    for (String specialFolder : SPECIAL_FOLDER) {
                        if (file.getAbsolutePath().equalsIgnoreCase(specialFolder)
                                && file.canRead()) {
                            isExceptionalSpecialFolder = true;
                            break;
                        }
                    }
                    if (!isExceptionalSpecialFolder)
                        continue;
                }
                // The hidden check comes after the write filter, so a hidden special folder is
                // still dropped.
                if (!file.isHidden()) {
                    FolderEntry folderEntry = new FolderEntry(file);
                    childrenList.add(folderEntry);
                }
            }
            // sort children
            Collections.sort(childrenList, new Comparator<FolderEntry>() {
                @Override
                public int compare(FolderEntry lhs, FolderEntry rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        }

        if (!StorageUtils.isRoot(mCurrentDir)) {
            // add the parent
            File parent = mCurrentDir.getParentFile();
            FolderEntry backEntry = new FolderEntry(parent, true);
            currentDirWithChildren.getChildren().add(0, backEntry);
        }

        return currentDirWithChildren;
    }

    @Override
    protected void onPostExecute(FolderList folderList) {
        if (mListener != null) {
            mListener.setCurrentDirAndChildren(mCurrentDir, folderList);
        }
    }

    /**
     * Receives the listed directory and its entries, with the parent entry at index 0 whenever the
     * directory is not the root.
     */
    public interface CallbackListener {
        void setCurrentDirAndChildren(File currentDir, FolderList folderList);
    }
}
