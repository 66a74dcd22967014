package com.zalvono.lib.downloadmanager.utils;

import android.os.StatFs;

import java.io.File;

/**
 * Free space and file removal for the download folders.
 */
public class StorageUtils {

    /**
     * Bytes free to this app on the file system that holds path; path must exist.
     */
    public static long getAvailableStorage(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes();
    }

    /**
     * Removes the folder with everything in it.
     */
    public static boolean delete(String path) {
        return deleteRecursively(new File(path));
    }

    /**
     * Removes one downloaded file, and the partial "fileName.sydownload" that DownloadTask writes
     * while the download runs.
     */
    public static boolean delete(String path, String fileName) {
        File partial = new File(path, fileName + ".sydownload");
        if (partial.exists()) {
            partial.delete();
        }
        File file = new File(path, fileName);
        return !file.exists() || file.delete();
    }

    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return !file.exists() || file.delete();
    }
}
