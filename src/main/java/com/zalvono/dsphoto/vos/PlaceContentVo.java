/*
 * Place search response: data holds the existing places and the search result places, each a list
 * of PlaceItem.
 */
package com.zalvono.dsphoto.vos;

import java.util.ArrayList;
import java.util.List;

public class PlaceContentVo extends BaseVo {

    /**
     * Inner, non-static class, so each PlaceData instance is tied to an enclosing PlaceContentVo.
     */
    public class PlaceData {
        private List<PlaceItem> existPlaces;
        private List<PlaceItem> searchPlaces;

        public List<PlaceItem> getExistPlaces() {
            // A null list yields a new empty ArrayList that is not stored, so items added to it
            // are lost; a non-null list is returned by reference.
            if (existPlaces == null) {
                return new ArrayList<>();
            }
            return existPlaces;
        }

        /**
         * Stores into existPlaces even though the setter name is singular.
         */
        public void setExistPlace(List<PlaceItem> existPlace) {
            this.existPlaces = existPlace;
        }

        public List<PlaceItem> getSearchPlaces() {
            if (searchPlaces == null) {
                return new ArrayList<>();
            }
            return searchPlaces;
        }

        /**
         * Stores into searchPlaces; same null handling applies in its getter.
         */
        public void setSearchPlace(List<PlaceItem> mapPlace) {
            this.searchPlaces = mapPlace;
        }

    }

    private PlaceData data;

    public PlaceData getData() {
        return data;
    }

    public void setData(PlaceData data) {
        this.data = data;
    }

}
