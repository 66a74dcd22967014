package com.zalvono.dsphoto.vos;

/**
 * A place from the tag place search: either an existing geo tag (tagId is its id) or a place the
 * search service found (tagId "-1"). Coordinates are kept as the server's strings.
 */
public class PlaceItem {
    private String name;
    private String address;
    private String tagId;
    private String placeId;
    private String reference;
    private Gps gps;

    public class Gps {
        private String lat;
        private String lng;

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Null when the place has no position.
     */
    public Gps getGps() {
        return gps;
    }

    public void setGps(Gps gps) {
        this.gps = gps;
    }
}
