/*
 * Declares the data-access operations for link rows that pair a parent id with an image id.
 * Callers read every link, read an album's images as full or simple items, insert or delete one
 * row or a list, delete by a single id, and look up links by parent and image ids.
 */
package com.zalvono.dsphoto.room.dao;

import com.zalvono.dsphoto.room.entity.AlbumWithImageItems;
import com.zalvono.dsphoto.room.entity.ImageItem;
import com.zalvono.dsphoto.room.entity.SimpleImageItem;

import java.util.List;

public interface AlbumWithImageItemsDao {
    List<AlbumWithImageItems> getAll();

    List<ImageItem> getImageItemsFromAlbum(final String albumId);

    List<SimpleImageItem> getSimpleImageItemsFromAlbum(final String albumId);

    void insert(AlbumWithImageItems albumWithImageItems);

    void delete(AlbumWithImageItems albumWithImageItems);

    void delete(List<AlbumWithImageItems> albumWithImageItemsList);

    void deletePhotosById(String id);

    void insertList(List<AlbumWithImageItems> albumWithImageItemsList);

    AlbumWithImageItems getItem(String parentId, String imageId);

    List<AlbumWithImageItems> getItemsByParentId(String parentId);
}
