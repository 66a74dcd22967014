/*
 * Builds the instant-upload settings screen from XML and rebuilds it whenever login state changes.
 * With saved login info it shows account, status and destination album, and it wires the
 * Wi-Fi-only and photo-only checkboxes to InstantUploadConfig and the upload service. Without
 * login info it removes the info and settings categories. The enable checkbox either starts
 * IULoginActivity or asks to log out, and results from login and album choice arrive in
 * onActivityResult. onAttach stores the activity and registers a status broadcast receiver, which
 * onDetach removes.
 */
package com.zalvono.dsphoto.instantupload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zalvono.CustomPreference;
import com.zalvono.SynoLog;
import com.zalvono.dsphoto.R;

public class IUPreferenceV11 extends PreferenceFragment {

	private static final String KEY_CATEGORY_INFO = "category_info";
	private static final String KEY_LOGIN_INFO = "instant_upload_login_info";
	private static final String KEY_UPLOAD_STATUS = "instant_upload_status";
	private static final String KEY_CHOOSE_ALBUM = "choose_album";
	private static final String KEY_CATEGORY_SETTINGS = "category_settings";
	private static final String KEY_INSTANT_UPLOAD = "instant_upload";
	private static final String KEY_TASKS = "instant_upload_tasks";
	/**
	 * Request codes let onActivityResult tell a login result from an album-choice result.
	 */
	private static final int REQUEST_UPLOAD_LOGIN = 1;
	private static final int REQUEST_CHOOSE_ALBUM = 2;
	/**
	 * Set in onAttach, which runs before onCreate, so updateContent can already use it.
	 */
	private Activity mActivity = null;
	private InstantUploadConfig.UploadLoginInfo loginInfo;
	private CheckBoxPreference prefInstantUplaod;
	private Preference prefLoginInfo;
	private Preference prefUploadStatus;
	private CustomPreference prefChooseAlbum;
	private Preference prefTasks;
	private CheckBoxPreference prefWifi;
	private CheckBoxPreference prefPhotoOnly;
	/**
	 * Last known upload album title; compared after the album chooser returns to detect a change.
	 */
	private String albumName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateContent();
	}

	/**
	 * Clears the screen before re-adding the XML so repeated calls after login or logout do not
	 * duplicate preferences.
	 */
	private void updateContent() {
		if (getPreferenceScreen() != null)
			getPreferenceScreen().removeAll();
		addPreferencesFromResource(R.xml.preferences_instant_upload);
		prefInstantUplaod = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(KEY_INSTANT_UPLOAD);
		prefTasks = (Preference) getPreferenceScreen().findPreference(
				KEY_TASKS);
		// Login info decides which of the two layouts is built below.
		loginInfo = InstantUploadConfig.getLoginInfo(mActivity);
		if (loginInfo != null) {
			prefTasks.setEnabled(true);
			prefTasks
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							IUPreferenceV11.this.startActivity(new Intent(
									mActivity, IUTaskActivity.class));
							return true;
						}
					});

			prefLoginInfo = (Preference) getPreferenceScreen().findPreference(
					KEY_LOGIN_INFO);
			prefUploadStatus = (Preference) getPreferenceScreen()
					.findPreference(KEY_UPLOAD_STATUS);
			prefChooseAlbum = (CustomPreference) getPreferenceScreen()
					.findPreference(KEY_CHOOSE_ALBUM);
			prefWifi = (CheckBoxPreference) getPreferenceScreen()
					.findPreference("upload_wifi_only");
			prefPhotoOnly = (CheckBoxPreference) getPreferenceScreen()
					.findPreference("upload_photo_only");

			// Bind to the service to get status
			IUServiceOperator.bindService(mActivity, new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName classname,
						IBinder service) {
					updateUploadStatus();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			});

			// The checkbox mirrors login state rather than a stored value.
			prefInstantUplaod.setChecked(true);

			prefLoginInfo.setTitle(loginInfo.getAddress());
			prefLoginInfo.setSummary(loginInfo.getAccount());
			prefChooseAlbum
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							startActivityForResult(new Intent(mActivity,
									IUChooseAlbum.class), REQUEST_CHOOSE_ALBUM);
							return true;
						}
					});

			albumName = InstantUploadConfig.getUploadAlbumTitle(mActivity);
			prefChooseAlbum.setSummary(albumName);
			// The new value is saved first, then the service is told to recheck it; returning true
			// lets the checkbox keep the change.
			prefWifi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					InstantUploadConfig.setUploadWifipref(mActivity,(Boolean)newValue);
					IUServiceOperator.checkWifiPref();
					return true;
				}
			});
			
			prefPhotoOnly.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					InstantUploadConfig.setUploadPhotoOnlyPrefs(getActivity(),(Boolean)newValue);
					IUServiceOperator.checkPhotoPref();
					return true;
				}
				
			});
		} else {
			prefTasks.setEnabled(false);
			prefInstantUplaod.setChecked(false);
			// Logged out, the account and settings categories are removed entirely rather than
			// disabled.
			getPreferenceScreen().removePreference(
					findPreference(KEY_CATEGORY_INFO));
			getPreferenceScreen().removePreference(
					findPreference(KEY_CATEGORY_SETTINGS));
		}

		// A CheckBoxPreference toggles itself before this listener runs, so choosing No in the
		// logout dialog has to restore the check.
		prefInstantUplaod.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (loginInfo != null) {
					new AlertDialog.Builder(mActivity)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.instant_upload)
							.setMessage(R.string.instant_upload_disable)
							.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									doLogoutUpload();
								}
							}).setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									prefInstantUplaod.setChecked(true);
								}
							}).create().show();
				} else {
					// The login result is handled in onActivityResult under REQUEST_UPLOAD_LOGIN.
					startActivityForResult(new Intent(mActivity,IULoginActivity.class),REQUEST_UPLOAD_LOGIN);
				}
				return true;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_UPLOAD_LOGIN) {
				// After login the user picks the starting point: Upload passes 0 as the
				// last-upload time, the other button passes the current time, and startUpload
				// stores that value.
				new AlertDialog.Builder(mActivity)
						.setTitle(R.string.upload_now_title)
						.setMessage(R.string.upload_now_desc)
						.setPositiveButton(R.string.upload,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										startUpload(0);
									}
								})
						.setNegativeButton(R.string.upload_now_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										startUpload(System.currentTimeMillis());
									}
								}).create().show();
			} else if (requestCode == REQUEST_CHOOSE_ALBUM) {
				// A dialog appears only if the chosen title differs from the one held here; it
				// cannot be cancelled, so OK is the only way to update the summary and notify the
				// service.
				if (!albumName.equals(InstantUploadConfig
						.getUploadAlbumTitle(mActivity))) {
					albumName = InstantUploadConfig
							.getUploadAlbumTitle(mActivity);
					new AlertDialog.Builder(mActivity)
							.setMessage(R.string.msg_change_upload_album)
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											prefChooseAlbum
													.setSummary(albumName);
											IUServiceOperator.changeAlbum();
										}
									}).create().show();
				}
			}
		} else {
			// A cancelled login resets everything through doLogoutUpload; other non-OK results are
			// ignored.
			if (resultCode == Activity.RESULT_CANCELED) {
				if (requestCode == REQUEST_UPLOAD_LOGIN) {
					doLogoutUpload();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// This action string must match the one checked in statusListener, or status updates are
		// dropped.
		mActivity.registerReceiver(statusListener, new IntentFilter(
				"com.zalvono.dsphoto.instantupload.IUConnectionManager.ACTION_UPDATE_STATUS"));
	}

	@Override
	public void onDetach() {
		// Undoes onAttach's registration and releases any service binding made by updateContent or
		// startUpload.
		mActivity.unregisterReceiver(statusListener);
		IUServiceOperator.unbindFromService(mActivity);
		super.onDetach();
	}

	private final BroadcastReceiver statusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SynoLog.i("IUPreferenceV11", "onReceive : action = " + action);
			if (action
					.equals("com.zalvono.dsphoto.instantupload.IUConnectionManager.ACTION_UPDATE_STATUS")) {
				updateUploadStatus();
			}
		}
	};

	/**
	 * Stores the start time and clears the recent list, then binds. Starting the service, starting
	 * the upload and rebuilding the screen all wait for the connection callback.
	 */
	private void startUpload(final long last_time) {
		InstantUploadConfig.setAllLastUploadTime(mActivity, last_time);
		IUTaskManager.getInstance(mActivity).cleanRecentUploadList();
		IUServiceOperator.bindService(mActivity, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName classname,
					IBinder service) {
				IUServiceOperator.startService(mActivity);
				IUServiceOperator.startUpload();
				updateContent();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
	}

	/**
	 * Login info is cleared before updateContent runs, so the rebuilt screen shows the logged-out
	 * layout; the last-upload time is set to now and the album is reset to empty values.
	 */
	private void doLogoutUpload() {
		IUTaskManager.getInstance(mActivity).cleanRecentUploadList();
		IUServiceOperator.unbindFromService(mActivity);
		IUServiceOperator.stopService(mActivity);
		InstantUploadConfig.setAllLastUploadTime(mActivity,
				System.currentTimeMillis());
		InstantUploadConfig.setUploadAlbum(mActivity, "", "", "");
		InstantUploadConfig.cleanLoginInfo(mActivity);
		updateContent();
	}

	private void updateUploadStatus() {
		InstantUploadService.ServiceStatus status = IUServiceOperator.getServiceStatus();
		
		SynoLog.i("IUPreferenceV11", "updateUploadStatus = "+status.name());
		
		// prefUploadStatus is assigned only in the logged-in branch of updateContent, so it is
		// null if login info was never present.
		if (prefUploadStatus != null) {
			prefUploadStatus.setSummary(status.getStringId());
			if (InstantUploadService.ServiceStatus.ERROR_BAD_PATH.equals(status)
					|| InstantUploadService.ServiceStatus.ERROR_NO_PERMISSION.equals(status)) {
				// ARGB colours: opaque red flags a bad-path or no-permission error on the album
				// summary, and opaque white is used otherwise.
				prefChooseAlbum.setSummeryTextColor(0xffff0000);
			} else {
				prefChooseAlbum.setSummeryTextColor(0xffffffff);
			}
		}
	}
}
