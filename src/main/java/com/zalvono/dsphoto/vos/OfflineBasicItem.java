/*
 * A BasicItem that also records the local paths of a cached thumbnail and of the full image.
 */
package com.zalvono.dsphoto.vos;

public class OfflineBasicItem extends BasicItem {
    /**
     * Prefix string for offline cache paths, shared by all instances.
     */
    public static String OFFLINE_CACHE_PATH_SCHEME = "offline://";
    private String offlineThumbPath;
    private String offlineImagePath;

    /**
     * Returns a new two-element array on each call, thumbnail first and image second; an unset
     * path appears as null.
     */
    public String[] getOfflinePaths() {
        return new String[]{offlineThumbPath, offlineImagePath};
    }

    public void setOfflineThumbPath(String path) {
        offlineThumbPath = path;
    }

    public String getOfflineThumbPath() {
        return offlineThumbPath;
    }

    public void setOfflineImagePath(String path) {
        offlineImagePath = path;
    }

    public String getOfflineImagePath() {
        return offlineImagePath;
    }
}
