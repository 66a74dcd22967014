/*
 * Talks to a photo server over HTTP: it logs in, keeps the session cookies, and then sends album,
 * property, comment, upload, thumbnail and delete requests. One shared instance holds the state
 * that doLogin sets: host, ports, personal name, account, cookie store, feature flags and server
 * versions. The request methods build their URLs from getServerUrlPrefix and reattach the stored
 * cookieStore, so a successful doLogin must come before them. Each request builds a fresh client
 * through createStandardHttpClient, sends form or multipart data, and maps the reply's JSON
 * "success" field or the IOException message to a Common.ConnectionInfo value. Version numbers
 * from login decide which parameters are sent and which features report as supported.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.zalvono.FakeSocketFactory;
import com.zalvono.SynoLog;
import com.zalvono.Util;
import com.zalvono.lib.net.UTF8StringBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {
	/**
	 * Created lazily by getInstance and then shared by every caller; it is never reset here.
	 */
	private static ConnectionManager instance = null;

	/**
	 * Application context taken in getInstance; used for the login preferences, the location
	 * service and CacheManager.
	 */
	private final Context context;

	public static final String TRUE= "true";

	/**
	 * Compared case-insensitively against the "success" field of a failed login reply in doLogin.
	 */
	public static final String LOGIN_RESULT_NO_PRIVILEGE = "error_noprivilege";
	public static final String LOGIN_RESULT_SERVICE_DISABLED = "error_service_disabled";
	public static final String LOGIN_RESULT_ERROR_ACCOUNT = "login_error_account";

	/**
	 * Compared for exact equality with IOException messages to tell an unreachable network from a
	 * timeout.
	 */
	public static final String NETWORK_UNREACHABLE = "Network unreachable";
	public static final String THE_OPERATION_TIMED_OUT = "The operation timed out";

	/**
	 * Used as both the connect timeout and the socket read timeout by every request in this class.
	 */
	public static final int TIMEOUT_MILLISEC=300000;	// =300 seconds

	private static final String LOG_NAME = "ConnectionManager";
	/**
	 * Server version thresholds compared with dsVersion, and package build thresholds compared
	 * with pkgVersion, both read at login.
	 */
	private static final int DS_VERSION_UPDATED = 1533;
	private static final int DS_VERSION_SUPPORT_ALBUM_PASSWORD = 1826;
	private static final int DS_VERSION_SUPPORT_DELETE = 2115; // Delete photos or albums.
	private static final int PKG_VERSION_SUPPORT_DELETE = 2115;
	private static final int DS_VERSION_SUPPORT_SORT = 2124;
	private static final int PKG_VERSION_SUPPORT_SORT = 2124;

	/**
	 * Sent as the upload_file_type part: doUpload uses the photo value for PHOTO items and the
	 * video value for every other type.
	 */
	private static final String UPLOAD_FILE_TYPE_PHOTO = "file_type_photo";
	private static final String UPLOAD_FILE_TYPE_VIDEO = "file_type_video";

	/**
	 * Defaults that doLogin restores on each call; a "host:port" address overrides only the port
	 * of the scheme selected in the preferences.
	 */
	private int httpPort = 80;
	private int httpsPort = 443;

	/**
	 * Identity of the current session: set only by a successful doLogin and emptied by doLogin at
	 * its start and by doLogout.
	 */
	private String userInputAddress = "";
	private String dsIp = "";
	private String personalName = "";
	private String account = "";
	/**
	 * Null until the first successful login; it holds the cookies that the login client received,
	 * and later requests reattach them.
	 */
	private CookieStore cookieStore;
	/**
	 * Unlike allow_orig and the version fields, these two keep their previous values when a login
	 * reply lacks the key.
	 */
	private boolean isAdmin;
	private boolean isSearchEnabled;
	private boolean isAllowOrig;

	/**
	 * Filled only during video uploads; mLocation keeps its last value when a later lookup fails.
	 */
	private LocationManager mLocationManager;
	private Location mLocation;

	/**
	 * Zero when the login reply had no "version" or no usable "packageVersion.build"; all the
	 * isSupport checks then fail unless the other number qualifies.
	 */
	private int dsVersion = 0;

	private int pkgVersion = 0;

	private ConnectionManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is used; later arguments are ignored, and the application
	 * context is stored instead of the given one.
	 */
	public static ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The ports are read when the client is built, so doLogin builds its client only after it has
	 * parsed any explicit port. The same timeout value bounds both connecting and waiting for
	 * data.
	 */
	private DefaultHttpClient createStandardHttpClient(int timeoutConnection) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", new PlainSocketFactory(), httpPort));
        // Common.needVerifyCertificate decides the https socket factory: the standard
        // SSLSocketFactory when true, FakeSocketFactory otherwise.
        if (Common.needVerifyCertificate(context)) {
            schemeRegistry.register(
                    new Scheme("https", SSLSocketFactory.getSocketFactory(), httpsPort));
        } else {
            schemeRegistry.register(
                    new Scheme("https", new FakeSocketFactory(), httpsPort));
        }
        // Each call returns a new client with its own connection manager; only doLoadThumb shuts
        // that manager down.
        DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
		return httpClient;
	}

	public String getServerUrlPrefix() {
		return getServerUrlPrefix(dsIp);
	}

	/**
	 * Always plain http on httpPort, whatever the https preference says; the personal-name segment
	 * is added the same way as in getServerUrlPrefix.
	 */
	public String getVideoServerUrlPrefix() {
		String urlPrefix = "http://" + dsIp +
				":" + httpPort;
		if(personalName.length() != 0) {
			try {
				// URLEncoder turns spaces into "+", which would not decode as a space in a path
				// segment, so it is swapped for "%20": "my photos" becomes "/~my%20photos".
				urlPrefix = urlPrefix + "/~" + URLEncoder.encode(personalName, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return urlPrefix;
	}

	public String getServerUrlPrefix(String strIp) {

		String urlPrefix;
		SharedPreferences prefs = context.getSharedPreferences("LOGIN_PREFERENCE", 0);
		boolean isHttps = prefs.getBoolean("https", false);
		if (isHttps) {
			urlPrefix = "https://" + strIp + ":" + httpsPort;
		}
		else {
			urlPrefix = "http://" + strIp + ":" + httpPort;
		}
		if(personalName.length() != 0) {
			try {
				urlPrefix = urlPrefix + "/~" + URLEncoder.encode(personalName, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return urlPrefix;
	}

	/**
	 * Resets the ports and clears the identity fields first, so any failure leaves dsIp empty and
	 * isDataCleared true; personalName is kept from this call even on failure. It posts the
	 * credentials as a UTF-8 form and reads the reply. Session fields are stored only when
	 * "success" is "true"; otherwise the reply is mapped to a Common.ConnectionInfo value, with
	 * FAILED_CONNECTION when nothing more specific applies.
	 */
	public Common.ConnectionInfo doLogin(String userInputAddress, String ip, String strPersonalName, String account, String password) {
		String strRet;

		personalName = strPersonalName;
		httpPort = 80;
		httpsPort = 443;

		this.userInputAddress = "";
		dsIp = "";
		this.account = "";

		Common.ConnectionInfo loginResult = Common.ConnectionInfo.FAILED_CONNECTION;

		try {
			// Splits at the first colon. Example: "nas.local:5001" with https on sets httpsPort to
			// 5001 and ip to "nas.local". A non-numeric port throws NumberFormatException, which
			// the IllegalArgumentException handler catches, so the result is FAILED_CONNECTION.
			if(ip.contains(":")){
				int index = ip.indexOf(":");
				int port = Integer.parseInt(ip.substring(index+1));
				SharedPreferences prefs = context.getSharedPreferences("LOGIN_PREFERENCE", 0);
				boolean isHttps = prefs.getBoolean("https", false);
				if (isHttps) {
					httpsPort = port;
				} else {
					httpPort = port;
				}

				ip = ip.substring(0, index);
			}

			// Generate the URL prefix after the IP and port have become correct.
			String urlPrefix = getServerUrlPrefix(ip);

			String loginUrl = String.format("%s/photo/mApp/ajax/login.php", urlPrefix);
			SynoLog.d(LOG_NAME, "Login: " + loginUrl);
			DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
			HttpPost httpRequest = new HttpPost(loginUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "login"));
			params.add(new BasicNameValuePair("username", account));
			params.add(new BasicNameValuePair("passwd", password));
			params.add(new BasicNameValuePair("video_formats",
					"[[\"*\",0,0,1280,720,0,[]]]"));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 or 404 leaves the result at FAILED_CONNECTION.
			if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				strRet = EntityUtils.toString(httpResponse.getEntity());
				SynoLog.d(LOG_NAME, "Return data: " + strRet.toString());
				// This reply is plain text, not JSON, so it is checked before parsing; parsing it
				// would raise JSONException.
				if (strRet.equalsIgnoreCase("error_database_not_exist"))
				{
					loginResult = Common.ConnectionInfo.NORUNNING_PHOTOSTATION;
				}
				else
				{
					JSONObject json = new JSONObject(strRet);
					String strResult = json.getString("success");
					if (strResult.equalsIgnoreCase("true")) {
						this.userInputAddress = userInputAddress;
						this.dsIp = ip;
						this.account = account;
						// The login client's cookie store is kept so that later clients send the
						// same session cookies.
						this.cookieStore = httpClient.getCookieStore();
						if(json.has("isAdmin")){
							this.isAdmin = json.getBoolean("isAdmin");
						}
						if(json.has("isSearchEnabled")){
							this.isSearchEnabled = json.getBoolean("isSearchEnabled");
						}
						if (json.has("allow_orig")){
							this.isAllowOrig = json.getBoolean("allow_orig");
						} else {
							this.isAllowOrig = false;
						}
						if (json.has("version")) {
							this.dsVersion = json.getInt("version");
						} else {
							this.dsVersion = 0;
						}

						if (json.has("packageVersion")) {
							JSONObject packageVersionJson = json.getJSONObject("packageVersion");

							if (packageVersionJson.has("build")) {
								// The build arrives as a string; a non-numeric value throws
								// NumberFormatException, and the method returns FAILED_CONNECTION
								// although the session fields above are already stored.
								this.pkgVersion = Integer.parseInt(packageVersionJson.getString("build"));
							} else {
								this.pkgVersion = 0;
							}
						} else {
							this.pkgVersion = 0;
						}

						loginResult = Common.ConnectionInfo.SUCCESS;
					} else {
						// A failure string matching none of the three constants stays
						// FAILED_CONNECTION.
						if (strResult.equalsIgnoreCase(LOGIN_RESULT_ERROR_ACCOUNT)) {
							loginResult = Common.ConnectionInfo.ERROR_ACCOUNT;
						} else if (strResult.equalsIgnoreCase(LOGIN_RESULT_SERVICE_DISABLED)) {
							loginResult = Common.ConnectionInfo.NORUNNING_PHOTOSTATION;
						} else if (strResult.equalsIgnoreCase(LOGIN_RESULT_NO_PRIVILEGE)) {
							loginResult = Common.ConnectionInfo.NO_PRIVILEGE;
						}
					}
				}
			} else if (HttpStatus.SC_NOT_FOUND == httpResponse.getStatusLine().getStatusCode()) {
				loginResult = Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Only these two exact messages are mapped; any other IOException, and all the other
			// caught exceptions, give FAILED_CONNECTION.
			if (NETWORK_UNREACHABLE.equals(e.getMessage())) {
				loginResult = Common.ConnectionInfo.ERROR_NETWORK;
			} else if (THE_OPERATION_TIMED_OUT.equals(e.getMessage())) {
				loginResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}

		return loginResult;
	}

	/**
	 * Sends the logout request with the session cookies. The identity fields are cleared only when
	 * execute returns without throwing; cookieStore and the other flags keep their values either
	 * way.
	 */
	public void doLogout() {
		
		String urlPrefix = getServerUrlPrefix();

		String logoutUrl = String.format("%s/photo/mApp/ajax/login.php?action=logout", urlPrefix);
		SynoLog.d(LOG_NAME, "Logout: " + logoutUrl);
		try {
			HttpGet httpRequest = new HttpGet(logoutUrl);
			DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
			httpClient.setCookieStore(cookieStore);
			httpClient.execute(httpRequest);
			this.isAdmin = false;
			this.userInputAddress = "";
			this.dsIp = "";
			this.account = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Servers at or above the album-password version get the numeric permission, and a password
	 * when one is given. Older servers get album_public instead: "1" for permissionType 0 and "0"
	 * for any other value. Example: permissionType 2 on dsVersion 1500 sends album_public "0".
	 */
	public Common.ConnectionInfo doCreateAlbum(String parentPath, String name, int permissionType, String albumPass) {
		Common.ConnectionInfo createAlbumResult = Common.ConnectionInfo.FAILED_CONNECTION;
		try {
			String strPermission = String.format("%d", permissionType);
			
			String urlPrefix = getServerUrlPrefix();
			
			String createUrl = String.format("%s/photo/mApp/ajax/uploader.php?action=album_create", urlPrefix);
			SynoLog.d(LOG_NAME, "CreateAlbum: " + createUrl);
			DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
			httpClient.setCookieStore(cookieStore);
			HttpPost httpRequest = new HttpPost(createUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("parent_dir_path", parentPath));
			params.add(new BasicNameValuePair("album", name));
			if (isSupportAlbumPassword()) {
				params.add(new BasicNameValuePair("album_permission", strPermission));
				if (albumPass != null) {
					params.add(new BasicNameValuePair("album_password", albumPass));
				}

			} else {
				String albumPublic = permissionType == 0? "1" : "0";
				params.add(new BasicNameValuePair("album_public", albumPublic));
			}

			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// The reply's "success" string picks the result; unknown strings and non-200 statuses
			// stay FAILED_CONNECTION.
			if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				String strRet = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(strRet);
				String strResult = json.getString("success");
				if (strResult.equals("true")) {
					createAlbumResult = Common.ConnectionInfo.SUCCESS;
				} else if (strResult.equals("error_not_login")){
					createAlbumResult = Common.ConnectionInfo.SESSION_TIME_OUT;
				} else if (strResult.equals("error_duplicated_album_name")){
					createAlbumResult = Common.ConnectionInfo.DUPLICATED_ALBUM_NAME;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (NETWORK_UNREACHABLE.equals(e.getMessage())) {
				createAlbumResult = Common.ConnectionInfo.ERROR_NETWORK;
			} else if (THE_OPERATION_TIMED_OUT.equals(e.getMessage())) {
				createAlbumResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}

		return createAlbumResult;

	}

	/**
	 * Sends one multipart edit_property request. Albums are addressed by shareName and also carry
	 * permission data, while any other item type is addressed by filePath. The reply is mapped to
	 * SUCCESS, SESSION_TIME_OUT or the FAILED_CONNECTION default.
	 */
	public Common.ConnectionInfo doUpdateInfo(int itemType, String title, String desc, String name, String strPermission, String albumPass) {
		String editPropertyPath;
		Common.ConnectionInfo editPropertyResult = Common.ConnectionInfo.FAILED_CONNECTION;

		try {
			String urlPrefix = getServerUrlPrefix();
			
			editPropertyPath = "property_editor.php?";

			String editPropertyUrl = String.format("%s/photo/mApp/ajax/%s", urlPrefix,
					editPropertyPath) + "action=edit_property";
			SynoLog.d(LOG_NAME, "UpdateInfo: " + editPropertyUrl);

			DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
			httpClient.setCookieStore(cookieStore);
			HttpPost httpRequest = new HttpPost(editPropertyUrl);
			MultipartEntity reqEntity = new MultipartEntity();

			if (AlbumItem.ItemType.ALBUM == AlbumItem.ItemType.fromId(itemType)) {
				// On the old-server path, strPermission must be numeric: a non-numeric value
				// throws NumberFormatException out of this method, because only JSONException and
				// IOException are caught.
				if (isSupportAlbumPassword()) {
					reqEntity.addPart("albumPermission", new UTF8StringBody(strPermission));
					// A null or empty password is not sent at all, so the request carries no
					// passwd part.
					if (albumPass != null && albumPass.length() > 0) {
						reqEntity.addPart("passwd", new UTF8StringBody(albumPass));

					}
				} else {
					String isPublic = (Integer.valueOf(strPermission) == 0) ? "t" : "f";
					reqEntity.addPart("isPublic", new UTF8StringBody(isPublic));

				}
				reqEntity.addPart("shareName", new UTF8StringBody(name));
			} else {
				reqEntity.addPart("filePath", new UTF8StringBody(name));
			}

			reqEntity.addPart("itemType", new UTF8StringBody(""+itemType));
			reqEntity.addPart("title", new UTF8StringBody(title));
			reqEntity.addPart("description", new UTF8StringBody(desc));

			httpRequest.setEntity(reqEntity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				String strRet = EntityUtils.toString(httpResponse.getEntity());
				// A body of "[]" is a JSON array, which JSONObject would reject, so it is treated
				// as no result and leaves FAILED_CONNECTION.
				if (!strRet.equals("[]")) {
					JSONObject json = new JSONObject(strRet);
					String strResult = json.getString("success");
					if (strResult.equals("true")) {
						editPropertyResult = Common.ConnectionInfo.SUCCESS;
					} else if (strResult.equals("error_bad_parameter")){
						// Left as a failed connection
					} else if (strResult.equals("error_not_login")){
						editPropertyResult = Common.ConnectionInfo.SESSION_TIME_OUT;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (NETWORK_UNREACHABLE.equals(e.getMessage())) {
				editPropertyResult = Common.ConnectionInfo.ERROR_NETWORK;
			} else if (THE_OPERATION_TIMED_OUT.equals(e.getMessage())) {
				editPropertyResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}

		return editPropertyResult;
	}

	/**
	 * Posts a comment as multipart text parts. Unlike doUpdateInfo, itemType arrives already as a
	 * string. Only a "success" of "true" changes the result, so a reply saying the session has
	 * expired also yields FAILED_CONNECTION here.
	 */
	public Common.ConnectionInfo doPostComment(String itemType, String filePath,
			String name, String mail, String comment) {
		String postCommentPath;
		Common.ConnectionInfo postCommentResult = Common.ConnectionInfo.FAILED_CONNECTION;

		try {
			String urlPrefix = getServerUrlPrefix();
			
			postCommentPath = "property_editor.php?";

			String postCommentUrl = String.format("%s/photo/mApp/ajax/%s", urlPrefix,
					postCommentPath) + "action=post_comment";
			SynoLog.d(LOG_NAME, "PostComment: " + postCommentUrl);

			DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);

			HttpPost httpRequest = new HttpPost(postCommentUrl);
			MultipartEntity reqEntity = new MultipartEntity();

			reqEntity.addPart("itemType", new UTF8StringBody(itemType));
			reqEntity.addPart("filePath", new UTF8StringBody(filePath));
			reqEntity.addPart("name", new UTF8StringBody(name));
			reqEntity.addPart("mail", new UTF8StringBody(mail));
			reqEntity.addPart("comment", new UTF8StringBody(comment));

			httpRequest.setEntity(reqEntity);
			// Setting the cookie store here, after the entity is built, works because it only has
			// to happen before execute.
			httpClient.setCookieStore(cookieStore);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				String strRet = EntityUtils.toString(httpResponse.getEntity());
				if (!strRet.equals("[]")) {
					JSONObject json = new JSONObject(strRet);
					String strResult = json.getString("success");
					if (strResult.equals("true")) {
						postCommentResult = Common.ConnectionInfo.SUCCESS;
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (NETWORK_UNREACHABLE.equals(e.getMessage())) {
				postCommentResult = Common.ConnectionInfo.ERROR_NETWORK;
			} else if (THE_OPERATION_TIMED_OUT.equals(e.getMessage())) {
				postCommentResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}

		return postCommentResult;
	}

	/**
	 * The cache key is the full URL, prefix included, so the same path on another host, port or
	 * scheme maps to another cache file; doLoadThumb builds its key the same way.
	 */
	public String getCachePath(String url) {
		String thumburl;
		
		String urlPrefix = getServerUrlPrefix();
		thumburl = urlPrefix + url;
		
		CacheManager cacheManager = new CacheManager(context);

		return cacheManager.getCachePath(thumburl);
	}

	/**
	 * Returns FAILED_CONNECTION at once when there is no session host. A thumbnail already in the
	 * cache returns SUCCESS with no request. Otherwise it streams the response body into the cache
	 * file in 1024-byte chunks.
	 */
	public Common.ConnectionInfo doLoadThumb(String thumbUrl) {
		Common.ConnectionInfo loadThumbResult = Common.ConnectionInfo.FAILED_CONNECTION;
		InputStream in = null;
		FileOutputStream cacheOut = null;
		File cacheFile = null;
		DefaultHttpClient httpClient = null;

		boolean isDataCleared = isDataCleared();
		if(isDataCleared) return loadThumbResult;

		try {
			String urlPrefix = getServerUrlPrefix();
			String url = urlPrefix + thumbUrl;

			CacheManager cacheManager = new CacheManager(context);
			String cacheFileName = cacheManager.getCachePath(url);
			cacheFile = new File(cacheFileName);

			if (!cacheFile.exists()) {
				httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
				HttpGet httpRequest = new HttpGet(url);
				httpClient.setCookieStore(cookieStore);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// This early return still runs the finally block: cacheOut is null, so no file is
				// deleted, and the client is shut down.
				if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode())
					return loadThumbResult;

				in = httpResponse.getEntity().getContent();
				cacheOut = new FileOutputStream(cacheFile);

				int numread = 0;
				byte buf[] = new byte[1024];
				// read returns -1 at the end of the stream; it does not return 0 with this
				// non-empty buffer, so "> 0" stops only at the end.
				while ((numread = in.read(buf)) > 0) {
					cacheOut.write(buf, 0, numread);
				}
			}

			loadThumbResult = Common.ConnectionInfo.SUCCESS;
		} catch (SocketException e) {
			e.printStackTrace();
			if (NETWORK_UNREACHABLE.equals(e.getMessage())) {
				loadThumbResult = Common.ConnectionInfo.ERROR_NETWORK;
			} else if (THE_OPERATION_TIMED_OUT.equals(e.getMessage())) {
				loadThumbResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeStream(cacheOut);
			Util.closeStream(in);
			// Removes a partly written cache file when the download did not finish, since the
			// exists() check above would otherwise treat it as a cached thumbnail. A null cacheOut
			// means this call created no file.
			if (cacheOut != null && loadThumbResult != Common.ConnectionInfo.SUCCESS) {
				cacheFile.delete();
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return loadThumbResult;
	}

	/**
	 * Builds a multipart photo_upload request. Photos and videos are told apart by
	 * upload_file_type, and videos also get the device's last known location. No request is sent
	 * when myInputStreamBody is null, and every exception is caught here, so failures report only
	 * FAILED_CONNECTION, never a network-specific value.
	 */
	public Common.ConnectionInfo doUpload(AlbumItem.ItemType itemType, String albumName,
			String title, String desc, String ext, String basename,
			MyInputStreamBody myInputStreamBody, boolean isLastItem) {

		Common.ConnectionInfo uploadResult = Common.ConnectionInfo.FAILED_CONNECTION;

		try {
			String urlPrefix = getServerUrlPrefix();
			
			String uploadUrl = String.format("%s/photo/mApp/ajax/uploader.php?action=photo_upload", urlPrefix);
			SynoLog.d(LOG_NAME, "Upload: " + uploadUrl);

			GeoPoint geoPoint = null;
			DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
			httpClient.setCookieStore(cookieStore);
			HttpPost httpRequest = new HttpPost(uploadUrl);
			String strItemType;

			// Add upload_file_type
			if (AlbumItem.ItemType.PHOTO == itemType) {
				strItemType = UPLOAD_FILE_TYPE_PHOTO;
			} else {
				strItemType = UPLOAD_FILE_TYPE_VIDEO;
				// Attach the last known location to videos
				mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		        getLocationProvider();
				// mLocation may be null, or left over from an earlier upload when the lookup
				// failed.
				geoPoint = Util.getGeoByLocation(mLocation);
			}
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("upload_file_type", new UTF8StringBody(strItemType));
			reqEntity.addPart("album", new UTF8StringBody(albumName));
			reqEntity.addPart("upload_client", new UTF8StringBody("android_app"));
			reqEntity.addPart("title", new UTF8StringBody(title));
			reqEntity.addPart("description", new UTF8StringBody(desc));
			reqEntity.addPart("upload_file_ext", new UTF8StringBody(ext));
			// Add upload_base_name
			if (basename != null && basename.length() != 0) {
				reqEntity.addPart("upload_base_name", new UTF8StringBody(basename));
			}
			
			// Should append a flag to indicate the fact of that the current item is the last one
			if (isLastItem) {
				reqEntity.addPart("is_last_item", new UTF8StringBody("yes"));
			}
			
			// Add geo information
			if (AlbumItem.ItemType.VIDEO == itemType && null != geoPoint) {
				// The E6 integers are divided back to degrees: a latitudeE6 of 25033000 is sent as
				// "25.033".
				reqEntity.addPart("lat", new UTF8StringBody(""+(double)geoPoint.getLatitudeE6()/(double)1E6));
				reqEntity.addPart("lng", new UTF8StringBody(""+(double)geoPoint.getLongitudeE6()/(double)1E6));
			}
			if (myInputStreamBody != null) {
				reqEntity.addPart("file", myInputStreamBody);

				httpRequest.setEntity(reqEntity);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
					String strRet = EntityUtils.toString(httpResponse.getEntity());
					JSONObject json = new JSONObject(strRet);
					String strResult = json.getString("success");
					if (strResult.equals("true")) {
						uploadResult = Common.ConnectionInfo.SUCCESS;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return uploadResult;
	}

	/**
	 * Copies an already cached file into PATH_DOWNLOADED_PHOTO as strName + ".jpg", making no
	 * network request. It uses the context argument, not the stored one. The url is used as the
	 * cache key exactly as given, so it matches a doLoadThumb entry only when it already includes
	 * the server prefix.
	 */
	public Common.CacheInfo doDownloadPhoto(Context context, String url, String strName) {
		// Stays ERROR_WRITE_FILE when the copy fails, for example when the url has no cached file
		// and FileInputStream throws FileNotFoundException.
		Common.CacheInfo downloadResult = Common.CacheInfo.ERROR_WRITE_FILE;
		if(!Util.checkSDCard()){
			downloadResult = Common.CacheInfo.ERROR_NO_SD;
		} else if(Util.isSDCardFull()){
			downloadResult = Common.CacheInfo.ERROR_SDCARD_FULL;
		} else {
			CacheManager cacheManager = new CacheManager(context);
			String cacheFileName = cacheManager.getCachePath(url);
			byte[] buffer = new byte[1024];
			int length;
			Util.createFolderSD(Common.PATH_DOWNLOADED_PHOTO);
			// FileOutputStream replaces any existing file of the same name.
			File destFile = new File(Common.PATH_DOWNLOADED_PHOTO + strName + ".jpg");
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(cacheFileName);
				fos = new FileOutputStream(destFile);
				while ((length = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				fis.close();
				fos.close();
				downloadResult = Common.CacheInfo.SUCCESS;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Util.closeStream(fis);
				Util.closeStream(fos);
			}
		}

		return downloadResult;
	}

	/**
	 * Delete endpoints live directly under /photo/mApp, not under /photo/mApp/ajax like the other
	 * requests. The item type is sent as its decimal string.
	 */
	public Common.ConnectionInfo doDeleteOne(int itemType, String name) {
		String deleteOnePath;
		Common.ConnectionInfo deleteOneResult = Common.ConnectionInfo.FAILED_CONNECTION;
		
		try {
			String urlPrefix = getServerUrlPrefix();
			
			deleteOnePath = "delete_action.php?";
			
			String deleteOneUrl = String.format("%s/photo/mApp/%s", urlPrefix, deleteOnePath)
					+ "action=delete_one_item";
			SynoLog.d(LOG_NAME, "Delete one item: " + deleteOneUrl);
			
			DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
			httpClient.setCookieStore(cookieStore);
			HttpPost httpRequest = new HttpPost(deleteOneUrl);
			MultipartEntity reqEntity = new MultipartEntity();

			reqEntity.addPart("filePath", new UTF8StringBody(name));
			reqEntity.addPart("itemType", new UTF8StringBody(""+itemType));
			
			httpRequest.setEntity(reqEntity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				String strRet = EntityUtils.toString(httpResponse.getEntity());
				// A "[]" body is treated as no result so that the JSONObject parse is not
				// attempted.
				if (!strRet.equals("[]")) {
					JSONObject json = new JSONObject(strRet);
					String strResult = json.getString("success");
					if (strResult.equals("true")) {
						deleteOneResult = Common.ConnectionInfo.SUCCESS;
					} else if (strResult.equals("error_bad_parameter")){
						// Left as a failed connection
					} else if (strResult.equals("error_not_login")){
						deleteOneResult = Common.ConnectionInfo.SESSION_TIME_OUT;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (NETWORK_UNREACHABLE.equals(e.getMessage())) {
				deleteOneResult = Common.ConnectionInfo.ERROR_NETWORK;
			} else if (THE_OPERATION_TIMED_OUT.equals(e.getMessage())) {
				deleteOneResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}
		
		return deleteOneResult;
	}

	/**
	 * albumlist is sent as given, while the photo and video lists are serialized as JSON arrays.
	 * Example: ["a.jpg","b.jpg"], and an empty list becomes "[]".
	 */
	public Common.ConnectionInfo doDeleteItems(String albumlist, ArrayList<String> photolist, ArrayList<String> videolist) {
		String deleteItemsPath;
		Common.ConnectionInfo deleteItemsResult = Common.ConnectionInfo.FAILED_CONNECTION;
		
		try {
			String urlPrefix = getServerUrlPrefix();
			
			deleteItemsPath = "delete_action.php?";
			
			String deleteItemsUrl = String.format("%s/photo/mApp/%s", urlPrefix, deleteItemsPath)
					+ "action=delete_items";
			SynoLog.d(LOG_NAME, "Delete items: " + deleteItemsUrl);
			
			DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
			httpClient.setCookieStore(cookieStore);
			HttpPost httpRequest = new HttpPost(deleteItemsUrl);
			MultipartEntity reqEntity = new MultipartEntity();

			reqEntity.addPart("album_list", new UTF8StringBody(albumlist));
			JSONArray jsphoto =	new JSONArray(photolist);
			reqEntity.addPart("photo_list", new UTF8StringBody(jsphoto.toString()));
			JSONArray jsvideo =	new JSONArray(videolist);
			reqEntity.addPart("video_list", new UTF8StringBody(jsvideo.toString()));
			httpRequest.setEntity(reqEntity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				String strRet = EntityUtils.toString(httpResponse.getEntity());
				if (!strRet.equals("[]")) {
					JSONObject json = new JSONObject(strRet);
					String strResult = json.getString("success");
					if (strResult.equals("true")) {
						deleteItemsResult = Common.ConnectionInfo.SUCCESS;
					} else if (strResult.equals("error_bad_parameter")){
						// Left as a failed connection
					} else if (strResult.equals("error_not_login")){
						deleteItemsResult = Common.ConnectionInfo.SESSION_TIME_OUT;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (NETWORK_UNREACHABLE.equals(e.getMessage())) {
				deleteItemsResult = Common.ConnectionInfo.ERROR_NETWORK;
			} else if (THE_OPERATION_TIMED_OUT.equals(e.getMessage())) {
				deleteItemsResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}
		
		return deleteItemsResult;
	}

	/**
	 * Deletes albums only, sending the caller's albumlist string unchanged; the reply is mapped as
	 * in doDeleteItems.
	 */
	public Common.ConnectionInfo doDeleteAlbums(String albumlist) {
		String deleteAlbumsPath;
		Common.ConnectionInfo deleteAlbumsResult = Common.ConnectionInfo.FAILED_CONNECTION;
		
		try {
			String urlPrefix = getServerUrlPrefix();
			
			deleteAlbumsPath = "delete_action.php?";
			
			String deleteAlbumsUrl = String.format("%s/photo/mApp/%s", urlPrefix, deleteAlbumsPath)
					+ "action=delete_albums";
			SynoLog.d(LOG_NAME, "Delete albums: " + deleteAlbumsUrl);
			
			DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
			httpClient.setCookieStore(cookieStore);
			HttpPost httpRequest = new HttpPost(deleteAlbumsUrl);
			MultipartEntity reqEntity = new MultipartEntity();

			reqEntity.addPart("album_list", new UTF8StringBody(albumlist));
			
			httpRequest.setEntity(reqEntity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				String strRet = EntityUtils.toString(httpResponse.getEntity());
				if (!strRet.equals("[]")) {
					JSONObject json = new JSONObject(strRet);
					String strResult = json.getString("success");
					if (strResult.equals("true")) {
						deleteAlbumsResult = Common.ConnectionInfo.SUCCESS;
					} else if (strResult.equals("error_bad_parameter")){
						// Left as a failed connection
					} else if (strResult.equals("error_not_login")){
						deleteAlbumsResult = Common.ConnectionInfo.SESSION_TIME_OUT;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (NETWORK_UNREACHABLE.equals(e.getMessage())) {
				deleteAlbumsResult = Common.ConnectionInfo.ERROR_NETWORK;
			} else if (THE_OPERATION_TIMED_OUT.equals(e.getMessage())) {
				deleteAlbumsResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		}
		
		return deleteAlbumsResult;
	}

	/**
	 * The caller supplies the full URL. It returns null on any status other than 200, and
	 * IOException and JSONException reach the caller.
	 */
	public JSONObject getJsonFromHttpGet(String url) throws IOException, JSONException {
		JSONObject json = null;
		DefaultHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC);
		HttpGet httpGet = new HttpGet(url);
		httpClient.setCookieStore(cookieStore);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
			String strRet = EntityUtils.toString(httpResponse.getEntity());
			json = new JSONObject(strRet);
			SynoLog.d(LOG_NAME, "Return data: " + json.toString());
		}
		return json;
	}

	public Boolean isAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(Boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getUserInputAddress() {
		return userInputAddress;
	}

	public void setUserInputAddress(String userInputAddress) {
		this.userInputAddress = userInputAddress;
	}
	
	public String getDsIp() {
		return dsIp;
	}

	public void setDsIp(String dsIp) {
		this.dsIp = dsIp;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public boolean isSearchEnabled() {
		return isSearchEnabled;
	}

	public boolean isAllowOrig() {
		return isAllowOrig;
	}

	/**
	 * Scans every cookie, so the last PHPSESSID wins, and returns "" when there is none. It must
	 * be called after a successful login, because cookieStore is null before that.
	 */
	public String getSessionId() {
		String sessionId = "";
		List<?> cookies = cookieStore.getCookies();
		Iterator<?> it = cookies.iterator();
		while (it.hasNext()) {
			Cookie cookie = (Cookie) it.next();
			if (cookie.getName().equals("PHPSESSID")) {
				sessionId = cookie.getValue();
			}
		}
		return sessionId;
	}

	/**
	 * True whenever a login has stored a non-empty account, and false after logout or a failed
	 * login.
	 */
	public boolean isAccountUploadable() {
		return (account.length() > 0);
	}

	/**
	 * True only when the caller reports a guest login while a non-empty account is still stored.
	 */
	public boolean isTimeOut(boolean isGuestLogin) {
		return isGuestLogin && (account.length() > 0);
	}

	/**
	 * dsIp is empty before any login, after a failed doLogin and after a successful doLogout.
	 */
	public boolean isDataCleared() {
		return dsIp.length() <= 0;
	}

	public int getDsVersion() {
		return dsVersion;
	}

	public boolean isDsUpdated() {
		return dsVersion >= DS_VERSION_UPDATED;
	}

	/**
	 * Picks the best enabled provider for fine accuracy at low power. Any exception, such as a
	 * lookup with no usable provider, is only printed, and mLocation keeps its previous value.
	 */
	private void getLocationProvider() {
		try {
	          Criteria mCriteria = new Criteria();
	          mCriteria.setAccuracy(Criteria.ACCURACY_FINE);      // High accuracy
	          mCriteria.setAltitudeRequired(false);               // No altitude required.
	          mCriteria.setBearingRequired(false);                // No bearing required
	          mCriteria.setCostAllowed(true);                     // Allow accept money
	          mCriteria.setPowerRequirement(Criteria.POWER_LOW);  // Low power
	          String strLocationProvider = null;
          	  // Get the best provider's name according to Criteria()
	          strLocationProvider = mLocationManager.getBestProvider(mCriteria, true);
	          mLocation = mLocationManager.getLastKnownLocation(strLocationProvider);
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	    }
	}	

	public boolean isSupportAlbumPassword() {
		return dsVersion >= DS_VERSION_SUPPORT_ALBUM_PASSWORD;
	}

	/**
	 * Always false for non-admins; for admins it is true when either the package build or the
	 * server version is at least 2115.
	 */
	public boolean isSupportDelete() {
		return !isAdmin ? false : pkgVersion >= 2115 || dsVersion >= 2115;
	}

	/**
	 * Either number reaching its threshold is enough; there is no admin check here.
	 */
	public boolean isSupportSort() {
		return pkgVersion >= PKG_VERSION_SUPPORT_SORT || dsVersion >= DS_VERSION_SUPPORT_SORT;
	}
}
