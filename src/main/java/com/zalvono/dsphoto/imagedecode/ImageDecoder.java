/*
 * Decodes thumbnails and photos off the UI thread and shows them in ImageViews. DisplayImage
 * records the latest path for each view in imageMaps, uses the memory cache on a hit, and
 * otherwise queues a PhotoToDecode and calls ThreadPool.asignJob. Up to two PhotosDecoder threads
 * poll that queue and call getBitmap, which picks a media-store, uploaded-file or cached Photo
 * Station source from the path. Each result is stored in the memory cache and posted to the UI
 * thread through BitmapDisplayer only while the view still maps to that path. Failed paths are
 * requeued a limited number of times or parked in WaitingQueue until MyFileObserver moves them
 * back.
 */
package com.zalvono.dsphoto.imagedecode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zalvono.SynoLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.CacheUtils;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageCache;
import com.zalvono.dsphoto.MyImageViewTouch;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.instantupload.IURecentTaskThumbHelper;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.vos.OfflineBasicItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import uk.co.senab.photoview.PhotoView;

public class ImageDecoder {

	private static final String LOG_NAME = "ImageDecoder";
	/**
	 * asignJob starts a new decoder thread only while fewer than this many are alive.
	 */
	private static final int MAX_DECODING_THREAD = 2;
	/**
	 * After its one-second sleep, a failed path is requeued only while its count in mUrlRetryTimes
	 * is at most this value; the counts are never reset here.
	 */
	private static final int MAX_RETRY_TIMES = 3;

	/**
	 * Maps each view to the path it should show now, with weak keys so discarded views drop out. A
	 * decoded bitmap is displayed only if its path still matches this entry, so a reused list view
	 * does not show an image requested earlier.
	 */
	private final Map<ImageView, String> imageMaps = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Context mContext = null;
	private final ImageCache memoryCache;

	private OnDownloadFinished mOnDownloadFinished = null;

	private ThreadPool threadPool = new ThreadPool();
	/**
	 * The constructor replaces this value with the device limit; getLargestDisplayableBitmap
	 * scales bitmaps down to fit it.
	 */
	private int mOpenGLMaxTextureSize = 2048;

	final private MyFileObserver mFileObserver;
	/**
	 * Counts failed decodes per path; decoder threads update it concurrently.
	 */
	private Map<String, Integer> mUrlRetryTimes;

	PhotosQueue photosQueue = new PhotosQueue();
	WaitingQueue waitingQueue = new WaitingQueue();

	public ImageDecoder(Context context, OnDownloadFinished onDownloadFinished) {
		mContext = context;
		memoryCache = ImageCache.getInstance(context);
		mFileObserver = new MyFileObserver();
		mOnDownloadFinished = onDownloadFinished;
		mUrlRetryTimes = new ConcurrentHashMap<String, Integer>();
		mOpenGLMaxTextureSize = Util.getOpenGLMaxTextureSize();
	}

	public ImageDecoder(Context context) {
		this(context, null);
	}

	@Override
	protected void finalize() throws Throwable {
		// Asks the decoder threads to stop when this object is collected.
		threadPool.release();
		super.finalize();
	}

	public void DisplayImage(String path, ImageView imageView, String originIP) {
		DisplayImage(path, imageView, Common.gThumbLargeWidth, originIP);
	}
	public void DisplayNotPhotoStationImage(String path, ImageView imageView, String originIP) {
		DisplayImage(path, imageView, Common.gThumbLargeWidth, originIP);
	}

	/**
	 * With a null view the path is only queued, so the decoder fills the memory cache and notifies
	 * the listener without displaying anything.
	 */
	public void DisplayImage(String path, ImageView imageView, int width, String originIP) {

		if (imageView == null) {
			queuePhoto(path, imageView, width, originIP);
		} else {
			synchronized (imageMaps) {
				// The entry is recorded before the cache lookup so that a decoder finishing later
				// checks against the newest request.
				imageMaps.put(imageView, path);
			}
			Bitmap bitmap = memoryCache.getBitmap(path);

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				// this is for large image
				if (imageView.getClass().equals(MyImageViewTouch.class)) {
					((MyImageViewTouch) imageView).setImageBitmapResetBase(
							bitmap, false);
				}
				// On a cache hit the listener learns of completion here, because no decode job
				// runs.
				if (mOnDownloadFinished != null)
					mOnDownloadFinished.downloadFinish(path);
			} else {
				queuePhoto(path, imageView, width, originIP);
				// Ordinary views are blanked so an old picture is not shown while decoding;
				// zoomable views keep their current image until the new one arrives.
				if (!imageView.getClass().equals(MyImageViewTouch.class)) {
					imageView.setImageBitmap(null);
				}
			}
		}
	}

	/**
	 * Once the view is removed, a decode already queued for it still fills the cache but is no
	 * longer displayed.
	 */
	public void removeFromMap(ImageView view) {
		synchronized (imageMaps) {
			imageMaps.remove(view);
		}
	}

	/**
	 * Drops pending jobs for the same view first (zoomable views excepted) so that only the newest
	 * request per view is decoded, then appends the job and wakes or starts a decoder thread.
	 */
	private void queuePhoto(String path, ImageView imageView, int width,
			String originIP) {
		if (imageView != null) {
			photosQueue.Clean(imageView, true);
		}
		PhotoToDecode p = new PhotoToDecode(path, imageView, width, originIP);
		synchronized (photosQueue.photosToDecode) {
			photosQueue.photosToDecode.add(p);
		}
		threadPool.asignJob();
	}

	public void cleanQueue(ImageView imageView) {
		photosQueue.Clean(imageView, false);
	}

	/**
	 * Picks the source by URI scheme: "mediastore" reads the system thumbnail; the three
	 * uploaded_* schemes read local files; anything else, including a path without a scheme, goes
	 * through the Photo Station cache.
	 */
	public Bitmap getBitmap(String path, int width, String originIP) {
		Uri uri = Uri.parse(path);
		if (uri != null && uri.getScheme() != null
				&& uri.getScheme().equals("mediastore")) {
			return getBitmapFromMediaStore(path);
		} else if (uri != null
				&& uri.getScheme() != null
				&& (uri.getScheme().equals("uploaded_photos")
						|| uri.getScheme().equals("uploaded_videos") || uri
						.getScheme().equals("uploaded_unknown"))) {
			return getBitmapFromFile(uri, width);
		} else {
			return getPhotoStationBitmap(path, width, originIP);
		}
	}

	/**
	 * Decodes twice: the first pass reads only the dimensions, and Util.getScaleFactor turns them
	 * into a sample size using width for both bounds. The second pass decodes at that reduced
	 * size.
	 */
	private Bitmap decodeFileJustInBounds(String path, int width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = Util.getScaleFactor(opts, width, width);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Prefers the recent-task thumbnail; the original file is used only for the uploaded_photos
	 * scheme. Videos and unknown types without a cached thumbnail yield null.
	 */
	private Bitmap getBitmapFromFile(Uri uri, int width) {
		String path = uri.getPath();
		String pathToUse = null;
		String cachePath = IURecentTaskThumbHelper.getRecentThumbPath(mContext, path);

		if (Common.isImageFile(cachePath)) {
			pathToUse = cachePath;
		} else if (uri.getScheme().equals("uploaded_photos")
				&& Common.isImageFile(path)) {
			pathToUse = path;
		}

		if (pathToUse == null) {
			return null;
		}

		return decodeFileJustInBounds(pathToUse, width);
	}

	/**
	 * Loads the media store thumbnail, giving up after a timeout.
	 */
	private Bitmap getBitmapFromMediaStore(String path) {
		Uri uri = Uri.parse(path);
		final String type = uri.getHost();
		final String id = uri.getLastPathSegment();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Bitmap> future = executor.submit(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				if (type.equals(Common.MediaType.VIDEO.toString())) {
					return MediaStore.Video.Thumbnails.getThumbnail(
							mContext.getContentResolver(), Long.parseLong(id),
							MediaStore.Video.Thumbnails.MINI_KIND, null);
				} else {
					return MediaStore.Images.Thumbnails.getThumbnail(
							mContext.getContentResolver(), Long.parseLong(id),
							MediaStore.Images.Thumbnails.MINI_KIND, null);
				}
			}
		});
		try {
			// Waits at most three seconds for the thumbnail.
			return future.get(3, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			// On timeout the request is cancelled and a placeholder drawable is returned; the
			// decoder caches that placeholder under the path like any other bitmap.
			if (type.equals(Common.MediaType.VIDEO.toString())) {
				MediaStore.Video.Thumbnails.cancelThumbnailRequest(
						mContext.getContentResolver(), Long.parseLong(id));
			} else {
				MediaStore.Images.Thumbnails.cancelThumbnailRequest(
						mContext.getContentResolver(), Long.parseLong(id));
			}

			future.cancel(true);
			return BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.bgicon_nodata);
		} catch (Exception e) {
			return null;
		} finally {
			// A new executor is created for each call, so it has to be shut down each time.
			executor.shutdown();
		}
	}

	private boolean fileIsReady(String filePath) {
		return new File(filePath).isFile();
	}

	/**
	 * Offline items are never downloaded; if the cache file is missing, the result is null.
	 */
	private String getOfflinePhotoCachePath(String path, String originIP) {
		String cachePath = CacheUtils.getCacheFilePathForOfflinePhotoThumb(
				path, originIP);
		if (!fileIsReady(cachePath)) {
			cachePath = null;
		}
		return cachePath;
	}

	private String getOnlinePhotoCachePath(String path, String originIP) {
		String cachePath = null;
		// The instant_upload prefix is removed before the cache file name is computed, so both
		// forms of a path share one cache file.
		if (path.startsWith("instant_upload://")) {
			cachePath = CacheUtils.getCacheFilePathForPhotoStationThumb(
					path.replace("instant_upload://", ""), originIP);
		} else {
			cachePath = CacheUtils
					.getCacheFilePathForPhotoStationThumb(path, originIP);
		}
		// While the file is still downloading, null makes the decoder treat this as a failure and
		// apply its waiting and retry logic.
		if (mFileObserver.checkDownloading(cachePath)) {
			return null;
		}

		if (!fileIsReady(cachePath)) {
			if (path.startsWith("file://")) {
				Uri uri = Uri.parse(path);
				if (!Common.isImageFile(path)) {
					return null;
				}
				copyFileToCache(uri, cachePath);
			} else {
				downloadFileToCache(path);
			}
		}
		// The path is returned even if the copy or download failed; decoding a missing file then
		// gives null and counts as a failure.
		return cachePath;
	}

	// Decodes image and scales it to reduce memory consumption
	private Bitmap getPhotoStationBitmap(String path, int width, String originIP) {
		String cachePath = null;
		Bitmap bmp = null;

		// Offline items only read their own cache file; other items may be copied or downloaded
		// into the cache first.
		if (path.startsWith(OfflineBasicItem.OFFLINE_CACHE_PATH_SCHEME)) {
			cachePath = getOfflinePhotoCachePath(path, originIP);
		} else {
			cachePath = getOnlinePhotoCachePath(path, originIP);
		}
		if (cachePath == null) {
			return bmp;
		}
		try {
			// Paths under /photo/mApp/img/ are decoded at full size, without rotation and without
			// notifying the listener.
			if (path.startsWith("/photo/mApp/img/")) {
				bmp = BitmapFactory.decodeFile(cachePath);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(cachePath, opts);
				opts.inSampleSize = Util.getScaleFactor(opts, width, width);
				opts.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(cachePath, opts);
				bmp = RotateBitmapIfNeeded(bmp, cachePath);
				// download finish;
				if (mOnDownloadFinished != null) {
					mOnDownloadFinished.downloadFinish(path);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// When memory runs out, the memory cache is emptied and null is returned, which the
			// decoder handles as a failure.
			memoryCache.cleanCache();
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Copies in 1 KB chunks. On IOException the partial file is deleted, so fileIsReady will not
	 * later accept a truncated copy.
	 */
	private void copyFileToCache(Uri uri, String cachePath) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(uri.getPath()));
			out = new FileOutputStream(cachePath);
			byte[] buf = new byte[1024];
			int numread = 0;
			while ((numread = in.read(buf)) > 0) {
				out.write(buf, 0, numread);
			}
		} catch (IOException e) {
			SynoLog.e(LOG_NAME, "IOException " + e.getMessage());
			e.printStackTrace();
			new File(cachePath).delete();
		} finally {
			Util.closeStream(in);
			Util.closeStream(out);
		}
	}
	
	/**
	 * Instant-upload paths go through the instant-upload connection manager with the prefix
	 * removed. A failed load goes to the listener as a string resource id, or is logged when there
	 * is no listener.
	 */
	private void downloadFileToCache(String thumbPath) {
		Common.ConnectionInfo loadThumbResult;
		if (thumbPath.startsWith("instant_upload://")) {
			thumbPath = thumbPath.substring("instant_upload://".length());
			AbsConnectionManager iuCM = 
				AbsConnectionManager.getIUInstance();
			loadThumbResult = iuCM.loadThumb(thumbPath);
		} else {
			AbsConnectionManager cm = 
				AbsConnectionManager.getInstance();
			loadThumbResult = cm.loadThumb(thumbPath);
		}
		
		if (Common.ConnectionInfo.SUCCESS != loadThumbResult) {
			if (mOnDownloadFinished != null) {
				mOnDownloadFinished.downloadError(loadThumbResult
						.getStringId());
			} else {
				SynoLog.e(LOG_NAME, mContext.getString(loadThumbResult.getStringId()));
			}
		}
	}

	/**
	 * Applies only 90, 180 and 270 degree rotations; other EXIF orientations leave the bitmap
	 * unchanged. Example: a 4000x3000 bitmap tagged ROTATE_90 becomes 3000x4000. The input bitmap
	 * is recycled, so callers must use only the returned one.
	 */
	private Bitmap RotateBitmapIfNeeded(Bitmap bmp, String path) {
		if (bmp == null) {
			return null;
		}
		try {
			// get EXIF orientation
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90
					|| orientation == ExifInterface.ORIENTATION_ROTATE_180
					|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				// fix rotate image
				Matrix matrix = new Matrix();
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					break;
				default:
					break;
				}
				// rotate bitmap
				Bitmap bmp_rotated = Bitmap.createBitmap(bmp, 0, 0,
						bmp.getWidth(), bmp.getHeight(), matrix, true);
				bmp.recycle();
				bmp = bmp_rotated;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * One pending decode request. Equality compares all four fields, which lets the decoder avoid
	 * parking the same request in WaitingQueue twice.
	 */
	private class PhotoToDecode {
		public String path = null;
		public ImageView imageView = null;
		public int width = 0;
		public String originIP = null;

		public PhotoToDecode(String path, ImageView imageView, int width,
				String originIP) {
			this.path = path;
			this.imageView = imageView;
			this.width = width;
			this.originIP = originIP;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof PhotoToDecode) {
				PhotoToDecode target = (PhotoToDecode) o;

				boolean isSamePath = false;
				if (path == null) {
					isSamePath = (target.path == null);
				} else {
					isSamePath = path.equals(target.path);
				}

				boolean isSameImageView = false;
				if (imageView == null) {
					isSameImageView = (target.imageView == null);
				} else {
					isSameImageView = imageView.equals(target.imageView);
				}

				boolean isSameWidth = width == target.width;

				boolean isSameOriginIP = false;
				if (originIP == null) {
					isSameOriginIP = (target.originIP == null);
				} else {
					isSameOriginIP = originIP.equals(target.originIP);
				}
				return (isSamePath && isSameImageView && isSameWidth && isSameOriginIP);
			}
			return false;
		}
	}

	/**
	 * Holds requests whose cache file was reported as waiting, until the file observer reports
	 * that cache path again.
	 */
	class WaitingQueue {
		private final LinkedList<PhotoToDecode> photosToDecode = new LinkedList<PhotoToDecode>();

		public void addJob(PhotoToDecode job) {
			synchronized (photosToDecode) {
				photosToDecode.add(job);
			}
		}

		/**
		 * Requeues every parked request whose cache path matches. The index advances only when
		 * nothing is removed, so no element is skipped. queuePhoto locks the active queue, not
		 * this list.
		 */
		public void fromWaitingToActive(String cachePath) {
			synchronized (photosToDecode) {
				for (int j = 0; j < photosToDecode.size();) {
					try {
						PhotoToDecode p = photosToDecode.get(j);
						if (CacheUtils.getCacheFilePath(p.path, p.originIP)
								.equals(cachePath)) {
							queuePhoto(p.path, p.imageView, p.width, p.originIP);
							photosToDecode.remove(j);
						} else {
							j++;
						}
					} catch (IndexOutOfBoundsException e) {
						SynoLog.e(LOG_NAME, "index " + j + ", size is "
								+ photosToDecode.size());
					}
				}
			}
		}
	}

	// Task for the queue
	class PhotosQueue {
		private final LinkedList<PhotoToDecode> photosToDecode = new LinkedList<PhotoToDecode>();

		/**
		 * Removes pending jobs for the given view; with a null view it removes only view-less
		 * jobs. When ignoreBig is set and the view is zoomable, all of that view's jobs are kept.
		 */
		public void Clean(ImageView image, boolean ignoreBig) {
			boolean ignore;
			// large image views keep their pending jobs when ignoreBig is set
			if (((image instanceof MyImageViewTouch) || image instanceof PhotoView) && ignoreBig) {
				ignore = true;
			} else {
				ignore = false;
			}
			synchronized (photosToDecode) {
				// The index advances only when the current element is kept, because remove shifts
				// later elements down.
				for (int j = 0; j < photosToDecode.size();) {
					try {
						ImageView iv = photosToDecode.get(j).imageView;
						if (iv == null) {
							if (image == null) {
								photosToDecode.remove(j);
							} else {
								j++;
							}
						} else if (!ignore && iv.equals(image)) {
							photosToDecode.remove(j);
						} else {
							j++;
						}
					} catch (IndexOutOfBoundsException e) {
						SynoLog.e(LOG_NAME, "index " + j + ", size is "
								+ photosToDecode.size());
					}
				}
			}
		}
	}

	// Used to display bitmap in the UI thread
	private class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		String path;

		public BitmapDisplayer(Bitmap b, ImageView i, String path) {
			bitmap = b;
			imageView = i;
			this.path = path;
		}

		@Override
		public void run() {
			if (bitmap != null) {
				synchronized (imageMaps) {
					String tag = imageMaps.get(imageView);
					// Check if this item is still visible
					if (tag != null && tag.equals(path)) {
						bitmap = getLargestDisplayableBitmap(bitmap);
						if (imageView.getClass()
								.equals(MyImageViewTouch.class)) {
							((MyImageViewTouch) imageView)
									.setImageBitmapResetBase(bitmap, false);
						} else {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			} else {
				imageView.setImageBitmap(null);
			}
		}

		/**
		 * Scales the bitmap so that its longer edge fits the texture limit while keeping the
		 * aspect ratio. Example: 4096x3072 with a limit of 2048 gives ratio 2.0 and 2048x1536. A
		 * square bitmap larger than the limit becomes limit by limit.
		 */
		private Bitmap getLargestDisplayableBitmap(Bitmap bitmap) {
			int larger = mOpenGLMaxTextureSize;
			int origHeight = bitmap.getHeight();
			int origWidth = bitmap.getWidth();
			int newWidth, newHeight;
			float ratio;
			if (origHeight <= larger && origWidth <= larger) {
				return bitmap;
			}

			if (origWidth > origHeight) {
				ratio = origWidth / (float) larger;
				newWidth = larger;
				newHeight = (int) (origHeight / ratio);
			} else if (origHeight > origWidth) {
				ratio = origHeight / (float) larger;
				newHeight = larger;
				newWidth = (int) (origWidth / ratio);
			} else {
				newHeight = larger;
				newWidth = larger;
			}
			return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		}
	}

	/**
	 * downloadError receives a string resource id. isWaitingThisPath is asked after a failed
	 * decode, and a true answer makes the decoder report that path as finished.
	 */
	public interface OnDownloadFinished {
		void downloadFinish(String url);

		void downloadError(int res);

		boolean isWaitingThisPath(String url);
	}

	/**
	 * Receives fromWaitingToActive through ImageDecoderEvent and passes it to the waiting queue.
	 * Waiting and downloading checks are delegated to the PureFileObserver instance obtained with
	 * this object as its event target.
	 */
	private class MyFileObserver implements ImageDecoderEvent {

		private PureFileObserver pureFileObserver = null;

		public MyFileObserver() {
			pureFileObserver = PureFileObserver.getInstance(this);
		}

		@Override
		public void fromWaitingToActive(String cachePath) {
			waitingQueue.fromWaitingToActive(cachePath);
		}

		public boolean checkWaiting(String cachePath) {
			return pureFileObserver.checkWaiting(cachePath);
		}

		public boolean checkDownloading(String cachePath) {
			return pureFileObserver.checkDownloading(cachePath);
		}
	}

	private class ThreadPool {
		/**
		 * Idle decoders wait on this monitor, and asignJob notifies it after queueing work.
		 */
		public Object lock = null;
		private final ArrayList<PhotosDecoder> threadMembers;

		public ThreadPool() {
			lock = new Object();
			threadMembers = new ArrayList<PhotosDecoder>();
		}

		/**
		 * The member count is checked and the new thread added under one lock, so concurrent
		 * callers cannot go past MAX_DECODING_THREAD. The notify then wakes at most one waiting
		 * thread.
		 */
		public void asignJob() {

			synchronized (threadMembers) {
				if (getMemberCount() < MAX_DECODING_THREAD) {
					PhotosDecoder photoDecodeThread = new PhotosDecoder(this);
					photoDecodeThread.setPriority(Thread.NORM_PRIORITY - 1);
					threadMembers.add(photoDecodeThread);
					photoDecodeThread.start();
				}
			}
			synchronized (lock) {
				lock.notify();
			}
		}

		/**
		 * Removes dead threads before counting, so finished decoders free their slots.
		 */
		private int getMemberCount() {
			synchronized (threadMembers) {
				Iterator<PhotosDecoder> it = threadMembers.iterator();
				while (it.hasNext()) {
					PhotosDecoder member = it.next();
					if (!member.isAlive()) {
						it.remove();
					}
				}
			}

			return threadMembers.size();
		}

		/**
		 * Clears each thread's run flag and interrupts it to break any sleep or wait.
		 */
		public void release() {
			for (PhotosDecoder decoder : threadMembers) {
				decoder.endThread();
				decoder.interrupt();
			}

		}
	}

	// Thread for decoding images
	private class PhotosDecoder extends Thread {

		private boolean mIsRunning = true;
		private ThreadPool pool;

		public PhotosDecoder(ThreadPool pool) {
			this.pool = pool;
		}

		public void endThread() {
			mIsRunning = false;
		}

		@Override
		public void run() {
			while (mIsRunning) {

				if (photosQueue == null
						|| photosQueue.photosToDecode == null
						|| photosQueue.photosToDecode.size() < 0) {
					synchronized (pool.lock) {
						try {
							pool.lock.wait(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (photosQueue == null
								|| photosQueue.photosToDecode == null
								|| photosQueue.photosToDecode.size() < 0) {
							mIsRunning = false;
						}
					}
				}

				PhotoToDecode photoToDecode = null;
				// The queue is shared with callers of queuePhoto, so it is polled under its own
				// lock.
				synchronized (photosQueue.photosToDecode) {
					photoToDecode = photosQueue.photosToDecode.poll();
				}
				// The second poll and the self-removal happen under threadMembers, the same lock
				// asignJob takes after adding a job. Either this thread sees the new job, or it
				// has already left the pool and asignJob starts a replacement, so a queued job is
				// not left without a thread.
				if (photoToDecode == null) {
					synchronized (pool.threadMembers) {
						synchronized (photosQueue.photosToDecode) {
							photoToDecode = photosQueue.photosToDecode.poll();
						}
						if (photoToDecode == null) {
							pool.threadMembers.remove(this);
						}
					}
				}
				if (photoToDecode == null) {
					break;
				}
				String path = photoToDecode.path;
				Bitmap bmp = getBitmap(photoToDecode.path,
						photoToDecode.width, photoToDecode.originIP);
				// The result is cached under the path before any display, so later DisplayImage
				// calls hit the cache.
				memoryCache.addBitmap(photoToDecode.path, bmp);

				if (bmp == null) {

					// url retry count
					if (mUrlRetryTimes.get(path) == null) {
						mUrlRetryTimes.put(path, 1);
					} else {
						mUrlRetryTimes.put(path,
								mUrlRetryTimes.get(path) + 1);
					}

					// If the cache file is still waiting and this exact request is not already
					// parked, the request is both parked and requeued. A later fromWaitingToActive
					// requeues it again.
					if (mFileObserver.checkWaiting(CacheUtils
							.getCacheFilePath(photoToDecode.path,
									photoToDecode.originIP))
							&& !waitingQueue.photosToDecode
									.contains(photoToDecode)) {
						SynoLog.d(LOG_NAME, "addJob : "
								+ photoToDecode.path);
						waitingQueue.addJob(photoToDecode);

						queuePhoto(photoToDecode.path,
								photoToDecode.imageView,
								photoToDecode.width,
								photoToDecode.originIP);
					} else if (mOnDownloadFinished != null
							&& mOnDownloadFinished
									.isWaitingThisPath(photoToDecode.path)) {
						mOnDownloadFinished
								.downloadFinish(photoToDecode.path);
					} else {
						// In other cases the thread sleeps one second and requeues while the count
						// is at most three. Example: the first three failures requeue, and the
						// fourth ends the retries.
						SynoLog.d(LOG_NAME, "sleep : " + photoToDecode.path);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// retry a limited number of times
						if (mUrlRetryTimes.get(path) != null
								&& mUrlRetryTimes.get(path) <= MAX_RETRY_TIMES) {
							queuePhoto(photoToDecode.path,
									photoToDecode.imageView,
									photoToDecode.width,
									photoToDecode.originIP);
						}
					}
				} else {
					String tag = null;
					synchronized (imageMaps) {
						tag = imageMaps.get(photoToDecode.imageView);
					}

					// Display happens only if the view still maps to this path; the decode runs on
					// a worker thread, so the view is updated through its Activity on the UI
					// thread.
					if ((tag != null && tag.equals(photoToDecode.path))) {
						SynoLog.d(LOG_NAME, "display : "
								+ photoToDecode.path);
						BitmapDisplayer bd = new BitmapDisplayer(bmp,
								photoToDecode.imageView, photoToDecode.path);
						// Assumes the view's context is an Activity.
						Activity a = (Activity) photoToDecode.imageView.getContext();
						a.runOnUiThread(bd);
					}
					// The listener is notified when the view has no entry, as for view-less
					// requests, or still matches the path, but not when the view has moved on to
					// another path.
					if ((tag == null || tag.equals(photoToDecode.path))
							&& mOnDownloadFinished != null) {
						mOnDownloadFinished.downloadFinish(photoToDecode.path);
					}
				}
			}
		}
	}
}
