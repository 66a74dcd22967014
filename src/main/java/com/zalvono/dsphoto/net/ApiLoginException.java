/*
 * Login-time error that carries a numeric code and turns it into a localized message. The codes
 * are the server's authentication codes 400 to 411, a few WebApi codes, and several negative
 * custom codes. getErrorString picks the message and also records whether the code was one it
 * knows. isKnownError calls it for that side effect, so the flag always matches the current code.
 */
package com.zalvono.dsphoto.net;

import android.content.res.Resources;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;

public class ApiLoginException extends WebApiException {

	private static final long serialVersionUID = -1870516804555150233L;

	public static final int WEBAPI_AUTH_ERR_ACC_PASS_ERR 					= 400;

	public static final int WEBAPI_AUTH_ERR_ACCOUNT_DISABLED 				= 401;

	public static final int WEBAPI_AUTH_ERR_NO_PRIVILEGE					= 402;

	public static final int WEBAPI_AUTH_ERR_OTP_REQUIRE					    = 403;

	public static final int WEBAPI_AUTH_ERR_OTP_INVALID					    = 404;

	public static final int WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID				= 405;

	public static final int WEBAPI_AUTH_ERR_OTP_ENFORCED					= 406;

	public static final int WEBAPI_AUTH_ERR_AUTO_BLOCK_MAX_TRIES 			= 407;

	public static final int WEBAPI_AUTH_ERR_PWD_EXPIRED_CANT_CHANGE 		= 408;

	public static final int WEBAPI_AUTH_ERR_PWD_EXPIRED 					= 409;

	public static final int WEBAPI_AUTH_ERR_PWD_MUST_CHANGE 				= 410;

	public static final int WEBAPI_AUTH_ERR_ACC_LOCKED						= 411;

	public static final int CUSTOM_PHOTO_BACKUP_NOT_SUPPORTED = -100;

	public static final int CUSTOM_PACKAGE_NOT_FOUND = -101;

	public static final int CONNECTION_ERROR = -102;

	public static final int RELAY_ERR_DISABLED = 125;

	public static final int NO_FILE_STATION_PERMISSION = 124;

	public static final int WEB_API_NOT_SUPPORT = 123;

	public static final int CUSTOM_PACKAGE_NOT_RUNNING = -201;

	public static final int CUSTOM_PACKAGE_NOT_INSTALLED = -202;

	/**
	 * Only meaningful after getErrorString has run, which isKnownError ensures.
	 */
	private boolean mIsKnownError = true;

	public ApiLoginException(int errCode) {
		super(errCode);
	}

	public boolean isKnownError() {
		// Called only to set mIsKnownError; the message is discarded.
		getErrorString();
		return mIsKnownError;
	}

	public boolean isErrorAccountPassword() {
		return mErrorCode == WEBAPI_AUTH_ERR_ACC_PASS_ERR;
	}

	public boolean isErrorPackageNotRunning() {
		return mErrorCode == CUSTOM_PACKAGE_NOT_RUNNING;
	}

	public boolean isErrorPackageNotInstalled() {
		return mErrorCode == CUSTOM_PACKAGE_NOT_INSTALLED;
	}

	public String getErrorString() {
		// Reset first so an earlier unknown result does not linger; every case that returns leaves
		// it true.
		mIsKnownError = true;
		Resources res = App.getContext().getResources();
		switch (mErrorCode){
			case CUSTOM_PACKAGE_NOT_FOUND:
				// The {APP_NAME} placeholder is filled with the app's own name.
				return res.getString(R.string.error_package_not_found).replace("{APP_NAME}", res.getString(R.string.app_name));
			case CUSTOM_PACKAGE_NOT_RUNNING:
				return res.getString(R.string.service_disabled);
			case CUSTOM_PACKAGE_NOT_INSTALLED:
				return res.getString(R.string.error_not_ds_or_package_not_installed);
            case RELAY_ERR_DISABLED:
                return res.getString(R.string.error_tunnel_disabled);
            // Grouped cases share one message; both 124 and 402 yield the no-privilege text.
            case NO_FILE_STATION_PERMISSION:
            case WEBAPI_AUTH_ERR_NO_PRIVILEGE:
                return res.getString(R.string.error_noprivilege);
			case WEBAPI_AUTH_ERR_ACC_PASS_ERR:
				return res.getString(R.string.login_error_account);
			case WEBAPI_AUTH_ERR_ACCOUNT_DISABLED:
				return res.getString(R.string.desc_account_disabled);
            case WEBAPI_AUTH_ERR_AUTO_BLOCK_MAX_TRIES:
                return res.getString(R.string.error_max_tries);
            case WEBAPI_AUTH_ERR_PWD_MUST_CHANGE:
                return res.getString(R.string.error_pwd_must_change);
            case WEBAPI_AUTH_ERR_PWD_EXPIRED_CANT_CHANGE:
            case WEBAPI_AUTH_ERR_PWD_EXPIRED:
                return res.getString(R.string.error_pwd_expired);
            case WEBAPI_AUTH_ERR_ACC_LOCKED:
                return res.getString(R.string.error_account_locked);
            case WEBAPI_AUTH_ERR_OTP_ENFORCED:
            case WEBAPI_AUTH_ERR_OTP_REQUIRE:
                return res.getString(R.string.error__login__otp_required__action);
            case WEBAPI_AUTH_ERR_OTP_INVALID:
                return res.getString(R.string.error__login__otp_incorrect__action);
            case WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID:
                return res.getString(R.string.error__login__auth_port_invalid__action);
		}
		// Codes with no case, such as CONNECTION_ERROR (-102) or WEB_API_NOT_SUPPORT (123), land
		// here and get the generic connect-failure text, flagged unknown.
		mIsKnownError = false;
		return res.getString(R.string.error_connect_fail);
	}


	public boolean needOtp() {
		// True for 403 and 404, a required and a wrong one-time password; 406 shares 403's message
		// but is not included.
		return (mErrorCode == WEBAPI_AUTH_ERR_OTP_REQUIRE || mErrorCode == WEBAPI_AUTH_ERR_OTP_INVALID);
	}
}
