/*
 * Groups the callback interfaces between the tag screens and their data.
 * OnTagTransactionCompleteListener is how TagDataManager reports results, and
 * OnGeneralTagSelectListener receives TagSelectingFragment's edited tag list.
 */
package com.zalvono.dsphoto.tag;

import com.google.android.gms.maps.model.LatLng;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.TagItem;
import com.zalvono.dsphoto.vos.PlaceItem;

import java.util.List;

public class TagDataSetListener {

    public interface OnGeneralTagChangeListener{
        public void setTagLists(List<TagItem> mAllTags);
        public void OnTagChosen(String uniqueName);
        public void OnAddTag(String name);
        public List<TagItem> getAllTagList();
    }

    public interface OnGeoTagChangeListener{
        public PlaceItem getChosenPlace();
        public String getNewTagName();
        public String getDisplayLocationName();
        public void OnPlaceChosen(PlaceItem placeItem);
        public void useNewGeoTag(String addGeoTagName);

        public void setMapMarkers(LatLng imageLatLng, AlbumItem.PhotoTag geoTag);

        public boolean getIsConfigurationChanged();
    }


    public interface OnTagConfChangedListener {
        public void onGeneralTagConfChange();
    }

    public interface OnRemoveGeoTagListener {
        public void onRemoveGeoTag();
    }

    public interface OnGeneralTagSelectListener {
        void onGeneralTagSelFinish(List<TagItem> mAllTags);
    }

    /**
     * onTagListBack and onGeoInfoBack end the two load chains. commitTagsComplete reports commit
     * results and also any load failure, with strId -1 on success.
     */
    public interface OnTagTransactionCompleteListener {
        void onTagListBack(List<TagItem> allTags);
        void onGeoInfoBack(LatLng imageGps, AlbumItem.PhotoTag geoTag);

        void commitTagsComplete(boolean isSuccess, int strId);
    }


}
