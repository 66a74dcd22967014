/*
 * Holds the numeric error codes the web API reports, grouped by feature area, plus messageLookup,
 * which turns a code into text to show the user. Only three codes have their own localized
 * message. Every other value, including the rest of the constants declared here, falls back to a
 * generic "Error code: N" string. The lookup reads string resources through App.getContext(), so
 * that context must be available when it is called.
 */
package com.zalvono.dsphoto.connection;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;

public class WebAPIErrorCode {

    /**
     * These codes share a numeric space with each other but not with APIException's statuses.
     * Nothing in this class converts between the two.
     */
    public static final int WEBAPI_ERR_BAD_REQUEST = 101;
    public static final int PHOTOSTATION_COVER_ACCESS_DENY = 526;
    public static final int PHOTOSTATION_COVER_EMPTY_ALBUM = 527;

    public static final int PHOTOSTATION_AUTH_LOGIN_NOPRIVILEGE = 406;
    public static final int PHOTOSTATION_AUTH_LOGIN_ERROR = 407;
    public static final int PHOTOSTATION_AUTH_LOGIN_DISABLE_ACCOUNT = 408;
    public static final int PHOTOSTATION_AUTH_MAX_TRIES = 410;

    public static final int PHOTOSTATION_ALBUM_PASSWORD_ERROR = 416;
    public static final int PHOTOSTATION_ALBUM_NO_ACCESS_RIGHT = 417;
    public static final int PHOTOSTATION_ALBUM_NO_UPLOAD_RIGHT = 418;
    public static final int PHOTOSTATION_ALBUM_NO_MANAGE_RIGHT = 419;
    public static final int PHOTOSTATION_ALBUM_NOT_ADMIN = 420;
    public static final int PHOTOSTATION_ALBUM_HAS_EXIST = 421;
    public static final int PHOTOSTATION_ALBUM_CREATE_FAIL = 422;
    public static final int PHOTOSTATION_ALBUM_EDIT_FAIL = 423;
    public static final int PHOTOSTATION_ALBUM_DELETE_FAIL = 424;

    public static final int PHOTOSTATION_PERMISSION_BAD_PARAMS = 426;
    public static final int PHOTOSTATION_PERMISSION_ACCESS_DENY = 427;

    public static final int PHOTOSTATION_SMARTALBUM_NO_SUCH_NAME = 446;

    /**
     * The declaration order does not follow numeric order, since 477 appears before 476. Only the
     * values matter, and they must stay distinct to be usable as switch cases.
     */
    public static final int PHOTOSTATION_CATEGORY_WRONG_ID_FORMAT = 477;
    public static final int PHOTOSTATION_CATEGORY_ACCESS_DENY = 476;
    public static final int PHOTOSTATION_CATEGORY_GETINFO_FAIL = 478;
    public static final int PHOTOSTATION_CATEGORY_CREATE_FAIL = 479;
    public static final int PHOTOSTATION_CATEGORY_DELETE_FAIL = 480;
    public static final int PHOTOSTATION_CATEGORY_EDIT_FAIL = 481;
    public static final int PHOTOSTATION_CATEGORY_ARRANGE_FAIL = 482;
    public static final int PHOTOSTATION_CATEGORY_ADD_ITEM_FAIL = 483;
    public static final int PHOTOSTATION_CATEGORY_LIST_ITEM_FAIL = 484;
    public static final int PHOTOSTATION_CATEGORY_REMOVE_ITEM_FAIL = 485;
    public static final int PHOTOSTATION_CATEGORY_ARRANGE_ITEM_FAIL = 486;

    public static final int PHOTOSTATION_PHOTO_BAD_PARAMS = 456;
    public static final int PHOTOSTATION_PHOTO_ACCESS_DENY = 457;

    public static final int PHOTOSTATION_THUMB_BAD_PARAMS = 501;
    public static final int PHOTOSTATION_THUMB_ACCESS_DENY = 502;

    public static final int PHOTOSTATION_DOWNLOAD_BAD_PARAMS = 506;
    public static final int PHOTOSTATION_DOWNLOAD_ACCESS_DENY = 507;

    public static final int PHOTOSTATION_FILE_BAD_PARAMS = 516;
    public static final int PHOTOSTATION_FILE_ACCESS_DENY = 517;
    public static final int PHOTOSTATION_FILE_FILE_EXT_ERR = 518;
    /**
     * This is the server's code 519. It is separate from APIException.DESTINATION_NOT_FOUND, which
     * is -7.
     */
    public static final int PHOTOSTATION_FILE_DESTINATION_NOT_FOUND = 519;
    public static final int PHOTOSTATION_FILE_UPLOAD_ERROR = 520;
    public static final int PHOTOSTATION_FILE_NO_FILE = 521;
    public static final int PHOTOSTATION_FILE_UPLOAD_CANT_WRITE = 522;

    public static final int PHOTOSTATION_DUPLICATE_SHARE_NAME = 553;

    /**
     * Example: messageLookup(407) returns the error_login_account string. messageLookup(408) has
     * no case, so it returns "Error code: 408".
     */
    public static String messageLookup(int err) {
        switch (err) {
            case WebAPIErrorCode.PHOTOSTATION_AUTH_LOGIN_NOPRIVILEGE:
                return App.getContext().getString(R.string.error_noprivilege);
            case WebAPIErrorCode.PHOTOSTATION_AUTH_MAX_TRIES:
                return App.getContext().getString(R.string.error_max_tries);
            case WebAPIErrorCode.PHOTOSTATION_AUTH_LOGIN_ERROR:
                return App.getContext().getString(R.string.error_login_account);
            default:
                // The code is printed in plain decimal, so a negative input such as -1 gives
                // "Error code: -1".
                return "Error code: " + Integer.toString(err);
        }
    }

}
