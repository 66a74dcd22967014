/*
 * Lets the user set up instant upload: the target album, which device folders to back up,
 * Wi-Fi-only and photo-only options, and what to do with earlier backup history. On creation it
 * loads the stored source mode and folder sets from InstantUploadConfig, builds the views, and
 * either shows the saved album or opens the album chooser at once. It then counts pending items in
 * the background to decide whether to offer the restore choice. The folder state lives in four
 * fields, changed by the folder dialog, the custom-folder result and the restore radio button.
 * Only onOkClick writes these fields back; cancelling writes nothing.
 */
package com.zalvono.dsphoto.instantupload.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dsphoto.Pair;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.instantupload.BackupRecordsUtility;
import com.zalvono.dsphoto.instantupload.IUUtilities;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.syphotobackup.core.PBTaskManager;
import com.zalvono.syphotobackup.core.SyPhotoBackup;
import com.zalvono.syphotobackup.item.MediaStoreSource;
import com.zalvono.syphotobackup.util.PBUtils;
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

    private static final String LOG_NAME = "IUInitializePathActivity";
    /**
     * Request codes that tell the two child screens apart in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_ALBUM = 0;
    private static final int REQUEST_CUSTOMIZE_BACKUP_FOLDERS = 1;

    private TextView albumText;
    private TextView tvLastUploadStat;
    private CheckBox isOnlyWifi;
    private CheckBox isOnlyPhoto;
    private RadioGroup rgRecoverSetting;
    private RadioButton rbUploadAll;
    private RadioButton rbRestore;
    private RadioButton rbFromNow;
    private TextView configText;
    private View changeFolderButton;
    /**
     * Backup source mode; this class treats 2 as all folders plus DCIM and 3 as a custom
     * selection, and hands any value to InstantUploadConfig for its label.
     */
    private int sourceTargetConfig;
    /**
     * Effective folder set saved as the backup folders on OK, derived from the mode and, in mode
     * 3, from the custom choices.
     */
    private Set<String> externalSourceFolders;
    /**
     * Folders the user picked in the custom chooser, without the DCIM folders; these names make up
     * the summary text in mode 3.
     */
    private Set<String> externalCustomSourceFolders;
    private boolean customSourceDCIMChecked;
    private boolean isRecoverMode = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instant_upload_init_path);
        // Recover mode only changes whether the album chooser opens automatically in setPathText.
        isRecoverMode = getIntent().getBooleanExtra("is_recover_mode", false);
        // Must run before setupViews, because setupViews calls setConfigText, which reads the mode
        // and the custom folder set.
        initializeCurrentSourceFolders();
        setToolBar(R.id.toolbar);
        setTitle(R.string.instant_upload);
        setupViews();
        setPathText();
        // Runs after setupViews because its result hides or checks the radio buttons found there.
        getUploadStat();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up button behaves exactly like Cancel, so leaving that way saves
            // nothing.
            onCancelClick(null);
        }
        return false;
    }

    /**
     * Reloads the persisted selection and overwrites any unsaved edits in the fields.
     */
    private void initializeCurrentSourceFolders() {
        sourceTargetConfig = InstantUploadConfig.getBackupSourceMode(this);
        externalSourceFolders = InstantUploadConfig.getBackupFolderSetExternal();
        // An empty stored set counts as never configured, so defaults are computed; that happens
        // asynchronously and replaces the field once the task finishes.
        if (externalSourceFolders.size() == 0) {
            initializeDefaultSourceFolders();
        }
        externalCustomSourceFolders = InstantUploadConfig.getBackupCustomFolderSetExternal();
        customSourceDCIMChecked = InstantUploadConfig.getBackupCustomDCIMChecked();
    }

    private void initializeDefaultSourceFolders() {
        // Folder categorisation runs off the UI thread behind a progress dialog that cannot be
        // dismissed. Example: DCIM folders {A} and other folders {B} give {A, B} in mode 2 and {A}
        // in any other mode.
        new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {
            @Override
            protected Void doInBackground(Void... params) {
                List<Set<String>> categorizedSet = PBUtils.categorizeAllFolders(IUInitializePathActivity.this);
                // A new set is assigned rather than the old one cleared, so the result never
                // depends on what the field held before.
                externalSourceFolders = new HashSet<>();
                externalSourceFolders.addAll(categorizedSet.get(IUUtilities.DCIM_EXTERNAL));
                // mode 2: back up all folders, not only DCIM
                if (sourceTargetConfig == 2)
                    externalSourceFolders.addAll(categorizedSet.get(IUUtilities.NON_DCIM_EXTERNAL));

                return null;
            }
        }.execute();
    }


    /**
     * In mode 3 the custom paths are reduced to folder names, sorted without regard to case, and
     * joined with ", ". Example: {/x/Screenshots, /y/apps} with DCIM checked gives "DCIM, apps,
     * Screenshots"; an empty selection gives empty text.
     */
    private void setConfigText() {
        // mode 3: custom folder selection
        if (sourceTargetConfig != 3) {
            configText.setText(InstantUploadConfig.mapBackupConfigIntToString(sourceTargetConfig));
        } else {
            List<String> folderNames = new ArrayList<>();
            for (String path :
                    externalCustomSourceFolders) {
                String folderName = IUUtilities.getFolderNameOfFolderPath(path);
                folderNames.add(folderName);
            }
            Collections.sort(folderNames, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
            if (customSourceDCIMChecked) {
                // Inserted after sorting so DCIM always comes first.
                folderNames.add(0, "DCIM");
            }

            StringBuilder builder = new StringBuilder();
            if (folderNames.size() > 0) {
                builder.append(folderNames.get(0));
                for (int i = 1; i < folderNames.size(); i++) {
                    builder.append(", ").append(folderNames.get(i));
                }
            }
            configText.setText(builder);
        }
    }

    private void setupViews() {
        albumText = (TextView) findViewById(R.id.tv_album);
        findViewById(R.id.btn_change_album).setOnClickListener(v -> onChoosePathClick(v));
        tvLastUploadStat = (TextView) findViewById(R.id.tv_last_upload_stat);
        rgRecoverSetting = (RadioGroup) findViewById(R.id.rg_recover_settings);
        // Checking restore reloads the stored configuration and hides the folder button, so the
        // old settings are kept as they are. Either other choice makes the button usable again.
        rgRecoverSetting.setOnCheckedChangeListener((group, checkedId) -> {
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
                    // INVISIBLE rather than GONE keeps the layout from shifting when the button
                    // comes back.
                    changeFolderButton.setVisibility(View.INVISIBLE);
                    break;
            }
        });
        rbRestore = (RadioButton) findViewById(R.id.rb_restore);
        rbFromNow = (RadioButton) findViewById(R.id.rb_from_now);
        rbUploadAll = (RadioButton) findViewById(R.id.rb_upload_all);
        isOnlyWifi = (CheckBox) findViewById(R.id.upload_only_wifi);
        isOnlyPhoto = (CheckBox) findViewById(R.id.upload_only_photo);
        isOnlyWifi.setChecked(InstantUploadConfig.getUploadWifipref(this));
        isOnlyPhoto.setChecked(InstantUploadConfig.getUploadPhotoOnlyPref(this));
        configText = (TextView) findViewById(R.id.config);
        // Needs configText assigned just above; changeFolderButton is assigned next, which is
        // before any check change can reach the listener.
        setConfigText();
        changeFolderButton = findViewById(R.id.btn_change_folder);
        changeFolderButton.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.choose_folder);
            final String[] items = new String[]{getString(R.string.backup_dcim), getString(R.string.backup_all), getString(R.string.backup_custom)};

            alertDialog.setItems(items, (dialog, item) -> {
                // The chosen label is mapped back to a mode number.
                int sourceMode = InstantUploadConfig.mapBackupConfigStringToInt(items[item]);
                // Mode 3 is not applied here. It takes effect only when the chooser returns
                // RESULT_OK, so backing out of the chooser keeps the previous mode.
                if (sourceMode == 3) {
                    Intent intent = new Intent(IUInitializePathActivity.this, IUChooseSourceActivity.class);
                    intent.putExtra("initial_dcim", customSourceDCIMChecked);
                    intent.putExtra("initial_external", InstantUploadConfig.SetToString(externalCustomSourceFolders));
                    startActivityForResult(intent, REQUEST_CUSTOMIZE_BACKUP_FOLDERS);
                } else {
                    // The DCIM and all-folders modes apply at once and recompute the folder set in
                    // the background.
                    sourceTargetConfig = sourceMode;
                    setConfigText();
                    initializeDefaultSourceFolders();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled child screen leaves every
        // field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_ALBUM: {
                    // The album chooser returns nothing in the intent; the new title is read from
                    // the config it updated.
                    final String selectedAlbumTitle = InstantUploadConfig.getUploadAlbumTitle();
                    albumText.setText(selectedAlbumTitle);
                    break;
                }
                case REQUEST_CUSTOMIZE_BACKUP_FOLDERS: {
                    sourceTargetConfig = 3;
                    externalCustomSourceFolders = InstantUploadConfig.StringToSet(data.getStringExtra("updated_external"));
                    // If the extra is missing, DCIM defaults to included.
                    customSourceDCIMChecked = data.getBooleanExtra("updated_dcim", true);
                    // Rebuilt synchronously here: the custom folders, plus every DCIM folder when
                    // DCIM is checked. Example: custom {P}, DCIM folders {D1, D2}, checked, gives
                    // {P, D1, D2}.
                    externalSourceFolders.clear();
                    externalSourceFolders.addAll(externalCustomSourceFolders);
                    List<Set<String>> allFoldersCategorized = PBUtils.categorizeAllFolders(this);
                    if (customSourceDCIMChecked) {
                        externalSourceFolders.addAll(allFoldersCategorized.get(IUUtilities.DCIM_EXTERNAL));
                    }
                    setConfigText();
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /*设置初始值，在恢复情景下需要知道原先是选哪个自己的情况书*/
    private void setPathText() {
        // Despite the variable name, this holds the saved share path, and only its presence is
        // tested. The text shown is the saved title.
        final String selectedAlbumTitle = InstantUploadConfig.getUploadAlbumSharePath();
        if (isRecoverMode && !TextUtils.isEmpty(selectedAlbumTitle)) {
            albumText.setText(InstantUploadConfig.getUploadAlbumTitle());
        } else {
            // On first setup, or when no album was saved, the screen starts by sending the user to
            // pick an album.
            Intent i = new Intent(IUInitializePathActivity.this, IUChooseAlbum.class);
            startActivityForResult(i, REQUEST_CHOOSE_ALBUM);
        }
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onOkClick(View view) {
        // The fields are persisted first, so the history step below reads the folder set saved
        // here.
        InstantUploadConfig.setUploadWifipref(this, isOnlyWifi.isChecked());
        InstantUploadConfig.setUploadPhotoOnlyPref(this, isOnlyPhoto.isChecked());
        InstantUploadConfig.setBackupSourceMode(this, sourceTargetConfig);
        InstantUploadConfig.setBackupFolderSetExternal(externalSourceFolders);
        InstantUploadConfig.setBackupCustomFolderSetExternal(externalCustomSourceFolders);
        InstantUploadConfig.setBackupCustomDCIMChecked(customSourceDCIMChecked);
        // Restore has no case, so the existing backup records stay untouched.
        int checkedRD = rgRecoverSetting.getCheckedRadioButtonId();
        switch (checkedRD) {
            case R.id.rb_upload_all:
                //直接清空备份记录
                BackupRecordsUtility.getInstance().clearDB();
                break;
            case R.id.rb_from_now:
                //将当前进度插进去
                MediaStoreSource[] sources = {
                        MediaStoreSource.EXTERNAL_IMAGE,
                        MediaStoreSource.EXTERNAL_VIDEO
                };
                // An entry is added for both images and videos in each folder, so three folders
                // mean six calls.
                final Set<String> externalFolders = InstantUploadConfig.getBackupFolderSetExternal();
                for (MediaStoreSource source : sources) {
                    for (String folder : externalFolders) {
                        BackupRecordsUtility.getInstance().addCurrentFakeEntry(source, folder);
                    }
                }
                break;
        }
        setResult(RESULT_OK);
        finish();
    }

    public void onChoosePathClick(View view) {
        Intent i = new Intent(IUInitializePathActivity.this, IUChooseAlbum.class);
        startActivityForResult(i, REQUEST_CHOOSE_ALBUM);
    }


    private void getUploadStat() {
        // The time is formatted on the UI thread in the device's default date-time style, and the
        // string is captured for onPostExecute.
        final long lastUpdateTime = IUUtilities.getLastUploadTime();
        Date d = new Date(lastUpdateTime);
        String f = DateFormat.getDateTimeInstance().format(d);
        // Counts are gathered in the background and exist only inside this task.
        new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {
            private Pair<Integer, Integer> sizePair;

            @Override
            protected Void doInBackground(Void... params) {
                int imageCount = 0;
                int videoCount = 0;
                // Reads the folders from the backup engine's own settings, not from this screen's
                // fields.
                Set<String> backupFolders = SyPhotoBackup.getBackupSettings().getBackupFolderSetExternal();
                for (String folder :
                        backupFolders) {
                    // A total stops growing once it passes 50, but the check comes before adding,
                    // so it can overshoot. Example: folders with 30, 25 and 10 images give 30,
                    // then 55, then stop.
                    if (imageCount <= 50) {
                        imageCount += PBTaskManager.getUploadJobPreviewSize(folder, MediaStoreSource.EXTERNAL_IMAGE);
                    }
                    if (videoCount <= 50) {
                        videoCount += PBTaskManager.getUploadJobPreviewSize(folder, MediaStoreSource.EXTERNAL_VIDEO);
                    }
                }

                sizePair = new Pair<>(imageCount, videoCount);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                int imageCount = sizePair.first;
                int videoCount = sizePair.second;
                // With no earlier upload or nothing pending, restore is hidden and "from now" is
                // selected. The radio listener then shows the folder button.
                if (lastUpdateTime <= 0 || (imageCount == 0 && videoCount==0)) {
                    rbRestore.setVisibility(View.GONE);
                    tvLastUploadStat.setVisibility(View.GONE);
                    rbFromNow.setChecked(true);
                    return;
                }
                String stat = getString(R.string.str_photo_backup_restore_info_time).replace("{0}", f);
                // The file-count line is left out when either total is -1.
                if (imageCount != -1 && videoCount != -1) {//兼容错误情况
                    String imageStr = String.valueOf(imageCount);
                    String videoStr = String.valueOf(videoCount);
                    // Totals of 50 or more are shown as "50+", so the overshoot from the loop
                    // never appears on screen.
                    if (imageCount >= 50) {
                        imageStr = "50+";
                    }
                    if (videoCount >= 50) {
                        videoStr = "50+";
                    }
                    stat = stat + "\n"+getString(R.string.str_photo_backup_restore_info_file).replace("{0}", imageStr).replace("{1}", videoStr);
                }
                rbRestore.setVisibility(View.VISIBLE);
                tvLastUploadStat.setVisibility(View.VISIBLE);
                // Checking restore fires the listener, which reloads the stored folders and hides
                // the folder button.
                rbRestore.setChecked(true);
                tvLastUploadStat.setText(stat);
            }
        }.execute();
    }

}
