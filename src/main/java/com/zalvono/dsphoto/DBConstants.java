/*
 * Names of the SQLite tables and columns used to store offline images, offline albums and recently
 * browsed items, plus keys for photo EXIF data and album sorting. Extending BaseColumns also gives
 * implementers the standard _ID and _COUNT names. Each constant's value is the literal name placed
 * in SQL, so changing a value changes the table or column addressed, whatever the constant is
 * called.
 */
package com.zalvono.dsphoto;

import android.provider.BaseColumns;

/**
 * Interface for database constants
 */
public interface DBConstants extends BaseColumns {

	/**
	 * Spelled "_ID"; used alongside the BaseColumns names.
	 */
	String DB_ID = "_ID";

	// image columns
	String REAL_ID = "RealID";
	String NAME = "Name";
	String TITLE = "Title";
	String TAKENDATE = "TakenDate";
	String SIZE = "Size";
	String CREATE_DATE = "CreateDate";
	String RESOLUTION_X = "ResolutionX";
	String RESOLUTION_Y = "ResolutionY";
	String THUMBNAIL_STATUS = "ThumbnailStatus";
	String ROTATED = "Rotated";
	String DIR = "Dir";
	String ALLOW_COMMENT = "AllowComment";
	String DESCRIPTION = "Description";
	String JSON_STRING = "JSONString";
	String IN_RB = "inRB";
	String IN_ALBUM = "inAlbum";

	// album columns
	String PARENT_ID = "ParentID";
	String DIR_NAME = "DirName";
	String THUMB_ID = "ThumbID";
	String ORIGIN_IP = "OriginIP";
	String LOCAL_NAME = "LocalPath";
	String SHARE_PATH = "SharePath";
	String LOCAL_PATH_BIG = "LocalPathBig";
	String LOCAL_PATH_XLARGE = "LocalPathXlarge";
	String LOCAL_PATH_LARGE = "LocalPathLarge";
	String LOCAL_PATH_MEDIUM = "LocalPathMedium";
	String LOCAL_PATH_SMALL = "LocalPathSmall";

	/**
	 * Table names; the string values, not the constant names, are what the database sees.
	 */
	String TABLE_NAME_OFFLINE_IMAGES = "OfflineImages";
	String TABLE_NAME_OFFLINE_ALBUMS = "OfflineAlbums";
	String TABLE_NAME_RECENTLY_BROWSED = "RecebtlyBrowsed";

	/**
	 * EXIF fields: GPS position, exposure settings and camera make and model.
	 */
	String ADDITIONAL_PHOTO_EXIF_GPS_LAT = "GPSLat";
	String ADDITIONAL_PHOTO_EXIF_GPS_LNG = "GPSLng";

	String ADDITIONAL_PHOTO_EXIF_APERTURE = "Aperture";
	String ADDITIONAL_PHOTO_EXIF_EXPOSURE = "Exposure";
	String ADDITIONAL_PHOTO_EXIF_ISO = "ISO";

	String ADDITIONAL_PHOTO_EXIF_CAMERA = "Camera";
	String ADDITIONAL_PHOTO_EXIF_CAMERA_MODEL = "CameraModel";

	/**
	 * Per-album sorting choices: sort field, direction and a customized flag.
	 */
	String ADDITIONAL_ALBUM_SORTING_SORT_BY = "AdditionalAlbumSortingSortBy";
	String ADDITIONAL_ALBUM_SORTING_SORT_DIRECTION = "AdditionalAlbumSortingSortDirection";
	String ADDITIONAL_ALBUM_SORTING_SORT_CUSTOMIZED = "AdditionalAlbumSortingSortCustomized";
}
