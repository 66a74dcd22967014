/*
 * Builds the row list that the instant upload screen shows, and keeps the history of finished
 * uploads behind it. getDisplayJobList puts one flat list together: a header, up to 50 pending
 * jobs from PBTaskManager, a second header, and the saved history newest first. The history is
 * held in memory oldest first, in a LinkedList that also serves as its own lock, and is saved as
 * JSON in the default SharedPreferences under "key_recent_uploads". hasDoneUpload appends to it
 * and cleanRecentUploadList empties it. Before the first read, the constructor converts two older
 * stored forms into this one: a line-based cache file and JSON with integer result codes.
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
import com.zalvono.syphotobackup.core.BackupResult;
import com.zalvono.syphotobackup.core.PBTaskManager;
import com.zalvono.syphotobackup.db.BackupQueueTable;
import com.zalvono.syphotobackup.item.MediaStoreSource;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Class manages tasks of instant upload.
 */
public class IUTaskManager {
    private static final String LOG_TAG = IUTaskManager.class.getSimpleName();
    private static final String RECENT_FILE = "recent_upload";
    private static final int RECENT_CACHE_MAX = 50;
    /**
     * Equals the number of TASK_TYPE constants, five.
     */
    public static int MAX_TASK_TYPE_COUNT = 5;
    /**
     * Created lazily on the first getInstance call, which is also when the migration and the first
     * read of the stored history run.
     */
    private static IUTaskManager instance = null;
    private final IURecentTaskThumbHelper iuRecentTaskThumbHelper;
    /**
     * In-memory history with the oldest entry at the head and the newest at the tail; each add
     * drops the head once the size passes 50. hasDoneUpload, cleanRecentUploadList and
     * saveRecentUploadList touch it only inside synchronized (jRecentUpload).
     */
    private final LinkedList<RecentUploadTask> jRecentUpload;

    private IUTaskManager() {
        // Must run before the read below: it fills "key_recent_uploads" from the old cache file
        // when the key is missing, so the first read already sees the migrated history.
        upgradeRecentUploadIfNeeded();
        jRecentUpload = getRecentUploadList();
        iuRecentTaskThumbHelper = new IURecentTaskThumbHelper();
    }

    /**
     * Get instance of singleton.
     * @return instance
     */
    public static synchronized IUTaskManager getInstance() {
        // getInstance is synchronized, so two threads racing here cannot build two instances.
        if (instance == null) {
            SynoLog.d(LOG_TAG, "instance == null");
            instance = new IUTaskManager();
        }
        return instance;
    }

    /**
     * get the whole list for display
     */
    public List<InstantUploadTask> getDisplayJobList(Context context) {
        // The pending queue is copied into a new ArrayList before streaming, only its first 50
        // jobs become rows, and each row's path is the job's path followed by its file name. With
        // 3 pending jobs and 2 history entries the list has 1 + 3 + 1 + 2 = 7 rows.
        List<InstantUploadTask> List = new ArrayList<>();

        // add Uploading Header
        List.add(InstantUploadTask.getUploadingHeader(context));

        // add on-going tasks
        List.addAll(new ArrayList<>(PBTaskManager.getRemainJobQueue())
            .stream()
            .limit(RECENT_CACHE_MAX)
            .map(libItem -> new InstantUploadTask(libItem.getPath() + libItem.getFileName(),
                    libItem.getSource(),
                    libItem.getDbId(),
                    TASK_TYPE.TASK_UPLOADING))
            .collect(Collectors.toList()));

        // add Recently Uploaded Header
        List.add(InstantUploadTask.getRecentlyUploadedHeader(context));

        // add recent uploaded tasks
        List.addAll(getRecentUploadTasks());

        return List;
    }

    /**
     * record a finished upload in the recent uploaded list
     */
    public void hasDoneUpload(InstantUploadTask task, BackupResult backupResult) {
        // keep at most 50 tasks in recent uploaded list
        iuRecentTaskThumbHelper.saveThumb(App.getContext(), task);
        // Only the path and the result are kept; the task's source and dbId are dropped, which is
        // why history rows are rebuilt with EXTERNAL_IMAGE and -1.
        final String path = task.getPath();

        synchronized (jRecentUpload) {
            jRecentUpload.add(new RecentUploadTask(backupResult, path));
            if (jRecentUpload.size() > RECENT_CACHE_MAX) {
                // poll removes the head, the oldest entry: with 50 stored, the 51st add makes the
                // size 51 and the oldest is dropped, leaving 50.
                jRecentUpload.poll();
            }
        }

        // Saving takes the lock again in a separate block, so another add may land between the two
        // blocks; the save then writes both entries.
        saveRecentUploadList();
    }

    /**
     * Clear the recent uploaded list, its saved copy and its thumbnails.
     */
    public void cleanRecentUploadList() {
        synchronized (jRecentUpload) {
            jRecentUpload.clear();
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            List<RecentUploadTask> list = new ArrayList<>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<RecentUploadTask>>(){}.getType();
            // Writes an empty JSON list instead of removing the key, because a missing key would
            // make the next construction rerun the cache-file migration in
            // upgradeRecentUploadIfNeeded.
            sp.edit().putString("key_recent_uploads", gson.toJson(list, type)).apply();
        }

        // Thumbnails are deleted after the lock is released.
        iuRecentTaskThumbHelper.deleteAllThumbs(App.getContext());
    }

    /**
     * Runs the cache-file migration only when "key_recent_uploads" has never been written. Writing
     * the result, even an empty list, makes every later call return at once.
     */
    private void upgradeRecentUploadIfNeeded() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String recentUploadsString = sp.getString("key_recent_uploads", null);
        if (recentUploadsString != null) {
            return;
        }
        String newUploadQueue = upgradeRecentUpload();
        sp.edit().putString("key_recent_uploads", newUploadQueue).apply();
    }

    private String upgradeRecentUpload() {
        List<RecentUploadTask> list = new ArrayList<>();
        Gson gson = new Gson();
        Type type = new TypeToken<List<RecentUploadTask>>(){}.getType();

        // Each line of the old file is either a bare path, read as SUCCESS, or "<UploadResult
        // name>:::<path>" when it starts with "FAIL". For "FAIL_UNKNOWN:::/x/a.jpg" the split
        // gives ["FAIL_UNKNOWN", "/x/a.jpg"], so the entry is UNKNOWN with path "/x/a.jpg".
        try (BufferedReader reader = new BufferedReader(new FileReader(getRecentFilePath()))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                BackupResult uploadResult = BackupResult.SUCCESS;
                if (line.startsWith("FAIL")) {
                    final String[] tokens = line.split(":::");
                    // valueOf needs tokens[0] to match an UploadResult name exactly; the two FAIL
                    // names map to BackupResult values and any other name keeps SUCCESS.
                    switch (UploadResult.valueOf(tokens[0])) {
                        case FAIL_UNSUPPORTED_TYPE:
                            uploadResult = BackupResult.FILE_FORMAT_UNSUPPORTED;
                            break;
                        case FAIL_UNKNOWN:
                            uploadResult = BackupResult.UNKNOWN;
                            break;
                        default:
                            break;
                    }
                    line = tokens[1];
                }
                list.add(new RecentUploadTask(uploadResult, line));
            }
            return gson.toJson(list, type);
        } catch (IOException e) {
            e.printStackTrace();
            SynoLog.d(LOG_TAG, "IOException " + getRecentFilePath() + e.getLocalizedMessage());
            return gson.toJson(list, type);
        }
    }

    private List<InstantUploadTask> getRecentUploadTasks() {
        // Reads the saved JSON afresh rather than the in-memory field, which this local shadows,
        // so the rows reflect the last save.
        final List<RecentUploadTask> jRecentUpload = getRecentUploadList();
        final List<InstantUploadTask> instantUploadTaskList= new ArrayList<>();

        // jRecentUpload should be saved from oldest to latest, and here we show from latest to oldest.
        final ListIterator<RecentUploadTask> li = jRecentUpload.listIterator(jRecentUpload.size());
        while (li.hasPrevious()) {
            final RecentUploadTask recentUploadTask = li.previous();
            // Source and dbId are not stored in the history, so every history row gets
            // EXTERNAL_IMAGE and -1, whatever kind of file it was.
            InstantUploadTask instantUploadTask = new InstantUploadTask(
                    recentUploadTask.path,
                    MediaStoreSource.EXTERNAL_IMAGE,
                    -1,
                    TASK_TYPE.TASK_RECENT);

            instantUploadTask.setUploadResult(recentUploadTask.uploadResult);
            instantUploadTaskList.add(instantUploadTask);
        }
        return instantUploadTaskList;
    }

    /**
     * Returns a new list parsed from preferences, or an empty one when the key is absent; Gson
     * fills each entry by matching the JSON keys uploadResult and path to RecentUploadTask's
     * fields.
     */
    private LinkedList<RecentUploadTask> getRecentUploadList() {
        LinkedList<RecentUploadTask> jRecentUpload = new LinkedList<>();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String recentUploadsString = sp.getString("key_recent_uploads", null);
        Gson gson = new Gson();
        if (recentUploadsString != null) {
            Type type = new TypeToken<List<RecentUploadTask>>(){}.getType();
            jRecentUpload.addAll(gson.fromJson(recentUploadsString, type));
        }

        // Older records have no uploadResult, so convert them from OldRecentUploadTask to keep data
        if (jRecentUpload.size() > 0 && jRecentUpload.get(0).uploadResult == null) {
            // Only the first entry is checked: a null result there sends the whole list through
            // upgradeUploadResult, which fills every result in place. The converted list is not
            // saved here, so the conversion repeats on each read until the next
            // saveRecentUploadList.
            upgradeUploadResult(gson, recentUploadsString, jRecentUpload);
        }
        return jRecentUpload;
    }

    private void saveRecentUploadList() {
        String recentUploadsString;
        Gson gson = new Gson();
        Type type = new TypeToken<List<RecentUploadTask>>(){}.getType();
        // The list is serialised under the lock so a concurrent add or clear cannot change it
        // mid-write; the preference write also happens under the lock, so writes land in order.
        synchronized (jRecentUpload) {
            recentUploadsString = gson.toJson(jRecentUpload, type);
            PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putString("key_recent_uploads", recentUploadsString).apply();
        }
    }

    /**
     * Location of the old line-based history file read by upgradeRecentUpload: the app cache
     * directory plus "/recent_upload".
     */
    private String getRecentFilePath() {
        return App.getContext().getCacheDir().getPath() + "/" + RECENT_FILE;
    }

    /**
     * Shape of each saved JSON entry. Gson uses the field names uploadResult and path as keys, so
     * renaming either field stops stored history from loading into it.
     */
    private static class RecentUploadTask {
        BackupResult uploadResult;
        String path;

        RecentUploadTask(BackupResult uploadResult, String path) {
            this.uploadResult = uploadResult;
            this.path = path;
        }
    }

    /**
     * Integer result codes of the older JSON format, used only as case labels in
     * upgradeUploadResult.
     */
    @Deprecated
    private class OldUploadResult{
        public static final int SUCCESS = 0;
        // For unknown reason
        public static final int UNKNOWN = 1;
        // Connection issue, network timeout...
        public static final int FAILED_CONNECTION = 2;
        public static final int FILE_TOO_LARGE = 3;
        // Local file path issue.
        public static final int BAD_PATH = 4;
        public static final int NO_PERMISSION = 5;
        public static final int UNSUPPORTED_FILE_TYPE = 6;
        public static final int UPLOAD_EXCEED_QUOTA = 7;
        public static final int PHOTOBACKUP_DUPLICATE_MD5 = 8;
        public static final int PHOTOBACKUP_SUBPATH_NO_PERMISSION = 9;
        public static final int ERROR_SSL = 10;
        public static final int CERTIFICATE_FINGERPRINT = 11;
    }

    // For upgrading usage
    @Deprecated
    private static class OldRecentUploadTask {
        /**
         * Has the same field names as RecentUploadTask, so one stored JSON string parses as either
         * type; here uploadResult reads as the old integer code.
         */
        int uploadResult;
        String path;

        OldRecentUploadTask(int uploadResult, String path) {
            this.uploadResult = uploadResult;
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public int getUploadResult() {
            return uploadResult;
        }
    }

    /**
     * Reparses the same JSON as OldRecentUploadTask entries and rewrites each RecentUploadTask's
     * result by looking up its path. For duplicate paths the merge function keeps the first code,
     * so codes 7 then 3 for one path give UPLOAD_EXCEED_QUOTA to both entries. If building the map
     * throws, the map is empty and every entry becomes SUCCESS; paths missing from the map also
     * become SUCCESS.
     */
    private void upgradeUploadResult(Gson gson, String recentUploadString, List<RecentUploadTask> jRecentUpload) {
        Type type = new TypeToken<List<OldRecentUploadTask>>(){}.getType();
        List<OldRecentUploadTask> oldRecentUploadTasks = gson.fromJson(recentUploadString, type);

        Map<String, Integer> pathMapUploadResult;
        try {
            // To prevent duplicated key
            pathMapUploadResult = oldRecentUploadTasks.stream().collect(Collectors.toMap(OldRecentUploadTask::getPath, OldRecentUploadTask::getUploadResult, (x, y) -> x));
        } catch(Throwable t) {
            pathMapUploadResult = new HashMap<>();
        }
        for (RecentUploadTask recentUploadTask : jRecentUpload) {
            if (pathMapUploadResult == null || !pathMapUploadResult.containsKey(recentUploadTask.path)) {
                recentUploadTask.uploadResult = BackupResult.SUCCESS;
                continue;
            }
            int uploadResult = pathMapUploadResult.get(recentUploadTask.path);
            // Several old codes collapse: PHOTOBACKUP_SUBPATH_NO_PERMISSION joins NO_PERMISSION,
            // ERROR_SSL becomes CERTIFICATE_UNTRUSTED, and SUCCESS or any unlisted code becomes
            // SUCCESS.
            switch (uploadResult) {
                case OldUploadResult.UPLOAD_EXCEED_QUOTA :
                    recentUploadTask.uploadResult = BackupResult.UPLOAD_EXCEED_QUOTA;
                    break;
                case OldUploadResult.FILE_TOO_LARGE:
                    recentUploadTask.uploadResult = BackupResult.FILE_TOO_LARGE;
                    break;
                case OldUploadResult.UNSUPPORTED_FILE_TYPE:
                    recentUploadTask.uploadResult = BackupResult.FILE_FORMAT_UNSUPPORTED;
                    break;
                case OldUploadResult.NO_PERMISSION:
                    recentUploadTask.uploadResult = BackupResult.NO_PERMISSION;
                    break;
                case OldUploadResult.BAD_PATH:
                    recentUploadTask.uploadResult = BackupResult.BAD_PATH;
                    break;
                case OldUploadResult.PHOTOBACKUP_DUPLICATE_MD5:
                    recentUploadTask.uploadResult = BackupResult.PHOTOBACKUP_DUPLICATE_MD5;
                    break;
                case OldUploadResult.PHOTOBACKUP_SUBPATH_NO_PERMISSION:
                    recentUploadTask.uploadResult =  BackupResult.NO_PERMISSION;
                    break;
                case OldUploadResult.FAILED_CONNECTION:
                    recentUploadTask.uploadResult = BackupResult.FAILED_CONNECTION;
                    break;
                case OldUploadResult.ERROR_SSL:
                    recentUploadTask.uploadResult = BackupResult.CERTIFICATE_UNTRUSTED;
                    break;
                case OldUploadResult.CERTIFICATE_FINGERPRINT:
                    recentUploadTask.uploadResult = BackupResult.CERTIFICATE_FINGERPRINT;
                    break;
                case OldUploadResult.UNKNOWN:
                    recentUploadTask.uploadResult = BackupResult.UNKNOWN;
                    break;
                default:
                    recentUploadTask.uploadResult = BackupResult.SUCCESS;
                    break;
            }
        }
    }

    /**
     * One row of the display list. Header rows carry the header text in path, a null source and
     * dbId -1; pending rows carry the job's dbId; history rows carry a stored result.
     */
    public static class InstantUploadTask {

        private MediaStoreSource source;
        private final String path;
        private BackupResult result = BackupResult.SUCCESS;
        private TASK_TYPE type;
        private long dbId;

        /**
         * Leaves the type as TASK_UNKNOWN, which is what fromBackupQueueItem produces.
         */
        public InstantUploadTask(final String path, MediaStoreSource source, long dbId) {
            this.path = path;
            this.source = source;
            this.type = TASK_TYPE.TASK_UNKNOWN;
            this.dbId = dbId;
        }

        public InstantUploadTask(final String path, MediaStoreSource source, long dbId, TASK_TYPE type) {
            this.path = path;
            this.source = source;
            this.type = type;
            this.dbId = dbId;
        }

        public static InstantUploadTask fromBackupQueueItem(BackupQueueTable backupTask) {
            return new InstantUploadTask(
                    backupTask.getPath() + backupTask.getFileName(),
                    backupTask.getSource(),
                    backupTask.getDbId()
            );
        }

        public static InstantUploadTask getUploadingHeader(Context context) {
            return new InstantUploadTask(
                    context.getString(R.string.str_instant_upload_task),
                    null,
                    -1,
                    TASK_TYPE.TASK_UPLOADING_HEADER);
        }

        public static InstantUploadTask getRecentlyUploadedHeader(Context context) {
            return new InstantUploadTask(
                    context.getString(R.string.str_recently_uploaded_tasks),
                    null,
                    -1,
                    TASK_TYPE.TASK_RECENT_HEADER);
        }

        public TASK_TYPE getType() {
            return type;
        }

        public void setType(final TASK_TYPE type) {
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        public MediaStoreSource getSource() {
            return source;
        }

        public void setSource(MediaStoreSource source) {
            this.source = source;
        }

        public BackupResult getUploadResult() {
            return result;
        }

        public void setUploadResult(BackupResult result) {
            this.result = result;
        }

        public long getDbId() {
            return dbId;
        }

        public void setDbId(long dbId) {
            this.dbId = dbId;
        }

        /**
         * Equality needs the same path, the same source constant and the same dbId, so two headers
         * of one kind are equal when their text matches.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof InstantUploadTask) {
                final InstantUploadTask task = (InstantUploadTask) obj;
                return task.getPath().equals(this.path)
                        && task.getSource() == this.source
                        && task.getDbId() == this.dbId;
            }
            return false;
        }

        /**
         * hashCode factor 31 is commonly used
         */
        @Override
        public int hashCode() {
            // Leaves dbId out, which still agrees with equals because equal tasks share path and
            // source; a null source counts as 0.
            return this.path.hashCode() * 31 + (this.source == null ? 0 : this.source.hashCode());
        }
    }

    /**
     * Each value equals the constant's position, 0 to 4.
     */
    public enum TASK_TYPE {
        TASK_UPLOADING_HEADER(0),
        TASK_UPLOADING(1),
        TASK_RECENT_HEADER(2),
        TASK_RECENT(3),
        TASK_UNKNOWN(4); // Keep at last

        private final int value;

        TASK_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Names are parsed with valueOf from the start of the old file's FAIL lines, so they must keep
     * matching that text.
     */
    public enum UploadResult {
        SUCCESS,
        FAIL_UNSUPPORTED_TYPE,
        FAIL_UNKNOWN
    }
}
