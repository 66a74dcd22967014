/*
 * Screen for the instant-upload settings, rebuilt by updateContent into a logged-in or logged-out
 * layout depending on the stored activation flag and saved login info. Enabling upload goes
 * through a storage permission request, then IULoginActivity; album and source folder choices come
 * back through onActivityResult. Every change that affects uploading ends by enqueueing work on
 * InstantUploadJobService. Status events from that service arrive over EventBus (registered in
 * onCreate, unregistered in onDestroy) and refresh the status row. The refresh may raise re-login,
 * retry or certificate dialogs, which share the currentDialog slot.
 */
package com.zalvono.dsphoto.instantupload;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.CustomPreference;
import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.DialogHelper;
import com.zalvono.dsphoto.util.PermissionUtil;
import com.zalvono.dsphoto.util.SimpleAlertDialog;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.util.SynoURL;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;
import com.zalvono.widget.UnCancelableAsyncTask;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IUPreference extends PreferenceActivity implements SimpleAlertDialog.Listener {
	
	/**
	 * Permission request code; when granted, IUReleaseSpaceActivity is opened from
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_CODE_FREE_SPACE = 11;
	/**
	 * Permission request code used before login; when granted, IULoginActivity is started.
	 */
	public static final int REQUEST_UPLOAD_READ_EXTERNAL_PERMISSION = 10;
	public static final String KEY_INSTANT_UPLOAD = "instant_upload";
	/**
	 * Activity request codes whose results are dispatched in onActivityResult.
	 */
	private static final int REQUEST_UPLOAD_LOGIN = 1;
	private static final int REQUEST_CHOOSE_ALBUM = 2;
	private static final int REQUEST_CHOOSE_SOURCE = 3;
	private static final String KEY_UPLOAD_STATUS = "instant_upload_status";
	private static final String KEY_CATEGORY_DEVICE_STORAGE = "category_device_storage";
	private static final String KEY_CATEGORY_INFO = "category_info";
	private static final String KEY_CATEGORY_SETTINGS = "category_settings";
	private static final String KEY_LOGIN_INFO = "instant_upload_login_info";
	private static final String KEY_RELEASE_SPACE = "instant_free_up_space";
	private static final String KEY_CHOOSE_ALBUM = "choose_album";
	private static final String KEY_CHOOSE_SOURCE = "choose_source";

	private CheckBoxPreference prefInstantUpload;
	private CheckBoxPreference prefWifi;
	private CheckBoxPreference prefPhotoOnly;
	private Preference prefLoginInfo;
	private CustomPreference prefUploadStatus;
	private Preference prefReleaseSpace;
	private CustomPreference prefChooseAlbum;
	private CustomPreference prefChooseSource;
	/**
	 * Cached by updateContent. The screen counts as logged in only when this is true and loginInfo
	 * is non-null; the toggle listener and onBackPressed read both.
	 */
	private boolean isBackupActivated = false;
	private InstantUploadConfig.UploadLoginInfo loginInfo;
	/**
	 * Last album title shown; onActivityResult compares against it to detect a changed album.
	 */
	private String albumName = "";

	/**
	 * Dialog ids passed to DialogHelper; onDialogResult treats both the same way.
	 */
	private static final int DIALOG_ID_NO_PERMISSION = 0;
	private static final int DIALOG_ID_ENABLE_PERMISSION = 1;
	/**
	 * Holds the re-login, retry or certificate dialog, so updatePrefStatus can dismiss it before
	 * prompting again.
	 */
	private Dialog currentDialog = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A "requestCode" extra of 0 means the caller expects a login flow and a result from
		// onBackPressed; it is -1 when the extra is absent.
		int requestCode = getIntent().getIntExtra("requestCode", -1);
		// With true, updateContent starts IULoginActivity immediately if no login info is saved.
		updateContent(requestCode == 0);
		try {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		// Must follow updateContent; events from here on call onInstantUploadJobServiceEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			// Climbs three parents from the preference list to the layout root. Any mismatch with
			// the framework hierarchy (cast or null failure) lands in the catch, and no toolbar is
			// added.
			LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
			Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
			root.addView(bar, 0); // insert at top
			bar.setTitle(R.string.instant_upload_setting);
			bar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
			bar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toolbar back closes the screen directly, without the result extras that
					// onBackPressed can set.
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and RESULT_CANCELED are handled; other result codes are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_UPLOAD_LOGIN) {
				// The activation flag is set before startUpload, so its updateContent call builds
				// the logged-in layout.
				InstantUploadConfig.setBackupActivatedpref(IUPreference.this, true);
				startUpload();
			} else if (requestCode == REQUEST_CHOOSE_ALBUM) {
				// The prompt appears only when the stored title differs from the one shown;
				// reselecting the same album does nothing. The summary and the job enqueue wait
				// for OK.
				if (!albumName.equals(InstantUploadConfig.getUploadAlbumTitle())) {
					albumName = InstantUploadConfig.getUploadAlbumTitle();
					new AlertDialog.Builder(IUPreference.this)
							.setMessage(R.string.msg_change_upload_album)
							.setCancelable(false)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									prefChooseAlbum.setSummary(albumName);
									invokeInstantUploadJobService(getBaseContext());
								}
							})
							.create()
							.show();
				}
			} else if (requestCode == REQUEST_CHOOSE_SOURCE) {
				// mode 3: custom folders
				InstantUploadConfig.setBackupSourceMode(this, 3);
				// Folder scanning runs in the background behind a progress dialog that cannot be
				// cancelled.
				new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {
					@Override
					protected Void doInBackground(Void... params) {
						Set<String> set = new HashSet<>();
						// The chooser returns its external folder selection as one string, and the
						// DCIM flag defaults to true if missing.
						Set<String> updated_external = InstantUploadConfig.StringToSet(data.getStringExtra("updated_external"));
						InstantUploadConfig.setBackupCustomDCIMChecked(data.getBooleanExtra("updated_dcim", true));
						InstantUploadConfig.setBackupCustomFolderSetExternal(updated_external);
						set.addAll(updated_external);

						// The effective set is the custom folders plus, when DCIM is checked,
						// every external DCIM folder. For example, custom {A} with DCIM {D1, D2}
						// gives {A, D1, D2}; the HashSet drops duplicates.
						List<Set<String>> list = IUUtilities.categorizeAllFolders();
						if (InstantUploadConfig.getBackupCustomDCIMChecked()) {
							set.addAll(list.get(IUUtilities.DCIM_EXTERNAL));
						}
						InstantUploadConfig.setBackupFolderSetExternal(set);

						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						// Runs on the main thread after the stored sets are written, so the
						// summary reflects the new selection.
						setConfigText();
						invokeInstantUploadJobService(getBaseContext());
						// On API 24 and later the media-store monitor job is scheduled only if it
						// is not already scheduled.
						if (Build.VERSION.SDK_INT >= 24 && !MediaStoreMonitorJobService.isScheduled(getApplicationContext())) {
							MediaStoreMonitorJobService.scheduleJob(getApplicationContext());
						}
					}
				}.execute();
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == REQUEST_UPLOAD_LOGIN) {
				// A cancelled login clears the activation flag, and the rebuild shows the
				// logged-out layout with the toggle unchecked.
				doLogoutUpload();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void cancelPreviousDialog() {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}

	/**
	 * Only ERROR_ACCOUNT_FAILED triggers the password prompt; the dialog is stored so a later
	 * refresh can dismiss it.
	 */
	private void checkPromptReLogin() {
		if (IUCommon.ServiceStatus.ERROR_ACCOUNT_FAILED.equals(IUTaskManager.getInstance(this).getServiceStatus())) {
			currentDialog = createCheckPasswordDialog(false);
			currentDialog.show();
		}
	}

	private void checkPromptRetry() {
		IUCommon.ServiceStatus status = IUTaskManager.getInstance(this).getServiceStatus();
		// Only irrecoverable error statuses offer a retry.
		if (status.isIrrecoverableError()) {
			createRetryDialog(status);
		}
	}

	private void createRetryDialog(final IUCommon.ServiceStatus errorStatus) {
		// A pending certificate-fingerprint error takes precedence; its dialog replaces the retry
		// dialog.
		if (handleException()) {
			return;
		}
		String message = getString(errorStatus.getStringId());

		if (errorStatus == IUCommon.ServiceStatus.ERROR_SUBPATH_NO_PERMISSION) {
			// For a subfolder permission error, the generic status text is replaced by the detail
			// from IUTaskManager's sub error.
			message = IUUtilities.getSubFolderError(IUTaskManager.getInstance(this).getSubError());
		}
		currentDialog = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setTitle(R.string.notify_upload_failure)
				.setMessage(message)
				.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resume only enqueues the job again; the new status comes back later as
						// an event.
						invokeInstantUploadJobService(getBaseContext());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
		currentDialog.show();
	}

	/**
	 * Returns true only when the IU connection manager holds a CertificateFingerprintException,
	 * after showing its dialog; any other or absent exception returns false.
	 */
	private boolean handleException() {
		Exception e = AbsConnectionManager.getIUInstance().getNotLoginException();
		if (e != null && e instanceof CertificateFingerprintException) {
			showCertFingerprintError(this, (CertificateFingerprintException) e);
			return true;
		} else {
			return false;
		}
	}

	private void showCertFingerprintError(final Activity activity, final CertificateFingerprintException exception) {
		final String hostname = exception.getHostname();
		final String newfingerprint = exception.getReceivedFingerprint();
		// Accepting stores the received fingerprint for the host and clears the held exception, so
		// handleException returns false next time. It then restarts the job, marks the status
		// STARTED and rebuilds the screen. Cancel leaves everything as it was.
		currentDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.error_certificate_is_replaced)
				.setMessage(activity.getString(R.string.replace_certificate_confirm, newfingerprint))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CertificateUtil.putFingerprint(hostname, newfingerprint);
						AbsConnectionManager.getIUInstance().clearNotLoginException();
						invokeInstantUploadJobService(getBaseContext());
						IUTaskManager.getInstance(getBaseContext()).updateStatus(IUCommon.ServiceStatus.STARTED);
						updateContent(false);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Recomputes the external folder set for the non-custom modes. DCIM folders are always
	 * included, and non-DCIM folders are added only in mode 2. The job is enqueued once the set is
	 * stored.
	 */
	private void initializeDefaultSourceFolders() {
		new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this)) {
			@Override
			protected Void doInBackground(Void... params) {
				List<Set<String>> list = IUUtilities.categorizeAllFolders();
				Set<String> set = new HashSet<>();
				set.addAll(list.get(IUUtilities.DCIM_EXTERNAL));
				// mode 2: back up all folders
				if (InstantUploadConfig.getBackupSourceMode(IUPreference.this) == 2) {
					set.addAll(list.get(IUUtilities.NON_DCIM_EXTERNAL));
				}
				InstantUploadConfig.setBackupFolderSetExternal(set);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				invokeInstantUploadJobService(getBaseContext());
			}
		}.execute();
	}

	/**
	 * In mode 3 the summary lists custom folder names, sorted case-insensitively, with "DCIM" put
	 * first when checked. For example, folders named "b" and "A" with DCIM give "DCIM, A, b", and
	 * no folders give an empty summary. Other modes show the mode's mapped label.
	 */
	private void setConfigText() {
		if (InstantUploadConfig.getBackupSourceMode(this) == 3) {
			String display;
			List<String> folders = new ArrayList<>();
			for (String path : InstantUploadConfig.getBackupCustomFolderSetExternal()) {
				folders.add(IUUtilities.getFolderNameOfFolderPath(path));
			}
			Collections.sort(folders, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareToIgnoreCase(rhs);
				}
			});
			if (InstantUploadConfig.getBackupCustomDCIMChecked()) {
				folders.add(0, "DCIM");
			}
			StringBuilder builder = new StringBuilder();
			// Joins with ", " between names only, so there is no leading or trailing separator.
			if (folders.size() > 0) {
				builder.append(folders.get(0));
				for (int i = 1; i < folders.size(); i++) {
					builder.append(", ").append(folders.get(i));
				}
			}
			display = builder.toString();
			prefChooseSource.setSummary(display);
		} else {
			prefChooseSource.setSummary(InstantUploadConfig.mapBackupConfigIntToString(InstantUploadConfig.getBackupSourceMode(this)));
		}
	}

	/**
	 * Rebuilds the whole screen from XML. removeAll comes first so that adding the resource again
	 * does not duplicate rows. Preference fields are looked up again only on the logged-in path.
	 */
	private void updateContent(boolean showLogin) {
		if (getPreferenceScreen() != null) {
			getPreferenceScreen().removeAll();
		}
		addPreferencesFromResource(R.xml.preferences_instant_upload);
		prefInstantUpload = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_INSTANT_UPLOAD);
		isBackupActivated = InstantUploadConfig.getBackupActivatedpref(this);
		loginInfo = InstantUploadConfig.getLoginInfo(this);

		// Both conditions are required; an activated flag without saved login info still gives the
		// logged-out layout.
		if (isBackupActivated && loginInfo != null) { // logged in
			prefLoginInfo = getPreferenceScreen().findPreference(KEY_LOGIN_INFO);
			prefUploadStatus = (CustomPreference) getPreferenceScreen().findPreference(KEY_UPLOAD_STATUS);
			prefChooseAlbum = (CustomPreference) getPreferenceScreen().findPreference(KEY_CHOOSE_ALBUM);
			prefChooseSource = (CustomPreference) getPreferenceScreen().findPreference(KEY_CHOOSE_SOURCE);
			prefWifi = (CheckBoxPreference) getPreferenceScreen().findPreference("upload_wifi_only");
			prefPhotoOnly = (CheckBoxPreference) getPreferenceScreen().findPreference("upload_photo_only");
			prefReleaseSpace = getPreferenceScreen().findPreference(KEY_RELEASE_SPACE);

			// Needs prefUploadStatus and prefChooseAlbum assigned just above. It can also dismiss
			// and reopen the prompt dialogs.
			updatePrefStatus();

			setConfigText();
			prefInstantUpload.setChecked(true);

			// show login account info
			String address = loginInfo.getAddress();
			if (!TextUtils.isEmpty(loginInfo.getPersonalName())) {
				address = address.concat("/~" + loginInfo.getPersonalName());
			}
			prefLoginInfo.setTitle(address);
			prefLoginInfo.setSummary(loginInfo.getAccount());

			prefChooseAlbum.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivityForResult(new Intent(IUPreference.this, IUChooseAlbum.class), REQUEST_CHOOSE_ALBUM);
					return true;
				}
			});

			// The three list items map back to a mode through their displayed text. Custom mode
			// opens IUChooseSourceActivity seeded with the current custom selection, and its
			// result is applied in onActivityResult. Any other mode is stored at once, and the
			// folder set is recomputed.
			prefChooseSource.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AlertDialog.Builder builder = new AlertDialog.Builder(IUPreference.this);
					builder.setTitle(R.string.choose_folder);
					final String[] items = new String[] {
							getString(R.string.backup_dcim),
							getString(R.string.backup_all),
							getString(R.string.backup_custom)
					};
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int mode = InstantUploadConfig.mapBackupConfigStringToInt(items[which]);
							if (mode == 3) {
								Intent intent = new Intent(IUPreference.this, IUChooseSourceActivity.class);
								intent.putExtra("initial_dcim", InstantUploadConfig.getBackupCustomDCIMChecked());
								intent.putExtra("initial_external", InstantUploadConfig.SetToString(InstantUploadConfig.getBackupCustomFolderSetExternal()));
								startActivityForResult(intent, REQUEST_CHOOSE_SOURCE);
							} else {
								InstantUploadConfig.setBackupSourceMode(IUPreference.this, mode);
								setConfigText();
								initializeDefaultSourceFolders();
							}
						}
					});
					builder.create().show();
					return true;
				}
			});
			// Refreshed here so that a later album result is compared against the title now on
			// screen.
			albumName = InstantUploadConfig.getUploadAlbumTitle();
			prefChooseAlbum.setSummary(albumName);

			prefWifi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The preference is persisted first, then the job is enqueued and an event is
					// posted so listeners can recheck the Wi-Fi condition.
					InstantUploadConfig.setUploadWifipref(IUPreference.this, (boolean) newValue);
					invokeInstantUploadJobService(getBaseContext());
					EventBus.getDefault().post(InstantUploadJobServiceEvent.checkWifi());
					return true;
				}
			});

			prefPhotoOnly.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Same order as the Wi-Fi option: persist, enqueue, then post the photo-only
					// event.
					InstantUploadConfig.setUploadPhotoOnlyPref(IUPreference.this, (boolean) newValue);
					invokeInstantUploadJobService(getBaseContext());
					EventBus.getDefault().post(InstantUploadJobServiceEvent.checkPhotoOnly());
					return true;
				}
			});

			prefReleaseSpace.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// On runtime-permission platforms, the release-space screen opens only after
					// the grant, in onRequestPermissionsResult.
					if (PermissionUtil.isRuntimePermissionSupported()) {
						PermissionUtil.requestPermission(IUPreference.this, Common.STORAGE_PERMISSIONS, REQUEST_CODE_FREE_SPACE);
					} else {
						Intent intent = new Intent(IUPreference.this, IUReleaseSpaceActivity.class);
						startActivity(intent);
					}
					return true;
				}
			});
		} else {
			// Logged out: only the toggle remains, because the info, settings and device-storage
			// categories are removed.
			prefInstantUpload.setChecked(false);
			getPreferenceScreen().removePreference(findPreference(KEY_CATEGORY_INFO));
			getPreferenceScreen().removePreference(findPreference(KEY_CATEGORY_SETTINGS));
			getPreferenceScreen().removePreference(findPreference(KEY_CATEGORY_DEVICE_STORAGE));
		}
		// Attached in both layouts. The checkbox has already toggled itself when this runs, so
		// declining the disable prompt (No or cancel) sets it back to checked.
		prefInstantUpload.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (!isBackupActivated || loginInfo == null) {
					if (PermissionUtil.isRuntimePermissionSupported()) {
						PermissionUtil.requestPermission(IUPreference.this, Common.STORAGE_PERMISSIONS, REQUEST_UPLOAD_READ_EXTERNAL_PERMISSION);
					} else {
						startActivityForResult(new Intent(IUPreference.this, IULoginActivity.class), REQUEST_UPLOAD_LOGIN);
					}
				} else {
					// ask user to turn off
					new AlertDialog.Builder(IUPreference.this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.instant_upload).setMessage(R.string.instant_upload_disable)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doLogoutUpload();
								}
							}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// not to disable instant upload
									prefInstantUpload.setChecked(true);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// not to disable instant upload
									prefInstantUpload.setChecked(true);
								}
							}).create().show();
				}
				return true;
			}
		});
		// Checks only for missing login info, not the activation flag, and runs only when the
		// caller passed requestCode 0.
		if (showLogin && loginInfo == null) {
			startActivityForResult(new Intent(this, IULoginActivity.class), REQUEST_UPLOAD_LOGIN);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Proceeds only when every requested permission is granted.
		if (PermissionUtil.areAllGranted(grantResults)) {
			switch (requestCode) {
				case REQUEST_UPLOAD_READ_EXTERNAL_PERMISSION:
					startActivityForResult(new Intent(IUPreference.this, IULoginActivity.class), REQUEST_UPLOAD_LOGIN);
					break;
				case REQUEST_CODE_FREE_SPACE:
					startActivity(new Intent(this, IUReleaseSpaceActivity.class));
					break;
			}
		} else {
			// permission denied
			if (requestCode == REQUEST_UPLOAD_READ_EXTERNAL_PERMISSION) {
				prefInstantUpload.setChecked(false);
			}
			DialogHelper.showNoPermissionDialog(this, DIALOG_ID_NO_PERMISSION);
		}
	}

	@Override
	public void onDialogResult(int dialogId, int resultCode, Bundle extras) {
		// Both dialog ids uncheck the toggle, whatever the result code.
		switch (dialogId) {
			case DIALOG_ID_ENABLE_PERMISSION:
			case DIALOG_ID_NO_PERMISSION:
				prefInstantUpload.setChecked(false);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		if (intent != null) {
			int requestCode = intent.getIntExtra("requestCode", -1);
			// Normal back handling unless the screen was opened with requestCode 0 and is logged
			// in.
			if (requestCode != 0 || !isBackupActivated || loginInfo == null) {
				super.onBackPressed();
				return;
			}
			Intent retIntent = new Intent();
			Bundle extras = new Bundle();
			String host = loginInfo.getAddress();
			int port = loginInfo.getPort();
			boolean useHttps = loginInfo.getHttpsPref();
			// The port is appended only when it is not the scheme default. For example, HTTPS on
			// 5001 gives "host:5001", while HTTP on 80 gives just the host. The personal name is
			// added after the port.
			if ((!useHttps && port != 80) || (useHttps && port != 443)) {
				host += ":" + port;
			}
			String personalName = loginInfo.getPersonalName();
			if (!TextUtils.isEmpty(personalName)) {
				host = host + "/~" + personalName;
			}
			extras.putString("address", host);
			extras.putString("account", loginInfo.getAccount());
			extras.putString("passwd", loginInfo.getPassword());
			extras.putBoolean("https", useHttps);
			retIntent.putExtras(extras);
			// RESULT_OK must be set before super.onBackPressed finishes the activity, or the
			// caller gets no data.
			setResult(RESULT_OK, retIntent);
		}
		super.onBackPressed();
	}

	/**
	 * Clears the recent-upload list, enqueues the job, marks the status STARTED, then rebuilds the
	 * screen.
	 */
	private void startUpload() {
		IUTaskManager.getInstance(this).cleanRecentUploadList();
		invokeInstantUploadJobService(getBaseContext());
		IUTaskManager.getInstance(this).updateStatus(IUCommon.ServiceStatus.STARTED);
		updateContent(false);
	}

	/**
	 * Clears only the activation flag and the recent list; the saved login info is not removed
	 * here.
	 */
	private void doLogoutUpload() {
		IUTaskManager.getInstance(this).cleanRecentUploadList();
		InstantUploadConfig.setBackupActivatedpref(IUPreference.this, false);
		updateContent(false);
	}

	/**
	 * Sets the status row's text, color and click action from IUTaskManager's current status, then
	 * re-evaluates the prompt dialogs. The null check skips the row updates when the logged-in
	 * branch of updateContent has never run.
	 */
	private void updatePrefStatus() {
		IUCommon.ServiceStatus status = IUTaskManager.getInstance(this).getServiceStatus();
		SynologyLog.i("updatePrefStatus = " + status.name());
		if (prefUploadStatus != null) {
			String statusName = getString(status.getStringId());
			if (status == IUCommon.ServiceStatus.ERROR_SUBPATH_NO_PERMISSION) {
				statusName = IUUtilities.getSubFolderError(IUTaskManager.getInstance(this).getSubError());
			} else if (status == IUCommon.ServiceStatus.ERROR_NO_STORAGE_PERMISSION) {
				// The app name fills both placeholders {0} and {1} in the storage-permission
				// message.
				String replace = getString(R.string.app_name);
				statusName = getString(R.string.str_error_turn_on_storage_permission)
						.replace("{0}", replace)
						.replace("{1}", replace);
			}
			prefUploadStatus.setSummary(statusName);
			// Error statuses show in red. Only status errors get a click action, and any other
			// status clears it.
			prefUploadStatus.setOnPreferenceClickListener(null);
			if (status.isError()) { // if error, always show in red
				prefUploadStatus.setSummaryTextColor(Color.RED);
				if (status.isStatusError()) {
					prefUploadStatus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							if (status == IUCommon.ServiceStatus.ERROR_ACCOUNT_FAILED) {
								createCheckPasswordDialog(false).show();
								return true;
							} else if (status.isIrrecoverableError()) {
								createRetryDialog(status);
								return true;
							}
							return false;
						}
					});

				}
			} else { // not error status
				prefUploadStatus.setSummaryTextColor(Color.WHITE);
			}
			// Path errors color the album summary red, pointing at the destination album as the
			// cause.
			if (status.isPathError()) {
				prefChooseAlbum.setSummaryTextColor(Color.RED);
			} else {
				prefChooseAlbum.setSummaryTextColor(Color.WHITE);
			}
		}
		// Dismiss first, then prompt. Since every status event ends here, a dialog from an earlier
		// status is closed before new ones are shown.
		cancelPreviousDialog();
		checkPromptReLogin();
		checkPromptRetry();
	}

	/**
	 * On OK, a login info is built from the saved values and the typed password, its host and port
	 * are resolved, and a login runs on a network task. Success saves the info, marks STARTED,
	 * rebuilds the screen and enqueues the job. Failure opens this dialog again with wrongPassword
	 * true, so the user can retry until success or Cancel.
	 */
	private AlertDialog createCheckPasswordDialog(boolean wrongPassword) {
		final ProgressDialog loadingDialog = new ProgressDialog(this);
		// set password edit text
		final View layout = LayoutInflater.from(this).inflate(R.layout.album_password_dialog, null);
		final EditText password = (EditText) layout.findViewById(R.id.et_album_password);
		TextView descriptionText = (TextView) layout.findViewById(R.id.password_description);
		descriptionText.setText(wrongPassword ? "" : getString(R.string.error_wrong_album_passsword));

		return new AlertDialog.Builder(this)
				.setTitle(!wrongPassword ? R.string.error_incorrect_account : R.string.error_wrong_album_passsword)
				.setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reloaded from config so the new info is based on the saved values, not
						// on the field.
						loginInfo = InstantUploadConfig.getLoginInfo(IUPreference.this);
						InstantUploadConfig.UploadLoginInfo tempLoginInfo = new InstantUploadConfig.UploadLoginInfo(loginInfo.getAddress(), loginInfo.getAccount(), password.getText().toString(), loginInfo.getHttpsPref());
						if (!StringUtils.isEmpty(loginInfo.getPersonalName())) {
							tempLoginInfo.setPersonalName(loginInfo.getPersonalName());
						}
						loginInfo = tempLoginInfo;
						// convert to ipPort
						URL url = SynoURL.composeValidURL(loginInfo.getAddress(), loginInfo.getHttpsPref(), 80, 443).getURL();
						loginInfo.setIpPort(url.getHost(), url.getPort());

						final NetworkTask<Void, Void, Common.ConnectionInfo> loginTask = new NetworkTask<Void, Void, Common.ConnectionInfo>() {
							@Override
							protected Common.ConnectionInfo doNetworkAction() throws IOException {
								loginInfo.LogInfo();
								AbsConnectionManager cm;
								// Picks which IU connection manager instance to create, depending
								// on whether the web API answers at this host and port.
								if (AbsConnectionManager.isWebApiExist(loginInfo.getIp(), loginInfo.getPort(), loginInfo.getPersonalName(), loginInfo.getHttpsPref())) {
									cm = AbsConnectionManager.createNewIUInstance(1);
								} else {
									cm = AbsConnectionManager.createNewIUInstance(0);
								}
								Common.ConnectionInfo connectionInfo = cm.login(loginInfo.getAddress(), loginInfo.getIp(), loginInfo.getPort(), loginInfo.getPersonalName(), loginInfo.getAccount(), loginInfo.getPassword(), loginInfo.getHttpsPref());
								return connectionInfo;
							}
						};

						loginTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Common.ConnectionInfo>() {
							@Override
							public void onComplete(Common.ConnectionInfo result) {
								loadingDialog.dismiss();

								if (Common.ConnectionInfo.SUCCESS == result) {
									InstantUploadConfig.saveLoginInfo(loginInfo);
									IUTaskManager.getInstance(getBaseContext()).updateStatus(IUCommon.ServiceStatus.STARTED);
									updateContent(false);
									invokeInstantUploadJobService(getBaseContext());
								} else {
									// password wrong, show dialog
									createCheckPasswordDialog(true).show();
								}
							}
						});
						// The task starts before the progress dialog shows; onComplete dismisses
						// the dialog whatever the result.
						loginTask.execute();
						loadingDialog.setMessage(getString(R.string.upload_status_reconnecting));
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the progress dialog aborts the login task.
								loginTask.abort();
							}
						});
						loadingDialog.show();
					}
				}).setNegativeButton(R.string.cancel, null).setCancelable(false).create();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home goes through onBackPressed, so the caller gets the same result extras as
				// with the back key. The method returns true for every item.
				onBackPressed();
				break;
		}
		return true;
	}

	/**
	 * Each call enqueues a fresh work intent; callers pass the base context.
	 */
	private void invokeInstantUploadJobService(Context context) {
		Intent intent = new Intent(context, InstantUploadJobService.class);
		InstantUploadJobService.enqueueWork(context, intent);
	}

	/**
	 * Delivered on the main thread, so updatePrefStatus can touch views. Only action 0 (status
	 * update) is handled, and other actions are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInstantUploadJobServiceEvent(InstantUploadJobServiceEvent event) {
		// action 0: status update
		if (event.action() == 0) {
			updatePrefStatus();
		}
	}
}
