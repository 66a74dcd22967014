/*
 * Wraps the server's web API behind one shared instance. Each request is a form POST built by
 * doWebApiQuery, which looks up the endpoint path in the table of known APIs held by
 * LoginInfoManager and sends it through a SyHttpClient backed by a persistent cookie store. login
 * must run first: it records the base URL, fetches the full API table, authenticates, then reads
 * server info and user permissions into LoginInfoManager and persists them. The load and get
 * methods then reuse that table and the session cookie, parse the JSON reply with Gson, and hand
 * back an RxJava Single holding either the data or an error. Paging, sort order and sort type come
 * from shared preferences, and thumbnail and video URLs carry the session id as a query parameter.
 */
package com.zalvono.dsphoto.connection;

import com.zalvono.dsphoto.net.API;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.connection.MockDaos.DescTagAlbumItem;
import com.zalvono.dsphoto.connection.MockDaos.GeoTagAlbumItem;
import com.zalvono.dsphoto.connection.MockDaos.PeopleTagAlbumItem;
import com.zalvono.dsphoto.connection.daos.AlbumContentVo;
import com.zalvono.dsphoto.connection.daos.AlbumContentVo.AlbumContent;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;
import com.zalvono.dsphoto.connection.daos.CategoryAlbumContentVo;
import com.zalvono.dsphoto.connection.daos.CategoryAlbumContentVo.CategoryAlbumContent;
import com.zalvono.dsphoto.vos.CategoryListVo;
import com.zalvono.dsphoto.vos.CategoryListVo.CategoryList;
import com.zalvono.dsphoto.connection.daos.DateIndexVo;
import com.zalvono.dsphoto.connection.daos.DateIndexVo.DateIndex;
import com.zalvono.dsphoto.connection.daos.LoginVo;
import com.zalvono.dsphoto.connection.daos.LoginVo.LoginInfo;
import com.zalvono.dsphoto.connection.daos.PermissionVo;
import com.zalvono.dsphoto.connection.daos.PermissionVo.UserPermission;
import com.zalvono.dsphoto.connection.daos.PhotoStationInfoVo;
import com.zalvono.dsphoto.connection.daos.PhotoStationInfoVo.PhotoStationInfo;
import com.zalvono.dsphoto.connection.daos.PhotoStationInfoVo.VirtualTagInfo;
import com.zalvono.dsphoto.connection.daos.PhotoTagListVo;
import com.zalvono.dsphoto.connection.daos.QueryVo;
import com.zalvono.dsphoto.connection.daos.SmartAlbumContentVo;
import com.zalvono.dsphoto.connection.daos.SmartAlbumContentVo.SmartAlbumContent;
import com.zalvono.dsphoto.connection.daos.TagAlbumContentVo;
import com.zalvono.dsphoto.connection.daos.TagAlbumContentVo.TagAlbumContent;
import com.zalvono.dsphoto.interceptors.UserAgentInterceptor;
import com.zalvono.dsphoto.util.AlbumCache;
import com.zalvono.dsphoto.util.Util;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.cookieStore.CipherPersistentCookieStore;
import com.zalvono.sylib.syhttp3.cookieStore.PersistentCookieStore;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.util.IOUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * All request methods call doWebApiQuery synchronously on the calling thread, before the Single is
 * returned, so they block until the reply is read and parsed even though their result type is
 * reactive. Callers that need to stay off the main thread must invoke them from a background
 * thread.
 */
public class ConnectionManager {

    /**
     * Page size for every paged listing. getOffsetByPageNum multiplies by it, so page 3 starts at
     * offset 240, and it is also sent as the limit, so each page asks for at most 120 items.
     */
    public static final int MAX_ALBUMS_PER_LOAD = 120;

    /**
     * Used for both the connect and the read timeout of every client built here, so each is one
     * minute.
     */
    private static final int TIMEOUT_MILLISEC = 60 * 1000;  // ms
    /**
     * Form field names that doWebApiQuery adds to every request, next to the caller's own fields.
     */
    private static final String APIKEY = "api";
    private static final String METHODKEY = "method";
    private static final String VERSIONKEY = "version";
    /**
     * Name of the session cookie. getSessionId searches the cookie store for it to embed the
     * session in thumbnail and video URLs.
     */
    private static final String KEY_PHP_SESSION_ID = "PHPSESSID";
    /**
     * Inserted between the login prefix and the API's path to form each request URL.
     */
    private static final String WEB_API_PREFIX = "photo/webapi/";
    /**
     * Path of the API-info endpoint. The constructor seeds it into the API table, because queryAll
     * needs it before the server's full table is known.
     */
    private static final String QUERY_PATH = "query.php";
    /**
     * API names used as keys into the known-API table. getPHPPath rejects any name that is not in
     * the table, so only the info API works before login has merged the server's table.
     */
    private static final String SYNO_API_INFO = "SYNO.API.Info";
    private static final String SYNO_PHOTOSTATION_INFO = "SYNO.PhotoStation.Info";
    private static final String SYNO_PHOTOSTATION_AUTH = "SYNO.PhotoStation.Auth";
    private static final String SYNO_PHOTOSTATION_TIMELINE = "SYNO.PhotoStation.Timeline";
    private static final String SYNO_PHOTOSTATION_PHOTO = "SYNO.PhotoStation.Photo";
    private static final String SYNO_PHOTOSTATION_CATEGORY = "SYNO.PhotoStation.Category";
    private static final String SYNO_PHOTOSTATION_TAG = "SYNO.PhotoStation.Tag";
    private static final String SYNO_PHOTOSTATION_PHOTO_TAG = "SYNO.PhotoStation.PhotoTag";
    private static final String SYNO_PHOTOSTATION_DOWNLOAD = "SYNO.PhotoStation.Download";
    private static final String SYNO_PHOTOSTATION_SMART_ALBUM = "SYNO.PhotoStation.SmartAlbum";
    private static final String SYNO_PHOTOSTATION_ALBUM = "SYNO.PhotoStation.Album";

    /**
     * The single shared instance. createNewInstance replaces it, and getInstance builds it on
     * first use.
     */
    private static ConnectionManager sInstance;

    /**
     * Shared by each client built in getHttpClient and restoreCookie, so the session cookie
     * outlives the client being dropped before each query. getSessionId and both clear methods
     * read it directly.
     */
    private PersistentCookieStore cookieStore;
    /**
     * Set to null at the start of every query and rebuilt on demand by getHttpClient.
     */
    private SyHttpClient httpClient;
    /**
     * Holds the base URL prefix, the table of known APIs, the account and all login-derived flags.
     * Every other method reads this state through it.
     */
    private LoginInfoManager loginInfoManager;

    /**
     * Message of the IOException thrown when the server reports error_timeout in a response
     * header.
     */
    private static final String SESSION_TIMEOUT = "session timeout";
    /**
     * Marker texts searched for in replies that Gson cannot parse. The shared-folder text maps to
     * code 3 and the service-stopped text to code 4.
     */
    private static final String SHARE_FOLDER_NOT_FOUND = "The \"photo\" shared folder is not found.";
    private static final String PHOTOSTATION_STOPPED_TOKEN = "The service is disabled now";

    /**
     * Seeds the API table with only the info API, at version 1 to 1 and path query.php, so
     * queryAll can be sent before anything else is known.
     */
    public ConnectionManager() {
        HashMap<String, API> mKnownAPIs = new HashMap<>();
        mKnownAPIs.put(SYNO_API_INFO, new API(1, 1,QUERY_PATH));
        loginInfoManager = new LoginInfoManager(mKnownAPIs);
    }
    /**
     * Returns the shared instance. On first creation it also restores the cookies and the stored
     * login data.
     */
    public static ConnectionManager getInstance() {
        return getInstance(true);
    }

    /**
     * The first call builds the instance. With restore true it also rebuilds the cookie store and
     * client and reloads the login data saved by storeData. Later calls return the existing
     * instance and ignore restore.
     */
    public static ConnectionManager getInstance(boolean restore) {
        if (sInstance == null) {
            sInstance = createNewInstance();
            if (restore) {
                sInstance.restoreCookie();
                sInstance.loginInfoManager.restoreData();
            }
        }

        return sInstance;
    }

    /**
     * Replaces the shared instance with a fresh one that knows only the info API and has no cookie
     * store or client yet. Both appear on the first query.
     */
    public static ConnectionManager createNewInstance() {
        sInstance = null;
        synchronized (ConnectionManager.class) {
            sInstance = new ConnectionManager();
        }
        return sInstance;
    }

    /**
     * Builds a client whose cookie handler accepts every cookie into the given store. With a null
     * store no cookie handler is set, so cookies are neither stored nor sent.
     */
    private static SyHttpClient createStandardHttpClient(int timeoutMillisec,
                                                         CookieStore cookieStore) {
        SyHttpClient httpClient = new SyHttpClient();
        if (cookieStore != null) {
            CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
            httpClient.setCookieHandler(cookieManager);
        }
        httpClient.setConnectTimeout(timeoutMillisec, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeoutMillisec, TimeUnit.MILLISECONDS);

        // Certificate validity checking follows the user's setting, which defaults to off, while
        // fingerprint checking is always turned on. queryAll maps CertificateFingerprintException
        // to code -4.
        SharedPreferences pref = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        boolean verifyCertificate = pref.getBoolean("legal_certificate_setting", false);
        httpClient.setVerifyCertificate(verifyCertificate);
        httpClient.setVerifyCertificateFingerprint(true);

        // Inserted at position 0 of the client's interceptor list.
        httpClient.addInterceptor(0, new UserAgentInterceptor());

        return httpClient;
    }

    public String getAddress() {
        String prefix = loginInfoManager.getPrefix();
        return prefix.substring(0, prefix.length() - 1).replace("https://", "").replace("http://",
                "");
    }

    public String getAccount() {
        return loginInfoManager.getAccount();
    }

    public boolean isHttps() {
        return loginInfoManager.isHttps();
    }

    /**
     * Runs the whole sign-in as one Completable: query the API table, merge it, authenticate,
     * fetch and save the server info, fetch and save the permissions, then persist everything. An
     * error at any step ends the chain, so storeData runs only after every step succeeds.
     */
    public Completable login(String server, final int port, String path, final String account,
                             final String password, boolean isHttps) {
        // The base URL must be set first, because every query below builds its URL from the
        // prefix.
        loginInfoManager.setHttpUrl(server, path, isHttps, port);
        // Relay records are cleared and the login flags reset to false before any request. A
        // failed login therefore keeps no admin, upload or share rights from a previous account.
        RelayUtil.clearAllRelayRecords();

        saveLoginVo(null);

        // queryAll runs right here, synchronously, when login is called and not on subscription.
        // The steps after it run only when the returned Completable is subscribed.
        return queryAll()
                .doOnSuccess(new Consumer<HashMap<String, API>>() {
                    @Override
                    public void accept(HashMap<String, API> hashMap) throws Exception {
                        // Merges the server's full API table into the known APIs, so the later
                        // getPHPPath lookups for auth, info and the other APIs succeed.
                        loginInfoManager.addKnownAPI(hashMap);
                    }
                })
                .flatMapCompletable(new Function<HashMap<String, API>, Completable>() {
                    @Override
                    public Completable apply(HashMap<String, API> stringAPIHashMap) throws Exception {
                        // auth is invoked only after the table is merged, since it needs the path
                        // of the auth API.
                        return ConnectionManager.this.auth(account, password);
                    }
                })
                .andThen(
                        Single.defer(new Callable<Single<PhotoStationInfo>>() {
                            @Override
                            public Single<PhotoStationInfo> call() throws Exception {
                                return getPhotoStationInfo();
                            }
                        })
                )
                .doOnSuccess(new Consumer<PhotoStationInfo>() {
                    @Override
                    public void accept(PhotoStationInfo photoStationInfo) {
                        // Copies the server settings into LoginInfoManager in memory. They are
                        // written out only by storeData at the end of the chain.
                        savePhotoStationInfo(photoStationInfo);
                    }
                })
                .flatMap(new Function<PhotoStationInfo, Single<UserPermission>>() {
                    @Override
                    public Single<UserPermission> apply(PhotoStationInfo photoStationInfo) {
                        return checkAuth();
                    }
                })
                .doOnSuccess(new Consumer<UserPermission>() {
                    @Override
                    public void accept(UserPermission userPermission) {
                        savePermissionVo(userPermission);
                    }
                })
                .doOnSuccess(new Consumer<UserPermission>() {
                    @Override
                    public void accept(UserPermission userPermission) {
                        // Last step of the chain, so nothing is persisted unless the permissions
                        // were fetched and saved.
                        loginInfoManager.storeData();
                    }
                })
                .toCompletable();
    }

    /**
     * Removes every cookie from the shared store, which drops the session cookie. Does nothing
     * before the store exists.
     */
    private void clearSessionID() {
        if (cookieStore != null) {
            cookieStore.removeAll();
        }
    }

    /**
     * Adds the api, method and version fields to the form, creating an empty form when null is
     * passed, then posts it. The builder is changed in place, so passing the same builder twice
     * would repeat those fields.
     */
    private Response doWebApiQuery(String apiName, String method, int version, FormBody.Builder formBuilder)
            throws IOException {
        if (formBuilder == null) {
            formBuilder = new FormBody.Builder();
        }

        formBuilder.add(APIKEY, apiName);
        formBuilder.add(METHODKEY, method);
        formBuilder.add(VERSIONKEY, Integer.toString(version));

        return doWebApiQuery(apiName, version, formBuilder.build());
    }

    /**
     * Each rebuild also creates a new CipherPersistentCookieStore on the app context and replaces
     * the cookieStore field with it, so later getSessionId calls read from that new store.
     */
    public SyHttpClient getHttpClient() {
        // lazily create the http client
        if (httpClient == null) {
            cookieStore = new CipherPersistentCookieStore(App.getContext());
            httpClient = createStandardHttpClient(TIMEOUT_MILLISEC, cookieStore);
        }

        return httpClient;
    }

    /**
     * Posts the body to prefix + "photo/webapi/" + the API's path, adding "/" when the prefix
     * lacks one. Throws IOException for an unknown API or unsupported version, for transport
     * failures and for an error_timeout header. Otherwise it returns the response, successful or
     * not.
     */
    private Response doWebApiQuery(String apiName, int version, RequestBody requestBody)
            throws IOException {
        // drop the current client so that every query gets a freshly created one
        httpClient = null;
        // E.g. path could be "query.php" (SYNO.API.Info)
        String path = getPHPPath(apiName, version);
        String querryString =
                loginInfoManager.getPrefix() + (!loginInfoManager.getPrefix().endsWith("/") ?
                        "/" : "") + WEB_API_PREFIX + path;
        Request request = new Request.Builder()
                .url(querryString)
                .post(requestBody)
                .build();

        Response response = getHttpClient().newCall(request).execute();
        // Any error_timeout value in an x-request-error header means the session expired. The
        // response is closed and the query fails with SESSION_TIMEOUT whatever the status code
        // was.
        List<String> xRequestErrorHeaderList = response.headers("x-request-error");

        if (xRequestErrorHeaderList != null && !xRequestErrorHeaderList.isEmpty()) {
            for (String headerString : xRequestErrorHeaderList) {
                if (TextUtils.equals(headerString, "error_timeout")) {
                    response.close();
                    throw new IOException(SESSION_TIMEOUT);
                }
            }
        }

        // The callers read only the status of a failed response, so its body is released here.
        if (!response.isSuccessful()) {
            response.close();
        }
        return response;
    }

    /**
     * Looks up the API in the known table and checks that the requested version lies within its
     * inclusive min..max range. An entry with min 1 and max 3 accepts versions 1, 2 and 3 and
     * rejects 4 with "Unsupported API version: 4".
     */
    private String getPHPPath(String apiName, int version) throws IOException {
        String path;
        API api = loginInfoManager.getKnownAPIs().get(apiName);
        if (api == null) {
            throw new IOException("Unsupported API: " + apiName);
        }
        if (version > api.getMaxVersion() || version < api.getMinVersion()) {
            throw new IOException("Unsupported API version: " + Integer.toString(version));
        }
        path = api.getPath();
        return path;
    }

    /**
     * Fetches the full API table with query=all and maps each kind of failure to an APIException
     * code. The narrower exception types are caught before the final IOException, so for example a
     * ConnectException gets -7 rather than -2.
     */
    private Single<HashMap<String, API>> queryAll() {
        String resString = "";
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("query", "all");

            Response response = doWebApiQuery(SYNO_API_INFO, "query", 1, formBuilder);
            // A non-2xx reply gets code -7, the same code as an unreachable host.
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-7));
            }

            // The body is read as a whole string, so the text is still at hand for the marker
            // checks if Gson rejects it.
            resString = response.body().string();
            QueryVo queryInfo = new Gson().fromJson(resString, QueryVo.class);
            return Single.just(queryInfo.getData());
        } catch (ConnectException | UnknownHostException e) {
            return Single.error(new APIException(-7));
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return Single.error(new APIException(-6));
        } catch (RelayException e) {
            return Single.error(new APIException(-5, e.getErrno()));
        } catch (CertificateFingerprintException e) {
            return Single.error(new APIException(-4, e));
        } catch (SSLException e) {
            return Single.error(new APIException(-3, e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            if (resString.contains(SHARE_FOLDER_NOT_FOUND)) {
                return Single.error(new APIException(3));
            } else if (resString.contains(PHOTOSTATION_STOPPED_TOKEN)) {
                return Single.error(new APIException(4));
            }

            return Single.error(new APIException(-6));
        } catch (IOException e) {
            return Single.error(new APIException(-2, e));
        }
    }

    /**
     * Posts the username and password to the login method of the auth API. A non-2xx status gives
     * -2, a reply with success false gives code 2 carrying the server's error code, and a reply
     * that is not JSON is checked for the two marker texts before falling back to code 1.
     */
    private Single<LoginVo.LoginInfo> userAuth(String account, String password) {
        String resString = "";
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("username", account);
            builder.add("password", password);
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_AUTH, "login", 1, builder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, "Connection fail"));
            }

            // Read as a string for the same reason as in queryAll: the marker checks need the raw
            // text when parsing fails.
            resString = response.body().string();

            LoginVo loginInfo = new Gson().fromJson(resString, LoginVo.class);
            if (!loginInfo.getSuccess()) {
                int errorCode = loginInfo.getError().getCode();
                return Single.error(new APIException(2, errorCode));
            }

            return Single.just(loginInfo.getData());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            if (resString.contains(SHARE_FOLDER_NOT_FOUND)) {
                return Single.error(new APIException(3));
            } else if (resString.contains(PHOTOSTATION_STOPPED_TOKEN)) {
                return Single.error(new APIException(4));
            }

            return Single.error(new APIException(1));
        } catch (IOException e) {
            return Single.error(new APIException(-2, e));
        }
    }

    /**
     * An empty account means guest access. Cookies are cleared so no earlier session is sent, and
     * no login request is made.
     */
    private Completable guestAuth() {
        clearSessionID();
        return Completable.complete();
    }

    /**
     * Copies the admin, root-upload and public-share rights from a login reply. null resets all
     * three to false, as login does before its first request.
     */
    private void saveLoginVo(LoginInfo loginVo) {
        if (loginVo != null) {
            loginInfoManager.setAdmin(loginVo.isAdmin());
            loginInfoManager.setRootUploadable(loginVo.getPermission().isUploadable());
            loginInfoManager.setAllowPublicShare(loginVo.isAllowPublicShare());
        } else {
            loginInfoManager.setAdmin(false);
            loginInfoManager.setRootUploadable(false);
            loginInfoManager.setAllowPublicShare(false);
        }
    }

    /**
     * Clears the album cache first, so albums listed under a previous account are dropped. It then
     * picks guest or user login depending on whether the account is null or empty.
     */
    private Completable auth(final String account, String password) {
        AlbumCache.getInstance().clearAlbums();
        if (TextUtils.isEmpty(account)) {
            return guestAuth();
        } else {
            return userAuth(account, password)
                    .doOnSuccess(new Consumer<LoginInfo>() {
                        @Override
                        public void accept(LoginInfo loginVo) throws Exception {
                            saveLoginVo(loginVo);
                            // The account name is stored only after the server accepts the login.
                            loginInfoManager.setAccount(account);
                        }
                    })
                    .toCompletable();
        }
    }

    /**
     * Streams the reply straight into Gson instead of reading a string, since no marker text is
     * checked here. An error object in the reply, rather than a success flag, marks failure and
     * gives code -2 with the server's code.
     */
    private Single<PhotoStationInfo> getPhotoStationInfo() {
        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_INFO, "getinfo", 1, null);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, "Connection fail"));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            PhotoStationInfoVo photoStationInfoVo = gson.fromJson(inputStream, PhotoStationInfoVo.class);
            // Closing the reader after parsing releases the response body.
            IOUtils.closeSilently(inputStream);

            if (photoStationInfoVo.getError() != null) {
                return Single.error(new APIException(-2, photoStationInfoVo.getError().getCode()));
            }

            return Single.just(photoStationInfoVo.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(-2, e));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * The server's version must be a decimal integer string. Integer.parseInt otherwise throws
     * NumberFormatException, which inside doOnSuccess fails the login chain. Search is enabled
     * exactly when the server does not hide it.
     */
    private void savePhotoStationInfo(PhotoStationInfo photoStationInfo) {
        loginInfoManager.setAllowOriginal(photoStationInfo.isAllowDownloadOrig());
        loginInfoManager.setSearchEnabled(!photoStationInfo.isHideSearch());
        loginInfoManager.setPackageVersion(Integer.parseInt(photoStationInfo.getVersion()));
        loginInfoManager.setTagInfo(photoStationInfo.getVirtualTag());
        loginInfoManager.setExternalHost(photoStationInfo.getExternalHostQuickconnect());

        loginInfoManager.setAllowSocialShare(photoStationInfo.isAllowSocialShare());
        loginInfoManager.setAllowSocialUpload(photoStationInfo.isAllowSocialUpload());
        loginInfoManager.setAllowSocialUploadGuest(photoStationInfo.isAllowSocialUploadGuest());
        loginInfoManager.setAllowDownloadAlbum(photoStationInfo.isAllowDownloadAlbum());
        loginInfoManager.setSupportLargeFile(photoStationInfo.isSupportLargeFile());
        loginInfoManager.setHideGpsFromUser(photoStationInfo.isHideGPSFromUser());
    }

    /**
     * Fetches the current user's permissions. Unlike the other login steps, a non-2xx status fails
     * with a plain IOException rather than an APIException, while an error object in the reply
     * gives code -2.
     */
    private Single<UserPermission> checkAuth() {
        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_AUTH, "checkauth", 1, null);
            if (!response.isSuccessful()) {
                return Single.error(new IOException("Connection fail"));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            PermissionVo permissionVo = gson.fromJson(inputStream, PermissionVo.class);
            IOUtils.closeSilently(inputStream);

            if (permissionVo.getError() != null) {
                return Single.error(new APIException(-2, permissionVo.getError().getCode()));
            }

            return Single.just(permissionVo.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(-2, e));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Stores the comment, download and detail permissions that later UI checks such as
     * isShowDetail read from LoginInfoManager.
     */
    private void savePermissionVo(UserPermission permission) {
        loginInfoManager.setAllowComment(permission.getAllowComment());
        loginInfoManager.setIsAuthAllowDownload(permission.getAllowDownload());
        loginInfoManager.setShowDetail(permission.getShowDetail());
    }

    public boolean isShowDetail() {
        return loginInfoManager.isShowDetail();
    }

    /**
     * Builds a GET URL to thumb.php straight from the prefix, without consulting the API table,
     * and passes the session id in the PHPSESSID parameter rather than relying on a cookie. Type 1
     * asks for the large size and any other value for the small one.
     */
    public String getThumbUrl(String id, int type, String mtime, String checksum) {
        return String.format(Locale.US,
                "%sphoto/webapi/thumb.php?api=SYNO.PhotoStation.Thumb&method=get&version=1&size=%s&id=%s&thumb_sig=%s&mtime=%s&PHPSESSID=%s",
                loginInfoManager.getPrefix(), getThumbTypeStringFromInt(type), id, checksum, mtime,
                getSessionId());
    }


    /**
     * Builds a streaming URL for the download API's getvideo method. quality is appended verbatim
     * after the session id, so it must be empty or start with "&" to form a separate parameter.
     * Throws IOException when the download API or version 1 is not in the table.
     */
    public String getVideoUrl(String id, String quality) throws IOException {
        String url = String.format(Locale.US, "%sphoto/webapi/%s?api=%s&method=%s&version=%s&id=%s"
                        + "&download=false&PHPSESSID=%s%s",
                loginInfoManager.getPrefix(),
                getPHPPath(SYNO_PHOTOSTATION_DOWNLOAD, 1), SYNO_PHOTOSTATION_DOWNLOAD,
                "getvideo", "1", id, getSessionId(), quality);

        // Looks up any relay record kept for the current address and scheme.
        RelayRecord relayRecord = RelayUtil.getRelayRecord(RelayRecordKey.getInstanceWithCorrectHttps(getAddress(), isHttps()));

        // The user setting that asks for streams over plain HTTP, default off.
        boolean preferHttp = App.getContext()
                .getSharedPreferences("setting_pref", Context.MODE_PRIVATE)
                .getBoolean("stream_over_http", false);
        // connectivity 7 and 6 are the relayed / QuickConnect routes
        boolean isQuickConnect=!(relayRecord==null||relayRecord.getConnectivity() != 7 &&
                relayRecord.getConnectivity() != 6);
        // The URL is resolved to its real address before the scheme switch, so the switch below
        // acts on the resolved host.
        url = RelayUtil.getRealURL(url, isHttps());
        if (isHttps() && preferHttp&&!isQuickConnect) {
            int httpPort = App.getContext()
                    .getSharedPreferences("setting_pref", Context.MODE_PRIVATE)
                    .getInt("stream_over_http_port", 80);
            URL oldUrl = new URL(url);
            // getFile keeps both the path and the query string, so every parameter survives the
            // rebuild.
            URL newUrl = new URL("http", oldUrl.getHost(), httpPort, oldUrl.getFile());
            url = newUrl.toString();
        }
        return url;
    }

    /**
     * Looks up the PHPSESSID cookie stored for the resolved base URL, taking the first match.
     * Returns an empty string when that URL cannot be parsed or no such cookie exists.
     */
    private String getSessionId() {
        String sessionId = "";
        List<HttpCookie> cookies;

        try {
            cookies = cookieStore.get(URI.create(RelayUtil.getRealURL(loginInfoManager.getPrefix(), isHttps())));
        } catch (IllegalArgumentException e) {
            return sessionId;
        }

        for (HttpCookie cookie : cookies) {
            if (TextUtils.equals(cookie.getName(), KEY_PHP_SESSION_ID)) {
                sessionId = cookie.getValue();
                break;
            }
        }
        return sessionId;
    }

    /**
     * Builds the cookie store and client together, so cookies saved earlier are available before
     * the first query.
     */
    private void restoreCookie() {
        cookieStore = new CipherPersistentCookieStore(App.getContext());
        httpClient = createStandardHttpClient(TIMEOUT_MILLISEC, cookieStore);
    }

    /**
     * Builds a local list with one entry per tag kind enabled in the server's virtual tag
     * settings, in people, geo, desc order, without making any request. It depends on the tag info
     * set during login or by restoreData.
     */
    public List<BrowseableItem> loadTagAlbumList() {
        List<BrowseableItem> list = new ArrayList<>();
        VirtualTagInfo info = loginInfoManager.getTagInfo();
        if (info.isPeopleTag()) {
            list.add(new PeopleTagAlbumItem());
        }
        if (info.isGeoTag()) {
            list.add(new GeoTagAlbumItem());
        }
        if (info.isDescTag()) {
            list.add(new DescTagAlbumItem());
        }

        return list;
    }

    /**
     * Lists one page of a category's items with their thumbnail size, album permission, EXIF and
     * codec details. A non-2xx status gives -2 with the HTTP status, success false gives 2 with
     * the server's code, and transport and parse errors all give code 1 with a message.
     */
    public Single<CategoryAlbumContent> loadCategoryContent(String categoryId, int pageNum) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        int offset = getOffsetByPageNum(pageNum);
        int limit = MAX_ALBUMS_PER_LOAD;

        formBuilder.add("id", categoryId);
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("limit", String.valueOf(limit));
        formBuilder.add("additional", "thumb_size,album_permission,photo_exif,video_codec");

        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_CATEGORY, "listitem", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, response.code()));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            CategoryAlbumContentVo loginInfoRes = gson.fromJson(inputStream, CategoryAlbumContentVo.class);
            IOUtils.closeSilently(inputStream);

            if (!loginInfoRes.getSuccess()) {
                return Single.error(new APIException(2, loginInfoRes.getError().getCode()));
            }

            return Single.just(loginInfoRes.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(1, "IOException in getting Http Response"));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Requests the categories from offset 0 with a limit of 1000 in a single call, with the same
     * error mapping as loadCategoryContent.
     */
    public Single<CategoryList> loadCategoryList(int pageNum) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        int offset = 0;
        int limit = 1000;

        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("limit", String.valueOf(limit));

        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_CATEGORY, "list", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, response.code()));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            CategoryListVo loginInfoRes = gson.fromJson(inputStream, CategoryListVo.class);
            IOUtils.closeSilently(inputStream);

            if (!loginInfoRes.getSuccess()) {
                return Single.error(new APIException(2, loginInfoRes.getError().getCode()));
            }

            return Single.just(loginInfoRes.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(1, "IOException in getting Http Response"));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Lists photos and videos carrying the tag, one page of 120 at a time, sorted by the user's
     * sort settings as adjusted for this tag id.
     */
    public Single<AlbumContent> loadTagAlbum(String tagId, int pageNum) {
        int offset = getOffsetByPageNum(pageNum);
        FormBody.Builder formBuilder = new FormBody.Builder();

        String listItemCount = String.valueOf(MAX_ALBUMS_PER_LOAD);
        formBuilder.add("sort_by", ConnectionManager.getSortType(tagId));
        formBuilder.add("sort_direction", getSortOrder());
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("limit", listItemCount);
        formBuilder.add("type", "photo,video");
        formBuilder.add("filter_tag", tagId);
        formBuilder.add("additional", "thumb_size,photo_exif,video_quality,video_codec");

        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "list", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, response.code()));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            AlbumContentVo loginInfoRes = gson.fromJson(inputStream, AlbumContentVo.class);
            IOUtils.closeSilently(inputStream);

            if (!loginInfoRes.getSuccess()) {
                return Single.error(new APIException(2, loginInfoRes.getError().getCode()));
            }

            return Single.just(loginInfoRes.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(1, "IOException in getting Http Response"));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Paged form of the tag list, so page 2 asks for offset 120 with limit 120.
     */
    public Single<TagAlbumContent> loadTagAlbumList(String type, int pageNum) {
        int offset = getOffsetByPageNum(pageNum);
        int limit = MAX_ALBUMS_PER_LOAD;

        return loadTagAlbumList(type, offset, limit);
    }

    /**
     * Same request as the paged form, but with offset 0 and limit -1 in place of a page.
     */
    public Single<TagAlbumContent> loadAllTags(String type) {
        int offset = 0;
        int limit = -1;

        return loadTagAlbumList(type, offset, limit);
    }

    /**
     * type is sent both as the tag-type filter and as the id used to choose the sort type. The
     * thumbnail_status field is sent as the string "true".
     */
    private Single<TagAlbumContent> loadTagAlbumList(String type, int offset, int limit) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("sort_by", ConnectionManager.getSortType(type));
        formBuilder.add("sort_direction", getSortOrder());
        formBuilder.add("type", type);
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("limit", String.valueOf(limit));
        formBuilder.add("thumbnail_status", String.valueOf(true));

        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_TAG, "list", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, response.code()));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            TagAlbumContentVo loginInfoRes = gson.fromJson(inputStream, TagAlbumContentVo.class);
            IOUtils.closeSilently(inputStream);

            if (!loginInfoRes.getSuccess()) {
                return Single.error(new APIException(2, loginInfoRes.getError().getCode()));
            }

            return Single.just(loginInfoRes.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(1, "IOException in getting Http Response"));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Lists the photos and videos matched by a smart album, one page of 120 at a time, using the
     * smart album id both as the filter and for sort selection.
     */
    public Single<AlbumContent> loadSmartAlbum(String smartAlbumId, int pageNum) {
        int offset = getOffsetByPageNum(pageNum);
        FormBody.Builder formBuilder = new FormBody.Builder();

        String listItemCount = String.valueOf(MAX_ALBUMS_PER_LOAD);
        formBuilder.add("sort_by", getSortType(smartAlbumId));
        formBuilder.add("sort_direction", getSortOrder());
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("limit", listItemCount);
        formBuilder.add("type", "photo,video");
        formBuilder.add("filter_smart", smartAlbumId);
        formBuilder.add("additional", "thumb_size,photo_exif,video_quality,video_codec");

        try {

            Response response = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "list", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, response.code()));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            AlbumContentVo loginInfoRes = gson.fromJson(inputStream, AlbumContentVo.class);
            IOUtils.closeSilently(inputStream);

            if (!loginInfoRes.getSuccess()) {
                return Single.error(new APIException(2, loginInfoRes.getError().getCode()));
            }

            return Single.just(loginInfoRes.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(1, "IOException in getting Http Response"));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Lists the smart albums themselves, one page at a time. The sort type is chosen for the smart
     * root id, so "title" stays "title" there instead of turning into "filename".
     */
    public Single<SmartAlbumContent> loadSmartAlbumList(int pageNum) {
        int offset = getOffsetByPageNum(pageNum);
        int limit = MAX_ALBUMS_PER_LOAD;
        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("limit", String.valueOf(limit));
        formBuilder.add("additional", "thumb_size");
        formBuilder.add("sort_by", ConnectionManager.getSortType("[SMART_ROOT]"));
        formBuilder.add("sort_direction", getSortOrder());

        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_SMART_ALBUM, "list", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, response.code()));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            SmartAlbumContentVo loginInfoRes = gson.fromJson(inputStream, SmartAlbumContentVo.class);
            IOUtils.closeSilently(inputStream);

            if (!loginInfoRes.getSuccess()) {
                return Single.error(new APIException(2, loginInfoRes.getError().getCode()));
            }

            return Single.just(loginInfoRes.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(1, "IOException in getting Http Response"));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Paged entry point asking for sub-albums, videos and photos together.
     */
    public Single<AlbumContent> loadAlbum(String albumId, int pageNum, boolean forceUpdate, String shareCode) {
        int offset = getOffsetByPageNum(pageNum);
        int limit = MAX_ALBUMS_PER_LOAD;

        return loadAlbum(albumId, offset, limit, "album,video,photo", forceUpdate, shareCode);
    }

    /**
     * A null albumId leaves out the id field and picks the sort type as for "[ALBUM_ROOT]".
     * recursive is false, so only direct children come back. shareCode, when given, is sent as the
     * password field.
     */
    private Single<AlbumContent> loadAlbum(String albumId, int offset, int limit, String type,
                                           boolean forceUpdate, String shareCode) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        if (albumId != null) {
            formBuilder.add("id", albumId);
        }

        formBuilder.add("sort_by", getSortType(albumId == null ? "[ALBUM_ROOT]" : albumId));
        formBuilder.add("sort_direction", getSortOrder());
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("limit", String.valueOf(limit));
        formBuilder.add("recursive", Boolean.toString(false));
        formBuilder.add("type", type);
        formBuilder.add("additional", "album_permission,photo_exif,thumb_size,video_quality,video_codec");
        formBuilder.add("force_update", Boolean.toString(forceUpdate));

        if (shareCode != null) {
            formBuilder.add("password", shareCode);
        }

        try {

            Response response = doWebApiQuery(SYNO_PHOTOSTATION_ALBUM, "list", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, response.code()));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            AlbumContentVo loginInfoRes = gson.fromJson(inputStream, AlbumContentVo.class);
            IOUtils.closeSilently(inputStream);

            if (!loginInfoRes.getSuccess()) {
                return Single.error(new APIException(2, loginInfoRes.getError().getCode()));
            }

            return Single.just(loginInfoRes.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(1, "IOException in getting Http Response"));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Chooses the filter field by the kind of id: the album root sends an empty filter_album,
     * smart and tag ids use their own filters, and any other id is treated as an album id. The
     * checks run in that order, so an id matching several predicates gets the first filter. count
     * -1 is sent in place of a page size.
     */
    public Single<AlbumContent> loadPhotosByTakenDate(String id, String date) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        if (Util.isAlbumRoot(id)) {
            formBuilder.add("filter_album", "");
        } else if (Util.isSmartAlbum(id)) {
            formBuilder.add("filter_smart", id);
        } else if (Util.isTagAlbum(id)) {
            formBuilder.add("filter_tag", id);
        } else {
            formBuilder.add("filter_album", id);
        }

        formBuilder.add("taken_date", date);
        formBuilder.add("count", "-1");
        formBuilder.add("sort_direction", "desc");
        formBuilder.add("recursive", Boolean.toString(false));
        formBuilder.add("type", "photo,video");
        formBuilder.add("additional", "album_permission,photo_exif,thumb_size,video_quality,video_codec");

        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "listfeatureditem", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, response.code()));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            AlbumContentVo loginInfoRes = gson.fromJson(inputStream, AlbumContentVo.class);
            IOUtils.closeSilently(inputStream);

            if (!loginInfoRes.getSuccess()) {
                return Single.error(new APIException(2, loginInfoRes.getError().getCode()));
            }

            return Single.just(loginInfoRes.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(1, "IOException in getting Http Response"));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    // get the album response found by searching the keyword
    // result contains album and photo, and its sub folder info
    public Single<AlbumContent> loadSearchResultGlobal(String albumId,
                                          String keyword) throws IOException, JSONException {
        // Searches recursively from the given album, or without an album filter when albumId is
        // null, in one request of up to 1000 results covering albums, videos and photos.
        FormBody.Builder formBuilder = new FormBody.Builder();

        if (albumId != null) {
            formBuilder.add("albums", String.valueOf(albumId));
        }
        formBuilder.add("offset", String.valueOf(0));
        formBuilder.add("limit", String.valueOf(1000));
        formBuilder.add("recursive", Boolean.toString(true));
        formBuilder.add("type", "album,video,photo");
        formBuilder.add("keyword", keyword);
        formBuilder.add("additional", "album_permission,photo_exif,thumb_size,video_quality,video_codec");

        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_ALBUM, "list", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, response.code()));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            AlbumContentVo loginInfoRes = gson.fromJson(inputStream, AlbumContentVo.class);
            IOUtils.closeSilently(inputStream);

            if (!loginInfoRes.getSuccess()) {
                return Single.error(new APIException(2, loginInfoRes.getError().getCode()));
            }

            return Single.just(loginInfoRes.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(1, "IOException in getting Http Response"));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    //(HTTP/HTTPS) id=photo_3256&type=people,geo,desc
    public Single<PhotoTagListVo.Tags> getTags(String albumId) {
        // Asks for the people, geo and description tags of one item. Failure is marked by an error
        // object in the reply; transport errors give -2 and parse errors give 1.
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("id", albumId);
        formBuilder.add("type", "people,geo,desc");

        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO_TAG, "list", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, "Connection fail"));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            PhotoTagListVo photoTagListVo = gson.fromJson(inputStream, PhotoTagListVo.class);
            IOUtils.closeSilently(inputStream);

            if (photoTagListVo.getError() != null) {
                return Single.error(new APIException(-2, photoTagListVo.getError().getCode()));
            }

            return Single.just(photoTagListVo.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(-2, e));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Builds a newest-first date index of the photos and videos under the id, recursively. It
     * classifies the id like loadPhotosByTakenDate, except that the album root sends no filter
     * field at all.
     */
    public Single<DateIndex> getDates(String currentId) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        if (Util.isAlbumRoot(currentId)) {
            // no filter for the album root
        } else if (Util.isSmartAlbum(currentId)) {
            formBuilder.add("filter_smart", currentId);
        } else if (Util.isTagAlbum(currentId)) {
            formBuilder.add("filter_tag", currentId);
        } else {
            formBuilder.add("filter_album", currentId);
        }

        formBuilder.add("type", "photo,video");
        formBuilder.add("recursive", Boolean.toString(true));
        formBuilder.add("sort_direction", "desc");

        try {
            Response response = doWebApiQuery(SYNO_PHOTOSTATION_TIMELINE, "getindex", 1, formBuilder);
            if (!response.isSuccessful()) {
                return Single.error(new APIException(-2, "Connection fail"));
            }

            Reader inputStream = response.body().charStream();
            Gson gson = new Gson();
            DateIndexVo dateIndexVo = gson.fromJson(inputStream, DateIndexVo.class);
            IOUtils.closeSilently(inputStream);

            if (dateIndexVo.getError() != null) {
                return Single.error(new APIException(-2, dateIndexVo.getError().getCode()));
            }

            return Single.just(dateIndexVo.getData());
        } catch (JsonSyntaxException e) {
            return Single.error(new APIException(1, "JsonSyntaxException"));
        } catch (IOException e) {
            return Single.error(new APIException(-2, e));
        } catch (JsonIOException e) {
            return Single.error(new APIException(1, "JsonIOException"));
        }
    }

    /**
     * Removes every stored cookie. logout calls it once the server has answered.
     */
    private void clearSessionId() {
        if (cookieStore != null) {
            cookieStore.removeAll();
        }
    }

    /**
     * The logout reply is closed unread. Cookies are cleared once any response arrives, whatever
     * its status, while a thrown exception, including an unknown API or a session timeout, skips
     * the clearing and comes back through Completable.error.
     */
    public Completable logout() {
        try {
            doWebApiQuery(SYNO_PHOTOSTATION_AUTH, "logout", 1, null).close();
            clearSessionId();
            return Completable.complete();
        } catch (Exception e) {
            return Completable.error(e);
        }
    }

    /**
     * Stored sort direction, defaulting to "asc" when the user has never chosen one.
     */
    private String getSortOrder() {
        SharedPreferences pref = App.getContext()
                .getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        return pref.getString("sort_order", "asc");
    }

    /**
     * Reads the preferred sort type, default "preference", swaps it for one this id supports, then
     * maps "title" to "filename" except for the tag album list and the smart album root. For
     * example, "takendate" on an id without taken-date support falls back to "preference" if that
     * is supported, else "title", which becomes "filename" for an ordinary album.
     */
    private static String getSortType(String currentId) {
        SharedPreferences pref = App.getContext()
                .getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        String sortType = pref.getString("sort_type", "preference");
        sortType = convertSortTypeIfAlbumDoesNotSupport(sortType, currentId);
        if ("title".equals(sortType)) {
            if (Util.isTagAlbumList(currentId) || Util.isSmartAlbumRoot(currentId)) {
                sortType = "title";
            } else {
                sortType = "filename";
            }
        }
        return sortType;
    }

    /**
     * Keeps the stored type when the id supports it and otherwise substitutes the default. "title"
     * is always kept, and an unrecognised stored value yields an empty string that is then sent as
     * sort_by.
     */
    private static String convertSortTypeIfAlbumDoesNotSupport(String sortType, String currentId) {
        switch (sortType) {
            case "createdate": {
                return Util.isSupportSortByCreatedDate(currentId) ? sortType : getDefaultSortType(currentId);
            }
            case "takendate": {
                return Util.isSupportSortByTakenDate(currentId) ? sortType : getDefaultSortType(currentId);
            }
            case "preference": {
                return Util.isSupportSortByPreference(currentId) ? sortType : getDefaultSortType(currentId);
            }
            case "title": {
                return sortType;
            }
            default:
                return "";
        }
    }

    /**
     * Prefers "preference" whenever the id supports it and otherwise falls back to "title".
     */
    private static String getDefaultSortType(String currentId) {
        if (Util.isSupportSortByPreference(currentId)) {
            return "preference";
        }

        return "title";
    }

    /**
     * Pages are 1-based, and 0 or a negative number counts as page 1. So page 1 gives offset 0 and
     * page 4 gives (4 - 1) * 120 = 360.
     */
    private int getOffsetByPageNum(int pageNum) {
        return (pageNum <= 1 ? 1 - 1 : pageNum - 1) * MAX_ALBUMS_PER_LOAD;
    }

    /**
     * Only 1 selects the large size. Every other value, including 0 and negatives, selects the
     * small one.
     */
    private String getThumbTypeStringFromInt(int int_type) {
        switch (int_type) {
            case 1: {
                return "large";
            }
            default: {
                return "small";
            }
        }
    }
}
