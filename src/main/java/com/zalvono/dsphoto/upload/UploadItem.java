/*
 * Describes one photo or video queued for upload and how to build it from a content URI. fromUri
 * resolves a file path or the provider's display name, picks a base name, measures the size
 * through an asset file descriptor and classifies the media type before constructing the item.
 * Instances are passed between components as Parcelables, so writeToParcel and the Parcel
 * constructor must read and write the same fields in the same order. The destination album, share
 * path and last-item flag are set after construction and are not part of the parcel. getProgress
 * and getThumbFromCache read the stored size and cache path during and after the upload.
 */
package com.zalvono.dsphoto.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.NewThumbnails;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.UploadActivity;

import java.io.File;

public class UploadItem implements Parcelable {
	private String destinationAlbumName;
	private String destinationSharePath;
	private AlbumItem.ItemType itemType;
	private String title;
	private String desc;
	private String uri;
	private String ext;
	private String baseName;
	private long fileSize;
	private String cachePath;
	private boolean isLastItem;
	private long lastModified;

	/**
	 * Set once when the class loads: true only if NewThumbnails.checkAvailable() returns without
	 * throwing. Catching Throwable also turns linkage errors into false.
	 */
	private static boolean mNewClassAvailable = false;

	static {
		try {
			NewThumbnails.checkAvailable();
			mNewClassAvailable = true;
		} catch (Throwable exception) {
			mNewClassAvailable = false;
		}
	}

	public UploadItem(AlbumItem.ItemType itemType, long fileSize, String title, String desc, String uri, String ext, String baseName) {
		this.itemType = itemType;
		this.fileSize = fileSize;
		this.title = title;
		this.desc = desc;
		this.uri = uri;
		this.ext = ext;
		this.baseName = baseName;
		// Starts empty rather than null, so isCacheExists can call length() without a null check.
		cachePath = "";
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one method without the
	 * other shifts every later field.
	 */
	public UploadItem(Parcel in) {
		itemType = AlbumItem.ItemType.fromId(in.readInt());
		fileSize = in.readLong();
		title = in.readString();
		desc = in.readString();
		uri = in.readString();
		ext = in.readString();
		baseName = in.readString();
		cachePath = in.readString();
		lastModified = in.readLong();
	}
	
	public void setDestinations(String destinationAlbumName, String destinationSharePath) {
		this.destinationAlbumName = destinationAlbumName;
		this.destinationSharePath = destinationSharePath;
	}

	public String getDestinationAlbumName() {
		return destinationAlbumName;
	}

	public String getDestinationSharePath() {
		return destinationSharePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(itemType.getId());
		dest.writeLong(fileSize);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(uri);
		dest.writeString(ext);
		dest.writeString(baseName);
		dest.writeString(cachePath);
		dest.writeLong(lastModified);
	}

	public static final Parcelable.Creator<UploadItem> CREATOR = new Parcelable.Creator<UploadItem>() {
		@Override
		public UploadItem createFromParcel(Parcel in) {
			return new UploadItem(in);
		}

		@Override
		public UploadItem[] newArray(int size) {
			return new UploadItem[size];
		}
	};

	/**
	 * Returns null for a null URI or for an unsupported type. For unsupported types it first posts
	 * a toast, which casts context to UploadActivity, so callers must pass that activity.
	 */
	public static UploadItem fromUri(final Context context, Uri uri) {
		UploadItem fileData = null;

		if (uri == null) {
			return null;
		}

		long fileSize = 0;

		ContentResolver cr = context.getContentResolver();
		String fullPath = Util.getRealPathFromURI(context, uri);
		String dateStr = null;
		long lastModified = 0;
		String[] fileNameAndExtension = null;

		// Without a real path, the name defaults to "IMG_" plus the taken time with extension
		// "unknown". The provider's DISPLAY_NAME replaces it if the cursor yields a first row.
		if (fullPath == null) { // can not get fullPath
			DocumentFile file = DocumentFile.fromSingleUri(context, uri);
			lastModified = file.lastModified();
			String[] proj = new String[]{
					MediaStore.MediaColumns.DISPLAY_NAME,
			};
			Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
			// If the taken time cannot be formatted, generateNewNameThroughDate returns null, so
			// the base name stays null unless a display name is found.
			String filename = generateNewNameThroughDate(Util.formatDateTime(Util.getTakenTimeFromURI(context, uri)));
			String filetype = "unknown";
			fileNameAndExtension = new String[]{filename, filetype};
			try {
				if (cursor != null) {
					int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
					if (nameIndex != -1) {
						if (cursor.moveToFirst()) {
							String fullName = cursor.getString(nameIndex);
							fileNameAndExtension = Util.getNameAndExtension(fullName);
						}
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else {
			String name = Util.getNameFromPath(fullPath);
			fileNameAndExtension = Util.getNameAndExtension(name);
			dateStr = getAddedDate(fullPath);
			File file = new File(fullPath);
			lastModified = file.lastModified();
			// File.lastModified() returns 0 for a missing or unreadable file, so the current time
			// is used instead. The DocumentFile branch keeps whatever value it gets.
			if (lastModified == 0) {
				lastModified = System.currentTimeMillis();
			}
		}

		// The EXIF date is only read when a path exists; otherwise, or when EXIF has none, the
		// taken time from the URI is used.
		if (dateStr == null || dateStr.length() == 0) {
			dateStr = Util.formatDateTime(Util.getTakenTimeFromURI(context, uri));
		}

		// Unless the keep-original-name preference is on, the base name is replaced by the
		// date-derived one and the extension is kept.
		if (!Common.prefKeepOriginalName(context) && dateStr != null) {
			fileNameAndExtension[0] = generateNewNameThroughDate(dateStr);
		}

		try {
			// Size comes from the asset descriptor, which try-with-resources closes. On any
			// exception fileSize stays 0, and an unknown length is returned as reported.
			AssetFileDescriptor assetFileDescriptor = cr.openAssetFileDescriptor(uri, "r");
			try (AssetFileDescriptor inAssetFileDescriptor = assetFileDescriptor) {
				if (inAssetFileDescriptor != null) {
					fileSize = inAssetFileDescriptor.getLength();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The URI is tried first; the extension decides only when the URI gives no media type.
		Common.MediaType mediaType = Common.getMediaTypeThroughUri(uri);
		if (mediaType == null) {
			mediaType = Common.getMediaTypeThroughExtentsion(fileNameAndExtension[1]);
		}
		if ((Common.MediaType.IMAGE == mediaType) ) {
			fileData = new UploadItem(AlbumItem.ItemType.PHOTO, fileSize, "", "",  uri.toString(), fileNameAndExtension[1], fileNameAndExtension[0]);
		} else if (Common.MediaType.VIDEO == mediaType) {
			// Videos must also have an extension the app supports, or they are rejected with the
			// same toast as unknown types.
			if (Common.isVideoSupported(fileNameAndExtension[1])) {
				fileData = new UploadItem(AlbumItem.ItemType.VIDEO, fileSize, "", "",  uri.toString(), fileNameAndExtension[1], fileNameAndExtension[0]);

			} else {
				final UploadActivity activity = (UploadActivity) context;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, R.string.unsupport_format, Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			final UploadActivity activity = (UploadActivity) context;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, R.string.unsupport_format, Toast.LENGTH_LONG).show();
				}
			});
		}

		if (fileData != null) {
			fileData.setLastModified(lastModified);
		}

		return fileData;
	}

	/**
	 * Returns the EXIF DateTime tag, or null if the tag is absent or the file cannot be read.
	 */
	private static String getAddedDate(String fullPath) {
		String value = null;
		try {
			ExifInterface exifInterface = new ExifInterface(fullPath);
			value = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Strips colons and turns spaces into underscores, e.g. "yyyy:MM:dd HH:mm:ss" becomes
	 * "IMG_yyyyMMdd_HHmmss". Null input gives null.
	 */
	private static String generateNewNameThroughDate(String dateString) {
		String fileBaseName = null;
		if (dateString != null) {
			String date = dateString;
			date = date.replace(":", "");
			date = date.replace(" ", "_");
			String prefix = "IMG_";
			fileBaseName = prefix + date;
		}
		return fileBaseName;
	}

	/**
	 * offset is the byte count sent so far and the percentage is truncated. With fileSize 2000 and
	 * offset 500 it returns 25, and any offset at or past fileSize returns 100, including every
	 * non-negative offset when fileSize is 0.
	 */
	public int getProgress(double offset) {
		if (offset < fileSize) {
			return (int)(100.0d * (offset / fileSize));
		} else {
			return 100;
		}
	}

	public AlbumItem.ItemType getItemType() {
		return itemType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public String getExt() {
		return ext;
	}

	public String getBaseName() {
		return baseName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getCachePath() {
		return cachePath;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isLastItem() {
		return isLastItem;
	}

	public void setLastItem(boolean lastItem) {
		isLastItem = lastItem;
	}

	public boolean isCacheExists() {
		// An empty path means no cache was recorded, so the file system is not touched.
		if (cachePath.length() > 0) {
			return new File(cachePath).exists();
		} else {
			return false;
		}
	}

	/**
	 * @param resizeToWidth  The width to be resized to
	 * @param resizeToHeight The height to be resized to
	 * @return The resized thumbnail or null
	 */
	public Bitmap getThumbFromCache(int resizeToWidth, int resizeToHeight) {
		// Decodes in two passes: bounds only to learn the size, then with a sample factor so the
		// full image is never loaded. decodeFile yields null if the cache file is missing or
		// undecodable.
		Bitmap ret = null;
		try {
			// Get bitmap size
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(cachePath, opts);

			// Decode bitmap at small size
			opts.inSampleSize = Util.getScaleFactor(opts, resizeToWidth, resizeToHeight);
			opts.inJustDecodeBounds = false;
			ret = BitmapFactory.decodeFile(cachePath, opts);
		} catch (OutOfMemoryError exception) {
			// Running out of memory gives a null thumbnail rather than a crash.
			ret = null;
			System.gc();
		}

		return ret;
	}

}
