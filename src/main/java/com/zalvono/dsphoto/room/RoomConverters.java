/*
 * Converts values to and from storable forms: dates become epoch-millisecond longs, and lists and
 * nested item objects become JSON strings through one shared Gson instance. Each pair of methods
 * is a write/read round trip. Null handling is asymmetric: the string-to-list readers give an
 * empty list for null input, while the object readers give null.
 */
package com.zalvono.dsphoto.room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dsphoto.VideoLink;
import com.zalvono.dsphoto.vos.BasicItem;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RoomConverters {
    /**
     * A single Gson is reused by every method, so all JSON written here is read back with the same
     * settings.
     */
    static Gson gson = new Gson();

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Gson writes a null list as the text "null", and reading that text back yields null rather
     * than the empty list returned for a null column.
     */
    public static String videoQualityListToString(List<BasicItem.VideoQuality> videoQuality) {
        return gson.toJson(videoQuality);
    }

    public static List<BasicItem.VideoQuality> stringToVideoQualityList(String data) {
        if (data == null) {
            return Collections.emptyList();
        }

        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds VideoQuality objects instead of generic maps.
        Type listType = new TypeToken<List<BasicItem.VideoQuality>>() {}.getType();
        return gson.fromJson(data, listType);
    }

    public static String stringListToString(List<String> stringList) {
        return gson.toJson(stringList);
    }

    public static List<String> stringToStringList(String data) {
        if (data == null) {
            return Collections.emptyList();
        }

        Type listType = new TypeToken<List<String>>() {}.getType();
        return gson.fromJson(data, listType);
    }

    public static String itemInfoToString(BasicItem.ItemInfo itemInfo) {
        return gson.toJson(itemInfo);
    }

    /**
     * A null string maps to a null object, not an empty one.
     */
    public static BasicItem.ItemInfo stringToItemInfo(String data) {
        if (data == null) {
            return null;
        }

        return gson.fromJson(data, BasicItem.ItemInfo.class);
    }

    public static String additionalToString(BasicItem.Additional additional) {
        return gson.toJson(additional);
    }

    public static BasicItem.Additional stringToAdditional(String data) {
        if (data == null) {
            return null;
        }

        return gson.fromJson(data, BasicItem.Additional.class);
    }

    public static String videoCodecToString(BasicItem.VideoCodec videoCodec) {
        return gson.toJson(videoCodec);
    }

    public static BasicItem.VideoCodec stringToVideoCodec(String data) {
        if (data == null) {
            return null;
        }

        return gson.fromJson(data, BasicItem.VideoCodec.class);
    }

    public static String videoLinkListToString(List<VideoLink> videoLinkList) {
        return gson.toJson(videoLinkList);
    }

    public static List<VideoLink> stringToVideoLinkList(String data) {
        if (data == null) {
            return Collections.emptyList();
        }

        Type listType = new TypeToken<List<VideoLink>>() {}.getType();
        return gson.fromJson(data, listType);
    }
}
