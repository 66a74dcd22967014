/*
 * Declares operations on ImageItem records: read all, look one up by id as a full or simple item,
 * list items by parent id, insert one, several, a list or a list with an ignore variant, update,
 * change a category by id with an int result, and delete.
 */
package com.zalvono.dsphoto.room.dao;

import com.zalvono.dsphoto.room.entity.ImageItem;
import com.zalvono.dsphoto.room.entity.SimpleImageItem;

import java.util.List;

public interface ImageItemDao {
    List<ImageItem> getAll();

    void insert(ImageItem albumItem);

    void delete(ImageItem albumItem);

    void delete(List<ImageItem> albumItemList);

    ImageItem getAlbumByAlbumId(String albumId);

    SimpleImageItem getSimpleAlbumByAlbumId(String albumId);

    List<ImageItem> getPhotosByParentId(String albumId);

    void update(ImageItem albumItem);

    void insertAll(ImageItem... albumItemList);

    void insertList(List<ImageItem> albumItemList);

    int updateImageItemCategory(String id, String categoryType);

    void insertListIgnore(List<ImageItem> albumItemList);
}
