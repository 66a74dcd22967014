/*
 * Lists the backed-up photos and videos that are still on the device, lets the user choose
 * folders, and deletes the local copies to free space. A background scan of the upload records
 * builds the shared pathList and the folder counts, and the result reaches the UI through a sticky
 * EventBus event. On Android R and up, deletion goes through a system MediaStore delete request,
 * and records are marked deleted in onActivityResult. On older versions a second background task
 * checks write access folder by folder, deletes the files and posts a sticky result. If access is
 * missing, the user is asked to grant a document tree, after which the delete runs again.
 */
package com.zalvono.dsphoto.instantupload.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.databinding.ActivityPhotoBackupReleaseSpaceBinding;
import com.zalvono.dsphoto.instantupload.BackupRecordsUtility;
import com.zalvono.dsphoto.instantupload.IUUtilities;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.dsphoto.util.SimpleAlertDialog;
import com.zalvono.sylib.util.FileUtils;
import com.zalvono.sylib.util.IOUtils;
import com.zalvono.syphotobackup.core.MediaPathHelper;
import com.zalvono.syphotobackup.item.BackupRecordItem;
import com.zalvono.syphotobackup.item.MediaStoreSource;
import com.zalvono.syphotobackup.util.PBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subscribers receive events only between onStart and onStop. The delete paths read adapter and
 * pathList, which exist only after the scan result has been handled.
 */
public class IUReleaseSpaceActivity extends ToolbarActivity implements SimpleAlertDialog.Listener {
    private static final String LOG_TAG = IUReleaseSpaceActivity.class.getSimpleName();

    /**
     * Request code for the document tree picker; onActivityResult answers it by taking a
     * persistable grant and rerunning doDeleteTask.
     */
    public static final int REQUEST_DOCUMENT_TREE_DELETE = 0x1030;
    /**
     * Request code for the system MediaStore delete confirmation; an OK result marks every path in
     * itemsToBeRemoved as deleted.
     */
    public static final int REQUEST_DELETE_BY_MEDIA_STORE = 0x1040;

    private ProgressDialog progressDialog;

    /**
     * Shared store of upload records; the scan reads its uploaded paths and both delete routes
     * mark records deleted in it.
     */
    private final BackupRecordsUtility backupDB = BackupRecordsUtility.getInstance();
    private RecyclerView recyclerView;
    private IUChooseSourceAdapter adapter;

    private TextView tvDescriptionArea;
    private View functionArea;

    /* list of path to cleanup*/
    private List<String> itemsToBeRemoved;

    /**
     * Records whose media row still exists in the recorded folder, filled by InitializeItemsTask
     * on its worker thread and grouped later by getFolderRecordMap; initializeItems replaces it
     * with an empty list before each scan.
     */
    private List<BackupRecordItem> pathList;

    /**
     * Dialog id passed to SimpleAlertDialog and matched again in onDialogResult.
     */
    private static final int DIALOG_GRANT_STORAGE_PERMISSION = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityPhotoBackupReleaseSpaceBinding binding = ActivityPhotoBackupReleaseSpaceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindView(binding);

        setToolBar(R.id.toolbar);
        setTitle(R.string.str_start_free_up_space);
        setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // When the activity is recreated with saved state, pending sticky results are kept so a
        // task from the previous instance can still deliver.
        if (savedInstanceState == null) {
            // Results left by an earlier, finished screen must not reach a new one.
            EventBus.getDefault().removeStickyEvent(InitializeItemsTaskEvent.class);
            EventBus.getDefault().removeStickyEvent(DoDeleteTaskFinishedEvent.class);
        }
        setupViews();
        // Runs on every create, including recreation, so a new scan starts even when an older
        // result may still arrive.
        initializeItems();
    }

    private void bindView(ActivityPhotoBackupReleaseSpaceBinding binding) {
        tvDescriptionArea = binding.tvDescriptionArea;
        functionArea = binding.functionArea;
        recyclerView = binding.rvBackupFolderList;

        binding.tvReleaseSpaceBtn.setOnClickListener(view -> confirmReleaseSpace());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers any sticky result that was posted while the activity was
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress dialog is not shown again on the next start; the result handlers dismiss it
        // only if it is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes on Up but still passes the item to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViews() {
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
    }

    private void initializeItems() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        pathList = new ArrayList<>();
        // The upload record list is read on the main thread and passed as the single varargs
        // element, which the task reads as originPathList[0].
        new InitializeItemsTask().execute(backupDB.listAllUploadedFilePath());
    }

    /**
     * Result of the scan. hasException is true only through the no-argument constructor, which
     * leaves the collections null, so the subscriber must check hasException before touching them.
     */
    private static class InitializeItemsTaskEvent {
        final public int dcimPhotoNum;
        final public boolean initialDCIMSelected;
        final public Set<String> setExternalUnion;
        final public Map<String, Boolean> mapCheckedExternal;
        final public Map<String, Integer> mapPhotoNumInSrc;
        final public boolean hasException;

        public InitializeItemsTaskEvent() {
            this(0, false, null, null, null, true);
        }

        public InitializeItemsTaskEvent(int dcimPhotoNum, boolean initialDCIMSelected, Set<String> setExternalUnion, Map<String, Boolean> mapCheckedExternal, Map<String, Integer> mapPhotoNumInSrc) {
            this(dcimPhotoNum, initialDCIMSelected, setExternalUnion, mapCheckedExternal, mapPhotoNumInSrc, false);
        }

        public InitializeItemsTaskEvent(int dcimPhotoNum, boolean initialDCIMSelected, Set<String> setExternalUnion, Map<String, Boolean> mapCheckedExternal, Map<String, Integer> mapPhotoNumInSrc, boolean hasException) {
            this.dcimPhotoNum = dcimPhotoNum;
            this.initialDCIMSelected = initialDCIMSelected;
            this.setExternalUnion = setExternalUnion;
            this.mapCheckedExternal = mapCheckedExternal;
            this.mapPhotoNumInSrc = mapPhotoNumInSrc;
            this.hasException = hasException;
        }
    }

    /**
     * Checks each uploaded record against MediaStore. Records whose media is gone or moved are
     * marked deleted. The rest are counted either as DCIM or by external backup folder.
     */
    private class InitializeItemsTask extends AsyncTask<List<BackupRecordItem>, Void, InitializeItemsTaskEvent> {
        @Override
        protected InitializeItemsTaskEvent doInBackground(List<BackupRecordItem>... originPathList) {
            try {
                // Only the NON_DCIM_EXTERNAL group from the categorized folders is used, and each
                // of its folders starts unchecked.
                List<Set<String>> separatedFolders = PBUtils.categorizeAllFolders(IUReleaseSpaceActivity.this);
                Set<String> externalUnionSet = new HashSet<>();

                externalUnionSet.addAll(separatedFolders.get(IUUtilities.NON_DCIM_EXTERNAL));
                Map<String, Boolean> mapCheckedExternal = new HashMap<>();
                for (String key : externalUnionSet) {
                    mapCheckedExternal.put(key, false);
                }

                // Update uploadSourceList to get new types of media source
                InstantUploadConfig.updateUploadSourceList(App.getContext(), MediaStoreSource.EXTERNAL_IMAGE);
                // Video sources are refreshed only when the upload-photos-only preference is off.
                if (!InstantUploadConfig.getUploadPhotoOnlyPref(App.getContext())) {
                    InstantUploadConfig.updateUploadSourceList(App.getContext(), MediaStoreSource.EXTERNAL_VIDEO);
                }

                final Set<String> backupFolderSetExternal = InstantUploadConfig.getBackupFolderSetExternal();

                int dcimPhotoNum = 0;
                // Source mode 3 means DCIM counts as selected only when the custom DCIM option is
                // checked; any other mode selects it. For example, mode 1 gives true, and mode 3
                // with the option off gives false.
                final boolean initialDCIMSelected = (InstantUploadConfig.getBackupSourceMode(App.getContext()) != 3) || InstantUploadConfig.getBackupCustomDCIMChecked();
                final Map<String, Integer> mapPhotoNumInSrc = new HashMap<>();
                for (BackupRecordItem item : originPathList[0]) {
                    final String path = item.getPath();

                    // A db id of -1 means no MediaStore row id is stored for this record, so one
                    // is looked up from the path and saved back when found.
                    if (item.getDbId() == -1L) {
                        MediaStoreSource dbType = MediaStoreSource.Companion.fromLong(item.getDbType());
                        long newDbId = getDbId(path, dbType);
                        // If the db still can't find the corresponding record, delete the backup record and continue.
                        if (newDbId == -1) {
                            BackupRecordsUtility.getInstance().markPhotoDeleted(path, true);
                            continue;
                        }
                        item.setDbId(newDbId);
                        BackupRecordsUtility.getInstance().updateDbId(item.getPath(), newDbId);
                    }
                    Uri uri = item.getMediaStoreUri();

                    final String[] projection;
                    // From Q on, the folder comes from RELATIVE_PATH and VOLUME_NAME. Before Q, it
                    // is derived from the full DATA path with the file name stripped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        projection = new String[]{MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.VOLUME_NAME};
                    } else {
                        projection = new String[]{MediaStore.MediaColumns.DATA};
                    }
                    Cursor cursor = App.getContext().getContentResolver().query(uri, projection, null, null, null);
                    try {
                        // No matching row means the media no longer exists, so the record is
                        // marked deleted and neither kept nor counted.
                        if (cursor == null || cursor.getCount() == 0) {
                            BackupRecordsUtility.getInstance().markPhotoDeleted(path, true);
                            continue;
                        } else if (cursor.moveToFirst()) {

                            MediaPathHelper currentFolder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                currentFolder = MediaPathHelper.fromMediaStorePath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME)));
                            } else {
                                final String folderPathFromUri = IUUtilities.getFolderPathOfFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                                currentFolder = MediaPathHelper.fromMediaStorePath(folderPathFromUri);
                            }

                            // If MediaStore reports a different folder than the recorded one, the
                            // file has moved, and the record is marked deleted. When currentFolder
                            // is null, the item is kept.
                            if (currentFolder != null && !currentFolder.getCustomizedPath().equals(IUUtilities.getFolderPathOfFilePath(path))) {
                                BackupRecordsUtility.getInstance().markPhotoDeleted(path, true);
                                continue;
                            } else {
                                pathList.add(item);
                            }
                        }
                    } finally {
                        // The finally block runs before each continue above takes effect, so the
                        // cursor is closed on every path.
                        IOUtils.closeSilently(cursor);
                    }

                    // DCIM items are counted only when DCIM is selected, and they then skip the
                    // folder counting. Otherwise they fall through to the external folder check.
                    if (IUUtilities.isDCIMPath(path) && initialDCIMSelected) {
                        dcimPhotoNum++;
                        continue;
                    }
                    // Source mode 1 skips per-folder counting entirely.
                    if (InstantUploadConfig.getBackupSourceMode(App.getContext()) != 1) {
                        //extract folder path from file path
                        final String folderPath = IUUtilities.getFolderPathOfFilePath(path);
                        //extract folder name from folder path
                        final String folderName = IUUtilities.getFolderNameOfFilePath(path);

                        // Counts are keyed by folder name while the checked map is keyed by full
                        // path. For example, /a/Camera and /b/Camera both raise the single
                        // "Camera" count.
                        if (backupFolderSetExternal.contains(folderPath)) {
                            int photoNum;
                            if (mapPhotoNumInSrc.containsKey(folderName)) {
                                photoNum = mapPhotoNumInSrc.get(folderName) + 1;
                            } else {
                                photoNum = 1;
                            }
                            mapPhotoNumInSrc.put(folderName, photoNum);
                            // Adding the path to the union makes a configured backup folder appear
                            // in the list even if categorization did not report it.
                            mapCheckedExternal.put(folderPath, true);
                            externalUnionSet.add(folderPath);
                        }
                    }
                }

                return new InitializeItemsTaskEvent(dcimPhotoNum, initialDCIMSelected, externalUnionSet, mapCheckedExternal, mapPhotoNumInSrc);
            } catch (SecurityException e) {
                return new InitializeItemsTaskEvent();
            }
        }

        @Override
        protected void onPostExecute(final InitializeItemsTaskEvent event) {
            // Posted sticky so the result survives until the next registration if the activity is
            // stopped.
            EventBus.getDefault().postSticky(event);
        }

        /**
         * Returns the _ID of the first matching row in the given store. It returns -1 when the
         * resolver is null, the path cannot be parsed, or no row matches.
         */
        private long getDbId(String path, MediaStoreSource storeField) {
            Cursor cursor = null;

            long dbId = -1;
            ContentResolver contentResolver = App.getContext().getContentResolver();
            MediaPathHelper helper = MediaPathHelper.fromMediaStorePath(path);
            if (contentResolver != null && helper != null) {
                Uri uri = storeField.getUri();
                String fileName = IUUtilities.getFileName(path, true);
                String[] args;
                String[] projection = new String[]{MediaStore.MediaColumns._ID};
                final String whereCause;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Matches folder and volume, then the file name either as DISPLAY_NAME or as a
                    // DATA suffix. For example, fileName "a.jpg" gives the last two arguments
                    // "a.jpg" and "%/a.jpg".
                    whereCause = MediaStore.MediaColumns.RELATIVE_PATH + " = ? AND "
                            + MediaStore.MediaColumns.VOLUME_NAME + " = ? AND "
                            + "(" + MediaStore.MediaColumns.DISPLAY_NAME + " = ? OR "
                            + MediaStore.MediaColumns.DATA + " LIKE ?)";
                    args = new String[]{helper.getRelativePath(), helper.getVolumeName(), fileName, "%/" + fileName};

                } else {
                    // Before Q, the match is an exact DATA equality on the media store folder path
                    // joined with the file name.
                    whereCause = MediaStore.MediaColumns.DATA + " = ?";
                    args = new String[]{helper.getMediaStorePath() + fileName};
                }
                try {
                    cursor = contentResolver.query(uri, projection, whereCause, args, null);
                    if (cursor != null && cursor.moveToNext()) {
                        dbId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    }
                } finally {
                    IOUtils.closeSilently(cursor);
                }
            }

            return dbId;
        }
    }

    /**
     * This is posted from onPostExecute on the main thread, so the views can be touched here. It
     * is sticky, so a result posted while the activity is stopped arrives at the next onStart.
     */
    @Subscribe(sticky = true)
    public void onInitializeItemsTaskFinished(final InitializeItemsTaskEvent event) {
        // Removed first so the same sticky result is not handled again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.hasException) {
            finish();
            return;
        }

        // With no DCIM items and no counted folders, the buttons are hidden and the
        // nothing-to-free message is shown instead.
        if ((event.dcimPhotoNum <= 0) && (event.mapPhotoNumInSrc.size() <= 0)) {
            functionArea.setVisibility(View.GONE);

            tvDescriptionArea.setText(R.string.str_explain_free_up_zero);
            tvDescriptionArea.setVisibility(View.VISIBLE);
        } else {
            tvDescriptionArea.setVisibility(View.VISIBLE);
            functionArea.setVisibility(View.VISIBLE);

            // The adapter is created only here, and both delete routes read the checked state from
            // it.
            adapter = new IUChooseSourceAdapter(event.setExternalUnion, event.mapCheckedExternal, event.initialDCIMSelected, true, event.dcimPhotoNum, event.mapPhotoNumInSrc);
            recyclerView.setAdapter(adapter);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        // Any result other than OK does nothing beyond super. If the user declines the MediaStore
        // request, no record is marked deleted.
        if (Activity.RESULT_OK != resultCode) {
        } else if (requestCode == REQUEST_DOCUMENT_TREE_DELETE) {
            if (resultData == null) {
                return;
            }
            Uri treeUri = resultData.getData();
            // Persisting read and write access to the picked tree lets the rerun of doDeleteTask
            // pass its permission checks.
            getContentResolver()
                    .takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            doDeleteTask();
        } else if (requestCode == REQUEST_DELETE_BY_MEDIA_STORE) {
            // Make the status of records changed to deleted after successfully deleted by media store.
            if (itemsToBeRemoved != null) {
                for (final String path : itemsToBeRemoved) {
                    BackupRecordsUtility.getInstance().markPhotoDeleted(path, true);
                }
                itemsToBeRemoved = null;
            }

            // This post is not sticky, so it is delivered only if the activity is registered when
            // the result arrives; success finishes the activity.
            EventBus.getDefault().post(DoDeleteTaskFinishedEvent.success());
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onDialogResult(int dialogId, int result, Bundle extras) {
        if (dialogId == DIALOG_GRANT_STORAGE_PERMISSION) {
            switch (result) {
                case android.app.Activity.RESULT_OK:
                    // OK from the grant dialog opens the system folder picker, whose result comes
                    // back as REQUEST_DOCUMENT_TREE_DELETE.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, REQUEST_DOCUMENT_TREE_DELETE);
                    break;
                case android.app.Activity.RESULT_CANCELED:
                    break;
            }
        }
    }

    private void confirmReleaseSpace() {
        // On R and up, the system delete confirmation takes the place of the app's own dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deleteByMediaStore();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_photo_backup)
                    .setMessage(R.string.release_space_confirm)
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> doDeleteTask())
                    .setNegativeButton(android.R.string.no, (dialog, whichButton) -> {
                    })
                    .setOnCancelListener((dialog) -> {
                    })
                    .create().show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private void deleteByMediaStore() {
        Map<String, List<BackupRecordItem>> mapFolderRecord = getFolderRecordMap(adapter.isDcimChecked(), adapter.getCheckedPathSet(), pathList);

        List<BackupRecordItem> itemsTobeDeleted = new ArrayList<>();
        for (List<BackupRecordItem> recordItems : mapFolderRecord.values()) {
            if(recordItems != null){
                itemsTobeDeleted.addAll(recordItems);
            }
        }

        // If nothing is checked, the method returns without any message.
        if (itemsTobeDeleted.isEmpty()) {
            return; // No item is checked.
        }

        // Paths are kept in a field because the outcome arrives later in onActivityResult. The
        // path list and the uri list come from the same items in the same order.
        itemsToBeRemoved = itemsTobeDeleted.stream().map(BackupRecordItem::getPath).collect(Collectors.toList());
        List<Uri> uriList = itemsTobeDeleted.stream().map(BackupRecordItem::getMediaStoreUri).collect(Collectors.toList());
        // The system shows its own confirmation for these uris; the files are removed only if the
        // user accepts.
        PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uriList);
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_DELETE_BY_MEDIA_STORE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void doDeleteTask() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The folder map is built on the main thread from the adapter's current selection before
        // the background task starts.
        Map<String, List<BackupRecordItem>> mapFolderRecord = getFolderRecordMap(adapter.isDcimChecked(), adapter.getCheckedPathSet(), pathList);
        new DoDeleteTask().execute(mapFolderRecord);
    }

    /**
     * isPermissionFailInPrimary selects the message of the grant dialog: primary storage versus SD
     * card.
     */
    private static class DoDeleteTaskFinishedEvent {
        public final boolean isSuccess;
        public final boolean isPermissionFailInPrimary;

        public static DoDeleteTaskFinishedEvent success() {
            return new DoDeleteTaskFinishedEvent(true, false);
        }

        public static DoDeleteTaskFinishedEvent permissionFail(boolean isInPrimaryStorage) {
            return new DoDeleteTaskFinishedEvent(false, isInPrimaryStorage);
        }

        private DoDeleteTaskFinishedEvent(boolean isSuccess, boolean isPermissionFailInPrimary) {
            this.isSuccess = isSuccess;
            this.isPermissionFailInPrimary = isPermissionFailInPrimary;
        }
    }

    /**
     * Checks access for every selected folder first, then deletes each file. A SecurityException
     * from either step becomes a permission-fail event.
     */
    private class DoDeleteTask extends AsyncTask<Map<String, List<BackupRecordItem>>, Boolean, DoDeleteTaskFinishedEvent> {
        @Override
        protected DoDeleteTaskFinishedEvent doInBackground(Map<String, List<BackupRecordItem>>... args) {
            try {
                doReleaseSpace(filterItem(args[0]));
                return DoDeleteTaskFinishedEvent.success();
            } catch (SecurityException e) {
                SynoLog.e(LOG_TAG, "error", e);
                // The rethrows below carry the file path as the exception message, and that path
                // decides whether the failure is reported as being in primary storage.
                MediaPathHelper mediaPathHelper = MediaPathHelper.fromCustomizedPath(e.getMessage());
                return DoDeleteTaskFinishedEvent.permissionFail(mediaPathHelper.isInPrimaryStorage());
            }
        }

        /**
         * Rejects the whole batch before any deletion if a folder lacks access. On O and up,
         * records are probed with getDocumentUri until one succeeds; a SecurityException aborts
         * with that record's path, and any other exception moves on to the next record. Before O,
         * the folder's absolute path is checked with FileUtils.isNeedGrantPermission.
         */
        private List<BackupRecordItem> filterItem(Map<String, List<BackupRecordItem>> itemsToCleanup){
            final List<BackupRecordItem> result = new ArrayList<>();
            for (String folderPath : itemsToCleanup.keySet()) {
                List<BackupRecordItem> records = itemsToCleanup.get(folderPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // try to get the mediaStore uri to check document uri permission
                    for (BackupRecordItem record : records) {
                        try {
                            MediaStore.getDocumentUri(App.getContext(), record.getMediaStoreUri());
                            // One successful probe is treated as enough for the whole folder.
                            break;
                        } catch (SecurityException e) {
                            throw new SecurityException(record.getPath());
                        } catch (Exception e) {
                        }
                    }
                } else {
                    MediaPathHelper mediaPathHelper = MediaPathHelper.fromCustomizedPath(folderPath);
                    File file = new File(mediaPathHelper.getAbsolutePath());
                    if (FileUtils.isNeedGrantPermission(App.getContext(), file)) {
                        throw new SecurityException();
                    }
                }
                // Reached only when the folder passed its check; it then contributes all of its
                // records.
                result.addAll(records);
            }
            return result;
        }
        /**
         * A record is marked deleted only when the delete returns true. A SecurityException stops
         * the loop, but deletions already done stay done. Other exceptions skip the item silently.
         */
        private void doReleaseSpace(List<BackupRecordItem> itemsTobeDeleted){
            for (final BackupRecordItem item : itemsTobeDeleted) {
                final String path = item.getPath();
                final Uri mediaStoreUri = item.getMediaStoreUri();
                try {
                    boolean isDeleted = deleteFile(mediaStoreUri);
                    if(isDeleted) {
                        BackupRecordsUtility.getInstance().markPhotoDeleted(path, true);
                    }
                } catch (SecurityException e) {
                    throw new SecurityException(item.getPath());
                } catch (Exception e) {
                }
            }
        }
        /**
         * On O and up, the file is deleted through its document uri. Before O, the DATA path is
         * read and the file is deleted directly. It returns false when no row is found.
         */
        private boolean deleteFile(Uri mediaUri){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Uri dcimUri = MediaStore.getDocumentUri(App.getContext(), mediaUri);
                DocumentFile document = DocumentFile.fromSingleUri(App.getContext(), dcimUri);
                return document.delete();
            }
            String[] projection = new String[]{MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = App.getContext().getContentResolver().query(mediaUri, projection, null,null, null);
                if (cursor.moveToFirst()) {
                    final int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    String path = cursor.getString(columnIndex);
                    File file = new File(path);
                    return FileUtils.deleteFile(App.getContext(), file);
                }
            } finally {
                IOUtils.closeSilently(cursor);
            }

            return false;
        }

        @Override
        protected void onPostExecute(final DoDeleteTaskFinishedEvent event) {
            // Posted sticky so a result that finishes while the activity is stopped is handled
            // after the next onStart.
            EventBus.getDefault().postSticky(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDoDeleteTaskFinished(final DoDeleteTaskFinishedEvent event) {
        // On failure, the grant dialog is shown so the user can pick a folder and the delete can
        // run again. On success, the activity finishes.
        EventBus.getDefault().removeStickyEvent(event);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!event.isSuccess) {
            showGrantPermissionDialog(event.isPermissionFailInPrimary);
        } else {
            finish();
        }
    }

    /**
     * Groups the selected items by their folder path. DCIM items are included when DCIM is
     * checked, and other items when their folder is in the checked set. For example, with DCIM
     * checked, a file under a DCIM folder lands in the list keyed by that folder's path.
     */
    private Map<String, List<BackupRecordItem>> getFolderRecordMap(final boolean isDcimChecked, final Set<String> subFolderItems, List<BackupRecordItem> deletableItems) {
        Map<String, List<BackupRecordItem>> mapFolderRecord = new HashMap<>();
        for (BackupRecordItem item : deletableItems) {
            final String path = item.getPath();
            final boolean isDcimPath = PBUtils.isDCIMPath(path);
            final String folderPathOfFilePath = IUUtilities.getFolderPathOfFilePath(path);

            if ((isDcimPath && isDcimChecked) || (!isDcimPath && subFolderItems.contains(folderPathOfFilePath))) {
                if (mapFolderRecord.containsKey(folderPathOfFilePath)) {
                    mapFolderRecord.get(folderPathOfFilePath).add(item);
                } else {
                    List<BackupRecordItem> pathList = new ArrayList<>();
                    pathList.add(item);
                    mapFolderRecord.put(folderPathOfFilePath, pathList);
                }
            }
        }
        return mapFolderRecord;
    }

    /**
     * isLocal picks the primary-storage message over the SD card message. Pressing OK reaches
     * onDialogResult, which opens the folder picker.
     */
    public void showGrantPermissionDialog(boolean isLocal) {
        SimpleAlertDialog
                .createPositiveNegativeDialog(DIALOG_GRANT_STORAGE_PERMISSION,
                        0,
                        getString(R.string.str_start_free_up_space),
                        isLocal ?
                                getString(R.string.str_grant_permission_local) :
                                getString(R.string.str_grant_permission_sdcard),
                        getString(R.string.str_ok),
                        getString(R.string.str_cancel), true)
                .showIfNotShowing(getFragmentManager());
    }
}
