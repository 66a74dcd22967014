/*
 * Runs the instant-upload conversation with a photo server over HTTP: login, file upload, album
 * creation, thumbnail download and logout, each returning a Common.ConnectionInfo that starts as
 * FAILED_CONNECTION and changes only on a recognised answer. Every request gets its own client
 * from createStandardHttpClient, and the client's connection manager is shut down when the request
 * ends. The one piece of shared session state is the static cookieStore, which only a successful
 * doLogin fills and which later requests send. getCookieStore logs in on demand from the stored
 * login info, so uploads and JSON queries can run without an explicit login first.
 * cancelInstantUpload works on the post that doInstantUpload is running.
 */
package com.zalvono.dsphoto.instantupload;

import android.content.Context;

import com.zalvono.FakeSocketFactory;
import com.zalvono.SynoLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.CacheManager;
import com.zalvono.dsphoto.Common;
import com.zalvono.lib.net.UTF8StringBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IUConnectionManager {
	/**
	 * Holds one file to upload. doInstantUpload sends its body, extension and base name; the
	 * modification time is only kept and logged here.
	 */
	public static class InstansUploadItem {
		private IUFileBody fileBody;
		private String baseName;
		private String ext;
		private long mtime;
		
		public InstansUploadItem(IUFileBody f, String b, String e, long m) {
			fileBody = f;
			baseName = b;
			ext = e;
			mtime = m;
			
			SynoLog.d(LOG_TAG, "new  InstansUploadItem : ");
			SynoLog.d(LOG_TAG, "baseName = " + baseName);
			SynoLog.d(LOG_TAG, "ext = " + ext);
			SynoLog.d(LOG_TAG, "mtime = " + mtime);
		}
		public IUFileBody getFileBody(){
			return fileBody;
		}
		
		public String getBaseName() {
			return baseName;
		}
		
		public String getExt() {
			return ext;
		}
		
		public long getModifiedTime() {
			return mtime;
		}
	}
	
	public static final String ACTION_UPDATE_PROGRESS = "com.zalvono.dsphoto.instantupload.IUConnectionManager.ACTION_UPDATE_PROGRESS";
	public static final String ACTION_UPDATE_STATUS = "com.zalvono.dsphoto.instantupload.IUConnectionManager.ACTION_UPDATE_STATUS";
	public static final String INSTANT_UPLOAD_URL = "instant_upload://";
	/**
	 * Values for the upload_file_type form part, picked from the media type in doInstantUpload.
	 */
	private static final String UPLOAD_FILE_TYPE_PHOTO = "file_type_photo";
	private static final String UPLOAD_FILE_TYPE_VIDEO = "file_type_video";
	/**
	 * Values of the server's success field that doInstantUpload turns into specific results,
	 * compared without regard to case.
	 */
	private static final String UPLOAD_RESULT_BAD_PATH = "bad_destination_path";
	private static final String UPLOAD_RESULT_NO_PERMISSION = "no_upload_permission";
	private static final String LOG_TAG = "IUConnectionManager";
	/**
	 * Lowest package build that gets album_permission and album_password in doCreateAlbum. The
	 * test is >=, so build 1826 itself qualifies.
	 */
	private static final int DS_VERSION_SUPPORT_ALBUM_PASSWORD = 1826;
	private static final int defaultHttpPort = 80;
	private static final int defaultHttpsPort = 443;
	
	/**
	 * Shared instance. doLogout sets it to null, so the next getInstance builds a new one.
	 */
	private static IUConnectionManager mInstance;
	/**
	 * Application context from getInstance, used to read, save and clear the stored login info.
	 */
	private final Context mContext;
	/**
	 * Volatile so that a cancel from another thread sees the post that doInstantUpload set most
	 * recently.
	 */
	private volatile HttpPost mCurrentHttpPost = null;
	/**
	 * Stays true until cancelInstantUpload(false). While it is true, doInstantUpload builds each
	 * request but never runs it and returns FAILED_CONNECTION.
	 */
	private volatile boolean isCancelUpload = false;
	/**
	 * Static session cookies, set only by a successful doLogin and handed to later clients.
	 * doLogout does not clear it.
	 */
	private static CookieStore cookieStore = null;

	

	private IUConnectionManager(Context context) {
		mContext = context;
	}
	
	public static IUConnectionManager getInstance(Context context) {
		if (mInstance == null) { // not thread safe
			mInstance = new IUConnectionManager(context.getApplicationContext());
		}
		return mInstance;
	}
	

	
	/**
	 * Returns FAILED_CONNECTION when no login info is stored, when upload is cancelled, on a
	 * non-200 status, on any exception, or when the success value is none of the three it knows.
	 */
	public Common.ConnectionInfo doInstantUpload(Common.MediaType type, String albumName, InstansUploadItem item, boolean isLastItem) {
		// type is IMAGE or VIDEO
		Common.ConnectionInfo uploadResult = Common.ConnectionInfo.FAILED_CONNECTION;
		InstantUploadConfig.UploadLoginInfo info = InstantUploadConfig.getLoginInfo(mContext);
		
		if (info != null) {
			String urlPrefix = getServerUrlPrefix(info);
			String url = String.format("%s/photo/mApp/ajax/uploader.php?action=photo_upload", urlPrefix);
			SynoLog.d(LOG_TAG, "Upload url : " + url);
			
			DefaultHttpClient httpClient = createStandardHttpClient(300000);
			// May run a full login first if there is no session yet. If that login fails, the
			// store is null and the request goes without cookies.
			httpClient.setCookieStore(getCookieStore());
			HttpPost httpPost = new HttpPost(url);
			
			MultipartEntity entity = new MultipartEntity();
			String strItemType;
			if (Common.MediaType.IMAGE == type) {
				strItemType = UPLOAD_FILE_TYPE_PHOTO;
			} else {
				strItemType = UPLOAD_FILE_TYPE_VIDEO;
			}
			try {
				entity.addPart("upload_file_type", new UTF8StringBody(strItemType));
				entity.addPart("album", new UTF8StringBody(albumName));
				entity.addPart("upload_client", new UTF8StringBody("android_app"));				
				entity.addPart("upload_file_ext", new UTF8StringBody(item.getExt()));
				// The base name is sent only when it is non-empty; the extension is always sent.
				if (item.getBaseName().length() > 0) {
					entity.addPart("upload_base_name", new UTF8StringBody(item.getBaseName()));
				}
				// The is_last_item part appears only when the caller marks this item as the last
				// of its batch.
				if (isLastItem) {
					entity.addPart("is_last_item", new UTF8StringBody("yes"));
				}
				
				entity.addPart("file", item.getFileBody());
				httpPost.setEntity(entity);
				
				// Stored before the cancel check, so a cancel that arrives while execute is
				// running can still abort this post.
				mCurrentHttpPost = httpPost;
				if (!isCancelUpload) {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					
					if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
						String strRet = EntityUtils.toString(httpResponse.getEntity());
						SynoLog.d(LOG_TAG, "strRet = " + strRet);
						JSONObject json = new JSONObject(strRet);
						// getString throws JSONException if "success" is missing. The catch below
						// handles it and the result stays FAILED_CONNECTION.
						String strResult = json.getString("success");
						
						// "true" is compared with case; the two error values are compared without
						// case.
						if (strResult.equals("true")) {
							uploadResult = Common.ConnectionInfo.SUCCESS;
						} else if (strResult.equalsIgnoreCase(UPLOAD_RESULT_BAD_PATH)) {
							uploadResult = Common.ConnectionInfo.INSTANT_UPLOAD_BAD_PATH;
						} else if (strResult.equalsIgnoreCase(UPLOAD_RESULT_NO_PERMISSION)) {
							uploadResult = Common.ConnectionInfo.INSTANT_UPLOAD_NO_PERMISSION;
						}
					} else {
						SynoLog.d(LOG_TAG, "StatusCode = " + httpResponse.getStatusLine().getStatusCode());
					}
				}
			} catch (Exception e) {
				// Every exception lands here, including the one thrown when a cancel aborts the
				// post, and the result stays FAILED_CONNECTION.
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}		
		return uploadResult;
	}
	
	/**
	 * Passing true sets the flag and aborts any post in flight. Passing false only clears the flag
	 * so later uploads run again.
	 */
	public void cancelInstantUpload(boolean cancel) {
		this.isCancelUpload = cancel;
		if (this.isCancelUpload && mCurrentHttpPost != null) {
			mCurrentHttpPost.abort();
			mCurrentHttpPost = null;
		}
	}
	
	
	/**
	 * Posts the credentials as a form. On success it keeps the session cookies, copies the admin
	 * flag and package build into info, and saves info. Known error strings map to specific
	 * results; a 404 maps to LOGIN_SERVER_SCRIPT_NOT_FOUND.
	 */
	public Common.ConnectionInfo doLogin(InstantUploadConfig.UploadLoginInfo info) {
		Common.ConnectionInfo linkResult = Common.ConnectionInfo.FAILED_CONNECTION;
		
		DefaultHttpClient httpClient = null;
		try {
			String urlPrefix = getServerUrlPrefix(info);
			String url = String.format("%s/photo/mApp/ajax/login.php", urlPrefix);
			
			SynoLog.d(LOG_TAG, "login url : " + url);
			
			httpClient = createStandardHttpClient(300000);
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "login"));
			params.add(new BasicNameValuePair("username", info.getAccount()));
			params.add(new BasicNameValuePair("passwd", info.getPassword()));
			// A fixed video-format descriptor, sent unchanged with every login.
			String video_formats = "[[\"*\",0,0,1280,720,0,[]]]";
			params.add(new BasicNameValuePair("video_formats", video_formats));
			// UTF-8 form encoding keeps non-ASCII account names and passwords intact.
			UrlEncodedFormEntity encodedForm = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(encodedForm);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				String strRet = EntityUtils.toString(httpResponse.getEntity());
				SynoLog.d(LOG_TAG, "Return data: " + strRet.toString()); 
				
				// The server can answer with this plain string instead of JSON. Checking it before
				// parsing maps it to NORUNNING_PHOTOSTATION instead of a JSON exception.
				if (strRet.equalsIgnoreCase("error_database_not_exist")) {
					linkResult = Common.ConnectionInfo.NORUNNING_PHOTOSTATION;
				} else {
					
					JSONObject json = new JSONObject(strRet);
					String strResult = json.getString("success");
					if (strResult.equalsIgnoreCase("true")) {
						// The login client's cookie store goes into the static field and is passed
						// to the clients of later requests.
						cookieStore = httpClient.getCookieStore();
						// isAdmin and packageVersion.build are optional. If either is absent, the
						// value already in info stays, and saveLoginInfo then persists it for
						// isAdmin() and isSupportAlbumPassword().
						if (json.has("isAdmin")) {
							info.setIsAdmin(json.getBoolean("isAdmin"));
						}
						if (json.has("packageVersion")) {
							JSONObject pkgJson = json.getJSONObject("packageVersion");
							
							if (pkgJson.has("build")) {
								info.setPackageVer(pkgJson.getInt("build"));
							}
						}					
						InstantUploadConfig.saveLoginInfo(mContext, info);
						linkResult = Common.ConnectionInfo.SUCCESS;
					} else if (strResult.equalsIgnoreCase("login_error_account")) {
						linkResult = Common.ConnectionInfo.ERROR_ACCOUNT;
					} else if (strResult.equalsIgnoreCase("error_service_disabled")) {
						linkResult = Common.ConnectionInfo.NORUNNING_PHOTOSTATION;
					} else if (strResult.equalsIgnoreCase("error_noprivilege")) {
						linkResult = Common.ConnectionInfo.NO_PRIVILEGE;
					}					
				}
			} else if (HttpStatus.SC_NOT_FOUND == httpResponse.getStatusLine().getStatusCode()) {
				linkResult = Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are told apart only by their exact message text; any other message leaves
			// FAILED_CONNECTION.
			if ("Network unreachable".equals(e.getMessage())) {
				linkResult = Common.ConnectionInfo.ERROR_NETWORK;
			} else if ("The operation timed out".equals(e.getMessage())) {
				linkResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
			}
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return linkResult;
	}
	
	/**
	 * Needs stored login info, because getServerUrlPrefix reads it directly. The response and any
	 * error are ignored. Login info is cleared and the instance dropped even when the request
	 * fails.
	 */
	public void doLogout() {
		
		// logout
		String urlPrefix = getServerUrlPrefix(InstantUploadConfig.getLoginInfo(mContext));
		String logoutUrl = String.format("%s/photo/mApp/ajax/login.php?action=logout", urlPrefix);
		SynoLog.d(LOG_TAG, "Logout url : " + logoutUrl);
		HttpGet httpGet = new HttpGet(logoutUrl);
		DefaultHttpClient httpClient = createStandardHttpClient(300000);
		
		// Uses the field directly, not getCookieStore, so logging out can never start a new login.
		httpClient.setCookieStore(cookieStore);
		try {
			httpClient.execute(httpGet);
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}		
		InstantUploadConfig.cleanLoginInfo(mContext);
		mInstance = null;
	}

	/**
	 * Returns an empty JSONObject on a non-200 status. IOException and a JSONException from bad
	 * content reach the caller, and the finally block still shuts the client down.
	 */
	public JSONObject getJsonFromHttpGet(String strUrl)
			throws IOException, JSONException {

		JSONObject json = new JSONObject();
		DefaultHttpClient httpClient = createStandardHttpClient(300000);

		HttpGet httpGet = new HttpGet(strUrl);
		SynoLog.d(LOG_TAG, "getJsonFromHttpGet url : " + strUrl);
		httpClient.setCookieStore(getCookieStore());
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
		
			if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				String strRet = EntityUtils.toString(httpResponse.getEntity());
				SynoLog.d(LOG_TAG, "Return data : " + strRet);
				json = new JSONObject(strRet);
			} else {
				SynoLog.d(LOG_TAG, "StatusCode = " + httpResponse.getStatusLine().getStatusCode());
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return json;
	}

	public String getServerUrlPrefix(InstantUploadConfig.UploadLoginInfo info) {
		String strIp = info.getIp();
		int port = info.getPort();
		boolean useHttps = info.getHttpsPref();
		String personalName = info.getPersonalName();
		
		String urlPrefix = "http://";
		if (useHttps) {
			urlPrefix = "https://";
		}
		
		urlPrefix = urlPrefix + strIp + ":" + port;
		
		if (personalName.length() != 0) {
			try {
				// URLEncoder turns spaces into "+", which is right for forms but not for a path,
				// so they become %20. A literal "+" is already encoded as %2B and is not changed
				// by the replace.
				urlPrefix = urlPrefix + "/~"
						+ URLEncoder.encode(personalName, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return urlPrefix;
	}

	
	/**
	 * Uses the same value for the connect and read timeouts. Every caller in this class passes
	 * 300000 ms, which is five minutes.
	 */
	private DefaultHttpClient createStandardHttpClient(int connectionTimeout) {
		// create HttpParams and its timeout
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams,
				connectionTimeout);
		HttpConnectionParams.setSoTimeout(my_httpParams, connectionTimeout);

		// for https
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", new PlainSocketFactory(), 80));
		
		// The HTTPS socket factory follows Common.needVerifyCertificate, read each time a client
		// is made, so a changed setting applies from the next request.
		if (Common.needVerifyCertificate(App.getContext())) {
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		} else {
			registry.register(new Scheme("https", new FakeSocketFactory(), 443));
		}
		
		DefaultHttpClient httpClient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(my_httpParams, registry),
				my_httpParams);
		// The user agent comes from the http.agent system property.
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				System.getProperty("http.agent"));
		
		return httpClient;
	}
	
	/**
	 * Synchronized on the instance so concurrent callers start at most one lazy login at a time.
	 * Returns null when no login info is stored or the login does not succeed. doLoadThumb,
	 * doCreateAlbum and doLogout read the field directly and never start a login.
	 */
	private synchronized CookieStore getCookieStore() {
		if (cookieStore == null) {
			InstantUploadConfig.UploadLoginInfo info = InstantUploadConfig.getLoginInfo(mContext);
			if (info != null) {
				doLogin(info);
			}
		}
		return cookieStore;
	}
	
	/**
	 * Reads the build saved by the last successful doLogin. With no stored info it returns false.
	 */
	public boolean isSupportAlbumPassword() {
		InstantUploadConfig.UploadLoginInfo info = InstantUploadConfig.getLoginInfo(mContext);
		return info != null && info.getPackageVer() >= DS_VERSION_SUPPORT_ALBUM_PASSWORD;
	}
	
	public boolean isAdmin() {
		InstantUploadConfig.UploadLoginInfo info = InstantUploadConfig.getLoginInfo(mContext);
		return info != null ? info.isAdmin() : false;
	}
	
	public Common.ConnectionInfo doLoadThumb(String thumbUrl) { 
		Common.ConnectionInfo loadThumbResult = Common.ConnectionInfo.FAILED_CONNECTION;
				
		InstantUploadConfig.UploadLoginInfo info = InstantUploadConfig.getLoginInfo(mContext);
		if (info != null) {
			InputStream in = null;			
			FileOutputStream fos = null;			
			File cacheFile = null;
			DefaultHttpClient httpClient = null;
			try {
				String urlPrefix = getServerUrlPrefix(info);
				String url = urlPrefix + thumbUrl;
				CacheManager cacheManager = CacheManager.getInstance();
				String cacheFilePath = cacheManager.getCacheFilePath(url, null);
				cacheFile = new File(cacheFilePath);
				if (!cacheFile.exists()) {
					httpClient = createStandardHttpClient(300000);
					HttpGet get = new HttpGet(url);
					httpClient.setCookieStore(cookieStore);
					HttpResponse rp = httpClient.execute(get);
					if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						in = rp.getEntity().getContent();
					} else {
						// This return inside the try still runs the finally block. fos is still
						// null there, so no cache file is deleted.
						return loadThumbResult;
					}
					
					fos = new FileOutputStream(cacheFile);
					byte[] buf = new byte[1024];

					int numread = 0;
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((numread = in.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
				}
				
				loadThumbResult = Common.ConnectionInfo.SUCCESS; 
			} catch (SocketException e) {
				e.printStackTrace();
				if ("Network unreachable".equals(e.getMessage())) {
					loadThumbResult = Common.ConnectionInfo.ERROR_NETWORK;
				} else if ("The operation timed out".equals(e.getMessage())) {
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
				Util.closeStream(fos);
				Util.closeStream(in);				
				// A partly written file is removed when the download fails. Otherwise the
				// existence check above would treat it as a cached thumbnail on the next call.
				if (fos != null && loadThumbResult != Common.ConnectionInfo.SUCCESS) {
					cacheFile.delete();
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		 
		return loadThumbResult;
	}
	
	/**
	 * Sends album settings in one of two forms, depending on the server build. Known error strings
	 * map to SESSION_TIME_OUT or DUPLICATED_ALBUM_NAME; everything else stays FAILED_CONNECTION
	 * unless the exception message is recognised.
	 */
	public Common.ConnectionInfo doCreateAlbum(String parentPath, String name, int permissionType, String albumPass) {
		Common.ConnectionInfo createAlbumResult = Common.ConnectionInfo.FAILED_CONNECTION;
		InstantUploadConfig.UploadLoginInfo info = InstantUploadConfig.getLoginInfo(mContext);
		
		if (info != null) {
			String strPermission = String.format(Locale.getDefault(), "%d", permissionType);
			String urlPrefix = getServerUrlPrefix(info);
			String url = String.format("%s/photo/mApp/ajax/uploader.php?action=album_create", urlPrefix);
			
			SynoLog.d(LOG_TAG, "CreateAlbum: " + url);
			DefaultHttpClient httpClient = null;
			try {			
				httpClient = createStandardHttpClient(300000);
				httpClient.setCookieStore(cookieStore);
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("parent_dir_path", parentPath));
				params.add(new BasicNameValuePair("album", name));
				// Newer servers get the numeric permission and, if one is given, the password.
				// Older ones get only album_public, which is "1" when permissionType is 0 and "0"
				// otherwise: permissionType 2 gives album_public=0, and the password is dropped.
				if (isSupportAlbumPassword()) {
					params.add(new BasicNameValuePair("album_permission", strPermission));
					if (albumPass != null) {
						params.add(new BasicNameValuePair("album_password", albumPass));
					}
				} else {		
					String strPublic = "0";
					if (permissionType == 0) {
						strPublic = "1";
					}
					params.add(new BasicNameValuePair("album_public", strPublic));
				}
								
				UrlEncodedFormEntity encodedForm = new UrlEncodedFormEntity(params, "UTF-8");
				httpPost.setEntity(encodedForm);
				
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
					String strRet = EntityUtils.toString(httpResponse.getEntity());
					JSONObject json = new JSONObject(strRet);
					
					String strResult = json.getString("success");
					if (strResult.equals("true")) {
						createAlbumResult = Common.ConnectionInfo.SUCCESS; 
					} else if (strResult.equals("error_not_login")) {
						// The server reports no login here. The caller gets SESSION_TIME_OUT, and
						// this method does not try to log in again.
						createAlbumResult = Common.ConnectionInfo.SESSION_TIME_OUT;
					} else if (strResult.equals("error_duplicated_album_name")) {
						createAlbumResult = Common.ConnectionInfo.DUPLICATED_ALBUM_NAME;
					} 
					
				} 
			} catch (Exception e) {
				e.printStackTrace();
				if ("Network unreachable".equals(e.getMessage())) {
					createAlbumResult =  Common.ConnectionInfo.ERROR_NETWORK;
				} else if ("The operation timed out".equals(e.getMessage())) {
					createAlbumResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
				}				
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		return createAlbumResult;
	}
}
