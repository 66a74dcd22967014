/*
 * Declares operations on ordering rows that add a photoStationOrder value to a parent and image id
 * pair; AlbumWithImageItemsOrderDao_Impl in this package implements them over Room.
 */
package com.zalvono.dsphoto.room.dao;

import com.zalvono.dsphoto.room.entity.AlbumWithImageItemsOrder;

import java.util.List;

public interface AlbumWithImageItemsOrderDao {
    List<AlbumWithImageItemsOrder> getAll();

    void insert(AlbumWithImageItemsOrder albumWithImageItems);

    void insertListReplace(List<AlbumWithImageItemsOrder> albumWithImageItemsOrderList);

    void delete(AlbumWithImageItemsOrder albumWithImageItems);

    void delete(List<AlbumWithImageItemsOrder> albumWithImageItemsOrderList);

    /**
     * In the implementation, rows are removed when either parentId or imageId equals id.
     */
    void deletePhotosById(String id);

    AlbumWithImageItemsOrder getItem(String parentId, String imageId);

    List<AlbumWithImageItemsOrder> getItemsByParentId(String parentId);
}
