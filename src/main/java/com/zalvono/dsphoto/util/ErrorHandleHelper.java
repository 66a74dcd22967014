/*
 * Turns login and web API failures into LoginExceptionEvents posted sticky on the alternative
 * event bus. An OTP request, bad credentials or a package that is missing or not running, an album
 * without access rights, and a no-permission error each map to their own event. The relogin flag
 * only controls whether a no-permission error posts needRelogin. Any other throwable is only
 * logged.
 */
package com.zalvono.dsphoto.util;

import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.event.LoginExceptionEvent;
import com.zalvono.dsphoto.net.ApiLoginException;
import com.zalvono.dsphoto.net.LoginExceptionEventBus;
import com.zalvono.dsphoto.net.WebApiException;

public class ErrorHandleHelper {
    public static void handleErrorWithRelogin(Throwable throwable) {
        handleError(throwable, true);
    }

    public static void handleErrorWithoutRelogin(Throwable throwable) {
        handleError(throwable, false);
    }

    public static void handleError(Throwable throwable, boolean relogin) {
        SynologyLog.d(" handleError throwable: " + throwable);
        if (throwable instanceof ApiLoginException) {
            ApiLoginException loginException = (ApiLoginException) throwable;
            // OTP is checked first, so an exception that needs OTP gets that event even if the
            // other error checks would also match.
            if (loginException.needOtp()) {
                LoginExceptionEventBus.getAlternativeEventBus().postSticky(LoginExceptionEvent.needOtp(loginException));
            } else if (loginException.isErrorAccountPassword()
                    || loginException.isErrorPackageNotRunning()
                    || loginException.isErrorPackageNotInstalled()) {
                LoginExceptionEventBus.getAlternativeEventBus().postSticky(LoginExceptionEvent.backToLogin(loginException));
            } else if (loginException.isNoPermissionError()) {
                if(relogin) {
                    LoginExceptionEventBus.getAlternativeEventBus().postSticky(LoginExceptionEvent.needRelogin());
                }
            }
        } else if (throwable instanceof WebApiException) {

            WebApiException webApiException = (WebApiException) throwable;
            // Missing album access rights take precedence over the general no-permission check and
            // post backToTop whatever relogin is.
            if (webApiException.isAlbumNoAccessRight()) {
                LoginExceptionEventBus.getAlternativeEventBus().postSticky(LoginExceptionEvent.backToTop(webApiException));
            } else if (webApiException.isNoPermissionError()) {
                if(relogin) {
                    LoginExceptionEventBus.getAlternativeEventBus().postSticky(LoginExceptionEvent.needRelogin());
                }
            }
        }
    }
}
