/*
 * Runs the login screen for a photo server: it fills the address, account, password, personal-site
 * and HTTPS fields from the launching intent, a picked profile or saved history, turns them into a
 * SynoURL, and runs a background NetworkTask that picks a connection manager and logs in. onCreate
 * marks the app logged out, saves the session being left after a logout, shows either the wizard
 * or the GDPR check, and then reaches autoLogin, after importing other apps' history on first
 * launch only. autoLogin stops while a passcode or GDPR agreement is pending. The task's result
 * leads to onLoginSuccess, which saves history and moves on, or to an error dialog. Accepting a
 * replaced certificate fingerprint stores it and posts a fresh login through LoginHandler;
 * mSynoURL and loginTask are the state these paths share.
 */
package com.zalvono.dsphoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.activities.BasicActivity;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.util.SynoURL;
import com.zalvono.sylib.history.HistoryQueryListener;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;
import com.zalvono.sylib.passcode.PasscodeApplication;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;
import com.zalvono.sylibx.gdprhelper.AgreementInfo;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;

public class LoginActivity extends BasicActivity implements View.OnClickListener, GDPRHelper.Callbacks{
	private static final String LOG_TAG = "LoginActivity";
	/**
	 * Built anew by each doLogin and handed to loginTask; cancelling it aborts that task.
	 */
	private ProgressDialog myDialog;
	private EditText etIPAddress, etAccount, etPersonal, etPassword;
	private ImageView ibtnHistory;
	private ImageView ibtnLoginSetting;
	private CheckBox cbIsPersonal;
	private View layoutLogin;
	private TextView tvOfflineMode;
	private static final int INTENT_ACTION_LOGIN_FOR_UPLOAD = 2;
	/**
	 * Stays 0 unless the launching action is the upload-login action; then a successful login
	 * returns RESULT_OK to the caller instead of opening the album list.
	 */
	private int intentAction;
	private CheckBox cbHttps;
	private View layoutHttps;

	private static final String KEY_IS_UPGRADE_TO_SHARE_HISTORY = "upgrade_to_share_history";
	/**
	 * Flag in the "LOGIN_PREFERENCE" file marking that other apps' history was already queried, so
	 * later launches call autoLogin directly.
	 */
	private static final String KEY_IS_QUERY_OTHER_HISTORY = "query_other_history";
	private ShareHistoryManager mShareHistoryManager;
	/**
	 * Read by onLoginSuccess: this one decides whether the login is written to history,
	 * B_AUTO_LOGIN whether the password is kept and auto login enabled for it.
	 */
	private static boolean B_SAVE_IP_ACCOUNT = true;
	private static boolean B_AUTO_LOGIN = true;

	/**
	 * Set by doLogin, or by onCreate after a logout, and read by onLoginSuccess for the history
	 * record's host, path and port, so it must describe the address just logged in to.
	 */
	private SynoURL mSynoURL;

	//Request
	private final static int REQUSET_CODE_PORFILE = 0;
	/**
	 * The wizard's result starts the intent or history login in onActivityResult whatever its
	 * result code; the profile result only fills the fields.
	 */
	private final static int REQUSET_CODE_WIZARD = 1;

	/**
	 * Lets the fingerprint dialog's OK button rerun doLogin by posting a message.
	 */
	private LoginHandler mHandler;
	/**
	 * Most recent login task, null until the first doLogin; the Enter key checks its status, and
	 * the Back key and dialog cancel abort it.
	 */
	private NetworkTask<Void, Void, Common.ConnectionInfo> loginTask; 

	/**
	 * Holds the activity only through a WeakReference so a queued message does not keep it alive;
	 * a message that arrives after the activity is gone is dropped.
	 */
	private static class LoginHandler extends Handler { 

		private WeakReference<LoginActivity> mActivity;
		public static final int LOGIN = 1;
		public LoginHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity activity = mActivity.get(); 
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case LOGIN: {
				activity.doLogin();
				break;
			}
			}
		}

		public void sendMessage(int what) {
			// Message.obtain takes a message from the shared pool; only what is set.
			Message message = Message.obtain();
			message.what = what;
			sendMessage(message);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search UI from opening on this screen.
		return false;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SynologyLog.d("");

		setContentView(R.layout.login);
		setTitle(R.string.app_name);

		setIntentAction();
		setupViews();

		// query history does not belong to a service
		mShareHistoryManager = ShareHistoryManager.getInstance(getApplicationContext(), "com.zalvono.dsphoto");
		mShareHistoryManager.setHistoryFilter(null);

		AlbumImageManager.getInstance().removeStoreData();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// define our login status is false
		Common.setIsLogin(this, false);

		// disable auto login after logout
		if(isFromLogout()) {
			AbsConnectionManager cm = AbsConnectionManager.getInstance();
			// Rebuilds the URL of the session being left from the connection manager's stored
			// input address and HTTPS flag, passing 80 and 443, the standard HTTP and HTTPS ports;
			// when no valid URL results, no record is saved.
			mSynoURL = SynoURL.composeValidURL(cm.getUserInputAddress(), cm.getIsHttps(), 80, 443);
			if (mSynoURL != null) {
				// update password of latest login history
				HistoryRecord logoutInfo = new HistoryRecord(mSynoURL.getOriginalHost(), cm.getAccount(), mSynoURL.getPath(), mSynoURL.getPort(), cm.getPassword(), cm.getIsHttps(), ShareHistoryManager.SynoService.PHOTO);

				// Saved with false as the second argument, which onLoginSuccess passes as its
				// auto-login flag.
				mShareHistoryManager.saveLoginInfo(logoutInfo,false);
			}

			mShareHistoryManager.disableAutoLogin();
		}

		// firstTimeInstall is cleared before the wizard starts; in the other branch the GDPR check
		// runs here and onGDPRAgreed calls autoLogin if the user agrees in its dialog.
		if(Common.needShowWizard(this) && !Common.isGoogleTV) {
			prefs.edit().putBoolean("firstTimeInstall", false).apply();
			Intent intent = new Intent(this, WizardActivity.class);
			startActivityForResult(intent, REQUSET_CODE_WIZARD);
		} else {
			GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
		}


		// Must exist before any login can fail on a fingerprint, because the dialog's accept
		// button posts through it.
		mHandler = new LoginHandler(this);

		final SharedPreferences sp = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		// On first launch the import is asynchronous and autoLogin runs in its callback, so
		// imported records are there to read. The flag is written right away, not on completion,
		// so the query is never repeated even if it did not finish.
		if (!sp.getBoolean(KEY_IS_QUERY_OTHER_HISTORY, false)) {
			 mShareHistoryManager.queryHistoryFromOtherApp(new HistoryQueryListener() {
				@Override
				public void onHistoryQueryComplete() {
					autoLogin();
				}
			});
			sp.edit().putBoolean(KEY_IS_QUERY_OTHER_HISTORY, true).apply();
		} else {
			autoLogin();
		}
	}

	private void autoLogin() {
		// don't go on to do things after passcode initialization
		if(PasscodeApplication.getInstance().shouldShowPasscode()) {
			// No login is tried now; the passcode screen is asked to start for a result instead.
			PasscodeApplication.getInstance().setStartPasscodeForResult(true);
			return;
		}

		// GDPR agreement required
		if (!GDPRHelper.getAgreementInfo(this).isAgreed()) {
			// Stops until agreement exists; onGDPRAgreed calls this method again.
			return;
		}

		// auto login
		if (!doLoginFromIntent()) {
			doLoginFromHistory();
		}
	}

	private void setIntentAction() {
		if (getIntent().getAction().equals("com.zalvono.cat.dsphoto.LOGIN_FOR_UPLOAD")) {
			intentAction = INTENT_ACTION_LOGIN_FOR_UPLOAD;
		}
	}

	private void setupViews() {
		etIPAddress = (EditText) findViewById(R.id.et_ip_address);
		etAccount = (EditText) findViewById(R.id.et_account);
		etPersonal = (EditText) findViewById(R.id.et_personal);	
		etPassword = (EditText) findViewById(R.id.et_password);
		ibtnHistory = (ImageView) findViewById(R.id.ibtn_history);
		ibtnLoginSetting = (ImageView) findViewById(R.id.login_setting);
		cbIsPersonal = (CheckBox) findViewById(R.id.cb_is_personal);
		layoutLogin = findViewById(R.id.btn_login);
		cbHttps = (CheckBox) findViewById(R.id.cb_https);
		layoutHttps = findViewById(R.id.layout_https);
		tvOfflineMode = (TextView) findViewById(R.id.login_offline);

		//add [GUEST] hint word on username text field
		etIPAddress.requestFocus();
		// Hint reads "<account label> (<guest hint>)".
		String loginAccountHintWithGuest = getString(R.string.login_account) + " (" + getString(R.string.login_guest_hint) + ")";
		etAccount.setHint(loginAccountHintWithGuest);

		ibtnHistory.setOnClickListener(this);
		ibtnLoginSetting.setOnClickListener(this);
		layoutLogin.setOnClickListener(this);
		tvOfflineMode.setOnClickListener(this);
		// Enter and Back on the password field are handled by editListener.
		etPassword.setOnKeyListener(editListener);
		
		cbIsPersonal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean b) {
				// Unchecking clears the name so a stale one is not shown again; focus then moves
				// to the first field still empty.
				if (b){
					etPersonal.setVisibility(View.VISIBLE);				
				} else {
					etPersonal.setText("");
					etPersonal.setVisibility(View.GONE);
				}
				setInputFocus();
			}

		});
		layoutHttps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole HTTPS row toggles the checkbox, not only the box itself.
				cbHttps.setChecked(!cbHttps.isChecked());
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen comes back, the image cache and album manager from any earlier
		// session are cleared.
		ImageCache imageCache = ImageCache.getInstance(this);
		imageCache.cleanCache();
		AlbumImageManager.getInstance().clear();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Field values are captured first because setContentView replaces every view and
		// setupViews binds the fields and listeners to the new ones. Setting cbIsPersonal
		// afterwards fires its listener, which shows or hides etPersonal.
		String host = etIPAddress.getText().toString();
		String account = etAccount.getText().toString();
		String personal = etPersonal.getText().toString();
		String password = etPassword.getText().toString();
		boolean isHttps = cbHttps.isChecked();
		boolean isPersonal = cbIsPersonal.isChecked();

		setContentView(R.layout.login);
		setupViews();
		etIPAddress.setText(host);
		etAccount.setText(account);
		etPersonal.setText(personal);
		etPassword.setText(password);
		cbHttps.setChecked(isHttps);
		cbIsPersonal.setChecked(isPersonal);

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns true whenever an address extra exists, so the caller skips history even when login
	 * does not start. Example: address only, no user → fields are filled and the app waits for
	 * input.
	 */
	private boolean doLoginFromIntent(){
		Intent intent = getIntent();
		String ip = intent.getStringExtra("address");
		String account = intent.getStringExtra("user");
		String password = intent.getStringExtra("pass");
		boolean isHttps = intent.getBooleanExtra("useHTTPS", false);
		if(null == ip) {
			return false;
		}

		updateInput(ip, account, password, isHttps);

		if(account != null) {
			doLogin();
		}

		return true;
	}

	/**
	 * An auto-login record fills the fields and logs in, a latest record only fills them, the
	 * full-info callback does nothing, and a failure just sets focus.
	 */
	private void doLoginFromHistory() {
		mShareHistoryManager.getLoginInfo(new ShareHistoryManager.QueryLoginInfoListener(){

			@Override
			public void onGetAutoLoginInfo(HistoryRecord historyRecord) {
				updateInput(historyRecord.getDisplayAddress(),
						historyRecord.getAccount(),
						historyRecord.getPassword(),
						historyRecord.isHttps());
				doLogin();
			}

			@Override
			public void onGetLatestLoginInfo(HistoryRecord historyRecord) {
				updateInput(historyRecord.getDisplayAddress(),
						historyRecord.getAccount(),
						historyRecord.getPassword(),
						historyRecord.isHttps());
			}

			@Override
			public void onGetLatestLoginFullInfo(HistoryRecord historyRecord) {
			}

			@Override
			public void onQueryLoginInfoFail() {
				setInputFocus();
			}
		});
	}

	private void updateInput(String host, String account, String password, boolean isHttps) {
		// Splits a personal-site suffix off the address. Example: "nas.local:5000/~user1" → host
		// "nas.local:5000", personal "user1", checkbox checked and name field shown.
		if (host.contains("/~")){
			cbIsPersonal.setChecked(true);
			etPersonal.setVisibility(View.VISIBLE);
			int off = host.indexOf("/~");
			String personal = host.substring(off + 2);
			etPersonal.setText(personal);
			host = host.substring(0, off);
		} else {
			cbIsPersonal.setChecked(false);
			etPersonal.setVisibility(View.GONE);
		}
		etIPAddress.setText(host);
		etAccount.setText(account);
		etPassword.setText(password);
		cbHttps.setChecked(isHttps);
		setInputFocus();
	}

	private void setInputFocus(){
		// Focus goes to the first empty field in order: address, account, personal name (only when
		// checked), password; if all are filled, the login button.
		if (TextUtils.isEmpty(etIPAddress.getText())){
			etIPAddress.requestFocus();
		} else if (TextUtils.isEmpty(etAccount.getText())){
			etAccount.requestFocus();
		} else if (cbIsPersonal.isChecked() && TextUtils.isEmpty(etPersonal.getText())){
			etPersonal.requestFocus();
		} else if (TextUtils.isEmpty(etPassword.getText())){
			etPassword.requestFocus();
		} else {
			layoutLogin.requestFocus();
		}
	}

	private final View.OnKeyListener editListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Up events are consumed with no action, so Back and Enter act only on the down event.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return true;
			}
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				return true;
			case KeyEvent.KEYCODE_ENTER:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Starts a login only when no earlier task is running or pending, so repeated
				// Enter presses do not overlap.
				if ( loginTask==null || (loginTask.getStatus() != AsyncTask.Status.RUNNING && loginTask.getStatus() != AsyncTask.Status.PENDING) )
					doLogin();
				return true;
			}
			return false;
		}
	};

	private boolean isFromLogout() {
		Intent intent = getIntent();
		if(intent == null) {
			return false;
		}

		return intent.getBooleanExtra("from_logout", false);
	}

	/**
	 * Normalizes the typed address and opens the progress dialog while doLoginAction runs the
	 * task.
	 */
	private void doLogin() {
		final String strIp = etIPAddress.getText().toString();
		final String strPersonalName = etPersonal.getText().toString();
		final boolean isHttps = cbHttps.isChecked();

		// An empty address is ignored without any message.
		if (strIp.length() == 0) {
			return;
		}

		// Order matters: the trailing slash goes first so "/photo/" also matches. Example:
		// "nas.local/photo/" → "nas.local/photo" → "nas.local" (the 6 characters of "/photo" are
		// cut).
		String inputAddress = strIp;
		// remove trailing '/'
		if (inputAddress.endsWith("/")) {
			inputAddress = inputAddress.substring(0, inputAddress.length() - 1);
		}

		// remove /photo if user input it
		if(inputAddress.endsWith("/photo")) {
			inputAddress = inputAddress.substring(0, inputAddress.length() - 6);
		}

		// A name from a "/~" suffix is used only when the checkbox field is unchecked or empty.
		String defaultPersonalName = "";
		if (inputAddress.contains("/~")) {
			int pos = inputAddress.indexOf("/~");
			defaultPersonalName = inputAddress.substring(pos + 2);
			inputAddress = inputAddress.substring(0, pos);
		}

		myDialog = new ProgressDialog(this);
		String msg = getString(R.string.login_progress);
		myDialog.setMessage(msg);
		// Touching outside does not close it; cancelling with Back aborts the task.
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (loginTask != null) {
					loginTask.abort();
				}
			}
		});

		String address = inputAddress;
		// Example: "nas.local/~user1" typed with the box unchecked → address "nas.local", personal
		// "user1", rebuilt as "nas.local/~user1".
		String personalName = (cbIsPersonal.isChecked() && !TextUtils.isEmpty(strPersonalName)) ? strPersonalName : defaultPersonalName;
		if (!TextUtils.isEmpty(personalName)) {
			address += "/~" + personalName;
		}
		mSynoURL = SynoURL.composeValidURL(address, isHttps, 80, 443);

		// The dialog was built but is never shown on this path.
		if (mSynoURL == null) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.error)
					.setMessage(R.string.str_invalid_url)
					.setPositiveButton(R.string.str_ok,null)
					.show();
			return;
		}

		// The task starts before the dialog is shown.
		doLoginAction(mSynoURL.getURL(), personalName);
		myDialog.show();
	}

	private void doLoginAction(URL url, final String strPersonalName) {

		// Only host and port of the URL reach the server calls, with the personal name passed on
		// its own.
		final String strIp = url.getHost();
		final int port = url.getPort();
		// This name, read from the field, only builds the address saved to history; the
		// strPersonalName parameter, which may come from the typed address, goes to the server.
		final String personalName = etPersonal.getText().toString();
		final String account = etAccount.getText().toString();
		final String password = etPassword.getText().toString();
		final boolean isHttps  = cbHttps.isChecked();

		String inputAddress;
		// Example: field "nas.local/~old", box checked with "user1" → "nas.local/~user1";
		// unchecked → the field text exactly as typed.
		if (cbIsPersonal.isChecked() && !TextUtils.isEmpty(personalName)){
			String host = etIPAddress.getText().toString();
			int pos = -1;
			if (host.contains("/~")){
				pos = host.indexOf("/~");
			}
			if (pos > -1){
				host = host.substring(0, pos);
			}
			inputAddress = host + "/~" + personalName;
		}else{
			inputAddress = etIPAddress.getText().toString();
		}

		// release the current relay connection before logging in to a new url
		RelayUtil.clearAllRelayRecords();

		final String strUserInputAddress = inputAddress;
		loginTask = new NetworkTask<Void, Void, Common.ConnectionInfo>() {
			@Override
			protected Common.ConnectionInfo doNetworkAction() throws IOException {
				AbsConnectionManager cm;
				// Picks the manager created with 1 when the web API check succeeds, otherwise the
				// one created with 0; this check is part of the task's network action.
				if (AbsConnectionManager.isWebApiExist(strIp, port, strPersonalName, isHttps)) {
					cm = AbsConnectionManager.createNewInstance(1);
				} else {
					cm = AbsConnectionManager.createNewInstance(0);
				}

				// Fingerprint checking is switched on for every attempt, and again on success.
				Common.setVerifyCertFingerprint(true);
				return cm.login(strUserInputAddress, strIp, port, strPersonalName, account, password, isHttps);
			}
		};

		loginTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Common.ConnectionInfo>() {
			@Override
			public void onComplete(Common.ConnectionInfo resultCode) {
				// Script-not-found and failed connection share one message whose version
				// placeholder becomes "6.0"; a fingerprint result opens the accept dialog, a
				// LOGIN_MAY_BE_DSM_7 result opens the navigation dialog, and other codes show
				// their own string.
				if (Common.ConnectionInfo.SUCCESS == resultCode) {
					Common.setVerifyCertFingerprint(true);
					onLoginSuccess(strUserInputAddress, account, password, isHttps);
				} else if (Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND == resultCode ||
						Common.ConnectionInfo.FAILED_CONNECTION == resultCode) {
					String msg = getString(Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND.getStringId())
							.replace("[__DsmVersion__]", "6.0");
					showError(msg);
				} else if (Common.ConnectionInfo.CERTIFICATE_FINGERPRINT == resultCode) {
					// Relies on a CERTIFICATE_FINGERPRINT result carrying its exception.
					showCertFingerprintError((CertificateFingerprintException) resultCode.getException());
				} else if (Common.ConnectionInfo.LOGIN_MAY_BE_DSM_7 == resultCode) {
					NaviToDownloadKailashHelper.createNavigateDialog(LoginActivity.this).show();
				} else {
					showError(resultCode.getStringId());
				}
			}
		});

		loginTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {

			@Override
			public void onException(Exception e) {
				// Checked before the generic certificate test so a replaced certificate gets the
				// accept dialog rather than a plain SSL error.
				if(e instanceof CertificateFingerprintException){
					showCertFingerprintError((CertificateFingerprintException) e);
					return;
				}
				if(Common.isVerifyCertException(e)) {
					showError(Common.ConnectionInfo.ERROR_SSL.getStringId());
					return;
				}
				if (e instanceof  RelayException) {
					RelayException re = (RelayException) e;
					// Relay errno 19 shows the tunnel-disabled text, 4 or 100 the same
					// server-not-found text as connection failures, any other errno the unknown
					// error.
					if (re.getErrno() == 19) {
						showError(Common.ConnectionInfo.TUNNEL_DISABLED.getStringId());
					} else if (re.getErrno() == 4
							|| re.getErrno() == 100 ) {
						String msg = getString(Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND.getStringId())
								.replace("[__DsmVersion__]", "6.0");
						showError(msg);
					} else {
						showError(getString(R.string.error_unknown));
					}
				} else if( e instanceof  ConnectException || e instanceof  UnknownHostException ) {
					String msg = getString(Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND.getStringId())
							.replace("[__DsmVersion__]", "6.0");
					showError(msg);
				} else {
					showError(getString(R.string.error_unknown));
				}
			}
		});

		// The task receives the dialog before execute.
		loginTask.setProgressDialog(myDialog);
		loginTask.execute();
	}

	private void onLoginSuccess(String strInputUrl, String account, String password, boolean isHttps) {
		boolean saveIpAccount=B_SAVE_IP_ACCOUNT;
		boolean autoLogin=B_AUTO_LOGIN;

		Common.setIsLogin(LoginActivity.this, true);
		Common.setFirstStayLogin(LoginActivity.this, false);

		// With auto login off the password is blanked before saving, so the record keeps only
		// address and account.
		if (saveIpAccount) {
			if (!autoLogin) {
				password = "";
			}
			HistoryRecord historyRecord = new HistoryRecord(mSynoURL.getOriginalHost(), account, mSynoURL.getPath(), mSynoURL.getPort(), password, isHttps, ShareHistoryManager.SynoService.PHOTO);
			mShareHistoryManager.saveLoginInfo(historyRecord, autoLogin);
		}

		startService(new Intent(this, PhotoDownloadMessageService.class));

		// Init Fresco
		App.getInstance().initFresco();

		// Create Database
		App.initDatabase(AbsConnectionManager.getInstance().getDatabaseAccount());
		if (INTENT_ACTION_LOGIN_FOR_UPLOAD == intentAction) {
			// A non-uploadable account only gets a toast; the screen stays open while still logged
			// in.
			if (AbsConnectionManager.getInstance().isAccountUploadable()) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, R.string.warning_upload_need_admin, Toast.LENGTH_LONG).show();
			}
		} else {
			Intent intent = new Intent("com.zalvono.cat.dsphoto.ALBUM_LIST_VIEW");
			// CLEAR_TOP, then finish, removes the login screen from the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			finish();
		}
	}

	private void showError(int resid) {
		showError(getString(resid));
	}

	/**
	 * Both overloads end here in one dialog titled with the login string.
	 */
	private void showError(String info) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.login)
		.setMessage(info)
		.setPositiveButton(R.string.ok, null)
		.show();
	}

	private void showCertFingerprintError(CertificateFingerprintException cfe){
		final String hostname   = cfe.getHostname();
		final String fingerPrint =  cfe.getReceivedFingerprint();
		// OK stores the received fingerprint for the host and posts LOGIN, so doLogin reruns with
		// the current fields; Cancel stores nothing.
		new AlertDialog.Builder(this)
			.setTitle(R.string.error_certificate_is_replaced)
			.setMessage(getString(R.string.replace_certificate_confirm, fingerPrint))
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CertificateUtil.putFingerprint(hostname, fingerPrint);
					mHandler.sendMessage(LoginHandler.LOGIN);
				}
			})
			.setNegativeButton(R.string.cancel,null)
			.show();
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.ibtn_history:
			Intent intent = new Intent(this, ProfileActivity.class);
			startActivityForResult(intent, REQUSET_CODE_PORFILE);
			break;
		// Offline mode opens the album list without logging in and closes this screen.
		case R.id.login_offline:
			Intent itOffLine = new Intent(this, AlbumListActivity.class);
			startActivity(itOffLine);
			finish();
			break;
		case R.id.login_setting:
			Intent itLoginSetting = new Intent(this, LoginSettingsActivity.class);
			startActivity(itLoginSetting);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any failure while reading the profile extras is caught and printed, leaving the fields
		// unchanged.
		if (Activity.RESULT_OK == resultCode) {
			try {
				switch (requestCode) {
				case REQUSET_CODE_PORFILE:
					Bundle extras = data.getExtras();  
					String ip = extras.getString("ip");
					String userName = extras.getString("account");
					String password = extras.getString("password");

					boolean isHttps = extras.getBoolean("isHttps");
					updateInput(ip, userName, password, isHttps);
					break;
				// Reruns the intent-then-history login.
				case 1006:
					if (!doLoginFromIntent()) {
						doLoginFromHistory();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs for the wizard whatever its result code.
		if(requestCode == REQUSET_CODE_WIZARD ){
			if( !doLoginFromIntent()) {
				doLoginFromHistory();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		// Back aborts the current task before default handling runs.
		if( keyCode == KeyEvent.KEYCODE_BACK &&  loginTask!=null){
			loginTask.abort();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the session, marks the app logged out and reopens the login screen through its action
	 * with CLEAR_TOP; a toast tells the user why.
	 */
	public static void doTimeOutReLogin(Context context){
		AbsConnectionManager.getInstance().clearSessionId();
		Common.setIsLogin(context, false);
		Intent i = new Intent("com.zalvono.cat.dsphoto.LOGIN");
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// a non-Activity context needs a new task to start an activity
		if(!(context instanceof Activity)){ 
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Toast.makeText(context, R.string.error_login_time_out, Toast.LENGTH_LONG).show();
		context.startActivity(i);
	}

	public void onShowHelp(View v) {
		Intent intent = new Intent(this, PreferenceWithHeaders.class);
		startActivity(intent);
	}

	@Override
	public void onGDPRAgreed(boolean fromDialog, AgreementInfo agreementInfo, Bundle args) {
		if (fromDialog) {
			autoLogin();
		}
	}

}
