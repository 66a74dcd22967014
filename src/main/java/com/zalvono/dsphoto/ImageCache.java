/*
 * Caches bitmaps by URL in memory, storing each one with its last-use time in milliseconds. One
 * lazily created instance is shared through getInstance. After each add, getFillRatio measures
 * heap use, and above 0.7 freeCache evicts the least recently used entries until about half the
 * cached bytes are gone or only 8 entries remain. Map access is synchronized on the map itself,
 * and isCleanCache stays set while an eviction started by addBitmap runs, so addBitmap skips
 * starting another.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ImageCache {

    /**
     * Only the map's starting capacity; the HashMap grows, so this does not cap the number of
     * entries.
     */
    private static final int CACHE_CAPACITY = 50;

    // HashMap<URL, Pair<Bitmap, Used time>>
    private HashMap<String, Pair<Bitmap, Long>> mBitmapCache = null;

    private boolean isCleanCache = false;
    /**
     * A fill ratio above this triggers eviction on the next add; for example, 0.75 triggers and
     * 0.65 does not.
     */
    private float threshold = 0.7f;

    private static ImageCache instance = null;

    private ImageCache() {
        mBitmapCache = new HashMap<>(CACHE_CAPACITY);
    }

    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public void cleanCache() {
        synchronized (mBitmapCache) {
            mBitmapCache.clear();
        }


        System.gc();
    }

    public void addBitmap(String url, Bitmap bitmap) {
        // A null bitmap is ignored and never replaces an existing entry.
        if (bitmap == null) {
            return;
        }
        synchronized (mBitmapCache) {
            // Adding a URL that is already cached replaces its bitmap and refreshes its time.
            mBitmapCache.put(url, Pair.create(bitmap, System.currentTimeMillis()));
        }

        if (getFillRatio() > threshold) {
            if (!isCleanCache) {
                isCleanCache = true;
                freeCache();
            }
        }
    }

    public Bitmap getBitmap(String url) {
        synchronized (mBitmapCache) {
            Bitmap bitmap = null;
            Pair<Bitmap, Long> bitmapPair = mBitmapCache.get(url);
            // A missing or recycled bitmap counts as a miss and returns null; a recycled entry
            // stays in the map.
            if ((bitmapPair != null) && (bitmapPair.first != null && !bitmapPair.first.isRecycled())) {
                //get a bitmap from cache map
                bitmap = bitmapPair.first;
                // Re-putting refreshes the last-use time, which is what freeCache orders by.
                mBitmapCache.put(url, Pair.create(bitmap, System.currentTimeMillis()));//over write old pair to replace old time
            }
            return bitmap;
        }
    }

    /**
     * Takes the larger of Java heap in use and native heap allocated and divides it by the maximum
     * Java heap. For example, with a 256 MB maximum, 100 MB Java and 150 MB native, it returns
     * 150/256, about 0.59.
     */
    public double getFillRatio() {
        long maxHeap = Runtime.getRuntime().maxMemory();
        long nativeHeap = Debug.getNativeHeapAllocatedSize();
        long usedHeap = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

        if (usedHeap <= nativeHeap) {
            usedHeap = nativeHeap;
        }

        // The ratio can exceed 1 when native allocation is larger than the Java heap maximum.
        double fillRatio = (double) usedHeap / (double) maxHeap;
        return fillRatio;
    }

    public void freeCache() {
        int targetSize = 0;
        // The TreeMap keeps times in ascending order, so eviction starts with the oldest use; URLs
        // used in the same millisecond share one list.
        SortedMap<Long, List<String>> timeSortedMap = new TreeMap<>();
        synchronized (mBitmapCache) {
            for (String url : mBitmapCache.keySet()) {
                Pair<Bitmap, Long> bitmapPair = mBitmapCache.get(url);
                List<String> sameTimeUrls = timeSortedMap.get(bitmapPair.second);
                if (sameTimeUrls == null) {
                    sameTimeUrls = new ArrayList<>();
                    timeSortedMap.put(bitmapPair.second, sameTimeUrls);
                }
                sameTimeUrls.add(url);

                // Bytes per bitmap are rowBytes times height; for example, 4000 × 750 = 3,000,000.
                // The total is kept in an int.
                targetSize += bitmapPair.first.getRowBytes() * bitmapPair.first.getHeight();
            }

            // Free half of the cache.
            targetSize /= 2;

            List<String> sortedUrls = new ArrayList<>();
            for (List<String> urls : timeSortedMap.values()) {
                sortedUrls.addAll(urls);
            }
            Iterator<String> it = sortedUrls.iterator();
            // Stops when half the bytes are freed, the URLs run out, or 8 entries remain. For
            // example, 20 entries of 1 MB lose their 10 oldest, while 12 entries of 1 MB stop at 8
            // after losing only 4.
            while (targetSize > 0 && it.hasNext() && mBitmapCache.size() > 8) {
                String url = it.next();
                Bitmap bitmap = mBitmapCache.get(url).first;
                mBitmapCache.remove(url);
                targetSize -= bitmap.getRowBytes() * bitmap.getHeight();
            }
        }

        // Clearing the flag lets a later addBitmap start another eviction.
        isCleanCache = false;
        System.gc();
    }
}
