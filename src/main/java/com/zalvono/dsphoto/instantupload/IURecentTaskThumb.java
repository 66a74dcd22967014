/*
 * Caches JPEG thumbnails of recent upload tasks in a "recentThumb" folder under the app cache
 * directory. Each file is named by the MD5 hash of the task's source path, so the static
 * getRecentThumbPath lets any caller find a thumbnail from the path alone. saveThumb fetches the
 * MediaStore mini thumbnail on a background thread and writes it; deleteThumb and deleteAllThumbs
 * remove entries. The constructor creates the folder, which saveThumb needs to exist.
 */
package com.zalvono.dsphoto.instantupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.zalvono.dsphoto.Common;
import com.zalvono.lib.util.Utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IURecentTaskThumb {
    private static final String RECENT_THUMB_FOLDER_NAME = "recentThumb";

    public IURecentTaskThumb(Context context) {
        File dir = new File(getRecentThumbFolderPath(context));
        // mkdir creates only the last level, which works because the cache directory already
        // exists; the result is not checked.
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    public static String getRecentThumbPath(Context context, String path) {
        // The same source path always maps to the same file name, so saving again replaces the
        // earlier thumbnail.
        return getRecentThumbFolderPath(context) + File.separator + Utilities.getMd5Hash(path);
    }

    private static String getRecentThumbFolderPath(final Context context) {
        return context.getCacheDir().getPath() + File.separator + RECENT_THUMB_FOLDER_NAME;
    }

    private Bitmap getMediaStoreThumb(final Context context, final IUTaskManager.InstantUploadTask task) {
        Bitmap thumb = null;
        try {
            // Images use the image thumbnail table; every other media type is looked up as video,
            // by the task's MediaStore id. Any exception leaves thumb null.
            if (task.getSource().getMediaType().equals(Common.MediaType.IMAGE)) {
                thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), task.getDbId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
            } else {
                thumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), task.getDbId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
            }
        } catch (Exception e) {
            // do nothing
        }

        return thumb;
    }

    public void saveThumb(final Context context, final IUTaskManager.InstantUploadTask task) {
        // Returns at once; the file appears later, or never if MediaStore gives no thumbnail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumb = getMediaStoreThumb(context, task);
                if (thumb != null) {
                    try {
                        final File output = new File(getRecentThumbPath(context, task.getPath()));
                        if (output.exists())
                            output.delete();
                        // An existing file is deleted and recreated so the new JPEG, at quality
                        // 90, fully replaces it.
                        output.createNewFile();

                        OutputStream outStream = new BufferedOutputStream(new FileOutputStream(output));
                        try {
                            thumb.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                            outStream.flush();
                        } finally {
                            outStream.close();
                        }
                    } catch (FileNotFoundException e) {
                        // I/O failures, including a missing folder, are only printed, so a
                        // thumbnail may silently be absent.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void deleteThumb(final Context context, final String path) {
        final File thumb = new File(getRecentThumbPath(context, path));
        // Nothing happens when no thumbnail exists for the path.
        if (thumb.exists())
            thumb.delete();
    }

    public void deleteAllThumbs(final Context context) {
        final File dir = new File(getRecentThumbFolderPath(context));
        // The isDirectory check guards dir.list, which returns null when the folder is missing.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                new File(dir, aChildren).delete();
            }
        }
    }
}
