/*
 * Orders ImageItem lists for display: albums come before every other item, and then the configured
 * sort type and order pick the key. The settings (sort type, order, album type, folder-name flag)
 * are mutable fields set through setters. convertSortTypeIfAlbumDoesNotSupport must run after
 * them, because it fills realSortType, which compare switches on. Names and share paths go through
 * one natural-order comparator and times through Long.compare, and most keys reverse when
 * sortOrder isn't "asc". getInstance hands out one shared instance, so settings changed on it
 * apply to every caller that uses it.
 */
package com.zalvono.dsphoto.util;

import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.Media;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.sylib.AlphanumComparator;

import java.util.Comparator;

public class SortComparator implements Comparator<ImageItem> {

    /**
     * sortType holds the requested type. realSortType is what compare actually switches on; only
     * convertSortTypeIfAlbumDoesNotSupport fills it, so it stays null until that runs.
     */
    private String sortType, realSortType;
    /**
     * Only the exact string "asc" gives ascending order; null or any other value sorts descending.
     */
    private String sortOrder;
    /**
     * Album type code handed to the Common checks that decide shared-status ordering, smart-list
     * tag ordering and whether albums are keyed by share path.
     */
    private int albumType;
    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static SortComparator instance = null;
    /**
     * When true, albums under the create and time sort types skip timestamps and compare by share
     * path or name only; media items are not affected.
     */
    protected boolean folder_sort_only_name = false;
    /**
     * Used for both name and share-path comparisons; the constructor builds it around a
     * case-insensitive comparator.
     */
    AlphanumComparator mNaturalOrderComparator;

    /**
     * Returns one shared comparator, created on the first call. Its settings are mutable, so a
     * caller that changes them changes them for every other user of this instance.
     */
    public static SortComparator getInstance() {
        if (instance == null) {
            instance = new SortComparator();
        }

        return instance;
    }

    public SortComparator() {
        // Case-insensitive base comparison handed to the natural-order comparator, so "Beach" and
        // "beach" compare as equal at this level.
        Comparator<String> comparator = (s, t1) -> s.compareToIgnoreCase(t1);
        mNaturalOrderComparator = new AlphanumComparator(comparator);
    }

    /**
     * Fixed rules come before the sort key: an album sorts ahead of any non-album in either
     * direction. When two non-albums reach the Media casts below, they must be Media; any other
     * ImageItem subtype would throw ClassCastException.
     */
    @Override
    public int compare(ImageItem lhs, ImageItem rhs) {
        // First, deal with album first, then image item
        if (lhs instanceof Album && !(rhs instanceof Album)) {
            return -1;
        } else if (rhs instanceof Album && !(lhs instanceof Album)) {
            return 1;
        } else if (Common.isSupportSortBySharedStatus(albumType) && lhs instanceof Album && rhs instanceof Album) {
            Album lhsAlbum = (Album) lhs;
            Album rhsAlbum = (Album) rhs;

            if (lhsAlbum.getId().equals("sharedalbum_single")) {
                return -1;
            } else if (rhsAlbum.getId().equals("sharedalbum_single")) {
                return 1;
            }

            if (!lhsAlbum.getIsPublicSharedAlbum() && rhsAlbum.getIsPublicSharedAlbum()) {
                return -1;
            } else if (!rhsAlbum.getIsPublicSharedAlbum() && lhsAlbum.getIsPublicSharedAlbum()) {
                return 1;
            }
        }

        // Maps the effective sort type to a small id; an unknown string leaves -1 and takes the
        // default branch. If realSortType was never set, switching on it throws
        // NullPointerException.
        int sortTypeId = -1;
        switch (realSortType) {
            case "name":
                sortTypeId = 1;
                break;
            case "create":
                sortTypeId = 2;
                break;
            case "time":
                sortTypeId = 3;
                break;
            case "pref":
                sortTypeId = 4;
                break;
            default:
        }

        switch (sortTypeId) {
            // Create-time sort. For two albums the tie-break is share path in album lists and name
            // otherwise; it applies when folder_sort_only_name is set or the two creation
            // timestamps match. Example: timestamps 100 and 200 with "asc" give Long.compare(100,
            // 200) = -1, so the older album comes first; with "desc" the result is 1. Media items
            // use their own creation timestamp and fall back to name when times are equal.
            case 2: {
                if (lhs instanceof Album && rhs instanceof Album) {
                    if (folder_sort_only_name) {
                        if (Common.isAlbumList(albumType)) {
                            return compareAlbumSharePath((Album) lhs, (Album) rhs);
                        }
                        return compareByName(lhs, rhs);
                    }
                    final long lhsCreateTimeStamp = ((Album) lhs).getTimeCreateTimeStamp();
                    final long rhsCreateTimeStamp = ((Album) rhs).getTimeCreateTimeStamp();

                    if (lhsCreateTimeStamp == rhsCreateTimeStamp) {
                        if (Common.isAlbumList(albumType)) {
                            return compareAlbumSharePath((Album) lhs, (Album) rhs);
                        } else {
                            return compareByName(lhs, rhs);
                        }
                    } else {
                        return compareByTime(lhsCreateTimeStamp, rhsCreateTimeStamp);
                    }
                }
                // Sort photo items
                final long lhsCreateTimestamp = ((Media) lhs).getTimeCreateTimeStamp();
                final long rhsCreateTimestamp = ((Media) rhs).getTimeCreateTimeStamp();

                // if create time is same , then compare name
                if (lhsCreateTimestamp == rhsCreateTimestamp) {
                    return compareByName(lhs, rhs);
                }

                return compareByTime(lhsCreateTimestamp, rhsCreateTimestamp);
            }
            // Time sort. Albums still use their creation timestamp, with the same tie-break as the
            // create sort. Only media items switch to the taken timestamp, falling back to name
            // when times are equal.
            case 3: {
                if (lhs instanceof Album && rhs instanceof Album) {
                    if (folder_sort_only_name) {
                        if (Common.isAlbumList(albumType)) {
                            return compareAlbumSharePath((Album) lhs, (Album) rhs);
                        }
                        return compareByName(lhs, rhs);
                    }

                    final long lhsTime = ((Album) lhs).getTimeCreateTimeStamp();
                    final long rhsTime = ((Album) rhs).getTimeCreateTimeStamp();

                    if (lhsTime == rhsTime) {
                        if (Common.isAlbumList(albumType)) {
                            return compareAlbumSharePath((Album) lhs, (Album) rhs);
                        } else {
                            return compareByName(lhs, rhs);
                        }
                    } else {
                        return compareByTime(lhsTime, rhsTime);
                    }
                }

                // Sort photo items
                final long lhsTime = ((Media) lhs).getTimeTakenTimeStamp();
                final long rhsTime = ((Media) rhs).getTimeTakenTimeStamp();

                // if taken time is same , then compare name
                if (lhsTime == rhsTime) {
                    return compareByName(lhs, rhs);
                }

                return compareByTime(lhsTime, rhsTime);
            }
            // Preference sort on the server-supplied order value, where -1 marks an item that has
            // none.
            case 4: {
                final int lhsPhotoStationOrder = lhs.getPhotoStationOrder();
                final int rhsPhotoStationOrder = rhs.getPhotoStationOrder();
                // The order value is used only when both items have one, and always ascending
                // whatever sortOrder says; for example, 3 vs 7 gives -1. If either is -1, albums
                // fall back to share path and other items to name.
                if (lhsPhotoStationOrder != -1 && rhsPhotoStationOrder != -1) {
                    return Integer.compare(lhsPhotoStationOrder, rhsPhotoStationOrder);
                }

                if ((lhs instanceof Album && rhs instanceof Album)) {
                    return compareAlbumSharePath((Album) lhs, (Album) rhs);
                }

                return compareByName(lhs, rhs);
            }
            // Covers "name" and any unrecognised sort type.
            default: {
                if ((lhs instanceof Album && rhs instanceof Album)) {
                    // In smart lists, three special tag albums are pinned after all others in a
                    // fixed sequence: regular albums by name, then the people tag, then the geo
                    // tag, then the description tag. For example, people vs geo returns -1 and geo
                    // vs a regular album returns 1. This sequence ignores sortOrder.
                    if (Common.isSmartList(albumType)) {
                        if ("[__PeopleTag__]".equals(lhs.getId())) {
                            if ("[__GeoTag__]".equals(rhs.getId()) || "[__DescTag__]".equals(rhs.getId())) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else if ("[__GeoTag__]".equals(lhs.getId())) {
                            if ("[__DescTag__]".equals(rhs.getId())) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else if ("[__DescTag__]".equals(lhs.getId())) {
                            return 1;
                        } else {
                            // lhs is a regular album here: it goes before any special tag album,
                            // and two regular albums compare by name.
                            if ("[__PeopleTag__]".equals(rhs.getId()) || "[__GeoTag__]".equals(rhs.getId()) || "[__DescTag__]".equals(rhs.getId())) {
                                return -1;
                            }
                            return compareByName(lhs, rhs);

                        }
                    } else if (Common.isAlbumList(albumType)) {
                        // Album lists that are not smart lists key albums by share path rather
                        // than display name.
                        return compareAlbumSharePath((Album) lhs, (Album) rhs);
                    }
                }
                // Everything else compares by name, including two media items and albums outside
                // these list types.
                return compareByName(lhs, rhs);
            }
        }
    }


    /**
     * compare by name
     */
    private int compareByName(ImageItem o1, ImageItem o2) {
        // Descending swaps the arguments instead of negating the result, so any value the
        // comparator returns, even Integer.MIN_VALUE, reverses correctly.
        if ("asc".equals(sortOrder)) {
            return mNaturalOrderComparator.compare(o1.getName(), o2.getName());
        } else {
            return mNaturalOrderComparator.compare(o2.getName(), o1.getName());
        }
    }

    /**
     * compare by share path
     */
    private int compareAlbumSharePath(Album o1, Album o2) {
        // Same direction handling as compareByName, applied to the album share path.
        if ("asc".equals(sortOrder)) {
            return mNaturalOrderComparator.compare(o1.getSharePath(), o2.getSharePath());
        } else {
            return mNaturalOrderComparator.compare(o2.getSharePath(), o1.getSharePath());
        }
    }


    /**
     * compare by time
     */
    private int compareByTime(long time1, long time2) {

        // Long.compare avoids the overflow that subtracting two long timestamps could cause.
        // Descending swaps the arguments, so 200 vs 100 yields -1 and the newer item comes first.
        if ("asc".equals(sortOrder)) {
            return Long.compare(time1, time2);
        } else {
            return Long.compare(time2, time1);
        }

    }

    public String getSortType() {
        return sortType;
    }

    /**
     * Has no effect on compare until convertSortTypeIfAlbumDoesNotSupport is called again.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public String getSortOrder() {
        return sortOrder;

    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getAlbumType() {
        return albumType;
    }

    /**
     * Also an input to convertSortTypeIfAlbumDoesNotSupport, so call that method again after
     * changing the album type.
     */
    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    /**
     * Lets Common pick the effective sort type for the current album type. Call it after
     * setSortType and setAlbumType and before sorting.
     */
    public void convertSortTypeIfAlbumDoesNotSupport() {
        this.realSortType = Common.convertSortTypeIfAlbumDoesNotSupport(sortType, albumType);
    }

    public boolean isFolder_sort_only_name() {
        return folder_sort_only_name;
    }

    /**
     * Read by the create and time branches of compare, so set it before sorting rather than during
     * a sort.
     */
    public void setFolder_sort_only_name(boolean folder_sort_only_name) {
        this.folder_sort_only_name = folder_sort_only_name;
    }
}
