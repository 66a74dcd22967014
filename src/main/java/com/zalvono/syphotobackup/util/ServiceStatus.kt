/*
 * Lists the backup service states, each tied to the string resource shown for it, and groups them
 * with predicate methods. Callers map a status to display text with getStatusStr and decide how to
 * handle it through isError, isStatusSuspended, isAutoRetryRecoverable and isPathError. These
 * groups overlap, so one status can answer true to several of them.
 */
package com.zalvono.syphotobackup.util

import android.content.Context
import com.zalvono.syphotobackup.R
import com.zalvono.syphotobackup.core.SyPhotoBackup

enum class ServiceStatus (private val strId: Int) {
    STOP(R.string.str_photo_backup_status_suspended),
    STARTED(R.string.str_photo_backup_status_connected),
    UPLOADING(R.string.str_photo_backup_status_connected),
    WAITING(R.string.str_photo_backup_status_connected),
    PREPARING(R.string.str_calculating),
    NO_WIFI(R.string.str_photo_backup_suspend_for_wifi_only),
    NO_NETWORK(R.string.error_network_not_available),
    NO_CHARGE(R.string.upload_status_no_charge),
    RECONNECTING(R.string.str_photo_backup_status_connecting),
    ERROR_NO_SPACE_PERMISSION (R.string.error_no_upload_permission),
    ERROR_UNKNOWN(R.string.error_unknown),
    ERROR_API(R.string.error_unknown),
    ERROR_EXCEED_QUOTA(R.string.error_insufficient_space),
    ERROR_LOGIN_FAILED(R.string.error_connection_lost),
    ERROR_NO_STORAGE_PERMISSION (R.string.error_noprivilege_short),
    ERROR_NO_SUCH_API(R.string.error_package_not_found),
    ERROR_CERTIFICATE_UNTRUSTED(R.string.error_certificate_is_replaced),
    ERROR_ACCOUNT_FAILED(R.string.error_incorrect_account),
    ERROR_SUBPATH_NO_PERMISSION (R.string.upload_status_no_permission),
    ERROR_BAD_DESTINATION(R.string.error_dest_no_path),
    ERROR_PACKAGE_NOT_RUNNING(R.string.error_package_not_found);

    /**
     * Every resource is formatted with the configured app name as its one argument; a string
     * without a format slot comes back unchanged.
     */
    fun getStatusStr(context: Context): String {
        return String.format(context.getString(strId), context.getString(SyPhotoBackup.notificationConfig.appNameResId))
    }

    /**
     * Covers every unrecoverable status plus three recoverable ones; STOP, the suspended states
     * and statuses such as ERROR_CERTIFICATE_UNTRUSTED return false.
     */
    fun isError(): Boolean {
        return this == ERROR_UNKNOWN || this == ERROR_LOGIN_FAILED || this == ERROR_ACCOUNT_FAILED || isUnrecoverableError()
    }

    fun isUnrecoverableError(): Boolean {
        return (this == ERROR_EXCEED_QUOTA
                || this == ERROR_NO_SUCH_API
                || this == ERROR_NO_STORAGE_PERMISSION
                || this == ERROR_API
                || this == ERROR_SUBPATH_NO_PERMISSION
                || this == ERROR_BAD_DESTINATION)
    }

    /**
     * True only for NO_WIFI, NO_NETWORK and NO_CHARGE; of these, NO_CHARGE is left out of
     * isAutoRetryRecoverable.
     */
    fun isStatusSuspended(): Boolean {
        return isNoWifi() || isNoNetwork() || isNoCharge()
    }

    fun isNoWifi(): Boolean {
        return this == NO_WIFI
    }

    fun isNoNetwork(): Boolean {
        return this == NO_NETWORK
    }

    fun isNoCharge(): Boolean {
        return this == NO_CHARGE
    }

    /**
     * ERROR_NO_STORAGE_PERMISSION is also listed by isUnrecoverableError, so callers that check
     * both get true from each.
     */
    fun isAutoRetryRecoverable(): Boolean {
        return isNoWifi() || isNoNetwork() || this == ERROR_LOGIN_FAILED || this == ERROR_NO_STORAGE_PERMISSION || this == ERROR_UNKNOWN
    }

    fun isStoragePermissionError(): Boolean {
        return this == ERROR_NO_STORAGE_PERMISSION
    }

    fun isPathError(): Boolean {
        return this == ERROR_BAD_DESTINATION || this == ERROR_NO_SPACE_PERMISSION || this == ERROR_NO_STORAGE_PERMISSION || this == ERROR_SUBPATH_NO_PERMISSION
    }
}
