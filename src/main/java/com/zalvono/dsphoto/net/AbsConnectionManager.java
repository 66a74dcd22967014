/*
 * Base class for one connection to the photo server. It holds the server address, ports,
 * credentials, permission flags and version numbers, saves them to SharedPreferences, and builds
 * the HTTP client and URL prefixes that subclasses use for their requests. Two static singletons
 * are kept: a main instance and a separate instant-upload (IU) instance. Each one is created by a
 * factory that picks CgiConnectionManager or WebApiConnectionManager from an int type, and each
 * uses its own preference file and encrypted cookie store. Static helpers probe for the Web API,
 * map exceptions to ConnectionInfo states, and rewrite media URLs from https to http when the
 * relay record and a user preference allow it.
 */
package com.zalvono.dsphoto.net;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.ShareLinkItem;
import com.zalvono.dsphoto.TagItem;
import com.zalvono.dsphoto.interceptors.UserAgentInterceptor;
import com.zalvono.dsphoto.item.Comment;
import com.zalvono.dsphoto.upload.UploadItem;
import com.zalvono.dsphoto.util.DataKeyStoreHelper;
import com.zalvono.dsphoto.vos.BaseVo;
import com.zalvono.dsphoto.vos.GeoTagInfoItem;
import com.zalvono.dsphoto.vos.PlaceContentVo;
import com.zalvono.dsphoto.vos.PublicSharingDetailVo;
import com.zalvono.dsphoto.vos.SingleShareVo;
import com.zalvono.lib.downloadmanager.services.DownloadForegroundService;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.cookieStore.CipherPersistentCookieStore;
import com.zalvono.sylib.syhttp3.cookieStore.CookieMigrator;
import com.zalvono.sylib.syhttp3.cookieStore.PersistentCookieStore;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.requestBody.SyMultipartBuilder;
import com.zalvono.sylib.syhttp3.requestBody.SyRequestBody;
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;
import com.zalvono.syphotobackup.core.BackupResult;
import com.zalvono.syphotobackup.core.BackupUploadManager;
import com.zalvono.syphotobackup.db.BackupQueueTable;
import com.zalvono.syphotobackup.item.BackupRecordItem;

import io.reactivex.Completable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * State lives in protected fields that subclasses fill during login. Changes survive a restart
 * only after storeData, because getInstance rebuilds the main instance from preferences alone.
 */
public abstract class AbsConnectionManager {

    public static final String LOG_NAME = "AbsConnectionManager";
    /**
     * Preference file for the main instance. It also holds the saved connection type under
     * KEY_CONNECTION_TYPE.
     */
    protected static final String PREF_NAME = "cm_pref";
    /**
     * A separate file, so the IU instance's address and credentials never overwrite the main ones;
     * getDataPerfName chooses between the two.
     */
    protected static final String IU_PREF_NAME = "cm_pref_iu";
    /**
     * These texts are compared exactly with Exception.getMessage() in
     * getConnectionInfoFromException, so a subclass must throw with precisely this wording to get
     * the matching ConnectionInfo state.
     */
    public static final String ERROR_PAGE_NOT_FOUND = "error_page_not_found";
    public static final String ERROR_SERVER_DISABLED = "error_server_disabled";
    public static final String NETWORK_UNREACHABLE = "Network unreachable";
    public static final String THE_OPERATION_TIMED_OUT = "The operation timed out";
    public static final String SESSION_TIMEOUT = "session timeout";
    public static final String ERROR_NEED_ALBUM_PASSWORD = "error_need_album_password";
    public static final String ERROR_INVALID_ALBUM_PASSWORD = "error_invalid_album_password";

    public static final String UPLOAD_FILE_TYPE_PHOTO = "file_type_photo";
    public static final String UPLOAD_FILE_TYPE_VIDEO = "file_type_video";

    /**
     * The maximum time (milliseconds) to reset connection
     */
    public static final int TIMEOUT_MILLISEC = 60000;
    protected static final boolean IS_SHOW_DETAIL_DEFAULT = true;

    public static final String TRUE = "true";

    /**
     * Connection type codes saved in preferences. createNewInstance maps 0 to CgiConnectionManager
     * and 1 to WebApiConnectionManager; any other value leaves the singleton null.
     */
    public final static int CGI = 0;
    public final static int WEB_API = CGI + 1;

    // define ds version for new mobile API
    private static final int DS_VERSION_UPDATED = 1533;
    /**
     * Server build thresholds used by the isSupport* checks when isHaveWebApi is false; dsVersion
     * must be at least the value.
     */
    private static final int DS_VERSION_SUPPORT_ALBUM_PASSWORD = 1826;
    private static final int DS_VERSION_SUPPORT_DELETE = 2115;
    private static final int DS_VERSION_SUPPORT_SORT = 2124;

    // define package version for new mobile API
    private static final int PKG_VERSION_SUPPORT_DELETE = 2115;
    /**
     * Package thresholds are tested before the Web API and DS version checks; reaching one enables
     * the feature whatever those other values are.
     */
    private static final int PKG_VERSION_SUPPORT_SORT = 2124;
    private static final int PKG_VERSION_SUPPORT_SMART_ALBUM = 2356;

    /**
     * Key under PREF_NAME holding CGI or WEB_API. createNewInstance writes it and getInstance
     * reads it, defaulting to CGI.
     */
    private static final String KEY_CONNECTION_TYPE = "type";
    private static final String KEY_CONNECTION_TYPE_IU = "iu_cm_type";

    /**
     * cookieMigrate stores COOKIE_PREF_VERSION under this key after moving the cookies, so the
     * migration step does not repeat.
     */
    private static final String KEY_MIGRATE_COOKIE = "common_cookie";

    private static final int COOKIE_PREF_VERSION = 1;

    /**
     * Text searched for in a non-JSON reply. isWebApiExist returns true when it is present, even
     * though the service reports being disabled.
     */
    protected static final String PHOTOSTATION_STOPPED_TOKEN = "The service is disabled now";

    /**
     * Appended to the server prefix (scheme, host, port and optional /~name) for the API-info
     * query.
     */
    public static final String PHOTO_STATION_WEB_API_URL = "/photo/webapi/query.php";

    /**
     * Permission flags set by subclasses after login, saved by storeData. restoreData uses the
     * field defaults below when a key is absent, except isSearchEnabled and isHaveWebApi, which
     * restore as true.
     */
    protected boolean isAdmin;
    protected boolean isRootUploadable;
    protected boolean isSearchEnabled;
    protected boolean isAllowOrig = true;
    protected boolean isAllowSocialUpload = true;
    protected boolean isAllowSocialUploadGuest = true;
    protected boolean isAllowSocialShare = true;
    protected boolean isAllowDownloadAlbum = true;
    protected boolean isAllowPublicShare = false;

    /**
     * Only one of the two ports is used at a time: https builds URLs with httpsPort, plain http
     * with httpPort.
     */
    protected int httpPort = 80;

    protected int httpsPort = 443;

    /**
     * userInputAddress is only used, together with account, to build getDatabaseAccount. dsIp is
     * the host placed in every server URL and in session cookie lookups.
     */
    protected String userInputAddress = "";
    protected String dsIp = "";
    protected String personalName = "";
    protected String account = "";
    /**
     * Held decoded in memory. storeData writes it through DataKeyStoreHelper.encodeData, and
     * restoreData reads it back through decodeStoredPassword.
     */
    protected String password = "";

    protected boolean isHttps = false;
    protected boolean isHaveWebApi = false;
    protected boolean isTunnel = false;
    protected boolean isAllowComment = false;

    protected static final int IS_ALLOW_DOWNLOAD_FALSE = 0;
    protected static final int IS_ALLOW_DOWNLOAD_TRUE = 1;
    protected static final int IS_ALLOW_DOWNLOAD_NOT_EXIST = -1;
    /**
     * Tri-state server setting. NOT_EXIST (-1) makes the download permission checks fall back to
     * isAllowOrig or isAllowDownloadAlbum; 1 grants both kinds of download and any other value
     * denies both.
     */
    protected int isAuthAllowDownload = IS_ALLOW_DOWNLOAD_NOT_EXIST;

    protected boolean isShowDetail = IS_SHOW_DETAIL_DEFAULT;

    /**
     * Chooses the upload limit in getUploadFileLimit: 32 GiB when true, 2 GiB when false.
     */
    protected boolean support_large_file = false;
    protected boolean hide_gps_from_normal_user = false;
    /**
     * Not written by storeData or read by restoreData, so it returns to false whenever an instance
     * is recreated.
     */
    protected boolean folder_sort_only_name = false;

    // For tracking current uploading task
    private Call mCurrentIUHttpPost = null;

    /**
     * Set together with mCurrentIUHttpPost by setCurrentIUHttpPost, and cleared together with it
     * in cancelInstantUpload.
     */
    private HttpPostExtraInfo mCurrentIUHttpPostExtraInfo = null;

    private BackupRecordItem currentIuTask = null;

    /**
     * Both version numbers are 0 until login or restoreData sets them, so every version threshold
     * test fails until then.
     */
    private int dsVersion = 0;

    private int pkgVersion = 0;

    private Exception mNotLoginException;

    /**
     * One singleton for browsing and one for instant upload. isIUInstance compares identity with
     * sIUInstance to pick the preference file and cookie store.
     */
    protected static AbsConnectionManager sInstance;
    protected static AbsConnectionManager sIUInstance;

    /**
     * Built either by restoreData or lazily by getHttpClient, each on that instance's cookie
     * store.
     */
    protected SyHttpClient httpClient;

    /**
     * Static, so one value serves both instances; getIUInstance passes it to createNewIUInstance.
     * It starts at 0, the CGI code.
     */
    protected static int type;

    /**
     * The main instance uses the default-named store and the IU instance one named instantUpload,
     * so the two sessions keep separate cookies.
     */
    protected CipherPersistentCookieStore cookieStore;
    protected CipherPersistentCookieStore iuCookieStore;

    protected Context context;

    protected boolean isCurBackupTaskVideo = false;

    /**
     * Instances come only from subclasses via the factories. The context is taken from App, so
     * callers pass none.
     */
    protected AbsConnectionManager() {
        context = App.getContext();
    }

    /**
     * Clears the old singleton and saves the type before building the new one, so a later
     * getInstance after a restart recreates the same subclass. The new object is not restored
     * here: it keeps field defaults and has no httpClient until restoreData or getHttpClient.
     */
    public static AbsConnectionManager createNewInstance(int type) {
        sInstance = null;

        SharedPreferences prefs = App.getContext().getSharedPreferences(PREF_NAME, 0);
        // commit() writes synchronously, so the type is on disk before the object is constructed.
        prefs.edit().putInt(KEY_CONNECTION_TYPE, type).commit();
        synchronized (AbsConnectionManager.class) {
            if (type == AbsConnectionManager.CGI) {
                sInstance = new CgiConnectionManager();
            } else if (type == WEB_API) {
                sInstance = new WebApiConnectionManager();
            }
        }
        return sInstance;
    }

    /**
     * Unlike createNewInstance, this neither saves the type nor restores any fields.
     */
    public static AbsConnectionManager createNewIUInstance(int type) {
        sIUInstance = null;

        synchronized (AbsConnectionManager.class) {
            if (type == AbsConnectionManager.CGI) {
                sIUInstance = new CgiConnectionManager();
            } else if (type == WEB_API) {
                sIUInstance = new WebApiConnectionManager();
            }
        }
        return sIUInstance;
    }

    /**
     * Lazily rebuilds the main instance from the saved type (CGI if none) and then calls
     * restoreData. That reloads the fields and builds the cookie store and HTTP client.
     */
    public static AbsConnectionManager getInstance() {
        if (sInstance == null) {
            SharedPreferences prefs = App.getContext().getSharedPreferences(PREF_NAME, 0);
            int type = prefs.getInt(KEY_CONNECTION_TYPE, AbsConnectionManager.CGI);

            // createNewInstance assigns sInstance itself and rewrites the same type to
            // preferences.
            sInstance = createNewInstance(type);
            sInstance.restoreData();
        }

        return sInstance;
    }

    /**
     * Created on first use without restoring preferences. Its fields stay at defaults until a
     * caller sets them, and its client comes from getHttpClient with the instantUpload store.
     */
    public static AbsConnectionManager getIUInstance() {
        if (sIUInstance == null) {

            sIUInstance = createNewIUInstance(type);

        }

        return sIUInstance;
    }

    /**
     * Identity check: it is true only for the object currently in sIUInstance, so an instance
     * replaced by a newer IU instance reads and writes the main preference file.
     */
    protected boolean isIUInstance() {
        return this == sIUInstance;
    }

    protected String getDataPerfName() {
        return isIUInstance() ? IU_PREF_NAME : PREF_NAME;
    }

    /**
     * Writes every saved field in one synchronous commit to the file chosen by getDataPerfName.
     * The password is encoded first; folder_sort_only_name and the upload-tracking fields are not
     * included.
     */
    public void storeData() {
        SharedPreferences sp = context.getSharedPreferences(getDataPerfName(), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("personal_name", personalName)
                .putString("user_input_address", userInputAddress)
                .putString("ip", dsIp)
                .putInt("http_port", httpPort)
                .putInt("https_port", httpsPort)
                .putString("account", account)
                .putString("password", DataKeyStoreHelper.encodeData(password))
                .putBoolean("is_https", isHttps)
                .putBoolean("is_admin", isAdmin)
                .putBoolean("is_root_uploadable", isRootUploadable)
                .putBoolean("is_allow_orig", isAllowOrig)
                .putBoolean("is_allow_download_album", isAllowDownloadAlbum)
                .putBoolean("is_search_enable", isSearchEnabled)
                .putBoolean("is_have_webapi", isHaveWebApi)
                .putBoolean("is_allow_social_share", isAllowSocialShare)
                .putBoolean("is_allow_social_upload", isAllowSocialUpload)
                .putBoolean("is_allow_social_upload_guest", isAllowSocialUploadGuest)
                .putBoolean("is_allow_public_share", isAllowPublicShare)
                .putBoolean("is_tunnel", isTunnel)
                .putBoolean("is_allow_comment", isAllowComment)
                .putBoolean("support_large_file", support_large_file)
                .putBoolean("hide_gps_from_normal_user", hide_gps_from_normal_user)
                .putInt("is_allow_download", isAuthAllowDownload)
                .putBoolean("is_show_detail", isShowDetail)
                .putInt("ds_version", dsVersion)
                .putInt("pkg_version", pkgVersion)
                .commit();
    }

    /**
     * Reads the keys storeData writes and falls back to the defaults shown. For example, an empty
     * file yields account "admin", ports 80 and 443, plain http, and isHaveWebApi true. It then
     * builds a default-named cookie store and a new HTTP client on it, replacing any earlier
     * client.
     */
    protected void restoreData() {

        SharedPreferences sp = context.getSharedPreferences(getDataPerfName(), 0);

        personalName = sp.getString("personal_name", "");
        userInputAddress = sp.getString("user_input_address", "");
        dsIp = sp.getString("ip", "");
        httpPort = sp.getInt("http_port", 80);
        httpsPort = sp.getInt("https_port", 443);
        account = sp.getString("account", "admin");
        // This call may also rewrite the stored password and drop the saved session id; see
        // decodeStoredPassword.
        password = decodeStoredPassword();
        isHttps = sp.getBoolean("is_https", false);
        isAdmin = sp.getBoolean("is_admin", false);
        isRootUploadable = sp.getBoolean("is_root_uploadable", false);
        isAllowOrig = sp.getBoolean("is_allow_orig", true);
        isAllowDownloadAlbum = sp.getBoolean("is_allow_download_album", true);
        isHaveWebApi = sp.getBoolean("is_have_webapi", true);
        isTunnel = sp.getBoolean("is_tunnel", false);
        isSearchEnabled = sp.getBoolean("is_search_enable", true);
        isAllowSocialShare = sp.getBoolean("is_allow_social_share", true);
        isAllowSocialUpload = sp.getBoolean("is_allow_social_upload", true);
        isAllowSocialUploadGuest = sp.getBoolean("is_allow_social_upload_guest", true);
        isAllowPublicShare = sp.getBoolean("is_allow_public_share", false);
        isAllowComment = sp.getBoolean("is_allow_comment", false);
        isAuthAllowDownload = sp.getInt("is_allow_download", IS_ALLOW_DOWNLOAD_NOT_EXIST);
        isShowDetail = sp.getBoolean("is_show_detail", IS_SHOW_DETAIL_DEFAULT);
        support_large_file = sp.getBoolean("support_large_file", false);
        hide_gps_from_normal_user = sp.getBoolean("hide_gps_from_normal_user", false);
        dsVersion = sp.getInt("ds_version", 0);
        pkgVersion = sp.getInt("pkg_version", 0);

        cookieStore = new CipherPersistentCookieStore(App.getContext());
        httpClient = createStandardHttpClient(TIMEOUT_MILLISEC, cookieStore);
    }

    /**
     * A stored value counts as encoded only when decodeData changes it. Either way the decoded
     * string is returned, so callers always get the plain password.
     */
    private String decodeStoredPassword() {
        SharedPreferences sp = context.getSharedPreferences(getDataPerfName(), 0);
        String password = sp.getString("password", "");
        String decodedPassword = DataKeyStoreHelper.decodeData(password);
        boolean isPasswordEncoded = !decodedPassword.equals(password);

        // a plain stored password is re-stored encoded and the old session is dropped
        if (!isPasswordEncoded) {
            sp.edit().putString("password", DataKeyStoreHelper.encodeData(password)).remove("session_id").commit();
        }

        return decodedPassword;
    }

    public static boolean isWebApiExist(String inputDsIp, int inputhttpPort, String inputPersonName, boolean isHttps) throws IOException {
        int httpsPort = 443;
        int httpPort = 80;
        String baseUri = "";

        if (isHttps) {
            httpsPort = inputhttpPort;
            baseUri += "https://" + inputDsIp + ":" + httpsPort;
        } else {
            httpPort = inputhttpPort;
            baseUri += "http://" + inputDsIp + ":" + httpPort;
        }

        if (inputPersonName.length() != 0) {
            try {
                // URLEncoder produces form encoding, turning a space into +. Replacing + with %20
                // makes a valid path segment, e.g. "my site" becomes /~my%20site.
                baseUri += "/~" + URLEncoder.encode(inputPersonName, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        String url = "";
        SyHttpClient httpClient = createStandardHttpClient(TIMEOUT_MILLISEC, null);

        url = baseUri + PHOTO_STATION_WEB_API_URL;

        RequestBody formBody = new FormBody.Builder()
                .add("api", "SYNO.API.Info")
                .add("method", "query")
                .add("version", "1")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Call call = httpClient.newCall(request);
        // execute() is synchronous, so on Android this method must be called off the main thread.
        Response httpResponse = call.execute();
        ResponseBody responseBody = httpResponse.body();
        String responseStr = responseBody.string();

        try {
            BaseVo base = new Gson().fromJson(responseStr, BaseVo.class);
            return base.getSuccess();
        } catch (JsonSyntaxException e) {
            if (responseStr.contains(PHOTOSTATION_STOPPED_TOKEN)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each call returns a new client. With a cookie store it installs a CookieManager that accepts
     * all cookies, so the session cookie is stored and sent back. Certificate and fingerprint
     * checking follow the settings at creation time, so a client built earlier keeps the older
     * settings.
     */
    protected static SyHttpClient createStandardHttpClient(int timeoutMillisec, CookieStore cookieStore) {
        SyHttpClient client = new SyHttpClient();

        if (cookieStore != null) {
            client.setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
        }

        client.setConnectTimeout(timeoutMillisec, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMillisec, TimeUnit.MILLISECONDS);
        client.setVerifyCertificate(Common.needVerifyCertificate(App.getContext()));
        client.setVerifyCertificateFingerprint(Common.isVerifyCertFingerprint());

        // Index 0 puts the user-agent interceptor first in the client's interceptor list.
        client.addInterceptor(0, new UserAgentInterceptor());

        return client;
    }

    public String getHttpGetUrl(String url, List<BasicKeyValuePair> params) {
        StringBuilder sb = new StringBuilder(url);
        if (!url.endsWith("?"))
            sb.append("?");

        if (params != null) {
            int i = 0;
            for (BasicKeyValuePair param : params) {
                // Only values are encoded; keys are appended verbatim.
                sb.append(i == 0 ? "" : "&").append(param.first).append("=").append(encode(param.second));
                i++;
            }
        }

        return sb.toString();
    }

    /**
     * Uses form encoding, so a space becomes + and & becomes %26. If encoding throws, the raw
     * value is returned.
     */
    private String encode(String s) {
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // keep the value unencoded
        }
        return s;
    }

    /**
     * Lazy creation. The IU instance gets the instantUpload store and the main one the default
     * store. Once built, the client is reused until restoreData replaces it.
     */
    public SyHttpClient getHttpClient() {
        if (httpClient == null) {
            if (this == sIUInstance) {
                iuCookieStore = new CipherPersistentCookieStore(App.getContext(), "instantUpload");
                httpClient = createStandardHttpClient(TIMEOUT_MILLISEC, iuCookieStore);
            } else {
                cookieStore = new CipherPersistentCookieStore(App.getContext());
                httpClient = createStandardHttpClient(TIMEOUT_MILLISEC, cookieStore);
            }
        }
        return httpClient;
    }

    public static void cookieMigrate(Context context) {
        // CookieMigrator decides from the stored version whether anything is left to do; once this
        // key holds COOKIE_PREF_VERSION, later calls return here.
        if (!CookieMigrator.isNeedMigrate(context, KEY_MIGRATE_COOKIE, COOKIE_PREF_VERSION)) {
            return;
        }

        // version 0: move cookieStore prefs to encrypted cookieStore prefs
        if (CookieMigrator.getCookiePrefVersion(context, KEY_MIGRATE_COOKIE, 0) == 0) {
            CookieMigrator.migrateToCipherPrefs(context, "cookieStore", "synoCookieStore", true);
            CookieMigrator.updateCookieVersion(context, KEY_MIGRATE_COOKIE, COOKIE_PREF_VERSION);
        }
    }

    /**
     * Passes the current session cookie to the download service so that
     * its downloads use the latest session id.
     */
    protected void setCookieForDownloadManager() {
        // The prefix is resolved through RelayUtil before the host is taken, so the cookie is
        // keyed to the resolved host rather than directly to dsIp.
        String urlPrefix = getServerUrlPrefix(dsIp, httpPort, httpsPort, isHttps, personalName);
        String realUrl = RelayUtil.getRealURL(urlPrefix, isHttps);
        Uri uri = Uri.parse(realUrl);
        String host = uri.getHost();

        Intent serviceIntent = new Intent(context, DownloadForegroundService.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "set_cookie");
        bundle.putString("host", host);
        // Only the session cookie is passed on, as a name=value pair built from getSessionId.
        bundle.putString("cookie", "PHPSESSID=" + getSessionId());
        serviceIntent.putExtras(bundle);
        context.startService(serviceIntent);
    }

    public String getServerUrlPrefix() {
        return getServerUrlPrefix(dsIp, httpPort, httpsPort, isHttps, personalName);
    }

    public String getServerUrlPrefix(String strIp, int httpPort, int httpsPort, boolean isHttps, String personalName) {

        String baseUri;
        if (isHttps) {
            baseUri = "https://" + strIp + ":" + httpsPort;
        } else {
            baseUri = "http://" + strIp + ":" + httpPort;
        }
        if (personalName.length() != 0) {
            try {
                baseUri += "/~" + URLEncoder.encode(personalName, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return baseUri;
    }

    /**
     * Always plain http on httpPort, whatever isHttps says; the /~name segment is added the same
     * way as in getServerUrlPrefix.
     */
    public String getVideoServerUrlPrefix() {
        String baseUri;
        baseUri = "http://" + dsIp + ":" + httpPort;
        if (personalName.length() != 0) {
            try {
                baseUri += "/~" + URLEncoder.encode(personalName, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return baseUri;
    }

    /**
     * Upload code in subclasses registers its in-flight call here so cancelInstantUpload can reach
     * it; pass nulls to clear.
     */
    protected void setCurrentIUHttpPost(Call call, HttpPostExtraInfo info) {
        mCurrentIUHttpPost = call;
        mCurrentIUHttpPostExtraInfo = info;
    }

    public Call getCurrentIUHttpPost() {
        return mCurrentIUHttpPost;
    }

    public HttpPostExtraInfo getCurrentIUHttpPostExtraInfo() {
        return mCurrentIUHttpPostExtraInfo;
    }

    /**
     * Captures the tracked call, cancels it on a new thread and clears the tracking fields at once
     * without waiting. The fields may therefore be null before the cancel has actually run.
     */
    public void cancelInstantUpload() {

        final Call currentHttpPost = getCurrentIUHttpPost();

        new Thread(() -> {
            if (currentHttpPost != null) {
                currentHttpPost.cancel();
            }
        }).start();

        setCurrentIUHttpPost(null, null);
    }

    public Boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public Boolean isRootUploadable() {
        return isRootUploadable;
    }

    public void setRootUploadable(Boolean isAdmin) {
        this.isRootUploadable = isAdmin;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String sAccount) {
        this.account = sAccount;
    }

    public void setPassword(String sPassword) {
        this.password = sPassword;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUserInputAddress() {
        return userInputAddress;
    }

    public void setUserInputAddress(String strAddress) {
        userInputAddress = strAddress;
    }

    /**
     * Base64 of "address/account" with every line break removed, giving a single-line key. For
     * example, address "a" and account "b" encode "a/b" to "YS9i". getBytes uses the platform
     * default charset.
     */
    public String getDatabaseAccount() {
        String combinepair = userInputAddress + "/" + account;
        String databaseaccount = new String(Base64.encode(combinepair.getBytes(), Base64.DEFAULT)).replace("\n", "");
        return databaseaccount;
    }

    public String getDsIp() {
        return this.dsIp;
    }

    public void setDsIp(String strAddress) {
        this.dsIp = strAddress;
    }

    public void setHttpPort(int port) {
        httpPort = port;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpsPort(int port) {
        httpsPort = port;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public void setPersonalName(String personalname) {
        this.personalName = personalname;
    }

    public String getPersonName() {
        return this.personalName;
    }

    public void setIsHttps(boolean ishttps) {
        isHttps = ishttps;
    }

    public boolean getIsHttps() {
        return isHttps;
    }

    public void setIsTunnel(boolean istunnel) {
        isTunnel = istunnel;
    }

    public boolean isTunnel() {
        return isTunnel;
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    public void setIsSearchEnabled(boolean bSearchEnable) {
        isSearchEnabled = bSearchEnable;
    }

    public boolean isSearchEnabled() {
        return isSearchEnabled;
    }

    public void setIsAllowOrig(boolean bAllowOrig) {
        isAllowOrig = bAllowOrig;
    }

    /**
     * A server download setting, when present, decides: 1 allows and any other value except -1
     * denies. Only at -1 does isAllowOrig decide.
     */
    public boolean userHasDownloadOriginalPermission() {
        boolean result = true;
        if (isAuthAllowDownload == IS_ALLOW_DOWNLOAD_NOT_EXIST) {
            result = isAllowOrig;
        } else if (isAuthAllowDownload == IS_ALLOW_DOWNLOAD_TRUE) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean showDetail() {
        return this.isShowDetail;
    }

    public void setIsAllowSocialUpload(boolean bAllowSocialUpload) {
        isAllowSocialUpload = bAllowSocialUpload;
    }

    public boolean isAllowSocialUpload() {
        return isAllowSocialUpload;
    }

    /**
     * An empty account name means guest. Since restoreData defaults account to "admin", a restored
     * instance is a guest only if an empty account was stored.
     */
    public boolean isGuest() {
        return StringUtils.isEmpty(getAccount());
    }

    public void setIsAllowSocialUploadGuest(boolean bAllowSocialUploadGuest) {
        isAllowSocialUploadGuest = bAllowSocialUploadGuest;
    }

    public boolean isAllowSocialUploadGuest() {
        return isAllowSocialUploadGuest;
    }

    public void setIsAllowSocialShare(boolean bAllowSocialShare) {
        isAllowSocialShare = bAllowSocialShare;
    }

    public boolean isAllowSocialShare() {
        return isAllowSocialShare;
    }

    public void setIsAllowDownloadAlbum(boolean bAllowDownloadAlbum) {
        isAllowDownloadAlbum = bAllowDownloadAlbum;
    }

    /**
     * Same precedence as userHasDownloadOriginalPermission, with isAllowDownloadAlbum as the
     * fallback when the server setting is -1.
     */
    public boolean userHasDownloadToAlbumPermission() {
        boolean result = true;
        if (isAuthAllowDownload == IS_ALLOW_DOWNLOAD_NOT_EXIST) {
            result = isAllowDownloadAlbum;
        } else if (isAuthAllowDownload == IS_ALLOW_DOWNLOAD_TRUE) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public void setIsAllowPublicShare(boolean isAllowPublicShare) {
        this.isAllowPublicShare = isAllowPublicShare;
    }

    public boolean isAllowPublicShare() {
        return isAllowPublicShare;
    }

    public void setIsSupportLargeFile(boolean support_large_file) {
        this.support_large_file = support_large_file;
    }

    public boolean isHideGpsFromUser() {
        return this.hide_gps_from_normal_user;
    }

    public void setIsHideGpsFromUser(boolean support_large_file) {
        this.hide_gps_from_normal_user = support_large_file;
    }

    public boolean isFolder_sort_only_name() {
        return this.folder_sort_only_name;
    }

    public void setFolder_sort_only_name(boolean folder_sort_only_name) {
        this.folder_sort_only_name = folder_sort_only_name;
    }

    /**
     * Evaluation runs left to right: 32*1024*1024 = 33,554,432 still fits in an int, and the final
     * 1024L widens the product to long. Without the L, 2*1024*1024*1024 would overflow to
     * -2,147,483,648.
     */
    public long getUploadFileLimit() {
        // 32GB for support > 2GB file, 2GB for legacy
        if (this.support_large_file) {
            return 32 * 1024 * 1024 * 1024L;
        } else {
            return 2 * 1024 * 1024 * 1024L;
        }
    }

    public boolean isAccountUploadable() {
        return Common.isLogin(context);
    }

    /**
     * Reads cookies for the resolved server URL from this instance's own store. It returns an
     * empty string when the URL cannot be parsed, when the store has not been created yet (the
     * NullPointerException case), or when no PHPSESSID cookie exists.
     */
    public String getSessionId() {
        String sessionid = "";
        List<HttpCookie> cookies = null;
        try {
            if (this == sIUInstance)
                cookies = iuCookieStore.get(URI.create(RelayUtil.getRealURL(getServerUrlPrefix(), getIsHttps())));
            else
                cookies = cookieStore.get(URI.create(RelayUtil.getRealURL(getServerUrlPrefix(), getIsHttps())));
        } catch (IllegalArgumentException | NullPointerException e) {
            return sessionid;
        }

        for (HttpCookie cookie : cookies) {
            // take the first PHPSESSID cookie
            if (TextUtils.equals(cookie.getName(), "PHPSESSID")) {
                sessionid = cookie.getValue();
                break;
            }
        }

        return sessionid;
    }

    /**
     * Empties the whole main cookie store, not only the session cookie; iuCookieStore is left
     * alone.
     */
    public void clearSessionId() {
        if (cookieStore != null) {
            cookieStore.removeAll();
        }
    }

    /**
     * True with the Web API, or when dsVersion is at least 1826. For example, with no Web API,
     * dsVersion 1826 gives true and 1825 gives false.
     */
    public boolean isSupportAlbumPassword() {
        boolean result = false;
        if (this.isHaveWebApi) {
            result = true;
        } else if (this.dsVersion >= DS_VERSION_SUPPORT_ALBUM_PASSWORD) {
            result = true;
        }
        return result;
    }

    /**
     * pkgVersion 2115 or more is enough on its own. Otherwise the Web API or dsVersion at least
     * 2115 decides.
     */
    public boolean isSupportDelete() {
        if (this.pkgVersion >= PKG_VERSION_SUPPORT_DELETE) {
            return true;
        }
        boolean result = false;
        if (this.isHaveWebApi) {
            result = true;
        } else if (this.dsVersion >= DS_VERSION_SUPPORT_DELETE) {
            result = true;
        }
        return result;
    }

    /**
     * Same structure as isSupportDelete, with 2124 as both the package and DS threshold.
     */
    public boolean isSupportSort() {
        if (this.pkgVersion >= PKG_VERSION_SUPPORT_SORT) {
            return true;
        }
        boolean result = false;
        if (this.isHaveWebApi) {
            result = true;
        } else if (this.dsVersion >= DS_VERSION_SUPPORT_SORT) {
            result = true;
        }
        return result;
    }

    /**
     * Depends only on the package version; neither the Web API nor dsVersion enables it.
     */
    public boolean isSupportSmartAlbum() {
        return this.pkgVersion >= PKG_VERSION_SUPPORT_SMART_ALBUM;
    }

    public Exception getNotLoginException() {
        return mNotLoginException;
    }

    public void setNotLoginException(Exception mNotLoginException) {
        this.mNotLoginException = mNotLoginException;
    }

    public void clearNotLoginException() {
        mNotLoginException = null;
    }

    /**
     * Exception types are checked first, fingerprint before SSLException, so a fingerprint failure
     * gets its own state. Messages are then matched exactly and case-sensitively. A null
     * exception, an empty message or any unmatched message gives FAILED_CONNECTION; for example,
     * "session timeout" maps to SESSION_TIME_OUT but "Session timeout" does not.
     */
    public static Common.ConnectionInfo getConnectionInfoFromException(Exception e) {
        Common.ConnectionInfo result = Common.ConnectionInfo.FAILED_CONNECTION;
        if (e == null) {
            return result;
        }

        if (e instanceof CertificateFingerprintException) {
            result = Common.ConnectionInfo.CERTIFICATE_FINGERPRINT;
        } else if (e instanceof SSLException) {
            result = Common.ConnectionInfo.ERROR_SSL;
        } else if (TextUtils.isEmpty(e.getMessage())) {
            result = Common.ConnectionInfo.FAILED_CONNECTION;
        } else if (NETWORK_UNREACHABLE.equals(e.getMessage())) {
            result = Common.ConnectionInfo.ERROR_NETWORK;
        } else if (THE_OPERATION_TIMED_OUT.equals(e.getMessage())) {
            result = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
        } else if (SESSION_TIMEOUT.equals(e.getMessage())) {
            result = Common.ConnectionInfo.SESSION_TIME_OUT;
        } else if (ERROR_NEED_ALBUM_PASSWORD.equals(e.getMessage())) {
            result = Common.ConnectionInfo.NEED_ALBUM_PASS;
        } else if (ERROR_INVALID_ALBUM_PASSWORD.equals(e.getMessage())) {
            result = Common.ConnectionInfo.INVALID_ALBUM_PASS;
        } else if (ERROR_SERVER_DISABLED.equals(e.getMessage())) {
            result = Common.ConnectionInfo.NORUNNING_PHOTOSTATION;
        } else if (ERROR_PAGE_NOT_FOUND.equals(e.getMessage())) {
            result = Common.ConnectionInfo.PACKAGE_NOT_FOUND;
        }
        return result;
    }

    /**
     * True while no dsIp is set: for a new instance, and after restoreData on a file without the
     * ip key.
     */
    public boolean isDataCleared() {
        return this.dsIp.length() <= 0;
    }

    public void setDsVersion(int version) {
        this.dsVersion = version;
    }

    public int getDsVersion() {
        return this.dsVersion;
    }

    /**
     * The Web API alone counts as updated; otherwise dsVersion must reach 1533, so 1533 passes and
     * 1532 fails.
     */
    public boolean isDsUpdated() {
        return this.isHaveWebApi || this.dsVersion >= DS_VERSION_UPDATED;
    }

    public boolean isHaveWebApi() {
        return this.isHaveWebApi;
    }

    public void setPkgVersion(int version) {
        this.pkgVersion = version;
    }

    public int getPkgVersion() {
        return this.pkgVersion;
    }

    /**
     * Protocol-specific operations each subclass implements. Going by the signatures, failures
     * come back either as a ConnectionInfo value or as thrown IOException or JSONException.
     */
    public abstract Common.ConnectionInfo login(String strAccount, String strPasswd, int port, String strPersonalName, String strAddress, String strDS, boolean isHttp);

    public abstract Completable login();

    public abstract Common.ConnectionInfo loadThumb(String pKeyFlag);

    public abstract Common.ConnectionInfo addShareItems(String itemId, String ShareID);

    public abstract void downloadImageToLocalAlbum(ImageItem item, String albumName, boolean overwrite);

    public abstract boolean setAlbumCover(String itemId, String AlbumId) throws IOException, JSONException, NoSuchMethodException;

    public abstract boolean setSmartAlbumCover(String itemId, String AlbumId) throws IOException, JSONException, NoSuchMethodException;

    public abstract Common.ConnectionInfo downloadVideo(ImageItem item);

    public abstract Common.ConnectionInfo downloadOrigPhoto(ImageItem item, int quality);

    public abstract Common.CacheInfo copyPhoto(Context context, ImageItem item, int albumId, boolean isMoveFromPhotoLremote);

    public abstract Common.ConnectionInfo updateAlbumInfo(ImageItem item, String newName, String description, int privacy, String date);

    public abstract Common.ConnectionInfo updateMediaInfo(ImageItem item, String newName, String description, int privacy, int categoryId, String date);

    public abstract Common.ConnectionInfo movePhoto(String fromId, String toId, String itemId);

    public abstract Common.ConnectionInfo moveAlbum(String fromId, String toId, String shareID);

    public abstract Common.ConnectionInfo deleteOneItem(ImageItem item);

    public abstract Common.ConnectionInfo deleteItems(List<ImageItem> items);

    public abstract Common.ConnectionInfo deleteAlbums(List<AlbumItem.Album> albums);

    public abstract Common.ConnectionInfo deletePublicSharing(String shareID);

    public abstract PublicSharingDetailVo.Detail editPublicSharing(String shareId, boolean enable, String option, String value) throws IOException, JSONException;

    public abstract Common.ConnectionInfo editPhoto(List<String> itemIds, String name, String description, String tags, String date);

    public abstract Common.ConnectionInfo applyDescTag(List<String> itemIds, String description);

    public abstract Common.ConnectionInfo applyGeoTag(List<String> itemIds, String tagData);

    public abstract Common.ConnectionInfo deletePhotoTag(List<String> itemIds, String tagId);

    protected abstract Common.ConnectionInfo applyTag(String tagId, List<String> itemIds, String albumInfo);

    public abstract Common.ConnectionInfo deleteTag(String tagId);

    public abstract Common.ConnectionInfo editTag(String tagId, String tagName, GeoTagInfoItem geoTagInfo) throws IOException, JSONException;

    public abstract Common.ConnectionInfo removeShareItems(String itemId, String ShareID);

    public abstract Common.ConnectionInfo renamePublicSharing(String shareId, String newName);

    public abstract Common.ConnectionInfo createAlbum(AlbumItem.Album newAlbum, String folderName, int privacy, String tagID);

    public abstract AlbumItem.Album getUploadAlbums() throws IOException, JSONException;

    public abstract void logout();

    public abstract AlbumItem.PhotoExifInfo loadExifInfo(ImageItem item) throws IOException, JSONException;

    public abstract AlbumItem.GPSInfo loadGPSInfo(String path) throws IOException, JSONException;

    public abstract AlbumItem.GPSInfo loadGPSInfo(ImageItem item) throws IOException, JSONException;

    public abstract AlbumItem.Album loadAlbumList(int quality, boolean filter, boolean needsQueryTitle) throws IOException, JSONException, JsonSyntaxException;

    public abstract AlbumItem.Album loadSharedAlbumList(int offset) throws IOException, JSONException;

    public abstract AlbumItem.Album loadSmartAlbumList(int quality, boolean filter) throws IOException, JSONException;

    public abstract AlbumItem.Album loadTagAlbumList(AlbumItem.TagAlbum tagAlbum, int offset) throws Exception;

    public abstract AlbumItem.Album loadSearchResult(String keyWord, int offset) throws IOException, JSONException;

    public abstract AlbumItem.Album loadCategoryList(int offset) throws Exception;

    public abstract AlbumItem.Album loadAlbumContent(AlbumItem.Album parentLevel, int quality, boolean orderbyName, String sort_field, String sort_direction) throws IOException, JSONException, JsonSyntaxException;

    public abstract AlbumItem.Album loadGPSAlbumContent(AlbumItem.Album parentLevel, int quality, boolean needInvisible) throws IOException, JSONException;

    public abstract AlbumItem.Album loadSubAlbums(AlbumItem.Album parentLevel, int quality, boolean orderbyName) throws IOException, JSONException, JsonSyntaxException;

    public abstract AlbumItem.Album loadSharedAlbumContent(AlbumItem.Album parent, int offset) throws IOException, JSONException;

    public abstract AlbumItem.Album loadSmartAlbumContent(AlbumItem.Album parentLevel, int quality, boolean needInvisible) throws IOException, JSONException;

    public abstract AlbumItem.Album loadTagAlbumContent(AlbumItem.TagAlbum tagAlbum, int offset) throws IOException, JSONException, JsonSyntaxException;

    public abstract AlbumItem.Album loadCategoryAlbumList(AlbumItem.Album parent, int offset) throws Exception;

    public abstract AlbumItem.Album loadMostRecentAlbumContent(String tagId, int offset) throws IOException, JSONException;

    public abstract void getPhotoStationInfo() throws IOException, JSONException;

    public abstract String getVideoUrl(Context context, AlbumItem.Video video, boolean needHightQualityVideo, boolean isHttp);

    public abstract String getThumbUrl(String itemId) throws IOException;

    public abstract String makeOriginalUrl(ImageItem item, boolean isHttp, int quality);

    public abstract String makeThumbUrl(ImageItem item, int size, boolean isHttp, int quality);

    public abstract String makeThumbUrl(ImageItem item, int size, boolean isHttp, int quality, boolean isHighDPI);

    public abstract boolean isSupportShare();

    public abstract boolean isSupportCategory();

    public abstract boolean isSupportTag();

    public abstract Comment loadComments(ImageItem item) throws IOException, JSONException;

    public abstract Common.ConnectionInfo postComment(ImageItem item, String userText, String userEmail, String userName);

    public abstract BackupUploadManager.PhotoBackupResult doInstantUpload(Context context, BackupQueueTable backupTable, long backupQueueId, String filePath, String tmpDir, boolean needCompress, SyRequestBody.ProgressListener listener);

    public abstract BackupResult upload(UploadItem uploadItem, SyRequestBody.ProgressListener listener);

    public abstract String getAlbumLink(AlbumItem.Album album);

    public abstract String getPhotoLink(AlbumItem.Album album, ImageItem photo);

    public abstract SingleShareVo.SingleLink getSingleItemShare(String itemId) throws IOException, JSONException;

    public abstract SingleShareVo.SingleLink setSingleItemShare(String itemId, boolean addAction) throws IOException, JSONException;

    public abstract List<ShareLinkItem> getShareInfoByID(String item) throws IOException, JSONException;

    public abstract boolean isSupportSetAlbumCover();

    public abstract boolean isSupportSetSmartAlbumCover();

    public abstract boolean isSupportDownloadVideo();

    public abstract ShareLinkItem getShareInfoByShareID(String linkID) throws IOException, JSONException;

    public abstract boolean isSupportPublicShareSingleAlbum();

    public abstract String createPublicSharing(String album_id, String user, boolean need_pass) throws IOException, JSONException;

    public abstract Completable testSession() throws IOException;

    public abstract List<AlbumItem.PhotoTag> loadPhotoDescTag(List<String> items) throws IOException, JSONException;

    public abstract List<AlbumItem.PhotoTag> loadPhotoGeoTag(List<String> items) throws IOException, JSONException;

    public abstract List<AlbumItem.PhotoTag> loadPhotoTag(ImageItem item) throws IOException, JSONException;

    public abstract List<AlbumItem.PhotoTag> loadPhotoTag(List<String> items) throws IOException, JSONException;

    public abstract Map<String, AlbumItem.PhotoTag> loadPhotoLocationTagPair(List<String> itemID, String lang) throws IOException, JSONException;

    public abstract List<AlbumItem.PhotoTag> loadPhotoTag(List<String> items, String pageNum, String lang) throws IOException, JSONException;

    public abstract List<TagItem> loadTag(int mQuality, int offset, String lang) throws IOException, JSONException;

    public abstract List<TagItem> getTagInfo(String itemID) throws IOException, JSONException;

    public abstract PlaceContentVo.PlaceData searchPlace(String query, String lang) throws IOException, JSONException;

    public abstract TagItem createTag(String name, String type, GeoTagInfoItem geoTagInfo) throws IOException, JSONException;

    /**
     * If session timeout, do login again. Guest don't need to login.
     *
     * @param isGuestLogin whether the current login is a guest login
     * @return Is this AbsConnectionManager timeout
     */
    public boolean isTimeOut(boolean isGuestLogin) {
        // True exactly when isGuestLogin is set and an account name is stored: (true, "admin")
        // gives true, and any call with false gives false. No cookie or network check happens
        // here.
        return isGuestLogin && this.account.length() > 0;
    }

    /**
     * Builds the part by hand with only a Content-Disposition header. The null media type means no
     * Content-Type header is sent for the value.
     */
    protected void addStringPart(SyMultipartBuilder requestBody, String name, String value) {
        requestBody.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"" + name + "\""),
                RequestBody.create(null, value));
    }

    /**
     * Streams the file as application/octet-stream under its own file name. The listener is
     * fetched on every progress update, so one attached later still gets updates, and a null
     * listener drops them.
     */
    protected void addFilePart(SyMultipartBuilder requestBody, String name, final ProgressFileBody progressFileBody) {
        MediaType mediaType = MediaType.parse("application/octet-stream");
        File file = progressFileBody.getFile();

        SyRequestBody fileBody = SyRequestBody.create(mediaType, file, new SyRequestBody.ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                ProgressFileBody.UpdateListener listener = progressFileBody.getListener();
                if (listener != null)
                    listener.update(bytesRead, contentLength, done);
            }
        });
        requestBody.addFormDataPart(name, file.getName(), fileBody);
    }

    /**
     * For callers that already built the body and want a file name other than the file's own.
     */
    protected void addFilePart(SyMultipartBuilder requestBody, String name, String fileName, final SyRequestBody fileBody) {
        requestBody.addFormDataPart(name, fileName, fileBody);
    }

    /**
     * Non-static inner class: each instance holds its enclosing manager, and the protected
     * constructor limits creation to this package and subclasses.
     */
    public class HttpPostExtraInfo {
        boolean isImage;

        protected HttpPostExtraInfo(boolean image) {
            isImage = image;
        }

        public boolean isForImage() {
            return isImage;
        }
    }

    /**
     * Returns null instead of throwing when the resolver reports FileNotFoundException, so callers
     * must check for null; the caller owns the stream and must close it.
     */
    protected InputStream getInputStream(String path) {
        ContentResolver cr = App.getContext().getContentResolver();
        InputStream inputStream = null;

        try {
            inputStream = cr.openInputStream(Uri.parse(path));
        } catch (FileNotFoundException e) {
            // no stream for a missing file
        }
        return inputStream;
    }

    /**
     * Takes the http flag from the remote_player_use_http preference, which defaults to true.
     */
    public String getVideoUrl(Context mContext, AlbumItem.Video video,
                              boolean needHigeQualityVideo) {

        return getVideoUrl(mContext, video, needHigeQualityVideo, isUsingHttpInMediaUrl(mContext));
    }

    public boolean isCurBackupTaskVideo() {
        return isCurBackupTaskVideo;
    }

    /**
     * Defaults to isHttp false and quality 0; makeOriginalUrl below uses the same defaults.
     */
    public String makeThumbUrl(ImageItem item, int size) {
        return makeThumbUrl(item, size, false, 0);
    }

    public String makeOriginalUrl(ImageItem item) {
        return makeOriginalUrl(item, false, 0);
    }

    public static boolean isUsingHttpInMediaUrl(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("remote_player_use_http", true);
    }

    /**
     * The port is saved as a string preference with default "80". A non-numeric value makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public static int getHttpPortForMediaUrl(final Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("remote_player_http_port", "80"));
    }

    /**
     * Returns the input unchanged unless switching applies, and also when java.net.URL cannot
     * parse it.
     */
    public static String tryGetHttpUrl(final Context context, String urlStr) {

        String result = urlStr;
        try {
            if (isNeededSwitchToHttpUrl(context)) {
                result = switchToHttpUrl(context, urlStr);
            }
        } catch (MalformedURLException e) {
            // keep the original url
        }
        return result;
    }

    public static boolean isNeededSwitchToHttpUrl(final Context context) {
        return isSupportSwitchToHttpUrl() && isUsingHttpInMediaUrl(context);
    }

    /**
     * Checks the main instance (getInstance may create and restore it) and its relay record. A
     * missing record counts as not tunnelled, and any NullPointerException on the way leaves the
     * result false.
     */
    public static boolean isSupportSwitchToHttpUrl() {
        boolean result = false;
        try {
            RelayRecord record = RelayUtil.getRelayRecord(RelayRecordKey.getInstanceWithCorrectHttps(getInstance().getDsIp(), getInstance().getIsHttps()));
            // connectivity 6 or 7 never switches to http
            boolean isTunnel = record != null && (record.getConnectivity() == 6 || record.getConnectivity() == 7);

            result = !isTunnel && getInstance().getIsHttps();
        } catch (NullPointerException e) {
            // no instance or record: keep https
        }
        return result;
    }

    public static String switchToHttpUrl(final Context context, String urlStr) throws MalformedURLException {
        URL url = new URL(urlStr);
        URL compoundUrl = new URL("http", url.getHost(), getHttpPortForMediaUrl(context), url.getFile());
        return compoundUrl.toString();
    }
}
