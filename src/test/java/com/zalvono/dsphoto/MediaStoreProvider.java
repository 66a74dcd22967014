/*
 * Keeps every media row in one in-memory SQLite table and maps each content URI onto it. where()
 * turns a URI's table segment and optional trailing id into a WHERE clause, which query, update
 * and delete share; getType, file and openFile reach it through query. insert fills in the derived
 * columns (path, folder name, bucket id, title, dates) before adding the row, and addImage and
 * addVideo write a real file first and then go through insert. Each change is announced with
 * notifyChange, and query registers its URI for notification, so observing cursors see later
 * changes.
 */
package com.zalvono.dsphoto;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The device's media store (authority "media") as a host stand-in: one table of the files on
 * shared storage (Environment.getExternalStorageDirectory()), seen as content://media/VOLUME/
 * images/media, video/media, file and downloads, each with an optional /ID. It answers query with
 * the MediaStore columns that apps read, getType, openFile (read and write), insert (a new file
 * under its RELATIVE_PATH, as the app's downloads do), update, delete (row and file) and
 * call("create_delete_request"), whose PendingIntent opens the system's consent screen, another
 * app's. A test puts the user's photos and videos in with addImage and addVideo.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private static final String VOLUME = MediaStore.VOLUME_EXTERNAL_PRIMARY;

    /**
     * Created in onCreate and kept in memory only, so each provider instance starts empty.
     */
    private SQLiteDatabase mDb;

    /** Installs the media store of the device the test's app runs on. */
    public static MediaStoreProvider install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        // Column names follow MediaStore's constants, so the app's projections and selections work
        // unchanged; AUTOINCREMENT keeps ids from being reused after a delete.
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, is_download INTEGER DEFAULT 0,"
                + " relative_path TEXT, volume_name TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, width INTEGER,"
                + " height INTEGER, duration INTEGER, orientation INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** A JPEG photo of one colour, as the camera leaves it in DCIM/Camera. */
    public Uri addImage(String relativePath, String name, Color color) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        // The file is written before values() is called, because values() reads the file's length
        // into SIZE.
        File file = place(relativePath, name);
        ImageIO.write(image, "jpg", file);
        ContentValues values = values(relativePath, name, "image/jpeg", IMAGE, file);
        values.put(MediaStore.MediaColumns.WIDTH, 320);
        values.put(MediaStore.MediaColumns.HEIGHT, 240);
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A video file of the given size (its bytes are no real video: nothing here plays it). */
    public Uri addVideo(String relativePath, String name, long size) throws IOException {
        File file = place(relativePath, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // The file ends up exactly size bytes long, with the type marker at its start; a size
            // under 8 cuts the marker.
            out.write("ftypmp42".getBytes());
            out.setLength(size);
        }
        ContentValues values = values(relativePath, name, "video/mp4", VIDEO, file);
        values.put(MediaStore.MediaColumns.DURATION, 1000);
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The file behind a row. */
    public File file(Uri uri) {
        // Resolved through query, so any URI that where() understands works here: a table URI
        // gives its first row's file, and no matching row gives null.
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            return c.moveToFirst() ? new File(c.getString(0)) : null;
        }
    }

    private static File place(String relativePath, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Only the folder is created; the file itself is left for the caller to write.
        dir.mkdirs();
        return new File(dir, name);
    }

    private static ContentValues values(String relativePath, String name, String mimeType, int mediaType, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    /** The rows a URI names: its table's, and the one row if it ends in an id. */
    private String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        List<String> clauses = new ArrayList<>();
        String table = segments.size() > 1 ? segments.get(1) : "file";
        if (table.equals("images")) {
            clauses.add("media_type=" + IMAGE);
        } else if (table.equals("video")) {
            clauses.add("media_type=" + VIDEO);
        } else if (table.equals("downloads")) {
            clauses.add("is_download=1");
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            clauses.add("_id=" + last);
        }
        if (!TextUtils.isEmpty(selection)) {
            // Parenthesised so that an OR in the caller's selection cannot escape the URI clauses
            // it is ANDed with; its ? marks are bound from the caller's selectionArgs.
            clauses.add("(" + selection + ")");
        }
        return clauses.isEmpty() ? null : TextUtils.join(" AND ", clauses);
    }

    /** The table's URI without a row id. */
    private static Uri tableOf(Uri uri) {
        // Used by insert, so that inserting through a row URI still returns the table URI plus the
        // new id: .../images/media/5 becomes .../images/media.
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            String s = uri.toString();
            return Uri.parse(s.substring(0, s.lastIndexOf('/')));
        }
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        Cursor cursor = builder.query(mDb, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives a type only for exactly one matching row; a table URI with several rows, or a URI
        // matching none, gives null.
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.getCount() == 1 && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A new file: its place follows RELATIVE_PATH and DISPLAY_NAME unless DATA is given. */
    @Override
    public Uri insert(Uri uri, ContentValues given) {
        // Works on a copy, so the caller's ContentValues stay as given.
        ContentValues values = new ContentValues(given);
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "file";
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (relativePath == null) {
            // The default folder follows the table: Download for downloads, Movies for video,
            // Pictures for all others.
            relativePath = table.equals("downloads") ? Environment.DIRECTORY_DOWNLOADS
                    : table.equals("video") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        }
        // Stored with a trailing slash, and the folder name below relies on it to drop exactly one
        // character.
        if (!relativePath.endsWith("/")) {
            relativePath += "/";
        }
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        if (!values.containsKey(MediaStore.MediaColumns.DATA)) {
            // Without DATA the path is built from DISPLAY_NAME, so an insert must give one of the
            // two.
            values.put(MediaStore.MediaColumns.DATA, place(relativePath, name).getPath());
        }
        if (!values.containsKey(MediaStore.Files.FileColumns.MEDIA_TYPE)) {
            // Rows inserted through file or downloads without a type get 0, so they match neither
            // the images filter nor the video filter.
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
                    table.equals("images") ? IMAGE : table.equals("video") ? VIDEO : 0);
        }
        if (table.equals("downloads")) {
            values.put("is_download", 1);
        }
        // For example, the relative path DCIM/Camera/ gives the folder DCIM/Camera and the bucket
        // name Camera.
        String folder = relativePath.substring(0, relativePath.length() - 1);
        values.put(MediaStore.MediaColumns.VOLUME_NAME, VOLUME);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.substring(folder.lastIndexOf('/') + 1));
        // Files in the same directory share a bucket id, whatever the letter case of the
        // directory's path.
        values.put(MediaStore.MediaColumns.BUCKET_ID, new File(values.getAsString(MediaStore.MediaColumns.DATA))
                .getParent().toLowerCase().hashCode());
        if (!values.containsKey(MediaStore.MediaColumns.TITLE) && name != null) {
            // The title drops only the last extension: IMG_1.jpg gives IMG_1, and a.b.jpg gives
            // a.b.
            values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        // These dates are always set, even when given: the added and modified dates in seconds,
        // the taken date in milliseconds.
        long now = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, now);
        long id = mDb.insert("files", null, values);
        // The notification goes to the row URI; observers of the table URI see it only if they
        // registered for descendants.
        Uri row = ContentUris.withAppendedId(tableOf(uri), id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update("files", values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** Deletes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        // The files are found and deleted before the rows, because the paths are gone once the
        // rows are; a file that cannot be deleted does not stop the row's removal.
        try (Cursor c = mDb.query("files", new String[] {MediaStore.MediaColumns.DATA}, where, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        int count = mDb.delete("files", where, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The folder is made here too, because a caller-given DATA may point into a folder that
        // does not exist yet.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * MediaStore.createDeleteRequest: a PendingIntent for the system's screen that asks the user
     * to let the app delete the files (the URIs go along as "uris").
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return null;
        }
        Intent consent = new Intent("android.provider.action.DELETE_REQUEST")
                .setPackage("com.android.providers.media");
        // The URIs to delete come from the caller's clip_data extra, which must be present, and
        // they travel as the consent intent's ClipData.
        consent.setClipData(extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        // FLAG_IMMUTABLE is set because recent Android versions require a mutability flag on a
        // PendingIntent; firing it starts the consent activity of another package.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, consent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
