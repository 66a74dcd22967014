/*
 * Holds string names of database columns and tables, covering online and offline albums and
 * images, offline videos and recently browsed items. Because it extends BaseColumns, every
 * implementer also gets the _ID and _COUNT constants.
 */
package com.zalvono.dsphoto.database;

import android.provider.BaseColumns;

public interface DBConstants extends BaseColumns
{
	/**
	 * DBUtils.photoSortStr orders by this column when the sort key is "id".
	 */
	String DB_ID = "_ID";

	String DIR = "Dir";
	String REAL_ID = "RealID";
	String IN_ALBUM = "inAlbum";
	String IN_RB = "inRB";
	String CREATE_DATE = "CreateDate";
	
	String DIR_NAME = "DirName";
	String TITLE = "Title";
	String NAME = "Name";
	String DESCRIPTION = "Description";
	String TAKENDATE = "TakenDate";
	String LOCAL_NAME = "LocalPath";
	String SIZE = "Size";
	String RESOLUTION_X = "ResolutionX";
	String RESOLUTION_Y = "ResolutionY";
	String ROTATED = "Rotated";
	
	String THUMBNAIL_STATUS = "ThumbnailStatus";
	String THUMB_ID = "ThumbID";
	String LOCAL_PATH_LARGE = "LocalPathLarge";
	String LOCAL_PATH_MEDIUM = "LocalPathMedium";
	String LOCAL_PATH_SMALL = "LocalPathSmall";
	String LOCAL_PATH_BIG = "LocalPathBig";
	String LOCAL_PATH_XLARGE = "LocalPathXlarge";
	String SHARE_PATH = "SharePath";
	String ALLOW_COMMENT = "AllowComment";

	String PARENT_ID = "ParentID";
	
	// Video
	String DURATION = "duration";
	
	// Additional information
	String ADDITIONAL_ALBUM_SORTING_SORT_BY = "AdditionalAlbumSortingSortBy";
	/**
	 * Album sorting settings kept as extra columns: the sort key, the direction and whether a
	 * custom order is used.
	 */
	String ADDITIONAL_ALBUM_SORTING_SORT_DIRECTION = "AdditionalAlbumSortingSortDirection";
	String ADDITIONAL_ALBUM_SORTING_SORT_CUSTOMIZED = "AdditionalAlbumSortingSortCustomized";

	/**
	 * EXIF values of a photo; GPSLat and GPSLng hold its coordinates.
	 */
	String ADDITIONAL_PHOTO_EXIF_CAMERA = "Camera";
	String ADDITIONAL_PHOTO_EXIF_CAMERA_MODEL = "CameraModel";
	String ADDITIONAL_PHOTO_EXIF_EXPOSURE = "Exposure";
	String ADDITIONAL_PHOTO_EXIF_APERTURE = "Aperture";
	String ADDITIONAL_PHOTO_EXIF_ISO = "ISO";
	String ADDITIONAL_PHOTO_EXIF_GPS_LAT = "GPSLat";
	String ADDITIONAL_PHOTO_EXIF_GPS_LNG = "GPSLng";

	String VIDEO_URL = "videoUrl";
	String VIDEO_CODEC_CONTAINER = "video_codec_container";

	String ORIGIN_IP = "OriginIP";
	
	String JSON_STRING = "JSONString";

	/**
	 * Table names, as opposed to the column names above.
	 */
	String TABLE_NAME_ONLINE_ALBUMS = "OnlineAlbums";
	String TABLE_NAME_ONLINE_IMAGES = "OnlineImages";
	String TABLE_NAME_OFFLINE_IMAGES = "OfflineImages";
	String TABLE_NAME_RECENTLY_BROWSED = "RecebtlyBrowsed";
	String TABLE_NAME_OFFLINE_VIDEOS = "OfflineVideos";
	String TABLE_NAME_OFFLINE_ALBUMS = "OfflineAlbums";
}
