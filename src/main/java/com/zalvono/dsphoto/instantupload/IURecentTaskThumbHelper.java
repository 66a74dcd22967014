/*
 * Caches MediaStore mini thumbnails of upload tasks as JPEG files in a cache subfolder, each named
 * by the MD5 hash of the task's source path, and removes them one at a time or all together. The
 * constructor makes sure the folder exists. saveThumb fetches the thumbnail by the task's
 * MediaStore id and writes it, replacing any earlier file for the same path.
 */
package com.zalvono.dsphoto.instantupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.zalvono.dsphoto.App;
import com.zalvono.lib.util.Utilities;
import com.zalvono.syphotobackup.item.MediaStoreSource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps thumbs of recent upload tasks in the cache folder
 *
 */
public class IURecentTaskThumbHelper {

	private static final String RECENT_THUMB_FOLDER_NAME = "recentThumb";

	public static String getRecentThumbPath(final Context context, String srcPath) {
		// The same source path always hashes to the same name, so saveThumb and deleteThumb find
		// the same file without keeping any index.
		return getRecentThumbFolderPath(context) + File.separator + Utilities.getMd5Hash(srcPath);
	}

	private static String getRecentThumbFolderPath(final Context context) {
		return context.getCacheDir().getPath() + File.separator + RECENT_THUMB_FOLDER_NAME;
	}

	public IURecentTaskThumbHelper() {
		File thumbDir = new File(getRecentThumbFolderPath(App.getContext()));
		// mkdir creates only the last folder level, beneath the app cache directory.
		if (!thumbDir.exists()) {
			thumbDir.mkdir();
		}
	}

	private Bitmap getMediaStoreThumb(Context context,
			IUTaskManager.InstantUploadTask task) {
		Bitmap bitmap = null;
		
		try {
			// Any source other than EXTERNAL_IMAGE is fetched as a video thumbnail.
			if (task.getSource() == MediaStoreSource.EXTERNAL_IMAGE) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), task.getDbId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
			} else {
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), task.getDbId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
			}
		} catch (Exception ignored) {
			// Thumb not available, return null
		}

		return bitmap;
	}

	public void saveThumb(final Context context,
			final IUTaskManager.InstantUploadTask task) {

		Bitmap bitmap = getMediaStoreThumb(context, task);
		// When no thumbnail is available, nothing is written and no error is reported.
		if (bitmap != null) {
			try {
				File pFile = new File(getRecentThumbPath(context, task.getPath()));
				// Deleting first means the new thumbnail fully replaces any older file for this
				// path.
				if (pFile.exists()) {
					pFile.delete();
				}
				pFile.createNewFile();
				OutputStream outStream = new BufferedOutputStream(new FileOutputStream(pFile));
				// JPEG at quality 90. The stream is always closed.
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
					outStream.flush();
				} finally {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteThumb(final Context context, final String srcPath) {
		File pFile = new File(getRecentThumbPath(context, srcPath));
		if (pFile.exists()) pFile.delete();
	}

	public void deleteAllThumbs(final Context context) {
		File pFile = new File(getRecentThumbFolderPath(context));
		if (pFile.isDirectory()) {
			String[] files = pFile.list();
			// Only the files inside the folder are deleted; the folder itself is kept.
			for (String file : files) {
				new File(pFile, file).delete();
			}
		}
	}
}
