/*
 * Talks to a photo server's HTTP web API for the app. It finds out which APIs and versions the
 * server offers and logs in. It then sends form-encoded or multipart POST requests to list, edit,
 * tag, share, upload and download albums, photos and videos. Posted calls look up their script
 * path in mKnownAPIs, so queryAll or restoreData must fill that map first; the login methods run
 * queryAll, auth, getPhotoStationInfo and checkAuth in that order and then save state with
 * storeData. Most JSON calls go through doWebApiQuery, which returns the raw body for Gson to map
 * into a Vo that AlbumItem helpers turn into albums. Most edit and delete calls turn IOException
 * into a ConnectionInfo, while loaders let exceptions propagate.
 */
package com.zalvono.dsphoto.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.SynoLog;
import com.zalvono.SynologyLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.CacheUtils;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.Common.CacheInfo;
import com.zalvono.dsphoto.Common.ConnectionInfo;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.NaviToDownloadKailashHelper;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ShareLinkItem;
import com.zalvono.dsphoto.TagItem;
import com.zalvono.dsphoto.database.OfflineAlbumHandler;
import com.zalvono.dsphoto.event.LoginExceptionEvent;
import com.zalvono.dsphoto.instantupload.IUUtilities;
import com.zalvono.dsphoto.item.Comment;
import com.zalvono.dsphoto.upload.UploadItem;
import com.zalvono.dsphoto.util.ErrorHandleHelper;
import com.zalvono.dsphoto.vos.AlbumContentVo;
import com.zalvono.dsphoto.vos.BaseVo;
import com.zalvono.dsphoto.vos.BasicItem;
import com.zalvono.dsphoto.vos.CategoryAlbumListVo;
import com.zalvono.dsphoto.vos.CategoryListVo;
import com.zalvono.dsphoto.vos.CommentVo;
import com.zalvono.dsphoto.vos.CreatePsVo;
import com.zalvono.dsphoto.vos.CreateTagResultVo;
import com.zalvono.dsphoto.vos.GeoTagInfoItem;
import com.zalvono.dsphoto.vos.LoginVo;
import com.zalvono.dsphoto.vos.MultiImageTagVo;
import com.zalvono.dsphoto.vos.PermissionVo;
import com.zalvono.dsphoto.vos.PhotoStationInfoVo;
import com.zalvono.dsphoto.vos.PhotoVo;
import com.zalvono.dsphoto.vos.PlaceContentVo;
import com.zalvono.dsphoto.vos.PublicSharingDetailVo;
import com.zalvono.dsphoto.vos.QueryVo;
import com.zalvono.dsphoto.vos.SharedAlbumContentVo;
import com.zalvono.dsphoto.vos.SharedAlbumInfoVo;
import com.zalvono.dsphoto.vos.SharedAlbumListVo;
import com.zalvono.dsphoto.vos.SingleShareVo;
import com.zalvono.dsphoto.vos.SmartAlbumContentVo;
import com.zalvono.dsphoto.vos.TagAlbumListVo;
import com.zalvono.dsphoto.vos.TagContentVo;
import com.zalvono.dsphoto.vos.TagVo;
import com.zalvono.dsphoto.vos.TimelineIndexVo;
import com.zalvono.lib.downloadmanager.models.DownloadData;
import com.zalvono.lib.downloadmanager.services.DownloadForegroundService;
import com.zalvono.lib.util.Utilities;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.requestBody.SyMultipartBuilder;
import com.zalvono.sylib.syhttp3.requestBody.SyRequestBody;
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;
import com.zalvono.sylib.util.IOUtils;
import com.zalvono.syphotobackup.core.BackupResult;
import com.zalvono.syphotobackup.core.BackupUploadManager.PhotoBackupResult;
import com.zalvono.syphotobackup.db.BackupQueueTable;
import com.zalvono.syphotobackup.item.FileATMTime;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Web-API implementation of AbsConnectionManager. The connection fields read here without being
 * declared here, such as dsIp, httpPort, httpsPort, isHttps, personalName, context and the admin
 * and permission flags, are inherited from the parent.
 */
public class WebApiConnectionManager extends AbsConnectionManager {
    public static final String LOG_NAME = "WebApiConnectionManager";

    /**
     * Path segment appended to the server URL prefix. Every script path from mKnownAPIs is
     * resolved under it, so a request URL is the prefix, then this segment, then for example
     * "query.php".
     */
    public static final String WEB_API_PREFIX = "/photo/webapi/";
    /**
     * Script path of the API-info endpoint. It is the only path known before queryAll fills
     * mKnownAPIs from the server's reply.
     */
    public static final String QUERY_PATH = "query.php";
    /**
     * Externally reachable host reported by the server's info call. When it is non-empty it
     * replaces the server prefix in photo and album links, and it is passed to share-link parsing.
     * It is saved under KEY_EXTERNAL_HOST and restored from there.
     */
    private String external_host = "";
    /**
     * Id of the category the server reports as home. It is "" when none is set or the category
     * lookup failed. It is saved under KEY_DEFAULT_CATEGORY.
     */
    private String home_category = "";
    /**
     * Which virtual tag groups the server exposes. getPhotoStationInfo sets it, storeData
     * serializes it to the tag_info file, and addTagAlbums reads it. Null means no tag albums are
     * added.
     */
    private PhotoStationInfoVo.VirtualTagInfo tagInfo;

    public static final int THUMB_SMALL_WIDTH = 320;
    public static final int THUMB_LARGE_WIDTH = 1280;

    /**
     * Multipart field name under which upload and doInstantUpload attach the file bytes.
     */
    public static final String KEY_UPLOAD_FILE_ORIGINAL = "original";
    /**
     * Form and query keys that carry the API name, method and version. The query helpers add them
     * to every request they build.
     */
    public static final String API = "api";
    public static final String METHOD = "method";
    public static final String VERSION = "version";

    /**
     * SharedPreferences keys that storeData writes and restoreData reads for the external host and
     * the home category.
     */
    private static final String KEY_EXTERNAL_HOST = "external_host_quickconnect";
    private static final String KEY_DEFAULT_CATEGORY = "default_category";

    /**
     * API names as the server lists them. They are the keys of mKnownAPIs, so a request to one of
     * them fails in getPHPPath or getQueryUrl unless queryAll reported it or restoreData loaded
     * it.
     */
    public static final String SYNO_API_INFO = "SYNO.API.Info";
    public static final String SYNO_PHOTOSTATION_AUTH = "SYNO.PhotoStation.Auth";
    public static final String SYNO_PHOTOSTATION_CATEGORY = "SYNO.PhotoStation.Category";
    public static final String SYNO_PHOTOSTATION_COMMENT = "SYNO.PhotoStation.Comment";
    public static final String SYNO_PHOTOSTATION_COVER = "SYNO.PhotoStation.Cover";
    public static final String SYNO_PHOTOSTATION_DOWNLOAD = "SYNO.PhotoStation.Download";
    public static final String SYNO_PHOTOSTATION_FILE = "SYNO.PhotoStation.File";
    public static final String SYNO_PHOTOSTATION_INFO = "SYNO.PhotoStation.Info";
    public static final String SYNO_PHOTOSTATION_PERMISSION = "SYNO.PhotoStation.Permission";
    public static final String SYNO_PHOTOSTATION_PHOTO = "SYNO.PhotoStation.Photo";
    /**
     * Holds the same string as SYNO_PHOTOSTATION_PHOTO_TAG below, so both constants address the
     * same mKnownAPIs entry.
     */
    public static final String SYNO_PHOTOSTATION_PHOTOTAG = "SYNO.PhotoStation.PhotoTag";
    public static final String SYNO_PHOTOSTATION_PHOTO_TAG = "SYNO.PhotoStation.PhotoTag";
    public static final String SYNO_PHOTOSTATION_SHARED_ALBUM = "SYNO.PhotoStation.SharedAlbum";
    public static final String SYNO_PHOTOSTATION_SMART_ALBUM = "SYNO.PhotoStation.SmartAlbum";
    public static final String SYNO_PHOTOSTATION_TAG = "SYNO.PhotoStation.Tag";
    public static final String SYNO_PHOTOSTATION_THUMB = "SYNO.PhotoStation.Thumb";
    public static final String SYNO_PHOTOSTATION_TIMELINE = "SYNO.PhotoStation.Timeline";

    /**
     * Text looked for in a reply that is not JSON. queryAll and auth rethrow it as the
     * JsonSyntaxException message, and both login methods map that message to the needs-repair
     * result.
     */
    private static final String SHARE_FOLDER_NOT_FOUND = "The \"photo\" shared folder is not found.";

    /**
     * Maps each API name to its descriptor: min version, max version and script path. The
     * constructor seeds it, restoreData may replace it, queryAll adds to it and storeData
     * serializes it. Every isSupport check and every path lookup reads it.
     */
    private Map<String, API> mKnownAPIs;

    /**
     * Wire names of the three album permission levels. getPermissionIntByString maps them to 0
     * public, 1 private and 2 password, and getPermissionStringByInt maps them back.
     */
    public static final String PRIVILEGE_PUBLIC_STRING = "public";
    public static final String PRIVILEGE_PRIVATE_STRING = "private";
    public static final String PRIVILEGE_PASSWORD_STRING = "password";

    /**
     * Seeds mKnownAPIs with the API-info entry, limited to version 1, so that queryAll can resolve
     * its own path before any other API is known. Every other entry comes from the server's reply.
     */
    public WebApiConnectionManager() {
        super();
        mKnownAPIs = new HashMap<>();
        mKnownAPIs.put(SYNO_API_INFO, new API(1, 1, QUERY_PATH));
        isHaveWebApi = true;
    }

    /**
     * Saves what login learned so that a later restoreData can rebuild the manager without asking
     * the server. The external host and home category go to SharedPreferences. The known-API map
     * and the tag info are Java-serialized into two files in the app-private webapi directory.
     */
    @Override
    public void storeData() {
        super.storeData();
        SynologyLog.d(" storeData start");

        final SharedPreferences prefs;
        prefs = context.getSharedPreferences(getDataPerfName(), Context.MODE_PRIVATE);
        // apply() commits the preferences in the background. The two serialized files below are
        // written on the calling thread.
        prefs.edit()
                .putString(KEY_EXTERNAL_HOST, getExternalHost())
                .putString(KEY_DEFAULT_CATEGORY, getHomeCategory())
                .apply();

        // These file names and this directory must match restoreData, which opens the same two
        // files.
        File file1 = new File(context.getDir("webapi", Context.MODE_PRIVATE), "know_apis");
        File file2 = new File(context.getDir("webapi", Context.MODE_PRIVATE), "tag_info");

        ObjectOutputStream oos = null;
        // The first stream is closed before the second is opened. That way the finally block only
        // has to close whichever stream is current if an IOException interrupts either write.
        try {
            oos = new ObjectOutputStream(new FileOutputStream(file1));
            oos.writeObject(mKnownAPIs);
            oos.flush();
            oos.close();

            oos = new ObjectOutputStream(new FileOutputStream(file2));
            // tagInfo can still be null here if getPhotoStationInfo has not run. writeObject
            // records the null, and restoreData reads it back as null.
            oos.writeObject(tagInfo);
            oos.flush();
            oos.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            Util.closeStream(oos);
        }
    }

    /**
     * Reverses storeData. Missing preferences default to "". Both files are read inside one try,
     * in order. If know_apis is missing or unreadable, the exception is only logged, mKnownAPIs
     * keeps the map it already held (the constructor seed on a fresh instance), and tag_info is
     * not read at all.
     */
    @Override
    protected void restoreData() {
        super.restoreData();
        final SharedPreferences prefs = context.getSharedPreferences(getDataPerfName(), Context.MODE_PRIVATE);
        setExternalHost(prefs.getString(KEY_EXTERNAL_HOST, ""));
        setHomeCategory(prefs.getString(KEY_DEFAULT_CATEGORY, ""));

        File file1 = new File(context.getDir("webapi", Context.MODE_PRIVATE), "know_apis");
        File file2 = new File(context.getDir("webapi", Context.MODE_PRIVATE), "tag_info");
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file1));
            // Unchecked cast. The file must have been written by storeData from a HashMap of API
            // objects, otherwise a ClassCastException escapes this method.
            mKnownAPIs = (HashMap<String, API>) ois.readObject();
            ois.close();
            ois = new ObjectInputStream(new FileInputStream(file2));
            tagInfo = (PhotoStationInfoVo.VirtualTagInfo) ois.readObject();
            ois.close();
        } catch (ClassNotFoundException cle) {
            cle.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            Util.closeStream(ois);
        }
    }

    /**
     * Sort direction preference stored by Common. It is sent as sort_direction next to every
     * sort_by key that getSortType produces.
     */
    public String getSortOrder() {
        return Common.getSortOrder(context);
    }

    /**
     * Uses the connection fields stored on the manager. The overload below takes them as
     * arguments, so URLs can be built with another port or scheme.
     */
    public String getWebApiUrlPrefix() {
        return getServerUrlPrefix() + WEB_API_PREFIX;
    }

    public String getWebApiUrlPrefix(String strIp, int port, int sslport, boolean is_ssl, String personalName) {
        return getServerUrlPrefix(strIp, port, sslport, is_ssl, personalName) + WEB_API_PREFIX;
    }

    public String getExternalHost() {
        return external_host;
    }

    public void setExternalHost(String external_host) {
        this.external_host = external_host;
    }

    public String getHomeCategory() {
        return home_category;
    }

    public void setHomeCategory(String home_category) {
        this.home_category = home_category;
    }

    /**
     * True only when the shared-album API was reported and its highest version is at least 2.
     * createPublicSharing sends is_album only in that case.
     */
    @Override
    public boolean isSupportPublicShareSingleAlbum() {
        return (mKnownAPIs.containsKey(SYNO_PHOTOSTATION_SHARED_ALBUM) && mKnownAPIs.get(SYNO_PHOTOSTATION_SHARED_ALBUM).getMaxVersion() >= 2);
    }

    /**
     * Guards the sharing methods below. When this is false they return an empty result or
     * FAILED_CONNECTION without contacting the server.
     */
    @Override
    public boolean isSupportShare() {
        return (mKnownAPIs.containsKey(SYNO_PHOTOSTATION_SHARED_ALBUM));
    }

    @Override
    public boolean isSupportCategory() {
        return (mKnownAPIs.containsKey(SYNO_PHOTOSTATION_CATEGORY));
    }

    /**
     * Needs both the photo-tag API and the tag API. The two photo-tag constants hold the same
     * string, so only two distinct keys are tested.
     */
    @Override
    public boolean isSupportTag() {
        return (mKnownAPIs.containsKey(SYNO_PHOTOSTATION_PHOTO_TAG) &&
                mKnownAPIs.containsKey(SYNO_PHOTOSTATION_TAG));
    }

    /**
     * When this is false, setAlbumCover and setSmartAlbumCover throw NoSuchMethodException instead
     * of sending a request.
     */
    @Override
    public boolean isSupportSetAlbumCover() {
        return (mKnownAPIs.containsKey(SYNO_PHOTOSTATION_COVER));
    }

    /**
     * Smart-album covers use version 2 of the cover API, so support requires a max version of 2 or
     * more.
     */
    @Override
    public boolean isSupportSetSmartAlbumCover() {
        return (mKnownAPIs.containsKey(SYNO_PHOTOSTATION_COVER) && mKnownAPIs.get(SYNO_PHOTOSTATION_COVER).getMaxVersion() >= 2);
    }


    /**
     * Defaults used by getThumbUrl: HTTPS is not forced off, and 80 is passed as the preferred
     * HTTP port.
     */
    private String getQueryUrl(final String api, final String method, final int version,
                               String params) throws IOException {

        return getQueryUrl(api, method, version, params, false, 80);
    }

    /**
     * Builds a GET URL for an API call without sending it, for consumers that fetch the URL
     * themselves. HTTPS is used only when the connection is HTTPS and isForceUseHttp is false. On
     * an HTTPS connection the port argument is preferHttpPort, otherwise the stored httpPort;
     * httpsPort is always passed as the SSL port. The API and version are checked against
     * mKnownAPIs just as getPHPPath does.
     */
    private String getQueryUrl(final String api, final String method, final int version,
                               String params, boolean isForceUseHttp, int preferHttpPort) throws IOException {
        final boolean is_ssl = isHttps && !isForceUseHttp;
        final int port = isHttps ? preferHttpPort : httpPort;
        final API obj_api = mKnownAPIs.get(api);
        if (obj_api == null)
            throw new IOException("Unsupported API: " + api);
        if (((version > obj_api.getMaxVersion()) || (version < obj_api.getMinVersion())))
            throw new IOException("Unsupported API version: " + Integer.toString(version));

        // Uses the explicit-argument prefix so that the chosen scheme and port take effect,
        // instead of the stored connection settings.
        String strUrlPrefix = getWebApiUrlPrefix(dsIp, port, httpsPort, is_ssl, personalName);
        final String url = strUrlPrefix + obj_api.getPath();
        final List<BasicKeyValuePair> qparams = new ArrayList<>();
        qparams.add(new BasicKeyValuePair(API, api));
        qparams.add(new BasicKeyValuePair(METHOD, method));
        qparams.add(new BasicKeyValuePair(VERSION, Integer.toString(version)));

        // getHttpGetUrl builds the query from api, method and version. params is appended after
        // "&" exactly as given, for example "id=x&download=false" from getVideoUrl, so any
        // encoding of it is the caller's job.
        String getUrl = getHttpGetUrl(url, qparams);
        String getUrlWithParams = getUrl + "&" + params;
        SynoLog.d(LOG_NAME, api + " : " + getUrlWithParams);
        return getUrlWithParams;
    }

    /**
     * Fetches a thumbnail with a plain GET of the getQueryUrl URL. The Response is returned open,
     * and the caller must read or close its body. Unlike the POST paths, it makes no
     * timeout-header or JSON check.
     */
    private Response requestThumb(final String api, final String method, final int version,
                                  String strParams) throws IOException {

        String getUrlWithParams = getQueryUrl(api, method, version, strParams);
        Request request = new Request.Builder().url(getUrlWithParams).build();
        Response response = getHttpClient().newCall(request).execute();

        return response;
    }


    /**
     * Resolves the script path for an API after checking that the requested version lies within
     * the server's min-to-max range. Example: an API reported with min 1 and max 1 rejects version
     * 2 with "Unsupported API version: 2". An API that queryAll did not report fails with
     * "Unsupported API".
     */
    private String getPHPPath(final String api, final int version)
            throws IOException {

        final API obj_api = mKnownAPIs.get(api);

        if (obj_api == null) {
            throw new IOException("Unsupported API: " + api);
        }
        if ((version > obj_api.getMaxVersion())
                || (version < obj_api.getMinVersion()))
            throw new IOException("Unsupported API version: "
                    + Integer.toString(version));

        return obj_api.getPath();
    }

    /**
     * Checks that the session still yields a JSON reply by sending an album edit for the
     * placeholder id "xxxx". If doWebApiQuery throws (timeout header, HTTP error or a JSON error
     * code), the exception leaves this method before any Completable is made. A body that is not
     * JSON posts a sticky back-to-login event: -201 when the reply says the service is disabled,
     * -202 otherwise.
     */
    @Override
    public Completable testSession() throws IOException {
        SynologyLog.d(" ");
        FormBody.Builder requestParams = new FormBody.Builder();
        requestParams.add("id", "xxxx");
        String responseBody = doWebApiQuery("SYNO.PhotoStation.Album", "edit", 1, requestParams);
        BaseVo baseVo;
        try {
            baseVo = new Gson().fromJson(responseBody, BaseVo.class);
        } catch (JsonSyntaxException e) {
            if (responseBody.contains("The service is disabled now")) {
                LoginExceptionEventBus.getAlternativeEventBus().postSticky(LoginExceptionEvent.backToLogin(new ApiLoginException(-201)));
            } else {
                LoginExceptionEventBus.getAlternativeEventBus().postSticky(LoginExceptionEvent.backToLogin(new ApiLoginException(-202)));
            }

            return Completable.complete();
        }

        return Completable.complete();
    }

    /**
     * Request path for binary downloads. It posts the body and returns the open Response for the
     * caller to stream. First it rejects an "error_timeout" header with IOException("session
     * timeout") and a non-2xx status with WebApiException carrying the HTTP code. It parses no
     * JSON and does not call the re-login helper. The response is closed before either throw so
     * the connection is released.
     */
    private Response doWebApiQueryResponse(final String api, final int version,
                                           RequestBody requestBody) throws IOException {

        String strPHPPath = getPHPPath(api, version);
        String strWebApiUrlPrefix = getWebApiUrlPrefix();

        String url = strWebApiUrlPrefix + strPHPPath;
        SynologyLog.d(" url = " + url);

        Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody);
        Response response = getHttpClient().newCall(requestBuilder.build()).execute();
        // The server reports an expired session through this header rather than through the status
        // code, so the header is checked before isSuccessful.
        List<String> strRequestErrorList = response.headers("x-request-error");
        if (strRequestErrorList != null && !strRequestErrorList.isEmpty()) {
            for (String strRequestError : strRequestErrorList) {
                if (TextUtils.equals(strRequestError, "error_timeout")) {
                    SynologyLog.d(" error_timeout ");
                    response.close();
                    throw new IOException("session timeout");
                }
            }
        }

        if (!response.isSuccessful()) {
            response.close();
            throw new WebApiException(response.code());
        }
        return response;

    }

    /**
     * Adds api, method and version to the caller's form, creating an empty form when given null,
     * then posts it. The caller's builder is changed in place, so reusing it for a second call
     * would send those keys twice.
     */
    private Response doWebApiQueryResponse(final String api, final String method, final int version,
                                           FormBody.Builder requestParams) throws IOException {

        if (requestParams == null)
            requestParams = new FormBody.Builder();
        requestParams.add(API, api);
        requestParams.add(METHOD, method);
        requestParams.add(VERSION, Integer.toString(version));
        return doWebApiQueryResponse(api, version, requestParams.build());

    }

    /**
     * Main request path for JSON calls. It posts to the API's script with the session id in the
     * token header, then checks in order: the timeout header, the HTTP status, and the success
     * flag of the JSON envelope. It returns the body as a string so that each caller can map it
     * with Gson into its own Vo.
     */
    private String doWebApiQuery(final String api, final int version,
                                 RequestBody requestBody) throws IOException {

        String strPHPPath = getPHPPath(api, version);
        String strWebApiUrlPrefix = getWebApiUrlPrefix();

        String url = strWebApiUrlPrefix + strPHPPath;
        SynologyLog.d(" URL = " + url);

        Request.Builder requestBuilder = new Request.Builder().url(url).header("X-SYNO-TOKEN", getSessionId())
                .post(requestBody);
        Response response = getHttpClient().newCall(requestBuilder.build()).execute();
        List<String> strRequestErrorList = response.headers("x-request-error");

        // The timeout header is acted on only when an account is set. A guest session skips this
        // block and reaches the status and JSON checks. For a signed-in user the re-login helper
        // is notified with code -1000 before the IOException is thrown.
        if (!TextUtils.isEmpty(getAccount()) && strRequestErrorList != null && !strRequestErrorList.isEmpty()) {
            for (String strRequestError : strRequestErrorList) {
                {
                    if (TextUtils.equals(strRequestError, "error_timeout")) {
                        SynologyLog.d(" error_timeout , need re-login ");
                        response.close();
                        ErrorHandleHelper.handleErrorWithRelogin(new WebApiException(-1000));
                        throw new IOException("session timeout");
                    }
                }
            }
        }

        if (!response.isSuccessful()) {
            response.close();
            throw new WebApiException(response.code());
        }

        // string() reads the whole body into memory and closes it. That suits small JSON replies;
        // large downloads go through doWebApiQueryResponse and are streamed instead.
        String responseBody = response.body().string();
        SynologyLog.d(" responseBody = " + responseBody);

        // check error
        try {
            // Every reply is first parsed as the common BaseVo envelope. When success is false,
            // the re-login helper sees the error code first. Code 416 is then thrown as
            // IOException("error_invalid_album_password"), and any other code as WebApiException
            // with that code.
            BaseVo baseVo = new Gson().fromJson(responseBody, BaseVo.class);
            if (!baseVo.getSuccess()) {
                int errorCode = baseVo.getError().getCode();
                ErrorHandleHelper.handleErrorWithRelogin(new WebApiException(errorCode));
                if (errorCode == 416)
                    throw new IOException("error_invalid_album_password");
                else
                    throw new WebApiException(errorCode);
            }
        } catch (JsonSyntaxException e) {
            // not a JSON body, hand it back unchecked
        }
        return responseBody;
    }

    /**
     * Overload that takes a form. Null becomes an empty form, and api, method and version are
     * added last. Example: ("SYNO.PhotoStation.Tag", "delete", 1, form) posts the form plus
     * method=delete and version=1 to the tag API's script.
     */
    private String doWebApiQuery(final String api, final String method, final int version,
                                 FormBody.Builder requestParams) throws IOException {

        if (requestParams == null)
            requestParams = new FormBody.Builder();
        requestParams.add(API, api);
        requestParams.add(METHOD, method);
        requestParams.add(VERSION, Integer.toString(version));

        return doWebApiQuery(api, version, requestParams.build());
    }

    /**
     * Maps a permission name to its int: "private" gives 1 and "password" gives 2. "public" or any
     * unknown string gives 0, because default shares the public case. A null argument throws
     * NullPointerException from the string switch.
     */
    public static int getPermissionIntByString(String permission) {
        switch (permission) {
            case PRIVILEGE_PRIVATE_STRING:
                return 1;
            case PRIVILEGE_PASSWORD_STRING:
                return 2;
            default:
            case PRIVILEGE_PUBLIC_STRING:
                return 0;
        }
    }

    /**
     * Asks the server to end the session and only logs an IOException. It then clears the local
     * session id, so the client treats itself as logged out even when the request failed.
     */
    @Override
    public void logout() {
        try {
            doWebApiQuery(SYNO_PHOTOSTATION_AUTH, "logout", 1, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        clearSessionId();
    }

    /**
     * Reactive login with the address and credentials already stored on this manager. The relay
     * records are cleared as soon as login() is called. The request sequence inside Single.defer
     * runs only when the Completable is subscribed, and runs again for each subscription.
     */
    @Override
    public Completable login() {
        RelayUtil.clearAllRelayRecords();
        return Single.defer(new Callable<SingleSource<ConnectionInfo>>() {
            @Override
            public SingleSource<ConnectionInfo> call() throws Exception {
                try {
                    // Turns certificate-fingerprint checking on before the first request of the
                    // sequence.
                    Common.setVerifyCertFingerprint(true);
                    // queryAll must run first, because auth and every later call look up their
                    // script path in the mKnownAPIs map that it fills.
                    queryAll();

                    //auth check
                    ConnectionInfo info = auth(account, password);
                    // A failed credential check stops here, before server info or permissions are
                    // fetched and before anything is stored.
                    if (info != ConnectionInfo.SUCCESS) {
                        return Single.just(info);
                    }

                    //get PhotoStation info
                    getPhotoStationInfo();
                    // checkAuth runs after getPhotoStationInfo and before storeData, so the
                    // comment, download and detail flags it sets are in place when state is saved.
                    checkAuth();

                    storeData();
                    return Single.just(ConnectionInfo.SUCCESS);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // queryAll and auth rethrow with exactly these messages, and this substring
                    // test depends on that.
                    if (e.getMessage().contains(SHARE_FOLDER_NOT_FOUND)) {
                        return Single.just(ConnectionInfo.PHOTOSTATION_NEEDS_REPAIR);
                    } else if (e.getMessage().contains("The service is disabled now")) {
                        return Single.just(ConnectionInfo.NORUNNING_PHOTOSTATION);
                    }

                    return Single.just(ConnectionInfo.UNKNOWN);
                } catch (CertificateFingerprintException e) {
                    Log.e("webapi", "CertificateFingerprintException: ", e);
                    ConnectionInfo info = ConnectionInfo.CERTIFICATE_FINGERPRINT;
                    info.setException(e);
                    return Single.just(info);
                } catch (WebApiException e) {
                    ConnectionInfo connectionInfo = ConnectionInfo.FAILED_CONNECTION;
                    // A WebApiException here carries the code from the failed request. When
                    // checkMaybeDsm7ByHttpStatusCode accepts that code, the result becomes
                    // LOGIN_MAY_BE_DSM_7 instead of FAILED_CONNECTION.
                    connectionInfo = NaviToDownloadKailashHelper.checkMaybeDsm7ByHttpStatusCode(e.getErrorCode()) ? ConnectionInfo.LOGIN_MAY_BE_DSM_7 : connectionInfo;
                    return Single.just(connectionInfo);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return Single.just(ConnectionInfo.FAILED_CONNECTION);
                }
            }
        }).flatMapCompletable(new Function<ConnectionInfo, CompletableSource>() {
            @Override
            public CompletableSource apply(ConnectionInfo connectionInfo) throws Exception {
                // Turns each ConnectionInfo into completion or an ApiLoginException: ERROR_ACCOUNT
                // gives 400, NO_PRIVILEGE 402, ERROR_LOGIN_MAX_TRIES 407 and the not-running
                // result -201. Every other value gives -102, including the certificate, repair and
                // may-be-DSM-7 results.
                switch (connectionInfo) {
                    case SUCCESS:
                        return Completable.complete();
                    case ERROR_ACCOUNT:
                        throw new ApiLoginException(400);
                    case NO_PRIVILEGE:
                        throw new ApiLoginException(402);
                    case ERROR_LOGIN_MAX_TRIES:
                        throw new ApiLoginException(407);
                    case NORUNNING_PHOTOSTATION:
                        throw new ApiLoginException(-201);
                    default:
                        throw new ApiLoginException(-102);

                }
            }
        });
    }

    /**
     * Synchronous login with new connection settings. It clears the old session, stores every
     * argument on the manager, and runs the same sequence as login(). It returns the
     * ConnectionInfo directly instead of throwing.
     */
    @Override
    public ConnectionInfo login(String userInputAddress, String dsIp, int httpPort, String personalName,
                                String account, String password, boolean isHttps) {
        clearSessionId();
        // When isHttps is set, the port given by the caller becomes the HTTPS port and the HTTP
        // port falls back to 80; otherwise the HTTPS port is 443. Example: isHttps with port 5001
        // stores httpsPort 5001 and httpPort 80.
        int httpsPort = 443;

        if (isHttps) {
            httpsPort = httpPort;
            httpPort = 80;
        }

        setPersonalName(personalName);
        setUserInputAddress(userInputAddress);
        setDsIp(dsIp);
        setHttpPort(httpPort);
        setHttpsPort(httpsPort);
        setAccount(account);
        setPassword(password);
        setIsHttps(isHttps);
        setIsTunnel(isTunnel);
        try {
            queryAll();

            // auth check
            ConnectionInfo info = auth(account, password);
            if (info != ConnectionInfo.SUCCESS) {
                return info;
            }

            //get PhotoStation info
            getPhotoStationInfo();
            checkAuth();

            storeData();
            return ConnectionInfo.SUCCESS;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            if (e.getMessage().contains(SHARE_FOLDER_NOT_FOUND))
                return ConnectionInfo.PHOTOSTATION_NEEDS_REPAIR;
            else if (e.getMessage().contains("The service is disabled now"))
                return ConnectionInfo.NORUNNING_PHOTOSTATION;
            else
                return ConnectionInfo.UNKNOWN;

        } catch (CertificateFingerprintException e) {
            Log.e("webapi", "CertificateFingerprintException: ", e);
            ConnectionInfo info = ConnectionInfo.CERTIFICATE_FINGERPRINT;
            info.setException(e);
            return info;
        } catch (WebApiException e) {
            ConnectionInfo connectionInfo = ConnectionInfo.FAILED_CONNECTION;
            connectionInfo = NaviToDownloadKailashHelper.checkMaybeDsm7ByHttpStatusCode(e.getErrorCode()) ? ConnectionInfo.LOGIN_MAY_BE_DSM_7 : connectionInfo;
            return connectionInfo;
        } catch (JSONException | IOException e1) {
            e1.printStackTrace();
        }
        return ConnectionInfo.FAILED_CONNECTION;
    }

    /**
     * Asks the API-info endpoint for every API the server offers and merges the reply into
     * mKnownAPIs. Entries loaded earlier are overwritten by the server's current versions and
     * paths. Entries the server no longer lists stay in the map.
     */
    private void queryAll() throws IOException, JsonSyntaxException {
        String responseBody = "";
        try {
            FormBody.Builder form = new FormBody.Builder();
            form.add("query", "all");
            responseBody = doWebApiQuery(SYNO_API_INFO, "query", 1, form);
            final QueryVo qResult = new Gson().fromJson(responseBody, QueryVo.class);
            mKnownAPIs.putAll(qResult.getData());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            if (responseBody.contains(SHARE_FOLDER_NOT_FOUND))
                throw new JsonSyntaxException(SHARE_FOLDER_NOT_FOUND);
            else if (responseBody.contains("The service is disabled now"))
                throw new JsonSyntaxException("The service is disabled now");
            else
                throw new JsonSyntaxException(e.getMessage());

        }
    }

    /**
     * Logs in with the given username and password, or sets guest defaults when the account is
     * empty. It records admin, root-upload and public-share rights from the reply. Server error
     * codes become ConnectionInfo values here instead of being thrown: 407 gives ERROR_ACCOUNT,
     * 406 NO_PRIVILEGE, 410 ERROR_LOGIN_MAX_TRIES, and any other code FAILED_CONNECTION. For a
     * guest no request is sent and all three rights are switched off.
     */
    private ConnectionInfo auth(final String account, final String password)
            throws IOException {

        String responseBody = "";
        try {
            LoginVo lResult = null;
            // if account has not been set, login as guest account
            if (!TextUtils.isEmpty(account)) {
                FormBody.Builder requestParams = new FormBody.Builder();
                requestParams.add("username", account);
                requestParams.add("password", password);
                try {
                    responseBody = doWebApiQuery(SYNO_PHOTOSTATION_AUTH, "login", 1, requestParams);
                    lResult = new Gson().fromJson(responseBody, LoginVo.class);
                } catch(WebApiException e){
                    ConnectionInfo info = ConnectionInfo.FAILED_CONNECTION;
                    int errorCode = e.getErrorCode();
                    if (errorCode == 407) {
                        info = ConnectionInfo.ERROR_ACCOUNT;
                    } else if (errorCode == 406) {
                        info = ConnectionInfo.NO_PRIVILEGE;
                    } else if (errorCode == 410) {
                        info = ConnectionInfo.ERROR_LOGIN_MAX_TRIES;
                    }
                    return info;
                }


                // This point is only reached when doWebApiQuery accepted the reply, that is, when
                // its success flag was true.
                final LoginVo.LoginInfo loginInfo = lResult.getData();
                setIsAdmin(loginInfo.isAdmin());
                setRootUploadable(lResult.getData().getPermission().isUploadable());
                setIsAllowPublicShare(loginInfo.isAllowPublicShare());

            } else {
                //Guest account
                setIsAdmin(false);
                setRootUploadable(false);
                setIsAllowPublicShare(false);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            if (responseBody.contains(SHARE_FOLDER_NOT_FOUND))
                throw new JsonSyntaxException(SHARE_FOLDER_NOT_FOUND);
            else if (responseBody.contains("The service is disabled now"))
                throw new JsonSyntaxException("The service is disabled now");
            else
                throw new JsonSyntaxException(e.getMessage());
        }
        return ConnectionInfo.SUCCESS;
    }

    /**
     * Copies server-wide settings into the manager's flags: original download, search visibility,
     * package version, virtual tag groups, external host, social share and upload options, album
     * download, large files, GPS hiding and folder sort mode. It then resolves the home category.
     */
    @Override
    public void getPhotoStationInfo() throws IOException, JSONException {
        SynologyLog.d(" getPhotoStationInfo start ");
        final String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_INFO, "getinfo", 1, null);
        final PhotoStationInfoVo piResult = new Gson().fromJson(responseBody, PhotoStationInfoVo.class);
        final PhotoStationInfoVo.PhotoStationInfo photoStationInfo = piResult.getData();
        setIsAllowOrig(photoStationInfo.isAllowDownloadOrig());
        setIsSearchEnabled(!photoStationInfo.isHideSearch());

        // The version arrives as a string and is parsed as an int. A non-numeric value throws
        // NumberFormatException. moveAlbum and movePhoto compare this number with 2700.
        setPkgVersion(Integer.valueOf(photoStationInfo.getVersion()));
        tagInfo = photoStationInfo.getVirtualTag();
        setExternalHost(photoStationInfo.getExternalHostQuickconnect());
        setIsAllowSocialShare(photoStationInfo.isAllowSocialShare());
        setIsAllowSocialUpload(photoStationInfo.isAllowSocialUpload());
        setIsAllowSocialUploadGuest(photoStationInfo.isAllowSocialUploadGuest());
        setIsAllowDownloadAlbum(photoStationInfo.isAllowDownloadAlbum());
        setIsSupportLargeFile(photoStationInfo.isSupportLargeFile());
        setIsHideGpsFromUser(photoStationInfo.isHideGPSFromUser());
        setFolder_sort_only_name(photoStationInfo.isFolder_sort_only_name());

        String homeCategory = photoStationInfo.getHomeCategory();
        // The home category is kept only if the category API confirms it. The first category
        // returned gives the album its name, and that album is put into AlbumImageManager unless
        // one with the same id is already cached. Any failure, including an empty category list,
        // resets the home category to "".
        if (!StringUtils.isEmpty(homeCategory)) {
            try {
                CategoryListVo categoryListVo = getCategoryInfo(homeCategory);
                CategoryListVo.Category category = categoryListVo.getData().getCategories().get(0);
                String homeCategoryName = category.getName();
                if (AlbumImageManager.getInstance().get(homeCategory) == null) {
                    AlbumItem.Album homeCategoryAlbum = new AlbumItem.Album();
                    homeCategoryAlbum.setId(homeCategory);
                    homeCategoryAlbum.setName(homeCategoryName);
                    homeCategoryAlbum.setTitle(homeCategoryName);
                    homeCategoryAlbum.setFullPath(homeCategory);
                    AlbumImageManager.getInstance().put(homeCategoryAlbum.getId(), homeCategoryAlbum);
                }
                setHomeCategory(homeCategory);
            } catch (Exception e) {
                setHomeCategory("");
            }
        } else
            setHomeCategory("");
    }

    /**
     * Asks the server who owns the session and what it may do. If the server reports no user while
     * this manager has an account, the session is treated as expired: the re-login helper gets
     * code -1000 and IOException("session timeout") is thrown. Otherwise the permission flags are
     * copied when the reply has no error, and the whole PermissionVo is returned for callers such
     * as loadAlbumList.
     */
    private PermissionVo checkAuth() throws IOException {
        String currentAccount = getAccount();
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_AUTH, "checkauth", 1, (FormBody.Builder) null);
        PermissionVo permissionVo = new Gson().fromJson(responseBody, PermissionVo.class);
        String checkAuthUsername = permissionVo.getData().getUsername();
        SynologyLog.d(" currentAccount: " + currentAccount + " , checkAuth username: " + checkAuthUsername);
        if (TextUtils.isEmpty(checkAuthUsername) && !TextUtils.isEmpty(currentAccount)) {
            SynologyLog.d(" currentAccount: " + currentAccount + " , checkAuth username: " + checkAuthUsername + "  are different, need re-login");
            ErrorHandleHelper.handleErrorWithRelogin(new WebApiException(-1000));
            throw new IOException("session timeout");
        }
        if (permissionVo.getError() == null) {
            isAllowComment = permissionVo.getData().getAllowComment();
            // isAuthAllowDownload holds three states: -1 when the server omits the field, 1 when
            // download is allowed and 0 when it is denied. isShowDetail keeps its previous value
            // when the field is absent.
            isAuthAllowDownload = permissionVo.getData().getAllowDownload() == null ? -1 : (permissionVo.getData().getAllowDownload() ? 1 : 0);
            isShowDetail = permissionVo.getData().getShowDetail() == null ? isShowDetail : permissionVo.getData().getShowDetail().booleanValue();
        }
        return permissionVo;
    }

    /**
     * Fetches the timeline index for photos and videos, limited to the container when it has an
     * id. The filter key follows the kind of container: filter_smart for smart albums, filter_tag
     * for tag albums and filter_album otherwise. A null container, or one without an id, sends no
     * filter.
     */
    public TimelineIndexVo loadTimeLineListIndex(final AlbumItem.Album container) throws IOException, JSONException {
        FormBody.Builder requestParams = new FormBody.Builder();
        String id = null;
        if (container != null)
            id = container.getId();

        String filterKey;
        if (id != null) {
            if (container.isSmartAlbum()) {
                filterKey = "filter_smart";
            } else if (container.isTagAlbum()) {
                filterKey = "filter_tag";
            } else {
                filterKey = "filter_album";
            }
            requestParams.add(filterKey, id);
        }
        requestParams.add("type", "photo,video");


        Long currentTime = System.currentTimeMillis();
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_TIMELINE, "getindex", 1, requestParams);
        Long currentTime2 = System.currentTimeMillis();
        return new Gson().fromJson(responseBody, TimelineIndexVo.class);
    }

    /**
     * Loads one slice of the timeline, newest taken date first. It uses the same filter-key choice
     * as loadTimeLineListIndex, except that the top-level album id also means no filter. The slice
     * is built into a new Album, so the cached album is not changed. Example: limit 50 with offset
     * 100 asks for the 50 items after the first 100.
     */
    public AlbumItem.Album loadTimeLineByOffset(final AlbumItem.Album album, final int limit, final int offset) throws IOException, JSONException {
        FormBody.Builder requestParams = new FormBody.Builder();
        String id = null;
        if (album.getId() != null && !album.getId().equals("[__TopLevelAlbums__]"))
            id = album.getId();

        if (id != null) {
            String filterKey;
            if (album.isSmartAlbum()) {
                filterKey = "filter_smart";
            } else if (album.isTagAlbum()) {
                filterKey = "filter_tag";
            } else {
                filterKey = "filter_album";
            }

            requestParams.add(filterKey, id);
        }

        requestParams.add("type", "photo,video");
        requestParams.add("limit", Integer.toString(limit));
        requestParams.add("offset", Integer.toString(offset));
        requestParams.add("sort_by", "takendate");
        requestParams.add("sort_direction", "desc");

        requestParams.add("additional", "photo_exif,video_codec,video_quality,thumb_size,takendate");

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "list", 1, requestParams);
        final AlbumContentVo ciResult = new Gson().fromJson(responseBody,
                AlbumContentVo.class);
        final AlbumItem.Album newAlbum = new AlbumItem.Album();
        return AlbumItem.Album.albumListFromVo(context, newAlbum, ciResult.getData(), getUserInputAddress());
    }

    /**
     * Lists one 120-item page of the top level: albums only, or albums together with photos and
     * videos. The page is built into the top-level album cached under "[__TopLevelAlbums__]",
     * which is created and cached on first use. checkAuth is then called to copy the root manage
     * and upload rights onto the album, so each page costs two requests.
     */
    @Override
    public AlbumItem.Album loadAlbumList(int pageNum, boolean isRefresh, boolean isAlbumOnly)
            throws IOException, JSONException {
        int offset = getOffsetByPageNum(pageNum);
        AlbumContentVo.AlbumContent albumContent = loadAlbum(null, offset, 120,
                isAlbumOnly ? "album" : "album,video,photo", isRefresh, null);
        AlbumItem.Album album = AlbumImageManager.getInstance().get("[__TopLevelAlbums__]");
        if (album == null) {
            album = new AlbumItem.Album();
            album.setTitle("[__TopLevelAlbums__]");
            album.setName("[__TopLevelAlbums__]");
            AlbumImageManager.getInstance().put("[__TopLevelAlbums__]", album);
        }

        // Set on every call, whether the album came from the cache or was just created.
        album.setFullPath("Albums");

        AlbumItem.Album newAlbum = AlbumItem.Album.albumListFromVo(context, album, albumContent, getUserInputAddress());
        // Rights are applied only when the permission reply has no error; otherwise the album
        // keeps whatever manage and upload flags it had.
        PermissionVo permission = checkAuth();
        if (permission.getError() == null) {
            BasicItem.AlbumPermission permissionObj = permission.getData().getPermission();
            newAlbum.setIsManager(permissionObj.isManage());
            newAlbum.setIsUploadable(permissionObj.isUpload());
        }
        return newAlbum;
    }

    /**
     * Returns the first smart album that getinfo reports for albumId, with thumbnail sizes. It
     * returns null when the reply has no data or an empty list. A null id sends no id field.
     */
    public BasicItem loadSmartAlbumInfo(String albumId) throws IOException, JSONException {
        FormBody.Builder requestParams = new FormBody.Builder();
        if (albumId != null) {
            requestParams.add("id", albumId);
        }
        requestParams.add("additional", "thumb_size");
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SMART_ALBUM, "getinfo", 1, requestParams);
        SmartAlbumContentVo vo = new Gson().fromJson(responseBody, SmartAlbumContentVo.class);
        BasicItem albumInfo = null;
        if (vo.getData() != null) {
            SmartAlbumContentVo.AlbumContent datas = vo.getData();
            if (datas != null) {
                List<BasicItem> dataArray = datas.getSmart_albums();
                if (dataArray.size() >= 1)
                    albumInfo = dataArray.get(0);
            }
        }
        return albumInfo;
    }

    /**
     * Same shape as loadSmartAlbumInfo, but against the album API: the first item, or null.
     */
    public BasicItem loadAlbumInfo(String albumId) throws IOException, JSONException {
        FormBody.Builder requestParams = new FormBody.Builder();
        if (albumId != null) {
            requestParams.add("id", albumId);
        }
        requestParams.add("additional", "thumb_size");
        String responseBody = doWebApiQuery("SYNO.PhotoStation.Album", "getinfo", 1, requestParams);
        AlbumContentVo vo = new Gson().fromJson(responseBody, AlbumContentVo.class);
        BasicItem albumInfo = null;
        if (vo.getData() != null) {
            AlbumContentVo.AlbumContent datas = vo.getData();
            if (datas != null) {
                List<BasicItem> dataArray = datas.getItems();
                if (dataArray.size() >= 1)
                    albumInfo = dataArray.get(0);
            }
        }
        return albumInfo;
    }

    /**
     * Request shared by loadAlbumList, loadAlbumContent and loadSubAlbums. It lists one
     * non-recursive page of a parent, where a null parentId means the top level, filtered by type.
     * It asks for the extra fields the album views render and passes force_update and the album
     * password when there is one. Sort fields are sent only when getSortType(0) maps the
     * preference to a server key.
     */
    private AlbumContentVo.AlbumContent loadAlbum(String parentId, int offset, int limit, String type, boolean forceUpdate, String password)
            throws IOException, JSONException {

        FormBody.Builder requestParams = new FormBody.Builder();
        if (parentId != null) requestParams.add("id", parentId);
        if (!getSortType(0).equals("")) {
            requestParams.add("sort_by", getSortType(0));
            requestParams.add("sort_direction", getSortOrder());
        }
        requestParams.add("offset", String.valueOf(offset));
        requestParams.add("limit", String.valueOf(limit));
        requestParams.add("recursive", Boolean.toString(false));
        requestParams.add("type", type);

        String qry_addtitional = "album_permission,thumb_size,photo_exif,video_quality,video_codec,album_sorting,file_location,album_createdate";

        requestParams.add("additional", qry_addtitional);
        requestParams.add("force_update", Boolean.toString(forceUpdate));
        if (password != null) {
            requestParams.add("password", password);
        }
        String responseBody = doWebApiQuery("SYNO.PhotoStation.Album", "list", 1, requestParams);
        return new Gson().fromJson(responseBody, AlbumContentVo.class).getData();
    }


    /**
     * Adds one virtual tag album for each group enabled in tagInfo, in the order people, geo,
     * description. Each gets a fixed bracketed id and name, the smart-album flag, a bundled
     * placeholder thumbnail and a full path under destAlbum's path. Example: with only geo enabled
     * and destAlbum path "Smart", one album is added with id "[__GeoTag__]" and path
     * "Smart/defaultsmart_Location".
     */
    private void addTagAlbums(AlbumItem.Album destAlbum) {
        if (tagInfo == null) {
            return;
        }
        if (tagInfo.isPeopleTag()) {
            AlbumItem.Album peopleAlbum = new AlbumItem.TagAlbum("people");
            peopleAlbum.setTitle(context.getString(R.string.tag_people));
            peopleAlbum.setName("[__PeopleTag__]");
            peopleAlbum.setId("[__PeopleTag__]");
            peopleAlbum.setIsSmartAlbum(true);
            peopleAlbum.setThumbResId(R.drawable.default_people);
            peopleAlbum.setFullPath(destAlbum.getFullPath() + "/defaultsmart_People");
            destAlbum.add(peopleAlbum);
        }
        if (tagInfo.isGeoTaag()) {
            AlbumItem.Album locationAlbum = new AlbumItem.TagAlbum("geo");
            locationAlbum.setTitle(context.getString(R.string.tag_location));
            locationAlbum.setName("[__GeoTag__]");
            locationAlbum.setId("[__GeoTag__]");
            locationAlbum.setIsSmartAlbum(true);
            locationAlbum.setThumbResId(R.drawable.default_location);
            locationAlbum.setFullPath(destAlbum.getFullPath() + "/defaultsmart_Location");
            destAlbum.add(locationAlbum);
        }
        if (tagInfo.isDescTag()) {
            AlbumItem.Album desc_tagAlbum = new AlbumItem.TagAlbum("desc");
            desc_tagAlbum.setTitle(context.getString(R.string.tag_general));
            desc_tagAlbum.setName("[__DescTag__]");
            desc_tagAlbum.setId("[__DescTag__]");
            desc_tagAlbum.setIsSmartAlbum(true);
            desc_tagAlbum.setThumbResId(R.drawable.default_general);
            desc_tagAlbum.setFullPath(destAlbum.getFullPath() + "/defaultsmart_General");
            destAlbum.add(desc_tagAlbum);
        }
    }

    /**
     * Lists one page of server smart albums with thumbnail sizes, sorted via getSortType(1) when
     * that yields a key, and builds them with smartAlbumListFromVo.
     */
    @Override
    public AlbumItem.Album loadSmartAlbumList(int pageNum, boolean isRefresh)
            throws IOException, JSONException {
        int offset = getOffsetByPageNum(pageNum);

        FormBody.Builder form = new FormBody.Builder();
        form.add("offset", String.valueOf(offset));
        form.add("limit", String.valueOf(120));
        form.add("additional", "thumb_size");

        if (!getSortType(1).equals("")) {
            form.add("sort_by", getSortType(1));
            form.add("sort_direction", getSortOrder());
        }

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SMART_ALBUM, "list", 1, form);
        SmartAlbumContentVo sCResult = new Gson().fromJson(responseBody, SmartAlbumContentVo.class);
        AlbumItem.Album returnDestAlbum = AlbumItem.Album.smartAlbumListFromVo(context, sCResult.getData(), getUserInputAddress());
        // The virtual tag albums are appended to the result of every call, whatever the page
        // number.
        addTagAlbums(returnDestAlbum);
        return returnDestAlbum;
    }

    /**
     * Loads one page of an album's sub-albums, photos and videos into the container itself. It
     * sends the album password stored on the container, if there is one. Sorting follows
     * getSortType(0) and the stored sort order.
     */
    @Override
    public AlbumItem.Album loadAlbumContent(final AlbumItem.Album container, final int pageNum, boolean isRefresh, String type, String order)
            throws IOException, JSONException {

        final int offset = getOffsetByPageNum(pageNum);

        AlbumContentVo.AlbumContent albumContent = loadAlbum(container.getId(), offset, 120, "album,video,photo", isRefresh, container.getAlbumPass());
        return AlbumItem.Album.albumListFromVo(context, container, albumContent, getUserInputAddress());
    }


    /**
     * Smart-album contents come from the photo list API filtered by filter_smart, not from the
     * album list API. Only photos and videos are returned, sorted via getSortType(2).
     */
    @Override
    public AlbumItem.Album loadSmartAlbumContent(final AlbumItem.Album container, final int pageNum, boolean isRefresh)
            throws IOException, JSONException {

        final int offset = getOffsetByPageNum(pageNum);

        FormBody.Builder requestParams = new FormBody.Builder();
        if (!getSortType(2).equals("")) {
            requestParams.add("sort_by", getSortType(2));
            requestParams.add("sort_direction", getSortOrder());
        }
        requestParams.add("offset", String.valueOf(offset));
        requestParams.add("limit", String.valueOf(120));
        requestParams.add("type", "photo,video");
        requestParams.add("filter_smart", container.getId());

        String qry_addtitional = "thumb_size,photo_exif,video_quality,video_codec";
        requestParams.add("additional", qry_addtitional);

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "list", 1, requestParams);
        AlbumContentVo ciResult = new Gson().fromJson(responseBody, AlbumContentVo.class);
        return AlbumItem.Album.albumListFromVo(context, container, ciResult.getData(), getUserInputAddress());
    }

    /**
     * An empty search returns an empty album without sending a request. Otherwise the album list
     * API is searched recursively by keyword across albums, photos and videos. No container is
     * passed to albumListFromVo.
     */
    @Override
    public AlbumItem.Album loadSearchResult(String searchText, int pageNum)
            throws IOException, JSONException {

        if (TextUtils.isEmpty(searchText)) {
            return new AlbumItem.Album();
        }

        FormBody.Builder requestParams = new FormBody.Builder();
        requestParams.add("offset", String.valueOf(getOffsetByPageNum(pageNum)));
        requestParams.add("limit", String.valueOf(120));
        requestParams.add("recursive", Boolean.toString(true));
        requestParams.add("type", "album,video,photo");
        requestParams.add("keyword", searchText);

        String qry_addtitional = "album_permission,thumb_size,photo_exif,video_quality,video_codec";
        requestParams.add("additional", qry_addtitional);

        String responseBody = doWebApiQuery("SYNO.PhotoStation.Album", "list", 1, requestParams);
        AlbumContentVo ciResult = new Gson().fromJson(responseBody, AlbumContentVo.class);
        AlbumItem.Album destAlbum = AlbumItem.Album.albumListFromVo(context, null, ciResult.getData(), getUserInputAddress());
        return destAlbum;
    }

    /**
     * Lists photos that carry GPS data, with EXIF, in 120-item pages. The container id is always
     * sent as id. It is also sent as filter_album unless it is null or the top-level id, so the
     * top level is not narrowed to one album.
     */
    @Override
    public AlbumItem.Album loadGPSAlbumContent(AlbumItem.Album videoContainer, int pageNum, boolean isRefresh)
            throws IOException, JSONException {

        FormBody.Builder requestParams = new FormBody.Builder();
        int offset = getOffsetByPageNum(pageNum);
        requestParams.add("id", videoContainer.getId());
        requestParams.add("offset", String.valueOf(offset));
        requestParams.add("limit", String.valueOf(120));
        requestParams.add("type", "photo");
        requestParams.add("additional", "photo_exif");
        requestParams.add("gps", "true");
        if (videoContainer.getId() != null && !videoContainer.getId().equals("[__TopLevelAlbums__]"))
            requestParams.add("filter_album", videoContainer.getId());

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "list", 1, requestParams);
        AlbumContentVo ciResult = new Gson().fromJson(responseBody, AlbumContentVo.class);

        return AlbumItem.Album.albumListFromVo(context, videoContainer, ciResult.getData(), getUserInputAddress());

    }

    /**
     * Builds the list of albums the user may upload into. One recursive request fetches up to 1000
     * albums with their permissions, and every album that is not uploadable is removed. Both
     * counts are reset to what is left. Example: 12 albums returned, 4 of them uploadable, gives
     * an item count and a sub-album count of 4.
     */
    @Override
    public AlbumItem.Album getUploadAlbums() throws IOException, JSONException {

        FormBody.Builder requestParams = new FormBody.Builder();
        requestParams.add("offset", String.valueOf(0));
        requestParams.add("limit", String.valueOf(1000));
        requestParams.add("recursive", Boolean.toString(true));
        requestParams.add("type", "album");

        String qry_addtitional = "album_permission,thumb_size";
        requestParams.add("additional", qry_addtitional);

        String responseBody = doWebApiQuery("SYNO.PhotoStation.Album", "list", 1, requestParams);
        AlbumContentVo aCResult = new Gson().fromJson(responseBody, AlbumContentVo.class);
        AlbumItem.Album destAlbum = AlbumItem.Album.albumListFromVo(context, null, aCResult.getData(), getUserInputAddress());

        Iterator<ImageItem> itr = destAlbum.getItems().iterator();
        while (itr.hasNext()) {
            // The cast holds only because the request asked for type "album"; any other item type
            // in the reply would throw ClassCastException.
            AlbumItem.Album album = (AlbumItem.Album) itr.next();
            if (!album.isUploadable()) {
                itr.remove();
            }
        }

        int albumCount = destAlbum.getItems().size();
        destAlbum.setItemCount(albumCount);
        destAlbum.setSubAlbumCount(albumCount);

        return destAlbum;
    }

    /**
     * Pages through shared albums with their public-share details, sorted via getSortType(5) when
     * that yields a key.
     */
    @Override
    public AlbumItem.Album loadSharedAlbumList(int pageNum) throws IOException, JSONException {

        FormBody.Builder requestParams = new FormBody.Builder();
        requestParams.add("offset", String.valueOf(getOffsetByPageNum(pageNum)));
        requestParams.add("limit", String.valueOf(120));
        if (!getSortType(5).equals("")) {
            requestParams.add("sort_by", getSortType(5));
            requestParams.add("sort_direction", getSortOrder());
        }

        requestParams.add("additional", "public_share,thumb_size");
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "list", 1, requestParams);
        SharedAlbumListVo ciResult = new Gson().fromJson(responseBody, SharedAlbumListVo.class);
        return AlbumItem.Album.sharedAlbumListFromVo(context, ciResult.getData(), getUserInputAddress());
    }

    /**
     * Lists the photos and videos of a shared album through the photo list API with
     * filter_shared_album. A null container sends no filter. Sorting uses getSortType(6).
     */
    @Override
    public AlbumItem.Album loadSharedAlbumContent(AlbumItem.Album container, int pageNum)
            throws IOException, JSONException {

        FormBody.Builder requestParams = new FormBody.Builder();
        int offset = getOffsetByPageNum(pageNum);


        if (null != container) {
            requestParams.add("filter_shared_album", container.getId());
        }

        if (!getSortType(6).equals("")) {
            requestParams.add("sort_by", getSortType(6));
            requestParams.add("sort_direction", getSortOrder());
        }

        requestParams.add("type", "photo,video");
        requestParams.add("offset", String.valueOf(offset));
        requestParams.add("limit", String.valueOf(120));
        requestParams.add("additional", "photo_exif,video_codec,video_quality,thumb_size");

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "list", 1, requestParams);
        AlbumContentVo ciResult = new Gson().fromJson(responseBody, AlbumContentVo.class);
        return AlbumItem.Album.albumListFromVo(context, container, ciResult.getData(), getUserInputAddress());
    }

    /**
     * Creates an album named title inside album, or at the top level when album is null or is the
     * top-level marker. The result is a ConnectionInfo and nothing is thrown: SUCCESS when the
     * call goes through, a mapped value for known server codes, and getConnectionInfoFromException
     * for anything else.
     */
    @Override
    public Common.ConnectionInfo createAlbum(AlbumItem.Album album, String title, int permission, String password) {
        ConnectionInfo info = ConnectionInfo.FAILED_CONNECTION;
        String albumID = null;
        if (album != null && !"[__TopLevelAlbums__]".equals(album.getId()))
            albumID = album.getId();

        String permission_name = getPermissionStringByInt(permission);
        try {
            FormBody.Builder requestParams = new FormBody.Builder();
            if (albumID != null)
                requestParams.add("id", albumID);
            requestParams.add("name", title);

            // Only admins set the access type, and permission -1 skips it. A password is added
            // only for level 2. Example: an admin with permission 2 sends type "password" and the
            // password; a non-admin sends neither.
            if (isAdmin && permission != -1) {
                requestParams.add("type", permission_name);
                if (permission == 2) requestParams.add("password", password);
            }

            requestParams.add("inheritParent", String.valueOf(true));

            try {
                String responseBody = doWebApiQuery("SYNO.PhotoStation.Album", "create", 1, requestParams);
            } catch (WebApiException e) {
                int errorCode = e.getErrorCode();

                // Server codes mapped here: 421 to DUPLICATED_ALBUM_NAME, 418 to NO_PRIVILEGE and
                // 101 to BAD_PARAM. Any other code keeps FAILED_CONNECTION.
                if (errorCode == 421)
                    info = ConnectionInfo.DUPLICATED_ALBUM_NAME;
                else if (418 == errorCode) {
                    info = ConnectionInfo.NO_PRIVILEGE;
                } else if (101 == errorCode) {
                    info = ConnectionInfo.BAD_PARAM;
                }

                return info;
            }
            info = ConnectionInfo.SUCCESS;

        } catch (Exception ex) {
            info = getConnectionInfoFromException(ex);
        }
        return info;

    }

    /**
     * Deletes all the given albums in one request, with their ids joined by commas. Example:
     * "album_a" and "album_b" give id "album_a,album_b"; an empty list sends an empty id. Failures
     * come back as ConnectionInfo through getConnectionInfoFromException.
     */
    @Override
    public Common.ConnectionInfo deleteAlbums(List<AlbumItem.Album> albums) {

        FormBody.Builder requestParams = new FormBody.Builder();

        StringBuilder ids = new StringBuilder();
        for (AlbumItem.Album item : albums) {
            ids.append(item.getId());
            ids.append(",");
        }
        // Removes only the comma after the last id. The length check keeps an empty list from
        // calling deleteCharAt with -1.
        if (ids.length() > 0) ids.deleteCharAt(ids.lastIndexOf(","));
        requestParams.add("id", ids.toString());

        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery("SYNO.PhotoStation.Album", "delete", 1, requestParams);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;

    }

    /**
     * Same single comma-joined request as deleteAlbums, sent to the photo API. deleteItems and
     * deleteOneItem use it.
     */
    private ConnectionInfo deletePhotoVideos(List<ImageItem> li) {

        FormBody.Builder requestParams = new FormBody.Builder();

        StringBuilder ids = new StringBuilder();
        for (ImageItem item : li) {
            ids.append(item.getId());
            ids.append(",");
        }
        if (ids.length() > 0) ids.deleteCharAt(ids.lastIndexOf(","));
        requestParams.add("id", ids.toString());

        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "delete", 1, requestParams);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Splits a mixed selection by item type. Albums are deleted first, then photos and videos
     * together. The method stops at the first failed request, so photos are not deleted after an
     * album deletion fails. Items of any other type are ignored, and an empty selection returns
     * SUCCESS without any request.
     */
    @Override
    public Common.ConnectionInfo deleteItems(List<ImageItem> li) {

        List<AlbumItem.Album> mAlbumList = new ArrayList<>();
        List<ImageItem> mPhotoVideoList = new ArrayList<>();
        for (ImageItem item : li) {
            switch (item.getItemType()) {
                case ALBUM: {
                    mAlbumList.add((AlbumItem.Album) item);
                    break;
                }
                case PHOTO: {
                    mPhotoVideoList.add(item);
                    break;
                }
                case VIDEO: {
                    mPhotoVideoList.add(item);
                    break;
                }
            }
        }

        // delete albums
        if (mAlbumList.size() > 0) {
            ConnectionInfo info = deleteAlbums(mAlbumList);
            if (info != ConnectionInfo.SUCCESS) return info;
        }

        // delete photos and videos
        if (mPhotoVideoList.size() > 0) {
            ConnectionInfo info = deletePhotoVideos(mPhotoVideoList);
            if (info != ConnectionInfo.SUCCESS) return info;
        }

        ConnectionInfo info = ConnectionInfo.SUCCESS;
        return info;

    }

    /**
     * Edits an album's title and description. The access type is sent only for admins, but a
     * password is sent whenever permission is 2 and a password is given. Example: a non-admin
     * passing 2 and "pw" sends the password without a type.
     */
    @Override
    public Common.ConnectionInfo updateAlbumInfo(ImageItem album, String title, String desc, int permission, String password) {

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", album.getId());
        form.add("title", title);
        form.add("description", desc);

        if (isAdmin) {
            String permission_str = getPermissionStringByInt(permission);
            form.add("type", permission_str);
        }

        if (permission == 2 && password != null) {
            form.add("password", password);
        }

        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery("SYNO.PhotoStation.Album", "edit", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Edits the title and description of a photo or video. The rating is added only when it lies
     * between 0 and 5, so -1 sends no rating.
     */
    @Override
    public Common.ConnectionInfo updateMediaInfo(ImageItem video, String title, String desc, int rating, int permission, String password) {

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", video.getId());
        form.add("title", title);
        form.add("description", desc);

        if (rating >= 0 && rating <= 5) {
            form.add("rating", String.valueOf(rating));
        }

        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "edit", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Builds, without sending, the GET URL of the thumbnail API for the given query string.
     */
    @Override
    public String getThumbUrl(String strParams) throws IOException {
        return getQueryUrl(SYNO_PHOTOSTATION_THUMB, "get", 1, strParams);
    }

    /**
     * Makes sure a thumbnail is in the disk cache, keyed by its query string and the user-entered
     * address. The bytes are streamed to the cache file and checked, and every path that does not
     * succeed removes that file in the finally block.
     */
    @Override
    public ConnectionInfo loadThumb(String strParams) {
        ConnectionInfo ret = ConnectionInfo.FAILED_CONNECTION;
        // Once the data has been cleared, no request is sent and FAILED_CONNECTION is returned.
        if (isDataCleared()) {
            return ret;
        }
        String path = CacheUtils.getCacheFilePathForPhotoStationThumb(strParams, userInputAddress);
        File cacheFile = new File(path);
        // Any existing cache file counts as a hit and no request is made, whatever its size.
        if (cacheFile.exists()) {
            return ConnectionInfo.SUCCESS;
        }
        InputStream is = null;
        FileOutputStream os = null;
        try {
            Response response = requestThumb(SYNO_PHOTOSTATION_THUMB, "get", 1, strParams);
            if (!response.isSuccessful()) {
                response.close();
                return ret;
            }
            is = response.body().byteStream();
            os = new FileOutputStream(cacheFile);
            int count = -1;
            byte[] buf = new byte[1024];
            long readed = 0;
            while ((count = is.read(buf)) > 0) {
                os.write(buf, 0, count);
                readed += count;
            }

            // A reply of 200 bytes or less that is not a readable image is taken as a server error
            // rather than a thumbnail. It is deleted and reported as a session timeout, which
            // getConnectionInfoFromException then maps. Example: a 150-byte text body fails here,
            // while a 150-byte valid image passes.
            if (readed <= 200 && !Common.isImageFile(cacheFile.getAbsolutePath())) {
                cacheFile.delete();
                throw new IOException("session timeout");
            }
            ret = ConnectionInfo.SUCCESS;

            SynologyLog.d(" cacheFile download SUCCESS: " + cacheFile.getAbsolutePath());
            SynologyLog.d(" totalRead: " + readed);
        } catch (IOException e) {
            e.printStackTrace();
            SynologyLog.e(" cacheFile download fail: " + cacheFile.getAbsolutePath() + " , exception: " + e);
            ret = getConnectionInfoFromException(e);
        } catch (Exception e) {
            e.printStackTrace();
            SynologyLog.e(" cacheFile download fail: " + cacheFile.getAbsolutePath() + " , exception: " + e);
            ret = ConnectionInfo.UNKNOWN;
        } finally {
            Util.closeStream(is);
            Util.closeStream(os);
            // A download cut short must not stay behind as a cached thumbnail.
            if (ret != ConnectionInfo.SUCCESS) cacheFile.delete();
        }
        return ret;

    }

    /**
     * Uploads one queued item as a multipart form to the file API. The source is streamed through
     * SyRequestBody so that progressListener sees the bytes being sent. The method is uploadphoto
     * for photos and uploadvideo for every other item type. Duplicates are renamed by the server,
     * and mtime, ctime and atime all carry the item's last-modified value. Results are
     * BackupResult values and nothing is thrown.
     */
    @Override
    public BackupResult upload(UploadItem item, SyRequestBody.ProgressListener progressListener) {

        SyMultipartBuilder builder = new SyMultipartBuilder()
                .type(SyMultipartBuilder.FORM);

        try {

            addStringPart(builder, API, SYNO_PHOTOSTATION_FILE);
            addStringPart(builder, METHOD, item.getItemType() == AlbumItem.ItemType.PHOTO ? "uploadphoto" : "uploadvideo");
            addStringPart(builder, VERSION, String.valueOf(1));

            addStringPart(builder, "dest_folder_path", item.getDestinationSharePath());

            addStringPart(builder, "duplicate", "rename");
            String strFileName = item.getBaseName() + "." + item.getExt();

            addStringPart(builder, "filename", strFileName);
            addStringPart(builder, "mtime", String.valueOf(item.getLastModified()));
            addStringPart(builder, "ctime", String.valueOf(item.getLastModified()));
            addStringPart(builder, "atime", String.valueOf(item.getLastModified()));

            addStringPart(builder, "title", item.getTitle());
            addStringPart(builder, "description", item.getDesc());

            // append file
            String fileUri = item.getUri();
            InputStream is;
            if (fileUri.contains(":/")) {
                is = getInputStream(fileUri);
            } else {
                File sourceFile = new File(fileUri);
                is = new FileInputStream(sourceFile);
            }

            SyRequestBody fileBody = SyRequestBody.create(MediaType.parse("application/octet-stream"), is, item.getFileSize(), progressListener);
            addFilePart(builder, KEY_UPLOAD_FILE_ORIGINAL, strFileName, fileBody);
            RequestBody formBody = builder.build();

            // The script path is resolved after the body is built. If the file API is unknown, the
            // IOException lands in the catch below and becomes FAILED_CONNECTION.
            String strFilePHPPath = getPHPPath(SYNO_PHOTOSTATION_FILE, 1);
            String strWebApiUrlPrefix = getWebApiUrlPrefix();
            String url = strWebApiUrlPrefix + strFilePHPPath;
            SynoLog.d(LOG_NAME, "URL = " + url);
            Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
            Response response = getHttpClient().newCall(requestBuilder.build()).execute();

            if (!response.isSuccessful()) {
                response.close();
                return BackupResult.FAILED_CONNECTION;
            }
            // Unlike doWebApiQuery, any x-request-error header fails the upload, not only
            // error_timeout.
            List<String> strHeaders = response.headers("x-request-error");

            if (strHeaders != null && !strHeaders.isEmpty()) {
                response.close();
                return BackupResult.FAILED_CONNECTION;
            }

            Reader reader = response.body().charStream();
            // The body is parsed straight from the stream as the BaseVo envelope. An empty body
            // makes Gson return null, which counts as a connection failure.
            BaseVo baseVo = new Gson().fromJson(reader, BaseVo.class);
            IOUtils.closeSilently(reader);

            if (baseVo == null)
                return BackupResult.FAILED_CONNECTION;
            if (!baseVo.getSuccess()) {
                // Server codes mapped here: 517 to NO_PERMISSION, 519 to BAD_PATH, 518 to
                // FILE_FORMAT_UNSUPPORTED, 520 and 522 to UPLOAD_EXCEED_QUOTA, and anything else
                // to UNKNOWN.
                int errorCode = baseVo.getError().getCode();
                if (errorCode == 517)
                    return BackupResult.NO_PERMISSION;
                else if (errorCode == 519)
                    return BackupResult.BAD_PATH;
                else if (errorCode == 518)
                    return BackupResult.FILE_FORMAT_UNSUPPORTED;
                else if (errorCode == 522 || errorCode == 520)
                    return BackupResult.UPLOAD_EXCEED_QUOTA;
                else
                    return BackupResult.UNKNOWN;

            }

            return BackupResult.SUCCESS;

        } catch (Exception e) {
            e.printStackTrace();
            // The order of the tests matters. Among I/O exceptions the fingerprint case is tested
            // before SSLException, so it gets its own result. Other I/O failures become
            // FAILED_CONNECTION, and exceptions that are not I/O become UNKNOWN.
            if (e instanceof IOException) {
                if (e instanceof CertificateFingerprintException) {
                    return BackupResult.CERTIFICATE_FINGERPRINT;
                } else if (e instanceof SSLException) {
                    return BackupResult.CERTIFICATE_UNTRUSTED;
                } else {
                    return BackupResult.FAILED_CONNECTION;
                }
            } else {
                return BackupResult.UNKNOWN;
            }
        }

    }

    /**
     * Downloads the original file into the cache path for index 6 under the item's origin address,
     * and returns SUCCESS at once if that file exists. The body is streamed from
     * doWebApiQueryResponse. A body of 200 bytes or less that is not an image is deleted and
     * reported as a session timeout, and any IOException also deletes the partial file.
     */
    @Override
    public ConnectionInfo downloadOrigPhoto(ImageItem item, int size) {
        final String originalFileName = item.getCacheFilePath(6, item.getOriginIP());
        File originFile = new File(originalFileName);
        if (originFile.exists())
            return ConnectionInfo.SUCCESS;

        InputStream is = null;
        FileOutputStream os = null;

        try {

            FormBody.Builder form = new FormBody.Builder();
            form.add("id", item.getId());

            Response response = doWebApiQueryResponse(SYNO_PHOTOSTATION_DOWNLOAD, "getphoto", 1, form);
            // doWebApiQueryResponse already throws for a status outside 2xx, so this test repeats
            // that check.
            if (!response.isSuccessful()) {
                throw new IOException("http response code not 200");
            }
            is = response.body().byteStream();
            os = new FileOutputStream(originFile);
            byte[] buffer = new byte[1024];
            long readed = 0;
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
                readed += len;
            }

            if (readed <= 200 && !Common.isImageFile(originFile.getAbsolutePath())) {
                originFile.delete();
                throw new IOException("session timeout");
            }
            return ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            originFile.delete();
            return getConnectionInfoFromException(e);
        } finally {
            Util.closeStream(is);
            Util.closeStream(os);
        }
    }

    /**
     * Same flow as downloadOrigPhoto, using the video download method and writing to the same
     * index-6 cache path. There is no image test here: any body of 200 bytes or less is rejected
     * as a session timeout.
     */
    @Override
    public ConnectionInfo downloadVideo(ImageItem item) {

        final String originalFileName = item.getCacheFilePath(6, item.getOriginIP());
        File originFile = new File(originalFileName);
        if (originFile.exists()) {
            return ConnectionInfo.SUCCESS;
        }

        InputStream is = null;
        FileOutputStream os = null;

        try {
            FormBody.Builder form = new FormBody.Builder();
            form.add("id", item.getId());
            Response response = doWebApiQueryResponse(SYNO_PHOTOSTATION_DOWNLOAD, "getvideo", 1, form);
            if (!response.isSuccessful()) {
                throw new IOException("http response code not 200");
            }
            is = response.body().byteStream();
            os = new FileOutputStream(originFile);
            int len = 0;
            byte[] buffer = new byte[1024];
            long readed = 0;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
                readed += len;
            }

            if (readed <= 200) {
                originFile.delete();
                throw new IOException("session timeout");
            }
            return ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            originFile.delete();
            return getConnectionInfoFromException(e);
        } finally {
            Util.closeStream(is);
            Util.closeStream(os);
        }
    }

    /**
     * Copies a photo or video file that is already cached to the public downloaded-photos folder,
     * then asks the media scanner to index it. A missing cache file raises FileNotFoundException,
     * which is logged, and ERROR_WRITE_FILE is returned.
     */
    @Override
    public Common.CacheInfo copyPhoto(Context context, ImageItem photo, int size, boolean isOriginal) {
        CacheInfo ret = CacheInfo.ERROR_WRITE_FILE;
        String sourceFileName = photo.getName();
        String ip = photo.getOriginIP();
        String subfix;

        // Before Android Q, external storage must be mounted and not full, and the target folder
        // is created. From Q on these checks are skipped, and Util.getAvailableOutputStream
        // supplies the stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!Util.checkSDCard()) {
                return CacheInfo.ERROR_NO_SD;
            }

            if (Util.isSDCardFull())
                return CacheInfo.ERROR_SDCARD_FULL;
            Util.createFolderSD(Common.PATH_DOWNLOADED_PHOTO);
        }

        // Reads cache index 4 by default and index 6 when isOriginal is set; index 6 is the one
        // downloadOrigPhoto writes.
        String originalFileName = photo.getCacheFilePath(4, ip);
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        if (isOriginal) {
            originalFileName = photo.getCacheFilePath(6, ip);
        }

        // A video keeps its full name and takes the extension of its server file location. A photo
        // is renamed below.
        if (photo.getItemType() == AlbumItem.ItemType.VIDEO) {
            // get file subfix
            subfix = "." + Utilities.getFileExtension(((AlbumItem.Video) photo).getFile_location());
        } else
        // is photo file type
        {
            sourceFileName = Util.getFileNameNoExtension(sourceFileName);
            // get file subfix
            subfix = "." + Utilities.getFileExtension(photo.getName());
            // A photo keeps its name without the extension. A copy that is not the original is
            // saved as .jpg unless it is a GIF. Example: "IMG_1.png" copied as non-original
            // becomes "IMG_1.jpg", and "anim.gif" stays "anim.gif".
            if (!isOriginal && !subfix.equalsIgnoreCase(".gif")) {
                subfix = ".jpg";
            }
        }

        File destFile = new File(Common.PATH_DOWNLOADED_PHOTO + sourceFileName + subfix);
        SynologyLog.d(" destFile = " + destFile.getAbsolutePath());
        FileInputStream foStream = null;
        OutputStream foOutputStream = null;
        try {
            // raw data
            foStream = new FileInputStream(originalFileName);
            foOutputStream = Util.getAvailableOutputStream(context, destFile);
            if (foOutputStream == null) return CacheInfo.ERROR_WRITE_FILE;

            int read;
            while ((read = foStream.read(buffer)) != -1) {
                foOutputStream.write(buffer, 0, read);
            }


            // Both streams are closed before the scan is requested, so the scanner sees a complete
            // file. The finally block covers the exception path.
            foStream.close();
            foOutputStream.close();

            ret = CacheInfo.SUCCESS;
            MediaScannerConnection.scanFile(context, new String[]{destFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.closeStream(foStream);
            Util.closeStream(foOutputStream);
        }
        return ret;
    }

    /**
     * Wraps one item in a list and sends it to the photo API's delete method, whatever the item's
     * type.
     */
    @Override
    public ConnectionInfo deleteOneItem(final ImageItem photo) {
        List<ImageItem> li = new ArrayList<>();
        li.add(photo);
        return this.deletePhotoVideos(li);
    }

    /**
     * Builds a web link for a photo. The base is the external host when one is known, otherwise
     * the server URL prefix, passed through RelayUtil.getExternalUrl. Then come "/photo/#", the
     * album's full path and the photo id. Example: full path "Albums/trip" and id "photo_9" end in
     * "/photo/#Albums/trip/photo_9".
     */
    @Override
    public String getPhotoLink(final AlbumItem.Album album, final ImageItem photo) {
        String strPort = RelayUtil.getExternalUrl((!TextUtils.isEmpty(getExternalHost())) ? getExternalHost() : getServerUrlPrefix(), getIsHttps());
        return strPort + "/photo/#" + album.getFullPath() + "/" + photo.getId();
    }

    /**
     * Same base as getPhotoLink, followed by "/photo/#!Albums/" and the album id.
     */
    @Override
    public String getAlbumLink(final AlbumItem.Album album) {
        String strPort = RelayUtil.getExternalUrl((!TextUtils.isEmpty(getExternalHost())) ? getExternalHost() : getServerUrlPrefix(), getIsHttps());
        return strPort + "/photo/#!Albums/" + album.getId();
    }

    /**
     * Fetches one photo with EXIF and returns its GPS info only when GPS is set. Null is returned
     * for a null reply, an empty data list, unset GPS, or a null or index error during conversion.
     */
    @Override
    public AlbumItem.GPSInfo loadGPSInfo(String photo_id) throws IOException, JSONException {


        FormBody.Builder form = new FormBody.Builder();
        form.add("id", photo_id);
        form.add("additional", "photo_exif");
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "getinfo", 1, form);
        PhotoVo pvResult = new Gson().fromJson(responseBody, PhotoVo.class);
        if (pvResult == null) {
            return null;
        }
        try {
            if (pvResult.getData().size() < 1) {
                return null;
            } else {
                final AlbumItem.GPSInfo gpsInfo = AlbumItem.Photo.photofromVo(context, pvResult.getData().get(0), getUserInputAddress()).getGpsInfo();
                if (gpsInfo.isGpsSet()) {
                    return gpsInfo;
                } else {
                    return null;
                }
            }

        } catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        } catch (NullPointerException ex) {
            return null;
        }
    }

    @Override
    public AlbumItem.GPSInfo loadGPSInfo(ImageItem item) throws IOException, JSONException {
        return loadGPSInfo(item.getId());
    }

    /**
     * Edits one or many photos in a single request. Only fields that are not null are sent, so
     * passing null for the title, description or a coordinate leaves that field out of the form.
     */
    @Override
    public ConnectionInfo editPhoto(final List<String> photos, String title, String desc, String lat, String lng) {

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", getItemIdListString(photos));

        if (title != null)
            form.add("title", title);
        if (desc != null)
            form.add("description", desc);
        if (lat != null)
            form.add("gps_lat", lat);
        if (lng != null)
            form.add("gps_lng", lng);

        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "edit", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Single-photo form of loadPhotoTag. It asks for all three tag types with tag info.
     */
    @Override
    public List<AlbumItem.PhotoTag> loadPhotoTag(ImageItem photo) throws IOException, JSONException {

        List<String> ids = new ArrayList<>();
        ids.add(photo.getId());
        return loadPhotoTag(ids);
    }

    /**
     * Asks for people, geo and description tags together for every id in the list.
     */
    @Override
    public List<AlbumItem.PhotoTag> loadPhotoTag(List<String> item_id) throws IOException, JSONException {

        return loadPhotoTag(item_id, "people,geo,desc", "info");
    }

    /**
     * Description tags only, for the given photos.
     */
    @Override
    public List<AlbumItem.PhotoTag> loadPhotoDescTag(List<String> item_id) throws IOException, JSONException {
        return loadPhotoTag(item_id, "desc", "info");
    }

    /**
     * Geo tags only, for the given photos.
     */
    @Override
    public List<AlbumItem.PhotoTag> loadPhotoGeoTag(List<String> item_id) throws IOException, JSONException {
        return loadPhotoTag(item_id, "geo", "info");
    }

    /**
     * Returns no tags, and sends no request, when there are no ids or no type. With one id the
     * reply is parsed as TagVo, with more as MultiImageTagVo. The cast here relies on
     * ListPhotoTags making the same choice based on the list size. A null or index error during
     * conversion gives an empty list.
     */
    @Override
    public List<AlbumItem.PhotoTag> loadPhotoTag(List<String> item_id, String type, String additional) throws IOException, JSONException {

        if (item_id == null || item_id.size() == 0 || StringUtils.isEmpty(type)) {
            return new ArrayList<>();
        }


        BaseVo tagVo = ListPhotoTags(item_id, type, additional);
        try {
            if (item_id.size() == 1) {
                return AlbumItem.PhotoTag.tagsFromVo((TagVo) tagVo);
            } else {
                return AlbumItem.PhotoTag.tagsFromVo((MultiImageTagVo) tagVo);
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            return new ArrayList<>();
        } catch (NullPointerException ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Maps each photo id to its first geo tag and skips photos that have none. An empty id list
     * returns an empty map without a request, but a null or index error during parsing returns
     * null, so callers must handle both. Example: ids "p1" and "p2" where only p2 has geo tags
     * give a map with one entry, for p2.
     */
    @Override
    public Map<String, AlbumItem.PhotoTag> loadPhotoLocationTagPair(List<String> item_id, String addtional) throws IOException, JSONException {

        Map<String, AlbumItem.PhotoTag> photoLocationTagPair = new HashMap<>();
        if (item_id == null || item_id.size() == 0) {
            return photoLocationTagPair;
        }


        BaseVo tagVo = ListPhotoTags(item_id, "geo", addtional);
        try {
            if (item_id.size() == 1) {

                List<AlbumItem.PhotoTag> photoTagsList = AlbumItem.PhotoTag.tagsFromVo((TagVo) tagVo);

                // add the first Photo Tag to the pair
                if (photoTagsList.size() > 0) {

                    photoLocationTagPair.put(item_id.get(0), photoTagsList.get(0));
                }
            } else {
                MultiImageTagVo classTagVo = (MultiImageTagVo) tagVo;
                List<MultiImageTagVo.ImageTagPair> photoTagPairVos = classTagVo.getData().getImageTagPairs();
                for (MultiImageTagVo.ImageTagPair photoTagPair : photoTagPairVos) {
                    List<AlbumItem.PhotoTag> photoTagsList = AlbumItem.PhotoTag.tagsFromVo(photoTagPair.getTags());

                    // add the first Photo Tag to the pair
                    if (photoTagsList.size() > 0) {

                        photoLocationTagPair.put(photoTagPair.getPhotoId(), photoTagsList.get(0));
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        } catch (NullPointerException ex) {
            return null;
        }
        return photoLocationTagPair;
    }

    /**
     * Lists tags of the given type for the given photos. The reply class depends on how many ids
     * there are: TagVo for one, and MultiImageTagVo, read as per-photo pairs, for more. An empty
     * list sends id "" and is parsed as MultiImageTagVo.
     */
    public BaseVo ListPhotoTags(List<String> item_id, String type, String addtional) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        form.add("id", getItemIdListString(item_id));
        form.add("type", type);
        if (addtional != null)
            form.add("additional", addtional);

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTOTAG, "list", 1, form);
        if (item_id.size() == 1) {
            return new Gson().fromJson(responseBody, TagVo.class);
        } else {
            return new Gson().fromJson(responseBody, MultiImageTagVo.class);
        }
    }

    /**
     * Joins ids with commas, and returns a single id as it is. Example: "a" and "b" give "a,b". An
     * empty list goes to StringUtils.join and gives "".
     */
    private String getItemIdListString(List<String> item_id) {

        if (item_id.size() == 1) {
            return item_id.get(0);
        } else {
            return StringUtils.join(item_id, ",");
        }
    }

    /**
     * Removes one tag from every listed photo in one request and reports the result as a
     * ConnectionInfo.
     */
    @Override
    public ConnectionInfo deletePhotoTag(List<String> item_id, String photoTagId) {

        ConnectionInfo info;
        try {
            FormBody.Builder form = new FormBody.Builder();
            form.add("id", getItemIdListString(item_id));
            form.add("tag_id", photoTagId);

            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTOTAG, "delete", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Loads a photo's comments and converts them with parseComments.
     */
    @Override
    public Comment loadComments(ImageItem photo) throws IOException, JSONException {

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", photo.getId());

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_COMMENT, "list", 1, form);
        CommentVo clVO = new Gson().fromJson(responseBody, CommentVo.class);
        Comment c = parseComments(clVO);
        return c;
    }

    /**
     * Turns each comment into a map with the keys name, mail, comment and date, in reply order.
     * The result is marked commentable according to the isAllowComment flag that checkAuth last
     * set.
     */
    private Comment parseComments(CommentVo clVO) {
        Comment c = new Comment();
        c.setCommentable(isAllowComment);
        for (CommentVo.Comment comment : clVO.getData().getComments()) {
            final HashMap<String, String> map = new HashMap<>();

            map.put("name", comment.getName());
            map.put("mail", comment.getEmail());
            map.put("comment", comment.getComment());
            map.put("date", comment.getDate());

            c.getCommentList().add(map);
        }

        return c;
    }

    /**
     * Posts a comment on a photo and reports the result as a ConnectionInfo.
     */
    @Override
    public ConnectionInfo postComment(ImageItem photo, String name, String email, String comment) {

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", photo.getId());
        form.add("name", name);
        form.add("email", email);
        form.add("comment", comment);
        if (TextUtils.isEmpty(getAccount())) {
            // Only a guest (no account) sends this field. Its value is the first 12 characters of
            // the MD5 of the email's MD5 concatenated with the comment text.
            form.add("validate_number", Utilities.getMd5Hash(Utilities.getMd5Hash(email).concat(comment)).substring(0, 12));
        }

        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_COMMENT, "create", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;

    }

    /**
     * Builds a streaming URL for a video. It carries the quality id chosen from the user's quality
     * bias (left out when none is chosen) and the session id as PHPSESSID. Tunnel connections then
     * get the relay's external form; others get RelayUtil.getRealURL passed through tryGetHttpUrl.
     * Exceptions are swallowed: the result is "" if getQueryUrl failed, or else the URL as built
     * up to the failing step.
     */
    @Override
    public String getVideoUrl(Context context, AlbumItem.Video video, boolean isTunnel, boolean forceUseHTTP) {
        String qualityIndex = video.getBiasVideoId(Common.getQualityBias(context), isTunnel);
        // Locale.US keeps the formatting independent of the device locale.
        String strParams = String.format(Locale.US, "id=%s&download=false", video.getId());
        if (qualityIndex != null)
            strParams += "&quality_id=" + qualityIndex;
        String url = "";

        int httpPort = getHttpPortForMediaUrl(context);
        try {
            url = getQueryUrl(SYNO_PHOTOSTATION_DOWNLOAD, "getvideo", 1, strParams, forceUseHTTP, httpPort);
            String sid = getSessionId();
            // An empty session id adds no PHPSESSID parameter. A null one ends in the
            // NullPointerException catch.
            if (sid.length() > 0) {
                url = url.concat("&PHPSESSID=" + sid);
            }

            // Tunnel connections go through the relay's external URL with the same forced-HTTP
            // choice and port. Direct connections are resolved to a real address first.
            if (isTunnel)
                url = RelayUtil.getExternalUrl(url, isHttps, forceUseHTTP, httpPort);
            else {
                url = tryGetHttpUrl(context, RelayUtil.getRealURL(url, isHttps));
            }
        } catch (MalformedURLException ex) {
        } catch (NullPointerException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Uploads one backup-queue entry as a multipart form to the file API. It works like upload,
     * but uses the backup item's own name and times and returns a PhotoBackupResult that carries
     * the server error code or the exception. The call is registered through setCurrentIUHttpPost
     * before it runs. Any exception triggers cancelInstantUpload before it is mapped to a result.
     */
    @Override
    public PhotoBackupResult doInstantUpload(Context context, BackupQueueTable item, long fileSize, String albumName, String sharePath, boolean isLastItem, SyRequestBody.ProgressListener progressListener) {
        try {
            SyHttpClient httpClient = getHttpClient();
            boolean isKeepOriginalName = Common.prefKeepOriginalName(context);
            String strFileName;
            // With the keep-original-name preference the file keeps its source name; otherwise
            // IUUtilities builds a time-based name. In both cases the server renames on
            // duplicates.
            if (isKeepOriginalName) {
                strFileName = item.getFileName();
            } else {
                strFileName = IUUtilities.generateTimeBasedFileName(context, item);
            }

            SyMultipartBuilder builder = new SyMultipartBuilder()
                    .type(SyMultipartBuilder.FORM);
            addStringPart(builder, API, SYNO_PHOTOSTATION_FILE);
            addStringPart(builder, METHOD, item.getSource().isImage() ? "uploadphoto" : "uploadvideo");
            addStringPart(builder, VERSION, String.valueOf(1));

            addStringPart(builder, "dest_folder_path", sharePath);

            addStringPart(builder, "duplicate", "rename");

            addStringPart(builder, "filename", strFileName);

            FileATMTime fileATMTime = item.getATMTime(App.getContext());

            // The modified and added times are multiplied by 1000 before sending, while the taken
            // time is sent as FileATMTime returns it. Example: a modified time of 1000 is sent as
            // 1000000.
            addStringPart(builder, "mtime", String.valueOf(fileATMTime.getModifiedTime() * 1000L));

            addStringPart(builder, "ctime", String.valueOf(fileATMTime.getTakenTime()));
            addStringPart(builder, "atime", String.valueOf(fileATMTime.getAddedTime() * 1000L));

            // append file
            InputStream is = getInputStream(item.getUri().toString());
            SyRequestBody fileBody = SyRequestBody.create(MediaType.parse("application/octet-stream"), is, fileSize, progressListener);
            addFilePart(builder, KEY_UPLOAD_FILE_ORIGINAL, strFileName, (SyRequestBody) fileBody);
            RequestBody formBody = builder.build();

            String strFilePHPPath = getPHPPath(SYNO_PHOTOSTATION_FILE, 1);
            String strWebApiUrlPrefix = getWebApiUrlPrefix();
            String url = strWebApiUrlPrefix + strFilePHPPath;
            SynologyLog.d("URL = " + url);
            // Set before the request runs, so it already describes the current task while bytes
            // are being sent.
            isCurBackupTaskVideo = item.getSource().isVideo();
            Request request = new Request.Builder().url(url).post(formBody).tag(fileBody).build();
            Call call = httpClient.newCall(request);
            setCurrentIUHttpPost(call, new HttpPostExtraInfo(item.getSource().isImage()));
            Response response = call.execute();

            if (!response.isSuccessful()) {
                SynologyLog.d(" response fail ");
                response.close();
                return new PhotoBackupResult(BackupResult.FAILED_CONNECTION);
            }

            List<String> strHeaders = response.headers("x-request-error");
            if (strHeaders != null && !strHeaders.isEmpty()) {
                SynologyLog.d(" session timeout ");
                response.close();
                return new PhotoBackupResult(BackupResult.FAILED_CONNECTION);
            }

            ResponseBody responseBody = response.body();
            // A missing body, a missing reader or an empty reply all end as a null BaseVo and a
            // FAILED_CONNECTION result.
            Reader reader = responseBody == null ? null : responseBody.charStream();
            BaseVo baseVo = reader == null ? null : new Gson().fromJson(reader, BaseVo.class);
            IOUtils.closeSilently(reader);

            if (baseVo == null) {
                SynologyLog.d(" baseVo null ");
                return new PhotoBackupResult(BackupResult.FAILED_CONNECTION);
            }

            if (!baseVo.getSuccess()) {
                int errorCode = baseVo.getError().getCode();
                // Same code mapping as upload, but the server code is kept in the result.
                if (errorCode == 517)
                    return new PhotoBackupResult(BackupResult.NO_PERMISSION, null, errorCode);
                else if (errorCode == 519)
                    return new PhotoBackupResult(BackupResult.BAD_PATH, null, errorCode);
                else if (errorCode == 518)
                    return new PhotoBackupResult(BackupResult.FILE_FORMAT_UNSUPPORTED, null, errorCode);
                else if (errorCode == 522 || errorCode == 520)
                    return new PhotoBackupResult(BackupResult.UPLOAD_EXCEED_QUOTA, null, errorCode);
                else
                    return new PhotoBackupResult(BackupResult.UNKNOWN, null, errorCode);
            }


            return PhotoBackupResult.success();

        } catch (Exception e) {
            cancelInstantUpload();
            e.printStackTrace();
            // As in upload, the fingerprint case is tested first, and here it is also recorded
            // with setNotLoginException. FileNotFoundException is reported as a source file that
            // no longer exists, and other SSL failures as an untrusted certificate.
            if (e instanceof IOException) {
                if (e instanceof CertificateFingerprintException) {
                    setNotLoginException(e);
                    return new PhotoBackupResult(BackupResult.CERTIFICATE_FINGERPRINT, e);
                } else if (e instanceof FileNotFoundException) {
                    return new PhotoBackupResult(BackupResult.PHOTOBACKUP_FILE_NOT_EXIST, e);
                } else if (e instanceof SSLException) {
                    return new PhotoBackupResult(BackupResult.CERTIFICATE_UNTRUSTED, e);
                } else
                    return new PhotoBackupResult(BackupResult.FAILED_CONNECTION, e);
            } else {
                return new PhotoBackupResult(BackupResult.UNKNOWN, e);
            }
        }
    }

    /**
     * Like loadAlbumContent, but requests sub-albums only, with the album's stored password.
     */
    @Override
    public AlbumItem.Album loadSubAlbums(AlbumItem.Album album, int pageNo, boolean refresh) throws IOException, JSONException {

        int offset = getOffsetByPageNum(pageNo);
        AlbumContentVo.AlbumContent albumContent = loadAlbum(album.getId(), offset, 120, "album", refresh, album.getAlbumPass());
        return AlbumItem.Album.albumListFromVo(context, album, albumContent, getUserInputAddress());
    }


    /**
     * Fetches one category by id. getPhotoStationInfo uses it to confirm the home category.
     */
    private CategoryListVo getCategoryInfo(String categoryId) throws IOException, JSONException {

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", categoryId);
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_CATEGORY, "getinfo", 1, form);
        return new Gson().fromJson(responseBody, CategoryListVo.class);

    }

    /**
     * Pages through categories 120 at a time and builds them with categoryListFromVo.
     */
    @Override
    public AlbumItem.Album loadCategoryList(int pageNo) throws Exception {

        FormBody.Builder form = new FormBody.Builder();
        form.add("offset", String.valueOf(getOffsetByPageNum(pageNo)));
        form.add("limit", String.valueOf(120));
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_CATEGORY, "list", 1, form);

        CategoryListVo ciResult = new Gson().fromJson(responseBody, CategoryListVo.class);
        return AlbumItem.Album.categoryListFromVo(context, ciResult.getData(), getUserInputAddress());
    }

    /**
     * Lists one 120-item page of a category's items, with permissions and media fields, into the
     * container.
     */
    @Override
    public AlbumItem.Album loadCategoryAlbumList(AlbumItem.Album container, int pageNo) throws Exception {

        FormBody.Builder form = new FormBody.Builder();
        int offset = getOffsetByPageNum(pageNo);

        form.add("id", container.getId());
        form.add("offset", String.valueOf(offset));
        form.add("limit", String.valueOf(120));

        String qry_addtitional = "thumb_size,album_permission,photo_exif,video_codec";
        form.add("additional", qry_addtitional);

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_CATEGORY, "listitem", 1, form);

        CategoryAlbumListVo ciResult = new Gson().fromJson(responseBody, CategoryAlbumListVo.class);

        return AlbumItem.Album.categoryAlbumListFromVo(context, container, ciResult.getData(), getUserInputAddress());
    }

    /**
     * Lists the tags of the container's tag type as albums, including their thumbnail status.
     * Sorting uses getSortType(3) when that yields a key.
     */
    @Override
    public AlbumItem.Album loadTagAlbumList(AlbumItem.TagAlbum tagContainer, int pageNo) throws Exception {

        FormBody.Builder requestParams = new FormBody.Builder();
        int offset = getOffsetByPageNum(pageNo);
        if (!getSortType(3).equals("")) {
            requestParams.add("sort_by", getSortType(3));
            requestParams.add("sort_direction", getSortOrder());
        }
        requestParams.add("type", tagContainer.getTagType());
        requestParams.add("offset", String.valueOf(offset));
        requestParams.add("limit", String.valueOf(120));
        requestParams.add("thumbnail_status", String.valueOf(true));

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_TAG, "list", 1, requestParams);

        TagAlbumListVo ciResult = new Gson().fromJson(responseBody, TagAlbumListVo.class);
        return AlbumItem.Album.tagAlbumListFromVo(tagContainer,
                ciResult.getData(), getUserInputAddress());
    }

    /**
     * Lists the photos and videos that carry the tag through the photo list API filtered by
     * filter_tag. Sorting uses getSortType(4).
     */
    @Override
    public AlbumItem.Album loadTagAlbumContent(AlbumItem.TagAlbum tagContainer, int pageNo) throws IOException, JSONException, JsonSyntaxException {

        FormBody.Builder requestParams = new FormBody.Builder();
        int offset = getOffsetByPageNum(pageNo);

        if (!getSortType(4).equals("")) {
            requestParams.add("sort_by", getSortType(4));
            requestParams.add("sort_direction", getSortOrder());
        }

        requestParams.add("offset", String.valueOf(offset));
        requestParams.add("limit", String.valueOf(120));
        requestParams.add("type", "photo,video");
        requestParams.add("filter_tag", tagContainer.getId());

        String qry_addtitional = "thumb_size,photo_exif,video_quality,video_codec";

        requestParams.add("additional", qry_addtitional);

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "list", 1, requestParams);

        AlbumContentVo ciResult = new Gson().fromJson(responseBody, AlbumContentVo.class);

        return AlbumItem.Album.albumListFromVo(context, tagContainer, ciResult.getData(), getUserInputAddress());
    }

    /**
     * Internal form: isExternal is false.
     */
    @Override
    public String makeThumbUrl(ImageItem photo, int size, boolean isForceUseHttp, int preferHttpPort) {
        return makeThumbUrl(photo, size, isForceUseHttp, preferHttpPort, false);
    }

    /**
     * Builds a direct thumbnail URL that needs no POST. The scheme follows the connection unless
     * HTTP is forced. The port is preferHttpPort on HTTPS connections and the stored httpPort
     * otherwise. The session id is added as PHPSESSID. With isExternal the base comes from
     * RelayUtil.getExternalUrl instead of getRealURL. The script name is fixed as thumb.php rather
     * than looked up in mKnownAPIs.
     */
    @Override
    public String makeThumbUrl(ImageItem photo, int size, boolean isForceUseHttp, int preferHttpPort, boolean isExternal) {
        String thumbParams = photo.getThumbUrl(size);
        boolean isUseHttps = isHttps && !isForceUseHttp;
        int port = isHttps ? preferHttpPort : httpPort;
        String sURL = RelayUtil.getRealURL(getServerUrlPrefix(dsIp, port, httpsPort, isUseHttps, personalName), isHttps);
        if (isExternal) {
            sURL = RelayUtil.getExternalUrl(getServerUrlPrefix(dsIp, port, httpsPort, isUseHttps, personalName), isHttps, isForceUseHttp, preferHttpPort);
        }
        return sURL + "/photo/webapi/thumb.php?api=SYNO.PhotoStation.Thumb&method=get&version=1&" + thumbParams +
                "&PHPSESSID=" + getSessionId();
    }


    /**
     * Direct download URL for the original photo. It is built like the internal form of
     * makeThumbUrl, with the item's index-6 parameters and the download API's getphoto method.
     */
    @Override
    public String makeOriginalUrl(final ImageItem photo, boolean isForceUseHttp, int preferHttpPort) {
        String originParams = photo.getThumbUrl(6);
        boolean isUseHttps = isHttps && !isForceUseHttp;
        int port = isHttps ? preferHttpPort : httpPort;
        String sURL = RelayUtil.getRealURL(getServerUrlPrefix(dsIp, port, httpsPort, isUseHttps, personalName), isHttps);
        return sURL + "/photo/webapi/download.php?api=SYNO.PhotoStation.Download&method=getphoto&version=1&" + originParams +
                "&PHPSESSID=" + getSessionId();
    }

    /**
     * Same as makeOriginalUrl, but with the getvideo method. downloadImageToLocalAlbum uses it to
     * fetch the video file.
     */
    public String makeVideoUrl(final ImageItem photo, boolean isForceUseHttp, int preferHttpPort) {
        String videoParams = photo.getThumbUrl(6);
        boolean isUseHttps = isHttps && !isForceUseHttp;
        int port = isHttps ? preferHttpPort : httpPort;
        String sURL = RelayUtil.getRealURL(getServerUrlPrefix(dsIp, port, httpsPort, isUseHttps, personalName), isHttps);
        return sURL + "/photo/webapi/download.php?api=SYNO.PhotoStation.Download&method=getvideo&version=1&" + videoParams +
                "&PHPSESSID=" + getSessionId();
    }

    /**
     * Queues a photo or video for offline use. It picks the small, large and optional video URLs
     * and creates empty files at their destinations in the app's external files folders. It sends
     * one add_task intent per file to DownloadForegroundService, records the item in the offline
     * database and clears the cached local root album.
     */
    @Override
    public void downloadImageToLocalAlbum(ImageItem photo, String parentID, boolean downloadOriginal) {
        String thumb_small_url, thumb_large_url, thumb_video_url;
        setCookieForDownloadManager();
        // get download folders
        int mediaType = photo.getItemType() == AlbumItem.ItemType.VIDEO ? 1 : 0;
        String smallFullDirName, largeFullDirName;
        String uniqueFileName;
        OfflineAlbumHandler offlineDB = OfflineAlbumHandler.getInstance();
        String sub_thumb_folder = CacheUtils.getLocalThumbsFolderName();
        String sub_large_folder = CacheUtils.getLocalImagesFolderName();

        // Items of a real album go into a per-album subfolder named by the offline database.
        // Top-level items stay in the base folders.
        if (!StringUtils.isEmpty(parentID) && !parentID.equals("[__TopLevelAlbums__]")) {
            sub_thumb_folder = sub_thumb_folder + File.separator + offlineDB.getAlbumFolderName(parentID, getUserInputAddress());
            sub_large_folder = sub_large_folder + File.separator + offlineDB.getAlbumFolderName(parentID, getUserInputAddress());
        }

        smallFullDirName = context.getExternalFilesDir(sub_thumb_folder).toString();
        largeFullDirName = context.getExternalFilesDir(sub_large_folder).toString();

        // in db, if ParenId == TOP_ALBUM_ID, then should set to "__[root_album]__"
        parentID = (parentID != null && !"[__TopLevelAlbums__]".equals(parentID)) ? parentID : "__[root_album]__";

        //-----get full download paths-----
        if (mediaType != 0) { // is video
            // A video gets a small thumbnail from index 0, a large one from index 4 and a video
            // URL. An empty video URL returns before any folder file is created or any download is
            // queued.
            thumb_small_url = this.makeThumbUrl(photo, 0);
            thumb_large_url = this.makeThumbUrl(photo, 4);
            thumb_video_url = this.makeVideoUrl(photo, false, 0);
            if (TextUtils.isEmpty(thumb_video_url)) return;

        } else { // is photo

            ////----- get thumb URLs ------
            if (downloadOriginal && userHasDownloadOriginalPermission()) {
                // When the original is requested and the user may download originals, the index-4
                // thumbnail becomes the small image and the original becomes the large one.
                // Otherwise a photo uses indexes 0 and 4 like a video.
                thumb_small_url = this.makeThumbUrl(photo, 4);
                thumb_large_url = this.makeOriginalUrl(photo);

            } else {
                thumb_small_url = this.makeThumbUrl(photo, 0);
                thumb_large_url = this.makeThumbUrl(photo, 4);

            }
            thumb_video_url = null;
        }
        SynologyLog.d("Download Small Path = " + smallFullDirName);
        SynologyLog.d("Download Large Path = " + largeFullDirName);

        // The small and large files share this one name and differ only by folder. The video gets
        // its own name from the offline database.
        uniqueFileName = offlineDB.getFileNameByID(photo, getUserInputAddress());
        SynologyLog.d(" uniqueFileName = " + uniqueFileName);

        //---- Add these files into DownloadManager (SDK)-----
        // download small
        File smallFullFile = new File(smallFullDirName + File.separator + uniqueFileName);
        // An empty file is created first at each destination. If creating it fails, that is only
        // logged and the download is still queued.
        if (!smallFullFile.exists())
            try {
                smallFullFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        DownloadData smallDownload = new DownloadData(uniqueFileName, thumb_small_url, smallFullDirName);

        Intent downloadIntent_Small = new Intent(context, DownloadForegroundService.class);
        Bundle b_small = new Bundle();
        b_small.putString("action", "add_task");
        b_small.putParcelable("downloadData", smallDownload);
        downloadIntent_Small.putExtras(b_small);
        context.startService(downloadIntent_Small);
        // -----------end small thumb-------------

        // download large
        File largeFullFile = new File(largeFullDirName + File.separator + uniqueFileName);
        if (!largeFullFile.exists())
            try {
                largeFullFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        DownloadData largeDownload = new DownloadData(uniqueFileName, thumb_large_url, largeFullDirName);

        Intent downloadIntent_Large = new Intent(context, DownloadForegroundService.class);
        Bundle b_large = new Bundle();
        b_large.putString("action", "add_task");
        b_large.putParcelable("downloadData", largeDownload);
        downloadIntent_Large.putExtras(b_large);
        context.startService(downloadIntent_Large);


        // ---------end large thumb -------

        // download video url
        if (mediaType != 0 && !TextUtils.isEmpty(thumb_video_url)) {
            String videoFileName = offlineDB.getVideoNameByID(photo, getUserInputAddress());
            File videoFullFile = new File(largeFullDirName + File.separator + videoFileName);
            if (!videoFullFile.exists())
                try {
                    videoFullFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            // save video url's file path to video object
            ((AlbumItem.Video) photo).setVideoUrl(videoFullFile.getAbsolutePath());

            SynologyLog.d("Download file path = " + videoFullFile.getAbsolutePath());
            // put video url into downloadManager
            DownloadData videoDownload = new DownloadData(videoFileName, thumb_video_url, largeFullDirName);

            Intent downloadIntent_Video = new Intent(context, DownloadForegroundService.class);
            Bundle b_video = new Bundle();
            b_video.putString("action", "add_task");
            b_video.putParcelable("downloadData", videoDownload);
            downloadIntent_Video.putExtras(b_video);
            context.startService(downloadIntent_Video);
        }

        //---save in db--
        offlineDB.updateOfflinePhotoDB(photo, parentID, getUserInputAddress(), uniqueFileName);


        /*-----refresh the content of local root----*/
        AlbumItem.Album album = AlbumImageManager.getInstance().get("__[root_album]__");
        // The cached local root album is cleared, not updated, so whatever reads it next must
        // reload it.
        if (album != null) {
            album.clear();
        }
    }

    /**
     * Moves an album to target_album, with mode sent as the duplicate-handling value. Servers
     * whose package version is below 2700 get the target without its "album_" prefix, and a null
     * target is sent as "". Example: version 2600 and target "album_42" send sharepath "42".
     */
    @Override
    public ConnectionInfo moveAlbum(String albumID, String target_album, String mode) {

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", albumID);
        form.add("sharepath", target_album != null ? (getPkgVersion() < 2700 ? trimIDTypePrefix(target_album) : target_album) : "");
        form.add("duplicate", mode);

        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery("SYNO.PhotoStation.Album", "move", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;

    }

    /**
     * Moves a photo through the photo API's copy method with mode "move". The destination follows
     * the same null-to-"" rule and the same 2700 prefix rule as moveAlbum.
     */
    @Override
    public ConnectionInfo movePhoto(String photoID, String destinationPath, String duplicate) {
        FormBody.Builder form = new FormBody.Builder();
        form.add("id", photoID);
        if (destinationPath == null) {
            destinationPath = "";
        }
        form.add("sharepath", getPkgVersion() < 2700 ? trimIDTypePrefix(destinationPath) : destinationPath);
        form.add("mode", "move");
        form.add("duplicate", duplicate);

        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTO, "copy", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Lists tags in a window given directly as offset and limit, optionally of one type, with tag
     * info.
     */
    @Override
    public List<TagItem> loadTag(int offset, int limit, String type) throws IOException, JSONException {

        FormBody.Builder form = new FormBody.Builder();
        form.add("offset", String.valueOf(offset));
        form.add("limit", String.valueOf(limit));
        if (type != null)
            form.add("type", type);
        form.add("additional", "info");
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_TAG, "list", 1, form);

        TagContentVo ctResult = new Gson().fromJson(responseBody, TagContentVo.class);
        List<TagItem> tagList = ctResult.getData().getTags();
        return tagList;
    }

    /**
     * Fetches one tag with its count and info. The result is the reply's tag list, normally one
     * entry.
     */
    @Override
    public List<TagItem> getTagInfo(String tagId) throws IOException, JSONException {

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", tagId);
        form.add("additional", "count,info");
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_TAG, "getinfo", 1, form);

        TagContentVo ctResult = new Gson().fromJson(responseBody, TagContentVo.class);
        List<TagItem> tagList = ctResult.getData().getTags();
        return tagList;
    }

    /**
     * Creates a tag. For geo tags each location field is sent only when it is non-empty.
     */
    @Override
    public TagItem createTag(String name, String type, GeoTagInfoItem geoTagInfo) throws IOException, JSONException {
        TagItem tagItem;

        FormBody.Builder form = new FormBody.Builder();
        form.add("name", name);
        form.add("type", type);

        if (geoTagInfo != null) {
            if (!geoTagInfo.getPlaceId().isEmpty()) form.add("place_id", geoTagInfo.getPlaceId());
            if (!geoTagInfo.getReference().isEmpty()) form.add("reference", geoTagInfo.getReference());
            if (!geoTagInfo.getLat().isEmpty()) form.add("lat", geoTagInfo.getLat());
            if (!geoTagInfo.getLng().isEmpty()) form.add("lng", geoTagInfo.getLng());
            if (!geoTagInfo.getAddress().isEmpty()) form.add("address", geoTagInfo.getAddress());
        }

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_TAG, "create", 1, form);

        //create the return TagItem
        CreateTagResultVo createResult = new Gson().fromJson(responseBody, CreateTagResultVo.class);
        // The returned TagItem is built locally from the new id in the reply and the given name
        // and type, with type "tag" and thumbnail status "default". Nothing else is read back from
        // the server.
        tagItem = new TagItem();
        tagItem.setId(createResult.getData().getId());
        tagItem.setName(name);
        tagItem.setType("tag");
        tagItem.setTagType(type);
        tagItem.setThumbnailStatus("default");

        return tagItem;
    }

    /**
     * Renames a tag, sending the geo fields under the same non-empty rule as createTag, and
     * reports the result as a ConnectionInfo.
     */
    @Override
    public ConnectionInfo editTag(String tagId, String newName, GeoTagInfoItem geoTagInfo) {
        ConnectionInfo info;

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", tagId);
        form.add("name", newName);

        if (geoTagInfo != null) {
            if (!geoTagInfo.getPlaceId().isEmpty()) form.add("place_id", geoTagInfo.getPlaceId());
            if (!geoTagInfo.getReference().isEmpty()) form.add("reference", geoTagInfo.getReference());
            if (!geoTagInfo.getLat().isEmpty()) form.add("lat", geoTagInfo.getLat());
            if (!geoTagInfo.getLng().isEmpty()) form.add("lng", geoTagInfo.getLng());
            if (!geoTagInfo.getAddress().isEmpty()) form.add("address", geoTagInfo.getAddress());
        }
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_TAG, "create", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Deletes one tag by id and reports the result as a ConnectionInfo.
     */
    @Override
    public ConnectionInfo deleteTag(String id) {
        ConnectionInfo info;

        FormBody.Builder form = new FormBody.Builder();
        form.add("id", id);

        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_TAG, "delete", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Searches places near location with the radius fixed at 500 and format set to false, and
     * returns the data part of the reply.
     */
    @Override
    public PlaceContentVo.PlaceData searchPlace(String query, String location) throws IOException, JSONException {

        FormBody.Builder form = new FormBody.Builder();
        form.add("query", query);
        form.add("location", location);
        form.add("radius", "500");
        form.add("format", "false");

        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_TAG, "searchplace", 1, form);

        PlaceContentVo pResult = new Gson().fromJson(responseBody, PlaceContentVo.class);
        return pResult.getData();
    }

    /**
     * The item type doubles as the photo-tag API method name: "desc_tag" here, and "geo_tag" for
     * geo tags below.
     */
    @Override
    public ConnectionInfo applyDescTag(List<String> photoList, String tagID) {
        return applyTag("desc_tag", photoList, tagID);
    }

    @Override
    public ConnectionInfo applyGeoTag(List<String> photoList, String tagID) {
        return applyTag("geo_tag", photoList, tagID);
    }

    /**
     * Attaches tagID to every listed photo in one request, to the method named by itemType.
     */
    @Override
    protected ConnectionInfo applyTag(final String itemType, final List<String> photoList, final String tagID) {
        ConnectionInfo info;
        FormBody.Builder form = new FormBody.Builder();
        form.add("id", getItemIdListString(photoList));
        form.add("tag_id", tagID);

        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_PHOTOTAG, itemType, 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Returns an album's share links, built with the external host. The list is empty, and no
     * request is sent, when sharing is unsupported.
     */
    @Override
    public List<ShareLinkItem> getShareInfoByID(String albumId) throws IOException, JSONException {

        if (!isSupportShare()) {
            return new ArrayList<>();
        }
        FormBody.Builder form = new FormBody.Builder();
        form.add("id", albumId);
        form.add("additional", "public_share");
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "getinfo", 1, form);

        SharedAlbumInfoVo vo = new Gson().fromJson(responseBody, SharedAlbumInfoVo.class);
        List<ShareLinkItem> item = ShareLinkItem.ShareLinkItemListFromVo(vo, getExternalHost());
        return item;
    }

    /**
     * Reads one public share by its share id. It returns an empty ShareLinkItem without a request
     * when sharing is unsupported.
     */
    @Override
    public ShareLinkItem getShareInfoByShareID(String shareId) throws IOException, JSONException {
        if (!isSupportShare()) {
            return new ShareLinkItem();
        }
        FormBody.Builder form = new FormBody.Builder();
        form.add("public_share_id", shareId);
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "getinfo_public", 1, form);

        SharedAlbumContentVo vo = new Gson().fromJson(responseBody, SharedAlbumContentVo.class);
        ShareLinkItem item = ShareLinkItem.ShareLinkItemFromVo(vo, getExternalHost());
        return item;
    }

    /**
     * Creates a public share of one item and returns the new shared album id. It returns ""
     * without a request when sharing is unsupported or this user may not share publicly.
     */
    @Override
    public String createPublicSharing(String name, String id, boolean isAlbum) throws IOException, JSONException {
        String sharedAlbumId;

        if (!isSupportShare() || !isAllowPublicShare()) {
            return "";
        }
        FormBody.Builder form = new FormBody.Builder();
        form.add("name", name);
        form.add("item_id", id);
        // is_album is added only for albums, and only on servers whose shared-album API is version
        // 2 or later.
        if (isAlbum && isSupportPublicShareSingleAlbum()) {
            form.add("is_album", Boolean.toString(true));
        }
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "create", 1, form);

        CreatePsVo csResult = new Gson().fromJson(responseBody,
                CreatePsVo.class);
        sharedAlbumId = csResult.getSharedAlbumId();

        return sharedAlbumId;
    }

    /**
     * Renames a share. When sharing is unsupported it returns FAILED_CONNECTION without a request,
     * so that value does not always mean a network failure.
     */
    @Override
    public ConnectionInfo renamePublicSharing(String id, String name) {

        if (!isSupportShare()) {
            return ConnectionInfo.FAILED_CONNECTION;
        }
        FormBody.Builder form = new FormBody.Builder();
        form.add("id", id);
        form.add("name", name);
        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "edit", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Deletes a share, with the same FAILED_CONNECTION answer when sharing is unsupported.
     */
    @Override
    public ConnectionInfo deletePublicSharing(String id) {
        if (!isSupportShare()) {
            return ConnectionInfo.FAILED_CONNECTION;
        }
        FormBody.Builder form = new FormBody.Builder();
        form.add("id", id);
        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "delete", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Adds the items in item_id to share id, with the same guard and the same result mapping.
     */
    @Override
    public ConnectionInfo addShareItems(String id, String item_id) {

        if (!isSupportShare()) {
            return ConnectionInfo.FAILED_CONNECTION;
        }
        FormBody.Builder form = new FormBody.Builder();
        form.add("id", id);
        form.add("item_id", item_id);
        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "add_items", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Removes the items in item_id from share id, with the same guard and the same result mapping.
     */
    @Override
    public ConnectionInfo removeShareItems(String id, String item_id) {

        if (!isSupportShare()) {
            return ConnectionInfo.FAILED_CONNECTION;
        }
        FormBody.Builder form = new FormBody.Builder();
        form.add("id", id);
        form.add("item_id", item_id);
        ConnectionInfo info;
        try {
            String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "remove_items", 1, form);
            info = ConnectionInfo.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            info = getConnectionInfoFromException(e);
        }

        return info;
    }

    /**
     * Switches public access and sets its time window. A start or end of "0" leaves that bound out
     * of the request. Servers without sharing get the data of an empty PublicSharingDetailVo.
     */
    @Override
    public PublicSharingDetailVo.Detail editPublicSharing(String id, boolean isPublic, String startTime, String endTime)
            throws IOException, JSONException {

        if (!isSupportShare()) {
            return new PublicSharingDetailVo().getData();
        }
        FormBody.Builder form = new FormBody.Builder();
        form.add("id", id);
        form.add("is_shared", String.valueOf(isPublic));
        if (!startTime.equals("0"))
            form.add("start_time", startTime);
        if (!endTime.equals("0"))
            form.add("end_time", endTime);
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "edit_public_share", 1, form);
        PublicSharingDetailVo vo = new Gson().fromJson(responseBody, PublicSharingDetailVo.class);
        return vo.getData();
    }


    /**
     * Sent without an isSupportShare check. If the server lacks the shared-album API, getPHPPath
     * throws IOException.
     */
    @Override
    public SingleShareVo.SingleLink getSingleItemShare(String itemId)
            throws IOException, JSONException {
        FormBody.Builder form = new FormBody.Builder();
        form.add("item_id", itemId);
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "get_single_item", 1, form);
        SingleShareVo vo = new Gson().fromJson(responseBody, SingleShareVo.class);
        return vo.getData();
    }

    /**
     * Turns the share link of a single item on or off and returns the resulting link data. It has
     * no isSupportShare check, as in getSingleItemShare.
     */
    @Override
    public SingleShareVo.SingleLink setSingleItemShare(String itemId, boolean isEnable)
            throws IOException, JSONException {

        FormBody.Builder form = new FormBody.Builder();
        form.add("item_id", itemId);
        form.add("enable", String.valueOf(isEnable));
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_SHARED_ALBUM, "set_single_item", 1, form);
        SingleShareVo vo = new Gson().fromJson(responseBody, SingleShareVo.class);
        return vo.getData();
    }

    /**
     * Throws NoSuchMethodException when the cover API is missing. Otherwise it returns true once
     * the request succeeds, because failures come out as exceptions from doWebApiQuery.
     */
    @Override
    public boolean setAlbumCover(String itemId, String albumId) throws IOException, JSONException, NoSuchMethodException {
        if (!isSupportSetAlbumCover())
            throw new NoSuchMethodException("This Synology Nas does not support setting album covers");

        FormBody.Builder form = new FormBody.Builder();
        form.add("item_id", itemId);
        form.add("id", albumId);
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_COVER, "set", 1, form);

        return true;
    }


    /**
     * Uses version 2 of the cover API. If the server offers only version 1, getPHPPath throws
     * IOException with "Unsupported API version: 2".
     */
    @Override
    public boolean setSmartAlbumCover(String itemId, String albumId) throws IOException, JSONException, NoSuchMethodException {
        if (!isSupportSetAlbumCover())
            throw new NoSuchMethodException("This Synology Nas does not support setting album covers");

        FormBody.Builder form = new FormBody.Builder();
        form.add("item_id", itemId);
        form.add("id", albumId);
        String responseBody = doWebApiQuery(SYNO_PHOTOSTATION_COVER, "setsmart", 2, form);

        return true;
    }

    /**
     * Strips a leading "album_", which is 6 characters. Other ids pass through unchanged. Example:
     * "album_7" gives "7", and "photo_7" stays as it is.
     */
    private String trimIDTypePrefix(String origin_id) {
        if (origin_id.startsWith("album_")) {
            return origin_id.substring(6);
        }
        return origin_id;
    }


    /**
     * Maps the stored sort preference to the server's sort_by key for one kind of list. Callers
     * pass 0 for album lists, 1 for the smart-album list, 2 for smart-album contents, 3 for tag
     * lists, 4 for tag contents, 5 for the shared-album list and 6 for shared-album contents.
     * Common first adjusts the preference for types that cannot use it. "name" becomes filename
     * for 0, 2, 4, 5 and 6 but title for 1 and 3. An unknown preference gives "", and callers then
     * send no sort fields.
     */
    private String getSortType(int type) {
        String sort_by = "";
        String pref_type = Common.getPrefSortType(context);
        pref_type = Common.convertSortTypeIfAlbumDoesNotSupport(pref_type, type);
        switch (pref_type) {
            case "name":
                if (type == 0 || type == 6 || type == 2 || type == 4 || type == 5)
                    sort_by = "filename";
                else if (type == 3 || type == 1) {
                    sort_by = "title";
                }
                break;
            case "time":
                sort_by = "takendate";
                break;
            case "create":
                sort_by = "createdate";
                break;
            case "share_status":
                sort_by = "share_status";
                break;
            case "pref":
                sort_by = "preference";
                break;
            default:
                break;
        }
        return sort_by;
    }

    /**
     * Turns a page number that starts at 1 into an item offset, using the page size of 120 that
     * most list calls send as their limit. Page 1, or anything below it, gives 0; page 3 gives
     * 240.
     */
    public static int getOffsetByPageNum(int pageNo) {
        pageNo = pageNo <= 1 ? 1 : pageNo;
        return 120 * (pageNo - 1);
    }


    /**
     * Reverse of getPermissionIntByString: 2 gives "password", 1 gives "private", and every other
     * value, including -1, gives "public".
     */
    private static String getPermissionStringByInt(int permission) {
        String ret_str;
        switch (permission) {
            case 2:
                ret_str = "password";
                break;
            case 1:
                ret_str = "private";
                break;
            default:
                ret_str = "public";
        }
        return ret_str;
    }

    /**
     * True for this connection type; downloadVideo does the actual download.
     */
    @Override
    public boolean isSupportDownloadVideo() {
        return true;
    }

    /**
     * Returns null. EXIF fields are requested instead through the photo_exif field of the list and
     * getinfo calls.
     */
    @Override
    public AlbumItem.PhotoExifInfo loadExifInfo(ImageItem photo) throws IOException, JSONException {
        return null;
    }

    /**
     * Returns null; this connection type builds no most-recent album.
     */
    @Override
    public AlbumItem.Album loadMostRecentAlbumContent(String menuField1, int curPage) throws IOException, JSONException {
        return null;
    }
}
