/*
 * Shared static helpers and constants for the photo client. It holds the server URL templates, the
 * request, bundle and preference keys, the storage paths, the intent actions, and enums for
 * connection results, media, sorting and slideshows. Its methods read the default
 * SharedPreferences to resolve playback and thumbnail quality, sort settings, slideshow timing and
 * login flags, and to sort files into image or video by extension, URI text or decoded bounds.
 * FragmentToAlbumType turns album fragments into AlbumType codes, which then decide database
 * saving and which sort types are allowed. Mutable static state (supportMap, isGoogleTV,
 * gThumbSmallWidth, gThumbLargeWidth and a decode counter) is shared process-wide.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;
import com.zalvono.Util;
import com.zalvono.dsphoto.albumfragments.AbsAlbumFragment;
import com.zalvono.dsphoto.albumfragments.AlbumListFragment;
import com.zalvono.dsphoto.albumfragments.CategoryAlbumListFragment;
import com.zalvono.dsphoto.albumfragments.OfflineAlbumFragment;
import com.zalvono.dsphoto.albumfragments.OfflineAlbumListFragment;
import com.zalvono.dsphoto.albumfragments.PickSingleItemFragment;
import com.zalvono.dsphoto.albumfragments.RealAlbumFragment;
import com.zalvono.dsphoto.albumfragments.SearchResultFragment;
import com.zalvono.dsphoto.albumfragments.SharedLinkAlbumFragment;
import com.zalvono.dsphoto.albumfragments.SharedLinkAlbumListFragment;
import com.zalvono.dsphoto.albumfragments.SmartAlbumFragment;
import com.zalvono.dsphoto.albumfragments.SmartAlbumListFragment;
import com.zalvono.dsphoto.albumfragments.TagAlbumFragment;
import com.zalvono.dsphoto.albumfragments.TagAlbumListFragment;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.vos.OfflineBasicItem;
import com.zalvono.sylib.util.DeviceUtil;
import com.zalvono.sylib.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 * Every member is static, and the class is used only as a namespace; nothing here creates an
 * instance.
 */
public class Common {

	/**
	 * Compares the full physical screen size with the size left to the app; any gap in width or
	 * height counts as on-screen system keys. Example: real 1080x2340 against usable 1080x2214
	 * gives true, while equal metrics give false.
	 */
	public static boolean hasSoftKeys(WindowManager windowManager) {
		final Display d = windowManager.getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		// getRealMetrics includes the area taken by system decorations, and getMetrics leaves it
		// out; the method depends on that difference.
		d.getRealMetrics(realDisplayMetrics);
		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);
		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		return ((realWidth - displayWidth) > 0) || ((realHeight - displayHeight) > 0);
	}

	/**
	 * Looks up the platform's navigation bar height dimension by name at runtime. getIdentifier
	 * returns 0 when the resource is absent, and the method then returns 0. The value is the
	 * resource size whether or not a bar is actually shown.
	 */
	public static int getNavigationBarOffset(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (id > 0) {
			return resources.getDimensionPixelSize(id);
		}
		return 0;
	}

	/**
	 * Bracketed marker titles that are marked non-translatable, so any code matching on them must
	 * use these exact strings in every locale.
	 */
	public static final String GEO_TAG_ALBUM_TITLE = "[__GeoTag__]"; // non-translatable
	public static final String DESC_TAG_ALBUM_TITLE = "[__DescTag__]"; // non-translatable
	public static final String PEOPLE_TAG_ALBUM_TITLE = "[__PeopleTag__]"; // non-translatable
	public static final String MOST_RECENT_PHOTOS_TITLE = "[__MostRecentPhotos__]"; // non-translatable
	public static final String MOST_RECENT_VIDEOS_TITLE = "[__MostRecentVideos__]"; // non-translatable
	public static final String COLLECTION_ALBUMS_TITLE = "[__CollectionAlbums__]"; // non-translatable
	public static final String TOP_LEVEL_ALBUM_TITLE = "[__TopLevelAlbums__]"; // non-translatable
	public static final String SHARED_ALBUMS_TITLE = "[__SharedAlbums__]"; // non-translatable
	public static final String SMART_ALBUMS_TITLE = "[__SmartAlbums__]"; // non-translatable
	public static final String SEARCH_ALBUM_TITLE = "[__SearchResult__]"; // non-translatable
	public static final String OFFLINE_ALBUMS_TITLE = "[__OfflineAlbums__]"; // non-translatable

	public static final String SINGLE_SHARE_ALBUM_ID = "sharedalbum_single";

	/**
	 * Error code strings kept untranslated, so comparisons against them do not depend on the
	 * device language.
	 */
	public static final String ERROR_NOT_LOGIN = "error_not_login"; // non-translatable
	public static final String ERROR_BAD_PARAMETER = "error_bad_parameter"; // non-translatable
	public static final String ERROR_DUPLICATED_ALBUM_NAME = "error_duplicated_album_name"; // non-translatable

	public static final int ORIENTATION_MODE_PORTRAIT = 0;
	public static final int ORIENTATION_MODE_LANDSCAPE = 1;

	public static final int LAYOUT_MODE_NORMAL = 0;
	public static final int LAYOUT_MODE_VIDEO = 1;
	public static final int LAYOUT_MODE_LISTALBUM = 2;
	public static final int LAYOUT_MODE_BORDER = 3;

	public static final String APP_CLIENT = "android_app";
	public static final String DSM_VERSION = "6.0";

	/**
	 * Cast receiver application id: the app's own receiver can't be had, so the cast library's
	 * default media receiver stands in for it.
	 */
	public static final String CAST_APP_ID = com.google.android.gms.cast.CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;

	public static final String CAST_APP_ID_TEST = "YOUR_CAST_APP_ID_TEST";

	/**
	 * Cast receiver application id for videos
	 */
	public static final String CAST_VIDEO_APP_ID = "YOUR_CAST_VIDEO_APP_ID";

	public static final String KEY_CACHE_CLEAR = "cache_clear"; // non-translatable
	public static final String KEY_CACHE_SPACE_LIMIT = "cache_space_limit"; // non-translatable
	public static final String KEY_PLAY_QUALITY = "play_quality"; // non-translatable
	public static final String KEY_THUMBNAIL_QUALITY = "thumbnail_quality"; // non-translatable
	public static final String KEY_DOWNLOAD_QUALITY = "download_quality"; // non-translatable
	public static final String KEY_SHARE_QUALITY = "share_quality"; // non-translatable
	/**
	 * Cache limit options kept as strings; callers must parse them before numeric use, and the
	 * first option is "0".
	 */
	public static final String[] CACHE_SPACE_LIMIT = { "0", "100", "250", "500", "1000" };
	public static final int QUALITY_FIRST_LIMIT = 1500000;
	public static final int QUALITY_SECOND_LIMIT = 2500000;
	public static final String KEY_LARGE_THUMB = "largeThumb"; // non-translatable
	public static final String KEY_XLARGE_THUMB = "xLargeThumb"; // non-translatable
	public static final String KEY_BIG_THUMB = "bigThumb"; // non-translatable
	public static final String KEY_BIGCOVER = "bigCover"; // non-translatable
	public static final String KEY_COVER = "cover"; // non-translatable
	public static final int MAX_LOADING_THREAD = 6;

	/**
	 * URL of Synology WebAPI
	 */
	public static final String URL_ROOT = "%s/photo/mApp"; // non-translatable

	/**
	 * The pingpong path sits outside URL_ROOT but still takes the base address as its first %s.
	 */
	public static final String URL_PINGPONG = "%s/webman/pingpong.php"; // non-translatable
	public static final String URL_LOGIN = URL_ROOT + "/ajax/login.php"; // non-translatable
	public static final String URL_ALBUM_LIST = URL_ROOT + "/get_root_album_list.php?albumsPerLoad=%d&page=%d&client=%s"; // non-translatable
	/**
	 * Spells out the URL_ROOT prefix literally instead of concatenating it; the argument order is
	 * base, dir, page, client.
	 */
	public static final String URL_ALBUM_CONTENT = "%s/photo/mApp/get_album_content.php?dir=%s&page=%d&client=%s"; // non-translatable
	public static final String URL_DELETE_ITEMS = URL_ROOT + "/delete_action.php?action=delete_items"; // non-translatable
	public static final String URL_DELETE_ALBUMS = URL_ROOT + "/delete_action.php?action=delete_albums"; // non-translatable
	/**
	 * Has no format slot, so the caller must prepend the base address itself.
	 */
	public static final String URL_PHOTO_ONE = "/photo/photo_one.php"; // non-translatable
	public static final String URL_DELETE_ONE = URL_ROOT + "/delete_action.php?action=delete_one_item"; // non-translatable
	/**
	 * The search text fills the first query %s after the base, so it must already be URL-encoded
	 * by the caller.
	 */
	public static final String URL_SEARCH = URL_ROOT + "/ajax/search.php?search=%s&page=%d&option_name=on&option_title=on&option_desc=on&client=%s"; // non-translatable
	public static final String URL_CREATE_ALBUM = URL_ROOT + "/ajax/uploader.php?action=album_create"; // non-translatable
	public static final String URL_UPLOAD = URL_ROOT + "/ajax/uploader.php?action=photo_upload"; // non-translatable
	public static final String URL_ADD_COMMENT = URL_ROOT + "/ajax/property_editor.php?action=post_comment"; // non-translatable
	public static final String URL_LOGOUT = URL_ROOT + "/ajax/login.php?action=logout"; // non-translatable
	/**
	 * filePath takes a string and itemType a %d integer; the GPSInfo=1 flag is fixed in this
	 * variant, and userComments=1 in the next.
	 */
	public static final String URL_PHOTO_INFO_WITH_MAP = URL_ROOT + "/get_photo_info.php?filePath=%s&itemType=%d&GPSInfo=1"; // non-translatable
	public static final String URL_PHOTO_INFO_WITH_COMMENT = URL_ROOT + "/get_photo_info.php?filePath=%s&itemType=%d&userComments=1"; // non-translatable
	public static final String URL_ALBUM_GPS_INFO = URL_ROOT + "/get_album_gps_list.php?dir=%s&page=%d&photosPerLoad=%d&client=%s"; // non-translatable
	public static final String URL_EDIT_PROPERTY = URL_ROOT + "/ajax/property_editor.php?action=edit_property"; // non-translatable
	public static final String URL_ALBUM_MOST_RECENT = URL_ROOT + "/get_most_recent_list.php?source=%s&page=%d&client=%s"; // non-translatable
	public static final String URL_UPLOAD_ALBUMS = URL_ROOT + "/get_upload_album_list.php"; // non-translatable
	public static final String URL_SERVER_IMAGE = "/photo/mApp/img/"; // non-translatable

	/**
	 * Standard web ports for HTTPS and HTTP; the admin port below is a long, not an int.
	 */
	public static final int defaultHttpsPort = 443;
	public static final int defaultHttpPort = 80;
	public static final long ADMIN_HTTP_PORT = 5000;
	public static final String EXCEPTION_MESSAGE_NETWORK_UNREACHABLE = "Network unreachable"; // non-translatable

	/**
	 * Literal text of an empty JSON array, for comparing against raw response bodies.
	 */
	public static final String SERVER_RETURNED_EMPTY = "[]"; // non-translatable
	public static final String SERVER_RETURN_SUCCESS_KEY = "success"; // non-translatable

	public static final String ACCOUNT_GUEST = "guest";

	public static final String PREFERENCE_NAME = "LOGIN_PREFERENCE";

	/**
	 * Writable global Boolean shared across the process, defaulting to true; being boxed, it can
	 * also be set to null.
	 */
	public static Boolean supportMap = true;

	/**
	 * Writable global flag shared across the process, defaulting to false.
	 */
	public static Boolean isGoogleTV = false;

	public static final int PROGRESS_BAR_MAX = 100;
	public static final String KEY_PATH = "path"; // non-translatable
	public static final String KEY_URI = "uri";
	public static final String KEY_NAME = "name"; // non-translatable
	public static final String KEY_COMMENT = "comment"; // non-translatable
	public static final String KEY_TIME_CREATE = "timecreate"; // non-translatable
	public static final String KEY_TIME_TAKEN = "timetaken"; // non-translatable
	public static final String KEY_WIDTH = "width"; // non-translatable
	public static final String KEY_HEIGHT = "height"; // non-translatable
	public static final String KEY_SRC = "src"; // non-translatable
	public static final String KEY_ALBUM = "album"; // non-translatable
	public static final String KEY_FILE = "file"; // non-translatable
	public static final String KEY_DIR = "dir"; // non-translatable
	public static final String KEY_MOST_RECENT = "mostRecent"; // non-translatable
	public static final String KEY_PAGE_NUM = "page"; // non-translatable
	public static final String KEY_VIDEO = "video"; // non-translatable
	public static final String KEY_VIDEOS = "videos"; // non-translatable
	public static final String KEY_ITEM_COUNT = "itemCount"; // non-translatable
	public static final String KEY_ALBUM_COUNT = "albumCount"; // non-translatable
	public static final String KEY_VIDEO_COUNT = "videoCount"; // non-translatable
	public static final String KEY_MESSAGE_ERR = "err"; // non-translatable
	public static final String KEY_ARRAY_ITEMS = "items"; // non-translatable
	public static final String KEY_ARRAY_ALBUMLIST = "albums"; // non-translatable
	public static final String KEY_TOTAL_ITEM_COUNT = "photos"; // non-translatable
	public static final String KEY_PACKAGE_VERSION = "packageVersion";
	public static final String KEY_PACKAGE_BUILD = "build";
	public static final String KEY_SUB_ALBUM_COUNT = "subAlbumCount"; // non-translatable
	public static final String KEY_GPS_INFO = "GPSInfo"; // non-translatable
	public static final String KEY_LATITUDE = "lat"; // non-translatable
	public static final String KEY_LONGITUDE = "lng"; // non-translatable
	public static final String KEY_DESC = "desc"; // non-translatable
	public static final String KEY_IS_SHARE_link = "is_share_link"; // non-translatable
	public static final String KEY_LAYER_NUM = "layer"; // non-translatable
	public static final String KEY_ALBUM_MAP = "albumMapKey"; // non-translatable
	public static final String KEY_ALBUM_PERMISSION = "album_permission"; // non-translatable
	public static final String KEY_ALBUM_PASSWORD = "album_password"; // non-translatable
	public static final String KEY_ALBUM_PERMISSION_TYPE = "albumPermission"; // non-translatable
	public static final String KEY_PERMISSION_TYPE = "permissionType"; // non-translatable
	public static final String KEY_OFFLINE_MODE = "offline_mode"; // non-translatable
	public static final String KEY_MAIL = "mail"; // non-translatable
	public static final String KEY_LOGIN = "login"; // non-translatable
	public static final String KEY_ID = "id";
	public static final String KEY_ID_LIST = "id_list";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_TYPE = "type";
	public static final String KEY_IS_PUBLIC = "isPublic";
	public static final String KEY_SORTTYPE = "sort_type";
	public static final String KEY_TYPEISSET = "sort_type_isset";
	public static final String KEY_SORTORDER = "sort_order";
	/**
	 * Format fragment appended to a query string that already has '?'. Example:
	 * String.format(SORT_POSTFIX, SortType.NAME, SortOrder.ASC) gives
	 * "&sort_type=name&sort_order=asc".
	 */
	public static final String SORT_POSTFIX = "&sort_type=%s&sort_order=%s";
	public static final String KEY_POSITION = "position";
	public static final String KEY_IMAGE_ITEM = "imageItem";
	public static final String KEY_ALBUM_LIST = "album_list";
	public static final String KEY_PHOTO_LIST = "photo_list";
	public static final String KEY_VIDEO_LIST = "video_list";
	public static final String KEY_TAG_IMAGE_ITEM_LIST = "tag_image_item_list";
	public static final String KEY_TAG_IMAGE_ITEM_LIST_LENGTH = "tag_image_item_list_length";
	public static final String KEY_ALL_TAG_LIST = "key_all_tag_list";
	public static final String KEY_DISCONNECT = "disconnect";
	public static final String KEY_FROM_LOGOUT = "from_logout";
	public static final String KEY_FIRST_STAY_LOGIN = "first_stay_login";
	public static final String KEY_IS_LOGIN = "is_login";
	/**
	 * Both postfixes begin with '&', so they may only be added after a URL that already carries a
	 * query part.
	 */
	public static final String MOST_RECENT_POSTFIX = "&mostRecent=TRUE";
	public static final String REFRESH_POSTFIX = "&refresh=1";
	public static final String KEY_HTTPS = "https";
	public static final String KEY_FRAGMENT_ARGUMENTS = "fragmentArguments";
	public static final String KEY_ACTION = "action";
	public static final String KEY_TAG_ID = "tagId";
	public static final String KEY_TAG_NAME = "tag_name";
	public static final String KEY_TAG_TYPE = "tag_type";
	public static final String KEY_REQUEST_CODE = "requestCode";
	public static final String KEY_SHOW_TITLE = "showTitle";
	public static final String KEY_ENABLE_LOAD_MORE = "enable_load_more";
	public static final String KEY_PARENT_DIR_PATH = "parent_dir_path";
	public static final String KEY_DATE = "date";
	public static final String KEY_FILE_PATH = "filePath";
	public static final String KEY_ITEM_TYPE = "itemType";
	public static final String KEY_DIR_NAME = "dirName";
	public static final String KEY_IS_MOVE_MODE = "is_move_mode";
	public static final String KEY_LAST_VIEW_TIME = "last_view_time";
	public static final String KEY_UPLOAD_ITEMS = "uploadItems";
	public static final String KEY_UPLOAD_COMPLETED = "uploadCompleted";
	public static final String KEY_UPLOADED_BYTES_LIST = "uploadedBytesList";
	public static final String KEY_UPLOAD_LAST_ITEM = "is_last_item";

	public static final String PARENT_CAN_PUBLIC_SHARE = "parent_can_public_share";
	public static final String KEY_IS_MANAGER = "is_manager";
	public static final String KEY_PASSWD = "passwd";
	public static final String KEY_SLIDESHOW_ORDER = "display_order";
	public static final String KEY_SLIDESHOW_INTERVAL = "slide_show_interval";
	public static final String KEY_SLIDE_SHOW = "slide";
	public static final String KEY_IS_ALLOWORIG = "allow_orig";
	public static final String KEY_RECENT_UPLOADS = "key_recent_uploads";
	public static final String KEY_RECORDDEL = "record_delete";
	public static final String KEY_IS_SEARCHABLED = "isSearchEnabled";
	public static final String KEY_ALBUM_PUBLIC = "album_public";
	public static final String KEY_IS_HISTORY = "isHistory";
	public static final String KEY_UPLOADABLE = "uploadable";
	public static final String KEY_UPLOAD_KEEY_ORIGINAL_NAME = "upload_keep_original_name";
	public static final String KEY_UPLOAD_BASE_NAME = "upload_base_name";
	public static final String KEY_UPLOAD_CLIENT = "upload_client";
	public static final String KEY_UPLOAD_FILE_EXT = "upload_file_ext";
	public static final String KEY_UPLOAD_FILE_TYPE = "upload_file_type";
	public static final String KEY_IS_GUEST_LOGIN = "isGuestLogin";
	public static final String KEY_IS_ADMIN = "isAdmin";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_TITLE = "title";
	public static final String KEY_IS_SMART_ALBUM = "isSmartAlbum";

	/**
	 * JSON array text naming the default video format list; it must stay valid JSON for any parser
	 * that reads it.
	 */
	public static final String DEFAULT_VIDEO_FORMAT = "[[\"*\",0,0,1280,720,0,[]]]"; // non-translatable

	public static final String KEY_VIDEO_FROMATS = "video_formats";
	public static final String KEY_BITRATE = "bitrate";
	public static final String KEY_RESOLUTION_X = "resolutionx";
	public static final String KEY_RESOLUTION_Y = "resolutiony";
	public static final String KEY_CODEC = "codec";

	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_IP = "ip";

	public static final String KEY_PHP_SESSION_ID = "PHPSESSID";

	public static final String KEY_PATH_SOURCE = "source_path"; // non-translatable

	public static final String KEY_DS_VERSION = "version";
	public static final String KEY_DS_IP = "ds_ip";

	/*
	 * Slide show interval time
	 */
	public static final String[] SLIDESHOW_TIME_INTERVAL = { "2", "3", "5", "10", "20", "30", "60" };
	/**
	 * Evaluated once when the class loads, so the external storage path is fixed for the life of
	 * the process.
	 */
	public static final String STORAGE_NAME = Environment.getExternalStorageDirectory().toString();

	/**
	 * The other download paths are built from this folder; writeFile creates it on demand.
	 */
	public static final String PATH_DOWNLOADED_PHOTO = STORAGE_NAME + "/DSphoto/"; // non-translatable

	/**
	 * Nested inside PATH_DOWNLOADED_PHOTO, so the two paths move together if the base changes.
	 */
	public static final String PATH_UPLOAD_PHOTO_CACHE = PATH_DOWNLOADED_PHOTO + "/cache/"; // non-translatable

	public static final String NOMEDIA_FILE_NAME = ".nomedia"; // non-translatable

	public static final String FILE_EXTENSION_JPG = ".jpg"; // non-translatable
	public static final String FILE_EXTENSION_MP4 = ".mp4"; // non-translatable

	/**
	 * Page size for album list requests; it fills the albumsPerLoad %d of URL_ALBUM_LIST.
	 */
	public static final int MAX_ALBUMS_PER_LOAD = 120;

	/**
	 * Retry delays in milliseconds: the first is 5,000 (5 s) and the ceiling is 120,000 (2 min).
	 */
	public static final int RETRY_DELAY_START = 5 * 1000;
	public static final int RETRY_DELAY_MAX = 120 * 1000;

	/**
	 * The same eight characters that the regex in checkNewAlbumName rejects and that
	 * getInvalidAlbumNameMessage shows to the user; all three must be kept in step.
	 */
	public static final String INVALID_ALBUM_NAME_CHARACTERS = "\\/:*?<>|"; // non-translatable
	/**
	 * Used as a whole two-character prefix by startsWith in checkNewAlbumName, not as a set of
	 * separate characters.
	 */
	public static final String INVALID_ALBUM_NAME_START = "._"; // non-translatable
	public static final String SYNC_ACCOUNT_TYPE = "com.google"; // non-translatable

	/**
	 * The trailing l makes the last factor a long, so the product is computed in long. 2*1024*1024
	 * = 2,097,152 still fits in an int, and multiplying by 1024L gives 2,147,483,648. An all-int
	 * product would overflow to -2,147,483,648.
	 */
	public static final long UPLOAD_SIZE_LIMIT_SMALL = 2 * 1024 * 1024 * 1024l; // 2G
	/**
	 * The same long promotion applies here: 33,554,432 * 1024L = 34,359,738,368 bytes.
	 */
	public static final long UPLOAD_SIZE_LIMIT_LARGE = 32 * 1024 * 1024 * 1024l; // 32G

	public static final int MAX_ALBUM_HAS_PERMISSION_LAYER = 2;

	public static final String TYPE_MOST_RECENT_PHOTO = "photo"; // non-translatable
	public static final String TYPE_MOST_RECENT_VIDEO = "video"; // non-translatable

	/**
	 * Privilege codes 0 to 2, with -1 as the default value outside that range.
	 */
	public static final int PRIVILEGE_PUBLIC = 0;
	public static final int PRIVILEGE_PRIVATE = 1;
	public static final int PRIVILEGE_PASSWORD = 2;
	public static final int PRIVILEGE_DEFAULT = -1;

	public static final LatLng GPS_LOCATION_SYNOLOGY_TAIWAN = new LatLng(25.050433, 121.518648999999980);

	/**
	 * Custom intent action names; intent matching compares these strings exactly, so renaming one
	 * breaks every component keyed to the old value.
	 */
	public static final String ACTION_LOGIN = "com.zalvono.cat.dsphoto.LOGIN"; // non-translatable

	public static final String ACTION_LOGIN_FOR_UPLOAD = "com.zalvono.cat.dsphoto.LOGIN_FOR_UPLOAD"; // non-translatable

	public static final String ACTION_ALBUM_GPS_GROUP = "com.zalvono.cat.dsphoto.ALBUM_GPS_GROUP"; // non-translatable

	public static final String ACTION_UPLOAD = "com.zalvono.cat.dsphoto.UPLOAD"; // non-translatable

	public static final String ACTION_ALBUM_LIST_VIEW = "com.zalvono.cat.dsphoto.ALBUM_LIST_VIEW"; // non-translatable
	public static final String ACTION_CATEGORY_ALBUM_LIST_VIEW = "com.zalvono.cat.dsphoto.CATEGORY_ALBUM_LIST_VIEW"; // non-translatable

	public static final String ACTION_ALBUM_VIEW = "com.zalvono.cat.dsphoto.ALBUM_VIEW"; // non-translatable

	public static final String ACTION_PHOTO_VIEW = "com.zalvono.cat.dsphoto.PHOTO_VIEW"; // non-translatable

	public static final String ACTION_PHOTO_SEARCH_RESULT = "com.zalvono.cat.dsphoto.PHOTO_SEARCH_RESULT"; // non-translatable

	public static final String ACTION_ALBUM_MOST_RECENT = "com.zalvono.cat.dsphoto.ALBUM_MOST_RECENT"; // non-translatable

	public static final String ACTION_PHOTO_MOST_RECENT = "com.zalvono.cat.dsphoto.PHOTO_MOST_RECENT"; // non-translatable

	public static final String ACTION_SHARE_LINK_ALBUM_VIEW = "com.zalvono.cat.dsphoto.SHARE_LINK_ALBUM_VIEW"; // non-translatable

	public static final String ACTION_SMART_ALBUM_VIEW = "com.zalvono.cat.dsphoto.SMART_ALBUM_VIEW"; // non-translatable

	public static final String ACTION_TAG_ALBUM_LIST_VIEW = "com.zalvono.cat.dsphoto.TAG_ALBUM_LIST_VIEW"; // non-translatable

	public static final String ACTION_TAG_ALBUM_VIEW = "com.zalvono.cat.dsphoto.TAG_ALBUM_VIEW"; // non-translatable

	public static final String ACTION_OFFLINE_ALBUM_VIEW = "com.zalvono.cat.dsphoto.OFFLINE_ALBUM_VIEW"; // non-translatable

	/**
	 * Menu item ids start at 2; new ids must not collide with these.
	 */
	public static final int MENU_REFRESH = 2;
	public static final int MENU_DELETE_ALL_HISTORY = 3;
	public static final int MENU_STANDARD_MODE = 4;
	public static final int MENU_SATELLITE_MODE = 5;

	public static final String DATE_NO_TIME = "1970-01-01 00:00:00"; // non-translatable

	/**
	 * Authority string for content URIs; a FileProvider resolves only URIs whose authority equals
	 * the one it declares.
	 */
	public static final String FILE_PROVIDER_AUTHORITY = "com.zalvono.dsphoto.fileprovider";

	public static final String KEY_SELECTED_INDEX = "selected_index";

	/**
	 * Byte-length threshold kept as a plain int.
	 */
	public static final int CONTENT_LENGTH_EMPTY_FILE = 200;

	/**
	 * Lowercase entries without dots, matched by getMediaTypeThroughExtentsion after the input is
	 * lowercased with Locale.US; a new entry added in upper case would never match.
	 */
	public static final String[] IMAGE_FORMAT_LIST = { "jpg", "jpeg", "jpe", "bmp", "gif", "png", "tiff", "tif", "arw", "srf",
			"sr2", "dcr", "k25", "kdc", "cr2", "crw", "nef", "mrw", "ptx", "pef", "raf", "3fr", "erf", "mef", "mos", "orf", "rw2",
			"dng", "x3f", "raw" };
	/**
	 * Not the same set as ALLOW_FILM_EXT. For example, "mts" passes isVideoSupported but makes
	 * getMediaTypeThroughExtentsion return null.
	 */
	public static final String[] VIDEO_FORMAT_LIST = { "asf", "wmv", "mpg", "mpeg", "mp4", "mov", "dat", "avi", "divx", "xvid",
			"flv", "m4v", "3gp", "3g2", "qt" };

	// file extension
	public static final String ALLOW_FILM_EXT[] = { "mpg", "mpeg", "avi", "wmv", "asf", "mov", "flv", "f4v", "3gp", "3g2", "mp4",
			"m4v", "qt", "divx", "xvid", "dat", "m2ts", "m2t", "mts" };

	public static final String KEY_SHARE_NAME = "shareName";

	public static final String KEY_SHARE_LINK = "share_link";

	/**
	 * Private preference key read and written only by isVerifyCertFingerprint and
	 * setVerifyCertFingerprint.
	 */
	private static final String PREFERENCE_VERIFY_CERT_FINGERPRINT = "verify_cert_fingerprint";

	public static final String KEY_SHARE_PATH = "share_path";

	public static final String KEY_REMOTE_PLAYER_USE_HTTP = "remote_player_use_http";

	public static final String KEY_REMOTE_PLAYER_HTTP_PORT = "remote_player_http_port";

	public static final String CATEGORY_TYPE_ALBUM = "album";

	public static final String CATEGORY_TYPE_SAMRT = "smart";

	public static final String CATEGORY_TYPE_TAG = "tag";

	public static final String TAG_TYPE_GEO = "geo";

	public static final String TAG_TYPE_DESC = "desc";

	public static final String TAG_TYPE_PEOPLE = "people";

	/**
	 * Mutable thumbnail widths shared process-wide, defaulting to 320 and 1280.
	 */
	public static int gThumbSmallWidth = 320;
	public static int gThumbLargeWidth = 1280;

	// decode counter used to trigger a periodic GC in getBitmapForFile
	private static int count = 0;

	/**
	 * Activity result code, kept well apart from small request codes.
	 */
	public static final int RESULT_LOGOUT = 5050;

	/**
	 * Checks whether the file at the given path can be decoded as an image.
	 * 
	 * @param path
	 * @return true if the file exists and has positive image bounds.
	 */
	public static boolean isImageFile(String path) {

		// Decodes only the header; a file that isn't a readable image leaves outWidth and
		// outHeight at -1, so the check fails. A missing file returns false without decoding, and
		// a null path throws from the File constructor.
		boolean flag = false;
		File file = null;

		file = new File(path);

		if (file.exists() == true) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds stops BitmapFactory from allocating pixels, so even very large
			// images are cheap to test here.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth > 0 && options.outHeight > 0)
				flag = true;
		}

		return flag;
	}

	/**
	 * Check whether the file name has a supported image extension (jpg, gif, png, jpeg, bmp).
	 * 
	 * @param fName
	 * @return true if the extension is a supported image format, otherwise return false.
	 */
	public static boolean isImageExtension(String fName) {

		// Takes the text after the last dot. "photo.JPG" gives "jpg" and true, "photo." gives ""
		// and false, and a name with no dot returns false at once. Only five formats are accepted,
		// fewer than IMAGE_FORMAT_LIST. When a full path is passed, a dot in a folder name can
		// give an "extension" containing '/', which is rejected.
		int lastIndexOf = fName.lastIndexOf(".");
		if (lastIndexOf < 0) {
			return false;
		}

		boolean isSupported = false;
		String extension = fName.substring(lastIndexOf + 1, fName.length()).toLowerCase();

		if (extension.equals("jpg") || extension.equals("gif") || extension.equals("png") || extension.equals("jpeg")
				|| extension.equals("bmp")) {
			isSupported = true;
		}

		return isSupported;
	}

	/**
	 * Check if video has been supported.
	 * 
	 * @param ext
	 *            -- video extension
	 * @return boolean -- true when video supported, and false when not.
	 */
	public static boolean isVideoSupported(String ext) {

		// Expects the bare extension: "MP4" is lowercased to "mp4" and accepted, while ".mp4" with
		// its dot finds no match. A null argument throws at toLowerCase.
		String format = ext.toLowerCase();
		String allow_ext[] = ALLOW_FILM_EXT;

		for (String extension : allow_ext) {
			if (extension.equals(format)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * List all pictures in the given folder.
	 * 
	 * @return List<String> listSD, or null if the folder does not exist.
	 */
	public static List<String> listSDImage(String fName) {

		// Returns null when the folder is missing and an empty list when it holds no matching
		// files, so callers must handle both. Subfolders are not searched, and the order is
		// whatever listFiles returns.
		List<String> listSD = new ArrayList<String>();
		File sd = new File(fName);
		if (sd.exists() == false) {
			return null;
		}

		File[] mySD = sd.listFiles();
		for (File fileSD : mySD) {
			// Passes the full path, so isImageExtension reads the extension from the text after
			// the last dot anywhere in the path.
			if (isImageExtension(fileSD.getPath()) == true) {
				listSD.add(fileSD.getPath());
			}
		}
		return listSD;
	}

	/**
	 * Writes content to a file in the downloaded photo folder.
	 */
	public static void writeFile(String fileName, String content) {
		// Returns silently when Util.checkSDCard fails; the caller gets no signal that nothing was
		// written.
		if (!Util.checkSDCard()) {
			return;
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(PATH_DOWNLOADED_PHOTO);

		// Creates the folder before the file name is appended, so a new install can write its
		// first file.
		Util.createFolderSD(stringBuilder.toString());

		stringBuilder.append(fileName);
		String filename = stringBuilder.toString();

		File file = new File(filename);
		// FileWriter(File) truncates an existing file, so each call replaces the content and does
		// not append; a newline is added after the content.
		try (FileWriter fileWriter = new FileWriter(file)) {
			fileWriter.write(content + '\n');
			fileWriter.close();
		} catch (IOException e) {
			// IOException is printed and not rethrown; callers cannot tell a failed write from a
			// successful one.
			e.printStackTrace();
		}
	}

	/**
	 * Cached copy keyed by CacheUtils.getCacheFileName(filename, originIP) in the app cache
	 * folder. If that file already exists, the stream is not read and the existing path is
	 * returned. The path is returned in every case, including after a failed copy has removed the
	 * file.
	 */
	public static String writeStreamToCache(Context context, String filename, InputStream is, String originIP) {
		File file = new File(context.getCacheDir(), CacheUtils.getCacheFileName(filename, originIP));

		if (!file.exists()) {
			try (FileOutputStream output = new FileOutputStream(file)) {
				// Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Deletes the partial file after an error, so a later call does not mistake a
				// truncated copy for a complete cached one.
				file.delete();
			} finally {
				// The input stream is closed after the copy attempt, whether it succeeded or
				// failed.
				Util.closeStream(is);
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * obtainMessage takes a Message from the pool with what set to msgCode and its target set to
	 * this handler; a null bundle leaves the message data unset.
	 */
	public static void sendHandlerMessage(Handler handler, int msgCode, Bundle data) {
		Message msg = handler.obtainMessage(msgCode);
		if (data != null) {
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	/**
	 * Appends the detail in brackets after the resource text. Example: resource "Connection
	 * failed" with "timeout" gives "Connection failed [timeout]", and a null detail gives
	 * "Connection failed []".
	 */
	public static String getErrMsg(Context context, int resId, String strErrMsg) {
		strErrMsg = (strErrMsg == null) ? "" : strErrMsg;
		String errMsg = context.getString(resId) + " [" + strErrMsg + "]";
		return errMsg;
	}

	/**
	 * Same bracket format, but both parts come from string resources.
	 */
	public static String getErrorMsg(Context context, int mainReason, int secReason) {
		return context.getString(mainReason) + " [" + context.getString(secReason) + "]";
	}

	public static MediaType getMediaTypeThroughUri(Uri uri) {
		MediaType mediaType = null;
		String uri_string = uri.toString();
		if (uri_string.startsWith("content://")) {
			if (uri_string.contains("images")) {
				mediaType = MediaType.IMAGE;
			} else if (uri_string.contains("video")) {
				mediaType = MediaType.VIDEO;
			}
		}
		return mediaType;
	}

	/**
	 * Checks image extensions before video ones. The input must have no dot: "JPG" is lowercased
	 * with Locale.US to match "jpg", while ".jpg", unknown extensions and null all return null.
	 */
	public static MediaType getMediaTypeThroughExtentsion(String extension) {

		if (extension != null) {
			for (String i : IMAGE_FORMAT_LIST) {
				if (i.compareTo(extension.toLowerCase(Locale.US)) == 0) {
					return MediaType.IMAGE;
				}
			}

			for (String v : VIDEO_FORMAT_LIST) {
				if (v.compareTo(extension.toLowerCase(Locale.US)) == 0) {
					return MediaType.VIDEO;
				}
			}
		}

		return null;

	}

	/**
	 * Case-sensitive prefix test; a null string throws.
	 */
	public static boolean isContentUri(String strUri) {
		if (strUri.startsWith("content://")) {
			return true;
		}
		return false;
	}

	/**
	 * Decodes at full resolution with no sampling. OutOfMemoryError is caught, so large files
	 * return null and do not crash. The counter counts each call from 1 up to 6; the seventh call
	 * resets it to 0 and calls System.gc(), so a GC request follows every seventh decode.
	 */
	public static Bitmap getBitmapForFile(String strPath) {
		Bitmap bmpReturnResult = null;
		try {
			// decodeFile returns null without throwing for unreadable or non-image files, and the
			// counter still advances in that case.
			bmpReturnResult = BitmapFactory.decodeFile(strPath);
			if (count < 6)
				count++;
			else {
				count = 0;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError o) {
			o.printStackTrace();
		}
		return bmpReturnResult;
	}

	public static boolean checkNewAlbumName(String name) {
		// The regex finds any of : / \ ? | * < > anywhere in the name. Example: "a:b" is rejected.
		// "@EaDir2" is rejected because the name is lowercased first, and "._x" is rejected by the
		// prefix test. Only the two-character prefix "._" is tested, so ".a" passes. "." and ".."
		// are rejected exactly.
		if (name.matches(".*[:/\\\\?|*<>].*") ||// name containing invalid character.
				name.toLowerCase().startsWith("@eadir") ||// "@eadir" is reserved for DS, please don't use this string for the
															// folder/file name.
				name.toLowerCase().startsWith(INVALID_ALBUM_NAME_START) ||// dot start is reserved for DS.
				(name.equals(".") || name.equals("..")) // confilicts with the system file.
		) {
			return false;
		}
		return true;
	}

	/**
	 * Fills two placeholders in the localized warning. String.replace changes every occurrence
	 * literally, and a translation missing a placeholder is left unchanged.
	 */
	public static String getInvalidAlbumNameMessage(Context context) {
		String msg = context.getString(R.string.create_album_invalid_name_warning_message);

		// The Java literal yields a newline, the characters \/:*?<>| and another newline, matching
		// INVALID_ALBUM_NAME_CHARACTERS.
		msg = msg.replace("[__INVALID_CHARS__]", "\n\\/:*?<>|\n");
		msg = msg.replace("[__INVALID_START__]", "\n._");

		return msg;
	}

	public static String getSDCardFullMsg(Context context) {
		// Inserts the fixed text "3M" wherever [__MIN_STORAGE__] appears in the localized message.
		return context.getString(R.string.error_storage_full).replace("[__MIN_STORAGE__]", "3M");
	}

	/**
	 * The default is the first entry of R.array.video_quality_value. A stored value equal to
	 * "quality" or "speed", in any case, is returned directly. Any other value, including "auto",
	 * falls through to the network check: QUALITY on Wi-Fi, otherwise SPEED. AUTO is therefore
	 * never returned.
	 */
	public static QualityBias getQualityBias(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String[] videoQualityOptions = context.getResources().getStringArray(R.array.video_quality_value);
		final String defaultVideoQualityValue = videoQualityOptions[0];
		String qualityBias = preferences.getString(Common.KEY_PLAY_QUALITY, defaultVideoQualityValue);

		if (QualityBias.QUALITY.name().compareToIgnoreCase(qualityBias) == 0) {
			return QualityBias.QUALITY;
		}
		if (QualityBias.SPEED.name().compareToIgnoreCase(qualityBias) == 0) {
			return QualityBias.SPEED;
		}
		if (NetworkUtils.isWifiConnected(context)) {
			return QualityBias.QUALITY;
		}
		return QualityBias.SPEED;
	}

	/**
	 * Same resolution as getQualityBias but for the thumbnail setting. When isLogin is false, the
	 * result is always QUALITY, whatever is stored.
	 */
	public static QualityBias getThumbBias(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String[] thumbnailQualityOptions = context.getResources().getStringArray(R.array.thumbnail_quality_value);
		final String defaultThumbnialQualityValue = thumbnailQualityOptions[0];

		String qualityBias = preferences.getString(Common.KEY_THUMBNAIL_QUALITY, defaultThumbnialQualityValue);
		if (!Common.isLogin(context)) {
			return QualityBias.QUALITY;
		}

		if (QualityBias.QUALITY.name().compareToIgnoreCase(qualityBias) == 0) {
			return QualityBias.QUALITY;
		}
		if (QualityBias.SPEED.name().compareToIgnoreCase(qualityBias) == 0) {
			return QualityBias.SPEED;
		}
		if (NetworkUtils.isWifiConnected(context)) {
			return QualityBias.QUALITY;
		}
		return QualityBias.SPEED;
	}

	/**
	 * Turns the thumbnail bias into a code: 0 for SPEED and 1 for QUALITY.
	 */
	public static int getSmallThumbType(Context context) {
		QualityBias thumbBias = getThumbBias(context);
		if (QualityBias.SPEED == thumbBias) {
			return 0;
		}
		return 1;
	}

	/**
	 * Uses the playback bias, not the thumbnail bias. Tablet: SPEED gives 4, otherwise 5. Phone:
	 * SPEED gives 2, otherwise 4.
	 */
	public static int getLargeThumbType(Context context) {
		boolean isTablet = DeviceUtil.isTablet(context);
		QualityBias playBias = getQualityBias(context);

		if (isTablet) {
			if (QualityBias.SPEED == playBias) {
				return 4;
			}
			return 5;
		}

		if (QualityBias.SPEED == playBias) {
			return 2;
		}
		return 4;
	}

	/**
	 * Returns the stored text unchecked, defaulting to the first entry of R.array.sort_order_keys;
	 * it is not checked against SortOrder.
	 */
	public static String getSortOrder(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String[] sortOrderValues = context.getResources().getStringArray(R.array.sort_order_keys);
		final String defaultSortOrderValue = sortOrderValues[0];
		final String sortOrder = preferences.getString(Common.KEY_SORTORDER, defaultSortOrderValue);
		return sortOrder;
	}

	/**
	 * Returns the raw stored sort type; it may name a sort an album type doesn't support, which
	 * convertSortTypeIfAlbumDoesNotSupport can map to a supported one.
	 */
	public static String getPrefSortType(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String[] sortTypeValues = context.getResources().getStringArray(R.array.sort_type_keys);
		final String defaultSortTypeValue = sortTypeValues[0];
		final String sortType = preferences.getString(Common.KEY_SORTTYPE, defaultSortTypeValue);
		return sortType;
	}

	/**
	 * Returns the stored string unchecked, defaulting to the first entry of the matching array
	 * resource; getShareQuality below works the same way for the share key.
	 */
	public static String getDownloadQuality(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String[] dqValues = context.getResources().getStringArray(R.array.download_quality_value);
		final String dqDefaultValue = dqValues[0];
		final String downloadQuality = prefs.getString(Common.KEY_DOWNLOAD_QUALITY, dqDefaultValue);
		return downloadQuality;
	}

	public static String getShareQuality(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String[] sqValues = context.getResources().getStringArray(R.array.share_quality_value);
		final String sqDefaultValue = sqValues[0];
		final String downloadQuality = prefs.getString(Common.KEY_SHARE_QUALITY, sqDefaultValue);
		return downloadQuality;
	}

	/**
	 * The stored value is in seconds and is returned in milliseconds. The default "2" gives 2000,
	 * and "10" gives 10000. A non-numeric value returns a fixed 3000, not the 2 s default.
	 */
	public static int getSlideInterval(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int interval = 0;
		try {
			interval = Integer.parseInt(preferences.getString(Common.KEY_SLIDESHOW_INTERVAL, SLIDESHOW_TIME_INTERVAL[0]));
		} catch (NumberFormatException e) {
			return 3000;
		}

		return interval * 1000;
	}

	/**
	 * Matches "random" in any case; any other or missing value gives SEQUENCE.
	 */
	public static SlideOrder getSlideOrder(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String slideOrder = preferences.getString(Common.KEY_SLIDESHOW_ORDER, SlideOrder.SEQUENCE.name());

		if (SlideOrder.RANDOM.name().compareToIgnoreCase(slideOrder) == 0) {
			return SlideOrder.RANDOM;
		}
		return SlideOrder.SEQUENCE;
	}

	public static boolean prefKeepOriginalName(final Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true when the user has never changed the setting.
		final boolean isKeepOriginalName = pref.getBoolean(Common.KEY_UPLOAD_KEEY_ORIGINAL_NAME, true);

		return isKeepOriginalName;
	}

	/**
	 * maxMemory is the heap ceiling for this process. At or below 32 MB (33,554,432 bytes) the
	 * device counts as low-memory: a 32 MB heap gives true and 48 MB gives false.
	 */
	public static boolean isLowMemoryDevice() {
		final long maxMemory = Runtime.getRuntime().maxMemory();
		if (maxMemory <= 1024 * 1024 * 32) {
			return true;
		}
		return false;
	}

	public static boolean needVerifyCertificate(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A separate switch from the fingerprint preference. It is stored under a literal key and
		// defaults to false, while fingerprint checking defaults to true.
		return pref.getBoolean("verify_certificate", false);
	}

	public static boolean isVerifyCertException(Throwable t) {
		// Tests only the throwable itself, not its cause chain. SSLHandshakeException is a
		// subclass of SSLException, so every SSLException matches; null gives false.
		return (t instanceof CertificateException) || (t instanceof SignatureException)
				|| (t instanceof NoSuchProviderException) || (t instanceof InvalidKeyException)
				|| (t instanceof NoSuchAlgorithmException) || (t instanceof SSLHandshakeException)
				|| (t instanceof SSLException);

	}

	/**
	 * True only when the firstTimeInstall flag is still unset or true and no instant-upload login
	 * has been saved; a stored login suppresses the wizard.
	 */
	public static boolean needShowWizard(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isFirstTimeInstall = pref.getBoolean("firstTimeInstall", true);
		InstantUploadConfig.UploadLoginInfo uploadInfo = InstantUploadConfig.getLoginInfo(context);

		return (isFirstTimeInstall && uploadInfo == null);
	}

	public static boolean isVerifyCertFingerprint() {
		// Reads through App.getContext(), so it works without a caller-supplied Context and
		// defaults to true.
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return pref.getBoolean(PREFERENCE_VERIFY_CERT_FINGERPRINT, true);
	}

	public static void setVerifyCertFingerprint(boolean isEnable) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREFERENCE_VERIFY_CERT_FINGERPRINT, isEnable);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
		// Pushes the new setting to the live HTTP client, so connections honor it without a
		// restart; the preference is saved first.
		AbsConnectionManager.getInstance().getHttpClient().setVerifyCertificateFingerprint(isEnable);
	}

	/**
	 * The first matching branch wins, so a class that is a subtype of two listed types maps by the
	 * earlier test. A picker fragment counts as ALBUM_LIST. Null or an unlisted fragment returns
	 * -1, the same as AlbumType.UNKNOWN.
	 */
	public static int FragmentToAlbumType(AbsAlbumFragment fragment) {
		int type = -1;
		if (fragment instanceof AlbumListFragment || fragment instanceof RealAlbumFragment
				|| fragment instanceof PickSingleItemFragment) {
			type = AlbumType.ALBUM_LIST;
		} else if (fragment instanceof SharedLinkAlbumListFragment) {
			type = AlbumType.SHARED_ALBUM_LIST;
		} else if (fragment instanceof SharedLinkAlbumFragment) {
			type = AlbumType.SHARED_ALBUM_CONTENT;
		} else if (fragment instanceof SmartAlbumListFragment) {
			type = AlbumType.SMART_ALBUM_LIST;
		} else if (fragment instanceof SmartAlbumFragment) {
			type = AlbumType.SMART_ALBUM_CONTENT;
		} else if (fragment instanceof TagAlbumListFragment) {
			type = AlbumType.TAG_ALBUM_LIST;
		} else if (fragment instanceof TagAlbumFragment) {
			type = AlbumType.TAG_ALBUM_CONTENT;
		} else if (fragment instanceof CategoryAlbumListFragment) {
			type = AlbumType.CATEGORY_ALBUM_LIST;
		} else if (fragment instanceof SearchResultFragment) {
			type = AlbumType.SEARCH_ALBUM_CONTENT;
		} else if (fragment instanceof OfflineAlbumListFragment) {
			type = AlbumType.OFFLINE_ALBUM_LIST;
		} else if (fragment instanceof OfflineAlbumFragment) {
			type = AlbumType.OFFLINE_ALBUM_CONTENT;
		}
		return type;
	}

	/**
	 * Maps through FragmentToAlbumType, so a null or unlisted fragment (type -1) gives false.
	 */
	public static boolean needToSaveToDatabase(AbsAlbumFragment fragment) {
		return needToSaveToDatabase(FragmentToAlbumType(fragment));
	}

	/**
	 * True only for fragments that map to ALBUM_LIST.
	 */
	public static boolean deleteFullPhotoInDatabse(AbsAlbumFragment fragment) {
		return FragmentToAlbumType(fragment) == AlbumType.ALBUM_LIST ? true : false;
	}

	/**
	 * Covers every list and content type except search results, both offline types and UNKNOWN.
	 */
	public static boolean needToSaveToDatabase(int type) {
		return type == AlbumType.ALBUM_LIST || type == AlbumType.SHARED_ALBUM_LIST || type == AlbumType.SHARED_ALBUM_CONTENT
				|| type == AlbumType.SMART_ALBUM_LIST || type == AlbumType.SMART_ALBUM_CONTENT
				|| type == AlbumType.TAG_ALBUM_LIST || type == AlbumType.TAG_ALBUM_CONTENT
				|| type == AlbumType.CATEGORY_ALBUM_LIST;
	}

	/**
	 * ALBUM_LIST falls back to the preference order; every other type falls back to NAME.
	 */
	private static String getDefaultSortType(int type) {
		switch (type) {
		case AlbumType.ALBUM_LIST:
			return SortType.PREF;
		}

		return SortType.NAME;
	}

	public static boolean isAlbumList(int type) {
		return type == AlbumType.ALBUM_LIST;
	}

	public static boolean isCategoryList(int type) {
		return type == AlbumType.CATEGORY_ALBUM_LIST;
	}

	public static boolean isSmartList(int type) {
		return type == AlbumType.SMART_ALBUM_LIST;
	}

	/**
	 * Unlike sorting by taken date, this also allows SHARED_ALBUM_LIST.
	 */
	public static boolean isSupportSortByCreatedDate(int type) {
		return type == AlbumType.ALBUM_LIST || type == AlbumType.SHARED_ALBUM_CONTENT
				|| type == AlbumType.SMART_ALBUM_CONTENT || type == AlbumType.TAG_ALBUM_CONTENT
				|| type == AlbumType.SHARED_ALBUM_LIST || type == AlbumType.OFFLINE_ALBUM_CONTENT;
	}

	public static boolean isSupportSortByTakenDate(int type) {
		return type == AlbumType.ALBUM_LIST || type == AlbumType.SHARED_ALBUM_CONTENT
				|| type == AlbumType.SMART_ALBUM_CONTENT || type == AlbumType.TAG_ALBUM_CONTENT
				|| type == AlbumType.OFFLINE_ALBUM_CONTENT;
	}

	public static boolean isSupportSortByPreference(int type) {
		return type == AlbumType.ALBUM_LIST;
	}

	public static boolean isSupportSortByName(int type) {
		// Name sorting is allowed for every type, so convertSortTypeIfAlbumDoesNotSupport never
		// changes NAME.
		return true;
	}

	public static boolean isSupportSortBySharedStatus(int type) {
		return type == AlbumType.SHARED_ALBUM_LIST;
	}

	/**
	 * A category list always gets PREF, whatever is requested. Otherwise an unsupported choice
	 * becomes the type's default. Example: "time" on SHARED_ALBUM_LIST (5) becomes NAME, and
	 * "pref" on SMART_ALBUM_CONTENT becomes NAME. An unrecognized string returns "", and a null
	 * sortType throws in the string switch.
	 */
	public static String convertSortTypeIfAlbumDoesNotSupport(String sortType, int type) {
		if (isCategoryList(type)) {
			return SortType.PREF;
		}

		switch (sortType) {
		case SortType.CREATE:
			if (!isSupportSortByCreatedDate(type)) {
				return getDefaultSortType(type);
			}
			return SortType.CREATE;
		case SortType.TIME:
			if (!isSupportSortByTakenDate(type)) {
				return getDefaultSortType(type);
			}
			return SortType.TIME;
		case SortType.PREF:
			if (!isSupportSortByPreference(type)) {
				return getDefaultSortType(type);
			}
			return SortType.PREF;
		case SortType.NAME:
			return SortType.NAME;
		case SortType.SHARE_STATUS:
			if (!isSupportSortBySharedStatus(type)) {
				return getDefaultSortType(type);
			}
			return SortType.SHARE_STATUS;
		}

		return "";
	}

	/**
	 * Written with apply, so isLogin sees the new value at once in this process.
	 */
	public static void setIsLogin(Context context, boolean isLogin) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(Common.KEY_IS_LOGIN, isLogin).apply();
	}

	/**
	 * Needs both is_login true and first_stay_login explicitly false. On a fresh install
	 * first_stay_login defaults to true, so the result is false until setFirstStayLogin(false) has
	 * been called.
	 */
	public static boolean isLogin(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isLogin = sp.getBoolean(Common.KEY_IS_LOGIN, false);
		boolean isFirstStayLogin = sp.getBoolean(KEY_FIRST_STAY_LOGIN, true);

		return !isFirstStayLogin && isLogin;
	}

	public static void setFirstStayLogin(Context context, boolean isFirstStayLogin) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(Common.KEY_FIRST_STAY_LOGIN, isFirstStayLogin).apply();
	}

	public static boolean isFirstStayLogin(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(KEY_FIRST_STAY_LOGIN, true);
	}

	public static String getThumbUrl(String url, String originIp) {
		AbsConnectionManager conn = AbsConnectionManager.getInstance();
		String thumbUrl = null;
		try {
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			if (url.startsWith(OfflineBasicItem.OFFLINE_CACHE_PATH_SCHEME)) {
				thumbUrl = CacheUtils.getCacheFilePathForOfflinePhotoThumb(url, originIp);
				thumbUrl = Uri.fromFile(new File(thumbUrl)).toString();
			} else {
				thumbUrl = conn.getThumbUrl(url);
			}
		} catch (Exception e) {
		}
		return thumbUrl;
	}

	/**
	 * Divides by 1024 three times and truncates toward zero. 3,758,096,384 bytes is 3.5 and
	 * becomes 3, and anything under 1 GiB gives 0. Doubles above the int range saturate at
	 * Integer.MAX_VALUE.
	 */
	public static int byteToGigaByte(double bytes) {
		return (int) (bytes / 1024 / 1024 / 1024);
	}

	/**
	 * Each constant pairs a numeric result code with a string resource. Ids skip 12, 13, 16 and
	 * 18, so fromId returns null for those codes.
	 */
	public enum ConnectionInfo {
		UNKNOWN(-1, R.string.error_unknown),
		SUCCESS(0, R.string.ok),
		FAILED_CONNECTION(1, R.string.connection_failed),
		ERROR_NETWORK(2, R.string.network_not_available),
		ERROR_ACCOUNT(3, R.string.login_error_account),
		NO_PRIVILEGE(4, R.string.error_noprivilege),
		NORUNNING_PHOTOSTATION(5, R.string.service_disabled),
		SESSION_TIME_OUT(6, R.string.error_login_time_out),
		DS_IS_UNAVAILABLE(7, R.string.error_ds_is_unavailable),
		DUPLICATED_ALBUM_NAME(8, R.string.error_duplicated_album_name),
		LOGIN_SERVER_SCRIPT_NOT_FOUND(9, R.string.error_login_server_script_not_found),
		NEED_ALBUM_PASS(10, R.string.error_album_need_password),
		INVALID_ALBUM_PASS(11, R.string.error_wrong_album_passsword),
		PACKAGE_NOT_FOUND(14, R.string.error_package_not_found),
		ERROR_SSL(15, R.string.error_ssl),
		PHOTOSTATION_NEEDS_REPAIR(17, R.string.str_need_update_package),
		ERROR_LOGIN_MAX_TRIES(19, R.string.error_max_tries),
		CERTIFICATE_FINGERPRINT(20, R.string.error_certificate_is_replaced),
		TUNNEL_DISABLED(21, R.string.error_tunnel_disabled),
		BAD_PARAM(22, R.string.error_unknown),
		LOGIN_RESPONSE_INCORRECT(23, R.string.error_not_ds_or_package_not_installed),
		LOGIN_MAY_BE_DSM_7(24, R.string.str_check_migrated_to_photos_desc);

		private final int id;
		private final int label;
		/**
		 * Enum constants are singletons, so an exception set here is shared by every user of the
		 * same constant and stays until it is overwritten.
		 */
		private Exception exception;

		private ConnectionInfo(final int id, final int labelId) {
			this.id = id;
			this.label = labelId;
		}

		public int getId() {
			return this.id;
		}

		public int getStringId() {
			return this.label;
		}

		/**
		 * Linear scan of values(); an id that no constant carries returns null, not UNKNOWN.
		 */
		public static ConnectionInfo fromId(final int id) {
			for (ConnectionInfo type : values()) {
				if (type.getId() == id) {
					return type;
				}
			}
			return null;
		}

		public Exception getException() {
			return exception;
		}

		public void setException(Exception exception) {
			this.exception = exception;
		}
	}

	public enum CacheStatus {
		NONE,
		LOADING,
		EXIST
	}

	public enum ViewMode {
		THUMBNAIL_VIEW,
		LIST_VIEW
	}

	/**
	 * Media type constant
	 */
	public enum MediaType {
		IMAGE,
		VIDEO
	}

	/**
	 * Each constant carries a numeric id, a title resource and the request label from
	 * TYPE_MOST_RECENT_PHOTO or TYPE_MOST_RECENT_VIDEO.
	 */
	public enum MostRecentType {
		PHOTO(0, R.string.most_recent_photos, Common.TYPE_MOST_RECENT_PHOTO),
		VIDEO(1, R.string.most_recent_videos, Common.TYPE_MOST_RECENT_VIDEO);

		private final int id;
		private final int resId;
		private final String label;

		private MostRecentType(final int id, final int resId, final String label) {
			this.id = id;
			this.resId = resId;
			this.label = label;
		}

		public int getId() {
			return this.id;
		}

		public String getLabel() {
			return this.label;
		}

		public int getResId() {
			return resId;
		}

		/**
		 * Returns the label, so string concatenation or a %s format gives "photo" or "video" and
		 * not the constant name.
		 */
		@Override
		public String toString() {
			return this.label;
		}
	};

	/**
	 * Stored preference values are matched to these names ignoring case; getQualityBias and
	 * getThumbBias resolve any value other than QUALITY or SPEED by checking Wi-Fi.
	 */
	public enum QualityBias {
		QUALITY,
		SPEED,
		AUTO
	};

	/**
	 * The string values accepted by convertSortTypeIfAlbumDoesNotSupport's switch, suited to the
	 * sort_type slot of SORT_POSTFIX.
	 */
	public static final class SortType {
		public static final String SHARE_STATUS = "share_status";
		public static final String PREF = "pref";
		public static final String NAME = "name";
		public static final String CREATE = "create";
		public static final String TIME = "time";
	}

	public static final class SortOrder {
		public static final String ASC = "asc";
		public static final String DESC = "desc";
	}

	/**
	 * Integer album codes used by FragmentToAlbumType and the sort and database checks; UNKNOWN
	 * matches the -1 that FragmentToAlbumType returns when nothing matches.
	 */
	public static final class AlbumType {
		public static final int UNKNOWN = -1;

		public static final int ALBUM_LIST = 0;

		public static final int SMART_ALBUM_LIST = 1;
		public static final int SMART_ALBUM_CONTENT = 2;

		public static final int TAG_ALBUM_LIST = 3;
		public static final int TAG_ALBUM_CONTENT = 4;

		public static final int SHARED_ALBUM_LIST = 5;
		public static final int SHARED_ALBUM_CONTENT = 6;

		public static final int CATEGORY_ALBUM_LIST = 7;

		public static final int SEARCH_ALBUM_CONTENT = 8;

		public static final int OFFLINE_ALBUM_LIST = 9;
		public static final int OFFLINE_ALBUM_CONTENT = 10;

		/**
		 * The private constructor keeps this holder of constants from being instantiated.
		 */
		private AlbumType() {
		}
	}

	/**
	 * Ids run from 0 to 3 without gaps; fromId returns null for any other value.
	 */
	public enum CacheInfo {
		SUCCESS(0, R.string.ok),
		ERROR_NO_SD(1, R.string.error_no_sd),
		ERROR_WRITE_FILE(2, R.string.error_write_file),
		ERROR_SDCARD_FULL(3, R.string.error_storage_full);

		private final int id;
		private final int label;

		private CacheInfo(final int id, final int labelId) {
			this.id = id;
			this.label = labelId;
		}

		public int getId() {
			return this.id;
		}

		public int getStringId() {
			return this.label;
		}

		public static CacheInfo fromId(final int id) {
			for (CacheInfo type : values()) {
				if (type.getId() == id) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Slide show order type constant
	 */
	public enum SlideOrder {
		SEQUENCE,
		RANDOM
	}
}
