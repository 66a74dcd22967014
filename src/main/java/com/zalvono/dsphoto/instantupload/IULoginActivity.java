/*
 * Runs the login step of the instant-upload setup. It collects the server address, account,
 * password, HTTPS choice and an optional personal folder name. onOkClick normalizes these into an
 * UploadLoginInfo, and doLoginAction logs in on a NetworkTask behind a progress dialog. On success
 * the info is saved and IUInitializePathActivity is started; when that returns OK, this screen
 * also finishes with RESULT_OK. Any other result clears the saved info and shows an error, except
 * a certificate fingerprint mismatch, which asks the user to accept the new fingerprint and then
 * re-runs onOkClick through LoginHandler.
 */
package com.zalvono.dsphoto.instantupload;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ProfileActivity;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.ToolbarActivity;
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

public class IULoginActivity extends ToolbarActivity {
    private static final String LOG_TAG = IULoginActivity.class.getSimpleName();
    /**
     * Created at the end of onCreate and used only to queue a login retry after a new certificate
     * fingerprint is accepted.
     */
    private LoginHandler mHandler;

    private EditText etAccount;
    private EditText etPassword;
    private EditText etIPAddress;
    private EditText etPersonal;
    private CheckBox cbHttps;
    private CheckBox cbIsPersonal;

    /**
     * Replaced on every onOkClick. It is dismissed by both task listeners and by onDestroy.
     */
    private ProgressDialog myDialog;
    /**
     * The latest login attempt. It is aborted on progress-dialog cancel or on destroy if still
     * unfinished.
     */
    private NetworkTask<Void, Void, Pair<AbsConnectionManager, Common.ConnectionInfo>> loginTask;

    /**
     * Request codes that onActivityResult switches on; the first marks the album/path chooser, the
     * second the saved-profile picker.
     */
    private static final int REQUEST_CHOOSE_ALBUM = 0;
    private static final int REQUEST_PROFILE = 1;
    private static final int REQUEST_CHOOSE_RECOVER_MODE = 2;

    /**
     * Intent extra key that passes isRecoverMode to IUInitializePathActivity.
     */
    public static final String KET_IS_RECOVER_MODE = "is_recover_mode";
    /**
     * Set to true only by the Yes button of the restore prompt; No sets it back to false.
     */
    private boolean isRecoverMode = false;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar home button behaves like Cancel; false is returned for every item, including
        // home.
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onCancelClick(null);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens flagged large_screen get the dialog-styled layout; all later view lookups use
        // ids both layouts must contain.
        boolean isForDialog = this.getResources().getBoolean(R.bool.large_screen);
        super.onCreate(savedInstanceState);
        if (isForDialog) {
            setContentView(R.layout.instant_upload_login_for_dialog);
        } else {
            setContentView(R.layout.instant_upload_login);
        }
        setToolBar(R.id.toolbar);
        setTitle(R.string.login_info_title);

        setupViews();
        // Must follow setupViews, because restoring fills the EditText and CheckBox fields found
        // there; the prompt is asynchronous, so onCreate returns before the user answers.
        askToResumeLastStatus();

        mHandler = new LoginHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Stops an unfinished login and closes the progress dialog before the activity is torn
        // down.
        if (loginTask != null && !loginTask.isComplete()) {
            loginTask.abort();
        }
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens are ignored, so the form stays as it was.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            // The path setup finished, so the whole login flow reports success to its caller.
            case REQUEST_CHOOSE_ALBUM:
                setResult(RESULT_OK);
                finish();
                break;
            case REQUEST_PROFILE:
                // ip is dereferenced without a null check, so the profile result must carry it.
                Bundle b = data.getExtras();
                boolean isHistory = b.getBoolean("isHistory");
                String ip = b.getString("ip");
                String account = b.getString("account");
                String password = b.getString("password");

                // A personal folder is split off the address: "server/~photos" fills the personal
                // field with "photos" and the address field with "server".
                if (ip.contains("/~")) {
                    cbIsPersonal.setChecked(true);
                    etPersonal.setVisibility(View.VISIBLE);
                    int index = ip.indexOf("/~");

                    String personalName = ip.substring(index + 2);
                    etPersonal.setText(personalName);
                    ip = ip.substring(0, index);
                } else {
                    cbIsPersonal.setChecked(false);
                    etPersonal.setVisibility(View.GONE);
                }

                etIPAddress.setText(ip);
                etAccount.setText(account);
                etPassword.setText(password);

                // History entries log in immediately with the fields just filled.
                if (isHistory)
                    onOkClick(null);
                break;
        }
    }

    /**
     * Offers to restore settings only when InstantUploadConfig still holds saved login info; with
     * none, the form starts empty and isRecoverMode stays false.
     */
    private void askToResumeLastStatus() {
        final InstantUploadConfig.UploadLoginInfo loginInfo = InstantUploadConfig.getLoginInfo(this);
        if (loginInfo != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.instant_upload_setting)
                    .setMessage(getString(R.string.str_photo_backup_restore_last_setup))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            autoFillAllFields(loginInfo);

                            isRecoverMode = true;
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isRecoverMode = false;
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Checking cbIsPersonal fires the listener from setupViews, which shows etPersonal; unchecking
     * hides the field and clears its text.
     */
    private void autoFillAllFields(InstantUploadConfig.UploadLoginInfo loginInfo) {
        etIPAddress.setText(loginInfo.getAddress());
        etAccount.setText(loginInfo.getAccount());
        etPassword.setText(loginInfo.getPassword());
        cbHttps.setChecked(loginInfo.getHttpsPref());

        String personalFolder = loginInfo.getPersonalName();
        if (!TextUtils.isEmpty(personalFolder)) {
            cbIsPersonal.setChecked(true);
            etPersonal.setText(personalFolder);
        } else {
            cbIsPersonal.setChecked(false);
        }
    }

    /**
     * The chosen profile comes back through onActivityResult under REQUEST_PROFILE.
     */
    public void onHistoryClick(final View view) {
        final Intent intent = new Intent(IULoginActivity.this, ProfileActivity.class);
        startActivityForResult(intent, REQUEST_PROFILE);
    }

    public void onCancelClick(final View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Besides the button, this runs with a null view from the history auto-login and from a
     * LoginHandler retry, always rebuilding the login from the current field values.
     */
    public void onOkClick(final View view) {
        SynoLog.d(LOG_TAG, "onOkClick");
        final String host = etIPAddress.getText().toString();
        // An empty address returns silently; an empty account shows a message instead.
        if (host.length() == 0)
            return;

        if (TextUtils.isEmpty(etAccount.getText().toString())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.login)
                    .setMessage(R.string.str_account_no_permission)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        final String ip = etIPAddress.getText().toString();
        final String account = etAccount.getText().toString();
        final String personal = etPersonal.getText().toString();
        final String password = etPassword.getText().toString();
        final boolean isHttps = cbHttps.isChecked();

        // The raw address text goes into the info as typed; only the copy in fullAddress is
        // normalized for the URL.
        InstantUploadConfig.UploadLoginInfo info = new InstantUploadConfig.UploadLoginInfo(ip, account, password, isHttps);


        // One trailing slash, then a trailing "/photo" (6 characters), are stripped:
        // "server/photo/" becomes "server/photo", then "server".
        String fullAddress = host;
        if (fullAddress.endsWith("/"))
            fullAddress = fullAddress.substring(0, fullAddress.length() - 1);
        if (fullAddress.endsWith("/photo"))
            fullAddress = fullAddress.substring(0, fullAddress.length() - 6);

        // A "/~name" suffix in the address becomes the personal name and is cut from the host
        // part.
        if (fullAddress.contains("/~")) {
            int index = fullAddress.indexOf("/~");
            info.setPersonalName(fullAddress.substring(index + 2));
            fullAddress = fullAddress.substring(0, index);
        }

        // A checked personal box overrides any name parsed from the address, even with an empty
        // field.
        if (cbIsPersonal.isChecked()) {
            info.setPersonalName(personal);
        }

        // log in the specified server
        myDialog = new ProgressDialog(this);
        myDialog.setMessage(getString(R.string.login_progress));
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (loginTask != null && !loginTask.isComplete())
                    loginTask.abort();
            }
        });

        final SynoURL synoUrl = SynoURL.composeValidURL(fullAddress, isHttps, 80, 443);
        // null means no valid URL could be composed; the click then ends with no message.
        if (synoUrl == null) {
            return;
        }

        final URL url = synoUrl.getURL();
        // Host and port are taken from the parsed URL, not from the raw text.
        info.setIpPort(url.getHost(), url.getPort());

        doLoginAction(info);
    }

    private void setupViews() {
        // The shared OK button is relabelled "next", since a path step follows this login.
        final TextView tvOK = (TextView) findViewById(R.id.AlbumList_BtnOK);
        tvOK.setText(R.string.next);

        etIPAddress = (EditText) findViewById(R.id.et_ip_address);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPersonal = (EditText) findViewById(R.id.et_personal);
        etPassword = (EditText) findViewById(R.id.et_password);
        cbHttps = (CheckBox) findViewById(R.id.cb_https);
        cbIsPersonal = (CheckBox) findViewById(R.id.cb_is_personal);
        cbIsPersonal.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPersonal.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the hidden field keeps a restored or typed name from lingering once
                    // personal mode is off.
                    etPersonal.setText("");
                    etPersonal.setVisibility(View.GONE);
                }

                setInputFocus();
            }
        });
    }

    /**
     * Moves focus to the first empty field in the order address, account, personal name (only when
     * checked), password; focus is unchanged when all are filled.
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
        // Fingerprint checking is switched on before the request, so a changed server certificate
        // surfaces as CERTIFICATE_FINGERPRINT or CertificateFingerprintException.
        Common.setVerifyCertFingerprint(true);

        loginTask = new NetworkTask<Void, Void, Pair<AbsConnectionManager, Common.ConnectionInfo>>() {
            @Override
            protected Pair<AbsConnectionManager, Common.ConnectionInfo> doNetworkAction() throws IOException {
                info.LogInfo();
                AbsConnectionManager conn;
                // Runs on the task's worker: createNewIUInstance(1) is used when isWebApiExist
                // reports true for this host, port, personal name and scheme, otherwise 0.
                if (AbsConnectionManager.isWebApiExist(info.getIp(), info.getPort(), info.getPersonalName(), info.getHttpsPref())) {
                    conn = AbsConnectionManager.createNewIUInstance(1);
                } else {
                    conn = AbsConnectionManager.createNewIUInstance(0);
                }
                final Common.ConnectionInfo connInfo = conn.login(info.getAddress(), info.getIp(), info.getPort(),
                        info.getPersonalName(), info.getAccount(), info.getPassword(), info.getHttpsPref());

                return new Pair<>(conn, connInfo);
            }
        };

        loginTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Pair<AbsConnectionManager, Common.ConnectionInfo>>() {
            @Override
            public void onComplete(final Pair<AbsConnectionManager, Common.ConnectionInfo> pair) {
                final String DsmVerAPISupportExif = "6.0";

                // Dismissed first, on every outcome, so no branch leaves the progress dialog up.
                myDialog.dismiss();
                final AbsConnectionManager conn = pair.first;
                final Common.ConnectionInfo connInfo = pair.second;
                if (Common.ConnectionInfo.SUCCESS == connInfo) {
                    Common.setVerifyCertFingerprint(true);
                    // Admin status and package version are stored in the info before
                    // saveLoginInfo, so the saved record includes them.
                    info.setIsAdmin(conn.isAdmin());
                    Log.e("Package Version", "Package Version " + conn.getPkgVersion());
                    info.setPackageVer(conn.getPkgVersion());
                    InstantUploadConfig.saveLoginInfo(info);

                    Intent intent = new Intent(IULoginActivity.this, IUInitializePathActivity.class);
                    intent.putExtra(KET_IS_RECOVER_MODE, isRecoverMode);
                    IULoginActivity.this.startActivityForResult(intent, REQUEST_CHOOSE_ALBUM);
                } else if (Common.ConnectionInfo.CERTIFICATE_FINGERPRINT == connInfo) {
                    // The cast relies on a fingerprint result always carrying a
                    // CertificateFingerprintException.
                    final Exception e = connInfo.getException();
                    showCertFingerprintError((CertificateFingerprintException) e);
                } else {
                    InstantUploadConfig.cleanLoginInfo();
                    String errMessage;
                    // Missing login script and failed connection share one message, whose version
                    // placeholder is replaced with "6.0".
                    if ((Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND == connInfo)
                            || (Common.ConnectionInfo.FAILED_CONNECTION == connInfo)) {
                        errMessage = IULoginActivity.this.getString(Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND.getStringId());
                        errMessage = errMessage.replace("[__DsmVersion__]", DsmVerAPISupportExif);
                    } else {
                        errMessage = IULoginActivity.this.getString(connInfo.getStringId());
                    }

                    new AlertDialog.Builder(IULoginActivity.this)
                            .setTitle(R.string.login)
                            .setMessage(errMessage)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        });

        // Handles exceptions thrown by doNetworkAction. The checks are ordered, and the
        // fingerprint case returns before cleanLoginInfo, so the saved info survives until the
        // user decides.
        loginTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(final Exception exception) {
                final String DsmVerAPISupportExif = "6.0";

                myDialog.dismiss();

                if (exception instanceof CertificateFingerprintException) {
                    showCertFingerprintError((CertificateFingerprintException) exception);
                    return;
                }

                String errMessage;
                if (Common.isVerifyCertException(exception)) {
                    errMessage = getString(R.string.error_ssl);
                } else if (exception instanceof RelayException && ((RelayException) exception).getErrno() == 19) {
                    errMessage = getString(Common.ConnectionInfo.TUNNEL_DISABLED.getStringId());
                } else if (exception instanceof ConnectException || exception instanceof UnknownHostException) {
                    errMessage = getString(Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND.getStringId());
                    errMessage = errMessage.replace("[__DsmVersion__]", DsmVerAPISupportExif);
                } else if (exception instanceof RelayException &&
                        (((RelayException)exception).getErrno() == 4 ||
                                ((RelayException)exception).getErrno() == 100)){
                    errMessage = getString(Common.ConnectionInfo.LOGIN_SERVER_SCRIPT_NOT_FOUND.getStringId());
                    errMessage = errMessage.replace("[__DsmVersion__]", DsmVerAPISupportExif);
                } else {
                    errMessage = getString(R.string.error_unknown);
                }

                InstantUploadConfig.cleanLoginInfo();
                new AlertDialog.Builder(IULoginActivity.this)
                        .setTitle(R.string.login)
                        .setMessage(errMessage)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
        // Shown before execute so that either listener always has a visible dialog to dismiss.
        myDialog.show();
        loginTask.execute();
    }

    /**
     * Accepting stores the received fingerprint for the host through CertificateUtil and posts a
     * retry; Cancel leaves the stored fingerprint and the form untouched.
     */
    public void showCertFingerprintError(CertificateFingerprintException exception) {
        final String hostname = exception.getHostname();
        final String receivedFingerprint = exception.getReceivedFingerprint();
        new AlertDialog.Builder(this)
            .setTitle(R.string.error_certificate_is_replaced)
            .setMessage(getString(R.string.replace_certificate_confirm, receivedFingerprint))
            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CertificateUtil.putFingerprint(hostname, receivedFingerprint);
                    mHandler.sendMessage(LoginHandler.LOGIN);
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    /**
     * Built on the main thread in onCreate, so queued messages run there. It holds the activity
     * only through a WeakReference, so a retry queued after the activity is collected is dropped.
     */
    private static class LoginHandler extends Handler {
        public static final int LOGIN = 1;
        private WeakReference<IULoginActivity> mActivity;

        public LoginHandler(IULoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final IULoginActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // Only LOGIN is handled; it re-runs onOkClick with the activity's current fields.
            switch (msg.what) {
                case LOGIN:
                    activity.onOkClick(null);
                    break;
            }
        }

        /**
         * Wraps a bare code in a pooled Message from Message.obtain so callers can send it in one
         * call.
         */
        public void sendMessage(int msg) {
            Message message = Message.obtain();
            message.what = msg;
            sendMessage(message);
        }
    }
}
