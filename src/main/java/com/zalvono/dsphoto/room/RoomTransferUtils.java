/*
 * Converts gallery items between their in-memory classes (ImageItem and the AlbumItem subclasses
 * Album, TagAlbum, Photo and Video) and the flat Room entity rows used for storage. On the way
 * out, transferToRoomImageItem turns an item into one entity: it stores the item kind as a numeric
 * type code and copies extra fields picked by instanceof. The list helpers either wrap that call
 * or build album-to-item link rows. On the way back, the stored type code and id decide which
 * subclass to create before fields are copied. setImageItemProperty instead fills an item the
 * caller already built. All methods are static and keep no state between calls.
 */
package com.zalvono.dsphoto.room;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.room.entity.AlbumWithImageItems;
import com.zalvono.dsphoto.room.entity.AlbumWithImageItemsOrder;
import com.zalvono.dsphoto.room.entity.SimpleImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static conversion methods; callers never need an instance.
 */
public class RoomTransferUtils {
    /**
     * Builds one link row per item, pairing the same albumId with each item id in input order. An
     * empty list gives an empty result, and a null list throws NullPointerException from the
     * for-each.
     */
    public static List<AlbumWithImageItems> transferToRoomAlbumWithImageItemsList(List<ImageItem> imageItemList, String albumId) {
        List<AlbumWithImageItems> items = new ArrayList<>();
        for(ImageItem imageItem : imageItemList) {
            items.add(new AlbumWithImageItems(albumId, imageItem.getId()));
        }

        return items;
    }

    /**
     * Builds the same album-id/item-id pairs as the method above, in input order, but as
     * AlbumWithImageItemsOrder rows.
     */
    public static List<AlbumWithImageItemsOrder> transferToRoomAlbumWithImageItemsOrderList(List<ImageItem> imageItemList, String albumId) {
        List<AlbumWithImageItemsOrder> items = new ArrayList<>();
        for(ImageItem imageItem : imageItemList) {
            items.add(new AlbumWithImageItemsOrder(albumId, imageItem.getId()));
        }

        return items;
    }

    /**
     * Every produced entity gets loaderId as its parent id, so one call should hold only items
     * loaded under the same parent. The result keeps the input order, one entity per item.
     */
    public static List<com.zalvono.dsphoto.room.entity.ImageItem> transferToRoomImageItemList(List<ImageItem> imageItemList, String loaderId) {
        List<com.zalvono.dsphoto.room.entity.ImageItem> items = new ArrayList<>();
        for(ImageItem imageItem : imageItemList) {
            items.add(transferToRoomImageItem(imageItem, loaderId));
        }

        return items;
    }

    /**
     * Flattens any item into a single entity shape. Common fields are always copied; album, photo
     * and video fields are copied only when the runtime class matches, and entity fields for other
     * kinds stay at their defaults.
     */
    public static com.zalvono.dsphoto.room.entity.ImageItem transferToRoomImageItem(ImageItem item, String loaderId) {
        // Type code rule: PHOTO becomes 1, VIDEO becomes 2, and every other item type stays 0. The
        // readers below treat 0 as an album, so an album item written here with 0 reads back as
        // Album or TagAlbum.
        int type = 0;
        switch (item.getItemType()) {
            case PHOTO:
                type = 1;
                break;
            case VIDEO:
                type = 2;
                break;
            default:
                break;
        }
        com.zalvono.dsphoto.room.entity.ImageItem roomItem = new com.zalvono.dsphoto.room.entity.ImageItem();
        roomItem.setType(type);
        // The loaderId passed in becomes the parent id, which transferToAlbum later restores with
        // getParentId.
        roomItem.setParentId(loaderId);

        roomItem.setId(item.getId());
        roomItem.setName(item.getName());
        roomItem.setTitle(item.getTitle());
        roomItem.setDesc(item.getDesc());
        roomItem.setDirty(item.isDirty());
        roomItem.setOriginalBasicItem(item.getOriginalBasicItem());
        roomItem.setPublicShareUrl(item.getPublicShareUrl());
        roomItem.setThumbStatus(item.getThumbStatus());
        roomItem.setOriginIP(item.getOriginIP());
        roomItem.setGpsInfo(item.getGpsInfo());
        roomItem.setThumbSmall(item.getThumbSmall());
        roomItem.setThumbMedium(item.getThumbMedium());
        roomItem.setThumbBig(item.getThumbBig());
        roomItem.setThumbLarge(item.getThumbLarge());
        roomItem.setThumbxLarge(item.getThumbxLarge());
        roomItem.setPublicShareUrl(item.getPublicShareUrl());
        roomItem.setFile_location(item.getFile_location());

        // These are separate ifs, not else-if, so an object matching more than one check gets each
        // group. A TagAlbum is built where an Album is expected elsewhere in this class, so tag
        // albums take this branch as well.
        if (item instanceof AlbumItem.Album) {
            AlbumItem.Album album = (AlbumItem.Album) item;
            roomItem.setMostRecent(album.isMostRecent());
            roomItem.setSharePath(album.getSharePath());
            roomItem.setPermissionType(album.getPermissionType());
            roomItem.setSmartAlbum(album.isSmartAlbum());
            roomItem.setCategoryType(album.getCategoryType());
            roomItem.setUploadable(album.isUploadable());
            roomItem.setManager(album.isManager());
            roomItem.setSig(album.getSig());
            roomItem.setThumbResId(album.getThumbResId());
            roomItem.setFullPath(album.getFullPath());
            roomItem.setSubAlbumCount(album.getSubAlbumCount());
            roomItem.setItemCount(album.getItemCount());
            roomItem.setLoadedPages(album.getLoadedPages());
            roomItem.setPublicShareStatus(album.getPublicShareStatus());
            roomItem.setPublicSharedAlbum(album.getIsPublicSharedAlbum());
            roomItem.setSharedAlbum(album.isSharedAlbum());
            roomItem.setTimeCreateTimeStamp(album.getTimeCreateTimeStamp());
        }

        // Photo and video both write the shared rating, time and size setters, so the entity
        // reuses those columns for either kind. Only photos carry resolution and EXIF data.
        if (item instanceof AlbumItem.Photo) {
            AlbumItem.Photo photo = (AlbumItem.Photo) item;
            roomItem.setResolutionX(photo.getResolutionX());
            roomItem.setResolutionY(photo.getResolutionY());
            roomItem.setRating(photo.getRating());
            roomItem.setTimeTaken(photo.getTimeTaken());
            roomItem.setTimeCreate(photo.getTimeCreate());
            roomItem.setTimeTakenTimeStamp(photo.getTimeTakenTimeStamp());
            roomItem.setTimeCreateTimeStamp(photo.getTimeCreateTimeStamp());
            roomItem.setSize(photo.getSize());
            roomItem.setPhotoExif(photo.getPhotoExifInfo());
        }

        // Only videos carry URL, duration, quality, codec and link. They are written here and read
        // back only by setImageItemProperty, because the simple-row reader copies just the
        // duration.
        if (item instanceof AlbumItem.Video) {
            AlbumItem.Video video = (AlbumItem.Video) item;
            roomItem.setRating(video.getRating());
            roomItem.setTimeTaken(video.getTimeTaken());
            roomItem.setTimeCreate(video.getTimeCreate());
            roomItem.setTimeTakenTimeStamp(video.getTimeTakenTimeStamp());
            roomItem.setTimeCreateTimeStamp(video.getTimeCreateTimeStamp());
            roomItem.setSize(video.getSize());
            roomItem.setVideoUrl(video.getVideoUrl());
            roomItem.setDuration(video.getDuration());
            roomItem.setVideoQuality(video.getVideoQuality());
            roomItem.setVideoCodec(video.getVideoCodec());
            roomItem.setVideoLink(video.getVideoLink());
        }

        return roomItem;
    }

    /**
     * Copies a stored entity onto an item the caller already created, so the item's class is never
     * changed. The caller must choose a subclass that fits roomItem's type code, or the
     * kind-specific fields are silently skipped. The parent id is not copied here, unlike
     * transferToAlbum.
     */
    public static void setImageItemProperty(ImageItem item, com.zalvono.dsphoto.room.entity.ImageItem roomItem) {
        item.setId(roomItem.getId());
        item.setName(roomItem.getName());
        item.setTitle(roomItem.getTitle());
        item.setDesc(roomItem.getDesc());
        item.setDirty(roomItem.isDirty());
        item.setOriginalBasicItem(roomItem.getOriginalBasicItem());
        item.setPublicShareUrl(roomItem.getPublicShareUrl());
        item.setThumbStatus(roomItem.getThumbStatus());
        item.setOriginIP(roomItem.getOriginIP());
        item.setGpsInfo(roomItem.getGpsInfo());
        item.setThumbSmall(roomItem.getThumbSmall());
        item.setThumbMedium(roomItem.getThumbMedium());
        item.setThumbBig(roomItem.getThumbBig());
        item.setThumbLarge(roomItem.getThumbLarge());
        item.setThumbxLarge(roomItem.getThumbxLarge());
        // set isSimple false directly , as this entity is not a simple pure data.
        item.setSimple(false);
        // File location is copied after the simple flag, but both are plain setters, so order does
        // not matter here.
        item.setFile_location(roomItem.getFile_location());

        // Album fields are copied for any Album instance, TagAlbum included, whatever the entity's
        // type code says.
        if (item instanceof AlbumItem.Album) {
            AlbumItem.Album album = (AlbumItem.Album) item;
            album.setIsMostRecent(roomItem.isMostRecent());
            album.setSharePath(roomItem.getSharePath());
            album.setPermissionType(roomItem.getPermissionType());
            album.setIsSmartAlbum(roomItem.isSmartAlbum());
            album.setCategoryType(roomItem.getCategoryType());
            album.setUploadable(roomItem.isUploadable());
            album.setIsManager(roomItem.isManager());
            album.setSig(roomItem.getSig());
            album.setThumbResId(roomItem.getThumbResId());
            album.setFullPath(roomItem.getFullPath());
            album.setSubAlbumCount(roomItem.getSubAlbumCount());
            album.setItemCount(roomItem.getItemCount());
            album.setLoadedPages(roomItem.getLoadedPages());
            album.setPublicShareStatus(roomItem.getPublicShareStatus());
            album.setIsPublicSharedAlbum(roomItem.isPublicSharedAlbum());
            album.setIsSharedAlbum(roomItem.isSharedAlbum());
            album.setTimeCreateTimeStamp(roomItem.getTimeCreateTimeStamp());
        }

        // Reads photo fields back from the shared columns, the reverse of the writes in
        // transferToRoomImageItem, including the EXIF info.
        if (item instanceof AlbumItem.Photo) {
            AlbumItem.Photo photo = (AlbumItem.Photo) item;
            photo.setResolutionX(roomItem.getResolutionX());
            photo.setResolutionY(roomItem.getResolutionY());
            photo.setRating(roomItem.getRating());
            photo.setTimeTaken(roomItem.getTimeTaken());
            photo.setTimeCreate(roomItem.getTimeCreate());
            photo.setTimeTakenTimeStamp(roomItem.getTimeTakenTimeStamp());
            photo.setTimeCreateTimeStamp(roomItem.getTimeCreateTimeStamp());
            photo.setSize(roomItem.getSize());
            photo.setPhotoExifInfo(roomItem.getPhotoExif());
        }

        if (item instanceof AlbumItem.Video) {
            AlbumItem.Video video = (AlbumItem.Video) item;
            video.setRating(roomItem.getRating());
            video.setTimeTaken(roomItem.getTimeTaken());
            video.setTimeCreate(roomItem.getTimeCreate());
            video.setTimeTakenTimeStamp(roomItem.getTimeTakenTimeStamp());
            video.setTimeCreateTimeStamp(roomItem.getTimeCreateTimeStamp());
            video.setSize(roomItem.getSize());
            video.setVideoUrl(roomItem.getVideoUrl());
            video.setDuration(roomItem.getDuration());
            video.setVideoCodec(roomItem.getVideoCodec());
            video.setVideoQuality(roomItem.getVideoQuality());
            video.setVideoLink(roomItem.getVideoLink());
        }
    }

    /**
     * Rebuilds items from lighter SimpleImageItem rows, creating a new object per row in input
     * order. Fewer fields are copied than in setImageItemProperty: there is no original basic item
     * or file location, no photo resolution-independent EXIF, and for videos only duration among
     * the video-specific fields. Items are flagged simple to mark them as partial.
     */
    public static List<ImageItem> transferSimpleImageItemToImageItemList(List<SimpleImageItem> imageItemList) {
        List<ImageItem> items = new ArrayList<>();
        for (SimpleImageItem roomItem : imageItemList) {
            ImageItem item;
            // The stored type code picks the subclass: 1 gives Photo, 2 gives Video, and 0 or any
            // unknown code gives an album. For code 0 the id further decides the album kind.
            switch (roomItem.getType()) {
                case 0:
                    String id = roomItem.getId();
                    // The marker ids match ignoring case, but the "tag" prefix check is
                    // case-sensitive. For example, "[__geotag__]" gives TagAlbum("geo"), "tag42"
                    // gives TagAlbum("tag"), and "Tag42" falls through to a plain Album. A null id
                    // with code 0 throws NullPointerException here.
                    if (id.equalsIgnoreCase("[__PeopleTag__]")) {
                        item = new AlbumItem.TagAlbum("people");
                    } else if (id.equalsIgnoreCase("[__GeoTag__]")) {
                        item = new AlbumItem.TagAlbum("geo");
                    } else if (id.equalsIgnoreCase("[__DescTag__]")) {
                        item = new AlbumItem.TagAlbum("desc");
                    } else if (id.startsWith("tag")) {
                        item = new AlbumItem.TagAlbum("tag");
                    } else {
                        item = new AlbumItem.Album();
                    }
                    break;
                case 1:
                    item = new AlbumItem.Photo();
                    break;
                case 2:
                    item = new AlbumItem.Video();
                    break;
                // Unknown type codes fall back to a plain Album rather than being skipped, so
                // every input row yields exactly one output item.
                default:
                    item = new AlbumItem.Album();
                    break;
            }

            item.setId(roomItem.getId());
            item.setName(roomItem.getName());
            item.setTitle(roomItem.getTitle());
            item.setDesc(roomItem.getDesc());
            item.setDirty(roomItem.isDirty());
            item.setPublicShareUrl(roomItem.getPublicShareUrl());
            item.setThumbStatus(roomItem.getThumbStatus());
            item.setOriginIP(roomItem.getOriginIP());
            item.setGpsInfo(roomItem.getGpsInfo());
            item.setThumbSmall(roomItem.getThumbSmall());
            item.setThumbMedium(roomItem.getThumbMedium());
            item.setThumbBig(roomItem.getThumbBig());
            item.setThumbLarge(roomItem.getThumbLarge());
            item.setThumbxLarge(roomItem.getThumbxLarge());
            // Set to true here, whereas setImageItemProperty sets false for full entities. Callers
            // can use this flag to tell partial rows from complete ones.
            item.setSimple(true);

            // TagAlbums created above pass this check and receive the album fields too.
            if (item instanceof AlbumItem.Album) {
                AlbumItem.Album album = (AlbumItem.Album) item;
                album.setIsMostRecent(roomItem.isMostRecent());
                album.setSharePath(roomItem.getSharePath());
                album.setPermissionType(roomItem.getPermissionType());
                album.setIsSmartAlbum(roomItem.isSmartAlbum());
                album.setCategoryType(roomItem.getCategoryType());
                album.setUploadable(roomItem.isUploadable());
                album.setIsManager(roomItem.isManager());
                album.setSig(roomItem.getSig());
                album.setThumbResId(roomItem.getThumbResId());
                album.setFullPath(roomItem.getFullPath());
                album.setSubAlbumCount(roomItem.getSubAlbumCount());
                album.setItemCount(roomItem.getItemCount());
                album.setLoadedPages(roomItem.getLoadedPages());
                album.setPublicShareStatus(roomItem.getPublicShareStatus());
                album.setIsPublicSharedAlbum(roomItem.isPublicSharedAlbum());
                album.setIsSharedAlbum(roomItem.isSharedAlbum());
                album.setTimeCreateTimeStamp(roomItem.getTimeCreateTimeStamp());
            }

            if (item instanceof AlbumItem.Photo) {
                AlbumItem.Photo photo = (AlbumItem.Photo) item;
                photo.setResolutionX(roomItem.getResolutionX());
                photo.setResolutionY(roomItem.getResolutionY());
                photo.setRating(roomItem.getRating());
                photo.setTimeTaken(roomItem.getTimeTaken());
                photo.setTimeCreate(roomItem.getTimeCreate());
                photo.setTimeTakenTimeStamp(roomItem.getTimeTakenTimeStamp());
                photo.setTimeCreateTimeStamp(roomItem.getTimeCreateTimeStamp());
                photo.setSize(roomItem.getSize());
            }

            // Only duration is restored for videos; URL, codec, quality and link stay unset on
            // simple items.
            if (item instanceof AlbumItem.Video) {
                AlbumItem.Video video = (AlbumItem.Video) item;
                video.setRating(roomItem.getRating());
                video.setTimeTaken(roomItem.getTimeTaken());
                video.setTimeCreate(roomItem.getTimeCreate());
                video.setTimeTakenTimeStamp(roomItem.getTimeTakenTimeStamp());
                video.setTimeCreateTimeStamp(roomItem.getTimeCreateTimeStamp());
                video.setSize(roomItem.getSize());
                video.setDuration(roomItem.getDuration());
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Returns null for a null entity or any type code other than 0, so photo and video rows never
     * become albums here. The id-to-subclass choice matches the code-0 branch of
     * transferSimpleImageItemToImageItemList, and a null id throws NullPointerException.
     */
    public static AlbumItem.Album transferToAlbum(com.zalvono.dsphoto.room.entity.ImageItem roomItem) {
        if (roomItem == null) return null;
        if (roomItem.getType() != 0) return null;

        AlbumItem.Album album;
        String id = roomItem.getId();
        // Same rules as the simple-row reader: for example, "[__PeopleTag__]" in any case gives
        // TagAlbum("people"), an id starting with lowercase "tag" gives TagAlbum("tag"), and
        // anything else gives Album.
        if (id.equalsIgnoreCase("[__PeopleTag__]")) {
            album = new AlbumItem.TagAlbum("people");
        } else if (id.equalsIgnoreCase("[__GeoTag__]")) {
            album = new AlbumItem.TagAlbum("geo");
        } else if (id.equalsIgnoreCase("[__DescTag__]")) {
            album = new AlbumItem.TagAlbum("desc");
        } else if (id.startsWith("tag")) {
            album = new AlbumItem.TagAlbum("tag");
        } else {
            album = new AlbumItem.Album();
        }

        // Restores the parent id that transferToRoomImageItem stored from its loaderId argument.
        album.setParentId(roomItem.getParentId());
        album.setId(roomItem.getId());
        album.setName(roomItem.getName());
        album.setTitle(roomItem.getTitle());
        album.setDesc(roomItem.getDesc());
        album.setDirty(roomItem.isDirty());
        album.setOriginalBasicItem(roomItem.getOriginalBasicItem());
        album.setPublicShareUrl(roomItem.getPublicShareUrl());
        // Public share status and the shared flags come straight from the entity, and the same
        // values are written by transferToRoomImageItem's album branch.
        album.setPublicShareStatus(roomItem.getPublicShareStatus());
        album.setIsPublicSharedAlbum(roomItem.isPublicSharedAlbum());
        album.setIsSharedAlbum(roomItem.isSharedAlbum());
        album.setThumbStatus(roomItem.getThumbStatus());
        album.setOriginIP(roomItem.getOriginIP());
        album.setGpsInfo(roomItem.getGpsInfo());
        album.setThumbSmall(roomItem.getThumbSmall());
        album.setThumbMedium(roomItem.getThumbMedium());
        album.setThumbBig(roomItem.getThumbBig());
        album.setThumbLarge(roomItem.getThumbLarge());
        album.setThumbxLarge(roomItem.getThumbxLarge());
        album.setIsMostRecent(roomItem.isMostRecent());
        album.setSharePath(roomItem.getSharePath());
        album.setPermissionType(roomItem.getPermissionType());
        album.setIsSmartAlbum(roomItem.isSmartAlbum());
        album.setCategoryType(roomItem.getCategoryType());
        album.setUploadable(roomItem.isUploadable());
        album.setIsManager(roomItem.isManager());
        album.setSig(roomItem.getSig());
        // The stored thumbnail resource id is ignored, and every album read here gets the default
        // album drawable. setImageItemProperty, by contrast, copies roomItem's stored value.
        album.setThumbResId(R.drawable.default_album);
        album.setFullPath(roomItem.getFullPath());
        album.setSubAlbumCount(roomItem.getSubAlbumCount());
        album.setItemCount(roomItem.getItemCount());
        album.setLoadedPages(roomItem.getLoadedPages());
        // Only the creation timestamp is restored. Album entities carry no taken time or size from
        // the album branch of transferToRoomImageItem.
        album.setTimeCreateTimeStamp(roomItem.getTimeCreateTimeStamp());

        return album;
    }
}
