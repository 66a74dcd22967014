package com.zalvono.sylib.util;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * File operations that also work on a removable SD card. From Lollipop on, apps cannot write to an
 * SD card through File; there the operation goes through the storage tree the user granted
 * (ACTION_OPEN_DOCUMENT_TREE, persisted with takePersistableUriPermission) as a DocumentFile.
 */
public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * e.g. 1536 with 3 digits gives "1.5 KB", 123456789 gives "118 MB" (units of 1024).
     *
     * @param digits significant digits of the number
     */
    public static String byteCountToDisplaySize(long size, int digits) {
        if (size < 1024) {
            return size + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        BigDecimal rounded = new BigDecimal(value).round(new MathContext(digits)).stripTrailingZeros();
        return rounded.toPlainString() + " " + UNITS[unit];
    }

    /**
     * Deletes everything inside the folder, sub-folders included; the folder itself stays.
     */
    public static void deleteFilesInFolder(Context context, File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFilesInFolder(context, child);
            }
            deleteFile(context, child);
        }
    }

    /**
     * @return true if the file is gone (or was not there)
     */
    public static boolean deleteFile(Context context, File file) {
        if (file.delete() || !file.exists()) {
            return true;
        }

        DocumentFile document = getDocumentFile(context, file, file.isDirectory(), false);
        return document != null && document.delete();
    }

    /**
     * Renames within one folder through the granted tree when File cannot.
     *
     * @return true if renamed
     */
    public static boolean rename(Context context, File source, File target) {
        if (source.renameTo(target)) {
            return true;
        }

        File sourceParent = source.getParentFile();
        if (sourceParent == null || !sourceParent.equals(target.getParentFile())) {
            return false;
        }
        DocumentFile document = getDocumentFile(context, source, false, false);
        return document != null && document.renameTo(target.getName());
    }

    /**
     * True if the file can be written through File: it is opened for appending, and removed again
     * if it did not exist.
     */
    public static boolean isWritable(File file) {
        boolean isExisting = file.exists();

        try {
            FileOutputStream output = new FileOutputStream(file, true);
            IOUtils.closeSilently(output);
        } catch (FileNotFoundException e) {
            return false;
        }
        boolean result = file.canWrite();

        if (!isExisting) {
            file.delete();
        }

        return result;
    }

    /**
     * True if the file is on a removable SD card that File cannot write and that no granted
     * storage tree covers, so the user has to grant one first.
     */
    public static boolean isNeedGrantPermission(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        String sdCardFolder = getExtSdCardFolder(context, file);
        if (sdCardFolder == null) {
            return false;
        }
        // e.g. the app's own folder on the card stays writable through File
        boolean isWritableByFile = file.isDirectory() ? isWritable(new File(file, ".probe")) : isWritable(file);
        if (isWritableByFile) {
            return false;
        }
        return findGrantedTree(context, sdCardFolder, file) == null;
    }

    /**
     * True if the file lies on a removable SD card (a storage volume other than the primary one).
     */
    public static boolean isOnExtSdCard(Context context, File file) {
        return getExtSdCardFolder(context, file) != null;
    }

    /**
     * The DocumentFile of a file on a removable SD card, through a granted storage tree.
     *
     * @param isDirectory whether the last path part is a folder (when it has to be created)
     * @param createIfNotExist create missing folders and the file itself
     * @return null when the file is not on an SD card, no granted tree covers it, or it does not
     * exist and createIfNotExist is false
     */
    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory, boolean createIfNotExist) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        String sdCardFolder = getExtSdCardFolder(context, file);
        if (sdCardFolder == null) {
            return null;
        }
        GrantedTree tree = findGrantedTree(context, sdCardFolder, file);
        if (tree == null) {
            return null;
        }

        DocumentFile document = DocumentFile.fromTreeUri(context, tree.treeUri);
        if (tree.remainingPath.isEmpty()) {
            return document;
        }
        String[] parts = tree.remainingPath.split("/");
        for (int i = 0; i < parts.length && document != null; i++) {
            DocumentFile next = document.findFile(parts[i]);
            if (next == null) {
                if (!createIfNotExist) {
                    return null;
                }
                boolean isLast = (i == parts.length - 1);
                if (isLast && !isDirectory) {
                    next = document.createFile("application/octet-stream", parts[i]);
                } else {
                    next = document.createDirectory(parts[i]);
                }
            }
            document = next;
        }
        return document;
    }

    /**
     * The root folder of the removable SD card the file is on, e.g. "/storage/1234-ABCD", or null.
     */
    private static String getExtSdCardFolder(Context context, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
        for (String folder : getExtSdCardPaths(context)) {
            if (path.equals(folder) || path.startsWith(folder + "/")) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Roots of the non-primary volumes, from the app's external files dirs
     * ("/storage/1234-ABCD/Android/data/<package>/files" gives "/storage/1234-ABCD").
     */
    private static List<String> getExtSdCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        File primary = context.getExternalFilesDir(null);
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null || dir.equals(primary)) {
                continue;
            }
            int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) {
                continue;
            }
            String path = dir.getAbsolutePath().substring(0, index);
            try {
                path = new File(path).getCanonicalPath();
            } catch (IOException e) {
                // keep the absolute path
            }
            paths.add(path);
        }
        return paths;
    }

    /**
     * A persisted, writable tree grant on the card's volume whose folder contains the file. A tree
     * document id is "<volume id>:<path in volume>", and the card's root folder is named after the
     * volume id.
     */
    private static GrantedTree findGrantedTree(Context context, String sdCardFolder, File file) {
        String relativePath;
        try {
            String path = file.getCanonicalPath();
            relativePath = path.length() > sdCardFolder.length() ? path.substring(sdCardFolder.length() + 1) : "";
        } catch (IOException e) {
            return null;
        }
        String volumeId = new File(sdCardFolder).getName();

        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (!permission.isWritePermission()) {
                continue;
            }
            Uri treeUri = permission.getUri();
            String treeDocumentId;
            try {
                treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
            } catch (IllegalArgumentException e) {
                continue;
            }
            int colon = treeDocumentId.indexOf(':');
            if (colon < 0 || !volumeId.equals(treeDocumentId.substring(0, colon))) {
                continue;
            }
            String treePath = treeDocumentId.substring(colon + 1);
            String remainingPath;
            if (treePath.isEmpty()) {
                remainingPath = relativePath;
            } else if (relativePath.equals(treePath)) {
                remainingPath = "";
            } else if (relativePath.startsWith(treePath + "/")) {
                remainingPath = relativePath.substring(treePath.length() + 1);
            } else {
                continue;
            }
            return new GrantedTree(treeUri, remainingPath);
        }
        return null;
    }

    private static class GrantedTree {
        final Uri treeUri;
        final String remainingPath;

        GrantedTree(Uri treeUri, String remainingPath) {
            this.treeUri = treeUri;
            this.remainingPath = remainingPath;
        }
    }
}
