/*
 * Event object that describes how a login failure should be handled, as one of five int action
 * codes. A private constructor for each payload type forces callers to use the named factories.
 * Each factory fixes the action code and the exception that travels with it. A receiver reads
 * action() first to know which getter, if any, returns a non-null exception.
 */
package com.zalvono.dsphoto.event;

import com.zalvono.dsphoto.net.WebApiException;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;

public class LoginExceptionEvent {

    public static final int EVENT_NEED_OTP = 0;
    public static final int EVENT_RELOGIN = 1;
    public static final int EVENT_BACK_TO_TOP = 2;
    public static final int EVENT_BACK_TO_LOGIN = 3;
    public static final int EVENT_CERTIFICATE_CHANGE = 4;

    public int action() {
        return action;
    }

    public WebApiException getException() {
        return mException;
    }

    public CertificateFingerprintException getCfeException() { return mCfeException; }

    /**
     * needOtp, backToTop and backToLogin set mException; certificateChange sets mCfeException;
     * needRelogin leaves both exceptions null. Only one exception field is ever non-null.
     */
    private int action;
    private WebApiException mException;
    private CertificateFingerprintException mCfeException;

    private LoginExceptionEvent(int action) {
        this.action = action;
    }

    private LoginExceptionEvent(int action, WebApiException exception) {
        this.action = action;
        mException = exception;
    }

    private LoginExceptionEvent(int action, CertificateFingerprintException cfeException) {
        this.action = action;
        mCfeException = cfeException;
    }

    public static LoginExceptionEvent needOtp(WebApiException exception) {
        return new LoginExceptionEvent(EVENT_NEED_OTP, exception);
    }

    /**
     * This is the only event that carries no exception at all.
     */
    public static LoginExceptionEvent needRelogin() {
        return new LoginExceptionEvent(EVENT_RELOGIN);
    }

    public static LoginExceptionEvent backToTop(WebApiException exception) { return new LoginExceptionEvent(EVENT_BACK_TO_TOP, exception); }

    public static LoginExceptionEvent backToLogin(WebApiException exception) {
        return new LoginExceptionEvent(EVENT_BACK_TO_LOGIN, exception);
    }

    public static LoginExceptionEvent certificateChange(CertificateFingerprintException cfeException) { return new LoginExceptionEvent(EVENT_CERTIFICATE_CHANGE, cfeException); }

}
