/*
 * Lets the user set up instant upload: which album to upload to, which local folders to back up,
 * whether to upload only over Wi-Fi or only photos, and how to treat earlier uploads. onCreate
 * loads the saved folder settings into fields, wires the views, asks for an album, and then
 * queries how much a restore would cover. The dialogs, the folder chooser and the radio group only
 * change the activity's fields. Nothing is written to InstantUploadConfig until onOkClick, which
 * saves every field and then applies the selected recovery choice to the backup records before
 * finishing with RESULT_OK.
 */
package com.zalvono.dsphoto.instantupload;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvono.dsphoto.Pair;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.widget.UnCancelableAsyncTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IUInitializePathActivity extends ToolbarActivity {

    private static final String LOG_NAME = IUInitializePathActivity.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_ALBUM = 0;
    private static final int REQUEST_CUSTOMIZE_BACKUP_FOLDERS = 1;
    private TextView albumText;
    private TextView tvLastUploadStat;
    private CheckBox isOnlyWifi;
    private CheckBox isOnlyPhoto;
    private TextView configText;
    private View changeFolderButton;
    private RadioGroup rgRecoverSetting;
    private RadioButton rbRestore;
    private RadioButton rbFromNow;
    private RadioButton rbUploadAll;
    /**
     * Read from the launching intent; with a saved album share path it lets setPathText keep the
     * current album instead of opening the album chooser.
     */
    private boolean isRecoverMode = false;
    /**
     * Backup source mode as stored by InstantUploadConfig. In this class 3 means a custom folder
     * list, and 2 also adds the non-DCIM external folders when defaults are rebuilt.
     */
    private int sourceTargetConfig;
    /**
     * Folders that are actually saved as backup sources; for mode 3 it is the custom folders plus,
     * when DCIM is checked, the DCIM folders.
     */
    private Set<String> externalSourceFolders;
    /**
     * Custom folders picked in IUChooseSourceActivity, kept apart so that the chooser can be
     * reopened with the same selection.
     */
    private Set<String> externalCustomSourceFolders;
    private boolean customSourceDCIMChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instant_upload_init_path);
        // The views are set up only after the saved folder state is loaded, because setupViews
        // calls setConfigText, which reads those fields. getUploadStat runs last because its
        // result toggles rbRestore and tvLastUploadStat.
        final Intent intent = getIntent();
        isRecoverMode = intent.getBooleanExtra("is_recover_mode", false);
        initializeCurrentSourceFolders();
        setToolBar(R.id.toolbar);
        setTitle(R.string.instant_upload);
        setupViews();
        setPathText();
        getUploadStat();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation acts like Cancel, so nothing is saved. The method still returns false even
        // after handling it.
        if (item.getItemId() == android.R.id.home) {
            onCancelClick(null);
        }
        return false;
    }

    /**
     * Reloads all folder state from InstantUploadConfig, dropping any unsaved changes made in this
     * screen. An empty saved folder set makes the default folders be computed.
     */
    private void initializeCurrentSourceFolders() {
        sourceTargetConfig = InstantUploadConfig.getBackupSourceMode(this);
        externalSourceFolders = InstantUploadConfig.getBackupFolderSetExternal();
        if (externalSourceFolders.size() == 0)
            initializeDefaultSourceFolders();
        externalCustomSourceFolders = InstantUploadConfig.getBackupCustomFolderSetExternal();
        customSourceDCIMChecked = InstantUploadConfig.getBackupCustomDCIMChecked();
    }

    private void initializeDefaultSourceFolders() {
        // Runs the folder scan behind a progress dialog. The field is replaced with a new set
        // inside doInBackground, so its contents depend on sourceTargetConfig at the moment the
        // task runs.
        new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {

            @Override
            protected Void doInBackground(Void... voids) {
                List<Set<String>> storageLocations = IUUtilities.categorizeAllFolders();
                externalSourceFolders = new HashSet<>();
                externalSourceFolders.addAll(storageLocations.get(IUUtilities.DCIM_EXTERNAL));
                if (sourceTargetConfig == 2)
                    externalSourceFolders.addAll(storageLocations.get(IUUtilities.NON_DCIM_EXTERNAL));
                return null;
            }
        }.execute();
    }

    private void setConfigText() {
        // Mode 3 lists the custom folder names; any other mode shows the label that
        // InstantUploadConfig maps from the number.
        if (sourceTargetConfig == 3) {
            List<String> folderDisplayNames = new ArrayList<>();
            for (String folderPath : externalCustomSourceFolders)
                folderDisplayNames.add(IUUtilities.getFolderNameOfFolderPath(folderPath));
            // Sorting ignores case, and DCIM is inserted only after the sort so that it always
            // comes first. For example, names "beta" and "Alpha" with DCIM checked give "DCIM,
            // Alpha, beta". An empty list with DCIM unchecked gives empty text.
            Collections.sort(folderDisplayNames, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
            if (customSourceDCIMChecked)
                folderDisplayNames.add(0, "DCIM");
            StringBuilder sb = new StringBuilder();
            if (folderDisplayNames.size() > 0) {
                sb.append(folderDisplayNames.get(0));
                for (int i = 1; i < folderDisplayNames.size(); i++) {
                    sb.append(", ");
                    sb.append(folderDisplayNames.get(i));
                }
            }
            configText.setText(sb);
        } else
            configText.setText(InstantUploadConfig.mapBackupConfigIntToString(sourceTargetConfig));
    }

    private void setupViews() {
        albumText = (TextView) findViewById(R.id.tv_album);
        findViewById(R.id.btn_change_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoosePathClick(v);
            }
        });
        tvLastUploadStat = (TextView) findViewById(R.id.tv_last_upload_stat);
        rgRecoverSetting = (RadioGroup) findViewById(R.id.rg_recover_settings);
        rgRecoverSetting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Restore puts the saved settings back and hides the folder button, so the
                // restored configuration cannot be edited. The other two choices show the button
                // again.
                switch (checkedId) {
                    case R.id.rb_from_now:
                    case R.id.rb_upload_all:
                        changeFolderButton.setEnabled(true);
                        changeFolderButton.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_restore:
                        initializeCurrentSourceFolders();
                        setConfigText();
                        changeFolderButton.setEnabled(false);
                        changeFolderButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        rbRestore = (RadioButton)findViewById(R.id.rb_restore);
        rbFromNow = (RadioButton)findViewById(R.id.rb_from_now);
        rbUploadAll = (RadioButton)findViewById(R.id.rb_upload_all);
        isOnlyWifi = (CheckBox) findViewById(R.id.upload_only_wifi);
        isOnlyPhoto = (CheckBox) findViewById(R.id.upload_only_photo);
        isOnlyWifi.setChecked(InstantUploadConfig.getUploadWifipref(this));
        isOnlyPhoto.setChecked(InstantUploadConfig.getUploadPhotoOnlyPref(this));
        configText = (TextView)findViewById(R.id.config);
        setConfigText();
        changeFolderButton = findViewById(R.id.btn_change_folder);
        changeFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IUInitializePathActivity.this);
                builder.setTitle(R.string.choose_folder);
                // The chosen label is turned back into a mode number by
                // InstantUploadConfig.mapBackupConfigStringToInt, so these strings must match what
                // that method expects.
                final String[] items = {getString(R.string.backup_dcim), getString(R.string.backup_all), getString(R.string.backup_custom)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int configStatus = InstantUploadConfig.mapBackupConfigStringToInt(items[which]);
                        // Custom mode is not applied here. It is set only when the chooser returns
                        // RESULT_OK, so backing out of the chooser keeps the previous mode.
                        if (configStatus == 3) {
                            Intent intent = new Intent(IUInitializePathActivity.this, IUChooseSourceActivity.class);
                            intent.putExtra("initial_dcim", customSourceDCIMChecked);
                            intent.putExtra("initial_external", InstantUploadConfig.SetToString(externalCustomSourceFolders));
                            startActivityForResult(intent, REQUEST_CUSTOMIZE_BACKUP_FOLDERS);
                        } else {
                            sourceTargetConfig = configStatus;
                            setConfigText();
                            // Rebuilds the folder set for the new mode after sourceTargetConfig is
                            // assigned, because the background scan reads it.
                            initializeDefaultSourceFolders();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // Cancelled results are ignored, leaving the album and folder state unchanged.
        if (resultCode == RESULT_OK) {
            String newPath;
            switch (requestCode) {
                case REQUEST_CHOOSE_ALBUM:
                    newPath = InstantUploadConfig.getUploadAlbumTitle();
                    albumText.setText(newPath);
                    break;
                case REQUEST_CUSTOMIZE_BACKUP_FOLDERS:
                    sourceTargetConfig = 3;
                    externalCustomSourceFolders = InstantUploadConfig.StringToSet(data.getStringExtra("updated_external"));
                    // If the extra is missing, DCIM is treated as checked.
                    customSourceDCIMChecked = data.getBooleanExtra("updated_dcim", true);
                    // The set is refilled in place rather than replaced. The custom folders come
                    // first and the scanned DCIM folders are added only when DCIM is checked; this
                    // scan runs on the calling thread.
                    externalSourceFolders.clear();
                    externalSourceFolders.addAll(externalCustomSourceFolders);
                    List<Set<String>> storageLocations = IUUtilities.categorizeAllFolders();
                    if (customSourceDCIMChecked)
                        externalSourceFolders.addAll(storageLocations.get(IUUtilities.DCIM_EXTERNAL));
                    setConfigText();
                    break;
            }
        }
    }

    private void setPathText() {
        String albumPath = InstantUploadConfig.getUploadAlbumSharePath();
        // Only recover mode with a non-empty saved share path skips the chooser. Every other
        // launch opens IUChooseAlbum at once, and its result fills albumText through
        // onActivityResult.
        if (isRecoverMode && !TextUtils.isEmpty(albumPath)) {
            albumText.setText(InstantUploadConfig.getUploadAlbumTitle());
        } else {
            Intent intent = new Intent(this, IUChooseAlbum.class);
            startActivityForResult(intent, REQUEST_CHOOSE_ALBUM);
        }
    }

    public void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onOkClick(View v) {
        // Every field is saved before the switch below. The from-now case reads the folder set
        // back from InstantUploadConfig, so it sees the folders that were just stored.
        InstantUploadConfig.setUploadWifipref(this, isOnlyWifi.isChecked());
        InstantUploadConfig.setUploadPhotoOnlyPref(this, isOnlyPhoto.isChecked());
        InstantUploadConfig.setBackupSourceMode(this, sourceTargetConfig);
        InstantUploadConfig.setBackupFolderSetExternal(externalSourceFolders);
        InstantUploadConfig.setBackupCustomFolderSetExternal(externalCustomSourceFolders);
        InstantUploadConfig.setBackupCustomDCIMChecked(customSourceDCIMChecked);

        switch (rgRecoverSetting.getCheckedRadioButtonId()) {
            case R.id.rb_upload_all:
                // Upload-all empties the backup record database, so previously recorded files are
                // not treated as already uploaded.
                BackupRecordsUtility.getInstance().clearDB();
                break;
            case R.id.rb_from_now:
                // add fake Records
                long curTime = System.currentTimeMillis();
                // One record is added for each pair of media source and saved folder. Two sources
                // and three folders give six entries.
                IUUtilities.MediaStoreSource[] mediaStoreSources = {
                        IUUtilities.MediaStoreSource.EXTERNAL_IMAGE,
                        IUUtilities.MediaStoreSource.EXTERNAL_VIDEO
                };
                Set<String> folders = InstantUploadConfig.getBackupFolderSetExternal();
                for (IUUtilities.MediaStoreSource source : mediaStoreSources) {
                    for (String folder : folders) {
                        BackupRecordsUtility backupRecordsUtility = BackupRecordsUtility.getInstance();
                        // The path is the folder plus the enum name, not a real file. The size is
                        // the current time in milliseconds and both timestamps are that time in
                        // seconds, so 5250 ms gives a size of 5250 and a timestamp of 5.
                        String filePath = folder + "/" + source.name();
                        String md5 = "FAKE_MD5";
                        long fileSize = curTime;
                        long timestamp = curTime / 1000;
                        backupRecordsUtility.addEntry(filePath, timestamp, fileSize, timestamp, md5, IUUtilities.MediaStoreSourceToInt(source), false);
                    }
                }
                break;
            case R.id.rb_restore:
                // Restore keeps the existing records as they are.
                break;
        }
        setResult(RESULT_OK);
        finish();
    }

    public void onChoosePathClick(View v) {
        Intent intent = new Intent(this, IUChooseAlbum.class);
        this.startActivityForResult(intent, REQUEST_CHOOSE_ALBUM);
    }

    private void getUploadStat() {
        // The date string is built on the calling thread before the task starts, so onPostExecute
        // only substitutes it into the template.
        final long lastUpdateTime = IUUtilities.getLastUploadTime();
        final Date updateDate = new Date(lastUpdateTime);
        final String strLastUpdateTime = DateFormat.getDateTimeInstance().format(updateDate);

        new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {

            // Holds the photo and video counts from previewRestoreSize; it is written in
            // doInBackground and read in onPostExecute.
            Pair<Integer, Integer> sizePair;

            @Override
            protected Void doInBackground(Void... params) {
                sizePair = IUTaskManager.getInstance(IUInitializePathActivity.this).previewRestoreSize();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);

                int photoCnt = sizePair.first;
                int videoCnt = sizePair.second;
                // Restore is offered only if there was an earlier upload and at least one file to
                // restore. Otherwise it is hidden and From now is selected, which also shows the
                // folder button through the radio listener.
                if (lastUpdateTime <= 0 || (photoCnt == 0 && videoCnt == 0)) {
                    rbRestore.setVisibility(View.GONE);
                    tvLastUploadStat.setVisibility(View.GONE);
                    rbFromNow.setChecked(true);
                    return;
                }

                String strStatus = getString(R.string.str_photo_backup_restore_info_time).replace("{0}", strLastUpdateTime);
                // A count of -1 on either side leaves out the file line and shows only the time
                // line.
                if (photoCnt != -1 && videoCnt != -1) {
                    // Counts are capped for display: 73 photos and 4 videos show as "50+" and "4".
                    String strPhotoCnt = (photoCnt < 50) ? String.valueOf(photoCnt) : "50+";
                    String strVideoCnt = (videoCnt < 50) ? String.valueOf(videoCnt) : "50+";
                    String strFileCnt = getString(R.string.str_photo_backup_restore_info_file).replace("{0}", strPhotoCnt).replace("{1}", strVideoCnt);
                    strStatus += "\n" + strFileCnt;
                }

                rbRestore.setVisibility(View.VISIBLE);
                tvLastUploadStat.setVisibility(View.VISIBLE);
                // Checking Restore fires the radio listener, which reloads the saved folder
                // settings and hides the folder button.
                rbRestore.setChecked(true);
                tvLastUploadStat.setText(strStatus);
            }
        }.execute();
    }
}
