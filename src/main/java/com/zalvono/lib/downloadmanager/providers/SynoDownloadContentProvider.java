/*
 * Exposes one SQLite table of download records through a ContentProvider. onCreate opens the
 * database into a static field that query, insert, update and delete then use; the URI passed in
 * chooses only which observers are notified, never the table or rows. Each write notifies the
 * content resolver on the given URI, and query registers its cursor on that URI so open cursors
 * learn of changes. A nested SQLiteOpenHelper creates the schema at version 4 and migrates older
 * databases one version step at a time.
 */
package com.zalvono.lib.downloadmanager.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class SynoDownloadContentProvider extends ContentProvider {
    public static final String TAG = SynoDownloadContentProvider.class
            .getSimpleName();
    /**
     * Static, so shared by every instance of this provider in the process; null until onCreate
     * runs.
     */
    private static SQLiteDatabase database;

    public static final String DATABASE_TABLE = "_download";
    /**
     * Raising this number makes the helper call onUpgrade on the next open; DATABASE_CREATE must
     * describe the same columns onUpgrade produces for this version.
     */
    private static final int DATABASE_VERSION = 4;

    public static final Uri DOWNLOAD_URI = Uri
            .parse("content://com.zalvono.lib.downloads");

    public static final String _ID = "_id";

    // the appName group as a identifier
    public static final String APP_NAME = "appname";

    // file name used to display on UI
    public static final String FILE_NAME = "filename";

    // download path will be like /share/folder/abc.jpg/, excluding the file name
    public static final String DOWNLOAD_PATH = "download_path";

    // source URL of the download
    public static final String URL = "url";

    // record creation/modification time
    public static final String TIMESTAMP = "timestamp";

    // file size in bytes
    public static final String TOTAL_SIZE = "total_size";

    // the final expected status of this download, including:
    public static final String STATUS = "status";
    // waiting (pending for downloading)
    // downloading
    // paused
    // completed
    // failed
    // the error code associated with the failed status (if any)
    public static final String ERROR_CODE = "error_code";

    public static final String DOWNLOAD_TYPE = "download_type";

    public static final String HEADER_ETAG = "headerETag";

    public static final String HEADER_AUTH = "headerAuth";

    // other arguments
    public static final String EXTRA_STRING = "extra_string";

    // other arugments
    public static final String EXTRA_BLOB = "extra_blob";

    public enum ENUM_DOWNLOAD_TYPE {
        GENERAL, WEBDAV
    };

    /**
     * URL is unique, so each source URL has at most one record; STATUS is limited by a CHECK to
     * the five listed values and defaults to 'waiting', ERROR_CODE defaults to 0 and DOWNLOAD_TYPE
     * to GENERAL, and "if not exists" keeps a repeated run from failing.
     */
    private static final String DATABASE_CREATE = "create table if not exists "
            + DATABASE_TABLE
            + "("
            + _ID
            + " integer primary key autoincrement, "
            + APP_NAME
            + " text not null, "
            + FILE_NAME
            + " text not null, "
            + URL
            + " text not null unique, "
            + TIMESTAMP
            + " timestamp, "
            + TOTAL_SIZE
            + " bigint, "
            + DOWNLOAD_PATH
            + " text, "
            + DOWNLOAD_TYPE
            + " text default "
            + ENUM_DOWNLOAD_TYPE.GENERAL.name()
            + " , "
            + HEADER_ETAG
            + " text, "
            + HEADER_AUTH
            + " text, "
            + STATUS
            + " text check( "
            + STATUS
            + " in ('waiting','downloading','paused','completed','failed') ) not null default 'waiting', "
            + ERROR_CODE + " integer not null default '0', "
            + EXTRA_STRING + " text default null, "
            + EXTRA_BLOB + " blob defaule null " + ");";

    @Override
    public String getType(Uri uri) {
        // This app supports no URIs
        return null;
    }

    @Override
    public boolean onCreate() {
        // The table name doubles as the database file name, "_download".
        DownloadDatabaseHelper downloadDB = new DownloadDatabaseHelper(
                getContext(), DATABASE_TABLE, null, DATABASE_VERSION);
        // getReadableDatabase returns the same writable database as getWritableDatabase unless the
        // disk forces read-only, and insert, update and delete rely on it being writable.
        database = downloadDB.getReadableDatabase();
        return (database == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // projection, selection and sortOrder go straight to SQLite; grouping and having are
        // always null.
        Cursor c = database.query(DATABASE_TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);

        // Ties the cursor to this URI so notifyChange from insert, update or delete on the same
        // URI tells its observers to requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // APP_NAME is always overwritten with the package of the application hosting this
        // provider, so callers cannot set it.
        values.put(APP_NAME, getContext().getApplicationContext()
                .getPackageName());
        try {
            long rowId = database.insertOrThrow(DATABASE_TABLE, null, values);
            if (rowId > 0) {
                Uri url = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return url;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        } catch (SQLiteConstraintException ex) {
            // A duplicate URL, a missing not-null column such as FILE_NAME or URL, or a STATUS
            // outside the CHECK list lands here; it is logged and insert returns null instead of
            // throwing.
            Log.i(TAG, "Ignoring constraint failure.");
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = database.update(DATABASE_TABLE, values, selection,
                selectionArgs);

        // Observers are notified even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.delete(DATABASE_TABLE, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static class DownloadDatabaseHelper extends SQLiteOpenHelper {
        public DownloadDatabaseHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only for a new database file and creates the version 4 schema directly, so
            // onUpgrade never runs for it.
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " +
                    oldVersion + " to " +
                    newVersion);

            // one transaction per version step
            while (oldVersion < newVersion) {
                // Each iteration handles the step from oldVersion to oldVersion + 1 in its own
                // transaction; from 3 to 4 it adds the three columns version 4 introduced, with
                // the same types and default as DATABASE_CREATE, and versions with no case change
                // nothing.
                boolean success = false;
                db.beginTransaction();
                switch (oldVersion) {
                case 3:
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE
                            + " add column " + DOWNLOAD_TYPE + " text default "
                            + ENUM_DOWNLOAD_TYPE.GENERAL.name());
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE
                            + " add column " + HEADER_ETAG + " text ");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE
                            + " add column " + HEADER_AUTH + " text ");
                    success = true;
                    break;
                default:
                }
                ++oldVersion;
                // Without setTransactionSuccessful, endTransaction rolls the step back; steps with
                // no case had nothing to roll back.
                if (success) {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }
        }
    }

}
