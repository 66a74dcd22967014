/*
 * Stores and reads ordering rows (parentId, imageId, photoStationOrder) in table
 * album_with_imageitems_order through Room helpers bound to one RoomDatabase. The constructor
 * builds three reusable helpers: an insertion adapter, a deletion adapter and a shared delete
 * statement. Each write method calls one of them inside beginTransaction, setTransactionSuccessful
 * and endTransaction, so a thrown exception rolls the write back. Each read method acquires a
 * RoomSQLiteQuery, binds its arguments, maps cursor rows into AlbumWithImageItemsOrder objects and
 * releases the cursor and query in finally.
 */
package com.zalvono.dsphoto.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalvono.dsphoto.room.entity.AlbumWithImageItemsOrder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AlbumWithImageItemsOrderDao_Impl implements AlbumWithImageItemsOrderDao {
	private final RoomDatabase __db;

	// Writes with INSERT OR REPLACE, so a row that conflicts with an existing row's unique key
	// replaces that row instead of failing.
	private final EntityInsertionAdapter __insertionAdapterOfAlbumWithImageItemsOrder;

	private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlbumWithImageItemsOrder;

	private final SharedSQLiteStatement __preparedStmtOfDeletePhotosById;

	public AlbumWithImageItemsOrderDao_Impl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfAlbumWithImageItemsOrder = new EntityInsertionAdapter<AlbumWithImageItemsOrder>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `album_with_imageitems_order`(`parentId`,`imageId`,`photoStationOrder`) VALUES (?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, AlbumWithImageItemsOrder value) {
				// A null id is bound as SQL NULL rather than passed to bindString.
				if (value.getParentId() == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.getParentId());
				}
				if (value.getImageId() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getImageId());
				}
				// The order is a primitive int and is always bound; an entity whose order was
				// never set writes -1.
				stmt.bindLong(3, value.getPhotoStationOrder());
			}
		};
		this.__deletionAdapterOfAlbumWithImageItemsOrder = new EntityDeletionOrUpdateAdapter<AlbumWithImageItemsOrder>(__db) {
			@Override
			public String createQuery() {
				// Under SQL, "= NULL" never matches, so an entity with a null parentId or imageId
				// deletes nothing.
				return "DELETE FROM `album_with_imageitems_order` WHERE `parentId` = ? AND `imageId` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, AlbumWithImageItemsOrder value) {
				if (value.getParentId() == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.getParentId());
				}
				if (value.getImageId() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getImageId());
				}
			}
		};
		this.__preparedStmtOfDeletePhotosById = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// OR widens the match: for id "a1" both ("a1","p7") and ("x","a1") are deleted.
				final String _query = "DELETE FROM album_with_imageitems_order WHERE parentId =? OR imageId =?";
				return _query;
			}
		};
	}

	@Override
	public void insert(final AlbumWithImageItemsOrder albumWithImageItems) {
		// setTransactionSuccessful runs only if insert returns normally, and endTransaction in
		// finally then commits or rolls back.
		__db.beginTransaction();
		try {
			__insertionAdapterOfAlbumWithImageItemsOrder.insert(albumWithImageItems);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void insertListReplace(final List<AlbumWithImageItemsOrder> albumWithImageItemsOrderList) {
		__db.beginTransaction();
		try {
			// The whole list is written in one transaction, so either every row lands or none do;
			// an empty list writes nothing.
			__insertionAdapterOfAlbumWithImageItemsOrder.insert(albumWithImageItemsOrderList);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void delete(final AlbumWithImageItemsOrder albumWithImageItems) {
		__db.beginTransaction();
		try {
			__deletionAdapterOfAlbumWithImageItemsOrder.handle(albumWithImageItems);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void delete(final List<AlbumWithImageItemsOrder> albumWithImageItemsOrderList) {
		__db.beginTransaction();
		try {
			// Each entity in the list is deleted by its own id pair, all inside one transaction.
			__deletionAdapterOfAlbumWithImageItemsOrder.handleMultiple(albumWithImageItemsOrderList);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void deletePhotosById(final String id) {
		// The shared statement is acquired before the transaction and released in finally after
		// endTransaction, so it can be reused by the next call.
		final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePhotosById.acquire();
		__db.beginTransaction();
		try {
			int _argIndex = 1;
			if (id == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindString(_argIndex, id);
			}
			// The same id fills both placeholders, one for parentId and one for imageId.
			_argIndex = 2;
			if (id == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindString(_argIndex, id);
			}
			// The number of deleted rows is returned by executeUpdateDelete but not used.
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
			__preparedStmtOfDeletePhotosById.release(_stmt);
		}
	}

	@Override
	public List<AlbumWithImageItemsOrder> getAll() {
		final String _sql = "SELECT * FROM album_with_imageitems_order";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		final Cursor _cursor = __db.query(_statement);
		try {
			// getColumnIndexOrThrow throws if the table lacks a column, so a schema without these
			// three columns fails here rather than reading wrong data.
			final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
			final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
			final int _cursorIndexOfPhotoStationOrder = _cursor.getColumnIndexOrThrow("photoStationOrder");
			// Capacity is preset from the row count; a table with no rows yields an empty list,
			// never null.
			final List<AlbumWithImageItemsOrder> _result = new ArrayList<AlbumWithImageItemsOrder>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final AlbumWithImageItemsOrder _item;
				final String _tmpParentId;
				_tmpParentId = _cursor.getString(_cursorIndexOfParentId);
				final String _tmpImageId;
				_tmpImageId = _cursor.getString(_cursorIndexOfImageId);
				// The ids go through the constructor and the order through its setter, so each
				// item carries the stored value rather than the -1 default.
				_item = new AlbumWithImageItemsOrder(_tmpParentId,_tmpImageId);
				final int _tmpPhotoStationOrder;
				_tmpPhotoStationOrder = _cursor.getInt(_cursorIndexOfPhotoStationOrder);
				_item.setPhotoStationOrder(_tmpPhotoStationOrder);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public AlbumWithImageItemsOrder getItem(final String parentId, final String imageId) {
		final String _sql = "SELECT * FROM album_with_imageitems_order WHERE parentId =? AND imageId =?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		if (parentId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, parentId);
		}
		_argIndex = 2;
		// A null imageId binds NULL, which matches no row, so the method then returns null.
		if (imageId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, imageId);
		}
		final Cursor _cursor = __db.query(_statement);
		try {
			final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
			final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
			final int _cursorIndexOfPhotoStationOrder = _cursor.getColumnIndexOrThrow("photoStationOrder");
			final AlbumWithImageItemsOrder _result;
			// Only the first matching row is read; with no match the result is null.
			if(_cursor.moveToFirst()) {
				final String _tmpParentId;
				_tmpParentId = _cursor.getString(_cursorIndexOfParentId);
				final String _tmpImageId;
				_tmpImageId = _cursor.getString(_cursorIndexOfImageId);
				_result = new AlbumWithImageItemsOrder(_tmpParentId,_tmpImageId);
				final int _tmpPhotoStationOrder;
				_tmpPhotoStationOrder = _cursor.getInt(_cursorIndexOfPhotoStationOrder);
				_result.setPhotoStationOrder(_tmpPhotoStationOrder);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<AlbumWithImageItemsOrder> getItemsByParentId(final String parentId) {
		// Same mapping as getAll, filtered on parentId; no match gives an empty list.
		final String _sql = "SELECT * FROM album_with_imageitems_order WHERE parentId =?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		if (parentId == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, parentId);
		}
		final Cursor _cursor = __db.query(_statement);
		try {
			final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
			final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("imageId");
			final int _cursorIndexOfPhotoStationOrder = _cursor.getColumnIndexOrThrow("photoStationOrder");
			final List<AlbumWithImageItemsOrder> _result = new ArrayList<AlbumWithImageItemsOrder>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final AlbumWithImageItemsOrder _item;
				final String _tmpParentId;
				_tmpParentId = _cursor.getString(_cursorIndexOfParentId);
				final String _tmpImageId;
				_tmpImageId = _cursor.getString(_cursorIndexOfImageId);
				_item = new AlbumWithImageItemsOrder(_tmpParentId,_tmpImageId);
				final int _tmpPhotoStationOrder;
				_tmpPhotoStationOrder = _cursor.getInt(_cursorIndexOfPhotoStationOrder);
				_item.setPhotoStationOrder(_tmpPhotoStationOrder);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
