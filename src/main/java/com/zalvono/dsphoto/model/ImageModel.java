/*
 * Fetches selected photos and videos and then shares them through the system chooser, copies them
 * to the gallery, or stores them in an offline album. sharePhoto downloads each item on a
 * ThreadWork worker behind a cancelable progress dialog. It copies each cached file to a readable
 * name, wraps it in a FileProvider Uri and hands the list to sharePhotoUriList. shareOfflinePhoto
 * builds the same kind of Uri list from files already stored locally, on an RxJava io thread.
 * doDownloadItemsToGallery and doDownloadItemsToOffline choose original or reduced quality from
 * the user's download-quality setting and permission, and run the transfers off the main thread.
 */
package com.zalvono.dsphoto.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ActionMode;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalvono.SynologyLog;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.ItemType;
import com.zalvono.dsphoto.AlbumItem.Video;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.CacheUtils;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.Common.CacheInfo;
import com.zalvono.dsphoto.Common.ConnectionInfo;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.PhotoDownloadMessageService;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.database.OfflineAlbumHandler;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.room.RoomIOUtils;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.dsphoto.util.ToastHelper;
import com.zalvono.lib.util.Utilities;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static entry points and keeps no state between calls.
 */
public class ImageModel {

    /**
     * Share photo
     */
    public static void sharePhoto(final boolean isOrigin,
                                  final List<ImageItem> imageItems,
                                  final Activity activity,
                                  final ActionMode actionMode) {
        // The worker keeps the connection manager, the Uri list and the last result as fields, so
        // that what onWork fills in is what onComplete acts on.
        ThreadWork downloadOriginalThread = new ThreadWork() {

            AbsConnectionManager cm = AbsConnectionManager.getInstance();
            ArrayList<Uri> uriList = new ArrayList<>();
            // Starts as a failure, so an empty item list makes onComplete show the download error
            // instead of opening the chooser.
            ConnectionInfo downloadResult = ConnectionInfo.FAILED_CONNECTION;

            @Override
            public void onWork() {
                // Items are handled in order, and the first download that does not return SUCCESS
                // stops the loop. onComplete then shows an error and shares nothing, not even the
                // items already prepared.
                for (ImageItem item : imageItems) {
                    boolean isNowVideoItem = item.getItemType() == ItemType.VIDEO;
                    if (isNowVideoItem) {
                        // Videos are always fetched in full whatever isOrigin says. Photos use the
                        // original file when isOrigin is set and otherwise the thumbnail URL for
                        // size type 4.
                        downloadResult = cm.downloadVideo(item);
                    } else {
                        if (isOrigin) {
                            downloadResult = cm.downloadOrigPhoto(item, 4);
                        } else {
                            downloadResult = cm.loadThumb(item.getThumbUrl(4));
                        }
                    }

                    if (downloadResult != ConnectionInfo.SUCCESS) {
                        break;
                    }

                    // The cache path is picked to match what was just downloaded: type 6 for
                    // videos and originals, type 4 for thumbnails.
                    String filePath;
                    if (isNowVideoItem) {
                        filePath = item.getCacheFilePath(6, item.getOriginIP());
                    } else {
                        if (isOrigin) {
                            filePath = item.getCacheFilePath(6, item.getOriginIP());
                        } else {
                            filePath = item.getCacheFilePath(4, item.getOriginIP());
                        }
                    }

                    // Builds the shared file's name. Videos keep the item name as it is and take
                    // the extension from the file location. Photos drop their extension and add it
                    // back, except that thumbnails become .jpg unless the name ends in .gif. For
                    // example, "IMG_1.png" shared as a thumbnail becomes "IMG_1.jpg", while
                    // "anim.gif" stays "anim.gif".
                    String metaName = item.getName();
                    String extName;
                    if (isNowVideoItem) {
                        Video videoItem = (Video) item;
                        extName = '.' + Utilities.getFileExtension(videoItem.getFile_location());
                    } else {
                        metaName = Util.getFileNameNoExtension(metaName);
                        extName = '.' + Utilities.getFileExtension(item.getName());
                        if (!isOrigin && !extName.equalsIgnoreCase(".gif")) {
                            extName = ".jpg";
                        }
                    }

                    // The copy goes into the cache file's own directory, keeping everything up to
                    // the last "/" and replacing the rest. For example, ".../cache/abc123" with
                    // name "IMG_1" and ".jpg" gives ".../cache/IMG_1.jpg".
                    String newPath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + metaName + extName;
                    // If the copy fails, the error is only printed and the unrenamed cache file is
                    // shared instead.
                    try {
                        Util.copyInternalCacheFile(filePath, newPath);
                        filePath = newPath;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    SynologyLog.d("share photo newpath: " + filePath);
                    // getUriForFile needs the authority of a FileProvider declared by the app and
                    // throws if the file lies outside that provider's configured paths.
                    Uri photoUri = FileProvider.getUriForFile(App.getContext(), "com.zalvono.dsphoto.fileprovider", new File(filePath));
                    App.getContext().grantUriPermission(App.getContext().getPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    SynologyLog.d("share photo uri: " + photoUri);
                    uriList.add(photoUri);
                }
            }

            @Override
            public void onComplete() {
                // A non-success result means the loop stopped early or never ran. The error toast
                // replaces the share, and the action mode is left open in that case.
                if (downloadResult != ConnectionInfo.SUCCESS) {
                    ToastHelper.showError(activity, downloadResult, R.string.download_photo_failure);
                    return;
                }

                sharePhotoUriList(activity, uriList);

                // Ends the selection mode only after the chooser has been launched.
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        };

        // Pressing back cancels the dialog, which stops the worker and ends the selection mode.
        // Touches outside the dialog do not cancel it.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.download_photo_progress));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadOriginalThread.stopThread();
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        });
        downloadOriginalThread.setProgressDialog(progressDialog);
        downloadOriginalThread.startWork();
    }

    /**
     * Shares items already kept for offline use, with no network call. Photos use the cached
     * large-thumbnail file and videos their stored video path; each is wrapped as a FileProvider
     * Uri on the io scheduler and shared on the main thread.
     */
    public static void shareOfflinePhoto(final List<ImageItem> imageItems,
                                         final Activity activity,
                                         final ActionMode actionMode) {
        SynologyLog.d(" shareOfflinePhoto activity = " + activity);
        Single.fromCallable(new Callable<ArrayList<Uri>>() {
            @Override
            public ArrayList<Uri> call() throws Exception {
                ArrayList<Uri> uriList = new ArrayList<>();
                for (ImageItem item : imageItems) {
                    boolean isNowVideoItem = item.getItemType() == ItemType.VIDEO;
                    // For videos this thumbnail path is overwritten below by the item's video URL,
                    // which is then used directly as a file path.
                    int thumbSizeType = Common.getLargeThumbType(activity);
                    String filePath = CacheUtils.getCacheFilePathForOfflinePhotoThumb(item.getThumbUrl(thumbSizeType), item.getOriginIP());
                    if (isNowVideoItem) {
                        Video videoItem = (Video) item;
                        filePath = videoItem.getVideoUrl();
                    }

                    SynologyLog.d("share offline photo filePath: " + filePath);
                    Uri photoUri = FileProvider.getUriForFile(App.getContext(),
                            "com.zalvono.dsphoto.fileprovider", new File(filePath));
                    App.getContext().grantUriPermission(App.getContext().getPackageName(),
                            photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    SynologyLog.d("share offline photo uri: " + photoUri);
                    uriList.add(photoUri);
                }

                return uriList;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Uri>>() {
                    @Override
                    public void accept(ArrayList<Uri> uriList) throws Exception {
                        sharePhotoUriList(activity, uriList);

                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                });
    }

    /**
     * Builds one share intent: ACTION_SEND with a single stream for one Uri, and
     * ACTION_SEND_MULTIPLE with the whole list otherwise. Expects at least one Uri, because
     * uriList.get(0) throws on an empty list.
     */
    private static void sharePhotoUriList(final Activity activity, ArrayList<Uri> uriList) {
        Intent shareIntent;
        if (uriList.size() > 1) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
        }
        String mimeType = activity.getContentResolver().getType(uriList.get(0));
        for (Uri uri : uriList) {
            if (mimeType == null || !mimeType.equals(activity.getContentResolver().getType(uri))) {
                mimeType = "*/*";
                break;
            }
        }
        shareIntent.setType(mimeType);
        // createChooser always shows the system picker with the localized share title, rather than
        // going straight to a remembered default app.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));
    }

    /**
     * Download item to gallery
     */
    public static void doDownloadItemsToGallery(final Context context, final List<ImageItem> downloadItemList) {
        SynologyLog.d(" doDownloadItemsToGallery start");

        // The dialog is shown on the calling thread before the work is subscribed, and it is
        // dismissed in both the result handler and the error handler.
        final ProgressDialog myDialog = new ProgressDialog(context);
        myDialog.setMessage(context.getString(R.string.downloading));
        myDialog.show();

        // The callable returns a ConnectionInfo when a download fails and a CacheInfo otherwise,
        // and the subscriber tells them apart with instanceof. copyResult starts as
        // ERROR_WRITE_FILE, so an empty list ends with the write-error toast.
        Single.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                AbsConnectionManager cm = AbsConnectionManager.getInstance();
                int thumbSizeType = Common.getLargeThumbType(context);
                ConnectionInfo result = ConnectionInfo.SUCCESS;
                CacheInfo copyResult = CacheInfo.ERROR_WRITE_FILE;
                String[] downloadQuality = context.getResources().getStringArray(R.array.download_quality_value);
                String downloadQualityItem = Common.getDownloadQuality(context);
                for (ImageItem item : downloadItemList) {
                    SynologyLog.d(" doDownloadItemsToGallery item: " + item.getName());
                    String fileName = item.getName();
                    ItemType itemType = item.getItemType();
                    // The original is fetched only when the name has an image extension, the user
                    // may download originals, and the quality setting differs from the first entry
                    // of download_quality_value. If any of these fails, the size-4 thumbnail is
                    // used. For example, a setting equal to downloadQuality[0] makes
                    // isDownloadSmall true. Videos ignore this flag when downloading.
                    boolean isDownloadSmall = Common.isImageExtension(fileName) && cm.userHasDownloadOriginalPermission() && downloadQualityItem.compareTo(downloadQuality[0]) != 0 ? false : true;
                    if (itemType == ItemType.VIDEO) {
                        result = cm.downloadVideo(item);
                    } else {
                        if (isDownloadSmall) {
                            result = cm.loadThumb(item.getThumbUrl(4));
                        } else {
                            result = cm.downloadOrigPhoto(item, thumbSizeType);
                        }
                    }

                    // A failed download ends the work at once with that ConnectionInfo. Later
                    // items are not attempted, and earlier items stay copied.
                    if (result != ConnectionInfo.SUCCESS) {
                        return result;
                    }

                    // Videos are always copied as original files
                    copyResult = cm.copyPhoto(context, item, thumbSizeType, itemType == ItemType.VIDEO || !isDownloadSmall);
                    if (copyResult != CacheInfo.SUCCESS) {
                        break;
                    }
                }
                return copyResult;
            }
        })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        SynologyLog.d(" doDownloadItemsToGallery result: " + result);
                        myDialog.dismiss();
                        if (result instanceof ConnectionInfo) {
                            ConnectionInfo connectionInfo = (ConnectionInfo) result;
                            ToastHelper.showError(context, connectionInfo, R.string.download_photo_failure);
                            return;
                        }

                        CacheInfo cacheInfo = (CacheInfo) result;
                        if (CacheInfo.SUCCESS == cacheInfo) {
                            Toast.makeText(context, R.string.download_photo_success, Toast.LENGTH_LONG).show();
                        } else {
                            // Combines the generic failure text with the message tied to the
                            // specific CacheInfo.
                            String errorMsg = Common.getErrorMsg(context, R.string.download_photo_failure, cacheInfo.getStringId());

                            // Replace the storage placeholder with the minimum free space shown to the user
                            if (errorMsg.contains("[__MIN_STORAGE__]")) {
                                errorMsg = errorMsg.replace("[__MIN_STORAGE__]", "3M");
                            }
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On an exception the dialog is closed, but no message is shown.
                        SynologyLog.d(" doDownloadItemsToGallery throwable: " + throwable);
                        myDialog.dismiss();
                    }
                });
    }

    /**
     * Download item to offline
     */
    public static void doDownloadItemsToOffline(final Context context,
                                                final Album album,
                                                final List<ImageItem> downloadItemList) {
        SynologyLog.d(" doDownloadItemsToOffline start");
        AbsConnectionManager cm = AbsConnectionManager.getInstance();
        OfflineAlbumHandler offlineAlbumHandler = OfflineAlbumHandler.getInstance();
        String[] downloadQuality = context.getResources().getStringArray(R.array.download_quality_value);
        String downloadQualityItem = Common.getDownloadQuality(context);
        // Unlike the gallery path, originals here require download permission and a quality
        // setting equal to the second entry of download_quality_value; any other setting downloads
        // the non-original form. This is read on the calling thread, before the background work
        // starts.
        boolean isDownloadOriginal = cm.userHasDownloadOriginalPermission() && downloadQualityItem.compareTo(downloadQuality[1]) == 0;

        // The download message service is started on the calling thread before the background work
        // is subscribed.
        context.startService(new Intent(context, PhotoDownloadMessageService.class));

        Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                SynologyLog.d(" call start");
                // An album counts as coming from the gallery when its id is empty or equals the
                // top-level placeholder id. Such an album is registered offline only if it has a
                // directory, while any other album is always registered. Registration passes the
                // first item, so the list must not be empty when it happens.
                boolean isAlbumFromGallery = StringUtils.isEmpty(album.getId()) || "[__TopLevelAlbums__]".equals(album.getId());
                if (!isAlbumFromGallery || !StringUtils.isEmpty(album.getDir())) {
                    offlineAlbumHandler.addAlbum(album, cm.getUserInputAddress(), downloadItemList.get(0));
                }

                for (int i = 0; i < downloadItemList.size(); i++) {
                    ImageItem imageItem = downloadItemList.get(i);
                    // Items flagged isSimple are reloaded from the local database before they are
                    // downloaded.
                    if (imageItem.isSimple()) {
                        RoomIOUtils.loadImageItemFromDb(imageItem);
                    }

                    // With the web API, items that have no size-0 thumbnail URL are skipped and
                    // the album is addressed by its id. Without it, the album is addressed by its
                    // directory.
                    if (cm.isHaveWebApi()) {
                        if (TextUtils.isEmpty(imageItem.getThumbUrl(0))) {
                            continue;
                        }

                        cm.downloadImageToLocalAlbum(imageItem, album.getId(), isDownloadOriginal); // imageItem, Id, isDownOrigin
                    } else {
                        cm.downloadImageToLocalAlbum(imageItem, album.getDir(), isDownloadOriginal); // imageItem, Dir, isDownOrigin
                    }
                }

                SynologyLog.d(" call finish");
                return null;
            }
        }).subscribeOn(SchedulerProvider.io()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                SynologyLog.d(" doDownloadItemsToOffline throwable: " + throwable);
            }
        });
    }
}
