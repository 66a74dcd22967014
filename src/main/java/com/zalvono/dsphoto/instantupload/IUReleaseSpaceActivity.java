/*
 * Lets the user delete local files that the backup records list as uploaded, to free space.
 * onCreate takes a snapshot of uploaded paths into pathList and runs InitializeItemsTask off the
 * main thread; its result builds the folder adapter or shows an empty message. The release button
 * asks for confirmation, then DoDeleteTask reads the adapter's checked state and either reports
 * that a storage grant is needed or deletes the matching files. Each task result comes back as a
 * sticky EventBus event, which is received only between onStart and onStop and removed once
 * handled.
 */
package com.zalvono.dsphoto.instantupload;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.sylib.ui3.folderbrowser.support.GrainPermissionDialogFragment;
import com.zalvono.sylib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * check Activity for user whether want to release the space after finish backup/uploading photo
 */
public class IUReleaseSpaceActivity extends ToolbarActivity
{
    /**
     * Tag for the log entry written when DoDeleteTask catches a SecurityException.
     */
    private static String LOG_TAG = "IUReleaseSpaceActivity";
    // request code for the document tree permission needed to delete photos
    private static final int REQUEST_CODE_DELETE_PHOTO = 4144;
    /**
     * Wraps the folder list and release button; hidden when the initial scan finds nothing to
     * release.
     */
    @BindView(R.id.function_area)
    View functionArea;
    @BindView(R.id.tv_description_area)
    TextView tvDescriptionArea;
    @BindView(R.id.rv_backup_folder_list)
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Null until the initial scan reports something to release; DoDeleteTask reads its DCIM and
     * per-folder checked state.
     */
    private IUChooseSourceAdapter adapter;
    /**
     * Non-cancelable, shown while either task runs, dismissed in onStop and by each result
     * handler.
     */
    private ProgressDialog progressDialog;
    /**
     * Paths read once in initializeItems and passed again to DoDeleteTask, so deletion only
     * considers files recorded when the screen was built.
     */
    private List<String> pathList;
    private final BackupRecordsUtility backupDB = BackupRecordsUtility.getInstance();

    /**
     * Only delegates; a new intent does not rescan or rebuild the list.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_backup_release_space);
        ButterKnife.bind(this);
        setToolBar(R.id.toolbar);
        setTitle(R.string.str_start_free_up_space);
        setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // The layout manager is attached before the task starts, so the adapter can be set as soon
        // as the result arrives.
        IUReleaseSpaceActivity.this.setupViews();
        IUReleaseSpaceActivity.this.initializeItems();
    }

    /**
     * Only delegates; all setup happens in the single-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Task results arrive through EventBus as sticky events, so a result posted while the
        // activity is stopped is delivered at this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Dismissed so no dialog window outlives the stopped activity; a task still running posts
        // a sticky event that is handled after the next onStart.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation just finishes this activity; every item still reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViews()
    {
        // The list size is not fixed, so RecyclerView re-measures when adapter content changes.
        recyclerView.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @OnClick(R.id.tv_release_space_btn)
    public void onClickReleaseSpace()
    {
        confirmReleaseSpace();
    }

    private void initializeItems()
    {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Read on the main thread, then handed to the task as its single parameter.
        pathList = backupDB.listAllUploadedFilePath();

        new InitializeItemsTask().execute(pathList);
    }

    /**
     * With the default thread mode this runs on the posting thread, the main thread for both
     * onPostExecute and a sticky delivery during register in onStart.
     */
    @Subscribe(sticky = true)
    public void onInitializeItemsTaskFinished(InitializeItemsTaskEvent event)
    {
        // Removing the sticky event stops a later register from replaying the same result and
        // rebuilding the adapter.
        EventBus.getDefault().removeStickyEvent(event);
        // Set only when the scan hit a SecurityException; its collections are null, so the screen
        // closes before touching them.
        if (event.hasException) {
            finish();
            return;
        }

        // Nothing to release when no DCIM file was counted and no external folder got a count; for
        // example, if every recorded file is missing, each is marked deleted and both counts stay
        // zero.
        if (event.dcimPhotoNum <= 0 && event.mapPhotoNumInSrc.size() <= 0) {
            // no photo can be released

            // hide all
            functionArea.setVisibility(View.GONE);

            // show text
            tvDescriptionArea.setText(R.string.str_explain_free_up_zero);
            tvDescriptionArea.setVisibility(View.VISIBLE);
        }
        else {
            tvDescriptionArea.setVisibility(View.VISIBLE);
            functionArea.setVisibility(View.VISIBLE);

            adapter = new IUChooseSourceAdapter(event.setExternalUnion, event.mapCheckedExternal, event.initialDCIMSelected, true, event.dcimPhotoNum, event.mapPhotoNumInSrc);
            recyclerView.setAdapter(adapter);
        }

        // Dismissed on both branches, once the views reflect the result.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Receives the document tree chosen through showGrantPermissionDialog; a canceled pick returns
     * null data and the deletion is not retried.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(data == null)
            return;

        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_DELETE_PHOTO) {
            Uri uri = data.getData();
            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // Keeps read and write access to the chosen tree beyond this process, then reruns the
            // deletion with the same adapter state.
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            doDeleteTask();
        }
    }

    private void confirmReleaseSpace()
    {
        // Only the positive button starts deletion; the negative button and cancel leave the
        // screen unchanged.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_photo_backup)
                .setMessage(R.string.release_space_confirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                   {
                                       public void onClick(DialogInterface dialog, int whichButton)
                                       {
                                           doDeleteTask();
                                       }
                                   }
                )
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                   {
                                       public void onClick(DialogInterface dialog, int whichButton)
                                       {
                                           //Do nothing
                                       }
                                   }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                                     {
                                         @Override
                                         public void onCancel(DialogInterface dialog)
                                         {
                                             // Do nothing
                                         }
                                     }
                )
                .create()
                .show();
    }

    /**
     * Called both after confirmation and again after a tree grant in onActivityResult.
     */
    private void doDeleteTask()
    {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        new DoDeleteTask().execute(new DoDeleteTaskInput(adapter, pathList));
    }

    /**
     * Delivered on the main thread because it touches the dialog and may show a fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDoDeleteTaskFinished(DoDeleteTaskFinishedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // An exception event has needGrantPermission false, so it also reaches the finish in the
        // else branch below.
        if (event.hasException) {
            finish();
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // When a grant is needed nothing has been deleted yet; otherwise deletion has run and the
        // screen closes.
        if (event.needGrantPermission) {
            showGrantPermissionDialog(REQUEST_CODE_DELETE_PHOTO);
        }
        else {
            finish();
        }
    }

    /**
     * The dialog fragment is shown in a later main-looper message rather than inside the current
     * callback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showGrantPermissionDialog(final int requestCode)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GrainPermissionDialogFragment fragment = GrainPermissionDialogFragment.newInstance();
                fragment.setGrainPermissionListener(new GrainPermissionDialogFragment.GrainPermissionListener() {

                    @Override
                    public void onGrainPermission() {
                        // The picker's answer arrives in onActivityResult under the same request
                        // code.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, requestCode);
                    }
                });
                fragment.show(getSupportFragmentManager(), "GrainPermissionDialogFragment");
            }
        });
    }

    /**
     * A static nested class holds no reference to the activity; its result reaches the activity
     * only through the sticky event.
     */
    private static class DoDeleteTask extends AsyncTask<DoDeleteTaskInput, Boolean, DoDeleteTaskFinishedEvent>
    {
        @Override
        protected DoDeleteTaskFinishedEvent doInBackground(DoDeleteTaskInput... objects)
        {
            try {
                List<String> checkedFolderList = new ArrayList<>();
                IUChooseSourceAdapter adapter = objects[0].adapter;
                List<String> pathList = objects[0].pathList;

                // Folder sets are indexed by the IUUtilities category constants DCIM_EXTERNAL and
                // NON_DCIM_EXTERNAL.
                List<Set<String>> allFoldersList = IUUtilities.categorizeAllFolders();

                // check internal state
                if (adapter.isDcimChecked()) {
                    // DCIM folders are checked as a group, so every DCIM folder joins the list
                    // when the DCIM item is checked.
                    checkedFolderList.addAll(allFoldersList.get(IUUtilities.DCIM_EXTERNAL));
                }

                // check external state
                for (String folderPath : allFoldersList.get(IUUtilities.NON_DCIM_EXTERNAL)) {
                    if (adapter.getExternalItemChecked(folderPath)) {
                        checkedFolderList.add(folderPath);
                    }
                }

                // The grant check covers every checked folder before any file is deleted, so a
                // folder that needs a grant stops the whole run with nothing removed.
                for (String folderPath : checkedFolderList) {
                    File folderFile = new File(folderPath);
                    if (FileUtils.isNeedGrantPermission(App.getContext(), folderFile)) {
                        return new DoDeleteTaskFinishedEvent(true, false);
                    }
                }

                // actual doing
                doReleaseSpace(adapter, pathList);

            } catch (SecurityException e) {
                // Files deleted before the exception stay deleted, and their records remain
                // marked.
                SynoLog.e(LOG_TAG, "error", e);
                return new DoDeleteTaskFinishedEvent(false, true);
            }

            // Reached only after doReleaseSpace returns without throwing.
            return new DoDeleteTaskFinishedEvent(false, false);
        }

        /**
         * Decides per file: a DCIM file goes when DCIM is checked, any other file when its own
         * parent folder is checked; a file whose delete fails keeps its record unmarked, so it is
         * counted again on the next scan.
         */
        private void doReleaseSpace(IUChooseSourceAdapter adapter, List<String> pathList)
        {
            // release space in disk
            for (String filePath : pathList) {
                boolean isDCIM = IUUtilities.isDCIMPath(filePath);
                String folderPath = IUUtilities.getFolderPathOfFilePath(filePath);
                if ((isDCIM && adapter.isDcimChecked()) || (!isDCIM && adapter.getExternalItemChecked(folderPath))) {
                    File file = new File(filePath);
                    if (FileUtils.deleteFile(App.getContext(), file)) {
                        BackupRecordsUtility.getInstance().markPhotoDeleted(filePath, true);
                        // The media scan of the removed path lets media queries drop the entry.
                        MediaScannerConnection.scanFile(App.getContext(), new String[]{file.getAbsolutePath()}, null, null);
                    }
                }
            }
        }

        /**
         * onPostExecute runs on the main thread, so the sticky post happens there.
         */
        @Override
        protected void onPostExecute(DoDeleteTaskFinishedEvent event)
        {
            EventBus.getDefault().postSticky(event);
        }
    }

    /**
     * Bundles the adapter and path list because AsyncTask accepts a single parameter type.
     */
    private static class DoDeleteTaskInput
    {
        public final IUChooseSourceAdapter adapter;
        public final List<String> pathList;

        public DoDeleteTaskInput(IUChooseSourceAdapter adapter, List<String> pathList)
        {
            this.adapter = adapter;
            this.pathList = pathList;
        }
    }

    /**
     * The task produces three combinations: (true, false) grant needed, (false, true) exception,
     * (false, false) finished.
     */
    private static class DoDeleteTaskFinishedEvent
    {
        public final boolean needGrantPermission;
        public final boolean hasException;

        public DoDeleteTaskFinishedEvent(boolean needGrantPermission, boolean hasException)
        {
            this.needGrantPermission = needGrantPermission;
            this.hasException = hasException;
        }
    }

    /**
     * Counts releasable files: a DCIM total and per-folder counts for external backup folders, and
     * decides which folders start checked.
     */
    private static class InitializeItemsTask extends AsyncTask<List<String>, Void, InitializeItemsTaskEvent>
    {
        @Override
        protected InitializeItemsTaskEvent doInBackground(List<String>... objects)
        {
            try {
                int dcimPhotoNum = 0;
                List<Set<String>> allFoldersList = IUUtilities.categorizeAllFolders();

                // external state
                Set<String> setExternalUnion = new HashSet<>();
                // Every non-DCIM folder is listed, and the loop below marks each one unchecked
                // until a recorded file proves otherwise.
                setExternalUnion.addAll(allFoldersList.get(IUUtilities.NON_DCIM_EXTERNAL));
                Map<String, Boolean> mapCheckedExternal = new HashMap<>();
                Iterator<String> iterator = setExternalUnion.iterator();
                while (iterator.hasNext()) {
                    mapCheckedExternal.put(iterator.next(), false);
                }

                // Image sources are always refreshed; video sources only when
                // getUploadPhotoOnlyPref returns false.
                InstantUploadConfig.updateUploadSourceList(App.getContext(), IUUtilities.MediaStoreSource.EXTERNAL_IMAGE);
                if (!InstantUploadConfig.getUploadPhotoOnlyPref(App.getContext())) {
                    InstantUploadConfig.updateUploadSourceList(App.getContext(), IUUtilities.MediaStoreSource.EXTERNAL_VIDEO);
                }

                Set<String> setBackupFolderExternal = InstantUploadConfig.getBackupFolderSetExternal();
                // True for every source mode except 3, where it follows
                // getBackupCustomDCIMChecked.
                boolean initialDCIMSelected =
                        InstantUploadConfig.getBackupSourceMode(App.getContext()) != 3
                                || InstantUploadConfig.getBackupCustomDCIMChecked(); //custom DCIM checked

                Map<String, Integer> mapPhotoNumInSrc = new HashMap<>();
                // Each path takes the first matching branch: missing file marked deleted, DCIM
                // path counted when DCIM is preselected, source mode 1 skipped, else counted if
                // its folder is a backup folder; for example, one missing file, one DCIM file and
                // one file in a backup folder named Screens give dcimPhotoNum 1 and counts
                // {Screens: 1}.
                for (String pathItem : objects[0]) {
                    if (!new File(pathItem).exists()) { // file is missing
                        BackupRecordsUtility.getInstance().markPhotoDeleted(pathItem, true);
                        continue;
                    } else if (IUUtilities.isDCIMPath(pathItem) && initialDCIMSelected) {
                        dcimPhotoNum += 1;
                        continue;
                    } else if (InstantUploadConfig.getBackupSourceMode(App.getContext()) == 1) {
                        continue;
                    }

                    String abPath = IUUtilities.getFolderPathOfFilePath(pathItem);
                    String displayName = IUUtilities.getFolderNameOfFilePath(pathItem);

                    if (setBackupFolderExternal.contains(abPath)) { // external folder
                        // Counts are keyed by display name while the checked map is keyed by path,
                        // so two folders with the same name share one count.
                        if (mapPhotoNumInSrc.containsKey(displayName)) {
                            int num = mapPhotoNumInSrc.get(displayName);
                            mapPhotoNumInSrc.put(displayName, ++num);
                        } else {
                            mapPhotoNumInSrc.put(displayName, 1);
                        }
                        mapCheckedExternal.put(abPath, true);
                        // Adds backup folders that categorizeAllFolders did not report, so they
                        // still appear as rows.
                        setExternalUnion.add(abPath);
                    }
                }

                return new InitializeItemsTaskEvent(dcimPhotoNum, initialDCIMSelected, setExternalUnion, mapCheckedExternal, mapPhotoNumInSrc);
            } catch (SecurityException e) {
                // A SecurityException anywhere in the scan yields the exception event with null
                // collections.
                return new InitializeItemsTaskEvent();
            }
        }

        @Override
        protected void onPostExecute(InitializeItemsTaskEvent event)
        {
            EventBus.getDefault().postSticky(event);
        }
    }

    /**
     * Carries the scan result to the main thread; hasException is true only through the
     * no-argument constructor.
     */
    private static class InitializeItemsTaskEvent
    {
        public final int dcimPhotoNum;
        public final boolean initialDCIMSelected;
        public final Set<String> setExternalUnion;
        public final Map<String, Boolean> mapCheckedExternal;
        public final Map<String, Integer> mapPhotoNumInSrc;
        public final boolean hasException;

        public InitializeItemsTaskEvent()
        {
            this(0, false, null, null, null, true);
        }

        public InitializeItemsTaskEvent(int dcimPhotoNum, boolean initialDCIMSelected, Set<String> setExternalUnion, Map<String, Boolean> mapCheckedExternal, Map<String, Integer> mapPhotoNumInSrc)
        {
            this(dcimPhotoNum, initialDCIMSelected, setExternalUnion, mapCheckedExternal, mapPhotoNumInSrc, false);
        }

        public InitializeItemsTaskEvent(int dcimPhotoNum, boolean initialDCIMSelected, Set<String> setExternalUnion, Map<String, Boolean> mapCheckedExternal, Map<String, Integer> mapPhotoNumInSrc, boolean hasException)
        {
            this.dcimPhotoNum = dcimPhotoNum;
            this.initialDCIMSelected = initialDCIMSelected;
            this.setExternalUnion = setExternalUnion;
            this.mapCheckedExternal = mapCheckedExternal;
            this.mapPhotoNumInSrc = mapPhotoNumInSrc;
            this.hasException = hasException;
        }
    }
}
