/*
 * Read-only contract for a browsable media file's name, resolution, size, description and rating.
 */
package com.zalvono.dsphoto.connection.daos;

public interface MediaItem extends BrowseableItem {
    String getFileName();
    String getResolution();
    String getFileSize();
    String getDescription();
    int getRating();
}
