/*
 * Holds the data fetched for one photo or video in the lightbox (tags, comments, GPS info) and
 * runs the network calls for it as AsyncTasks. Loads start from loadAll or loadComment; each task
 * notifies data observers on the main thread before it starts and after it ends, and observers
 * then read results through the getters. Posting a comment and editing title, description and
 * rating run as separate tasks that report through per-call callbacks or the title-changed
 * observers. In offline mode no task is started at all, so no observer or callback is ever called.
 */
package com.zalvono.dsphoto.lightbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.LoginActivity;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.item.Comment;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.ToastHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class PhotoEntryManager {
    private AbsConnectionManager cm;
    private Comment comment;
    private List<AlbumItem.PhotoTag> tags;
    private AlbumItem.GPSInfo gpsInfo;
    private ImageItem mImageItem;
    private boolean showGps;
    /**
     * Starts as FAILED_CONNECTION; PhotoInfoTask sets it to SUCCESS only after all requested parts
     * loaded.
     */
    private Common.ConnectionInfo loadingResult = Common.ConnectionInfo.FAILED_CONNECTION;
    private List<OnDataChangedObserver> mObservers;
    private List<OnTitleChangedObserver> mOnTitleChangedObservers;
    private Context mContext;
    /**
     * When true, every load, post and update method returns at once without a request or
     * notification.
     */
    private boolean isOfflineMode;

    /**
     * Both calls receive the same list of data types that the load was started with, letting
     * observers skip loads they do not care about.
     */
    interface OnDataChangedObserver {
        void onLoadingBegin(List<LoadDataType> dataTypes);

        void onLoadingEnd(List<LoadDataType> dataTypes);
    }

    interface OnTitleChangedObserver {
        void onTitleChanged();
    }

    /**
     * Called in order onPostBegin, onPostEnd, then onSuccess only on a successful post.
     */
    interface OnPostDataCallbacks {
        void onPostBegin();

        void onPostEnd();

        void onSuccess();
    }

    enum LoadDataType {
        Tag,
        Comment,
        GPS
    }

    PhotoEntryManager(Context context, ImageItem imageItem, boolean showGps, boolean isOfflineMode) {
        this.showGps = showGps;

        // The application context is kept, not the caller's, because it is later used for toasts
        // and re-login after the tasks finish.
        mContext = context.getApplicationContext();
        cm = AbsConnectionManager.getInstance();
        mImageItem = imageItem;
        this.isOfflineMode = isOfflineMode;

        mObservers = new ArrayList<>();
        mOnTitleChangedObservers = new ArrayList<>();
    }

    public void registerOnTitleChangedObserver(OnTitleChangedObserver observer) {
        mOnTitleChangedObservers.add(observer);
    }

    public void unregisterOnTitleChangedObserver(OnTitleChangedObserver observer) {
        mOnTitleChangedObservers.remove(observer);
    }

    public void registerObserver(OnDataChangedObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(OnDataChangedObserver observer) {
        mObservers.remove(observer);
    }

    public void notifyOnTitleChanged() {
        for (OnTitleChangedObserver _observer : mOnTitleChangedObservers) {
            _observer.onTitleChanged();
        }
    }

    /**
     * Observers are called in registration order on the calling thread; the tasks call these from
     * onPreExecute and onPostExecute, so on the main thread.
     */
    public void notifyOnLoadingBegin(List<LoadDataType> dataTypes) {
        for (OnDataChangedObserver _observer : mObservers) {
            _observer.onLoadingBegin(dataTypes);
        }
    }

    public void notifyOnLoadingEnd(List<LoadDataType> dataTypes) {
        for (OnDataChangedObserver _observer : mObservers) {
            _observer.onLoadingEnd(dataTypes);
        }
    }

    public boolean showGps() {
        return showGps;
    }

    public String getTitle() {
        return mImageItem.getTitle();
    }

    public String getDesc() {
        return mImageItem.getDesc();
    }

    public Bitmap getThumbBitmap(Context context) {
        int thumbType = Common.getSmallThumbType(context);
        return mImageItem.getThumbBitmap(thumbType);
    }

    public boolean isPhoto() {
        return AlbumItem.ItemType.PHOTO == mImageItem.getItemType();
    }

    public AlbumItem.Photo getPhoto() {
        if (isPhoto()) {
            return (AlbumItem.Photo) mImageItem;
        } else {
            return null;
        }
    }

    /**
     * Any item whose type is not PHOTO is cast to Video here.
     */
    public AlbumItem.Video getVideo() {
        if (isPhoto()) {
            return null;
        } else {
            return (AlbumItem.Video) mImageItem;
        }
    }

    ImageItem getImageItem() {
        return mImageItem;
    }

    void setImageItem(ImageItem imageItem) {
        mImageItem = imageItem;
    }

    AlbumItem.GPSInfo getGpsInfo() {
        return gpsInfo;
    }

    void setGpsInfo(AlbumItem.GPSInfo gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    List<AlbumItem.PhotoTag> getTags() {
        return tags;
    }

    void setTags(List<AlbumItem.PhotoTag> tags) {
        this.tags = tags;
    }

    Comment getComment() {
        return comment;
    }

    void setComment(Comment comment) {
        this.comment = comment;
    }

    Common.ConnectionInfo getLoadingResult() {
        return loadingResult;
    }

    void setLoadingResult(Common.ConnectionInfo loadingResult) {
        this.loadingResult = loadingResult;
    }

    /**
     * GPS is only requested when showGps is set; tags and comments always are, and the background
     * task loads them in the order GPS, Tag, Comment.
     */
    void loadAll() {
        if (!isOfflineMode) {
            List<LoadDataType> dataTypes = new ArrayList<>();
            if (showGps) {
                dataTypes.add(LoadDataType.GPS);
            }
            dataTypes.add(LoadDataType.Tag);
            dataTypes.add(LoadDataType.Comment);

            new PhotoInfoTask(dataTypes).execute();
        }
    }

    void loadComment() {
        if (!isOfflineMode) {
            List<LoadDataType> dataTypes = new ArrayList<>();
            dataTypes.add(LoadDataType.Comment);
            new PhotoInfoTask(dataTypes).execute();
        }
    }

    /**
     * The callbacks may be null; the task checks before each call.
     */
    void postComment(OnPostDataCallbacks postDataCallbacks, String name, String mail, String comment) {
        if (!isOfflineMode) {
            new PostCommentTask(postDataCallbacks, name, mail, comment).execute();
        }
    }

    void updateTileAndDesc(String title, String desc, int rating) {
        if (!isOfflineMode) {
            new TitleDescRatingTask(title, desc, rating).execute();
        }
    }

    private class PhotoInfoTask extends AsyncTask<Void, Void, Common.ConnectionInfo> {
        List<LoadDataType> mDataTypes;

        PhotoInfoTask(List<LoadDataType> dataTypes) {
            // Copying the list keeps later changes to the caller's list out of this task's
            // notifications and checks.
            mDataTypes = new ArrayList<>(dataTypes);
        }

        @Override
        protected void onPreExecute() {
            notifyOnLoadingBegin(mDataTypes);
        }

        @Override
        protected Common.ConnectionInfo doInBackground(Void... voids) {
            // Stays FAILED_CONNECTION unless every requested load finishes; a JSON error or an
            // unrecognised IOException message keeps it.
            Common.ConnectionInfo resultInfo = Common.ConnectionInfo.FAILED_CONNECTION;
            ImageItem imageItem = getImageItem();

            try {
                // Checks showGps again so a GPS entry in the list is skipped when GPS display is
                // off.
                if (showGps && mDataTypes.contains(LoadDataType.GPS)) {
                    setGpsInfo(cm.loadGPSInfo(imageItem));
                }

                // If an earlier load throws, the later ones are skipped, while values already
                // stored from this run stay set.
                if (mDataTypes.contains(LoadDataType.Tag)) {
                    setTags(cm.loadPhotoTag(imageItem));
                }

                if (mDataTypes.contains(LoadDataType.Comment)) {
                    setComment(cm.loadComments(imageItem));
                }

                resultInfo = Common.ConnectionInfo.SUCCESS;
                setLoadingResult(Common.ConnectionInfo.SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

                // Exact IOException messages map to specific results: "Network unreachable" to
                // ERROR_NETWORK, "The operation timed out" to DS_IS_UNAVAILABLE, "session timeout"
                // to SESSION_TIME_OUT; any other message stays FAILED_CONNECTION.
                if (e.getMessage() != null) {
                    if (e.getMessage().equals("Network unreachable")) {
                        resultInfo = Common.ConnectionInfo.ERROR_NETWORK;
                    } else if (e.getMessage().equals("The operation timed out")) {
                        resultInfo = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
                    } else if (e.getMessage().equals("session timeout")) {
                        resultInfo = Common.ConnectionInfo.SESSION_TIME_OUT;
                    }
                }
            }
            return resultInfo;
        }

        @Override
        protected void onPostExecute(Common.ConnectionInfo info) {
            // Observers get the end notification whatever the outcome, so loading indicators
            // always close; they read results through the getters.
            notifyOnLoadingEnd(mDataTypes);

            // A session timeout starts re-login; network and unavailable errors show their own
            // string as a toast; other results show nothing.
            switch (info) {
                case SESSION_TIME_OUT:
                    LoginActivity.doTimeOutReLogin(mContext);
                    break;
                case ERROR_NETWORK:
                case DS_IS_UNAVAILABLE:
                    Toast.makeText(mContext, info.getStringId(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    private class PostCommentTask extends AsyncTask<Void, Void, Common.ConnectionInfo> {
        private OnPostDataCallbacks mCallbacks;
        private String mName;
        private String mMail;
        private String mComment;

        PostCommentTask(OnPostDataCallbacks postDataCallbacks, String name, String mail, String comment) {
            mCallbacks = postDataCallbacks;
            mName = name;
            mMail = mail;
            mComment = comment;
        }

        @Override
        protected void onPreExecute() {
            if (mCallbacks != null) {
                mCallbacks.onPostBegin();
            }
        }

        @Override
        protected Common.ConnectionInfo doInBackground(Void... voids) {
            ImageItem imageItem = getImageItem();
            // The result comes straight from the connection manager, which decides success or the
            // error kind.
            return cm.postComment(imageItem, mName, mMail, mComment);
        }

        @Override
        protected void onPostExecute(Common.ConnectionInfo info) {
            // onPostEnd runs before onSuccess, so a progress dialog is dismissed before any
            // follow-up reload starts.
            if (mCallbacks != null) {
                mCallbacks.onPostEnd();
            }
            switch (info) {
                case SUCCESS:
                    if (mCallbacks != null) {
                        mCallbacks.onSuccess();
                    }
                    break;
                default:
                    // Any result other than SUCCESS shows an error toast, with add_comment_failure
                    // given to ToastHelper as the failure message.
                    ToastHelper.showError(mContext, info, R.string.add_comment_failure);
                    break;
            }
        }
    }

    private class TitleDescRatingTask extends AsyncTask<Void, Void, Common.ConnectionInfo> {
        private String mTitle;
        private String mDesc;
        private int rating;

        TitleDescRatingTask(String title, String description, int rating) {
            mTitle = title;
            mDesc = description;
            this.rating = rating;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Common.ConnectionInfo doInBackground(Void... voids) {
            return cm.updateMediaInfo(getImageItem(), mTitle, mDesc, rating, 0, null);
        }

        @Override
        protected void onPostExecute(Common.ConnectionInfo info) {
            // On success the local item is updated to the sent title, description and rating
            // without reloading, then title observers are told; a session timeout starts re-login
            // and other results show an error toast.
            switch (info) {
                case SUCCESS:
                    Toast.makeText(mContext, R.string.edit_photo_property_success,
                            Toast.LENGTH_LONG).show();

                    //Update photo entry manager
                    ImageItem imageItem = getImageItem();
                    imageItem.setTitle(mTitle);
                    imageItem.setDesc(mDesc);
                    ((AlbumItem.Media) imageItem).setRating(rating);

                    //Notify observer
                    notifyOnTitleChanged();

                    break;
                case SESSION_TIME_OUT:
                    LoginActivity.doTimeOutReLogin(mContext);
                    break;
                default:
                    ToastHelper.showError(mContext, info, R.string.edit_photo_property_failure);
                    break;
            }
        }
    }
}
