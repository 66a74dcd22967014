/*
 * Drains ThumbPrefetchManager's queue into Fresco's disk cache one request at a time. Each success
 * or failure of the current request calls consume, which dequeues the next request and starts it,
 * so only one request is in flight. Cache usage is checked on an IO thread before the first
 * request of a run and after every 500 successes; if ThumbCacheManager reports it exceeded, the
 * queue is stopped. A run ends when dequeue yields nothing: the listener is cleared and the
 * service stops itself.
 */
package com.zalvono.dsphoto.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.util.SchedulerProvider;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

/**
 * This Service has responsibility for actual thumbnail prefetching. It retrieves image request queue from ThumbPrefetchManager.
 * Every prefetched thumbnail will be charged to image disk cache.
 */
public class ThumbPrefetchService extends Service {
    /**
     * The request now in flight; listener callbacks compare against it by identity. It is null
     * between runs.
     */
    private ImageRequest mCurrentRequest = null;
    /**
     * Successes since the last cache check.
     */
    private int consumedReqCount = 0;
    /**
     * Non-null while a run's first check is pending, so repeated start commands do not start a
     * second chain.
     */
    private Disposable checkContinueDisposible = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SynologyLog.d(" onStartCommand ");
        // The listener is replaced on every start command and receives pipeline events from the
        // whole app.
        App.getInstance().setPrefetchListener(new App.PrefetchListener() {
            @Override
            public void onRequestStart(ImageRequest request, Object callerContext, String ID, boolean isPrefetch) {
            }

            @Override
            public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                if (request == mCurrentRequest) {
                    consumedReqCount++;
                    // On the 500th success, the check runs on an IO thread and consume then runs
                    // on the UI thread; if the limit is hit, the error path only logs, because the
                    // check has already stopped the service.
                    if ( consumedReqCount >= 500 ){//once milestone is reached, check cache usage once more
                        Completable.defer(() -> checkContinuePrefetch())
                                .subscribeOn(SchedulerProvider.io())
                                .observeOn(SchedulerProvider.ui())
                                .subscribe(() -> consume(), throwable -> SynologyLog.d(" " + throwable.getMessage()));
                    } else {
                        consume();
                    }
                }
            }

            @Override
            public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
                // Any failed request goes back to the end of the queue, whether or not it is the
                // current one, so the others are fetched before it is tried again. It is not added
                // again if it is already queued.
                ThumbPrefetchManager.getInstance().requeueImageRequest(request);

                if (request == mCurrentRequest) {
                    SynologyLog.d("  RequestFailure, url = " + mCurrentRequest.getSourceUri().toString());
                    consume();
                }
            }
        });
        // A new chain starts only when no request is in flight and no first check is pending.
        if (mCurrentRequest == null && checkContinueDisposible == null) {
            checkContinueDisposible = Completable.defer(() -> checkContinuePrefetch())
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(() -> consume(), throwable -> SynologyLog.d(" " + throwable.getMessage()));
        }
        // The system does not restart the service if it is killed; notifyPrefetchService starts it
        // again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SynologyLog.d(" onCreate ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SynologyLog.d(" onDestroy ");
        ThumbCacheManager.getInstance().storeData();
    }

    private void consume() {
        ImageRequest request;
        // Clearing the pending check here lets a later start command begin a new chain once the
        // current request is null.
        checkContinueDisposible = null;

        if ((request = ThumbPrefetchManager.getInstance().dequeue()) == null) {
            SynologyLog.d("Prefetch completed.");
            mCurrentRequest = null;
            // An empty queue and a paused one both end the run here.
            terminate();
            return;
        }
        this.mCurrentRequest = request;
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // No subscriber is attached, so the end of the request is seen only through the app-wide
        // listener.
        imagePipeline.prefetchToDiskCache(request, null);
    }

    private Completable checkContinuePrefetch() {
        // The counter resets at each check, so the next check comes after another 500 successes.
        consumedReqCount = 0;
        if (ThumbCacheManager.getInstance().isUsageExceeded(0.5)) {
            ThumbPrefetchManager.getInstance().stopPrefetch();
            terminate();
            SynologyLog.d("Reach prefetch limit.");
            // The error stops the subscriber's completion handler, consume, from running.
            return Completable.error(new Throwable("Reach prefetch limit."));
        }
        return Completable.complete();
    }

    private void terminate() {
        App.getInstance().setPrefetchListener(null);
        stopSelf();
    }
}
