/*
 * Keeps one app-wide album list, filled page by page from the photo server. load starts a
 * background ThreadWork for the album page. On the first page, when dsCM.isDsUpdated() is false,
 * it also starts two more for the most-recent photo and video albums. Each onComplete merges its
 * result into items and then tells the weakly held observers. The load callbacks and setMostRecent
 * keep isLoadThreadStarted index-aligned with items, and setMostRecent moves the leading
 * most-recent albums into recentitems and back.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.database.DataSetObserver;

import com.zalvono.SynoLog;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.Common.MostRecentType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListImageManager {
    private static final String LOG_NAME = "AlbumListImageManager";
    /**
     * Built lazily from the application context, so the singleton holds no Activity.
     */
    private static AlbumListImageManager instance;
    private final Context context;
    private final ArrayList<ImageItem> items;
    private final ArrayList<ImageItem> recentitems;
    private final ArrayList<WeakReference<DataSetObserver>> observers;
    private final ConnectionManager dsCM;
    /**
     * One flag per item index; positions beyond its size read as false and ignore writes.
     */
    private final ArrayList<Boolean> isLoadThreadStarted;

    private boolean isLoading, isLoadMore;
    private boolean isLoadMostRecentPhoto;
    private boolean isLoadMostRecentVideo;
    private int msgId;
    private int albumCount;
    private boolean isTimeOut;
    private boolean isNetworkFailed;
    private boolean isLoadAll;
    private boolean isShowMostRecent;
    private int pageNum;
    private ThreadWork loadAlbumListThread, loadMostRecentPhotoThread, loadMostRecentVideoThread;

    public static AlbumListImageManager getInstance(Context c) {
        if (instance == null) {
            instance = new AlbumListImageManager(c.getApplicationContext());
        }
        return instance;
    }

    private AlbumListImageManager(Context context) {
        this.context = context;
        this.items = new ArrayList<ImageItem>();
        this.recentitems = new ArrayList<ImageItem>();
        this.observers = new ArrayList<WeakReference<DataSetObserver>>();
        this.pageNum = 1;
        this.dsCM = ConnectionManager.getInstance(context);
        this.isLoadThreadStarted = new ArrayList<Boolean>();
        this.isLoadAll = false;
        this.isShowMostRecent = true;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isLoadMostRecent() {
        return isLoadMostRecentPhoto || isLoadMostRecentVideo;
    }

    public boolean isNetworkFailed() {
        return isNetworkFailed;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void clear() {
        // Resets paging and empties both lists, then notifies so attached adapters show the empty
        // list at once.
        synchronized (this) {
            pageNum = 1;
            isNetworkFailed = false;
            isLoadAll = false;
            isShowMostRecent = true;
            items.clear();
            recentitems.clear();
            notifyObservers();
        }
    }

    protected void add(ImageItem item) {
        if (item != null) {
            synchronized (this) {
                items.add(item);
            }
        }
    }

    public int size() {
        return items.size();
    }

    public void remove(ImageItem item) {
        items.remove(item);
    }

    public ImageItem get(int position) {
        // Out-of-range positions give null rather than throwing: with three items, get(3) and
        // get(-1) both return null.
        return (position < 0) ? null :
            (items.size() > position) ? items.get(position) : null;
    }

    public void addObserver(DataSetObserver observer) {
        WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(observer);
        observers.add(obs);
    }

    public void removeObserver(DataSetObserver observer) {
        // observers are held through weak references, so match on the referent
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i).get() == observer) {
                observers.remove(i);
            }
        }
    }

    /**
     * Observers run on the calling thread, here a load callback or clear.
     */
    protected void notifyObservers() {
        ArrayList<WeakReference<DataSetObserver>> fObservers = observers;
        int count = fObservers.size();
        // Start the loop from the bottom so we can remove from the list
        for (int i = count - 1; i >= 0; i--) {
            WeakReference<DataSetObserver> weak = fObservers.get(i);
            DataSetObserver obs = weak.get();
            if (obs != null) {
                obs.onChanged();
            } else {
                fObservers.remove(i);
            }
        }
    }

    public void load(boolean isRefresh) {
        isNetworkFailed = false;
        // Most-recent albums are fetched separately only for the first page and only when
        // dsCM.isDsUpdated() is false; otherwise the album request itself asks for them with
        // mostRecent=TRUE. The requests run in parallel.
        if (1 == pageNum && !dsCM.isDsUpdated()) {
            isLoadMostRecentPhoto = true;
            doLoadMostRecentAlbums(MostRecentType.PHOTO);
            isLoadMostRecentVideo = true;
            doLoadMostRecentAlbums(MostRecentType.VIDEO);
        }
        // Set before the album thread starts, so most-recent callbacks that finish earlier leave
        // notifying to the album callback.
        isLoading = true;
        doLoadAlbumList(isRefresh);
    }

    public void loadall() {
        isLoadAll = true;
        // Continues only if the last page reported more albums; later pages follow from the album
        // callback while isLoadAll stays true.
        if (isLoadMore) {
            addPageNum();
            load(true);
        }
    }

    private void doLoadMostRecentAlbums(MostRecentType type) {
        if (MostRecentType.PHOTO == type) {
            loadMostRecentPhotoThread = new LoadMostRecentThread(context, MostRecentType.PHOTO);
            loadMostRecentPhotoThread.startWork();
        } else {
            loadMostRecentVideoThread = new LoadMostRecentThread(context, MostRecentType.VIDEO);
            loadMostRecentVideoThread.startWork();
        }
    }

    private class LoadMostRecentThread extends ThreadWork {
        private final Context context;
        private final MostRecentType type;
        private Album mostRecentAlbum;
        public LoadMostRecentThread(Context context, MostRecentType type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public void onWork() {
            try {
                // When data is cleared, or the request or parse fails, mostRecentAlbum stays null
                // and onComplete inserts nothing.
                if (!dsCM.isDataCleared()) {
                    String url = String.format(
                            "%s/photo/mApp/get_most_recent_list.php?source=%s&page=%d&client=%s",
                            dsCM.getServerUrlPrefix(),type.toString(),1,"android_app");
                    String strParams = "";
                    // Most-recent requests always ask for page 1 with refresh=1.
                    strParams += "&refresh=1";
                    url += strParams;
                    SynoLog.d(LOG_NAME, "URL: " + url);
                    JSONObject json = dsCM.getJsonFromHttpGet(url);
                    mostRecentAlbum = Album.mostRecentfromJson(context, json, type.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete() {
            final int reqItem = 2;
            synchronized (items) {
                boolean ismostrecent = false;
                String mostRecent = context.getString(type.getResId());
                // Only the first two items are checked for the localized most-recent title, since
                // index 0 and 1 are the only slots these albums are inserted at. A match means
                // this album is already present, so it is not added again.
                if(!items.isEmpty()) {
                    int size = (reqItem < items.size()) ? reqItem : items.size();
                    for(int i = 0; i < size; i++) {
                        if (mostRecent.equals(items.get(i).getTitle())) {
                            ismostrecent = true;
                        }
                    }
                }
                if (mostRecentAlbum != null && !ismostrecent) {
                    if (MostRecentType.PHOTO == type) {
                        items.add(0, mostRecentAlbum);
                        isLoadThreadStarted.add(0, false);
                    } else {
                        // Video goes after the photo album when that is already first, so the
                        // order ends as photo then video whichever thread finishes first: [A,B]
                        // becomes [P,A,B] then [P,V,A,B], or [V,A,B] then [P,V,A,B].
                        String mrPhoto = context.getString(MostRecentType.PHOTO.getResId());
                        if ((items.size() > 0) &&
                                items.get(0).getTitle().equals(mrPhoto)) {
                            items.add(1, mostRecentAlbum);
                            isLoadThreadStarted.add(1, false);
                        } else {
                            items.add(0, mostRecentAlbum);
                            isLoadThreadStarted.add(0, false);
                        }
                    }
                }

                if (MostRecentType.PHOTO == type) {
                    isLoadMostRecentPhoto = false;
                } else {
                    isLoadMostRecentVideo = false;
                }
                // While the album page is still loading, its own callback will notify.
                if (!isLoading) {
                    notifyObservers();
                }
            }
        }
    };

    private void doLoadAlbumList(final boolean isRefresh) {
        loadAlbumListThread = new ThreadWork() {
            AlbumItem.Album albumRet;
            // Stays ERROR_NETWORK unless onWork reaches success or a recognized failure, so a
            // JSONException or an unmatched IOException is reported as a network failure.
            Common.ConnectionInfo loadAlbumListResult = Common.ConnectionInfo.ERROR_NETWORK;

            @Override
            public void onWork() {
                try {
                    boolean isMostRecent = false;
                    if (dsCM.isDsUpdated()) {
                        isMostRecent = true;
                    }
                    String strParams = "";
                    // Page size sent to the server; pageNum picks which page of 24 is returned.
                    final int albumsPerLoad = 24;
                    strParams += isRefresh ? "&refresh=1" : "";
                    strParams += (isMostRecent) ? "&mostRecent=TRUE" : "";

                    String url = String.format(
                        "%s/photo/mApp/get_root_album_list.php?albumsPerLoad=%d&page=%d&client=%s",
                        dsCM.getServerUrlPrefix(), albumsPerLoad, pageNum, "android_app");
                    url += strParams;

                    SynoLog.d(LOG_NAME, "URL: " + url);
                    JSONObject json = dsCM.getJsonFromHttpGet(url);

                    // A guest-login flag that dsCM judges timed out ends the request as
                    // SESSION_TIME_OUT without parsing albums.
                    if (json.has("isGuestLogin")) {
                        boolean isGuestLogin = json.getBoolean("isGuestLogin");
                        if (dsCM.isTimeOut(isGuestLogin)) {
                            loadAlbumListResult = Common.ConnectionInfo.SESSION_TIME_OUT;
                            return;
                        }
                    }
                    // albumCount keeps its previous value when the reply omits it.
                    if (json.has("albumCount")) {
                        albumCount = json.getInt("albumCount");
                    }
                    albumRet = Album.albumListFromJSON(context, json);
                    loadAlbumListResult = Common.ConnectionInfo.SUCCESS;

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Failures are told apart only by their exact exception message text.
                    if ("Network unreachable".equals(e.getMessage())) {
                        loadAlbumListResult = Common.ConnectionInfo.ERROR_NETWORK;
                    } else if ("The operation timed out".equals(e.getMessage())) {
                        loadAlbumListResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
                    }
                }
            }

            @Override
            public void onComplete() {
                switch (loadAlbumListResult) {
                    case SUCCESS:
                        //add loaded items to items list
                        items.addAll(albumRet.getItems());
                        // one load-started flag per loaded album
                        int td = albumRet.size();
                        for (int i = 0; i < td; i++)
                            isLoadThreadStarted.add(false);
                        int count = 0;
                        // Counts leading most-recent albums at the front of items.
                        for (int i = 0; i < td; ) {
                            if (((Album) items.get(i)).isMostRecent()) {
                                ++i;
                                ++count;
                            } else {
                                break;
                            }
                        }

                        // Leading most-recent albums do not count toward albumCount. With
                        // albumCount 30 and items holding two most-recent albums plus 24 loaded
                        // ones: 26 - 2 = 24 < 30, so more remain. After a second page of 6: 32 - 2
                        // = 30, and loading stops.
                        isLoadMore = size() - count < albumCount ? true : false;
                        break;
                    case ERROR_NETWORK:
                    case DS_IS_UNAVAILABLE:
                        isNetworkFailed = true;
                        // msgId keeps the string resource of the failure, read through getMsgId.
                        msgId = loadAlbumListResult.getStringId();
                        break;
                    case SESSION_TIME_OUT:
                        isTimeOut = true;
                        break;
                    default:
                }
                isLoading = false;
                // Chains to the next page while loading everything; load sets isLoading true again.
                if (isLoadAll && isLoadMore
                        && Common.ConnectionInfo.SUCCESS == loadAlbumListResult) {
                    addPageNum();
                    load(true);
                }
                notifyObservers();
            }
        };
        loadAlbumListThread.startWork();
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void addPageNum() {
        pageNum++;
    }

    public void restePageNum () {
        pageNum = 1;
    }

    public void stopThread() {
        // Each flag is set before its thread is created, so a thread field is only used once it
        // has been assigned.
        if (isLoading) {
            loadAlbumListThread.stopThread();
        }
        if (isLoadMostRecentPhoto) {
            loadMostRecentPhotoThread.stopThread();
        }
        if (isLoadMostRecentVideo) {
            loadMostRecentVideoThread.stopThread();
        }
    }

    public int getMsgId() {
        return msgId;
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    public boolean isLoadThreadStarted(int pos) {
        return (isLoadThreadStarted.size() > pos) ? isLoadThreadStarted.get(pos) : false;
    }
    /**
     * Out-of-range positions are ignored rather than growing the list.
     */
    public void setLoadThreadStarted(int pos, boolean started) {
        if (isLoadThreadStarted.size() > pos)
            isLoadThreadStarted.set(pos, started);
    }
    public void clearLoadThreadStarted() {
        isLoadThreadStarted.clear();
    }
    public void setMostRecent(boolean value) {
        // Nothing happens when the state already matches.
        if (isShowMostRecent != value) {
            isShowMostRecent = value;
            if (value) { //move items from recent list to items
                // Taking recentitems from the front and inserting at 0 restores the original
                // order. Hiding [P,V,A] leaves recentitems [V,P], and restoring gives [P,V,A]
                // again. Restored items get fresh false flags.
                while (!recentitems.isEmpty()) {
                    items.add(0, recentitems.get(0));
                    isLoadThreadStarted.add(0, false);
                    recentitems.remove(0);
                }
            } else { //move items from items to recent list
                if (!items.isEmpty()) {
                    // This loop stops at the first non-most-recent album or when items is empty.
                    while (!items.isEmpty() && ((Album) items.get(0)).isMostRecent()) {
                        recentitems.add(0, items.get(0));
                        items.remove(0);
                        if (!isLoadThreadStarted.isEmpty()) {
                            isLoadThreadStarted.remove(0);
                        }
                    }
                } else {
                    // With nothing to hide, the state stays shown, so a later call with false
                    // tries again.
                    isShowMostRecent = true;
                }
            }
        }
    }
}
