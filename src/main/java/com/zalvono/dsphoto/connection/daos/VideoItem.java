/*
 * A media item that also exposes its length, video URL, format and time.
 */
package com.zalvono.dsphoto.connection.daos;

public interface VideoItem extends MediaItem {
    String getLength();
    String getVideoUrl();
    String getFormat();
    String getTime();
}
