/*
 * Collects a server address, account, optional personal-site name, password and HTTPS choice,
 * normalizes the address, and logs in on a background network task. A successful login saves the
 * login info and opens IUInitializePathActivity, whose OK result finishes this activity with OK as
 * well. Failures clear the saved login info and show an error dialog. Certificate fingerprint
 * mismatches are the exception: they instead offer to accept the new fingerprint and retry through
 * a handler message. At creation it may offer to refill the fields from saved login info, which
 * turns on recover mode for the next screen; a profile pick also refills the fields and can submit
 * them at once.
 */
package com.zalvono.dsphoto.instantupload.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ProfileActivity;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.util.SynoURL;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * The login activity.
 */
public class IULoginActivity extends ToolbarActivity {
	private static final String LOG_TAG = IULoginActivity.class.getSimpleName();

	/**
	 * Request codes matched in onActivityResult: a profile result refills the fields, and an album
	 * result finishes this activity with OK.
	 */
	private static final int REQUEST_CHOOSE_ALBUM = 0;
	private static final int REQUEST_PROFILE = 1;
	private static final int REQUEST_CHOOSE_RECOVER_MODE = 2;

	/**
	 * Extra key under which isRecoverMode is passed to IUInitializePathActivity.
	 */
	public static final String KET_IS_RECOVER_MODE = "is_recover_mode";

	private EditText etIPAddress;
	private EditText etAccount;
	private EditText etPersonal;
	private EditText etPassword;
	private CheckBox cbHttps;
	private CheckBox cbIsPersonal;

	/**
	 * Used only to rerun onOkClick after the user accepts a replaced certificate fingerprint.
	 */
	private LoginHandler mHandler;

	private ProgressDialog myDialog;
	/**
	 * Kept so an unfinished login can be aborted from onDestroy or from cancelling the progress
	 * dialog.
	 */
	private NetworkTask<Void, Void, Pair<AbsConnectionManager, Common.ConnectionInfo>> loginTask;
	/**
	 * Set in onDestroy so task callbacks that arrive later skip touching the dialog or showing
	 * alerts on a finished activity.
	 */
	private boolean mIsDestroyed = false;

	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
	 * activity reachable; a message that arrives after the activity is gone is dropped.
	 */
	private static class LoginHandler extends Handler {
		public static final int LOGIN = 1;

		private WeakReference<IULoginActivity> mActivity;

		public LoginHandler(IULoginActivity activity) {
			mActivity = new WeakReference<IULoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IULoginActivity activity = mActivity.get();
			if (activity == null) { return; }

			if (msg.what == LOGIN) {
				activity.onOkClick(null);
			}
		}

		/**
		 * Convenience overload that fills a pooled Message with only its what code and posts it.
		 */
		public void sendMessage(int message) {
			Message msg = Message.obtain();
			msg.what = message;
			sendMessage(msg);
		}
	}

	/**
	 * Set to true only by the yes answer of the resume-last-setup dialog; it is forwarded to the
	 * next screen on a successful login.
	 */
	private boolean isRecoverMode = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onCancelClick(null);
				break;
		}
		// Home acts like the cancel button; false is returned for every item.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Chooses between the dialog-style layout on large screens and the full-screen layout.
		boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
		super.onCreate(savedInstanceState);

		if (isLargeScreen) {
			setContentView(R.layout.instant_upload_login_for_dialog);
		} else {
			setContentView(R.layout.instant_upload_login);
		}

		setToolBar(R.id.toolbar);
		setTitle(R.string.login_info_title);
		setupViews();
		askToResumeLastStatus();
		mHandler = new LoginHandler(this);
	}

	@Override
	protected void onDestroy() {
		mIsDestroyed = true;
		// Aborts an in-flight login so its result is not delivered to a dead activity.
		if (null != loginTask && !loginTask.isComplete()) {
			loginTask.abort();
		}
		if (null != myDialog && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK is ignored, whatever the request code.
		if (resultCode != RESULT_OK) { return; }

		switch (requestCode) {
			case REQUEST_PROFILE:
				Bundle bundle = data.getExtras();
				boolean isAutoLogin = bundle.getBoolean("isHistory");
				String ip = bundle.getString("ip");
				String account = bundle.getString("account");
				String pwd = bundle.getString("password");

				// A stored address like "nas.example.com/~user1" is split: pos+2 skips "/~", so
				// "user1" goes to the personal field and "nas.example.com" to the address field.
				if (ip.contains("/~")) {
					cbIsPersonal.setChecked(true);
					etPersonal.setVisibility(View.VISIBLE);
					int pos = ip.indexOf("/~");
					String personalName = ip.substring(pos + 2);
					etPersonal.setText(personalName);
					ip = ip.substring(0, pos);
				} else {
					cbIsPersonal.setChecked(false);
					etPersonal.setVisibility(View.GONE);
				}

				etIPAddress.setText(ip);
				etAccount.setText(account);
				etPassword.setText(pwd);

				// When the profile was picked from history, the login is submitted at once with
				// the filled fields.
				if (isAutoLogin) {
					onOkClick(null);
				}

				break;

			case REQUEST_CHOOSE_ALBUM:
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	/**
	 * Only when saved login info exists, asks whether to restore it; yes fills every field and
	 * sets recover mode, no clears recover mode.
	 */
	private void askToResumeLastStatus() {
		final InstantUploadConfig.UploadLoginInfo loginInfo = InstantUploadConfig.getLoginInfo(this);

		if (null != loginInfo) {
			new AlertDialog.Builder(this).setTitle(R.string.instant_upload_setting).setMessage(getString(R.string.str_photo_backup_restore_last_setup))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// try to fill all input fields
							autoFillAllFields(loginInfo);
							isRecoverMode = true;
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							isRecoverMode = false;
						}
					}).create().show();
		}
	}

	/**
	 * An empty personal name unchecks the box, and its listener then clears and hides the personal
	 * field.
	 */
	private void autoFillAllFields(InstantUploadConfig.UploadLoginInfo loginInfo) {
		etIPAddress.setText(loginInfo.getAddress());
		etAccount.setText(loginInfo.getAccount());
		etPassword.setText(loginInfo.getPassword());
		cbHttps.setChecked(loginInfo.getHttpsPref());
		String personalName = loginInfo.getPersonalName();

		if (!TextUtils.isEmpty(personalName)) {
			cbIsPersonal.setChecked(true);
			etPersonal.setText(personalName);
		} else {
			cbIsPersonal.setChecked(false);
		}
	}

	public void onHistoryClick(View view) {
		Intent intent = new Intent(this, ProfileActivity.class);
		startActivityForResult(intent, REQUEST_PROFILE);
	}

	public void onCancelClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onOkClick(View view) {
		SynoLog.d(LOG_TAG, "onOkClick");
		String ip = etIPAddress.getText().toString();
		// An empty address ends the attempt silently, without any message.
		if (ip.length() == 0) { return; }

		if (TextUtils.isEmpty(etAccount.getText().toString())) {
			new AlertDialog.Builder(this).setTitle(R.string.login).setMessage(R.string.str_account_no_permission).setPositiveButton(R.string.ok, null).show();
			return;
		}

		String ipAddress = etIPAddress.getText().toString();
		String account = etAccount.getText().toString();
		String personal = etPersonal.getText().toString();
		String password = etPassword.getText().toString();
		boolean useHttps = cbHttps.isChecked();

		// Built from the address as typed, before trimming; the trimmed copy below is used only to
		// extract the personal name, host and port.
		final InstantUploadConfig.UploadLoginInfo loginInfo = new InstantUploadConfig.UploadLoginInfo(ipAddress, account, password, useHttps);
		// Example: "nas.example.com:5000/photo/" loses the trailing "/", then the 6 characters of
		// "/photo", leaving "nas.example.com:5000".
		if (ipAddress.endsWith("/")) {
			ipAddress = ipAddress.substring(0, ipAddress.length() - 1);
		}

		if (ipAddress.endsWith("/photo")) {
			ipAddress = ipAddress.substring(0, ipAddress.length() - 6);
		}

		// A "/~name" suffix in the address sets the personal name, but a checked personal box
		// below overrides it with the personal field's text.
		if (ipAddress.contains("/~")) {
			int pos = ipAddress.indexOf("/~");
			String personalName = ipAddress.substring(pos + 2);
			loginInfo.setPersonalName(personalName);
			ipAddress = ipAddress.substring(0, pos);
		}

		if (cbIsPersonal.isChecked()) {
			loginInfo.setPersonalName(personal);
		}

		// Created here but shown only in doLoginAction; cancelling it aborts the running login
		// task.
		myDialog = new ProgressDialog(this);
		myDialog.setMessage(getString(R.string.login_progress));
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != loginTask && !loginTask.isComplete()) {
					loginTask.abort();
				}
			}
		});
		SynoURL synoURL = SynoURL.composeValidURL(ipAddress, useHttps, 80, 443);
		// A null URL ends the attempt silently, before the progress dialog is shown.
		if (null == synoURL) { return; }
		URL url = synoURL.getURL();
		String host = url.getHost();

		// java.net.URL returns -1 here when the composed URL carries no explicit port.
		int port = url.getPort();
		loginInfo.setIpPort(host, port);
		doLoginAction(loginInfo);
	}

	private void setupViews() {
		TextView btnNext = (TextView) findViewById(R.id.AlbumList_BtnOK);
		btnNext.setText(R.string.next);

		etIPAddress = (EditText) findViewById(R.id.et_ip_address);
		etAccount = (EditText) findViewById(R.id.et_account);
		etPersonal = (EditText) findViewById(R.id.et_personal);
		etPassword = (EditText) findViewById(R.id.et_password);
		cbHttps = (CheckBox) findViewById(R.id.cb_https);
		cbIsPersonal = (CheckBox) findViewById(R.id.cb_is_personal);
		// Unchecking clears the personal name so it is not sent with the next login, then focus
		// moves to the first empty field.
		cbIsPersonal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etPersonal.setVisibility(View.VISIBLE);
				} else {
					etPersonal.setText("");
					etPersonal.setVisibility(View.GONE);
				}
				setInputFocus();
			}
		});
	}

	/**
	 * Focuses the first empty field in the order address, account, personal name (only when the
	 * box is checked), password; does nothing when all are filled.
	 */
	private void setInputFocus() {
		if (TextUtils.isEmpty(etIPAddress.getText())) {
			etIPAddress.requestFocus();
		} else if (TextUtils.isEmpty(etAccount.getText())) {
			etAccount.requestFocus();
		} else if (cbIsPersonal.isChecked() && TextUtils.isEmpty(etPersonal.getText())) {
			etPersonal.requestFocus();
		} else if (TextUtils.isEmpty(etPassword.getText())) {
			etPassword.requestFocus();
		}
	}

	private void doLoginAction(final InstantUploadConfig.UploadLoginInfo info) {
		// Fingerprint checking is turned on before the network work, so a changed certificate
		// surfaces as CertificateFingerprintException.
		Common.setVerifyCertFingerprint(true);

		(loginTask = new NetworkTask<Void, Void, Pair<AbsConnectionManager, Common.ConnectionInfo>>() {
			@Override
			protected Pair<AbsConnectionManager, Common.ConnectionInfo> doNetworkAction()
					throws IOException {
				info.LogInfo();
				AbsConnectionManager cm;
				// Probes the server for the web API and picks the connection manager variant
				// accordingly; the login itself then goes through that manager.
				if (AbsConnectionManager.isWebApiExist(info.getIp(), info.getPort(), info.getPersonalName(), info.getHttpsPref())) {
					cm = AbsConnectionManager.createNewIUInstance(1);
				} else {
					cm = AbsConnectionManager.createNewIUInstance(0);
				}

				Common.ConnectionInfo connInfo = cm.login(info.getAddress(), info.getIp(), info.getPort(), info.getPersonalName(), info.getAccount(), info.getPassword(),
						info.getHttpsPref());

				return new Pair<AbsConnectionManager, Common.ConnectionInfo>(cm, connInfo);
			}
		}).setOnCompleteListener(new NetworkTask.OnCompleteListener<Pair<AbsConnectionManager, Common.ConnectionInfo>>() {
			@Override
			public void onComplete(Pair<AbsConnectionManager, Common.ConnectionInfo> result) {
				// Results arriving after onDestroy are dropped.
				if (mIsDestroyed) { return; }
				myDialog.dismiss();

				AbsConnectionManager cm = result.first;
				Common.ConnectionInfo connInfo = result.second;

				// On success, the admin flag and package version from the manager are stored in
				// the login info, which is saved before the path screen starts; that screen's OK
				// result then finishes this activity.
				if (Common.ConnectionInfo.SUCCESS == connInfo) {
					Common.setVerifyCertFingerprint(true);
					info.setIsAdmin(cm.isAdmin());
					Log.e("Package Version", "Package Version " + cm.getPkgVersion());
					info.setPackageVer(cm.getPkgVersion());
					InstantUploadConfig.saveLoginInfo(info);
					Intent intent = new Intent(IULoginActivity.this, IUInitializePathActivity.class);
					intent.putExtra(KET_IS_RECOVER_MODE, isRecoverMode);
					startActivityForResult(intent, REQUEST_CHOOSE_ALBUM);
				} else {
					String errMsg = "";
					// A fingerprint mismatch returns before cleanLoginInfo, so the saved info is
					// kept while the user decides.
					if (Common.ConnectionInfo.CERTIFICATE_FINGERPRINT == connInfo) {
						Exception e = connInfo.getException();
						showCertFingerprintError((CertificateFingerprintException) e);
						return;
					} else {
						InstantUploadConfig.cleanLoginInfo();
						// A missing server script and a failed connection share one message, with
						// its version placeholder replaced by "6.0".
						if (Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND == connInfo
								|| Common.ConnectionInfo.FAILED_CONNECTION == connInfo) {
							errMsg = getString(Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND.getStringId());
							errMsg = errMsg.replace("[__DsmVersion__]", "6.0");
						} else {
							errMsg = getString(connInfo.getStringId());
						}
					}
					new AlertDialog.Builder(IULoginActivity.this).setTitle(R.string.login).setMessage(errMsg).setPositiveButton(R.string.ok, null).show();
				}
			}
		});

		loginTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
			@Override
			public void onException(Exception exception) {
				// Exceptions arriving after onDestroy are dropped.
				if (mIsDestroyed) { return; }
				myDialog.dismiss();
				String errMsg = "";

				// Checked in order: fingerprint mismatch (handled by its own dialog), certificate
				// verification failure, relay errno 19 as tunnel disabled, unreachable or unknown
				// host, relay errno 4 or 100 as script not found, and anything else as unknown.
				if (exception instanceof CertificateFingerprintException) {
					showCertFingerprintError((CertificateFingerprintException) exception);
					return;
				} else if (Common.isVerifyCertException(exception)) {
					errMsg = getString(R.string.error_ssl);
				} else if (exception instanceof RelayException && ((RelayException) exception).getErrno() == 19) {
					errMsg = getString(Common.ConnectionInfo.TUNNEL_DISABLED.getStringId());
				} else if (exception instanceof ConnectException || exception instanceof UnknownHostException) {
					errMsg = getString(Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND.getStringId());
					errMsg = errMsg.replace("[__DsmVersion__]", "6.0");
				} else if (exception instanceof RelayException && (((RelayException) exception).getErrno() == 4 || ((RelayException) exception).getErrno() == 100)) {
					errMsg = getString(Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND.getStringId());
					errMsg = errMsg.replace("[__DsmVersion__]", "6.0");
				} else {
					errMsg = getString(R.string.error_unknown);
				}
				// Reached by every branch but the fingerprint one, so saved login info is cleared
				// before the error is shown.
				InstantUploadConfig.cleanLoginInfo();
				new AlertDialog.Builder(IULoginActivity.this).setTitle(R.string.login).setMessage(errMsg).setPositiveButton(R.string.ok, null).show();
			}
		});
		// The dialog is shown before execute, so a fast completion can still dismiss it.
		myDialog.show();
		loginTask.execute();
	}

	/**
	 * Accepting stores the received fingerprint for that hostname and posts LOGIN, which reruns
	 * onOkClick with the current field values; cancel leaves the stored fingerprint unchanged and
	 * does not retry.
	 */
	public void showCertFingerprintError(final CertificateFingerprintException cfe) {
		final String hostname = cfe.getHostname();
		final String receivedFingerprint = cfe.getReceivedFingerprint();

		new AlertDialog.Builder(this).setTitle(R.string.error_certificate_is_replaced).setMessage(getString(R.string.replace_certificate_confirm, receivedFingerprint)).setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CertificateUtil.putFingerprint(hostname, receivedFingerprint);
						mHandler.sendMessage(LoginHandler.LOGIN);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
