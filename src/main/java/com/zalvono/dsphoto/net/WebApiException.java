/*
 * IOException that carries a numeric web API error code, with helpers that map codes to string
 * resources and classify permission failures. The static forms classify a raw code without
 * building an exception.
 */
package com.zalvono.dsphoto.net;

import android.content.Context;

import com.zalvono.dsphoto.R;

import java.io.IOException;

public class WebApiException extends IOException {
	private static final long serialVersionUID = 1L;

	public static final int CUSTOM_SESSION_TIME_OUT = -1000;
	
	public static final int WEBAPI_HOME_FOLDER_DISABLED = 602;
	public static final int WEBAPI_ACCOUNT_DISABLED = 603;
	public static final int WEBAPI_DIFF_OUT_OF_SYNC = 700;
	public static final int WEBAPI_DIFF_DB_UPGRADING = 600;
	public static final int WEBAPI_UPLOAD_SPACE_NOTE_ENOUGH = 604;
	public static final int WEBAPI_NO_APP_PRIVILEGE = 160;
	
	public static final int CORE_SID_NOT_FOUND = 119;	
	public static final int WEBAPI_NO_PERMISSION = 105;

	protected int mErrorCode;

	public WebApiException(int errCode) {
		// The code also goes into the message, for example "error code = 105".
		super("error code = " + errCode);
		this.mErrorCode = errCode;
	}

	public int getErrorStrId() {
		// Only 553 has its own message; every other code gets the unknown-error string.
		switch (mErrorCode) {
			case WebAPIErrorCode.PHOTOSTATION_DUPLICATE_SHARE_NAME:
				return R.string.str_shared_album_duplicate;
			default:
				return R.string.str_unknown_error;
		}
	}

	public int getErrorCode() {
		return this.mErrorCode;
	}

	public boolean isNoPermissionError() {
		return isNoPermissionError(mErrorCode);
	}
	
	public boolean isAlbumNoAccessRight() {
		return mErrorCode == WebAPIErrorCode.PHOTOSTATION_ALBUM_NO_ACCESS_RIGHT;
	}

    public static String interpretUploadErrorCode(Context context, int errorCode) {
	    int strResource;
        // Only 604 maps to the not-enough-space text.
        if (errorCode == WebApiException.WEBAPI_UPLOAD_SPACE_NOTE_ENOUGH) {
            strResource = R.string.error_space_not_enough;
        } else {
            strResource = R.string.error_unknown;
        }
        return context.getString(strResource);
    }

    public static boolean isNoPermissionError(int errCode) {
		// -1000, 119, 105, 160 and 417 count as permission failures; any other code returns false.
		switch (errCode) {
			case CUSTOM_SESSION_TIME_OUT:
			case CORE_SID_NOT_FOUND:
			case WEBAPI_NO_PERMISSION:
			case WEBAPI_NO_APP_PRIVILEGE:
			case WebAPIErrorCode.PHOTOSTATION_ALBUM_NO_ACCESS_RIGHT:
				return true;
			default:
		}
		return false;
	}

}
