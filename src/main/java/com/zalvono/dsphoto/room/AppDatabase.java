/*
 * Declares the Room database over three entity tables at schema version 1, with RoomConverters
 * translating field types that have no direct column type. Callers reach each table only through
 * the three abstract DAO accessors, which the concrete subclass implements.
 */
package com.zalvono.dsphoto.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.zalvono.dsphoto.room.dao.AlbumWithImageItemsDao;
import com.zalvono.dsphoto.room.dao.AlbumWithImageItemsOrderDao;
import com.zalvono.dsphoto.room.dao.ImageItemDao;
import com.zalvono.dsphoto.room.entity.AlbumWithImageItems;
import com.zalvono.dsphoto.room.entity.AlbumWithImageItemsOrder;
import com.zalvono.dsphoto.room.entity.ImageItem;

@Database(entities = {ImageItem.class, AlbumWithImageItems.class, AlbumWithImageItemsOrder.class}, version = 1)
@TypeConverters(RoomConverters.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ImageItemDao imageItemDao();
    public abstract AlbumWithImageItemsDao albumWithImageItemsDao();
    public abstract AlbumWithImageItemsOrderDao albumWithImageItemsOrderDao();
}
