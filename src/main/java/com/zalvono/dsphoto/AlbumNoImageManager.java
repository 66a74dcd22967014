/*
 * Single lazily created variant of AlbumImageManager that saves its data under its own file name
 * through getFileName. put stores each album directly in the inherited map while holding
 * albumMapLock.
 */
package com.zalvono.dsphoto;

public class AlbumNoImageManager extends AlbumImageManager {

    private static final String fileName = "album_data_skeleton";

    private static AlbumNoImageManager instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AlbumNoImageManager getInstance() {
        if (instance == null) {
            instance = new AlbumNoImageManager();
        }
        return instance;
    }

    private AlbumNoImageManager() {

    }

    @Override
    public void put(String key, AlbumItem.Album albumContent) {
        synchronized (albumMapLock) {
            albumMap.put(key, albumContent);
        }
    }

    @Override
    protected String getFileName() {
        return fileName;
    }
}
