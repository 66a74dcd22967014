/*
 * Talks to the server's PHP endpoints under /photo/mApp over plain HTTP, as the connection manager
 * used when there is no web API. Most operations build a URL from getServerUrlPrefix(), send a GET
 * or a form or multipart POST through the shared SyHttpClient, and map the reply's JSON "success"
 * string, or an IOException message, onto a Common.ConnectionInfo, a BackupResult or a parsed
 * AlbumItem. The credentialed login overload stores the address, ports, account and capability
 * flags that later URL builders and timeout checks read, and logout clears the session id. Tags,
 * sharing, categories, moves and EXIF return fixed empty or failure values here, and the matching
 * isSupport* flags return false.
 */
package com.zalvono.dsphoto.net;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zalvono.SynoLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.CacheUtils;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.NaviToDownloadKailashHelper;
import com.zalvono.dsphoto.ShareLinkItem;
import com.zalvono.dsphoto.TagItem;
import com.zalvono.dsphoto.database.OfflineAlbumHandler;
import com.zalvono.dsphoto.instantupload.IUUtilities;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.dsphoto.item.Comment;
import com.zalvono.dsphoto.upload.UploadItem;
import com.zalvono.dsphoto.vos.GeoTagInfoItem;
import com.zalvono.dsphoto.vos.PlaceContentVo;
import com.zalvono.dsphoto.vos.PublicSharingDetailVo;
import com.zalvono.dsphoto.vos.SingleShareVo;
import com.zalvono.lib.downloadmanager.models.DownloadData;
import com.zalvono.lib.downloadmanager.services.DownloadForegroundService;
import com.zalvono.lib.util.Utilities;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.requestBody.SyMultipartBuilder;
import com.zalvono.sylib.syhttp3.requestBody.SyRequestBody;
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;
import com.zalvono.syphotobackup.core.BackupResult;
import com.zalvono.syphotobackup.core.BackupUploadManager;
import com.zalvono.syphotobackup.db.BackupQueueTable;

import io.reactivex.Completable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgiConnectionManager extends AbsConnectionManager {
	public static final String LOG_NAME = CgiConnectionManager.class.getName();
	public static final String URL_ROOT = "%s/photo/mApp";
	/**
	 * Templates filled with String.format(template, getServerUrlPrefix()) in loadSmartAlbums and
	 * loadSmartAlbumContent; getHttpGetUrl then appends the query parameters.
	 */
	public static final String URL_SMART_ALBUM_LIST = "%s/photo/mApp/get_smart_album_list.php";
	public static final String URL_SMART_ALBUM_CONTENT = "%s/photo/mApp/get_smart_album_content.php";

	/**
	 * Values of the upload_file_type multipart field; upload chooses by the item's type and
	 * doInstantUpload by whether the queued source is an image.
	 */
	private static final String UPLOAD_FILE_TYPE_PHOTO = "file_type_photo";
	private static final String UPLOAD_FILE_TYPE_VIDEO = "file_type_video";
	/**
	 * Server "success" strings that doInstantUpload compares case-insensitively to return
	 * BackupResult.NO_PERMISSION and BackupResult.BAD_PATH.
	 */
	private static final String UPLOAD_RESULT_NO_PERMISSION = "no_upload_permission";
	private static final String UPLOAD_RESULT_BAD_PATH = "bad_destination_path";

	/**
	 * Server "success" strings compared case-insensitively in login; account and privilege errors
	 * get their own result, and a disabled service maps to NORUNNING_PHOTOSTATION.
	 */
	public static final String LOGIN_RESULT_NO_PRIVILEGE = "error_noprivilege";
	public static final String LOGIN_RESULT_ERROR_ACCOUNT = "login_error_account";
	public static final String LOGIN_RESULT_SERVICE_DISABLED = "error_service_disabled";

	public CgiConnectionManager() {
		// Records that this manager works without the web API; the field is inherited from
		// AbsConnectionManager.
		this.isHaveWebApi = false;
	}

	@Override
	public void logout() {
		// Once session data is cleared there is no session to end, so no request is sent and the
		// session id is left as it is.
		if (isDataCleared()) {
			return;
		}
		String url = String.format("%s/photo/mApp/ajax/login.php?action=logout", getServerUrlPrefix());

		SynoLog.d(LOG_NAME, "Logout: " + url);
		// Logout is best effort: the response is closed unread and any failure is only printed, so
		// clearSessionId runs whether or not the server answered.
		try {
			getHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		clearSessionId();
	}

	/**
	 * Runs a GET and parses the whole body as one JSONObject. A 404 becomes
	 * IOException("error_page_not_found"); any other non-2xx status leaves object null and becomes
	 * IOException("error_server_disabled"), so callers never get null back. A 2xx body that is not
	 * a JSON object, including an empty body or "[]", throws JSONException from the constructor.
	 * On the error paths the response is closed here, because its body is never read.
	 */
	private JSONObject getJsonFromHttpGet(String url) throws IOException, JSONException {
		final SyHttpClient httpclient = getHttpClient();
		final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).build()).execute();
		JSONObject object = null;
		if (httpResponse.isSuccessful()) {
			object = new JSONObject(httpResponse.body().string());
			SynoLog.d(LOG_NAME, "Return data: " + object.toString());
		} else if (httpResponse.code() == 404) {
			httpResponse.close();
			throw new IOException("error_page_not_found");
		}

		if (object == null) {
			httpResponse.close();
			throw new IOException("error_server_disabled");
		}
		
		return object;
	}

	@Override
	public Completable testSession() {
		return Completable.complete();
	}
	
	@Override
	public Completable login() {
		return Completable.complete();
	}

	@Override
	public Common.ConnectionInfo login(String address, String dsIp, int httpPort, String personalName, String account, String passwd, boolean isHttps) {
		int httpsPort;

		if (isHttps) {
			httpsPort = httpPort;
			httpPort = 80;
		} else {
			httpsPort = 443;
		}

		// The settings are set before the request, so they stay in place even when login fails;
		// only a successful reply calls storeData to persist them.
		try {
			setPersonalName(personalName);
			setUserInputAddress(address);
			setDsIp(dsIp);
			setHttpPort(httpPort);
			setHttpsPort(httpsPort);
			setAccount(account);
			setPassword(passwd);
			setIsHttps(isHttps);
			setIsTunnel(isTunnel);
			// The prefix is built from the arguments and the port pair adjusted above, not from
			// the stored fields.
			final String url = String.format("%s/photo/mApp/ajax/login.php", getServerUrlPrefix(dsIp, httpPort, httpsPort, isHttps, personalName));
			SynoLog.d(LOG_NAME, "Login: " + url);

			final SyHttpClient httpclient = getHttpClient();
			// video_formats is sent as a fixed JSON string on every login, alongside the action,
			// user name and password.
			RequestBody postBody = new FormBody.Builder()
					.add("action", "login")
					.add("username", account)
					.add("passwd", passwd)
					.add("video_formats", "[[\"*\",0,0,1280,720,0,[]]]")
					.build();
			final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).post(postBody).build()).execute();

            JSONObject object = null;

            if (httpResponse.isSuccessful()) {
				String strRet =  httpResponse.body().string();
                SynoLog.d(LOG_NAME, "Return data: " + strRet);

                // This plain-text reply is checked before JSON parsing, because it is not a JSON
                // object and would otherwise end in the JSONException branch as
                // LOGIN_RESPONSE_INCORRECT.
                if (strRet.equalsIgnoreCase("error_database_not_exist")) {
					return Common.ConnectionInfo.NORUNNING_PHOTOSTATION;
				} else {
					object = new JSONObject(strRet);
					SynoLog.d("JSONString", object.toString());
					// getString throws JSONException when "success" is missing, which the catch
					// below maps to LOGIN_RESPONSE_INCORRECT.
					final String success = object.getString("success");

					if (success.equalsIgnoreCase("true")) {
						// Capability fields are optional. A missing isAdmin or isSearchEnabled
						// keeps the previous value, while a missing allow_orig or version is reset
						// to false or 0, so these two never carry over from an earlier server.
						if (object.has("isAdmin")) {
							setIsAdmin(object.getBoolean("isAdmin"));
						}

						if (object.has("isSearchEnabled")) {
							setIsSearchEnabled(object.getBoolean("isSearchEnabled"));
						}

						if (object.has("allow_orig")) {
							setIsAllowOrig(object.getBoolean("allow_orig"));
						} else {
							setIsAllowOrig(false);
						}

						if (object.has("version")) {
							setDsVersion(object.getInt("version"));
						} else {
							setDsVersion(0);
						}

						// The package build is reset to 0 and replaced only when
						// packageVersion.build is present. It arrives as a string, so a
						// non-numeric build throws NumberFormatException, a subclass of
						// IllegalArgumentException, which the catch below maps to
						// LOGIN_RESPONSE_INCORRECT.
						setPkgVersion(0);
						if (object.has("packageVersion")) {
							JSONObject packageVerObj = object.getJSONObject("packageVersion");
							if (packageVerObj.has("build")) {
								int pkgVersion = Integer.parseInt(packageVerObj.getString("build"));
								setPkgVersion(pkgVersion);
							}
						}

						// Album download is switched on for every successful login with this
						// manager, and storeData then persists all the state set above.
						setIsAllowDownloadAlbum(true);

						storeData();
						return Common.ConnectionInfo.SUCCESS;
					} else if (success.equalsIgnoreCase(LOGIN_RESULT_ERROR_ACCOUNT)) {
						return Common.ConnectionInfo.ERROR_ACCOUNT;
					} else if (success.equalsIgnoreCase(LOGIN_RESULT_SERVICE_DISABLED)) {
						return Common.ConnectionInfo.NORUNNING_PHOTOSTATION;
					} else if (success.equalsIgnoreCase(LOGIN_RESULT_NO_PRIVILEGE)) {
						return Common.ConnectionInfo.NO_PRIVILEGE;
					} else {
						return Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND;
					}
				}
			} else {
				// For a non-2xx status the helper decides from the status code alone whether
				// LOGIN_MAY_BE_DSM_7 applies; every other status counts as an incorrect response.
				if (NaviToDownloadKailashHelper.checkMaybeDsm7ByHttpStatusCode(httpResponse.code())) {
					return Common.ConnectionInfo.LOGIN_MAY_BE_DSM_7;
				}
				return Common.ConnectionInfo.LOGIN_RESPONSE_INCORRECT;
			}
		} catch (JSONException | IllegalArgumentException | UnsupportedEncodingException e) {
			e.printStackTrace();
			return Common.ConnectionInfo.LOGIN_RESPONSE_INCORRECT;
		} catch (IOException e) {
			e.printStackTrace();
			if ("Network unreachable".equals(e.getMessage())) {
				return Common.ConnectionInfo.ERROR_NETWORK;
			} else if ("The operation timed out".equals(e.getMessage())) {
				return Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			} else {
				return Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND;
			}
		}
	}

	@Override
	public Common.ConnectionInfo createAlbum(AlbumItem.Album album, String name, int albumPermission, String albumPassword) {
		Common.ConnectionInfo result = Common.ConnectionInfo.FAILED_CONNECTION;
		String parentPath = "";

		// A null parent or the top-level marker name means the new album goes at the root, sent as
		// an empty parent_dir_path.
		if (album != null) {
			parentPath = album.getName();
			if (parentPath.equals("[__TopLevelAlbums__]")) {
				parentPath = "";
			}
		}

		try {
			final SyHttpClient httpclient = getHttpClient();
			final String url = String.format("%s/photo/mApp/ajax/uploader.php?action=album_create", getServerUrlPrefix());
			SynoLog.d(LOG_NAME, "CreateAlbum: " + url);
			final FormBody.Builder builder = new FormBody.Builder();
			builder.add("parent_dir_path", parentPath);
			builder.add("album", name);
			// Servers with album password support take the numeric permission and an optional
			// password. Others only take album_public, which is "1" when albumPermission is 0 and
			// "0" for any other value; for example, permission 2 sends "0".
			if (isSupportAlbumPassword()) {
				builder.add("album_permission", String.format(Locale.US, "%d", albumPermission));
				if (albumPassword != null) {
					builder.add("album_password", albumPassword);
				}
			} else {
				builder.add("album_public", albumPermission == 0 ? "1" : "0");
			}

			final RequestBody postBody = builder.build();
			final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).post(postBody).build()).execute();
			if (httpResponse.isSuccessful()) {
				final String strRet =  httpResponse.body().string();

				final JSONObject object = new JSONObject(strRet);
				final String success = object.getString("success");
				// Unlisted success strings fall through and keep FAILED_CONNECTION; a missing
				// "success" key raises JSONException, which is caught below with the same result.
				switch (success) {
					case "true" :
						result = Common.ConnectionInfo.SUCCESS;
						break;
					case "error_duplicated_album_name" :
						result = Common.ConnectionInfo.DUPLICATED_ALBUM_NAME;
						break;
					case "error_not_login" :
						result = Common.ConnectionInfo.SESSION_TIME_OUT;
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if ("Network unreachable".equals(e.getMessage())) {
				result = Common.ConnectionInfo.ERROR_NETWORK;
			} else if ("The operation timed out".equals(e.getMessage())) {
				result = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}
		return result;
	}

	@Override
	public Common.ConnectionInfo deleteAlbums(List<AlbumItem.Album> deleteAlbumList) {
		Common.ConnectionInfo result = Common.ConnectionInfo.FAILED_CONNECTION;
		try {
			final SyHttpClient httpclient = getHttpClient();
			final String url = String.format("%s/photo/mApp/delete_action.php?action=delete_albums", getServerUrlPrefix());
			SynoLog.d(LOG_NAME, "Delete albums: " + url);

			StringBuilder strBuilder = new StringBuilder();
			for (AlbumItem.Album album : deleteAlbumList) {
				strBuilder.append(album.getDir());
				strBuilder.append(",");
			}

			final String albums = strBuilder.toString();

			final RequestBody postBody = new FormBody.Builder()
					.add("album_list", albums)
					.build();
			final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).post(postBody).build()).execute();
			if (httpResponse.isSuccessful()) {
				final String strRet =  httpResponse.body().string();
				// A bare "[]" reply is a JSON array, not an object, so it is returned as
				// FAILED_CONNECTION before new JSONObject would throw.
				if (strRet.equals("[]")) {
					return result;
				} else {
					final JSONObject object = new JSONObject(strRet);
					final String success = object.getString("success");
					switch (success) {
						case "true":
							result = Common.ConnectionInfo.SUCCESS;
							break;
						// error_bad_parameter is recognised but keeps FAILED_CONNECTION; only
						// error_not_login changes the result, to SESSION_TIME_OUT.
						case "error_bad_parameter":
							break;
						case "error_not_login":
							result = Common.ConnectionInfo.SESSION_TIME_OUT;
							break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if ("Network unreachable".equals(e.getMessage())) {
				result = Common.ConnectionInfo.ERROR_NETWORK;
			} else if ("The operation timed out".equals(e.getMessage())) {
				result = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}
		return result;
	}

	@Override
	public Common.ConnectionInfo updateAlbumInfo(ImageItem item, String title, String description, int albumPermission, String albumPassword) {
		// The album and media edit paths both go through updateInfo, which sends the same
		// property_editor request for either kind of item.
		return updateInfo(item, title, description, albumPermission, albumPassword);
	}

    @Override
    public Common.ConnectionInfo updateMediaInfo(ImageItem item, String title, String description, int rating, int albumPermission, String albumPassword) {
        return updateInfo(item, title, description, albumPermission, albumPassword);
    }

    /**
     * Posts the title and description to property_editor.php. Albums are addressed by shareName
     * and also carry permission fields; other items are addressed by filePath. Both names come
     * from item.getName(), and itemType is sent as its numeric id.
     */
    public Common.ConnectionInfo updateInfo(ImageItem item, String title, String description, int albumPermission, String albumPassword) {
		Common.ConnectionInfo result = Common.ConnectionInfo.FAILED_CONNECTION;
		final int itemType = item.getItemType().getId();
		final String name = item.getName();

		try {
			final SyHttpClient httpclient = getHttpClient();
			final String url = String.format("%s/photo/mApp/ajax/property_editor.php?action=edit_property", getServerUrlPrefix());
			SynoLog.d(LOG_NAME, "UpdateInfo: " + url);

			final FormBody.Builder bodyBuilder = new FormBody.Builder();
			if (AlbumItem.ItemType.ALBUM == AlbumItem.ItemType.fromId(itemType)) {
				// This is the same split as createAlbum but with different field names:
				// albumPermission plus passwd, or isPublic as "t" or "f", where only permission 0
				// gives "t". An empty or null password is not sent.
				if (isSupportAlbumPassword()) {
					bodyBuilder.add("albumPermission", String.valueOf(albumPermission));
					if (!TextUtils.isEmpty(albumPassword)) {
						bodyBuilder.add("passwd", albumPassword);
					}
				} else {
					bodyBuilder.add("isPublic", albumPermission == 0 ? "t" : "f");
				}

				bodyBuilder.add("shareName", name);
			} else {
				bodyBuilder.add("filePath", name);
			}

			bodyBuilder.add("itemType", Integer.toString(itemType))
				.add("title", title)
				.add("description", description);

			final RequestBody postBody = bodyBuilder.build();
			final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).post(postBody).build()).execute();
			if (httpResponse.isSuccessful()) {
				final String strRet =  httpResponse.body().string();
				if (strRet.equals("[]")) {
					return result;
				} else {
					final JSONObject object = new JSONObject(strRet);
					final String success = object.getString("success");
					switch (success) {
						case "true":
							result = Common.ConnectionInfo.SUCCESS;
							break;
						case "error_bad_parameter":
							break;
						case "error_not_login":
							result = Common.ConnectionInfo.SESSION_TIME_OUT;
							break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if ("Network unreachable".equals(e.getMessage())) {
				result = Common.ConnectionInfo.ERROR_NETWORK;
			} else if ("The operation timed out".equals(e.getMessage())) {
				result = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}
		return result;
	}

	@Override
	public Common.ConnectionInfo postComment(ImageItem item, String poster, String mail, String comment) {
		// The type id is concatenated into a decimal string, for example "1".
		final String itemType = "" + item.getItemType().getId();
		final String filePath = item.getName();
		Common.ConnectionInfo result = Common.ConnectionInfo.FAILED_CONNECTION;

		try {
			final SyHttpClient httpclient = getHttpClient();
			final String url = String.format("%s/photo/mApp/ajax/property_editor.php?action=post_comment", getServerUrlPrefix());
			SynoLog.d(LOG_NAME, "PostComment: " + url);

			final RequestBody postBody = new FormBody.Builder()
					.add("itemType", itemType)
					.add("filePath", filePath)
					.add("name", poster)
					.add("mail", mail)
					.add("comment", comment)
					.build();
			final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).post(postBody).build()).execute();
			if (httpResponse.isSuccessful()) {
				final String strRet =  httpResponse.body().string();
				if (strRet.equals("[]")) {
					return result;
				} else {
					final JSONObject object = new JSONObject(strRet);
					final String success = object.getString("success");
					if (success.equals("true")) {
						result = Common.ConnectionInfo.SUCCESS;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if ("Network unreachable".equals(e.getMessage())) {
				result = Common.ConnectionInfo.ERROR_NETWORK;
			} else if ("The operation timed out".equals(e.getMessage())) {
				result = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}
		return result;
	}

	@Override
	public String getThumbUrl(String thumbPath) throws IOException {
		return getServerUrlPrefix() + thumbPath;
	}

	@Override
	public Common.ConnectionInfo loadThumb(String thumbUrl) {
		Common.ConnectionInfo result = Common.ConnectionInfo.FAILED_CONNECTION;

		if (isDataCleared()) {
			return result;
		}

        InputStream is = null;
        FileOutputStream fos = null;

        try {
			String cacheFilePath = CacheUtils.getCacheFilePath(thumbUrl, userInputAddress);
			File thumb = new File(cacheFilePath);
			// An existing cache file counts as complete and is not re-checked, so a partial write
			// must never be left behind; the inner catch below deletes one.
			if (!thumb.exists()) { // cache file not exists
				final SyHttpClient httpclient = getHttpClient();
				final String url = getServerUrlPrefix() + thumbUrl;
				final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).build()).execute();
				if (!httpResponse.isSuccessful()) {
					httpResponse.close();
					return result;
				}

				is =  httpResponse.body().byteStream();
				fos = new FileOutputStream(thumb);

				try {
					byte[] buf = new byte[1024];
					int count = 0;
					// The copy uses a 1 KiB buffer and stops when read returns 0 or -1.
					while ((count = is.read(buf)) > 0) {
						fos.write(buf, 0, count);
					}
				} catch (IOException e) {
					Util.closeStream(fos);
					thumb.delete();
					throw e;
				}
			}

			result = Common.ConnectionInfo.SUCCESS;

        } catch (SocketException e) {
            e.printStackTrace();
            if ("Network unreachable".equals(e.getMessage())) {
            	result = Common.ConnectionInfo.ERROR_NETWORK;
            } else if ("The operation timed out".equals(e.getMessage())) {
            	result = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
            }
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        } finally {
        	Util.closeStream(fos);
        	Util.closeStream(is);
        }

		return result;
	}

	/**
	 * Returns the last known fix from the best enabled provider for fine accuracy at low power, or
	 * null. Any exception, for example from a missing location permission, is printed and null is
	 * returned.
	 */
	private Location getLocationProvider() {
		Location location = null;
		try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            
		    // Prepare location service
		    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		    String provider = locationManager.getBestProvider(criteria, true);
			location = locationManager.getLastKnownLocation(provider);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	@Override
	public BackupResult upload(UploadItem uploadItem, SyRequestBody.ProgressListener listenerParam) {
		try {
			final SyHttpClient httpclient = getHttpClient();
			final String url = String.format("%s/photo/mApp/ajax/uploader.php?action=photo_upload", getServerUrlPrefix());
			SynoLog.d(LOG_NAME, "Upload: " + url);

			final SyMultipartBuilder mb = new SyMultipartBuilder();
			mb.type(SyMultipartBuilder.FORM);

			if (AlbumItem.ItemType.PHOTO == uploadItem.getItemType()) {
				addStringPart(mb, "upload_file_type", UPLOAD_FILE_TYPE_PHOTO);
			} else {
				addStringPart(mb, "upload_file_type", UPLOAD_FILE_TYPE_VIDEO);
			}

			addStringPart(mb, "album", uploadItem.getDestinationAlbumName());
			addStringPart(mb, "upload_client", "android_app");
			addStringPart(mb, "title", uploadItem.getTitle());
			addStringPart(mb, "description", uploadItem.getDesc());
			addStringPart(mb, "upload_file_ext", uploadItem.getExt());

			// The base name field is omitted when the base name is empty, so the server chooses
			// the name.
			if (!TextUtils.isEmpty(uploadItem.getBaseName())) {
				addStringPart(mb, "upload_base_name", uploadItem.getBaseName());
			}

			// Sent only when the item is flagged as last, and only as "yes"; otherwise the field
			// is left out rather than sent as "no".
			if (uploadItem.isLastItem()) {
				addStringPart(mb, "is_last_item", "yes");
			}

			// Videos are tagged with the device's current last known position, not with a position
			// read from the file. When no position is available, lat and lng are left out.
			if (AlbumItem.ItemType.VIDEO == uploadItem.getItemType()) {
		    	Location currentBest = getLocationProvider();
				final LatLng pos = Util.getGeoByLocation(currentBest);
				if (pos != null) {
					addStringPart(mb, "lat", "" + pos.latitude);
					addStringPart(mb, "lng", "" + pos.longitude);
				}
			}

			// The multipart file name is base plus extension; for example, base IMG_1 and
			// extension jpg give IMG_1.jpg.
			final String fileName = uploadItem.getBaseName() + "." + uploadItem.getExt();

			final String uriStr = uploadItem.getUri();
			InputStream inputStream;
			if (uriStr.contains(":/")) {
				inputStream = getInputStream(uriStr);
			} else {
				inputStream = new FileInputStream(uriStr);
			}

			final MediaType mediaType = MediaType.parse("application/octet-stream");
			// The declared length comes from uploadItem.getFileSize(), not from the stream, so it
			// must match the content.
			addFilePart(mb, "file", fileName, SyRequestBody.create(mediaType, inputStream, uploadItem.getFileSize(), listenerParam));

			final RequestBody postBody = mb.build();
			final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).post(postBody).build()).execute();
			if (httpResponse.isSuccessful()) {
				final String strRet =  httpResponse.body().string();
				final JSONObject object = new JSONObject(strRet);
				final String success = object.getString("success");
				if (success.equals("true")) {
					return BackupResult.SUCCESS;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BackupResult.FAILED_CONNECTION;
	}

	/**
	 * Cuts the URL at the first occurrence of "type" and appends "type=2". For example,
	 * "a?id=5&type=1&x=y" becomes "a?id=5&type=2", which drops everything after the cut. The URL
	 * must contain "type"; otherwise indexOf returns -1 and substring throws.
	 */
	private String getOriginalPath(String thumbUrl) {
		return thumbUrl.substring(0, thumbUrl.indexOf("type")) + "type=2";
	}

	@Override
	public Common.CacheInfo copyPhoto(final Context context, ImageItem item, int type, boolean full) {
		Common.CacheInfo result = Common.CacheInfo.ERROR_WRITE_FILE;
		String title = item.getShowTitle();
		String path = item.getThumbUrl(type);
		if (full) {
			path = getOriginalPath(path);
		}

		// Storage is checked before any file work: no card gives ERROR_NO_SD and a full card gives
		// ERROR_SDCARD_FULL.
		if (!Util.checkSDCard()) {
			return Common.CacheInfo.ERROR_NO_SD;
		}

		if (Util.isSDCardFull()) {
			return Common.CacheInfo.ERROR_SDCARD_FULL;
		}

		// The cache path is keyed by the item's origin address, while loadThumb keys by
		// userInputAddress; the two must name the same host for the source file to be found.
		String sourcePath = CacheUtils.getCacheFilePath(path, item.getOriginIP());
		byte[] bucket = new byte[1024];
		int size = 0;
		Util.createFolderSD(Common.PATH_DOWNLOADED_PHOTO); // Create home path folder

		// A file with the same title is overwritten, and the extension is always .jpg whatever the
		// source format.
		File file = new File(Common.PATH_DOWNLOADED_PHOTO + title + ".jpg");

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(sourcePath);
			out = new FileOutputStream(file);

			while ((size = in.read(bucket)) != -1) {
				out.write(bucket, 0, size);
            }
            // The streams are closed before SUCCESS is set and the scan is requested, so the
            // scanner reads a complete file.
            in.close();
            out.close();
			result = Common.CacheInfo.SUCCESS;

			// scan the file into our media collection to update library
			MediaScannerConnection.scanFile(
					context,
					new String[] { file.toString() },
					null,
					new MediaScannerConnection.OnScanCompletedListener() {
						// The scan callback does nothing; the result of indexing is not used.
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});

		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeStream(out);
			Util.closeStream(in);
		}

		return result;
	}

	@Override
	public Common.ConnectionInfo deleteOneItem(ImageItem item) {
		final int itemType = item.getItemType().getId();
		String name = item.getName();
		Common.ConnectionInfo result = Common.ConnectionInfo.FAILED_CONNECTION;

		try {
			final SyHttpClient httpclient = getHttpClient();
			final String url = String.format("%s/photo/mApp/delete_action.php?action=delete_one_item", getServerUrlPrefix());
			SynoLog.d(LOG_NAME, "Delete one item: " + url);

			final RequestBody postBody = new FormBody.Builder()
					.add("filePath", name)
					.add("itemType", Integer.toString(itemType))
					.build();

			final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).post(postBody).build()).execute();
			if (httpResponse.isSuccessful()) {
				final String strRet =  httpResponse.body().string();
				if (strRet.equals("[]")) {
					return result;
				} else {
					final JSONObject object = new JSONObject(strRet);
					final String success = object.getString("success");
					switch (success) {
						case "true" :
							result = Common.ConnectionInfo.SUCCESS;
							break;
						case "error_bad_parameter" :
							break;
						case "error_not_login" :
							result = Common.ConnectionInfo.SESSION_TIME_OUT;
							break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if ("Network unreachable".equals(e.getMessage())) {
				result = Common.ConnectionInfo.ERROR_NETWORK;
			} else if ("The operation timed out".equals(e.getMessage())) {
				result = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}
		return result;
	}

	@Override
	public Common.ConnectionInfo deleteItems(List<ImageItem> deleteItemList) {
		Common.ConnectionInfo result = Common.ConnectionInfo.FAILED_CONNECTION;
		
		try {
			List<String> photos = new ArrayList<String>();
			List<String> videos = new ArrayList<String>();
			StringBuilder strBuilder = new StringBuilder();
			for (ImageItem item:deleteItemList) {
				switch (item.getItemType()) {
					case ALBUM:
						strBuilder.append(((AlbumItem.Album)item).getDir());
						strBuilder.append(",");
						break;
					case PHOTO:
						photos.add(item.getName());
						break;
					case VIDEO:
						videos.add(item.getName());
						break;
				}
			}
			
			// Only the last comma is removed, so "a,b," becomes "a,b"; with no albums the builder
			// stays empty and an empty album_list is sent.
			if (strBuilder.length() > 0) {
				// delete last comma
				strBuilder.deleteCharAt(strBuilder.lastIndexOf(","));
			}

			final String albums = strBuilder.toString(); // using separator with comma

			final SyHttpClient httpclient = getHttpClient();
			final String url = String.format("%s/photo/mApp/delete_action.php?action=delete_items", getServerUrlPrefix());
			SynoLog.d(LOG_NAME, "Delete items: " + url);

			// The JSONArray constructor serialises the names as ["p1","p2"], or as [] for an empty
			// list.
			JSONArray photoArray = new JSONArray(photos);
			JSONArray videoArray = new JSONArray(videos);

			final RequestBody postBody = new FormBody.Builder()
					.add("album_list", albums)
					.add("photo_list", photoArray.toString())
					.add("video_list", videoArray.toString())
					.build();

			final Response httpResponse = httpclient.newCall(new Request.Builder().url(url).post(postBody).build()).execute();
			if (httpResponse.isSuccessful()) {
				final String strRet =  httpResponse.body().string();
				if (strRet.equals("[]")) {
					return result;
				} else {
					final JSONObject object = new JSONObject(strRet);
					final String success = object.getString("success");
					switch (success) {
						case "true":
							result = Common.ConnectionInfo.SUCCESS;
							break;
						case "error_bad_parameter":
							break;
						case "error_not_login":
							result = Common.ConnectionInfo.SESSION_TIME_OUT;
							break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if ("Network unreachable".equals(e.getMessage())) {
				result = Common.ConnectionInfo.ERROR_NETWORK;
			} else if ("The operation timed out".equals(e.getMessage())) {
				result = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}
		return result;
	}

	/**
	 * Fetches page 1 of the most-recent list for recentType, always with refresh, and builds an
	 * album from the reply. The page is kept as a string and converted back to an int only to fill
	 * the %d.
	 */
	private AlbumItem.Album loadMostRecentAlbums(String recentType) throws IOException, JSONException {
		final String strPageNum = "1";
		final String url = String.format("%s/photo/mApp/get_most_recent_list.php?source=%s&page=%d&client=%s", getServerUrlPrefix(), recentType, Integer.valueOf(strPageNum), "android_app") + "&refresh=1";
		final JSONObject object = getJsonFromHttpGet(url);
		return AlbumItem.Album.mostRecentfromJson(context, object, recentType, getUserInputAddress());
	}

	@Override
	public AlbumItem.Album loadAlbumList(int pageNum, boolean refresh, boolean photoOnly) throws IOException, JSONException {
		// The public form never asks for the most-recent variant of the root list.
		return loadAlbumList(pageNum, refresh, photoOnly, false);
	}

	/**
	 * Requests one page of root albums at 120 per page. Options are appended after formatting; for
	 * example, refresh with mostRecent gives "...&client=android_app&refresh=1&mostRecent=TRUE". A
	 * guest-login flag that isTimeOut judges as expired raises IOException("session timeout")
	 * before parsing.
	 */
	private AlbumItem.Album loadAlbumList(int pageNum, boolean refresh, boolean photoOnly, boolean mostRecent) throws IOException, JSONException {
		String option = "";
		option += refresh ? "&refresh=1" : "";
		option += mostRecent ? "&mostRecent=TRUE" : "";

		final String url = String.format(
				"%s/photo/mApp/get_root_album_list.php?albumsPerLoad=%d&page=%d&client=%s",
				getServerUrlPrefix(),
				Integer.valueOf(120),
				Integer.valueOf(pageNum),
				"android_app") + option;
		SynoLog.d(LOG_NAME, "URL: " + url);

		JSONObject object = getJsonFromHttpGet(url);
		if (object.has("isGuestLogin") && isTimeOut(object.getBoolean("isGuestLogin"))) {
			throw new IOException("session timeout");
		}
		
		AlbumItem.Album album = AlbumItem.Album.albumListFromJSON(context, object, getUserInputAddress());
		// Upload is allowed on the root list only for admins, using the flag stored at login.
		album.setUploadable(isAdmin());
		return album;
	}

	@Override
	public AlbumItem.Album loadSmartAlbumList(int pageNum, boolean refresh) throws IOException, JSONException {
		AlbumItem.Album album;
		if (isSupportSmartAlbum()) {
			album = loadSmartAlbums(pageNum, refresh);
		} else if (isDsUpdated()) {
			album = loadAlbumList(pageNum, refresh, true, true);
			// Keeps only Album items flagged as most-recent, removing the others through the
			// iterator so the list can change during the walk. The counts are then set to what
			// remains; for example, 5 items holding 2 most-recent albums give 2 and 2.
			Iterator<ImageItem> items = album.getItems().iterator();
			while (items.hasNext()) {
				ImageItem item = items.next();
				if (!(item instanceof AlbumItem.Album)) {
					items.remove();
				} else if (!((AlbumItem.Album) item).isMostRecent()) {
					items.remove();
				}
			}

			final int albumSize = album.size();
			album.setTitle("[__SmartAlbums__]");
			album.setSubAlbumCount(albumSize);
			album.setItemCount(albumSize);

		} else {
			// On the oldest path the photo album becomes the container and the video album is
			// added as one extra child, with both counts raised by one. When the video result is
			// null, the photo album is returned unchanged and without the smart-album title.
			album = loadMostRecentAlbums(Common.MostRecentType.PHOTO.toString());
			AlbumItem.Album videoAlbum = loadMostRecentAlbums(Common.MostRecentType.VIDEO.toString());

			if (videoAlbum != null) {
				album.setTitle("[__SmartAlbums__]");
				album.setSubAlbumCount(album.getSubAlbumCount() + 1);
				album.setItemCount(album.getItemCount() + 1);
				album.getItems().add(videoAlbum);
			}
		}
		return album;
	}

	/**
	 * Builds the query parameters and lets getHttpGetUrl append them to URL_SMART_ALBUM_LIST;
	 * mostRecent=true is always sent, and refresh only when asked.
	 */
	private AlbumItem.Album loadSmartAlbums(int pageNum, boolean refresh) throws IOException, JSONException {
		final String url = String.format(URL_SMART_ALBUM_LIST, getServerUrlPrefix());

		List<BasicKeyValuePair> paramList = new ArrayList<>();
		paramList.add(new BasicKeyValuePair("page", String.valueOf(pageNum)));
		paramList.add(new BasicKeyValuePair("albumsPerLoad", String.valueOf(120)));
		if (refresh) {
			paramList.add(new BasicKeyValuePair("refresh", "1"));
		}
		paramList.add(new BasicKeyValuePair("mostRecent", "true"));

		final JSONObject object = getJsonFromHttpGet(getHttpGetUrl(url, paramList));
		AlbumItem.Album album = AlbumItem.Album.smartAlbumListFromJSON(context, object, getUserInputAddress());

		return album;
	}

	@Override
	public AlbumItem.Album loadSmartAlbumContent(AlbumItem.Album smartAlb, int pageNum, boolean refresh) throws IOException, JSONException {
		final String url = String.format(URL_SMART_ALBUM_CONTENT, getServerUrlPrefix());

		List<BasicKeyValuePair> paramList = new ArrayList<>();
		paramList.add(new BasicKeyValuePair("page", String.valueOf(pageNum)));
		paramList.add(new BasicKeyValuePair("photosPerLoad", String.valueOf(120)));
		if (refresh) {
			paramList.add(new BasicKeyValuePair("refresh", "1"));
		}
		paramList.add(new BasicKeyValuePair("dir", smartAlb.getDir()));

		return loadAlbum(getHttpGetUrl(url, paramList));
	}

	/**
	 * Shared by every content load: a GET and parse, then IOException("session timeout") when
	 * isTimeOut judges the guest flag as expired, and IOExceptions carrying the two album-password
	 * error names so callers can match the message. Any other non-true success value is not raised
	 * and goes on to listFromJSON.
	 */
	public AlbumItem.Album loadAlbum(String url) throws IOException, JSONException {
		JSONObject object = getJsonFromHttpGet(url);
		if (object.has("isGuestLogin") && isTimeOut(object.getBoolean("isGuestLogin"))) {
			throw new IOException("session timeout");
		}

		if (object.has("success")) {
			String success = object.getString("success");
			if (!success.equalsIgnoreCase("true")) {
				if (success.equals("error_need_album_password")) {
					throw new IOException("error_need_album_password");
				} else if (success.equals("error_invalid_album_password")) {
					throw new IOException("error_invalid_album_password");
				}
			}
		}

		return AlbumItem.Album.listFromJSON(context, object, getUserInputAddress());
	}

	@Override
	public AlbumItem.Album loadSearchResult(String keyword, int pageNum) throws IOException, JSONException {
		// The keyword is URL-encoded as UTF-8 so that spaces or & do not break the query; the
		// search covers names, titles and descriptions, and refresh is always forced.
		final String keywords = URLEncoder.encode(keyword, "UTF-8"); 
		final String url = String.format(
				"%s/photo/mApp/ajax/search.php?search=%s&page=%d&option_name=on&option_title=on&option_desc=on&client=%s",
				getServerUrlPrefix(),
				keywords,
				Integer.valueOf(pageNum),
				"android_app") + "&refresh=1";

		SynoLog.d(LOG_NAME, "URL: " + url);
		return loadAlbum(url);
	}

	@Override
	public AlbumItem.Album loadMostRecentAlbumContent(String type, int pageNum) throws IOException, JSONException {
		final String url = String.format(
				"%s/photo/mApp/get_most_recent_list.php?source=%s&page=%d&client=%s",
				getServerUrlPrefix(),
				type,
				Integer.valueOf(pageNum),
				"android_app") + "&refresh=1";
		SynoLog.d(LOG_NAME, "URL: " + url);

		return loadAlbum(url);
	}

	@Override
	public AlbumItem.Album loadGPSAlbumContent(AlbumItem.Album album, int pageNum, boolean refresh) throws IOException, JSONException {
		String option = "";
		option += refresh ? "&refresh=1" : "";

		final String url = String.format(
				"%s/photo/mApp/get_album_gps_list.php?dir=%s&page=%d&photosPerLoad=%d&client=%s",
				getServerUrlPrefix(),
				album.getDir(),
				Integer.valueOf(pageNum),
				Integer.valueOf(120),
				"android_app") + option;
		SynoLog.d(LOG_NAME, "URL: " + url);

		return loadAlbum(url);
	}

	@Override
	public AlbumItem.Album loadAlbumContent(AlbumItem.Album album, int pageNum, boolean refresh, String sortType, String sortOrder) throws IOException, JSONException {
		String option = "";
		option += refresh ? "&refresh=1" : "";
		String albumPass = album.getAlbumPass();
		if (albumPass.length() > 0) {
			option += String.format("&passwd=%s", Util.getStringToHex(albumPass));
		}
		// Sorting is added only when both values are non-null and sortType is non-empty; a
		// non-empty type with an empty order still sends an empty sort_order.
		if (sortType != null && sortOrder != null) {
			if (sortType.length() != 0) {
				option += String.format("&sort_type=%s&sort_order=%s", sortType, sortOrder);
			}
		}

		final String url = String.format(
				"%s/photo/mApp/get_album_content.php?dir=%s&page=%d&client=%s",
				getServerUrlPrefix(),
				album.getDir(),
				Integer.valueOf(pageNum),
				"android_app") + option;
		SynoLog.d(LOG_NAME, "URL: " + url);

		return loadAlbum(url);
	}

	@Override
	public String getPhotoLink(AlbumItem.Album album, ImageItem item) {
		String strHexName = Util.getStringToHex(Util.getNameFromPath(item.getName()));
		return String.format("%s%s?dir=%s&name=%s", RelayUtil.getRealURL(getServerUrlPrefix(), getIsHttps()), "/photo/photo_one.php", album.getDir(), strHexName);
	}

	@Override
	public AlbumItem.GPSInfo loadGPSInfo(ImageItem item) throws IOException, JSONException {
		final int itemType = item.getItemType().getId();
		final String filePath = item.getName();
		String strEncodePath = "";

		// UTF-8 is always available on the platform, so the path is in practice always encoded and
		// the empty default is not used.
		try {
			strEncodePath = URLEncoder.encode(filePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String url = String.format(Locale.US, "%s/photo/mApp/get_photo_info.php?filePath=%s&itemType=%d&GPSInfo=1", getServerUrlPrefix(), strEncodePath, itemType);
		SynoLog.d(LOG_NAME, "URL: " + url);

		JSONObject object = getJsonFromHttpGet(url);
		if (object == null) {
			throw new JSONException("null");
		}
		// The session test is inline here rather than through isTimeOut: a guest reply counts as a
		// timeout only when an account name is stored, so an anonymous session is not reported as
		// expired.
		if (object.has("isGuestLogin") && object.getBoolean("isGuestLogin") && getAccount().length() > 0) {
			throw new IOException("session timeout");
		}

		if (object.has("GPSInfo") && !object.isNull("GPSInfo")) {
			JSONObject gpsInfo = object.getJSONObject("GPSInfo");
			final double lat = gpsInfo.getDouble("lat");
			final double lng = gpsInfo.getDouble("lng");
			return new AlbumItem.GPSInfo(true, lat, lng);
		}
		return null;
	}

	@Override
	public AlbumItem.GPSInfo loadGPSInfo(String item_id) throws IOException, JSONException {
		return new AlbumItem.GPSInfo();
	}

	@Override
	public AlbumItem.PhotoExifInfo loadExifInfo(ImageItem item) throws IOException, JSONException {
		return new AlbumItem.PhotoExifInfo();
	}

	@Override
	public AlbumItem.Album getUploadAlbums() throws IOException, JSONException {
		final String url = String.format("%s/photo/mApp/get_upload_album_list.php", getServerUrlPrefix());
		SynoLog.d(LOG_NAME, "URL: " + url);

		JSONObject object = getJsonFromHttpGet(url);
		if (object.has("isGuestLogin") && isTimeOut(object.getBoolean("isGuestLogin"))) {
			throw new IOException("session timeout");
		}

		return AlbumItem.Album.listFromJSON(context, object, getUserInputAddress());
	}

	@Override
	public List<AlbumItem.PhotoTag> loadPhotoTag(ImageItem item) throws IOException, JSONException {
		return new ArrayList<>();
	}

	@Override
	public List<AlbumItem.PhotoTag> loadPhotoTag(List<String> itemList) throws IOException, JSONException {
		return new ArrayList<>();
	}
	
	@Override
	public List<AlbumItem.PhotoTag> loadPhotoDescTag(List<String> itemList) throws IOException, JSONException {
		return new ArrayList<>();
	}

	@Override
	public List<AlbumItem.PhotoTag> loadPhotoGeoTag(List<String> itemList) throws IOException, JSONException {
		return new ArrayList<>();
	}

	@Override
	public List<AlbumItem.PhotoTag> loadPhotoTag(List<String> itemList, String type, String tag_id) throws IOException, JSONException {
		return new ArrayList<>();
	}
	
	@Override
	public Common.ConnectionInfo deletePhotoTag(List<String> photoIDList, String tag_id) {
		// Tag removal always reports FAILED_CONNECTION without sending a request.
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public Map<String, AlbumItem.PhotoTag> loadPhotoLocationTagPair(List<String> locationIdList, String arg) throws IOException, JSONException {
		return new HashMap<>();
	}
	
	/**
	 * Builds a Comment from the reply. IsCommentable and Comments are required, and each entry
	 * must have name, email, comment and date, or JSONException is thrown. Each entry becomes a
	 * map with the keys name, mail, comment and date, so the server's email is stored under mail.
	 */
	private Comment parseComment(final JSONObject obj) throws JSONException {
		Comment cmt = new Comment();
		cmt.setCommentable(obj.getBoolean("IsCommentable"));
		final JSONArray cmtArr = obj.getJSONArray("Comments");
		final int numCmt = cmtArr.length();
		for(int i = 0; i < numCmt; i++ ) {
			final JSONObject cmtObj = cmtArr.getJSONObject(i);
			final String name = cmtObj.getString("name");
			final String mail = cmtObj.getString("email");
			final String comment = cmtObj.getString("comment");
			final String createDate = cmtObj.getString("date");
			
			HashMap<String, String> cmtMap = new HashMap<>();
			cmtMap.put("name", name);
			cmtMap.put("mail", mail);
			cmtMap.put("comment", comment);
			cmtMap.put("date", createDate);
			cmt.getCommentList().add(cmtMap);
		}
		return cmt;
	}

	@Override
	public Comment loadComments(ImageItem item) throws IOException, JSONException {
		final int itemType = item.getItemType().getId();
		final String filePath = item.getName();
		String strEncodePath = "";
		try {
			strEncodePath = URLEncoder.encode(filePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String url = String.format(Locale.US, "%s/photo/mApp/get_photo_info.php?filePath=%s&itemType=%d&userComments=1", getServerUrlPrefix(), strEncodePath, itemType);
		SynoLog.d(LOG_NAME, "URL: " + url);
		final JSONObject result = getJsonFromHttpGet(url);
		
		return parseComment(result);
	}

	@Override
	public Common.ConnectionInfo downloadOrigPhoto(ImageItem item, int type) {
		String path = getOriginalPath(item.getThumbUrl(type));
		return loadThumb(path);
	}
	
	@Override
	public Common.ConnectionInfo downloadVideo(ImageItem Item) {
		return Common.ConnectionInfo.BAD_PARAM;
	}

	@Override
	public String getVideoUrl(Context context, AlbumItem.Video video, boolean CameraVideo, boolean internal) {
		// Media server url format depend on https support on player or not
		boolean isHttpsInternal = isHttps && !internal;
		int internalMediaPort = getHttpPortForMediaUrl(context);
		// For example, isHttps true and internal true give a plain HTTP prefix on
		// internalMediaPort, while isHttps false keeps httpPort and plain HTTP.
		int curHttpPort = isHttps ? internalMediaPort : httpPort;
		Common.QualityBias bias = Common.getQualityBias(context);
		String url = Utilities.isSupportHttpsStreaming() ?
				RelayUtil.getRealURL(getServerUrlPrefix(dsIp, curHttpPort, httpsPort, isHttpsInternal, personalName) + video.getBiasVideoUrl(bias, CameraVideo), isHttps)
				: RelayUtil.getRealURL(getVideoServerUrlPrefix() + video.getBiasVideoUrl(bias, CameraVideo), isHttps);
		url = RelayUtil.getExternalUrl(url, isHttps, internal, internalMediaPort);

		String sessionId = getSessionId();
		// The session id is appended with a leading &, so the video URL must already carry a query
		// string; an empty session id adds nothing.
		if (sessionId.length() > 0) {
			url = url.concat("&PHPSESSID=" + sessionId);
		}

		return url;
	}

	@Override
	public BackupUploadManager.PhotoBackupResult doInstantUpload(Context context, BackupQueueTable backupQueueTable, long fileSize, String targetName, String strAlbumPath, boolean isLastItem, SyRequestBody.ProgressListener progressListener) {
		boolean keepOriginalName = Common.prefKeepOriginalName(context);
		String fileName = keepOriginalName ? backupQueueTable.getFileName() : IUUtilities.generateTimeBasedFileName(context, backupQueueTable);

		// Without stored instant-upload login info the call fails before any request is built.
		if (InstantUploadConfig.getLoginInfo(context) == null) {
			return new BackupUploadManager.PhotoBackupResult(BackupResult.FAILED_CONNECTION);
		}

		try {
			final SyHttpClient httpclient = getHttpClient();
			final String url = String.format("%s/photo/mApp/ajax/uploader.php?action=photo_upload", getServerUrlPrefix());
			SynoLog.d(LOG_NAME, "Upload url : " + url);

			final SyMultipartBuilder mb = new SyMultipartBuilder();
			mb.type(SyMultipartBuilder.FORM);

			if (backupQueueTable.getSource().isImage()) {
				addStringPart(mb, "upload_file_type", UPLOAD_FILE_TYPE_PHOTO);
			} else {
				addStringPart(mb, "upload_file_type", UPLOAD_FILE_TYPE_VIDEO);
			}

			addStringPart(mb, "album", targetName);
			addStringPart(mb, "upload_client", "android_app");
			// The extension comes from the queued original file name even when a time-based name
			// supplies the base name.
			addStringPart(mb, "upload_file_ext", IUUtilities.getFileExtension(backupQueueTable.getFileName()));

			String baseName = IUUtilities.getFileName(fileName, false);
			// An empty base name leaves the field out.
			if (baseName.length() > 0) {
				addStringPart(mb, "upload_base_name", baseName);
			}

			if (isLastItem) {
				addStringPart(mb, "is_last_item", "yes");
			}

			// The source is always opened through getInputStream from the queued URI; unlike
			// upload, there is no plain-file-path branch.
			final InputStream inputStream = getInputStream(backupQueueTable.getUri().toString());
			final MediaType mediaType = MediaType.parse("application/octet-stream");
			addFilePart(mb, "file", fileName, SyRequestBody.create(mediaType, inputStream, fileSize, progressListener));

			final RequestBody postBody = mb.build();
			// The video flag and the current call are stored in shared state before execute, so
			// they describe the upload while it runs.
			isCurBackupTaskVideo = backupQueueTable.getSource().isVideo();
			Request httpPostRequest = new Request.Builder().url(url).post(postBody).build();
			Call httpPostCall = httpclient.newCall(httpPostRequest);
			setCurrentIUHttpPost(httpPostCall, new AbsConnectionManager.HttpPostExtraInfo(backupQueueTable.getSource().isImage()));
			final Response httpResponse = httpPostCall.execute();
			if (httpResponse.isSuccessful()) {
				final String strRet =  httpResponse.body().string();
				SynoLog.d(LOG_NAME, "strRet = " + strRet);
				final JSONObject object = new JSONObject(strRet);
				final String success = object.getString("success");
				if (success.equals("true")) {
					// This reply carries no ids, so -1 is passed for both.
					return BackupUploadManager.PhotoBackupResult.success(-1L, -1L);
				} else if (success.equalsIgnoreCase(UPLOAD_RESULT_BAD_PATH)) {
					return new BackupUploadManager.PhotoBackupResult(BackupResult.BAD_PATH);
				} else if (success.equalsIgnoreCase(UPLOAD_RESULT_NO_PERMISSION)) {
					return new BackupUploadManager.PhotoBackupResult(BackupResult.NO_PERMISSION);
				}
			} else {
				SynoLog.d(LOG_NAME, "StatusCode = " + httpResponse.code());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new BackupUploadManager.PhotoBackupResult(BackupResult.FAILED_CONNECTION);
	}

	@Override
	public AlbumItem.Album loadCategoryList(int mode) throws Exception {
		return null;
	}

	@Override
	public AlbumItem.Album loadCategoryAlbumList(AlbumItem.Album category, int mode) throws Exception {
		return null;
	}

	@Override
	public String getAlbumLink(AlbumItem.Album album) {
		return "";
	}

	@Override
	public AlbumItem.Album loadTagAlbumList(AlbumItem.TagAlbum tagAlbum, int mode) throws Exception {
		return null;
	}

	@Override
	public AlbumItem.Album loadTagAlbumContent(AlbumItem.TagAlbum tagAlbum, int mode) {
		return null;
	}

	@Override
	public AlbumItem.Album loadSubAlbums(AlbumItem.Album album, int pageNum, boolean refresh) throws IOException, JSONException {
		AlbumItem.Album albumList = loadAlbumContent(album, pageNum, refresh, null, null);
		Iterator<ImageItem> iter = albumList.getItems().iterator();
		while (iter.hasNext()) {
			ImageItem item = iter.next();
			if (item.getItemType() != AlbumItem.ItemType.ALBUM) {
				iter.remove();
			}
		}
		albumList.setItemCount(albumList.getSubAlbumCount());
		return albumList;
	}

	@Override
	public AlbumItem.Album loadSharedAlbumContent(AlbumItem.Album album, int nNextPage) throws IOException, JSONException {
		return null;
	}

	@Override
	public AlbumItem.Album loadSharedAlbumList(int nNextPage) throws IOException, JSONException {
		return null;
	}

	/**
	 * Makes no request; the version and capability flags come from the login reply instead.
	 */
	@Override
	public void getPhotoStationInfo() throws IOException, JSONException {
	}

	@Override
	public boolean isSupportShare() {
		return false;
	}

	@Override
	public boolean isSupportTag() {
		return false;
	}

	@Override
	public boolean isSupportCategory() {
		return false;
	}

	@Override
	public boolean isSupportDownloadVideo() {
		return false;
	}

	@Override
	public boolean isSupportPublicShareSingleAlbum() {
		return false;
	}

	@Override
	public String makeThumbUrl(ImageItem item, int type, boolean isInternal, int internalMediaPort) {
		return makeThumbUrl(item, type, isInternal, internalMediaPort, false);
	}

	@Override
	public String makeThumbUrl(ImageItem item, int type, boolean isInternal, int internalMediaPort, boolean isAddExternalUrl) {
		boolean isHttpsInternal = isHttps && !isInternal;
		int curHttpPort = isHttps ? internalMediaPort : httpPort;
		String url = RelayUtil.getRealURL(getServerUrlPrefix(dsIp, curHttpPort, httpsPort, isHttpsInternal, personalName) + item.getThumbUrl(type), isHttps);

		if (isAddExternalUrl) {
			url = RelayUtil.getExternalUrl(url, isHttps, isInternal, internalMediaPort);
		}

		String sessionId = getSessionId();
		if (sessionId.length() > 0) {
			url = url.concat("&PHPSESSID=" + sessionId);
		}

		return url;
	}

	@Override
	public String makeOriginalUrl(ImageItem item, boolean isInternal, int internalMediaPort) {
		boolean isHttpsInternal = isHttps && !isInternal;
		int curHttpPort = !isHttps ? httpPort : internalMediaPort;
		String url = RelayUtil.getRealURL(getServerUrlPrefix(dsIp, curHttpPort, httpsPort, isHttpsInternal, personalName) + getOriginalPath(item.getThumbUrl(4)), isHttps);

		String sessionId = getSessionId();
		if (sessionId.length() > 0) {
			url = url.concat("&PHPSESSID=" + sessionId);
		}
		return url;
	}

	@Override
	public void downloadImageToLocalAlbum(ImageItem item, String refID, boolean full) {
		setCookieForDownloadManager();

		OfflineAlbumHandler offlineAlbum = OfflineAlbumHandler.getInstance();

		// don't download video
		if (item.getItemType() == AlbumItem.ItemType.VIDEO) {
			return;
		}

		// With an empty refID the root thumbs and images folders are used; otherwise a sub-folder
		// named by OfflineAlbumHandler for that album and address.
		final String localThumbFolderName = TextUtils.isEmpty(refID) ? CacheUtils.getLocalThumbsFolderName()
				: CacheUtils.getLocalThumbsFolderName() + File.separator + offlineAlbum.getAlbumFolderName(refID, getUserInputAddress());
		final String localPhotoFolderName = TextUtils.isEmpty(refID) ? CacheUtils.getLocalImagesFolderName()
				: CacheUtils.getLocalImagesFolderName() + File.separator + offlineAlbum.getAlbumFolderName(refID, getUserInputAddress());

		final String thumbDownloadPath = context.getExternalFilesDir(localThumbFolderName).toString();
		final String downloadPath = context.getExternalFilesDir(localPhotoFolderName).toString();

		// refID gets the root marker only after the folders are chosen, so an empty-string refID
		// uses the root folders but is recorded as empty, while null is recorded as the marker.
		if (refID == null) {
			refID = "__[root_album]__";
		}

		String fileName;

		// The original is used only when full is requested and the user may download originals. In
		// that case the thumb file gets the type 4 image and the main file the original; otherwise
		// they get type 0 and type 4.
		final boolean downloadOriginal = full && userHasDownloadOriginalPermission();
		final String ThumbUrl = downloadOriginal ? makeThumbUrl(item, 4) : makeThumbUrl(item, 0);
		final String url = downloadOriginal ? makeOriginalUrl(item) : makeThumbUrl(item, 4);

		SynoLog.d(LOG_NAME, "Download Path = " + downloadPath);
		SynoLog.d(LOG_NAME, "URL = " + url);

		fileName = offlineAlbum.getFileNameByID(item, getUserInputAddress());

		// Empty placeholder files are created in advance when absent; a creation failure is only
		// printed and both downloads are still queued.
		final File downloadThumbFile = new File(thumbDownloadPath + File.separator + fileName);
		if (!downloadThumbFile.exists()) {
			try {
				downloadThumbFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		final File downloadFile = new File(downloadPath + File.separator + fileName);
		if (!downloadFile.exists()) {
			try {
				downloadFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Both tasks use the same file name in different folders, and each is sent to the service
		// as a separate add_task intent.
		DownloadData downloadData = new DownloadData(fileName, ThumbUrl, thumbDownloadPath);
		Intent serviceIntent = new Intent(context, DownloadForegroundService.class);
		Bundle serviceBundle = new Bundle();
		serviceBundle.putString("action", "add_task");
		serviceBundle.putParcelable("downloadData", downloadData);
		serviceIntent.putExtras(serviceBundle);
		context.startService(serviceIntent);

		downloadData = new DownloadData(fileName, url, downloadPath);
		serviceIntent = new Intent(context, DownloadForegroundService.class);
		serviceBundle = new Bundle();
		serviceBundle.putString("action", "add_task");
		serviceBundle.putParcelable("downloadData", downloadData);
		serviceIntent.putExtras(serviceBundle);
		context.startService(serviceIntent);

		offlineAlbum.updateOfflinePhotoDB(item, refID, getUserInputAddress(), fileName);

		// update offline mode in all photo list
		AlbumItem.Album rootAlbumItem = AlbumImageManager.getInstance().get("__[root_album]__");
		if (rootAlbumItem != null) {
			rootAlbumItem.clear();
		}
	}

	@Override
	public boolean isSupportSetAlbumCover() {
		return false;
	}

	@Override
	public Common.ConnectionInfo moveAlbum(String albumName, String sharePath, String duplicate) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public Common.ConnectionInfo movePhoto(String id, String path, String duplicate) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public boolean setAlbumCover(String itemId, final String selectPath) throws NoSuchMethodException {
		throw new NoSuchMethodException("Set album cover with CGI not implemented");
	}

	@Override
	public Common.ConnectionInfo editPhoto(List<String> id, String title, String desc, String latitude, String longitude) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public boolean isSupportSetSmartAlbumCover() {
		return false;
	}

	@Override
	public boolean setSmartAlbumCover(String itemId, final String selectPath) throws NoSuchMethodException {
		throw new NoSuchMethodException("Set album cover with CGI not implemented");
	}

	@Override
	public List<TagItem> loadTag(int offset, int limit, String strType) throws IOException, JSONException {
		return new ArrayList<>();
	}

	@Override
	public List<TagItem> getTagInfo(String tageId) throws IOException, JSONException {
		return new ArrayList<>();
	}

	@Override
	public TagItem createTag(String keyword, String status, GeoTagInfoItem geoTagInfo) throws IOException, JSONException {
		return new TagItem();
	}

	@Override
	public Common.ConnectionInfo editTag(String strTagID, String name, GeoTagInfoItem geoTagInfo) throws IOException, JSONException {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public Common.ConnectionInfo deleteTag(String strTagID) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}
	
	@Override
	public Common.ConnectionInfo applyDescTag(List<String> itemList, String tag_id) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public Common.ConnectionInfo applyGeoTag(List<String> itemList, String tag_id) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}
	
	@Override
	protected Common.ConnectionInfo applyTag(String strTagType, List<String> itemList, String tag_id) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public PlaceContentVo.PlaceData searchPlace(String strLat, String strLng) throws IOException, JSONException {
		// Returns the data of a new, unfilled PlaceContentVo, and the sharing detail methods below
		// do the same with their own types.
		return new PlaceContentVo().getData();
	}

	@Override
	public List<ShareLinkItem> getShareInfoByID(String tag_id) throws IOException, JSONException {
		return new ArrayList<>();
	}

	@Override
	public ShareLinkItem getShareInfoByShareID(String share_id) throws IOException, JSONException {
		return new ShareLinkItem();
	}

	@Override
	public Common.ConnectionInfo renamePublicSharing(String share_id, String name) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}
	
	@Override
	public Common.ConnectionInfo deletePublicSharing(String share_id) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public Common.ConnectionInfo addShareItems(String shareID, String itemInfo) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public Common.ConnectionInfo removeShareItems(String shareID, String itemInfo) {
		return Common.ConnectionInfo.FAILED_CONNECTION;
	}

	@Override
	public PublicSharingDetailVo.Detail editPublicSharing(String shareID, boolean isPublic, String time_start, String time_stop) throws IOException, JSONException {
		return new PublicSharingDetailVo().getData();
	}
	
	@Override
	public SingleShareVo.SingleLink getSingleItemShare(String item_id) throws IOException, JSONException {
		return new SingleShareVo().getData();
	}

	@Override
	public SingleShareVo.SingleLink setSingleItemShare(String item_id, boolean isShare) throws IOException, JSONException {
		return new SingleShareVo().getData();
	}

	@Override
	public String createPublicSharing(String shareName, String keyItemId, boolean isPhoto) throws IOException, JSONException {
		// An empty string stands for no sharing link created.
		return "";
	}

}
