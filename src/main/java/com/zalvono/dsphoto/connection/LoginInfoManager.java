/*
 * Holds the server address and the account's permission flags for the current login, and keeps
 * them across restarts. restoreData reads private SharedPreferences under PREF_NAME and two
 * Java-serialized files in the app's "webapi" directory. storeData writes the same keys and files
 * back. The server URL is always rebuilt through setHttpUrl from host, personal name, scheme and
 * port. The known-API map starts from the constructor argument, can grow through addKnownAPI, and
 * is replaced whole when restoreData reads its file. storeData, getPrefix and isHttps all
 * dereference httpUrl, so setHttpUrl or restoreData must run first.
 */
package com.zalvono.dsphoto.connection;

import com.zalvono.dsphoto.net.API;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvono.Util;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.connection.daos.PhotoStationInfoVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;

class LoginInfoManager {
    private static final String PREF_NAME = "cm_pref";
    /**
     * These three values form a tri-state. -1 means the flag was never reported, which a boolean
     * could not express.
     */
    private static final int IS_ALLOW_DOWNLOAD_NOT_EXIST = -1;
    private static final int IS_ALLOW_DOWNLOAD_FALSE = 0;
    private static final int IS_ALLOW_DOWNLOAD_TRUE = 1;

    /**
     * This default applies only when setShowDetail receives null. restoreData uses false when no
     * value is stored.
     */
    private static final boolean IS_SHOW_DETAIL_DEFAULT = true;


    private HttpUrl httpUrl;
    private String externalHost;
    private String account;
    private boolean isAdmin;
    private boolean rootUploadable;
    private boolean allowPublicShare;
    private boolean isAllowOriginal;
    private boolean isSearchEnabled;
    private int packageVersion;
    private PhotoStationInfoVo.VirtualTagInfo tagInfo;
    private boolean isAllowSocialShare;
    private boolean isAllowSocialUpload;
    private boolean isAllowSocialUploadGuest;
    private boolean isAllowDownloadAlbum;
    private boolean isSupportLargeFile;
    private boolean isHideGpsFromUser;
    private boolean isAllowComment;
    /**
     * This field holds one of the IS_ALLOW_DOWNLOAD_* values, not a boolean.
     */
    private int isAuthAllowDownload;
    private Map<String, API> mKnownAPIs = new HashMap<>();
    private boolean isShowDetail;


    boolean isShowDetail() {
        return isShowDetail;
    }


    void setAllowComment(boolean isAllowComment) {
        this.isAllowComment = isAllowComment;
    }



    void setIsAuthAllowDownload(Boolean isAuthAllowDownload) {
        // The mapping is null -> -1, TRUE -> 1 and FALSE -> 0.
        this.isAuthAllowDownload = isAuthAllowDownload == null ? IS_ALLOW_DOWNLOAD_NOT_EXIST : isAuthAllowDownload ? IS_ALLOW_DOWNLOAD_TRUE : IS_ALLOW_DOWNLOAD_FALSE;
    }

    void setHideGpsFromUser(boolean hideGpsFromUser) {
        this.isHideGpsFromUser = hideGpsFromUser;
    }

    void setSupportLargeFile(boolean supportLargeFile) {
        isSupportLargeFile = supportLargeFile;
    }

    void setAllowDownloadAlbum(boolean isAllowDownloadAlbum) {
        this.isAllowDownloadAlbum = isAllowDownloadAlbum;
    }

    void setAllowSocialUploadGuest(boolean isAllowSocialUploadGuest) {
        this.isAllowSocialUploadGuest = isAllowSocialUploadGuest;
    }

    void setAllowSocialUpload(boolean isAllowSocialUpload) {
        this.isAllowSocialUpload = isAllowSocialUpload;
    }

    void setAllowSocialShare(boolean isAllowSocialShare) {
        this.isAllowSocialShare = isAllowSocialShare;
    }

    Map<String, API> getKnownAPIs() {
        // This is a read-only view of the current map. restoreData swaps in a new map object, so a
        // view taken before a restore keeps showing the old entries.
        return Collections.unmodifiableMap(mKnownAPIs);
    }

    LoginInfoManager(Map<String, API> knownAPIs) {
        // The entries are copied into this object's own HashMap. A null map would make putAll
        // throw NullPointerException.
        this.addKnownAPI(knownAPIs);
    }

    void addKnownAPI(Map<String, API> knownAPIs) {
        // An entry whose key already exists replaces the earlier API for that name.
        mKnownAPIs.putAll(knownAPIs);
    }

    void restoreData() {
        Context context = App.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // With nothing stored, the address is rebuilt from an empty host, no personal name, plain
        // http and port 80.
        setHttpUrl(sharedPreferences.getString("user_input_address", ""),
                sharedPreferences.getString("personal_name", null),
                sharedPreferences.getBoolean("is_https", false),
                sharedPreferences.getInt("port", 80));
        account = sharedPreferences.getString("account", "");
        isAdmin = sharedPreferences.getBoolean("is_admin", false);
        rootUploadable = sharedPreferences.getBoolean("is_root_uploadable", false);
        allowPublicShare = sharedPreferences.getBoolean("is_allow_public_share", false);
        isAllowOriginal = sharedPreferences.getBoolean("is_allow_orig", false);
        isSearchEnabled = sharedPreferences.getBoolean("is_search_enable", false);
        packageVersion = sharedPreferences.getInt("pkg_version", 0);
        externalHost = sharedPreferences.getString("external_host_quickconnect", "");
        isAllowSocialShare = sharedPreferences.getBoolean("is_allow_social_share", false);
        isAllowSocialUpload = sharedPreferences.getBoolean("is_allow_social_upload", false);
        isAllowSocialUploadGuest = sharedPreferences.getBoolean("is_allow_social_upload_guest", false);
        isAllowDownloadAlbum = sharedPreferences.getBoolean("is_allow_download_album", false);
        isSupportLargeFile = sharedPreferences.getBoolean("support_large_file", false);
        isHideGpsFromUser = sharedPreferences.getBoolean("hide_gps_from_normal_user", false);
        isAllowComment = sharedPreferences.getBoolean("is_allow_comment", false);
        // If no value was stored, the default is the "not reported" state, -1.
        isAuthAllowDownload = sharedPreferences.getInt("is_allow_download", IS_ALLOW_DOWNLOAD_NOT_EXIST);
        isShowDetail = sharedPreferences.getBoolean("is_show_detail", false);
        File knownApisFile = new File(context.getDir("webapi", Context.MODE_PRIVATE), "know_apis");
        File tagInfoFile = new File(context.getDir("webapi", Context.MODE_PRIVATE), "tag_info");
        ObjectInputStream ois = null;
        try {
            // The known-API file is read before the tag file. If the first read fails, for example
            // because the file does not exist yet, the catch skips the second read too. mKnownAPIs
            // then stays as the constructor left it, and tagInfo stays unchanged.
            ois = new ObjectInputStream(new FileInputStream(knownApisFile));
            // This replaces the whole map, so entries added by the constructor or addKnownAPI are
            // dropped when the file reads successfully.
            mKnownAPIs = (HashMap<String, API>) ois.readObject();
            ois.close();
            ois = new ObjectInputStream(new FileInputStream(tagInfoFile));
            tagInfo = (PhotoStationInfoVo.VirtualTagInfo) ois.readObject();
            ois.close();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        } finally {
            // This covers the case where an exception left a stream open before its close() call.
            Util.closeStream(ois);
        }
    }

    void storeData() {
        // The preference writes use apply(), so they are queued to disk asynchronously rather than
        // finishing before this method returns.
        App.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_input_address", httpUrl.host())
                .putString("personal_name", httpUrl.encodedPath().replace("/~", ""))
                .putInt("port", httpUrl.port())
                .putBoolean("is_https", httpUrl.isHttps())
                .putString("account", account)
                .putBoolean("is_admin", isAdmin)
                .putBoolean("is_root_uploadable", rootUploadable)
                .putBoolean("is_allow_public_share", allowPublicShare)
                .putBoolean("is_allow_orig", isAllowOriginal)
                .putBoolean("is_search_enable", isSearchEnabled)
                .putInt("pkg_version", packageVersion)
                .putString("external_host_quickconnect", externalHost)
                .putBoolean("is_allow_social_share", isAllowSocialShare)
                .putBoolean("is_allow_social_upload", isAllowSocialUpload)
                .putBoolean("is_allow_social_upload_guest", isAllowSocialUploadGuest)
                .putBoolean("is_allow_download_album", isAllowDownloadAlbum)
                .putBoolean("support_large_file", isSupportLargeFile)
                .putBoolean("hide_gps_from_normal_user", isHideGpsFromUser)
                .putBoolean("is_allow_comment", isAllowComment)
                .putInt("is_allow_download", isAuthAllowDownload)
                .putBoolean("is_show_detail", isShowDetail)
                .apply();


        File knownApisFile = new File(App.getContext().getDir("webapi", Context.MODE_PRIVATE), "know_apis");
        File tagInfoFile = new File(App.getContext().getDir("webapi", Context.MODE_PRIVATE), "tag_info");
        ObjectOutputStream oos = null;
        try {
            // The same order and the same failure rule as restoreData apply here. If writing the
            // API map throws, the tag info is not written. Non-serializable contents show up as
            // NotSerializableException, which this catch handles.
            oos = new ObjectOutputStream(new FileOutputStream(knownApisFile));
            oos.writeObject(mKnownAPIs);
            oos.flush();
            oos.close();
            oos = new ObjectOutputStream(new FileOutputStream(tagInfoFile));
            oos.writeObject(tagInfo);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.closeStream(oos);
        }
    }

    void setHttpUrl(String host, String personalname, boolean https, int port) {
        String escapedPersonalname = null;
        if (!StringUtils.isEmpty(personalname)) {
            try {
                // URLEncoder turns a space into "+", which is not a space in a URL path. Example:
                // "my photos" becomes "my+photos" and then "my%20photos". A literal "+" in the
                // name was already encoded as "%2B", so the replace does not touch it.
                escapedPersonalname = URLEncoder.encode(personalname, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException err) {
                escapedPersonalname = personalname.replace("+", "%20");
            }
        }
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .host(host)
                .scheme(https ? "https" : "http")
                .port(port);
        if (!StringUtils.isEmpty(personalname)) {
            // Example: the name "my photos" gives the path "/~my%20photos/". With no personal
            // name, the builder keeps its default root path.
            builder.encodedPath("/~" + escapedPersonalname + "/");
        }
        httpUrl = builder.build();
    }

    String getAccount() {
        return account;
    }

    String getPrefix() {
        return httpUrl.uri().toString();
    }

    boolean isHttps() {
        return httpUrl.isHttps();
    }

    PhotoStationInfoVo.VirtualTagInfo getTagInfo() {
        return tagInfo;
    }

    void setAccount(String account) {
        this.account = account;
    }

    void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    void setRootUploadable(boolean rootUploadable) {
        this.rootUploadable = rootUploadable;
    }

    void setAllowPublicShare(boolean allowPublicShare) {
        this.allowPublicShare = allowPublicShare;
    }

    void setAllowOriginal(boolean allowOriginal) {
        isAllowOriginal = allowOriginal;
    }

    void setSearchEnabled(boolean searchEnabled) {
        isSearchEnabled = searchEnabled;
    }

    void setPackageVersion(int packageVersion) {
        this.packageVersion = packageVersion;
    }

    void setTagInfo(PhotoStationInfoVo.VirtualTagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    void setExternalHost(String externalHost) {
        this.externalHost = externalHost;
    }

    void setShowDetail(Boolean isShowDetail) {
        // A null value from the server means the flag was absent, and that absence turns into
        // true.
        this.isShowDetail = isShowDetail == null ? IS_SHOW_DETAIL_DEFAULT : isShowDetail;
    }
}
