/*
 * Saves server items into the local database and reads them back, using DAOs taken from
 * App.getAppDatabase(). Each item is stored as a row in the image-item table, with separate
 * relation rows that link it to its parent album and optional order rows that hold its position.
 * Only saveAlbumToDb moves its work to the io scheduler. Every other method runs its queries
 * synchronously on the caller's thread, so callers must already be off the main thread. The
 * methods that return a Completable have finished their deletes before returning, and the
 * Completable is already complete.
 */
package com.zalvono.dsphoto.room;

import android.text.TextUtils;

import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.room.dao.AlbumWithImageItemsDao;
import com.zalvono.dsphoto.room.dao.AlbumWithImageItemsOrderDao;
import com.zalvono.dsphoto.room.dao.ImageItemDao;
import com.zalvono.dsphoto.room.entity.AlbumWithImageItems;
import com.zalvono.dsphoto.room.entity.AlbumWithImageItemsOrder;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.dsphoto.util.SortComparator;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoomIOUtils {

    /**
     * Fire-and-forget: returns at once while the insert runs later on an io thread. No Disposable
     * or error callback is kept, so the caller cannot wait for the write or see it fail.
     */
    public static void saveAlbumToDb(final AlbumItem.Album album) {
        SynologyLog.d(" saveAlbumToDb album " +
                album.getId() +
                " , parent : " + album.getParentId()
        );

        // The defer wrapper makes the database call happen at subscription time, on the io
        // scheduler, instead of on the caller's thread.
        Completable.defer(() -> {
            AppDatabase db = App.getAppDatabase();
            db.imageItemDao().insert(RoomTransferUtils.transferToRoomImageItem(album, album.getParentId()));
            SynologyLog.d(" insert database: "
                + album.getId()
                + " , dirty: " + album.isDirty()
                + " , itemCount: " + album.getItemCount()
                + " , loadPage: " + album.getLoadedPages()
            );

            return Completable.complete();
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.io()).subscribe();
    }

    /**
     * Converts the same list twice, into item rows and into album-item relation rows for parentId.
     * It then inserts the item rows before the relations, all synchronously.
     */
    public static void saveToRoom(List<ImageItem> itemList, String parentId) {

        SynologyLog.d(" parentId: " + parentId);
        long startTime = System.currentTimeMillis();

        List<com.zalvono.dsphoto.room.entity.ImageItem> imageItemList = RoomTransferUtils.transferToRoomImageItemList(itemList, parentId);
        List<AlbumWithImageItems> albumWithImageItemsList = RoomTransferUtils.transferToRoomAlbumWithImageItemsList(itemList, parentId);

        AppDatabase db = App.getAppDatabase();
        ImageItemDao imageItemDao = db.imageItemDao();
        AlbumWithImageItemsDao albumWithImageItemsDao = db.albumWithImageItemsDao();

        SynologyLog.d(" room insert photo size " + imageItemList.size());
        // This loop only logs each row, one line per item, before the batch insert.
        for (com.zalvono.dsphoto.room.entity.ImageItem item : imageItemList) {
            SynologyLog.d(" room insert photo: " + item.getName() + " , parentId: " + item.getParentId() + " , id: " + item.getId() + " , itemCount: " + item.getItemCount() + " , loadPage: " + item.getLoadedPages());
        }

        imageItemDao.insertList(imageItemList);
        albumWithImageItemsDao.insertList(albumWithImageItemsList);

        long endTime = System.currentTimeMillis();
        SynologyLog.d(" spend time: " + (endTime - startTime) + " ms");
    }

    /**
     * Every element is cast to AlbumItem.Album, so a list holding any non-album item throws
     * ClassCastException partway through, after earlier categories are already written.
     */
    public static void saveImageItemCategoryToRoom(List<ImageItem> itemList) {
        ImageItemDao imageItemDao = App.getAppDatabase().imageItemDao();
        for (ImageItem item : itemList) {
            AlbumItem.Album album = (AlbumItem.Album) item;
            imageItemDao.updateImageItemCategory(album.getId(), album.getCategoryType());
        }
    }

    /**
     * Stores each item's position as an order row. Positions continue from itemCount, so a page of
     * three items with itemCount 50 gets orders 50, 51 and 52.
     */
    public static void saveImageItemoOrderToRoom(List<ImageItem> itemList, String albumId, int itemCount) {

        SynologyLog.d(" parentId: " + albumId);
        long startTime = System.currentTimeMillis();

        List<AlbumWithImageItemsOrder> albumWithImageItemsOrderList = RoomTransferUtils.transferToRoomAlbumWithImageItemsOrderList(itemList, albumId);

        AlbumWithImageItemsOrderDao albumWithImageItemsOrderDao = App.getAppDatabase().albumWithImageItemsOrderDao();

        // Each order is the item's index offset by itemCount, which keeps positions from different
        // pages from overlapping.
        for (int i = 0; i < albumWithImageItemsOrderList.size(); i++) {
            albumWithImageItemsOrderList.get(i).setPhotoStationOrder(itemCount + i);
        }

        albumWithImageItemsOrderDao.insertListReplace(albumWithImageItemsOrderList);

        long endTime = System.currentTimeMillis();
        SynologyLog.d(" spend time: " + (endTime - startTime) + " ms");
    }

    /**
     * Returns true only if at least one order row exists for the album; a null or empty result
     * gives false.
     */
    public static boolean hasPhotoStationOrder(String albumId) {
        List<AlbumWithImageItemsOrder> items = App.getAppDatabase().albumWithImageItemsOrderDao().getItemsByParentId(albumId);
        return items != null && items.size() > 0;
    }

    /**
     * Item rows are built with an empty parent id because only their ids matter here. For each id
     * the relation rows are removed first, and then the item rows themselves are deleted.
     */
    public static Completable deleteImageItemsInDb(final List<ImageItem> itemList) {
        SynologyLog.d(" ");
        List<com.zalvono.dsphoto.room.entity.ImageItem> imageItemList = RoomTransferUtils.transferToRoomImageItemList(itemList, "");

        AppDatabase db = App.getAppDatabase();
        ImageItemDao imageItemDao = db.imageItemDao();
        AlbumWithImageItemsDao albumWithImageItemsDao = db.albumWithImageItemsDao();

        for (com.zalvono.dsphoto.room.entity.ImageItem item : imageItemList) {
            albumWithImageItemsDao.deletePhotosById(item.getId());
        }

        imageItemDao.delete(imageItemList);

        return Completable.complete();
    }

    /**
     * A null or empty parentId does nothing. Otherwise it looks up the items linked to the album
     * and removes both the links and the item rows.
     */
    public static Completable deleteImageItemsInDbByParentId(final String parentId) {
        SynologyLog.d(" parentId " + parentId);

        if (TextUtils.isEmpty(parentId)) {
            return Completable.complete();
        }

        long startTime = System.currentTimeMillis();
        AppDatabase db = App.getAppDatabase();
        ImageItemDao imageItemDao = db.imageItemDao();
        AlbumWithImageItemsDao albumWithImageItemsDao = db.albumWithImageItemsDao();

        List<com.zalvono.dsphoto.room.entity.ImageItem> imageItemList = albumWithImageItemsDao.getImageItemsFromAlbum(parentId);

        if (imageItemList == null || imageItemList.size() == 0) {
            return Completable.complete();
        }

        // The relation rows to delete are rebuilt from the parentId and each item id rather than
        // read from the table.
        List<AlbumWithImageItems> albumWithImageItemsList = new ArrayList<>();
        for (com.zalvono.dsphoto.room.entity.ImageItem imageItem : imageItemList) {
            albumWithImageItemsList.add(new AlbumWithImageItems(parentId, imageItem.getId()));
        }
        albumWithImageItemsDao.delete(albumWithImageItemsList);

        imageItemDao.delete(imageItemList);

        long endTime = System.currentTimeMillis();
        SynologyLog.d(" spend time: " + (endTime - startTime) + " ms");

        return Completable.complete();
    }

    /**
     * Like deleteImageItemsInDbByParentId, but only the album-item links are removed; the item
     * rows stay in the table.
     */
    public static Completable deleteImageItemRelationInDbByParentId(final String parentId) {
        SynologyLog.d(" parentId " + parentId);

        if (TextUtils.isEmpty(parentId)) {
            return Completable.complete();
        }

        long startTime = System.currentTimeMillis();
        AppDatabase db = App.getAppDatabase();
        db.imageItemDao();
        AlbumWithImageItemsDao albumWithImageItemsDao = db.albumWithImageItemsDao();

        List<com.zalvono.dsphoto.room.entity.ImageItem> imageItemList = albumWithImageItemsDao.getImageItemsFromAlbum(parentId);

        if (imageItemList == null || imageItemList.size() == 0) {
            return Completable.complete();
        }

        List<AlbumWithImageItems> albumWithImageItemsList = new ArrayList<>();
        for (com.zalvono.dsphoto.room.entity.ImageItem imageItem : imageItemList) {
            albumWithImageItemsList.add(new AlbumWithImageItems(parentId, imageItem.getId()));
        }
        albumWithImageItemsDao.delete(albumWithImageItemsList);

        long endTime = System.currentTimeMillis();
        SynologyLog.d(" spend time: " + (endTime - startTime) + " ms");

        return Completable.complete();
    }



    /**
     * Reads the album row and its items, then sorts them if sortType is set. If no album row
     * matches, it emits a new empty Album instead of an error. With a null sortType, the items
     * keep the order in which the DAO returned them.
     */
    public static Observable<AlbumItem.Album> loadAlbumFromDb (final String albumId, final String sortType, final String sortOrder, final int albumType) {
        SynologyLog.d(" start load album " + albumId);

        AppDatabase db = App.getAppDatabase();
        ImageItemDao imageItemDao = db.imageItemDao();
        AlbumWithImageItemsDao albumWithImageItemsDao = db.albumWithImageItemsDao();
        AlbumWithImageItemsOrderDao albumWithImageItemsOrderDao = db.albumWithImageItemsOrderDao();

        AlbumItem.Album album = RoomTransferUtils.transferToAlbum(imageItemDao.getAlbumByAlbumId(albumId));
        if (album == null) {
            return Observable.just(new AlbumItem.Album());
        }

        SynologyLog.d(" start load album items ");
        // A raw List is used here because transferSimpleImageItemToImageItemList accepts it
        // directly.
        List imageItemList = albumWithImageItemsDao.getSimpleImageItemsFromAlbum(albumId);
        SynologyLog.d(" finish load album items , size = " + imageItemList.size());

        SynologyLog.d(" start transfer album items ");
        List<ImageItem> items = RoomTransferUtils.transferSimpleImageItemToImageItemList(imageItemList);
        SynologyLog.d(" finish transfer album items ");

        if (sortType != null) {
            // sort
            if ("pref".equals(Common.convertSortTypeIfAlbumDoesNotSupport(sortType, albumType))) {
                for (ImageItem item : items) {
                    AlbumWithImageItemsOrder order = albumWithImageItemsOrderDao.getItem(albumId, item.getId());
                    if (order != null) {
                        item.setPhotoStationOrder(order.getPhotoStationOrder());
                    }
                }
            }

            // The comparator from getInstance is fully configured before sorting: type, order,
            // album type, the unsupported-type conversion and the folder-name-only flag.
            SortComparator sortComparator = SortComparator.getInstance();
            sortComparator.setSortType(sortType);
            sortComparator.setSortOrder(sortOrder);
            sortComparator.setAlbumType(albumType);
            sortComparator.convertSortTypeIfAlbumDoesNotSupport();
            sortComparator.setFolder_sort_only_name(AbsConnectionManager.getInstance().isFolder_sort_only_name());

            Collections.sort(items, sortComparator);
        }

        album.setItems(items);

        SynologyLog.d(" loadAlbumFromDb finish, item size: " + album.getItems().size() +
                " , item count: " + album.getItemCount() +
                " , loadPage: " + album.getLoadedPages()
        );

        return Observable.just(album);
    }

    /**
     * Looks up the row whose id matches the item's id and copies its stored properties onto the
     * given item. The same instance that was passed in is returned, now changed.
     */
    public static ImageItem loadImageItemFromDb (final ImageItem item) {
        SynologyLog.d(" start load imageId " + item.getId());

        AppDatabase db = App.getAppDatabase();
        ImageItemDao imageItemDao = db.imageItemDao();

        com.zalvono.dsphoto.room.entity.ImageItem imageItem = imageItemDao.getAlbumByAlbumId(item.getId());
        RoomTransferUtils.setImageItemProperty(item, imageItem);

        return item;
    }
}
