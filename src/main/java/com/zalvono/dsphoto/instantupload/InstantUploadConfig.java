/*
 * Persists the instant-upload settings and state in three stores. The default shared preferences
 * hold the activation flag, the Wi-Fi and photo-only switches, the source mode, the folder sets
 * and their format version. A private preferences file named by PREF_INSTANS_UPLOAD holds the last
 * upload and taken times, the target album, the retry count and the last error text. A JSON file
 * in the app's files directory holds an UploadLoginInfo. Every member is static, so all callers
 * share the same stored values; folder sets are stored as Gson JSON strings through SetToString
 * and StringToSet. The login file's presence gates getBackupActivatedPref, and the two migrate
 * methods rewrite older stored forms in place.
 */
package com.zalvono.dsphoto.instantupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.SynoLog;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.util.DataKeyStoreHelper;
import com.zalvono.syphotobackup.item.MediaStoreSource;
import com.zalvono.syphotobackup.util.PBUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A holder of static methods with no state of its own; UploadLoginInfo is the only nested type
 * whose objects carry data.
 */
public class InstantUploadConfig {

    /**
     * Values stored under PREF_KEY_BACKUP_SOURCE_MODE. DCIM is the default when nothing is stored,
     * and updateUploadSourceList uses these values to decide which scanned folders join the backup
     * set.
     */
    public static final int VALUE_BACKUP_SOURCE_DCIM = 1;
    public static final int VALUE_BACKUP_SOURCE_ALL = 2;
    public static final int VALUE_BACKUP_SOURCE_CUSTOM = 3;

    /**
     * Returned by mapBackupConfigStringToInt for a label that matches none of the three source
     * strings; it is never used as a default when reading the mode.
     */
    public static final int VALUE_BACKUP_SOURCE_UNDEFINED = 0;

    private static final String LOG_TAG = "InstantUploadConfig";

    /**
     * The exact text is the name of the private preferences file on disk, so changing it leaves
     * the stored times, album and retry data behind in the old file.
     */
    private static final String PREF_INSTANS_UPLOAD = "instans_upload_preference";
    private static final String KEY_LAST_UPLOAD_TIME_EXTERNAL_PHOTO = "last_upload_time_external_photo";
    private static final String KEY_LAST_UPLOAD_TIME_EXTERNAL_VIDEO = "last_upload_time_external_video";

    private static final String KEY_LAST_TAKEN_TIME_EXTERNAL_PHOTO = "last_taken_time_external_photo";
    private static final String KEY_LAST_TAKEN_TIME_EXTERNAL_VIDEO = "last_taken_time_external_video";

    private static final String KEY_UPLOAD_ALBUM_NAME = "upload_album_name";
    private static final String KEY_UPLOAD_ALBUM_TITLE = "upload_album_title";
    private static final String KEY_UPLOAD_ALBUM_SHARE_PATH = "upload_album_share_path";
    private static final String KEY_UPLOAD_ALBUM_ID = "upload_album_id";
    private static final String KEY_AUTO_RETRY_COUNT = "auto_retry_count";
    private static final String KEY_LAST_BACKUP_EXCEPTION = "last_backup_exception";

    /**
     * The key strings here and below are the names under which values sit in storage; renaming one
     * makes its getter fall back to its default.
     */
    private static final String PREF_KEY_BACKUP_SOURCE_MODE = "backup_source_mode";
    private static final String PREF_KEY_BACKUP_CUSTOM_DCIM_CHECKED = "backup_custom_dcim_checked";

    private static final String PREF_KEY_BACKUP_SOURCE_SET_EXTERNAL = "backup_source_set_external";
    private static final String PREF_KEY_BACKUP_CUSTOM_SOURCE_SET_EXTERNAL = "backup_custom_source_set_external";
    private static final String PREF_KEY_BACKUP_ALL_SOURCE_SET_EXTERNAL = "backup_all_source_set_external";

    private static final String KEY_BACKUP_SOURCE_SET_VERSION = "backup_source_set_version";
    /**
     * The current layout of the stored folder sets; migrateExternalBackupFolderSet converts them
     * while the stored version is below this value.
     */
    private static final int BACKUP_SOURCE_SET_VERSION = 2;

    /**
     * Public so that other code can match these keys, for example in a listener added through
     * registerOnSharedPreferenceChangeListener.
     */
    public static final String PREF_KEY_UPLOAD_WIFI_ONLY = "upload_wifi_only";
    public static final String PREF_KEY_UPLOAD_PHOTO_ONLY = "upload_photo_only";

    private static final String KEY_IS_BACKUP_ACTIVATED = "is_backup_activated";

    public static void setBackupActivatedPref(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_IS_BACKUP_ACTIVATED, enabled).apply();
    }

    /**
     * Reconciles the stored flag with the presence of the login file. With no stored flag and a
     * login file present, it writes true and returns true. With a stored true but the file gone,
     * it overwrites the flag with false and returns false. Only when both the flag and the file
     * exist is the stored value returned as is, so each call may write to preferences.
     */
    public static boolean getBackupActivatedPref(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasLoginInfo = isLoginInfoExists(context);
        if (!pref.contains(KEY_IS_BACKUP_ACTIVATED)) {
            setBackupActivatedPref(context, hasLoginInfo);
            return hasLoginInfo;
        }
        if (!hasLoginInfo) {
            setBackupActivatedPref(context, false);
            return false;
        }
        return pref.getBoolean(KEY_IS_BACKUP_ACTIVATED, false);
    }

    public static void setUploadWifipref(Context context, boolean wifiOnly) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_UPLOAD_WIFI_ONLY, wifiOnly).apply();
    }

    public static boolean getUploadWifipref(Context context) {
        // Defaults to true, so uploads stay limited to Wi-Fi until turned off; the photo-only
        // switch below defaults to false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UPLOAD_WIFI_ONLY, true);
    }

    public static void setUploadPhotoOnlyPref(Context context, boolean photoOnly) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_UPLOAD_PHOTO_ONLY, photoOnly).apply();
    }

    public static boolean getUploadPhotoOnlyPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UPLOAD_PHOTO_ONLY, false);
    }

    /**
     * Falls back to VALUE_BACKUP_SOURCE_DCIM when the mode was never set; the setter stores any
     * int without checking its range.
     */
    public static int getBackupSourceMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_BACKUP_SOURCE_MODE, VALUE_BACKUP_SOURCE_DCIM);
    }

    public static void setBackupSourceMode(Context context, int mode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_KEY_BACKUP_SOURCE_MODE, mode).apply();
    }

    /**
     * Turns a mode into its display label from the app's string resources; for example, 3 gives
     * the backup_custom text and any value outside 1 to 3 gives the error_unknown text.
     */
    public static String mapBackupConfigIntToString(int backupConfig) {
        String backupConfigString;
        switch (backupConfig) {
            case InstantUploadConfig.VALUE_BACKUP_SOURCE_DCIM:
                backupConfigString = App.getContext().getString(R.string.backup_dcim);
                break;
            case InstantUploadConfig.VALUE_BACKUP_SOURCE_ALL:
                backupConfigString = App.getContext().getString(R.string.backup_all);
                break;
            case InstantUploadConfig.VALUE_BACKUP_SOURCE_CUSTOM:
                backupConfigString = App.getContext().getString(R.string.backup_custom);
                break;
            default:
                backupConfigString = App.getContext().getString(R.string.error_unknown);
        }
        return backupConfigString;
    }

    /**
     * The inverse of mapBackupConfigIntToString, matched against the labels of the current locale.
     * Text that equals none of them, including a label from another locale, yields
     * VALUE_BACKUP_SOURCE_UNDEFINED. A null argument throws, since equals is called on it.
     */
    public static int mapBackupConfigStringToInt(String backupConfig) {
        if(backupConfig.equals(App.getContext().getString(R.string.backup_dcim))) {
            return InstantUploadConfig.VALUE_BACKUP_SOURCE_DCIM;
        } else if(backupConfig.equals(App.getContext().getString(R.string.backup_all))) {
            return InstantUploadConfig.VALUE_BACKUP_SOURCE_ALL;
        } else if(backupConfig.equals(App.getContext().getString(R.string.backup_custom))){
            return InstantUploadConfig.VALUE_BACKUP_SOURCE_CUSTOM;
        } else {
            return VALUE_BACKUP_SOURCE_UNDEFINED;
        }
    }

    /**
     * The working set of folders to back up; updateUploadSourceList adds to it and
     * migrateExternalBackupFolderSet rewrites it.
     */
    public static Set<String> getBackupFolderSetExternal() {
        return getBackupFolderSet(PREF_KEY_BACKUP_SOURCE_SET_EXTERNAL);
    }

    public static void setBackupFolderSetExternal(Set<String> srcFolders) {
        setBackupFolderSet(PREF_KEY_BACKUP_SOURCE_SET_EXTERNAL, srcFolders);
    }

    /**
     * A separately stored set, which neither updateUploadSourceList nor the migration reads or
     * changes.
     */
    public static Set<String> getAllExternalSourceSet() {
        return getBackupFolderSet(PREF_KEY_BACKUP_ALL_SOURCE_SET_EXTERNAL);
    }

    public static void setAllExternalSourceSet(HashSet<String> upLoadFolderList) {
        setBackupFolderSet(PREF_KEY_BACKUP_ALL_SOURCE_SET_EXTERNAL, upLoadFolderList);
    }

    /**
     * The folders chosen for custom mode, kept apart from the working set; the migration rewrites
     * this set together with the working set.
     */
    public static Set<String> getBackupCustomFolderSetExternal() {
        return getBackupFolderSet(PREF_KEY_BACKUP_CUSTOM_SOURCE_SET_EXTERNAL);
    }

    public static void setBackupCustomFolderSetExternal(Set<String> srcFolders) {
        setBackupFolderSet(PREF_KEY_BACKUP_CUSTOM_SOURCE_SET_EXTERNAL, srcFolders);
    }

    /**
     * Whether DCIM folders count in custom mode. updateUploadSourceList reads it, and false skips
     * every DCIM path while the mode is custom.
     */
    public static boolean getBackupCustomDCIMChecked() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean(PREF_KEY_BACKUP_CUSTOM_DCIM_CHECKED, false);
    }

    public static void setBackupCustomDCIMChecked(boolean dcimchecked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        editor.putBoolean(PREF_KEY_BACKUP_CUSTOM_DCIM_CHECKED, dcimchecked).apply();
    }

    /**
     * A null string, as returned when the key was never written, gives a new empty HashSet.
     * Otherwise Gson parses the JSON array, so ["a","b"] yields a set of those two paths.
     */
    public static Set<String> StringToSet(String stringData) {
        Set<String> set;
        if (stringData == null) {
            set = new HashSet<>();
            return set;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic Set<String> type at runtime, which
        // Gson needs to build a set of strings.
        Type type = new TypeToken<Set<String>>() {}.getType();
        return gson.fromJson(stringData, type);
    }

    /**
     * Produces a JSON array of the paths; for example, a set holding only "/x" becomes ["/x"],
     * with elements in the set's iteration order.
     */
    public static String SetToString(Set<String> setData) {
        Gson gson = new Gson();
        Type type = new TypeToken<Set<String>>() {}.getType();
        return gson.toJson(setData, type);
    }

    /**
     * Reads through App.getContext(), so the application context must be available before any
     * folder-set call.
     */
    private static Set<String> getBackupFolderSet(String prefKey) {
        String stringData = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString(prefKey, null);
        return StringToSet(stringData);
    }

    /**
     * Overwrites the whole stored set each time, so a caller that adds one path must read the full
     * set, change it and write it back.
     */
    private static void setBackupFolderSet(String prefKey, Set<String> srcFolders) {
        String folderString = SetToString(srcFolders);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        editor.putString(prefKey, folderString).apply();
    }

    /**
     * Returns 0 when no time has been stored. These four getters, setUploadAlbum and
     * getUploadAlbumName are synchronized on the class, so calls among them run one at a time.
     */
    public static synchronized long getLastUploadTimeExternalPhoto(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        long lastUploadTimeExternalPhoto = sharedPreference.getLong(KEY_LAST_UPLOAD_TIME_EXTERNAL_PHOTO, 0L);
        SynoLog.d(LOG_TAG, "getLastUploadTimeExternalPhoto : " + lastUploadTimeExternalPhoto);
        return lastUploadTimeExternalPhoto;
    }

    public static synchronized long getLastUploadTimeExternalVideo(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        long lastUploadTimeExternalVideo = sharedPreference.getLong(KEY_LAST_UPLOAD_TIME_EXTERNAL_VIDEO, 0L);
        SynoLog.d(LOG_TAG, "getLastUploadTimeExternalVideo : " + lastUploadTimeExternalVideo);
        return lastUploadTimeExternalVideo;
    }

    public static synchronized long getLastTakenTimeExternalPhoto(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        long lastTakenTimeExternalPhoto = sharedPreference.getLong(KEY_LAST_TAKEN_TIME_EXTERNAL_PHOTO, 0L);
        SynoLog.d(LOG_TAG, "getLastTakenTimeExternalPhoto : " + lastTakenTimeExternalPhoto);
        return lastTakenTimeExternalPhoto;
    }

    public static synchronized long getLastTakenTimeExternalVideo(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        long lastTakenTimeExternalVideo = sharedPreference.getLong(KEY_LAST_TAKEN_TIME_EXTERNAL_VIDEO, 0L);
        SynoLog.d(LOG_TAG, "getLastTakenTimeExternalVideo : " + lastTakenTimeExternalVideo);
        return lastTakenTimeExternalVideo;
    }

    /**
     * Writes all four album values through one editor and a single apply, so the in-memory
     * preferences show the new album as a whole rather than a mix of old and new fields.
     */
    public static synchronized void setUploadAlbum(String uploadAlbumName, String uploadAlbumTitle, String uploadAlbumSharePath, String uploadAlbumId) {
        SynoLog.d(LOG_TAG, "setUploadAlbumName : " + uploadAlbumName);
        SynoLog.d(LOG_TAG, "setUploadAlbumTitle : " + uploadAlbumTitle);
        SynoLog.d(LOG_TAG, "setUploadAlbumSharePath : " + uploadAlbumSharePath);
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(KEY_UPLOAD_ALBUM_NAME, uploadAlbumName);
        editor.putString(KEY_UPLOAD_ALBUM_TITLE, uploadAlbumTitle);
        editor.putString(KEY_UPLOAD_ALBUM_SHARE_PATH, uploadAlbumSharePath);
        editor.putString(KEY_UPLOAD_ALBUM_ID, uploadAlbumId);
        editor.apply();
    }

    /**
     * Reads the value twice, once for the log and once for the return; both give "" when no album
     * was set.
     */
    public static synchronized String getUploadAlbumName() {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        SynoLog.d(LOG_TAG, "getUploadAlbumName : " + sharedPreference.getString(KEY_UPLOAD_ALBUM_NAME, ""));
        return sharedPreference.getString(KEY_UPLOAD_ALBUM_NAME, "");
    }

    public static String getUploadAlbumTitle() {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        SynoLog.d(LOG_TAG, "getUploadAlbumTitle : " + sharedPreference.getString(KEY_UPLOAD_ALBUM_TITLE, ""));
        return sharedPreference.getString(KEY_UPLOAD_ALBUM_TITLE, "");
    }

    /**
     * With no stored share path and an album named "Phone", returns "Phone"; with neither stored,
     * returns "".
     */
    public static String getUploadAlbumSharePath() {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        SynoLog.d(LOG_TAG, "getUploadAlbumSharePath : " + sharedPreference.getString(KEY_UPLOAD_ALBUM_SHARE_PATH, ""));
        String sharePath = sharedPreference.getString(KEY_UPLOAD_ALBUM_SHARE_PATH, "");

        if (sharePath.equals("")) {
            // No share path stored: fall back to the album name.
            sharePath = getUploadAlbumName();
        }

        return sharePath;
    }

    /**
     * Changes only the id and leaves name, title and share path as setUploadAlbum last wrote them.
     */
    public static void setUploadAlbumId(String uploadAlbumId) {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(KEY_UPLOAD_ALBUM_ID, uploadAlbumId).apply();
    }

    public static String getUploadAlbumId() {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        SynoLog.d(LOG_TAG, "getUploadAlbumId : " + sharedPreference.getString(KEY_UPLOAD_ALBUM_ID, ""));
        return sharedPreference.getString(KEY_UPLOAD_ALBUM_ID, "");
    }

    /* Used to monitor auto retry count */
    public static int getAutoRetryCount()
    {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        return sharedPreference.getInt(KEY_AUTO_RETRY_COUNT, 0);
    }

    /**
     * Stores the given value as is; a caller that counts retries reads the count with
     * getAutoRetryCount and writes the new value back itself.
     */
    public static void setAutoRetryCount(int count)
    {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putInt(KEY_AUTO_RETRY_COUNT, count).apply();
    }

    public static void setLastBackupException(String exception)
    {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(KEY_LAST_BACKUP_EXCEPTION, exception).apply();
     }

    /**
     * Never null, because the default is ""; an empty result means no error is recorded, the state
     * clearLastBackupException restores by removing the key.
     */
    @Nonnull
    public static String getLastBackupException()
    {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        return sharedPreference.getString(KEY_LAST_BACKUP_EXCEPTION, "");
    }

    public static void clearLastBackupException()
    {
        SharedPreferences sharedPreference = App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE);
        sharedPreference.edit().remove(KEY_LAST_BACKUP_EXCEPTION).apply();
    }

    /**
     * Attaches the same listener to both preference stores, so it fires for keys in the default
     * preferences and in the private upload file alike. Android holds these listeners weakly, so
     * the caller must keep its own reference. Pair this with
     * unregisterOnSharedPreferenceChangeListener to detach from both stores.
     */
    public static void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).registerOnSharedPreferenceChangeListener(listener);
        App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).unregisterOnSharedPreferenceChangeListener(listener);
        App.getContext().getSharedPreferences(PREF_INSTANS_UPLOAD, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Server login data that saveLoginInfo writes to INFO_FILE and getLoginInfo reads back through
     * Gson, which uses the field names as JSON keys. Renaming a field makes older files load with
     * that field left null, zero or false.
     */
    public static class UploadLoginInfo {
        private String address;
        private String account;
        private String password;
        private String ip;
        private String personal;
        private int port;
        private boolean useHttps;
        private boolean isAdmin;
        private int packageVersion;

        /**
         * Passes the password through DataKeyStoreHelper.encodeData before keeping it. ip starts
         * as the address and port as 0 until setIpPort replaces them. Gson does not call this
         * constructor when loading, so a loaded object keeps the password text exactly as saved.
         */
        public UploadLoginInfo(String newAddress, String newAccount, String newPassword, boolean newUseHttps) {
            address = newAddress;
            account = newAccount;
            password = DataKeyStoreHelper.encodeData(newPassword);
            useHttps = newUseHttps;
            ip = address;
            port = 0;
            personal = "";
            isAdmin = false;
            packageVersion = 0;
        }

        /**
         * Logs every field except the password.
         */
        public void LogInfo() {
            SynoLog.d("UploadLoginInfo", "address = " + address);
            SynoLog.d("UploadLoginInfo", "account = " + account);
            SynoLog.d("UploadLoginInfo", "useHttps = " + useHttps);
            SynoLog.d("UploadLoginInfo", "ip = " + ip);
            SynoLog.d("UploadLoginInfo", "port = " + port);
            SynoLog.d("UploadLoginInfo", "personal = " + personal);
            SynoLog.d("UploadLoginInfo", "isAdmin = " + isAdmin);
            SynoLog.d("UploadLoginInfo", "packageVersion = " + packageVersion);
        }

        public void setPersonalName(String personalName)
        {
            personal = personalName;
        }

        public void setIpPort(String IPserver, int PORTserver)
        {
            ip = IPserver;
            port = PORTserver;
        }

        public void setIsAdmin(boolean isAdminOrNot)
        {
            isAdmin = isAdminOrNot;
        }

        public void setPackageVer(int packageVer)
        {
            packageVersion = packageVer;
        }

        public String getAddress() {
            return address;
        }

        public String getAccount() {
            return account;
        }

        /**
         * Decodes on each call, while the field keeps the form that is written to the file.
         */
        public String getPassword() {
            return DataKeyStoreHelper.decodeData(password);
        }

        public String getIp() {
            return ip;
        }

        public String getPersonalName()
        {
            return personal;
        }

        public int getPort()
        {
            return  port;
        }

        public boolean getHttpsPref() {
            return useHttps;
        }

        public boolean isAdmin()
        {
            return isAdmin;
        }

        public int getPackageVer()
        {
            return packageVersion;
        }
    }
    /**
     * The file name inside the app's files directory; saveLoginInfo, cleanLoginInfo, getLoginInfo
     * and isLoginInfoExists each build the same path from it.
     */
    private static final String INFO_FILE = "info.file";
    /**
     * Replaces the file: deletes any old one, creates a new one, writes the object as JSON and
     * returns true. An IOException returns false after the old file has already been deleted. A
     * null argument deletes the file and returns false, after which getBackupActivatedPref reports
     * false.
     */
    public static boolean saveLoginInfo(UploadLoginInfo info)
    {
        if (info != null) {
            info.LogInfo();

            File file = new File(App.getContext().getFilesDir().getAbsolutePath() + "/" + INFO_FILE);
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                // Writes with the platform default charset, the same one the InputStreamReader in
                // getLoginInfo uses.
                FileWriter mFileWriter = new FileWriter(file.getAbsoluteFile());

                Gson gson = new Gson();
                gson.toJson(info, UploadLoginInfo.class, mFileWriter);

                mFileWriter.flush();
                mFileWriter.close();
            }catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            SynoLog.d(LOG_TAG, "setLoginInfo = null");
            cleanLoginInfo();
            return false;
        }
        return true;
    }

    public static void cleanLoginInfo()
    {
        File file = new File(App.getContext().getFilesDir().getAbsolutePath() + "/" + INFO_FILE);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null when the file is missing or cannot be read or parsed; the finally block closes
     * the stream whenever it was opened.
     */
    public static UploadLoginInfo getLoginInfo(Context context)
    {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + INFO_FILE);
        if (!file.exists()) {
            return null;
        }
        FileInputStream mFileInputStream = null;
        try {
            mFileInputStream = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(mFileInputStream);
            Gson gson = new Gson();
            return gson.fromJson(reader, UploadLoginInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (mFileInputStream != null) {
                try {
                    mFileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks only that the file exists, not that it parses, and getBackupActivatedPref relies on
     * this check.
     */
    public static boolean isLoginInfoExists(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + INFO_FILE);
        return file.exists();
    }

    // Encodes a stored password that is not encoded yet
    public static void migrateLoginInfo(Context context)
    {
        // Treats the stored password as plain when decoding it gives back the same text; the
        // password is then encoded and the file is saved again. A missing or unreadable file makes
        // getLoginInfo return null, so the step is skipped.
        UploadLoginInfo loginInfo = getLoginInfo(context);
        if (loginInfo != null && loginInfo.password.equals(loginInfo.getPassword())) {
            //password not encoded
            loginInfo.password = DataKeyStoreHelper.encodeData(loginInfo.password);
            saveLoginInfo(loginInfo);
        }
    }

    /**
     * Scans the external folders known to the media store and only adds to the working set; it
     * never removes a path. DCIM paths are added unless the mode is custom with the DCIM box
     * unchecked, and other paths are added only in all mode. For example, in DCIM mode with a
     * scanned DCIM folder and a downloads folder, only the DCIM path is added.
     */
    public static void updateUploadSourceList(Context context, MediaStoreSource mediaStoreSource) {
        Set<String> srcFolders = getBackupFolderSetExternal();
        for (String path : PBUtils.listAllExternalFolders(App.getContext(), mediaStoreSource)) {
            if (PBUtils.isDCIMPath(path)) {
                if (getBackupSourceMode(context) == InstantUploadConfig.VALUE_BACKUP_SOURCE_CUSTOM && !getBackupCustomDCIMChecked()) {
                    continue;
                }
                srcFolders.add(path);
            } else {
                if (getBackupSourceMode(context) == InstantUploadConfig.VALUE_BACKUP_SOURCE_ALL) {
                    srcFolders.add(path);
                }
            }
        }
        // Writes the whole set back, because changing the set read from storage does not persist
        // anything by itself.
        setBackupFolderSetExternal(srcFolders);
    }

    /**
     * The stored version defaults to 1, so an install that never wrote one is migrated. The
     * working set and the custom set are both rewritten through getCustomizedSourceSet. The
     * version is written last, so both sets are converted before the step is marked done; the
     * all-source set is left as it is.
     */
    public static void migrateExternalBackupFolderSet() {
        if (getBackupSourceSetVersion() < BACKUP_SOURCE_SET_VERSION) {
            Set<String> srcFolders = getBackupFolderSetExternal();
            setBackupFolderSetExternal(getCustomizedSourceSet(srcFolders));
            srcFolders = getBackupCustomFolderSetExternal();
            setBackupCustomFolderSetExternal(getCustomizedSourceSet(srcFolders));
            setBackupSourceSetVersion(BACKUP_SOURCE_SET_VERSION);
        }
    }

    /**
     * Appends "/" to each path before passing it to IUUtilities.getMigratedCustomizedPath, and
     * keeps only non-null results. For example, "/a/b" is looked up as "/a/b/", and a path with no
     * mapping drops out of the set. An empty input gives an empty set.
     */
    private static Set<String> getCustomizedSourceSet(Set<String> srcSet) {
        Set<String> srcSet2 = new HashSet<>();
        for (String path : srcSet) {
            path += "/";
            String customizedPath = IUUtilities.getMigratedCustomizedPath(path);
            if (customizedPath != null) {
                srcSet2.add(customizedPath);
            }
        }
        return srcSet2;
    }

    /**
     * The default of 1 marks the stored sets as the older layout when no version was saved.
     */
    public static int getBackupSourceSetVersion() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt(KEY_BACKUP_SOURCE_SET_VERSION, 1);
    }

    public static void setBackupSourceSetVersion(int version) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        pref.edit().putInt(KEY_BACKUP_SOURCE_SET_VERSION, version).apply();
    }
}
