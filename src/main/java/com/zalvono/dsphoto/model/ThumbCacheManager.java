/*
 * Keeps a per-account thumbnail cache within a size limit taken from preferences. It records when
 * each small-cache thumbnail was last loaded, through the listener from getSmallThumbReqListener.
 * That access-time map is saved with Java serialization to a private file and restored when the
 * single lazily created instance is built. When the bytes under the account's cache root exceed
 * the limit, trimCache stops prefetching, clears Fresco's main disk cache, evicts small-cache
 * entries oldest first down to a ratio of the limit, and saves the map again. The returned
 * Completables are already complete, because the work runs when the method is called.
 */
package com.zalvono.dsphoto.model;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.SchedulerProvider;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

public class ThumbCacheManager {
    private final static String CACHE_ROOT = "/.thumb_cache/";
    private final static String MAIN_CACHE_FOLDER = "/main/";
    private final static String SMALL_CACHE_FOLDER = "/small/";

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile ThumbCacheManager sInstance = null;
    /**
     * Filled on first use with the app's files directory and reused afterwards.
     */
    private static File rootDirCache = null;

    /**
     * Maps a request's source Uri string to the System.currentTimeMillis() of its last successful
     * load, and is used to pick the oldest entries when trimming.
     */
    private ConcurrentMap<String, Long> thumbAccTimeMap;
    /**
     * Non-null and not yet disposed while a save is in progress; storeData skips any new save
     * during that time.
     */
    private Disposable storeDataDisposable;

    /**
     * If the map file is missing or cannot be read, the manager starts with an empty map, so
     * earlier access times are lost.
     */
    private ThumbCacheManager() {
        try {
            restoreData();
        } catch (ClassNotFoundException | IOException e) {
            thumbAccTimeMap = new ConcurrentHashMap<>();
        }
    }

    public static ThumbCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (ThumbCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new ThumbCacheManager();
                }
            }
        }

        return sInstance;
    }

    private static File getRootDir() {
        if (rootDirCache != null) {
            return rootDirCache;
        } else {
            rootDirCache = App.getContext().getFilesDir();
            SynologyLog.d(" rootDirCache: " + rootDirCache);
            return rootDirCache;
        }
    }

    /**
     * Appends "-", the database account and CACHE_ROOT to the files directory path. Each account
     * therefore gets its own directory beside the files directory, for example
     * ".../files-acct1/.thumb_cache/".
     */
    public static String getThumbCacheRootPath() {
        String path = getRootDir().getPath() +
                "-" +
                AbsConnectionManager.getInstance().getDatabaseAccount() +
                CACHE_ROOT;
        SynologyLog.d(" path: " + path);
        return path;
    }

    public static String getMainCacheFolderPath() {
        return getThumbCacheRootPath() + MAIN_CACHE_FOLDER;
    }

    public static String getSmallCacheFolderPath() {
        return getThumbCacheRootPath() + SMALL_CACHE_FOLDER;
    }

    /**
     * Records the access time of small-cache thumbnails, used for trimming the least recently used ones.
     */
    public void onThumbAccessed(ImageRequest req) {
        // Only SMALL cache-choice requests are tracked, and a repeated load of the same Uri
        // overwrites its time.
        if (req.getCacheChoice() == ImageRequest.CacheChoice.SMALL) {
            thumbAccTimeMap.put(req.getSourceUri().toString(), System.currentTimeMillis());
        }
    }

    /*
     * Persists the access time map; skipped while a previous store is still running.
     */
    public void storeData() {
        // A call made while a save is still running writes nothing. Changes made in the meantime
        // are saved only by a later storeData call.
        if ((storeDataDisposable == null) || storeDataDisposable.isDisposed()) {
            SynologyLog.d("");
            // defer makes the file write happen on the io scheduler at subscription, rather than
            // on the calling thread.
            storeDataDisposable = Completable.defer(() -> {
                File file = new File(App.getContext().getDir("thumb_cache", Context.MODE_PRIVATE), "thumb_cache_map");
                try (FileOutputStream fos = new FileOutputStream(file);
                     ObjectOutputStream os = new ObjectOutputStream(fos)) {
                    // The whole ConcurrentHashMap is serialized, and restoreData casts it back to
                    // that exact type.
                    os.writeObject(thumbAccTimeMap);
                    os.flush();
                    os.close();
                }
                return Completable.complete();
            })
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(() -> {
                        // On success the handle is cleared on the UI thread so the next save can
                        // run. On failure the stack trace is only printed.
                        storeDataDisposable.dispose();
                        storeDataDisposable = null;
                    }, e -> {
                        e.printStackTrace();
                    });
        }
    }

    public void restoreData() throws ClassNotFoundException, IOException {
        File file = new File(App.getContext().getDir("thumb_cache", Context.MODE_PRIVATE), "thumb_cache_map");
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            // An unchecked cast: whatever object the file holds becomes the access-time map.
            thumbAccTimeMap = (ConcurrentHashMap<String, Long>) is.readObject();
            is.close();
        }
    }

    /**
     * Precisely measure the current usage of disk cache by iterating directories.
     *
     * @return usage of disk cache in bytes
     */
    private static long getPreciseCacheUsage() {
        return dirSize(new File(getThumbCacheRootPath()));
    }

    /**
     * Single.just evaluates its argument at once, so the directory walk runs on the calling thread
     * when this method is called, not at subscription.
     */
    public static Single<Long> getPreciseCacheUsageAsync() {
        return Single.just(getPreciseCacheUsage());
    }

    private Completable clearMainThumbCache() {
        Fresco.getImagePipelineFactory().getMainFileCache().clearAll();
        return Completable.complete();
    }

    /**
     * Trim the cache based on ratio.
     *
     * @param ratio portion of the cache limit to trim the usage down to.
     */
    private Completable trimSmallThumbCache(double ratio) {
        long now = getPreciseCacheUsage();
        // Converts the limit from MB to bytes and scales it by the ratio. For example, a 500 MB
        // limit with ratio 0.6 gives 500 * 1048576 * 0.6 = 314572800 bytes.
        double toBeMet = getCacheLimit() * 1048576 * ratio;
        SynologyLog.d(" trimSmallThumbCache ratio: " + ratio);

        if (now <= toBeMet) {
            return Completable.complete();
        }

        // Sorted by access time in ascending order, so the least recently loaded thumbnails are
        // evicted first.
        List<Map.Entry<String, Long>> list = new ArrayList<>(thumbAccTimeMap.entrySet());

        Collections.sort(list, (o1, o2) -> {
            if (o1.getValue().equals(o2.getValue())) {
                return 0;
            } else {
                return o1.getValue() - o2.getValue() > 0 ? 1 : -1;
            }
        });

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Each file's size is read before eviction, and an entry with no small-cache file counts
        // as 0 bytes but is still evicted and removed from the map. The loop stops once usage
        // falls below the target, and only entries in the map can ever be evicted.
        for (Map.Entry<String, Long> nameAge : list) {
            File cacheFile = getCacheFile(nameAge.getKey());
            long cacheFileSize = 0;
            if (cacheFile != null) {
                cacheFileSize = cacheFile.length();
            }
            imagePipeline.evictFromDiskCache(Uri.parse(nameAge.getKey()));
            thumbAccTimeMap.remove(nameAge.getKey());
            now -= cacheFileSize;
            if (now < toBeMet) {
                break;
            }
            SynologyLog.d(" trimSmallThumbCache, evicted Uri = " + nameAge.getKey());
        }

        return Completable.complete();
    }

    public Completable clearThumbCache() {
        Fresco.getImagePipeline().clearDiskCaches();
        return Completable.complete();
    }

    public Completable trimCache() {
        return trimCache(0.6);
    }

    /**
     * Trims the cache down to the given ratio of the limit once usage exceeds the limit.
     */
    public Completable trimCache(double ratio) {
        SynologyLog.d(" trimCache check ratio: " + ratio);
        // Trimming starts only when usage exceeds the full limit (tolerance 1) and then aims for
        // the given ratio. With a 500 MB limit and the default 0.6, it starts above 500 MB and
        // stops below 300 MB.
        if (!isUsageExceeded(1)) {
            return Completable.complete();
        }

        // Prefetching is stopped first so that it does not add files while the cache is being
        // cleared and trimmed.
        ThumbPrefetchManager.getInstance().stopPrefetch();
        clearMainThumbCache();
        trimSmallThumbCache(ratio);
        // Saves the map after the evictions so the removed entries stay gone after a restart.
        storeData();
        return Completable.complete();
    }

    /**
     * Recursively adds up the lengths of all files under dir. A missing directory, or one whose
     * listFiles returns null, counts as 0.
     */
    private static long dirSize(File dir) {

        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            if (fileList == null) {
                return 0;
            }
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }

    /**
     * Get existing cache file.
     *
     * @param uri string of image uri
     * @return cached file if uri exist
     */
    @Nullable
    private File getCacheFile(String uri) {
        // Builds the same encoded cache key Fresco uses for a plain request from this Uri and
        // looks only in the small-image disk cache. It returns null when nothing is cached there.
        ImageRequest request = ImageRequest.fromUri(uri);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        ImagePipelineFactory pipelineFactory = ImagePipelineFactory.getInstance();
        FileCache smallCacheFileCache = pipelineFactory.getSmallImageFileCache();
        BinaryResource resource = smallCacheFileCache.getResource(cacheKey);

        return resource != null ? ((FileBinaryResource) resource).getFile() : null;
    }

    /**
     * Evict the disk cache and the thumbAccTimeMap entry of an image.
     *
     * @param uri string of image uri
     */
    public void deleteCacheFile(String uri) {
        // A null or empty Uri is ignored, so callers can pass URLs that may be missing.
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        // Evicts the Uri from Fresco's disk caches and drops its access-time entry, so later trims
        // do not count it.
        Fresco.getImagePipeline().evictFromDiskCache(Uri.parse(uri));
        thumbAccTimeMap.remove(uri);
        SynologyLog.d(" deleteCacheFile, evicted Uri = " + uri);
    }

    public void deleteCacheFile(List<String> uriList) {
        for (String uri : uriList) {
            deleteCacheFile(uri);
        }
    }

    // Whether the current cache usage exceeds the cache limit scaled by the tolerance.
    boolean isUsageExceeded(double tolerance) {

        // A negative limit means unlimited, so usage is never reported as exceeded. For example, a
        // limit of 500 with tolerance 1 returns true above 524288000 bytes. The product is
        // computed as a double, so it cannot overflow an int.
        int cacheLimit = getCacheLimit();
        if (cacheLimit < 0) {
            return false;
        } else {
            return getPreciseCacheUsage() > cacheLimit * tolerance * 1048576;
        }
    }

    /**
     * Obtain caching limit from preference
     *
     * @return cache limit in MB
     */
    private static int getCacheLimit() {
        int cacheLimit;
        // Defaults to the second entry of cache_limit_value when the preference is unset, and
        // falls back to 500 MB when the stored text is not an integer.
        String cacheLimitStr = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("cache_limit", App.getContext().getResources().getStringArray(R.array.cache_limit_value)[1]);
        try {
            cacheLimit = Integer.parseInt(cacheLimitStr);
        } catch (Exception e) {
            cacheLimit = 500;
        }
        return cacheLimit;
    }

    public static BaseRequestListener getSmallThumbReqListener() {
        // Records an access on every successful request. onThumbAccessed ignores requests that are
        // not SMALL, so the listener can be attached to any request. The first call may create the
        // manager and restore its map.
        return new BaseRequestListener() {
            @Override
            public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                ThumbCacheManager.getInstance().onThumbAccessed(request);
            }
        };
    }
}
