/*
 * Loads images into ImageViews on background threads, reusing bitmaps already held in ImageCache.
 * DisplayImage records which path each view should show, then either shows the cached bitmap or
 * queues a PhotoToDecode on photosQueue and asks ThreadPool to run at most two PhotosDecoder
 * threads. Each decoder takes jobs from the queue and calls getBitmap, which fills the cache file
 * from a MediaStore thumbnail, a local file copy or AbsConnectionManager, and then decodes it. The
 * decoder caches the result and posts a BitmapDisplayer to the UI thread only while the view still
 * maps to the same path. MyFileObserver watches the cache folder: a job whose cache file is open
 * elsewhere is parked in waitingQueue and queued again when that file is closed.
 */
package com.zalvono.dsphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zalvono.SynoLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.net.AbsConnectionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.senab.photoview.PhotoView;

public class ImageDecoder {
    private static final String LOG_NAME = "ImageDecoder";

    /**
     * Maps each view to the path it was last asked to show. Weak keys let discarded views drop
     * out. Decoders and BitmapDisplayer compare against this value so a reused view never gets a
     * stale image.
     */
    private final Map<ImageView, String> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Context mContext = null;
    private final ImageCache memoryCache;
    private OnDownloadFinished mOnDownloadFinished = null;
    private ThreadPool threadPool;
    private final MyFileObserver mFileObserver;
    private static final int MAX_RETRY_TIMES = 3;
    private static final int MAX_DECODING_THREAD = 2;
    /**
     * Counts failed decodes per path. This code only raises the counts and never clears them, so
     * once a path has failed more than MAX_RETRY_TIMES the sleep branch stops queueing it again.
     */
    private Map<String, Integer> mUrlRetryTimes;
    /**
     * The 2048 default is replaced in the constructor by the device limit, which
     * getLargestDisplayableBitmap uses to cap bitmap size.
     */
    private int mOpenGLMaxTextureSize = 2048;

    public ImageDecoder(Context context, OnDownloadFinished handler) {
        threadPool = new ThreadPool();
        mContext = context;
        memoryCache = ImageCache.getInstance(context);
        mFileObserver = new MyFileObserver(CacheUtils.getCacheFolderPath());
        // Watching starts before any job can be queued, so OPEN and CREATE events in the cache
        // folder are already tracked when getBitmap first asks checkDownloading.
        mFileObserver.startWatching();
        mOnDownloadFinished = handler;
        mUrlRetryTimes = new ConcurrentHashMap<String, Integer>();
        mOpenGLMaxTextureSize = Util.getOpenGLMaxTextureSize();
    }

    public ImageDecoder(Context context) {
        this(context, null);
    }

    /**
     * Asks the decoder threads to stop when this decoder is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        threadPool.release();
        super.finalize();
    }

    public void DisplayImage(String path, ImageView imageview, String originIP) {
        DisplayImage(path, imageview, Common.gThumbLargeWidth, originIP);
    }

    /**
     * A null view queues a job only so that the decoder fills the memory cache; nothing is shown
     * and no mapping is stored. On a cache miss, views other than MyImageViewTouch are cleared so
     * that a reused view does not show its old picture while loading.
     */
    public void DisplayImage(String path, ImageView imageview, int width, String originIP) {
        if (imageview == null) {
            queuePhoto(path, imageview, width, originIP);
        } else {
            synchronized (imageMaps) {
                // The mapping has to be stored before queueing, or a fast decoder could compare
                // against the view's previous path and skip the display.
                imageMaps.put(imageview, path);
            }
            Bitmap bitmap = memoryCache.getBitmap(path);
            if (bitmap != null) {
                imageview.setImageBitmap(bitmap);
                // The exact class is compared, so subclasses of MyImageViewTouch take only the
                // plain setImageBitmap call.
                if (imageview.getClass().equals(MyImageViewTouch.class)) {
                    ((MyImageViewTouch) imageview).setImageBitmapResetBase(bitmap, false);
                }
                if (mOnDownloadFinished != null) {
                    mOnDownloadFinished.downloadFinish(path);
                }
            } else {
                queuePhoto(path, imageview, width, originIP);
                if (!imageview.getClass().equals(MyImageViewTouch.class)) {
                    imageview.setImageBitmap(null);
                }
            }
        }
    }

    public void removeFromMap(ImageView imageview) {
        synchronized (imageMaps) {
            imageMaps.remove(imageview);
        }
    }

    /**
     * With ignoreBig true, Clean drops the earlier jobs for this view unless it is a
     * MyImageViewTouch or PhotoView. It also drops every queued job that has no view.
     */
    private void queuePhoto(String path, ImageView imageview, int width, String originIP) {
        if (imageview != null) {
            photosQueue.Clean(imageview, true); // Remove from queue if image view is a reused view.
        }
        PhotoToDecode p = new PhotoToDecode(path, imageview, width, originIP);
        synchronized (photosQueue.photosToDecode) {
            photosQueue.photosToDecode.add(p);
        }
        // asignJob starts a new thread only when fewer than MAX_DECODING_THREAD are alive, and it
        // always wakes one waiter on the pool lock.
        threadPool.asignJob();
    }

    /**
     * Passing false removes this view's jobs even for zoomable views, which queuePhoto leaves
     * alone.
     */
    public void cleanQueue(ImageView imageview) {
        photosQueue.Clean(imageview, false);
    }

    /**
     * Runs on decoder threads. For "mediastore" URIs the host selects video or image and the last
     * path segment is parsed as the numeric id. Every other path goes through the cache file named
     * by CacheUtils. A null return makes the decoder either park the job or retry it.
     */
    public Bitmap getBitmap(String path, int width, String originIP) {
        Bitmap bmp = null;
        Uri uri = Uri.parse(path);
        if (uri != null && uri.getScheme() != null && uri.getScheme().equals("mediastore")) {
            String type = uri.getHost();
            String id = uri.getLastPathSegment();
            if (type.equals(Common.MediaType.VIDEO.toString())) {
                bmp = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
                        Long.parseLong(id), MediaStore.Video.Thumbnails.MINI_KIND, null);
            } else { // default IMAGE
                bmp = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                        Long.parseLong(id), MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        } else {
            boolean use_instant_upload = false;
            // The instant_upload prefix is removed before the cache path is built, and it selects
            // the instant-upload connection manager further down.
            if(path.startsWith("instant_upload://")) {
                use_instant_upload = true;
                path = path.substring("instant_upload://".length());
            }

            String cachepath = CacheUtils.getCacheFilePath(path, originIP);
            // checkDownloading also adds the path to the waiting list when the file is busy. The
            // decoder relies on that to park the job through checkWaiting instead of retrying it.
            if (mFileObserver.checkDownloading(cachepath)) {
                return null;
            }

            File file = new File(cachepath);
            if (!file.isFile()) { // download
                // Local files are copied into the cache in 1 KB chunks. On IOException the partial
                // copy is deleted so that a later call copies it again.
                if (path.startsWith("file://")) {
                    InputStream in = null;
                    FileOutputStream fos = null;
                    try {
                        in = new BufferedInputStream(new FileInputStream(uri.getPath()));
                        fos = new FileOutputStream(cachepath);
                        byte[] buf = new byte[1024];
                        int numread;
                        while ((numread = in.read(buf)) > 0) {
                            fos.write(buf, 0, numread);
                        }
                    } catch (IOException e) {
                        SynoLog.e(LOG_NAME, "IOException " + e.getMessage());
                        e.printStackTrace();
                        file.delete();
                    } finally {
                        Util.closeStream(in);
                        Util.closeStream(fos);
                    }
                } else {
                    Common.ConnectionInfo loadThumbResult;
                    if(use_instant_upload) {
                        AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
                        loadThumbResult = iuCM.loadThumb(path);
                    } else {
                        AbsConnectionManager cm = AbsConnectionManager.getInstance();
                        loadThumbResult = cm.loadThumb(path);
                    }
                    // A failed loadThumb is reported through downloadError, or logged when no
                    // listener is set. Decoding below is still tried on whatever file exists.
                    if (Common.ConnectionInfo.SUCCESS != loadThumbResult) {
                        if (mOnDownloadFinished != null) {
                            mOnDownloadFinished.downloadError(loadThumbResult.getStringId());
                        } else {
                            SynoLog.e(LOG_NAME, mContext.getString(loadThumbResult.getStringId()));
                        }
                    }
                }
            }

            try {
                // Images under this prefix are decoded at full size. They skip sampling, EXIF
                // rotation and the downloadFinish callback.
                if (path.startsWith("/photo/mApp/img/")) {
                    bmp = BitmapFactory.decodeFile(cachepath);
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first pass reads only the dimensions. The sample size from
                    // Util.getScaleFactor, aimed at a width by width box, is then used for the
                    // real decode.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cachepath, opts);
                    opts.inSampleSize = Util.getScaleFactor(opts, width, width);
                    opts.inJustDecodeBounds = false;
                    bmp = BitmapFactory.decodeFile(cachepath, opts);

                    try {
                        ExifInterface exif = new ExifInterface(cachepath);
                        // A missing tag reads as 0. Only the three pure rotations change the
                        // bitmap; every other orientation value keeps the decoded pixels as they
                        // are.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                        if (bmp != null && (orientation == ExifInterface.ORIENTATION_ROTATE_90
                                || orientation == ExifInterface.ORIENTATION_ROTATE_180
                                || orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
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
                            }
                            // Filtering smooths the rotated copy. The unrotated source is recycled
                            // because only the copy is returned.
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0,
                                    bmp.getWidth(), bmp.getHeight(), matrix, true);
                            bmp.recycle();
                            bmp = rotatedBitmap;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // This fires whenever this branch completes without running out of memory,
                    // even if decodeFile returned null. It receives the path after any
                    // instant_upload prefix was removed.
                    if (mOnDownloadFinished != null) {
                        mOnDownloadFinished.downloadFinish(path);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bmp = null;
                memoryCache.cleanCache();
            }
        }
        return bmp;
    }

    /**
     * Repeats getBitmap's prefix stripping so that the key checked against the waiting list
     * matches the one checkDownloading stored.
     */
    private String getCachePath(PhotoToDecode p) {
        String path = p.path;
        if (path.startsWith("instant_upload://")) {
            path = path.substring("instant_upload://".length());
        }
        return CacheUtils.getCacheFilePath(path, p.originIP);
    }

    /**
     * downloadError gets a string resource id. downloadFinish gets either the original path (from
     * the decoder) or the stripped path (from getBitmap).
     */
    public interface OnDownloadFinished {
        public void downloadError(int resId);

        public void downloadFinish(String url);
    }

    // ////////////////////////////////////////////////////////////////
    // Classes
    // ////////////////////////////////////////////////////////////////

    private class PhotosDecoder extends Thread {
        /**
         * Cleared by endThread. The loop otherwise ends when the thread finds the queue empty and
         * removes itself from the pool.
         */
        private boolean mIsRunning = true;
        private ThreadPool pool;

        public PhotosDecoder(ThreadPool p) {
            pool = p;
        }

        public void endThread() {
            mIsRunning = false;
        }

        @Override
        public void run() {
            while (mIsRunning) {
                while (photosQueue == null || photosQueue.photosToDecode == null
                        || photosQueue.photosToDecode.size() < 0) {
                    synchronized (pool.lock) {
                        try {
                            pool.lock.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (photosQueue == null || photosQueue.photosToDecode == null
                                || photosQueue.photosToDecode.size() < 0) {
                            mIsRunning = false;
                            break;
                        }
                    }
                }

                PhotoToDecode photoToDecode;
                synchronized (photosQueue.photosToDecode) {
                    // poll returns null on an empty queue, which sends the thread into the locked
                    // re-check below.
                    photoToDecode = photosQueue.photosToDecode.poll();

                }
                if (photoToDecode == null) {
                    // Re-checked under the pool lock, so a job queued meanwhile is either taken here
                    // or sees this thread gone from the pool and starts a new one.
                    synchronized (pool.threadMembers) {
                        synchronized (photosQueue.photosToDecode) {
                            photoToDecode = photosQueue.photosToDecode.poll();
                        }
                        if (photoToDecode == null) {
                            pool.threadMembers.remove(this);
                        }
                    }
                }

                // A thread that found no work has already left threadMembers, so it simply ends.
                if (photoToDecode == null)
                    return;

                String path = photoToDecode.path;
                Bitmap bmp = getBitmap(photoToDecode.path, photoToDecode.width, photoToDecode.originIP);
                // The bitmap is cached under the original path, including any instant_upload
                // prefix, because that is the key DisplayImage looks up.
                memoryCache.addBitmap(photoToDecode.path, bmp);

                // Failure handling: if the cache file is busy the job is parked until the file
                // closes; otherwise the thread waits one second and queues the job again. For
                // example, the first failure sets the count to 1, requeues happen at counts 1 to
                // 3, and the fourth failure, count 4, is dropped.
                if (bmp == null) {
                    if (mUrlRetryTimes.get(path) == null) {
                        mUrlRetryTimes.put(path, 1);
                    } else {
                        mUrlRetryTimes.put(path, mUrlRetryTimes.get(path) + 1);
                    }
                    if (mFileObserver.checkWaiting(getCachePath(photoToDecode))) {
                        SynoLog.d(LOG_NAME, "addJob : " + photoToDecode.path);
                        waitingQueue.addJob(photoToDecode);
                    } else {
                        SynoLog.d(LOG_NAME, "sleep : " + photoToDecode.path);
                        try {
                            // The sleep blocks this decoder, which is one of at most two, so the
                            // other jobs wait meanwhile.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if ((mUrlRetryTimes.get(path) != null)
                                && (mUrlRetryTimes.get(path) <= MAX_RETRY_TIMES)) {
                            queuePhoto(photoToDecode.path, photoToDecode.imageView, photoToDecode.width, photoToDecode.originIP);
                        }
                    }
                    continue;
                }

                String tag;
                synchronized (imageMaps) {
                    tag = imageMaps.get(photoToDecode.imageView);
                }
                if (tag != null && tag.equals(photoToDecode.path)) {
                    SynoLog.d(LOG_NAME, "display : " + photoToDecode.path);
                    BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToDecode.imageView, photoToDecode.path);
                    // The view's Context is cast to Activity to reach runOnUiThread, since views
                    // may only be touched on the UI thread.
                    Activity a = (Activity) photoToDecode.imageView.getContext();
                    a.runOnUiThread(bd);
                }
                // The listener hears about jobs whose view is unmapped, such as prefetches with a
                // null view, or still current. A view that has since moved to another path gets no
                // callback.
                if ((tag == null || tag.equals(photoToDecode.path))
                        && mOnDownloadFinished != null) {
                    mOnDownloadFinished.downloadFinish(photoToDecode.path);
                }
            }
        }
    }

    /**
     * One queued request. imageView is null for cache-only prefetches queued by DisplayImage.
     */
    private class PhotoToDecode {
        public String path;
        public ImageView imageView;
        public int width;
        public String originIP;

        public PhotoToDecode(String u, ImageView i, int w, String ip) {
            path = u;
            imageView = i;
            width = w;
            originIP = ip;
        }
    }

    /**
     * lock is used only to wait and notify idle decoders. threadMembers is the monitor that guards
     * pool membership, and decoders lock it when removing themselves.
     */
    private class ThreadPool {
        public Object lock = null;
        private final ArrayList<PhotosDecoder> threadMembers;

        public ThreadPool() {
            lock = new Object();
            threadMembers = new ArrayList<PhotosDecoder>();
        }

        public void asignJob() {
            synchronized (threadMembers) {
                if (getMemberCount() < MAX_DECODING_THREAD) {
                    PhotosDecoder photoDecodeThread = new PhotosDecoder(this);
                    // Decoders run one step below normal priority, below threads at default
                    // priority.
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
         * Dead threads are pruned before counting, so threads that exited after finding the queue
         * empty free their slots.
         */
        private int getMemberCount() {
            synchronized (threadMembers) {
                for (Iterator<PhotosDecoder> it = threadMembers.iterator(); it
                        .hasNext(); ) {
                    PhotosDecoder member = it.next();
                    if (!member.isAlive()) {
                        it.remove();
                    }
                }
            }
            return threadMembers.size();
        }

        /**
         * Sets each thread's stop flag and interrupts it, which breaks any pending sleep or wait.
         */
        public void release() {
            for (PhotosDecoder decoder : threadMembers) {
                decoder.endThread();
                decoder.interrupt();
            }
        }
    }

    class PhotosQueue {
        private final LinkedList<PhotoToDecode> photosToDecode;

        public PhotosQueue() {
            photosToDecode = new LinkedList<PhotoToDecode>();
        }

        /**
         * Example: with ignoreBig true and a PhotoView, only jobs without a view are removed. With
         * ignoreBig false, that view's jobs are removed as well.
         */
        public void Clean(ImageView image, boolean ignoreBig) {
            // For downloading large image we don't clean it from queue during
            // clean queue
            boolean ignore = (image instanceof MyImageViewTouch
                    || image instanceof PhotoView
                    ) && ignoreBig;

            synchronized (photosToDecode) {
                // j advances only when an element is kept, because remove shifts the next element
                // into slot j.
                for (int j = 0; j < photosToDecode.size(); ) {
                    try {
                        ImageView iv = photosToDecode.get(j).imageView;
                        if (iv == null) {
                            photosToDecode.remove(j);
                        } else if (!ignore && iv.equals(image)) {
                            photosToDecode.remove(j);
                        } else {
                            ++j;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        SynoLog.e(LOG_NAME, "index " + j + ", size is " + photosToDecode.size());
                    }
                }
            }
        }
    }

    class WaitingQueue {
        private final LinkedList<PhotoToDecode> photosToDecode;

        public WaitingQueue() {
            photosToDecode = new LinkedList<PhotoToDecode>();
        }

        public void addJob(PhotoToDecode job) {
            synchronized (photosToDecode) {
                photosToDecode.add(job);
            }
        }

        /**
         * Called from MyFileObserver.removeJob while it holds its own set lock. Every parked job
         * whose cache path equals the closed file is queued again, so several views waiting on one
         * file are all released.
         */
        public void moveJob(String path) {
            synchronized (photosToDecode) {
                for (int j = 0; j < photosToDecode.size(); ) {
                    try {
                        if (getCachePath(photosToDecode.get(j)).equals(path)) {
                            PhotoToDecode p = photosToDecode.get(j);
                            // queuePhoto may also take the photosQueue and threadMembers locks, so
                            // those are acquired here after this queue's lock.
                            queuePhoto(p.path, p.imageView, p.width, p.originIP);
                            photosToDecode.remove(j);
                        } else {
                            ++j;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        SynoLog.e(LOG_NAME, "index " + j + ", size is " + photosToDecode.size());
                    }
                }
            }
        }
    }

    /**
     * Both queues are shared by the caller's thread, the decoder threads and the FileObserver
     * event thread, and each is guarded by its own list.
     */
    PhotosQueue photosQueue = new PhotosQueue();
    WaitingQueue waitingQueue = new WaitingQueue();

    private class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        String path;

        public BitmapDisplayer(Bitmap b, ImageView i, String path) {
            bitmap = b;
            imageView = i;
            this.path = path;
        }

        /**
         * Runs on the UI thread. The mapping is checked again because the view may have been
         * rebound between posting and running.
         */
        public void run() {
            if (bitmap != null) {
                synchronized (imageMaps) {
                    String tag = imageMaps.get(imageView);
                    if (tag != null && tag.equals(path)) {
                        Bitmap displayableBmp = getLargestDisplayableBitmap(bitmap);
                        if (imageView.getClass().equals(MyImageViewTouch.class)) {
                            ((MyImageViewTouch) imageView).setImageBitmapResetBase(displayableBmp, false);
                        } else {
                            imageView.setImageBitmap(displayableBmp);
                        }
                    }
                }
            } else {
                imageView.setImageBitmap(null);
            }
        }

        /**
         * Keeps the aspect ratio while fitting both sides within the texture limit. With a 2048
         * limit, 4000x3000 gives ratio 1.953125 and 2048x1536. 1000x3000 gives 682x2048. A
         * 3000x3000 square takes neither branch and becomes 2048x2048.
         */
        private Bitmap getLargestDisplayableBitmap(Bitmap bitmapToScale) {
            int limitation = mOpenGLMaxTextureSize;
            int newWidth = limitation;
            int newHeight = limitation;

            int origHeight = bitmapToScale.getHeight();
            int origWidth = bitmapToScale.getWidth();

            Bitmap resizedBitmap = bitmapToScale;

            // only size this down if it is bigger than the limit
            if ((origHeight > limitation) || (origWidth > limitation)) {

                if (origWidth > origHeight) {
                    float ratio = origWidth / (float) limitation;
                    newHeight = (int) (origHeight / ratio);
                } else if (origHeight > origWidth) {
                    float ratio = origHeight / (float) limitation;
                    newWidth = (int) (origWidth / ratio);
                }

                resizedBitmap = Bitmap.createScaledBitmap(bitmapToScale,
                        newWidth, newHeight, true);
            }

            return resizedBitmap;
        }
    }

    /**
     * Tracks which cache files are busy (mWorkingList) and which busy files have jobs waiting on
     * them (mWaitingList). Both sets are read and changed under mWorkingList's lock.
     */
    private class MyFileObserver extends FileObserver {
        private final String mPath;
        private final Set<String> mWorkingList;
        private final Set<String> mWaitingList;

        public MyFileObserver(String path) {
            super(path);
            mPath = path;
            mWorkingList = new HashSet<String>();
            mWaitingList = new HashSet<String>();
        }

        @Override
        public void onEvent(int event, String name) {
            // Event paths are built as mPath plus name, and they must equal the strings
            // CacheUtils.getCacheFilePath returns for the set lookups to match.
            String path = mPath + name;
            switch (event) {
                // Any open in the folder marks the file busy, including reads by BitmapFactory,
                // until the matching close event.
                case FileObserver.OPEN:
                    synchronized (mWorkingList) {
                        mWorkingList.add(path);
                    }
                    break;
                case FileObserver.CREATE:
                    synchronized (mWorkingList) {
                        mWorkingList.add(path);
                    }
                    break;
                case FileObserver.CLOSE_NOWRITE:
                    removeJob(path);
                    break;
                case FileObserver.CLOSE_WRITE:
                    removeJob(path);
                    break;
                // Stops watching once the cache folder itself is deleted, since further events
                // cannot arrive.
                case FileObserver.DELETE_SELF:
                    stopWatching();
                    break;
            }
        }

        /**
         * Clears the busy mark. If jobs were waiting on this file, they are moved back into the
         * decode queue.
         */
        public void removeJob(String path) {
            synchronized (mWorkingList) {
                mWorkingList.remove(path);
                if (mWaitingList.contains(path)) {
                    mWaitingList.remove(path);
                    waitingQueue.moveJob(path);
                }
            }
        }

        public boolean checkWaiting(String path) {
            synchronized (mWorkingList) {
                return mWaitingList.contains(path);
            }
        }

        /**
         * Has a side effect: a busy path is also added to the waiting list, so the decoder's later
         * checkWaiting call returns true and the job is parked.
         */
        public boolean checkDownloading(String path) {
            synchronized (mWorkingList) {
                if (mWorkingList.contains(path)) {
                    synchronized (mWaitingList) {
                        mWaitingList.add(path);
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
