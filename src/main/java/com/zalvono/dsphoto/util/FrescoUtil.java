/*
 * Loads server thumbnails into Fresco drawee views. Each URL is built from the item's thumb URL
 * for a size type and passed through Common.getThumbUrl with the item's origin IP. showSmallPhoto
 * and showBigPhoto differ only in cache choice and resize target, and both fall back to the item's
 * local resource when the URL is empty. showLowResFirstPhoto shows a low-resolution image while
 * the high-resolution one loads into a zoomable PhotoDraweeView. When the final image arrives, it
 * updates the view with the image's width and height.
 */
package com.zalvono.dsphoto.util;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;

import me.relex.photodraweeview.PhotoDraweeView;

public class FrescoUtil {

    public static void showSmallPhoto(SimpleDraweeView imageView, ImageItem item, int thumbSizeType) {
        String url = item.getThumbUrl(thumbSizeType);
        url = Common.getThumbUrl(url, item.getOriginIP());
        if(TextUtils.isEmpty(url)) {
            // An empty URL means there is no remote thumbnail, so the item's local placeholder
            // resource is shown instead.
            imageView.setImageResource(item.getThumbResId());
        } else {
            // The SMALL cache choice keeps these thumbnails in Fresco's separate small-image disk
            // cache. Square resize options at gThumbSmallWidth make Fresco decode a downsampled
            // bitmap.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setResizeOptions(new ResizeOptions(Common.gThumbSmallWidth, Common.gThumbSmallWidth))
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(true)
                    .build();

            imageView.setController(controller);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public static void showBigPhoto(SimpleDraweeView imageView, ImageItem item, int thumbSizeType) {
        String url = item.getThumbUrl(thumbSizeType);
        url = Common.getThumbUrl(url, item.getOriginIP());
        if(TextUtils.isEmpty(url)) {
            imageView.setImageResource(item.getThumbResId());
        } else {
            // Uses the default disk cache and the larger thumbnail width, otherwise the same as
            // showSmallPhoto.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .setResizeOptions(new ResizeOptions(Common.gThumbLargeWidth, Common.gThumbLargeWidth))
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(true)
                    .build();

            imageView.setController(controller);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public static void showLowResFirstPhoto(final PhotoDraweeView photoView, ImageItem item, int lowThumbSizeType, int highThumbSizeType, RequestListener lowResRequestListener, RequestListener highResRequestListener) {
        String lowRestUrl = item.getThumbUrl(lowThumbSizeType);
        String highRestUrl = item.getThumbUrl(highThumbSizeType);

        String originIP = item.getOriginIP();

        lowRestUrl = Common.getThumbUrl(lowRestUrl, originIP);
        highRestUrl = Common.getThumbUrl(highRestUrl, originIP);
        ImageRequest lowResRequest = null;
        ImageRequest highResRequest = null;

        // Each request stays null when its URL is empty, and the controller builder receives
        // whatever is available.
        if(!TextUtils.isEmpty(lowRestUrl)) {
            lowResRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(lowRestUrl))
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setRequestListener(lowResRequestListener)
                    .build();
        }

        if(!TextUtils.isEmpty(highRestUrl)) {
            // No resize options, so the high-resolution image is decoded at its full size into the
            // default cache.
            highResRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(highRestUrl))
                    .setRequestListener(highResRequestListener)
                    .build();
        }

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(photoView.getController())
                .setLowResImageRequest(lowResRequest)
                .setImageRequest(highResRequest)
                .setRetainImageOnFailure(true)
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // No image info arrived, so there are no dimensions to pass on.
                        if (imageInfo == null) {
                            return;
                        }
                        // Gives the zoom view the decoded image's real width and height, which its
                        // scaling is based on.
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                })
                .build();

        photoView.setController(controller);
    }
}
