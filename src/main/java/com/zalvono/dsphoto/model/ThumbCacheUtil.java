/*
 * Evicts the cached small and large thumbnails of the given items. Each item's thumbnail URLs for
 * the current small and large size types are resolved against its origin IP with
 * Common.getThumbUrl, and empty results are skipped. Both lists are then passed to
 * ThumbCacheManager.deleteCacheFile, which evicts them from Fresco's disk caches and drops their
 * access-time entries.
 */
package com.zalvono.dsphoto.model;

import android.content.Context;
import android.text.TextUtils;

import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ThumbCacheUtil {

    public static void deleteCacheFile(final Context context, final List<ImageItem> deleteItemList) {
        int smallSizeType = Common.getSmallThumbType(context);
        int bigSizeType = Common.getLargeThumbType(context);
        List<String> smallUrlList = new ArrayList<>();
        List<String> bigUrlList = new ArrayList<>();
        for (ImageItem item : deleteItemList) {
            String smallUrl = item.getThumbUrl(smallSizeType);
            String bigUrl = item.getThumbUrl(bigSizeType);
            String originIP = item.getOriginIP();

            smallUrl = Common.getThumbUrl(smallUrl, originIP);
            bigUrl = Common.getThumbUrl(bigUrl, originIP);

            // An item without a URL for one size is skipped for that size only.
            if (!TextUtils.isEmpty(smallUrl)) {
                smallUrlList.add(smallUrl);
            }

            if (!TextUtils.isEmpty(bigUrl)) {
                bigUrlList.add(bigUrl);
            }
        }
        ThumbCacheManager.getInstance().deleteCacheFile(smallUrlList);
        ThumbCacheManager.getInstance().deleteCacheFile(bigUrlList);
    }
}
