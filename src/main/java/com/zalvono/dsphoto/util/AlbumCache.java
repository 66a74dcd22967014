/*
 * Keeps one shared cache of album item lists and per-category navigation stacks for the whole
 * process. getInstance lazily creates the instance under a lock. Albums are stored under a key
 * made by joining a category key and an album path, so getAlbum returns null until initAlbum has
 * run for that pair. initStack must run for an id before getStack, which throws otherwise. Only
 * getInstance is synchronized; the maps are plain HashMaps.
 */
package com.zalvono.dsphoto.util;

import com.zalvono.dsphoto.connection.daos.BrowseableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class AlbumCache {

    public static final String ALBUM_ROOT = "[ALBUM_ROOT]";
    public static final String SMART_ROOT = "[SMART_ROOT]";
    public static final String CATEGORY_KEY_CATEGORY = "category_";
    public static final String CATEGORY_KEY_ALBUM = "album_";
    public static final String CATEGORY_KEY_SMRAT_ALBUM = "smart_";
    public static final String CATEGORY_KEY_TAG = "tag_";
    public static final String CATEGORY_KEY_SEARCH_PHOTO = "search_photo";
    public static final String CATEGORY_KEY_SEARCH_VIDEO = "search_video";

    /**
     * NUL keeps the joined key unambiguous as long as neither part contains a NUL character.
     */
    private static final String CATEGORY_ALBUM_SEPERATOR = "\0";

    /**
     * One entry of a navigation stack; initStack fills id and title and leaves imageUrl null.
     */
    public static class CurrentAlbumInfo {
        public String id;
        public String title;
        public String imageUrl;
    }

    /**
     * Paging and selection state for one album's item list. A new Album starts with an empty list
     * and canLoadMore true, with loadedPage, selectedPosition and paddingSize all 0.
     */
    public static class Album {
        private List<BrowseableItem> items;
        private int loadedPage;
        private boolean canLoadMore;
        private int selectedPosition;
        private int paddingSize;

        Album() {
            items = new ArrayList<>();
            canLoadMore = true;
            selectedPosition = 0;
            paddingSize = 0;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public List<BrowseableItem> getItems() {
            return items;
        }

        public int getLoadedPage() {
            return loadedPage;
        }

        public boolean canLoadMore() {
            return canLoadMore;
        }

        public int getPaddingSize() {
            return paddingSize;
        }

        public void setLoadedPage(int loadedPage) {
            this.loadedPage = loadedPage;
        }

        public void setCanLoadMore(boolean canLoadMore) {
            this.canLoadMore = canLoadMore;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public void setPaddingSize(int padding) {
            this.paddingSize = padding;
        }
    }

    private static AlbumCache instance;
    /**
     * One stack per category id; initStack replaces a whole stack at once.
     */
    private Map<String, Stack<CurrentAlbumInfo>> categoryStack;
    private Map<String, Album> albumMap;

    private AlbumCache() {
        albumMap = new HashMap<>();
        categoryStack = new HashMap<>();
    }

    public static synchronized AlbumCache getInstance() {
        if (instance == null) {
            instance = new AlbumCache();
        }
        return instance;
    }

    /**
     * Only albums are dropped; the navigation stacks in categoryStack survive.
     */
    public void clearAlbums() {
        albumMap.clear();
    }

    public Album getAlbum(String id, String path) {
        return albumMap.get(mergeCategoryAndAlbum(id, path));
    }

    /**
     * Replaces any Album already under this key, so its loaded pages, items and selection are
     * discarded.
     */
    public Album initAlbum(String id, String path) {
        String categoryAlbum = mergeCategoryAndAlbum(id, path);
        albumMap.put(categoryAlbum, new Album());
        return albumMap.get(categoryAlbum);
    }

    /**
     * Throws IllegalArgumentException instead of returning null when initStack was never called
     * for this id.
     */
    public Stack<CurrentAlbumInfo> getStack(String id) {
        if(categoryStack.containsKey(id)) {
            return categoryStack.get(id);
        } else {
            throw new IllegalArgumentException("No such key");
        }
    }

    /**
     * The new stack's bottom entry is the category itself. Any earlier stack for the same id is
     * replaced.
     */
    public void initStack(String id, String title) {
        Stack<CurrentAlbumInfo> stack = new Stack<>();
        CurrentAlbumInfo currentAlbumInfo = new CurrentAlbumInfo();
        currentAlbumInfo.id = id;
        currentAlbumInfo.title = title;
        currentAlbumInfo.imageUrl = null;
        stack.push(currentAlbumInfo);
        categoryStack.put(id, stack);
    }

    /**
     * For example, ("album_", "a") gives "album_", then NUL, then "a". A null part becomes the
     * text "null" through string concatenation.
     */
    private String mergeCategoryAndAlbum(String category_key, String album_path) {
        return category_key + CATEGORY_ALBUM_SEPERATOR + album_path;
    }
}
