/*
 * Keeps one process-wide map of albums keyed by string, and every map access here is serialized on
 * the public albumMapLock. The first getInstance call creates the manager and runs restoreData,
 * which hands a ThreadWork worker the job of filling the map from the Room database's root-level
 * album rows. put writes through to the database via RoomIOUtils, while putWithoutDb and the
 * restore path change only memory. clear empties the map and deletes a stored file in the app's
 * private album directory, and leaves database rows as they are.
 */
package com.zalvono.dsphoto;

import android.content.Context;

import com.zalvono.SynologyLog;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.room.AppDatabase;
import com.zalvono.dsphoto.room.RoomIOUtils;
import com.zalvono.dsphoto.room.RoomTransferUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumImageManager {
    private static AlbumImageManager instance;

    protected ConcurrentHashMap<String, AlbumItem.Album> albumMap;
    /**
     * Public, so code outside this class can hold the same lock across several calls, such as
     * containsKey followed by get.
     */
    public static final Object albumMapLock = new Object();
    private static final String fileName = "album_data";
    /**
     * Limit in milliseconds on waiting for the database to open. With 100 ms sleeps, waitTime
     * reaches 3000 after 30 sleeps without tripping the check, and the 31st sleep (3100) ends the
     * restore.
     */
    private static final int MAX_RELOAD_TIME = 3000;

    /**
     * Synchronized so that concurrent first calls still create one instance and start one restore.
     */
    public static synchronized AlbumImageManager getInstance() {
        if (instance == null) {
            instance = new AlbumImageManager();
            instance.restoreData();
        }

        return instance;
    }

    protected AlbumImageManager() {
        albumMap = new ConcurrentHashMap<String, AlbumItem.Album>();
    }

    /**
     * The album's id is overwritten with the key before saving, so the stored row and the map
     * agree on it. A null album throws at the log line.
     */
    public void put(String key, AlbumItem.Album object) {
        synchronized (albumMapLock) {
            albumMap.put(key, object);
            SynologyLog.d(" albumRet id: " + key + " , dirty: " + object.isDirty() + " , itemCount: " + object.getItemCount() + " , loadPage: " + object.getLoadedPages());
            object.setId(key);
            RoomIOUtils.saveAlbumToDb(object);
        }
    }

    /**
     * Only the map changes here: the album's id is not set and nothing is saved to the database.
     */
    public void putWithoutDb(String key, AlbumItem.Album object) {
        synchronized (albumMapLock) {
            albumMap.put(key, object);
        }
    }

    public void remove(String key) {
        synchronized (albumMapLock) {
            albumMap.remove(key);
        }
    }

    public AlbumItem.Album get(String key) {
        synchronized (albumMapLock) {
            AlbumItem.Album album = albumMap.get(key);
            return album;
        }
    }

    public int size() {
        synchronized (albumMapLock) {
            return albumMap.size();
        }
    }

    public boolean containsKey(String key) {
        synchronized (albumMapLock) {
            return albumMap.containsKey(key);
        }
    }

    public void clear() {
        synchronized (albumMapLock) {
            albumMap.clear();
            removeStoreData();
        }
    }

    public void restoreData() {
        SynologyLog.d(" restoreData start");
        try {
            ThreadWork restoreWorker = new ThreadWork() {
                @Override
                public void onWork() {
                    // The lock is held for the whole wait and load, up to about three seconds of
                    // polling, so get, put and every other map call here blocks until the restore
                    // ends.
                    synchronized (albumMapLock) {
                        AppDatabase appDatabase = App.getAppDatabase();
                        if (null != appDatabase) {
                            long waitTime = 0;
                            // An interrupted sleep restarts the loop without adding to waitTime,
                            // so interruptions do not count toward the timeout.
                            while (!appDatabase.isOpen()) {
                                try {
                                    Thread.sleep(100);
                                    waitTime += 100;
                                    if (waitTime > MAX_RELOAD_TIME) {
                                        SynologyLog.d(" restoreData wait too long, fail to read");
                                        return;
                                    }
                                } catch (InterruptedException e) {
                                    continue;
                                }
                            }

                            final String rootLibraryId = "";
                            List<com.zalvono.dsphoto.room.entity.ImageItem> rootAlbums = appDatabase.imageItemDao().getPhotosByParentId(rootLibraryId);

                            SynologyLog.d(" root albums size: " + rootAlbums.size());
                            // Each loaded album replaces any map entry with the same id, and
                            // entries with other ids stay. These go straight into the map rather
                            // than through put, so nothing is written back to the database.
                            for (com.zalvono.dsphoto.room.entity.ImageItem rootAlbum : rootAlbums) {
                                AlbumItem.Album album = RoomTransferUtils.transferToAlbum(rootAlbum);
                                albumMap.put(album.getId(), album);

                                SynologyLog.d(" album name : " + rootAlbum.getName() + " , id: " + rootAlbum.getId() + " , itemCount: " + album.getItemCount());
                            }
                        } else {
                            SynologyLog.d(" restoreData fail, photoDatabase null");
                        }
                    }
                }
            };
            restoreWorker.startWork();

        } catch (Exception e) {
            SynologyLog.d(" restoreData fail");
        }
    }

    /**
     * Deletes only the file named by getFileName in the private album directory. A missing file is
     * skipped, and a failed delete goes unreported.
     */
    public void removeStoreData() {
        String PATH = App.getContext().getDir("album", Context.MODE_PRIVATE).getAbsolutePath();
        File file = new File(PATH, getFileName());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Protected so that a subclass can point removeStoreData at a different file.
     */
    protected String getFileName() {
        return fileName;
    }
}
