/*
 * Holds one process-wide queue of thumbnail ImageRequests that ThumbPrefetchService drains to fill
 * the small image disk cache. Callers pass image items, and a new thread turns each item into a
 * small-cache request for its thumbnail URL; the queue itself is changed under a lock on the list.
 * After each batch, the manager checks whether prefetching is allowed: the app is in the
 * foreground and either Wi-Fi is connected or the cellular preference is on. If it is, the manager
 * starts the service, which pulls requests one at a time through dequeue.
 */
package com.zalvono.dsphoto.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.lib.net.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class ThumbPrefetchManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ThumbPrefetchManager sInstance;

    /**
     * Pending requests, oldest first; contains-then-insert and removals run under a lock on this
     * list, which dequeue and requeue also use.
     */
    private final List<ImageRequest> imageRequestList;
    /**
     * While true, peek returns null even with requests queued, which ends the service's run; only
     * resumePrefetch clears it.
     */
    private boolean isPaused = false;

    private ThumbPrefetchManager() {
        this.imageRequestList = new ArrayList<>();
    }

    public static ThumbPrefetchManager getInstance() {
        if (sInstance == null) {
            synchronized(ThumbPrefetchManager.class) {
                if (sInstance == null) {
                    sInstance = new ThumbPrefetchManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isPrefetchUnderCellular() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false, so without the user opting in, prefetching needs Wi-Fi.
        return prefs.getBoolean("prefetch_under_cellular", false);
    }

    public void addPrefetchItems(List<ImageItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // URL building runs on a new thread per call so the caller is not held up.
        new Thread(() -> {
            List<ImageRequest> requests = new ArrayList<>();
            int smallThumbType = Common.getSmallThumbType(App.getContext());
            for (ImageItem item: list) {
                String thumbUrl = Common.getThumbUrl(item.getThumbUrl(smallThumbType), item.getOriginIP());
                // Items with no usable thumbnail URL are skipped rather than queued.
                if (TextUtils.isEmpty(thumbUrl)) {
                    continue;
                }
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUrl))
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .setRequestListener(ThumbCacheManager.getSmallThumbReqListener()).build();
                requests.add(imageRequest);
            }
            // An empty batch triggers no recheck and no service start.
            if (requests.size() > 0) {
                addImageRequests(requests);
            }
        }).start();
    }

    /**
     * Remove prefetched ImageRequests from list.
     */
    public void removePrefetchItems(List<ImageItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SynologyLog.d(" removePrefetchItems list size: " + list.size());
        // The list is copied before the thread starts, so later changes by the caller do not alter
        // which requests are removed.
        final List<ImageItem> itemList = new ArrayList<>(list);
        new Thread(() -> {
            List<ImageRequest> requests = new ArrayList<>();
            int smallThumbType = Common.getSmallThumbType(App.getContext());
            for (ImageItem item: itemList) {
                String thumbUrl = Common.getThumbUrl(item.getThumbUrl(smallThumbType), item.getOriginIP());
                if (TextUtils.isEmpty(thumbUrl)) {
                    continue;
                }
                // Built the same way as in addPrefetchItems so that it matches the queued request
                // through equals.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUrl))
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .setRequestListener(ThumbCacheManager.getSmallThumbReqListener()).build();
                requests.add(imageRequest);
            }
            if (requests.size() > 0) {
                removeImageRequests(requests);
            }
        }).start();
    }

    /**
     * Inserts only if no equal request is already queued. The position must be within 0..size.
     */
    public void addImageRequest(ImageRequest request, int position) {
        synchronized (imageRequestList) {
            // The check and the insert share one lock, so two threads cannot both insert the same
            // request.
            if (!imageRequestList.contains(request)) {
                this.imageRequestList.add(position, request);
            }
        }
    }

    /**
     * Queues a failed request last, unless an equal request is already queued, so the others are
     * fetched before it is tried again.
     */
    void requeueImageRequest(ImageRequest request) {
        synchronized (imageRequestList) {
            // The size is read under the same lock as the insert, which is reentrant, so the
            // request lands at the current end; with 3 queued it goes to index 3.
            addImageRequest(request, imageRequestList.size());
        }
    }

    public void addImageRequests(List<ImageRequest> requests) {
        for (ImageRequest request : requests) {
            // The lock is taken per request, not around the loop, so a dequeue may run between
            // items of a large batch.
            synchronized (imageRequestList) {
                if (!imageRequestList.contains(request)) {
                    this.imageRequestList.add(request);
                }
            }
        }
        SynologyLog.d(" addImageRequests list size: " + this.imageRequestList.size());
        checkPrefetchConditions();
    }

    public void removeImageRequests(List<ImageRequest> requests) {
        for (ImageRequest request : requests) {
            synchronized (imageRequestList) {
                // List.remove(Object) drops the first equal request, and since adds skip
                // duplicates there is at most one.
                this.imageRequestList.remove(request);
            }
        }
        SynologyLog.d(" removeImageRequests list size: " + this.imageRequestList.size());
        checkPrefetchConditions();
    }

    private boolean allowPrefetch() {
        // Both conditions are read afresh on each call, so a network or foreground change takes
        // effect at the next peek or batch.
        return App.getInstance().isForeground()
                && (isPrefetchUnderCellular() || NetworkUtil.isWifiConnected(App.getContext()));
    }

    public void stopPrefetch() {
        synchronized (imageRequestList) {
            imageRequestList.clear();
        }
        // The queue is paused as well as emptied, so nothing added later is fetched until a check
        // finds prefetching allowed.
        this.isPaused = true;
    }

    public void pausePrefetch() {
        this.isPaused = true;
    }

    private void resumePrefetch() {
        this.isPaused = false;
        notifyPrefetchService();
    }

    public void checkPrefetchConditions() {
        if (allowPrefetch()) {
            resumePrefetch();
        } else {
            pausePrefetch();
        }
    }

    /**
     * Ask ThumbPrefetchService to start consuming request queue. If it's already running, this should do nothing.
     */
    private void notifyPrefetchService() {
        Context context = App.getContext();
        // Starting a service that is already running only delivers another onStartCommand to it.
        context.startService(new Intent(context, ThumbPrefetchService.class));
    }

    ImageRequest peek() {
        // Rechecked on every pull, so losing Wi-Fi or going to the background makes this peek
        // return null and the service ends its run.
        if (!allowPrefetch()) {
            pausePrefetch();
        }

        synchronized (imageRequestList) {
            if (imageRequestList.size() == 0 || isPaused) {
                return null;
            }
            return imageRequestList.get(0);
        }
    }

    ImageRequest dequeue() {
        synchronized (imageRequestList) {
            // peek takes the same lock again, so reading the head and removing it form one step
            // and two consumers never get the same request.
            ImageRequest request = peek();
            if (request != null) {
                imageRequestList.remove(0);
            }
            return request;
        }
    }
}
