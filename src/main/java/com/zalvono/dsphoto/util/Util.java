package com.zalvono.dsphoto.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.MockDaos.FakeBrowseableItem;
import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;

import java.util.List;

public class Util {

    private static final String PREF_KEY_THIRD_PARTY_PLAYER = "use_thrid_party_player_directly";

    /**
     * @param pos         the index where we start put fake albums.
     *                    We may put only fake albums, or put fake EmptyAlbum at the head of the list.
     * @param albumDetail full list of album's children that contains photos and albums.
     * @return the length of fake items we add. It equals to
     * the sum of fillerSize in EmptyAlbum and fillers we put in normal albums.
     */
    public static int insertFakeEmptyAlbums(int pos, List<BrowseableItem> albumDetail) {
        // An empty list gets no header or fillers and returns 0.
        int size = albumDetail.size();
        if (size <= 0) return 0;
        int total = 0;
        int fillerSize;
        int i;
        if (pos == 0) {
            if (BasicItem.isMedia(albumDetail.get(0))) {
                // This album contains photos, so put a header row at the head and stop.
                insertHeader(albumDetail, 6, 0);
                // A list that starts with media needs only the header row, so the return is one
                // row (5 items).
                return Common.ALBUM_GRID_COLUMN_COUNT;
            } else {
                // This album starts with albums, so put a header row of another type at the head.
                insertHeader(albumDetail, 5, 0);
                fillerSize = Common.ALBUM_GRID_COLUMN_COUNT;
            }
            total += fillerSize; // update total add number
        }
        // When pos is 0 the header row now fills the first indexes, so check the first item after
        // it.
        if (BasicItem.isMediaCollection(albumDetail.get(total))) {
            // look for the first media item after the albums
            for (i = 1; i < albumDetail.size(); ++i) {
                if (BasicItem.isMedia(albumDetail.get(i))) {
                    // pad the last album row so the media header starts a new row
                    fillerSize = (Common.ALBUM_GRID_COLUMN_COUNT - (pos + i) % Common.ALBUM_GRID_COLUMN_COUNT) % Common.ALBUM_GRID_COLUMN_COUNT;
                    // The header is inserted first and the fillers are inserted at the same index
                    // afterwards, so the fillers end up in front of the header.
                    insertHeader(albumDetail, 6, i);
                    FakeBrowseableItem fillerAlbum = new FakeBrowseableItem(3);
                    for (int j = 0; j < fillerSize; ++j) {
                        albumDetail.add(i, fillerAlbum);
                    }
                    // Total = fillers before + alignment fillers + one header row
                    return total + fillerSize + Common.ALBUM_GRID_COLUMN_COUNT;
                }
            }
        }
        return total;
    }

    /**
     * Inserts one full grid row at index: the header item followed by COLUMN_COUNT-1 fillers (4
     * when the count is 5). A single filler instance is shared by every slot.
     */
    public static void insertHeader(List<BrowseableItem> albumDetail, int type, int index) {
        FakeBrowseableItem fillerAlbum = new FakeBrowseableItem(4);
        FakeBrowseableItem headerAlbum = new FakeBrowseableItem(type);
        for (int j = 1; j < Common.ALBUM_GRID_COLUMN_COUNT; ++j) {
            // put fake album at the head of the list
            albumDetail.add(index, fillerAlbum);
        }
        albumDetail.add(index, headerAlbum);
    }

    public static boolean isAlbumRoot(String id) {
        // Null ids throw a NullPointerException here and in the prefix checks below.
        return id.equals(AlbumCache.ALBUM_ROOT);
    }

    public static boolean isSmartAlbumRoot(String id) {
        return id.equals(AlbumCache.SMART_ROOT);
    }

    public static boolean isTagAlbumList(String id) {
        return "desc".equals(id) || "people".equals(id) || "geo".equals(id);
    }

    // A tag album that contains photo items.
    public static boolean isTagAlbum(String id) {
        return id.startsWith(AlbumCache.CATEGORY_KEY_TAG);
    }

    public static boolean isAlbum(String id) {
        return id.startsWith(AlbumCache.CATEGORY_KEY_ALBUM);
    }

    public static boolean isCategory(String id) {
        return id.startsWith(AlbumCache.CATEGORY_KEY_CATEGORY);
    }

    public static boolean isSmartAlbum(String id) {
        return id.startsWith(AlbumCache.CATEGORY_KEY_SMRAT_ALBUM);
    }

    // 'No media' means the album only contains album items.
    public static boolean hasNoMedia(String id) {
        // A category id also counts as having no media.
        return isCategory(id) || isSmartAlbumRoot(id) || isTagAlbumList(id);
    }

    private static final boolean[] categoryToolAvailability = {true, true, false, false, false};
    private static final boolean[] noMediaToolAvailability = {true, true, true, false, false};
    private static final boolean[] defaultToolAvailability = {true, true, true, true, true};

    /**
     * The returned arrays are shared static state, so callers must not modify them. Categories are
     * tested before hasNoMedia because hasNoMedia also matches them.
     */
    public static boolean[] getToolAvailability(String id) {
        if (Util.isCategory(id)) {
            return Util.categoryToolAvailability;
        } else if (Util.hasNoMedia(id)) {
            return Util.noMediaToolAvailability;
        } else {
            return Util.defaultToolAvailability;
        }
    }

    private static final boolean[] noMediaAlbumSortAvailability = {true, false, false, false};
    private static final boolean[] smartAlbumSortAvailability = {true, true, true, false};
    private static final boolean[] defaultAlbumSortAvailability = {true, true, true, true};

    /**
     * Root and tag-list ids take precedence over the prefix checks.
     */
    public static boolean[] getSortingAvailability(String pid) {
        if (Util.isSmartAlbumRoot(pid) || Util.isTagAlbumList(pid)) {
            return Util.noMediaAlbumSortAvailability;
        } else if (Util.isSmartAlbum(pid) || Util.isTagAlbum(pid)) {
            return Util.smartAlbumSortAvailability;
        } else {
            return Util.defaultAlbumSortAvailability;
        }
    }

    // sort by date and modify date only support for [ALBUM_ROOT] / album_XX / smart_XX / tag_XX
    public static boolean isSupportSortByTakenDate(String pid) {
        return Util.isAlbumRoot(pid) || Util.isAlbum(pid) || Util.isSmartAlbum(pid) || Util.isTagAlbum(pid);
    }

    public static boolean isSupportSortByCreatedDate(String pid) {
        return Util.isAlbumRoot(pid) || Util.isAlbum(pid) || Util.isSmartAlbum(pid) || Util.isTagAlbum(pid);
    }
    // sort by preference only support for [ALBUM_ROOT] / album_XX
    public static boolean isSupportSortByPreference(String pid) {
        return Util.isAlbumRoot(pid) || Util.isAlbum(pid);
    }

    public static void playVideoWith3rdPartyPlayer(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        // Only starts the activity when some app resolves the intent, which avoids an
        // ActivityNotFoundException. Otherwise a toast is shown.
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            activity.startActivity(intent);
        } else {
            Toast toast = Toast.makeText(activity, activity.getString(R.string.no_third_party_player_found),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static boolean isUsingThridPartyPlayerDirectly(Activity activity) {
        // Defaults to false when the preference has never been set.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(Common.PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREF_KEY_THIRD_PARTY_PLAYER, false);
    }

    public static void setUseThirdPartyPlayerDirectly(Activity activity, boolean enable) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(Common.PREF_NAME, Context.MODE_PRIVATE);
        // apply() writes asynchronously, so a read right after this call still sees the new value
        // in memory.
        sharedPreferences.edit().putBoolean(PREF_KEY_THIRD_PARTY_PLAYER, enable).apply();
    }
}
