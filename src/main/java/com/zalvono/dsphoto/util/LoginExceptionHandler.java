/*
 * Reacts to login failures that arrive as LoginExceptionEvent objects. onLoginExceptionEvent
 * removes the sticky event, then does one of three things: it starts a single background re-login,
 * it shows a dialog that on dismissal returns to the top album screen or logs out, or it asks the
 * user to accept a changed server certificate fingerprint. handleException feeds the certificate
 * path: it records the CertificateFingerprintException on the connection manager and posts sticky
 * events. The one shared instance holds the only state, the Disposable of a re-login in progress.
 */
package com.zalvono.dsphoto.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.SynologyLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.activities.EmptyLoadingActivity;
import com.zalvono.dsphoto.event.LoginExceptionEvent;
import com.zalvono.dsphoto.event.LoginStatusEvent;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.ApiLoginException;
import com.zalvono.dsphoto.net.LoginExceptionEventBus;
import com.zalvono.dsphoto.net.WebApiException;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class LoginExceptionHandler {
    private static LoginExceptionHandler instance;
    /**
     * Non-null only while a re-login subscription is running. onLoginExceptionEvent checks it to
     * drop repeated re-login events, and both subscribe callbacks clear it through disposeLogin.
     */
    private Disposable mLoginDisposable;

    public static LoginExceptionHandler getInstance(){
        if(instance == null){
            instance = new LoginExceptionHandler();
        }
        return instance;
    }

    /**
     * Disposes and forgets the pending re-login so the next re-login event can start a new one.
     * Does nothing when no login is running.
     */
    private void disposeLogin(){
        if(mLoginDisposable != null) {
            mLoginDisposable.dispose();
            mLoginDisposable = null;
        }
    }

    public void onLoginExceptionEvent(final Activity activity, final LoginExceptionEvent event) {
        // Removes the sticky LoginExceptionEvent before acting on it, so a later sticky lookup
        // does not return this already-handled event.
        LoginExceptionEventBus.getAlternativeEventBus().removeStickyEvent(LoginExceptionEvent.class);
        switch (event.action()) {
            case 1: // re-login
                // An existing disposable means a login is already running, so this event is
                // dropped instead of starting a second login in parallel.
                if(mLoginDisposable != null){
                    break;
                }
                // defer delays the login call until subscription, so it runs on the io scheduler
                // rather than on the calling thread. Both callbacks are observed on the ui
                // scheduler.
                mLoginDisposable = Completable.defer(() -> AbsConnectionManager.getInstance().login())
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(() -> {
                            disposeLogin();
                        }, throwable -> {
                            // The disposable is cleared before the error is handled, so a later
                            // re-login event can try again even after a failure.
                            disposeLogin();
                            SynologyLog.d(" onLoginExceptionEvent throwable: " + throwable);
                            ErrorHandleHelper.handleErrorWithoutRelogin(throwable);
                        });
                break;
            case 2: // back to top
                // The dialog text is the event's WebApiException turned into a message by
                // ExceptionInterpreter.
                showBackToTopDialog(activity, ExceptionInterpreter.interpretException(activity,
                    event.getException()));
                break;
            case 4: // certificate changed
                showCertFingerprintError(activity, event.getCfeException());
                break;
            case 3: // back to login
                WebApiException dsmEx = event.getException();
                // The default is the session-timeout text. It is replaced by the exception's own
                // error string only for an ApiLoginException that reports the package not running
                // or not installed. Any other login error keeps the timeout text.
                String errMsg = activity.getString(R.string.error__login__session_timeout__action);
                if (dsmEx instanceof ApiLoginException) {
                    ApiLoginException ex = (ApiLoginException)dsmEx;
                    if(ex.isErrorPackageNotRunning()){
                        errMsg = ex.getErrorString();
                    }else if(ex.isErrorPackageNotInstalled()){
                        errMsg = ex.getErrorString();
                    }
                }
                showBackToLoginDialog(activity, errMsg);
                break;
        }
    }

    /**
     * Navigation sits in the dismiss listener, not the button, so backToTop runs however the
     * dialog closes. The positive button has a null listener and only dismisses.
     */
    private void showBackToTopDialog(final Activity activity, String msg) {
        SynologyLog.d(" showBackToTopDialog: ");
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(msg)
                .setPositiveButton(R.string.yes, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        backToTop(activity);
                    }
                })
                .create()
                .show();
    }

    private void backToTop(Activity activity) {
        SynologyLog.d(" backToTop: ");
        // Marks the cached top-level album dirty, if present, before restarting. CLEAR_TOP removes
        // activities above an existing EmptyLoadingActivity, and the current activity is finished.
        AlbumItem.Album top = AlbumImageManager.getInstance().get("[__TopLevelAlbums__]");
        if (top != null) {
            top.setDirty(true);
        }

        Intent intent = new Intent(activity, EmptyLoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private void showBackToLoginDialog(final Activity activity, String msg) {
        SynologyLog.d(" showBackToLoginDialog: ");
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(msg)
                .setPositiveButton(R.string.yes, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        backToLogin(activity);
                    }
                })
                .create()
                .show();
    }

    private void backToLogin(Activity activity) {
        SynologyLog.d(" backToLogin: ");
        Util.doLogout(activity);
    }

    /**
     * OK stores the received fingerprint for the host, clears the manager's recorded not-login
     * exception and posts a sticky status change. Cancel leaves all of these unchanged.
     */
    private void showCertFingerprintError(final Activity activity, CertificateFingerprintException cfe) {
        final String hostname = cfe.getHostname();
        final String receivedFingerprint = cfe.getReceivedFingerprint();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error_certificate_is_replaced)
                .setMessage(activity.getString(R.string.replace_certificate_confirm, receivedFingerprint))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CertificateUtil.putFingerprint(hostname, receivedFingerprint);
                        AbsConnectionManager.getInstance().clearNotLoginException();
                        EventBus.getDefault().postSticky(LoginStatusEvent.statusChange());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Only a CertificateFingerprintException is acted on; any other exception is ignored. Storing
     * it with setNotLoginException is what PreferenceHelper.updateStatusPref later reads to show
     * the status entry.
     */
    public static void handleException(final Exception throwable){
        if (throwable instanceof CertificateFingerprintException) {
            CertificateFingerprintException cfe = (CertificateFingerprintException)throwable;
            AbsConnectionManager.getInstance().setNotLoginException(cfe);
            LoginExceptionEventBus.getAlternativeEventBus().postSticky(LoginExceptionEvent.certificateChange(cfe));
            EventBus.getDefault().postSticky(LoginStatusEvent.statusChange());
        }
    }
}
