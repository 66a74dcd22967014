/*
 * Runs login for a View: tryLogin normalizes the address, builds a SynoURL and calls
 * ConnectionManager.login on the io scheduler, reporting on the ui scheduler by navigating and
 * maybe saving a history record, or by mapping the APIException status to a message. A -4 status
 * stores the attempt in the pending fields and asks the View to confirm the fingerprint;
 * acceptFingerPrint records it and repeats the attempt. loginDisposable holds the running attempt
 * so a new attempt or cancelLogin can stop it.
 */
package com.zalvono.dsphoto.ui.abstractlogin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.APIException;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.connection.WebAPIErrorCode;
import com.zalvono.dsphoto.util.schedulers.BaseSchedulerProvider;
import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

public class LoginManagerImpl implements LoginManagerContract.Presenter {
    private ConnectionManager manager;
    private Context context;
    private LoginManagerContract.View view;
    /**
     * Copies of the last attempt rejected for its certificate, kept between the -4 error and
     * acceptFingerPrint.
     */
    private String pendingAddress;
    private String pendingAccount;
    private String pendingPassword;
    private String pendingReceivedFingerprint;
    private String pendingHostName;
    private boolean pendingIsHttps;
    /**
     * The running login subscription, or null before any attempt or after cancellation.
     */
    private Disposable loginDisposable;
    private BaseSchedulerProvider schedulerProvider;

    public LoginManagerImpl(@NonNull Context context,
                            @NonNull ConnectionManager manager,
                            @NonNull LoginManagerContract.View view,
                            @NonNull BaseSchedulerProvider schedulerProvider) {
        this.context = Preconditions.checkNotNull(context, "context cannot be null");
        this.manager = Preconditions.checkNotNull(manager, "manager cannot be null");
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.schedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null");
    }

    @Override
    public void cancelLogin() {
        // Disposing stops both callbacks, so the loading indicator shown by tryLogin is not closed
        // here.
        if (loginDisposable != null) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
    }

    @Override
    public void acceptFingerPrint() {
        // The fingerprint is stored for the exception's host before retrying, so the repeated
        // attempt runs with it already recorded.
        CertificateUtil.putFingerprint(pendingHostName, pendingReceivedFingerprint);
        tryLogin(pendingAddress, pendingAccount, pendingPassword, pendingIsHttps);
        // tryLogin has already captured account and password in its callbacks, so clearing them
        // here does not affect the retry; it only drops them from this object.
        pendingAccount = null;
        pendingPassword = null;
    }

    @Override
    public void tryLogin(final String address,
                         final String account,
                         final String password,
                         final boolean isHttps) {
        // Loading is shown before URL checks; when composeValidURL returns null the method closes
        // it and shows an error.
        view.showLoading();

        // split off a personal photo station path ("/~user")
        String url = stripUnnecessaryCharacters(address);
        // Example: "nas:5000/photo/" is stripped to "nas:5000"; "nas/~alice" gives personal
        // "alice" and url "nas". Only the first "/~" splits, so later slashes stay in personal.
        String personal = null;
        if (url.contains("/~")) {
            int idx = url.indexOf("/~");
            personal = url.substring(idx + 2);
            url = url.substring(0, idx);
        }

        // Re-appending rebuilds the same path, so the split only feeds personalPath for login; a
        // bare "host/~" loses its "/~" because personal is empty.
        if (!TextUtils.isEmpty(personal)) {
            url += "/~" + personal;
        }

        // An empty suffix becomes null, so login gets null rather than "" when there is no
        // personal path.
        if (TextUtils.isEmpty(personal)) {
            personal = null;
        }

        // 80 and 443 are passed as the HTTP and HTTPS ports; a null result is treated as an
        // unusable address.
        final SynoURL synoURL = SynoURL.composeValidURL(url, isHttps, 80, 443);
        if (synoURL == null) {
            view.closeLoading();
            view.showError(App.getContext().getString(R.string.unknown_error));
            return;
        }

        // real login
        if (loginDisposable != null) {
            // Disposing the previous attempt keeps a stale login from closing loading or
            // navigating after a newer one started.
            loginDisposable.dispose();
        }
        // personal is reassigned above, so the anonymous Callable needs this final copy.
        final String personalPath = personal;
        // defer postpones manager.login until subscription, so the call runs on the io scheduler
        // rather than the caller's thread; callbacks then run on the ui scheduler.
        loginDisposable = Completable.defer(new Callable<Completable>() {
            @Override
            public Completable call() throws Exception {
                return manager.login(synoURL.getURL().getHost(), synoURL.getPort(), personalPath, account, password, isHttps);
            }
        })
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(new Action() {
                               @Override
                               public void run() throws Exception {
                                   view.closeLoading();
                                   view.navigateToMainPage();
                                   // login success, save the login info when "remember me" is enabled
                                   boolean remember = App.getContext().getSharedPreferences("setting_pref",
                                           Context.MODE_PRIVATE).getBoolean("remember_me_setting", true);
                                   // The preference defaults to true, so a missing setting still
                                   // saves; the record uses getOriginalHost rather than the host
                                   // passed to login, plus path, port, account, password and HTTPS
                                   // flag.
                                   if (remember) {
                                       final HistoryRecord record = new HistoryRecord(synoURL.getOriginalHost(), account,
                                               synoURL.getPath(), synoURL.getPort(), password, isHttps, ShareHistoryManager.SynoService.PHOTO);
                                       ShareHistoryManager.getInstance(context, "com.zalvono.dsphoto").saveLoginInfo(record, remember);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                view.closeLoading();
                                // map the error to a message
                                if (throwable instanceof APIException) {
                                    APIException eBuff = (APIException) throwable;
                                    // Status 2 carries the server's numeric error code in
                                    // getAdditional()[0], turned into text by
                                    // WebAPIErrorCode.messageLookup.
                                    if (eBuff.getStatus() == 2) {
                                        view.showError(
                                                WebAPIErrorCode.messageLookup((int) eBuff.getAdditional()[0]));
                                    } else if (-6 == eBuff.getStatus()) {
                                        view.showError(App.getContext().getString(R.string.error_not_ds_or_package_not_installed));
                                    } else if (-7 == eBuff.getStatus()) {
                                        view.showError(App.getContext().getString(R.string.destination_not_found));
                                    } else if (4 == eBuff.getStatus()) {
                                        view.showError(App.getContext().getString(R.string.service_disabled));
                                    } else if (-2 == eBuff.getStatus()) {
                                        view.showError(App.getContext().getString(R.string.unknown_error));
                                    } else if (-4 == eBuff.getStatus()) {
                                        // For -4 the first additional element is the
                                        // CertificateFingerprintException; the arguments are kept
                                        // so acceptFingerPrint can replay this attempt.
                                        CertificateFingerprintException fingerprintException = (CertificateFingerprintException) eBuff.getAdditional()[0];
                                        pendingHostName = fingerprintException.getHostname();
                                        pendingReceivedFingerprint = fingerprintException.getReceivedFingerprint();
                                        pendingAddress = address;
                                        pendingAccount = account;
                                        pendingPassword = password;
                                        pendingIsHttps = isHttps;
                                        view.navigateToFingerPrint(pendingReceivedFingerprint);
                                    } else if (-3 == eBuff.getStatus()) {
                                        view.showError(App.getContext().getString(R.string.error_ssl));
                                    } else if (-5 == eBuff.getStatus()) {
                                        // QuickConnect resolve error codes
                                        switch ((int) eBuff.getAdditional()[0]) {
                                            // For -5 the first additional element is a numeric
                                            // code: 19 gives tunnel disabled, 4 and 100
                                            // destination not found, anything else unknown error.
                                            case 19:
                                                view.showError(App.getContext().getString(R.string.error_tunnel_disabled));
                                                break;
                                            case 4:
                                            case 100:
                                                view.showError(App.getContext().getString(R.string.destination_not_found));
                                                break;
                                            default:
                                                view.showError(App.getContext().getString(R.string.unknown_error));
                                        }
                                    } else {
                                        view.showError(App.getContext().getString(R.string.unknown_error));
                                    }
                                } else {
                                    // Any throwable that is not an APIException gets the generic
                                    // message.
                                    view.showError(App.getContext().getString(R.string.unknown_error));
                                }
                            }
                        });

    }

    private String stripUnnecessaryCharacters(String url) {
        // Removes one trailing slash, then a trailing "/photo", in that order: "nas/photo/"
        // becomes "nas", while "nas//" keeps one slash.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (url.endsWith("/photo")) {
            url = url.substring(0, url.length() - "/photo".length());
        }
        return url;
    }

    /**
     * Joins address, ":", the HTTPS or HTTP port by the record's flag, then path; e.g. "nas",
     * HTTPS port 5001, path "/~alice" gives "nas:5001/~alice".
     */
    public static String getLoginAddress(HistoryRecord record) {
        return record.getAddress() +
                ":" +
                (record.isHttps() ? record.getHttpsPort() : record.getHttpPort()) +
                record.getPath();
    }
}
