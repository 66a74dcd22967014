/*
 * Video item built from an Android MediaDescription, keeping only id, title, description and icon
 * URI as strings. Those four getters return the stored values, getVideoUrl returns null, and every
 * other member, getType included, throws NoSuchMethodError.
 */
package com.zalvono.dsphoto.connection.MockDaos;

import android.media.MediaDescription;

import com.zalvono.dsphoto.connection.daos.VideoItem;

public class LightWeightFakeVideoItem implements VideoItem {
    private static final String NO_SUCH_METHOD_MESSAGE = "This is a fake type which does not implement this method";

    private String id;
    private String title;
    private String description;
    private String imageUrl;

    /**
     * String.valueOf turns a missing title, description or icon URI into the text "null", not a
     * null reference; only the media id is kept as given, so it may be null.
     */
    public static LightWeightFakeVideoItem fromMetaData(MediaDescription metadata){
        return new LightWeightFakeVideoItem(metadata.getMediaId(),
                String.valueOf(metadata.getTitle()),
                String.valueOf(metadata.getDescription()),
                String.valueOf(metadata.getIconUri()));
    }

    private LightWeightFakeVideoItem (String id, String title, String description, String imageUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    @Override
    public String getTime() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public String getLength() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public String getFormat() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getRating() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public String getFileName() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public String getResolution() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public String getFileSize() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The same stored icon URI is returned for every thumbType.
     */
    @Override
    public String getImageUrl(int thumbType) {
        return imageUrl;
    }

    /**
     * Because this throws, BasicItem's static type checks such as isVideo raise NoSuchMethodError
     * when handed this item.
     */
    @Override
    public String getType() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }
}
