/*
 * Fresco request listener that stops a running slideshow when an image request fails, reaching the
 * activity through the held runnable.
 */
package com.zalvono.dsphoto;

import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

class UpdateUIRequestListener extends BaseRequestListener {

    final PhotoActivity.UpdateUIRunnable runnable;

    UpdateUIRequestListener(PhotoActivity.UpdateUIRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        if (runnable.activity.mIsPlayingSlideShow) {
            // The stop is posted to the UI thread, since the listener may be called from a
            // pipeline thread.
            runnable.activity.runOnUiThread(() -> runnable.activity.stopSlideShow());
        }
    }

}
