/*
 * A media item that also exposes its EXIF data as BasicItem.PhotoExif.
 */
package com.zalvono.dsphoto.connection.daos;

public interface PhotoItem extends MediaItem {
    BasicItem.PhotoExif getPhotoExif();
}
