/*
 * Shows the instant-upload settings screen and turns the user's choices there into stored upload
 * configuration and starts or stops the backup service. updateContent rebuilds the whole
 * preference screen from XML each time the login or activation state changes. The full settings
 * appear only when backup is activated and login info exists; otherwise the settings categories
 * are removed. Changes of the service status arrive through LiveData and go to updatePrefStatus,
 * which refreshes the status row and may pop a re-login or retry dialog. The login, album and
 * source pickers report back through onActivityResult, which saves their results and restarts the
 * service.
 */
package com.zalvono.dsphoto.instantupload.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.zalvono.CustomPreference;
import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.instantupload.IUTaskManager;
import com.zalvono.dsphoto.instantupload.IUUpdateEvent;
import com.zalvono.dsphoto.instantupload.IUUtilities;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.DialogHelper;
import com.zalvono.dsphoto.util.PermissionUtil;
import com.zalvono.dsphoto.util.SimpleAlertDialog;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.util.SynoURL;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.core.PBTaskManager;
import com.zalvono.syphotobackup.notification.BackupNotificationHelper;
import com.zalvono.syphotobackup.util.PBUtils;
import com.zalvono.syphotobackup.util.ServiceStatus;
import com.zalvono.widget.UnCancelableAsyncTask;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements LifecycleOwner by driving its own LifecycleRegistry from the activity callbacks,
 * because the framework PreferenceActivity is not one; this is what lets onCreate observe the
 * service status LiveData with this screen as owner.
 */
public class IUPreferenceActivity extends PreferenceActivity implements SimpleAlertDialog.Listener, LifecycleOwner {
    /**
     * Keys of preferences in R.xml.preferences_instant_upload; the three category keys are removed
     * together when upload is not active, which hides every dependent setting.
     */
    private static final String KEY_CATEGORY_SETTINGS = "category_settings";
    private static final String KEY_CATEGORY_INFO = "category_info";
    private static final String KEY_LOGIN_INFO = "instant_upload_login_info";
    private static final String KEY_UPLOAD_STATUS = "instant_upload_status";
    private static final String KEY_CHOOSE_ALBUM = "choose_album";
    private static final String KEY_CATEGORY_DEVICE_STORAGE = "category_device_storage";
    public static final String KEY_INSTANT_UPLOAD = "instant_upload";
    private static final String KEY_RELEASE_SPACE = "instant_free_up_space";

    /**
     * Permission request codes, told apart in onRequestPermissionsResult to decide whether to go
     * on to login or to the free-space screen.
     */
    public static final int REQUEST_UPLOAD_READ_EXTERNAL_PERMISSION = 10;
    public static final int REQUEST_CODE_FREE_SPACE = 11;

    /**
     * Dialog IDs checked in onDialogResult; either one unchecks the instant-upload switch.
     */
    private static final int DIALOG_ID_NO_PERMISSION = 0;
    private static final int DIALOG_ID_ENABLE_PERMISSION = 1;

    /**
     * Activity-result codes; they use a separate channel from the permission and dialog codes, so
     * the equal value of REQUEST_UPLOAD_LOGIN and DIALOG_ID_ENABLE_PERMISSION does not clash.
     */
    private static final int REQUEST_UPLOAD_LOGIN = 1;
    private static final int REQUEST_CHOOSE_ALBUM = 2;
    private static final int REQUEST_CHOOSE_SOURCE = 3;

    private static final String KEY_CHOOSE_SOURCE = "choose_source";

    /**
     * Only prefInstantUpload is looked up on every rebuild; the other preference fields are
     * assigned only in the activated branch of updateContent, so they stay null until that branch
     * has run once.
     */
    private CheckBoxPreference prefInstantUpload;
    private CustomPreference prefUploadStatus;
    private CustomPreference prefChooseAlbum;
    private CustomPreference prefChooseSource;
    private CheckBoxPreference prefWifi;
    private CheckBoxPreference prefPhotoOnly;
    private Preference prefReleaseSpace;
    private Preference prefLoginInfo;

    /**
     * Copies of stored config taken in updateContent; the click and back-press handlers use both
     * isBackupActivated and loginInfo to decide whether upload counts as active.
     */
    private boolean isBackupActivated = false;
    InstantUploadConfig.UploadLoginInfo loginInfo;
    /**
     * Album title last shown, compared with the stored title when the album chooser returns so the
     * confirm dialog appears only on a real change.
     */
    private String albumName = "";

    /**
     * The one dialog this screen tracks, so a new status prompt can dismiss the previous one
     * before showing its own.
     */
    private Dialog currentDialog = null;
    /**
     * Opaque light grey in ARGB, the normal summary colour restored when a row leaves its red
     * error state.
     */
    private static final int COLOR_PREF_SUMMARY = 0xFFC0C1C3;
    /**
     * Receives lifecycle events by hand from onCreate, onStart, onStop and onDestroy.
     */
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    public static PendingIntent getNavigatePendingIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the PendingIntent start the activity without an existing
        // task; FLAG_UPDATE_CURRENT with request code 0 reuses and updates any matching
        // PendingIntent instead of making another.
        Intent i = new Intent(context, IUPreferenceActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registry is moved to CREATED right after super.onCreate so the observer added at the
        // end of this method is attached to a created owner.
        super.onCreate(savedInstanceState);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // A caller that passes requestCode 0 asks for the login screen to open at once when no
        // login is stored; when the extra is absent the default -1 turns that off.
        int requestCode = this.getIntent().getIntExtra("requestCode", -1);
        updateContent(requestCode == 0);

        // getActionBar may not exist on some platforms, so NoSuchMethodError is caught and the
        // screen simply has no up button there.
        try {
            ActionBar actionbar = getActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        // LiveData delivers only while this owner is at least STARTED, and it delivers the current
        // value on start, so each time the screen becomes visible the status row is refreshed and
        // any status dialog can appear.
        PBServiceManager.getStatusLiveData().observe(this, serviceStatus -> updatePrefStatus());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Walks three parents up from the list view to reach the LinearLayout that holds it;
            // if the layout differs, the cast or a null parent throws and the generic catch leaves
            // the screen without a toolbar.
            LinearLayout view = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            Toolbar bar;
            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, view, false);
            // Index 0 puts the toolbar above the preference list.
            view.addView(bar, 0); // insert at top
            bar.setTitle(R.string.instant_upload_setting);
            bar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            bar.setNavigationOnClickListener(view1 -> finish());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only the login request reacts to a cancel; a cancelled album or source pick leaves the
        // config as it was.
        if (resultCode == RESULT_OK) {
            if ( requestCode == REQUEST_UPLOAD_LOGIN ) {
                // Activation is stored before startUpload so its updateContent call sees the
                // active state and builds the full settings screen.
                InstantUploadConfig.setBackupActivatedPref(this, true);
                startUpload();
            } else if ( requestCode == REQUEST_CHOOSE_ALBUM ) {
                // Prompts only when the title actually changed. The dialog cannot be dismissed
                // without OK, so the summary and the service always follow the new album.
                if( !albumName.equals(InstantUploadConfig.getUploadAlbumTitle()) ) {
                    // The field is updated before the dialog, so a second return with the same
                    // title does not prompt again.
                    albumName = InstantUploadConfig.getUploadAlbumTitle();
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.msg_change_upload_album)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                                prefChooseAlbum.setSummary(albumName);
                                PBServiceManager.forceStartService();
                            }).create().show();
                }
            } else if (requestCode == REQUEST_CHOOSE_SOURCE) {
                // Mode 3 is the mode whose menu choice opens this source picker; it is stored
                // first so setConfigText in onPostExecute builds the custom summary.
                InstantUploadConfig.setBackupSourceMode(this, 3);
                // Folder scanning runs off the main thread behind a progress dialog that the user
                // cannot dismiss until the stored sets are written.
                new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The union is built fresh, so folders from an earlier selection that were
                        // unticked in the picker are dropped.
                        Set<String> backupFolderSetExternalSet = new HashSet<>();

                        // Include updated external selection
                        Set<String> updatedExternalFolderSetExternalSet = InstantUploadConfig.StringToSet(data.getStringExtra("updated_external"));
                        // When the picker sends no DCIM flag, DCIM counts as selected.
                        boolean isDCIMChecked = data.getBooleanExtra("updated_dcim", true);
                        InstantUploadConfig.setBackupCustomDCIMChecked(isDCIMChecked);
                        InstantUploadConfig.setBackupCustomFolderSetExternal(updatedExternalFolderSetExternalSet);
                        backupFolderSetExternalSet.addAll(updatedExternalFolderSetExternalSet);

                        // categorizeAllFolders returns a list of folder sets, indexed by the
                        // IUUtilities constants.
                        List<Set<String>> validFolders = PBUtils.categorizeAllFolders(IUPreferenceActivity.this);
                        if (InstantUploadConfig.getBackupCustomDCIMChecked()) {
                            Set<String> DCIM_ExternalSet = validFolders.get(IUUtilities.DCIM_EXTERNAL);
                            backupFolderSetExternalSet.addAll(DCIM_ExternalSet);
                        }
                        // Example: picker returns external {A, B} with DCIM ticked and the DCIM
                        // set is {D}; the stored backup set becomes {A, B, D}, while the custom
                        // set keeps only {A, B} for the next picker launch.
                        InstantUploadConfig.setBackupFolderSetExternal(backupFolderSetExternalSet);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        setConfigText();
                        // Runs on the main thread only after the folder sets are written, so the
                        // restarted service reads the new selection.
                        PBServiceManager.startService(true);
                    }

                }.execute();
            }
        } else if ( resultCode == RESULT_CANCELED && requestCode == REQUEST_UPLOAD_LOGIN ) {
            // Backing out of login without success goes through logout, which cancels the service
            // and rebuilds the screen in its inactive form.
            doLogoutUpload();
        }
    }

    /**
     * Clearing the field after dismiss keeps a later call from dismissing the same dialog twice.
     */
    private void cancelPreviousDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Reads the service status directly rather than the value LiveData delivered, and stores the
     * dialog in currentDialog so the next status update can dismiss it.
     */
    private void checkPromptReLogin() {
        if ( ServiceStatus.ERROR_ACCOUNT_FAILED.equals(PBServiceManager.getStatus()) ) {
            // Prompt re-login dialog
            currentDialog = createCheckPasswordDialog(false);
            currentDialog.show();
        }
    }

    private void checkPromptRetry() {
        ServiceStatus status = PBServiceManager.getStatus();
        if( PBServiceManager.getStatus().isUnrecoverableError() ) {
            // Only unrecoverable errors get the retry dialog; other errors only show in the status
            // row.
            createRetryDialog(status);
        }
    }

    private void createRetryDialog(final ServiceStatus status) {
        // A replaced server certificate takes priority: its own dialog is shown instead, and no
        // retry dialog follows.
        boolean isCertFingerprintError = handleException();
        if(isCertFingerprintError){
            return;
        }
        String errorMsg = status.getStatusStr(this);
        if(status == ServiceStatus.ERROR_NO_STORAGE_PERMISSION) {
            String appName = getString(R.string.app_name);
            // The storage-permission text has {0} and {1} placeholders, both filled with the app
            // name.
            errorMsg = getString(R.string.str_error_turn_on_storage_permission).replace("{0}", appName).replace("{1}", appName);
        } else if (status == ServiceStatus.ERROR_EXCEED_QUOTA) {
            errorMsg = getString(R.string.error_upload_exceed_quota);
        }
        currentDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.notify_upload_failure)
                .setMessage(errorMsg)
                .setPositiveButton(R.string.resume, (dialog, which) -> {
                    BackupNotificationHelper.cancelBackupSuspendedNotification();
                    PBServiceManager.forceStartService();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        currentDialog.show();
    }

    private boolean handleException() {
        // The connection manager keeps the exception from its last failed login; only a
        // CertificateFingerprintException is handled here, any other exception returns false.
        Exception exception = AbsConnectionManager.getIUInstance().getNotLoginException();
        if (exception == null) return false;
        if(exception instanceof CertificateFingerprintException) {
            showCertFingerprintError(this, (CertificateFingerprintException) exception);
            return true;
        }
        return false;
    }

    private void showCertFingerprintError(final Activity activity, final CertificateFingerprintException cfe) {
        final String hostname = cfe.getHostname();
        final String receivedFingerprint = cfe.getReceivedFingerprint();

        // Stored in currentDialog so a later status update can dismiss it like the other prompts.
        currentDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.error_certificate_is_replaced)
                .setMessage(activity.getString(R.string.replace_certificate_confirm, receivedFingerprint))
                .setPositiveButton(R.string.str_ok, (dialog, which) -> {
                    // The fingerprint is stored for the host and the saved exception cleared, so
                    // the next handleException returns false and the restarted service can
                    // connect; updateContent then redraws the screen.
                    CertificateUtil.putFingerprint(hostname, receivedFingerprint);
                    AbsConnectionManager.getIUInstance().clearNotLoginException();
                    PBServiceManager.forceStartService();
                    updateContent(false);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void initializeDefaultSourceFolders() {
        // Builds the backup folder set for the preset modes: DCIM folders always, plus non-DCIM
        // folders when the stored mode is 2. The result replaces the stored set, and the service
        // is restarted only after it is written.
        new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {
            @Override
            protected Void doInBackground(Void... params) {
                List<Set<String>> validFolders = PBUtils.categorizeAllFolders(IUPreferenceActivity.this);
                Set<String> backupFolderSetExternalSet = new HashSet<>();
                backupFolderSetExternalSet.addAll(validFolders.get(IUUtilities.DCIM_EXTERNAL));
                if (InstantUploadConfig.getBackupSourceMode(IUPreferenceActivity.this) == 2) {
                    backupFolderSetExternalSet.addAll(validFolders.get(IUUtilities.NON_DCIM_EXTERNAL));
                }

                InstantUploadConfig.setBackupFolderSetExternal(backupFolderSetExternalSet);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                PBServiceManager.forceStartService();
            }
        }.execute();
    }

    private void setConfigText() {
        // In custom mode the summary lists the chosen folders; in the other modes it shows the
        // text InstantUploadConfig maps the mode number to.
        if (InstantUploadConfig.getBackupSourceMode(this) == 3) {
            List<String> customChosenFolderName = new ArrayList<>();

            for (String customFolderPath : InstantUploadConfig.getBackupCustomFolderSetExternal()) {
                // Each chosen path is reduced to a display name with
                // IUUtilities.getFolderNameOfFolderPath.
                customChosenFolderName.add(IUUtilities.getFolderNameOfFolderPath(customFolderPath));
            }
            // Case-insensitive order, so names "b" and "A" sort to "A", "b".
            Collections.sort(customChosenFolderName, (s, s2) -> s.compareToIgnoreCase(s2));
            if (InstantUploadConfig.getBackupCustomDCIMChecked()) {
                // DCIM is inserted after sorting so it always comes first; with the example above
                // the summary reads "DCIM, A, b".
                customChosenFolderName.add(0, "DCIM");
            }

            StringBuilder stringBuilder = new StringBuilder();
            // With no folders and DCIM unticked the summary is an empty string.
            if (customChosenFolderName.size() > 0) {
                stringBuilder.append(customChosenFolderName.get(0));
                for (int i = 1; i < customChosenFolderName.size(); ++i) {
                    stringBuilder.append(", ").append(customChosenFolderName.get(i));
                }
            }

            prefChooseSource.setSummary(stringBuilder);
        } else {
            prefChooseSource.setSummary(InstantUploadConfig.mapBackupConfigIntToString(InstantUploadConfig.getBackupSourceMode(this)));
        }
    }

    private void updateContent(boolean logInOnStart) {
        // The screen is cleared first because addPreferencesFromResource appends to the existing
        // screen, and every rebuild would otherwise add a second copy of every preference.
        if( getPreferenceScreen() != null )
            getPreferenceScreen().removeAll();
    	addPreferencesFromResource(R.xml.preferences_instant_upload);
        prefInstantUpload = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_INSTANT_UPLOAD);
        isBackupActivated = InstantUploadConfig.getBackupActivatedPref(this);
    	loginInfo = InstantUploadConfig.getLoginInfo(this);
    	// Both checks are needed: backup can be marked active while no login info is stored, and
    	// that case gets the inactive layout.
    	if( isBackupActivated && loginInfo != null ) {
	    	prefLoginInfo = getPreferenceScreen().findPreference(KEY_LOGIN_INFO);
	    	prefUploadStatus = (CustomPreference) getPreferenceScreen().findPreference(KEY_UPLOAD_STATUS);
	    	prefChooseAlbum = (CustomPreference) getPreferenceScreen().findPreference(KEY_CHOOSE_ALBUM);
            prefChooseSource = (CustomPreference) getPreferenceScreen().findPreference(KEY_CHOOSE_SOURCE);
	    	prefWifi = (CheckBoxPreference) getPreferenceScreen().findPreference("upload_wifi_only");
	    	prefPhotoOnly = (CheckBoxPreference) getPreferenceScreen().findPreference("upload_photo_only");
            prefReleaseSpace = (Preference) getPreferenceScreen().findPreference(KEY_RELEASE_SPACE);

	    	updatePrefStatus();
	    	setConfigText();

            prefInstantUpload.setChecked(true);
	    	// Title is the address, plus "/~" and the personal name when one is set; for example
	    	// address "nas" with personal name "amy" gives "nas/~amy".
	    	String usernameStr = loginInfo.getAddress();
	    	if ( !StringUtils.isEmpty(loginInfo.getPersonalName()))
	    		usernameStr = usernameStr.concat( "/~" + loginInfo.getPersonalName() );
	    	prefLoginInfo.setTitle(usernameStr); //show NAS name
    		prefLoginInfo.setSummary(loginInfo.getAccount()); //show account name

    		// The chooser's result comes back as REQUEST_CHOOSE_ALBUM, where the new title is
    		// compared with albumName.
    		prefChooseAlbum.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(this, IUChooseAlbum.class);
                startActivityForResult(intent, REQUEST_CHOOSE_ALBUM);
                return true;
            });

            prefChooseSource.setOnPreferenceClickListener(preference -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.choose_folder);
                // The mode number is looked up from the chosen label with
                // mapBackupConfigStringToInt, so the labels must match what InstantUploadConfig
                // expects.
                final String[] choiceList = {getString(R.string.backup_dcim), getString(R.string.backup_all), getString(R.string.backup_custom)};
                builder.setItems(choiceList, (dialog, which) -> {
                    int sourceMode = InstantUploadConfig.mapBackupConfigStringToInt(choiceList[which]);
                    // Mode 3 first goes to the folder picker with the current custom selection,
                    // and nothing is stored until it returns OK; the other modes are stored at
                    // once.
                    if (sourceMode == 3) {
                        Intent intent = new Intent(IUPreferenceActivity.this, IUChooseSourceActivity.class);
                        intent.putExtra("initial_dcim", InstantUploadConfig.getBackupCustomDCIMChecked());
                        intent.putExtra("initial_external", InstantUploadConfig.SetToString(InstantUploadConfig.getBackupCustomFolderSetExternal()));
                        startActivityForResult(intent, REQUEST_CHOOSE_SOURCE);
                    } else {
                        // Order matters: store the mode, refresh the summary, then rebuild the
                        // folder sets in the background, where the service is restarted.
                        InstantUploadConfig.setBackupSourceMode(this, sourceMode);
                        setConfigText();
                        initializeDefaultSourceFolders();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            });

    		albumName = InstantUploadConfig.getUploadAlbumTitle();
    		prefChooseAlbum.setSummary(albumName);

	    	// Returning true lets the checkbox keep its new value; the same value is also written
	    	// to InstantUploadConfig, the service is restarted, and an event is posted so other
	    	// listeners can react.
	    	prefWifi.setOnPreferenceChangeListener((preference, newValue) -> {
                InstantUploadConfig.setUploadWifipref(IUPreferenceActivity.this, (Boolean) newValue);
                PBServiceManager.forceStartService();
                EventBus.getDefault().post(IUUpdateEvent.checkWifi());

                return true;
            });

	    	prefPhotoOnly.setOnPreferenceChangeListener((preference, newValue) -> {
                InstantUploadConfig.setUploadPhotoOnlyPref(IUPreferenceActivity.this, (Boolean) newValue);
                PBServiceManager.forceStartService();
                EventBus.getDefault().post(IUUpdateEvent.checkPhotoOnly());
                return true;
            });

            // Storage-read permission is asked first; the free-space screen opens only from
            // onRequestPermissionsResult once every permission is granted.
            prefReleaseSpace.setOnPreferenceClickListener(preference -> {
                PermissionUtil.requestPermission(IUPreferenceActivity.this, PermissionUtil.getReadExternalStoragePermissions(), REQUEST_CODE_FREE_SPACE);
                return true;
            });
    	} else {
            prefInstantUpload.setChecked(false);
    		// Removing the three categories leaves only the on/off switch visible.
    		getPreferenceScreen().removePreference(findPreference(KEY_CATEGORY_INFO));
            getPreferenceScreen().removePreference(findPreference(KEY_CATEGORY_SETTINGS));
            getPreferenceScreen().removePreference(findPreference(KEY_CATEGORY_DEVICE_STORAGE));
    	}

        // The checkbox has already toggled when this runs. When active, a confirm dialog appears
        // and No or cancel set it back to checked. When inactive, the permission request starts
        // the chain that leads to login.
        prefInstantUpload.setOnPreferenceClickListener(preference -> {
            if ( isBackupActivated && loginInfo != null ) {
                new AlertDialog.Builder(IUPreferenceActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.instant_upload)
                        .setMessage(R.string.instant_upload_disable)
                        .setPositiveButton(R.string.yes, (dialog, whichButton) -> {
                            doLogoutUpload();
                        })
                        .setNegativeButton(R.string.no, (dialog, whichButton) -> prefInstantUpload.setChecked(true))
                        .setOnCancelListener(dialog -> {
                            prefInstantUpload.setChecked(true);
                        }).create().show();
            } else {
                PermissionUtil.requestPermission(IUPreferenceActivity.this, PermissionUtil.getReadExternalStoragePermissions(), REQUEST_UPLOAD_READ_EXTERNAL_PERMISSION);
            }
            return true;
        });

        // Login opens at start only when the caller asked for it and no login is stored; a stored
        // login is shown as it is.
        if (logInOnStart && loginInfo == null) {
            Intent intent = new Intent(this, IULoginActivity.class);
            startActivityForResult(intent, REQUEST_UPLOAD_LOGIN);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The permission denial is handled the same for both request codes, except that only the
        // upload request also unchecks the switch, since its click had toggled it on.
        if(PermissionUtil.areAllGranted(grantResults)) {
            if(requestCode == REQUEST_UPLOAD_READ_EXTERNAL_PERMISSION) {
                Intent intent = new Intent(this, IULoginActivity.class);
                startActivityForResult(intent, REQUEST_UPLOAD_LOGIN);
            } else if(requestCode == REQUEST_CODE_FREE_SPACE) {
                startActivity(new Intent(this, IUReleaseSpaceActivity.class));
            }
        } else {
            if (requestCode == REQUEST_UPLOAD_READ_EXTERNAL_PERMISSION) {
                prefInstantUpload.setChecked(false);
            }
            // DIALOG_ID_NO_PERMISSION is passed so the dialog's result, handled in onDialogResult,
            // unchecks the switch again.
            int dialog = DIALOG_ID_NO_PERMISSION;
            DialogHelper.showNoPermissionDialog(this, dialog);
        }
    }

    @Override
    public void onDialogResult(int dialogID, int which, Bundle extraData) {
        // Any result from either permission dialog, whatever button was pressed, leaves the switch
        // unchecked.
        if (dialogID == DIALOG_ID_NO_PERMISSION || dialogID == DIALOG_ID_ENABLE_PERMISSION) {
            prefInstantUpload.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
    	// Returns the login details to the caller only when it opened this screen with requestCode
    	// 0 and upload is active; otherwise back behaves normally and no result is set.
    	Intent intent = getIntent();
    	if ( intent != null ) {
    		int requestCode = intent.getIntExtra("requestCode", -1);
    		if ( requestCode == 0 && isBackupActivated && loginInfo != null ) {
    			Intent resultIntent = new Intent();
    			Bundle extras = new Bundle();
    			String address = loginInfo.getAddress();
    			int port = loginInfo.getPort();
    			boolean isHttps =  loginInfo.getHttpsPref();
    			// The port is appended unless it is the scheme default: https on 443 gives "host",
    			// http on 5000 gives "host:5000", https on 80 gives "host:80".
    			if (!(!isHttps && port == 80) && !(isHttps && port == 443))
                    address += ":" + port;
    			String personaName = loginInfo.getPersonalName();
			    // When a personal name is set it is added after the port, for example
			    // "host:5000/~amy".
			    extras.putString("address", !TextUtils.isEmpty(personaName) ? address + "/~" + personaName : address);
			    extras.putString("account", loginInfo.getAccount());
			    extras.putString("passwd", loginInfo.getPassword());
    			extras.putBoolean("https", isHttps);
    			resultIntent.putExtras(extras);
    			setResult(RESULT_OK, resultIntent);
    		}
    	}

    	super.onBackPressed();
    }

    private void startUpload() {
        // Clearing the recent upload list before starting keeps entries from an earlier session
        // off the screen; updateContent then shows the activated layout.
        IUTaskManager.getInstance().cleanRecentUploadList();
        PBServiceManager.forceStartService();
        updateContent(false);
    }

    private void doLogoutUpload() {
        // Same clearing as startUpload, but the service is cancelled, and the rebuilt screen shows
        // the inactive layout as long as the activation flag or login info reads as unset.
        IUTaskManager.getInstance().cleanRecentUploadList();
        PBServiceManager.cancelService();
        updateContent(false);
    }

    private void updatePrefStatus() {
        ServiceStatus serviceStatus = PBServiceManager.getStatus();
        // Runs on every LiveData delivery; the status row is only updated when the activated
        // layout has set prefUploadStatus, but the dialog checks at the end run in either case.
        SynologyLog.i("updatePrefStatus = " + serviceStatus.name());
        if(prefUploadStatus != null) {
            String outputText = serviceStatus.getStatusStr(this);
            if(serviceStatus == ServiceStatus.ERROR_NO_STORAGE_PERMISSION) {
                String appName = getString(R.string.app_name);
                outputText = getString(R.string.str_error_turn_on_storage_permission).replace("{0}", appName).replace("{1}", appName);
            } else if (serviceStatus == ServiceStatus.ERROR_PACKAGE_NOT_RUNNING) {
                // Replaces the [__PACKAGE_NAME__] placeholder in the status text with the
                // photo_station string.
                outputText = outputText.replace("[__PACKAGE_NAME__]", getString(R.string.photo_station));
            } else if (serviceStatus == ServiceStatus.STOP && PBTaskManager.getQueueSize() == 0) {
                outputText = getString(R.string.instant_upload_completed);
            }
            prefUploadStatus.setSummary(outputText);
            // The old listener is removed first, so once the status leaves an error state the row
            // no longer opens a dialog.
            prefUploadStatus.setOnPreferenceClickListener(null);
            if (serviceStatus.isUnrecoverableError() || serviceStatus == ServiceStatus.ERROR_ACCOUNT_FAILED) {
                // The lambda uses the status from this update; a newer status replaces the
                // listener on the next call.
                prefUploadStatus.setOnPreferenceClickListener(preference -> {
                    if (serviceStatus == ServiceStatus.ERROR_ACCOUNT_FAILED) {
                        createCheckPasswordDialog(false).show();
                        return true;
                    } else if (serviceStatus.isUnrecoverableError()) {
                        createRetryDialog(serviceStatus);
                        return true;
                    }
                    return false;
                });
            }

            if(serviceStatus.isError()) {
                prefUploadStatus.setSummaryTextColor(Color.RED);
            } else {
                prefUploadStatus.setSummaryTextColor(COLOR_PREF_SUMMARY);
            }

            // Path errors mark the album row red, since the album is the upload target.
            if(serviceStatus.isPathError()){
                prefChooseAlbum.setSummaryTextColor(Color.RED);
            } else {
                prefChooseAlbum.setSummaryTextColor(COLOR_PREF_SUMMARY);
            }
        }
        // Any dialog from the previous update is dismissed first, then the re-login and retry
        // checks may show a new one for the current status.
        cancelPreviousDialog();
        checkPromptReLogin();
        checkPromptRetry();
    }

    private AlertDialog createCheckPasswordDialog(boolean wrongPassword) {
        // Builds a password prompt for the stored account. On OK it rebuilds the login info with
        // the typed password and logs in on a network task behind a progress dialog. On success it
        // saves the login and restarts the service; otherwise it shows this prompt again with
        // wrongPassword true.
        final ProgressDialog loginDialog = new ProgressDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.album_password_dialog, null);
        final EditText etPassword = view.findViewById(R.id.et_album_password);
        TextView tvDescription = view.findViewById(R.id.password_description);
        // The description line is filled when wrongPassword is false and left empty when it is
        // true.
        tvDescription.setText(wrongPassword ? "" : getString(R.string.error_wrong_album_passsword));
        return new AlertDialog.Builder(this)
                .setTitle(wrongPassword ? R.string.error_wrong_album_passsword : R.string.error_incorrect_account)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    BackupNotificationHelper.cancelBackupSuspendedNotification();
                    // Reloaded from config so the new login info is built from the stored address,
                    // account and https setting rather than a possibly stale field.
                    loginInfo = InstantUploadConfig.getLoginInfo(this);

                    InstantUploadConfig.UploadLoginInfo info = new InstantUploadConfig.UploadLoginInfo(
                            loginInfo.getAddress(), loginInfo.getAccount(), etPassword.getText().toString(), loginInfo.getHttpsPref());
                    // The personal name is not taken by the constructor, so it is copied
                    // separately.
                    if( !StringUtils.isEmpty(loginInfo.getPersonalName()) )
                        info.setPersonalName(loginInfo.getPersonalName());

                    loginInfo = info;
                    // composeValidURL receives 80 and 443 as the default ports for http and https;
                    // host and port are then read from the resulting URL.
                    SynoURL synoURL = SynoURL.composeValidURL(info.getAddress(), loginInfo.getHttpsPref(), 80, 443);

                    URL ipAndPort = synoURL.getURL();
                    loginInfo.setIpPort(ipAndPort.getHost(), ipAndPort.getPort());

                    NetworkTask<Void, Void, Common.ConnectionInfo> task = new NetworkTask<Void, Void, Common.ConnectionInfo>() {
                        @Override
                        protected Common.ConnectionInfo doNetworkAction() throws IOException {
                            loginInfo.LogInfo();
                            AbsConnectionManager conn;
                            // Checks whether the web API exists at the host before choosing which
                            // connection manager instance to create.
                            if (AbsConnectionManager.isWebApiExist(loginInfo.getIp(), loginInfo.getPort(), loginInfo.getPersonalName(), loginInfo.getHttpsPref()))
                                conn = AbsConnectionManager.createNewIUInstance(1);
                            else
                                conn = AbsConnectionManager.createNewIUInstance(0);
                            // Runs off the main thread inside NetworkTask; the login result, not
                            // an exception, tells success from failure for the listener below.
                            Common.ConnectionInfo connResult = conn.login(loginInfo.getAddress(), loginInfo.getIp(), loginInfo.getPort(), loginInfo.getPersonalName(), loginInfo.getAccount(), loginInfo.getPassword(), loginInfo.getHttpsPref());
                            return connResult;
                        }
                    };

                    task.setOnCompleteListener(result -> {
                        loginDialog.dismiss();
                        // On success the login info is saved before updateContent, so the rebuild
                        // reads the new password.
                        if (Common.ConnectionInfo.SUCCESS == result) {
                            InstantUploadConfig.saveLoginInfo(loginInfo);
                            updateContent(false);
                            PBServiceManager.startService(true);
                        } else {
                            createCheckPasswordDialog(true).show();
                        }

                    });
                    // The task starts before the progress dialog appears; cancelling that dialog
                    // aborts the task.
                    task.execute();
                    loginDialog.setMessage(getString(R.string.upload_status_reconnecting));
                    loginDialog.setCanceledOnTouchOutside(false);
                    loginDialog.setOnCancelListener(dialog1 -> task.abort());
                    loginDialog.show();
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like back, so the result for a requestCode 0 caller is set here too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ON_START comes after super.onStart, so LiveData delivers only once the activity has
        // really started.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onStop() {
        // ON_STOP and ON_DESTROY are sent before the super calls, so observers are stopped and
        // removed before the activity finishes stopping or being destroyed.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }
}
