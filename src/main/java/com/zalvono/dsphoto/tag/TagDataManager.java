/*
 * Loads the server's description tags plus the tags and location of the selected photos, and
 * commits the user's tag edits back through handler objects. Loading runs as chained AsyncTasks.
 * One chain fetches the full tag list, then the photos' own tags to count and preselect them. The
 * other fetches the first photo's GPS, then the photos' geo tags. Committing runs the geo tag step
 * first when it is needed (remove old tags, then apply the new one) and the general tags after it,
 * each step started from the previous step's callback. Every outcome ends in the
 * OnTagTransactionCompleteListener passed to the constructor.
 */
package com.zalvono.dsphoto.tag;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.TagItem;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.vos.PlaceItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class TagDataManager implements
        GeneralTagCommitHandler.CommitGeneralCallback,
        GeoTagCommitHandler.ApplyGeoCallback,
        GeoTagRemoveHandler.RemoveGeoCallback {

    /**
     * Ids of the photos being edited; its size is the count a tag must reach to count as present
     * on every photo.
     */
    private List<String> mImageIdList;

    // tag loaded from server
    private List<TagItem> mAllTagItemList;
    // notified when data is loaded
    private TagDataSetListener.OnTagTransactionCompleteListener mTagTransactionCallback;
    private Context mContext;
    /**
     * Set by commitChange; these decide whether the geo and general commit steps do any work.
     */
    private boolean mGeneralConfChanged = false;
    private boolean mGeoConfChanged = false;
    /**
     * Location of the first photo; left unset when the server returns none or returns exactly
     * (0,0).
     */
    private LatLng mImageGps;
    /**
     * First geo tag returned for the photos, passed to onGeoInfoBack.
     */
    private AlbumItem.PhotoTag mItemGeoTag;

    /**
     * After either setter runs, only one of these two is non-null: a chosen place or a typed new
     * geo tag name. Both are handed to GeoTagCommitHandler.
     */
    private PlaceItem mChosenPlace;
    private String mNewGeoTagName;

    /**
     * The commit handler is built before removal starts and is only started from
     * onRemoveGeoTagComplete; it is reset to null after it reports.
     */
    private ThreadWork mCommitGeoTagThread;
    private ThreadWork mClearGeoTagThread;


    /**
     * Rebuilt on each general commit from the current tag list and photo count.
     */
    private ClassifiedTagLists mClassifiedTagLists;
    private ThreadWork mCommitGeneralTagThread;

    private AbsConnectionManager mConnectionManager = AbsConnectionManager.getInstance();

    /**
     * The image id list is stored as given, so later changes to it by the caller are seen here.
     */
    public TagDataManager(Context context, List<String> imageItemList, TagDataSetListener.OnTagTransactionCompleteListener generalTagLoadedCallback) {
        this.mContext = context;
        this.mImageIdList = imageItemList;
        this.mTagTransactionCallback = generalTagLoadedCallback;
        mAllTagItemList = new ArrayList<TagItem>();
    }

    /*
    Sets the chosen place; the new geo tag name is cleared
     */
    public void setChosenPlace(PlaceItem placeItem){
        mChosenPlace = placeItem;
        mNewGeoTagName = null;
    }

    /*
    Sets a new geo tag name; the chosen place is cleared
     */
    public void setNewGeoTagNeme(String newGeoTagName){
        mNewGeoTagName = newGeoTagName;
        mChosenPlace = null;
    }

    public void loadGeneralTags() {
        doLoadTags();
    }

    private void loadGeneralTagsComplete() {
        mTagTransactionCallback.onTagListBack(mAllTagItemList);
    }

    private AsyncTask<Void, Void, Void> loadTagThread;
    private void doLoadTags(){
        loadTagThread = new AsyncTask<Void, Void, Void>() {
            // A JSONException leaves the status at FAILED_CONNECTION; only an IOException is
            // mapped to a more specific status. The same holds for each load task below.
            Common.ConnectionInfo loadTagResult = Common.ConnectionInfo.FAILED_CONNECTION;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String type = "desc";
                    mAllTagItemList = (ArrayList<TagItem>) mConnectionManager.loadTag(0, -1, type);
                    loadTagResult = Common.ConnectionInfo.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    loadTagResult = AbsConnectionManager.getConnectionInfoFromException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                switch (loadTagResult){
                    case SUCCESS:
                        // An empty tag list skips the per-photo query, since there is nothing to
                        // count, and the listener receives an empty list.
                        if (!mAllTagItemList.isEmpty()){
                            doLoadPhotoTags();
                        }else {
                            mAllTagItemList = new ArrayList<TagItem>();
                            loadGeneralTagsComplete();
                        }
                        break;
                    default:
                        // Load failures are reported through commitTagsComplete(false, …) with the
                        // status's string resource, the same path that commit failures use.
                        mTagTransactionCallback.commitTagsComplete(false, loadTagResult.getStringId());
                        break;
                }
            }
        };
        loadTagThread.execute();
    }

    private AsyncTask<Void, Void, Void> loadPhotoTagThread;
    private void doLoadPhotoTags(){
        loadPhotoTagThread = new AsyncTask<Void, Void, Void>() {
            Common.ConnectionInfo loadPhotoTagResult = Common.ConnectionInfo.FAILED_CONNECTION;
            List<AlbumItem.PhotoTag> selectedImageTagList;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    selectedImageTagList = mConnectionManager.loadPhotoDescTag(mImageIdList);
                    loadPhotoTagResult = Common.ConnectionInfo.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    loadPhotoTagResult = AbsConnectionManager.getConnectionInfoFromException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                switch (loadPhotoTagResult){
                    case SUCCESS:
                        // The list is replaced with the counted result, then preselection states
                        // are set before it is handed on.
                        mAllTagItemList = TagItem.countTagWithinSelectedImages(selectedImageTagList, mAllTagItemList);
                        setSelectState();
                        loadGeneralTagsComplete();
                        break;
                    default:
                        mTagTransactionCallback.commitTagsComplete(false, loadPhotoTagResult.getStringId());
                        break;
                }
            }
        };
        loadPhotoTagThread.execute();
    }

    /**
     * Example with 3 photos: a count of 3 gives APPLY_TO_ALL, a count of 1 or 2 gives NO_CHANGE,
     * and a count of 0 leaves the state as it is.
     */
    private void setSelectState() {
        for (TagItem aTagItemList : mAllTagItemList) {
            TagItem tItem = aTagItemList;
            if (tItem.getAppearCount() == mImageIdList.size())
                tItem.setSelectState(TagItem.SelectState.APPLY_TO_ALL);
            else if (tItem.getAppearCount() > 0)
                tItem.setSelectState(TagItem.SelectState.NO_CHANGE);
        }
    }

    private AsyncTask<Void, Void, Void> queryImageLocationThread;
    /**
     * Only the first id in mImageIdList is queried for GPS. On success this chains to
     * doLoadGeoTag, so onGeoInfoBack fires once, after both steps.
     */
    public void loadImageGPSInfo(){
        queryImageLocationThread = new AsyncTask<Void, Void, Void>() {
            Common.ConnectionInfo setImageLocationMarkerStatus = Common.ConnectionInfo.FAILED_CONNECTION;
            AlbumItem.GPSInfo imageGPSInfo;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    imageGPSInfo = mConnectionManager.loadGPSInfo(mImageIdList.get(0));
                    setImageLocationMarkerStatus = Common.ConnectionInfo.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    setImageLocationMarkerStatus = AbsConnectionManager.getConnectionInfoFromException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                switch (setImageLocationMarkerStatus){
                    case SUCCESS:
                        if (imageGPSInfo != null) {
                            LatLng gps = new LatLng(imageGPSInfo.getLatitude(), imageGPSInfo.getLongitude());
                            // (0,0) is treated as no location, so mImageGps keeps its earlier
                            // value, which is null unless an earlier load set it.
                            if ((gps.latitude == 0.0) && (gps.longitude == 0.0)) {
                                // do nothing
                            } else {
                                mImageGps = gps;
                            }
                        }
                        // The geo tag query runs even when no GPS was found, so the listener still
                        // gets onGeoInfoBack.
                        doLoadGeoTag();

                        break;
                    default:
                        mTagTransactionCallback.commitTagsComplete(false, setImageLocationMarkerStatus.getStringId());
                        break;
                }
            }
        };
        queryImageLocationThread.execute();
    }

    private AsyncTask<Void, Void, Void> queryGeoTagThread;
    private void doLoadGeoTag() {
        queryGeoTagThread = new AsyncTask<Void, Void, Void>() {
            Common.ConnectionInfo setGeoTagMarkerStatus = Common.ConnectionInfo.FAILED_CONNECTION;
            ArrayList<AlbumItem.PhotoTag> resultList;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    resultList = (ArrayList<AlbumItem.PhotoTag>) mConnectionManager.loadPhotoGeoTag(mImageIdList);
                    setGeoTagMarkerStatus = Common.ConnectionInfo.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    setGeoTagMarkerStatus = AbsConnectionManager.getConnectionInfoFromException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                switch (setGeoTagMarkerStatus){
                    case SUCCESS:
                        // Only the first geo tag in the result is kept. With an empty result,
                        // mItemGeoTag keeps its previous value.
                        if(!resultList.isEmpty()) {
                            mItemGeoTag = resultList.get(0);
                        }
                        mTagTransactionCallback.onGeoInfoBack(mImageGps, mItemGeoTag);
                        break;
                    default:
                        mTagTransactionCallback.commitTagsComplete(false, setGeoTagMarkerStatus.getStringId());
                        break;
                }
            }
        };
        queryGeoTagThread.execute();
    }


    /**
     * cancel(true) may interrupt running background work, and a cancelled AsyncTask calls
     * onCancelled instead of onPostExecute, so no listener callback follows. Only the four load
     * tasks are cancelled here; the commit handlers are not touched.
     */
    public void cancelLoadWorks() {
        if(loadTagThread != null){
            loadTagThread.cancel(true);
        }
        if(loadPhotoTagThread != null){
            loadPhotoTagThread.cancel(true);
        }

        if(queryImageLocationThread != null){
            queryImageLocationThread.cancel(true);
        }
        if(queryGeoTagThread != null){
            queryGeoTagThread.cancel(true);
        }
    }

    /**
     * Entry point for saving. The order is: optional GPS question, geo removal, geo apply, general
     * commit, with commitTagsComplete reporting the end.
     */
    public void commitChange(boolean generalConfChange, boolean geoConfChange) {
        mGeneralConfChanged = generalConfChange;
        mGeoConfChanged = geoConfChange;
        askIfUseChosenPlaceGPS();
    }


    /*
    logic:
    1. if user specify an existing place
        if the place has no GPS, commit geo tag directly
        else ask if user wants to use the GPS value
    2. if user use new geo tag name or no change, commit geo tag.
     */
    private void askIfUseChosenPlaceGPS(){
        // The dialog appears only when the chosen place has both coordinates and they are not both
        // the string "0". Example: lat "0", lng "12.5" asks; lat "0", lng "0" commits without the
        // place GPS.
        if(mChosenPlace == null){
            // there is no chosen place
            commitGeoTagChanges(false);
        }
        else if (mChosenPlace.getGps() == null) {
            // place with no gps info
            commitGeoTagChanges(false);
        }
        else if (mChosenPlace.getGps().getLat() == null ||
                mChosenPlace.getGps().getLng() == null) {
            // place with no available gps info
            commitGeoTagChanges(false);
        }
        else if (mChosenPlace.getGps().getLat().equals("0")&&
                mChosenPlace.getGps().getLng().equals("0")) {
            // place with default gps 0,0
            commitGeoTagChanges(false);
        }
        else {
            //place with gps (!=0), ask

            /*
                see if user want to choose the place GPS or the image original GPS
             */
            new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(mContext.getResources().getString(R.string.str_use_location_tag_gps))
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                      /* User clicked OK */
                                    commitGeoTagChanges(true);
                                    return;
                                }
                            })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                     /* User clicked Cancel */
                                    commitGeoTagChanges(false);
                                    return;
                                }
                            }).create().show();
        }
    }


    private void commitGeoTagChanges(boolean byUsingPlaceGps) {
        // Answering yes forces the geo path even without a geo edit, so the place's GPS still gets
        // written.
        if (!mGeoConfChanged && !byUsingPlaceGps) {
            //go on to general tag
            commitGeneralTagChanges();
        }else{
            // The commit handler is only created here. It starts after the removal finishes, so
            // old geo tags are gone before the new one is applied.
            mCommitGeoTagThread = new GeoTagCommitHandler(mImageIdList, mChosenPlace, mNewGeoTagName, byUsingPlaceGps, this);
            clearGeoTags();
        }
    }

    private void clearGeoTags() {
        // With a typed new name and no chosen place, the place id passed on is null.
        String placeId = mChosenPlace == null ? null : mChosenPlace.getTagId();
        mClearGeoTagThread = new GeoTagRemoveHandler(mImageIdList, placeId, this);
        mClearGeoTagThread.startWork();
    }

    @Override
    public void onRemoveGeoTagComplete(GeoTagRemoveHandler.RemoveGeoStatus status, int strId) {
        // Only FAIL stops the chain; any other status moves on to the pending geo commit.
        if(status == GeoTagRemoveHandler.RemoveGeoStatus.FAIL){
            mTagTransactionCallback.commitTagsComplete(false, strId);
        }else{
            if(mCommitGeoTagThread != null){
                mCommitGeoTagThread.startWork();
            }
        }
    }

    @Override
    public void onCommitGeoTagComplete(GeoTagCommitHandler.ApplyGeoStatus status, int strId) {
        // A geo failure is reported and the general tags are skipped; success continues to them.
        if(status == GeoTagCommitHandler.ApplyGeoStatus.FAIL){
            mTagTransactionCallback.commitTagsComplete(false, strId);
        }else {
            commitGeneralTagChanges();
        }
        mCommitGeoTagThread = null;
    }

    public void commitGeneralTagChanges() {
        // Success is always reported with a strId of -1.
        if (!mGeneralConfChanged) {
            // nothing to commit
            mTagTransactionCallback.commitTagsComplete(true, -1);
        }
        else {
            mClassifiedTagLists = new ClassifiedTagLists(mAllTagItemList, mImageIdList.size());
            // If classification finds no actual difference, success is reported without starting a
            // handler.
            if(!mClassifiedTagLists.getIsConfigurationChanged()) {
                onCommitGeneralTagComplete(GeneralTagCommitHandler.CommitStatus.SUCCESS, -1);
                return;
            }
            mCommitGeneralTagThread = new GeneralTagCommitHandler(mClassifiedTagLists, mImageIdList, this);
            mCommitGeneralTagThread.startWork();
        }
    }

    @Override
    public void onCommitGeneralTagComplete(GeneralTagCommitHandler.CommitStatus status, int strId) {
        if(status == GeneralTagCommitHandler.CommitStatus.SUCCESS) {
            mTagTransactionCallback.commitTagsComplete(true, -1);
        }
        else {
            mTagTransactionCallback.commitTagsComplete(false, strId);
        }

    }

    /**
     * Adds comma-separated names and marks each one APPLY_TO_ALL. Example: "sun, Sea,,sun" yields
     * "sun" and "Sea" after trimming; the empty piece is dropped, and the second "sun" matches the
     * item just added instead of duplicating it. Matching is exact and case-sensitive. New items
     * get a null id and a count of 0.
     */
    public void OnAddTag(String tagNames){
        String delimiter = ",";
        String[] strObjArrays = StringUtils.split(tagNames, delimiter);
        for(String space : strObjArrays){
            String strObj = space.trim();
            if(StringUtils.isEmpty(strObj)) continue;

            boolean foundExistSame = false;
            for(TagItem item : mAllTagItemList){
                if(item.getName().equals(strObj)) {
                    item.setSelectState(TagItem.SelectState.APPLY_TO_ALL);
                    foundExistSame = true;
                    break;
                }
            }
            if(!foundExistSame){
                TagItem newItem = new TagItem();
                newItem.setName(strObj);
                newItem.setType("desc");
                newItem.setId(null);
                newItem.setAppearCount(0);
                newItem.setSelectState(TagItem.SelectState.APPLY_TO_ALL);
                mAllTagItemList.add(newItem);
            }
        }
        // Sorted with String.compareTo, so uppercase names come before lowercase ones ("Sea"
        // before "sun").
        Collections.sort(mAllTagItemList, new Comparator<TagItem>() {
            public int compare(TagItem a, TagItem b) {
                return (a.getName().compareTo(b.getName()));
            }
        });
    }

    /**
     * Returns the live list, so changes made through it are what commitGeneralTagChanges
     * classifies.
     */
    public List<TagItem> getAllTagList(){
        return mAllTagItemList;
    }


}
