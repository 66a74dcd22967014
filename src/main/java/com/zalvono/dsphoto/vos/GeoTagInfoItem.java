package com.zalvono.dsphoto.vos;

import org.apache.commons.lang3.StringUtils;

/**
 * The place details sent along when a geo tag is created or edited. Every value is a string, ""
 * when the place does not have it, so callers send only the non-empty ones.
 */
public class GeoTagInfoItem {
    private String placeId;
    private String reference;
    private String lat;
    private String lng;
    private String address;

    public GeoTagInfoItem(PlaceItem place) {
        placeId = StringUtils.defaultString(place.getPlaceId());
        reference = StringUtils.defaultString(place.getReference());
        if (place.getGps() != null) {
            lat = StringUtils.defaultString(place.getGps().getLat());
            lng = StringUtils.defaultString(place.getGps().getLng());
        } else {
            lat = "";
            lng = "";
        }
        address = StringUtils.defaultString(place.getAddress());
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getReference() {
        return reference;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }
}
