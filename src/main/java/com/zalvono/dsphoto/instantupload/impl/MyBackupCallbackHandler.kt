/*
 * Retries the instant-upload login from the saved login info and reports the outcome through
 * BackupCallbackHandler callbacks. doReconnect checks the activation flag and the saved info, then
 * normalizes the saved address. It writes the personal name, host and port back onto the info
 * object and calls doLoginAction. That method runs the server probe and the login on the io
 * scheduler. It maps the result to one onReconnectSuccess or onReconnectFailed call, with a
 * specific status for account, package-not-running and certificate failures.
 */
package com.zalvono.dsphoto.instantupload.impl

import com.zalvono.dsphoto.App
import com.zalvono.dsphoto.Common
import com.zalvono.dsphoto.instantupload.InstantUploadConfig
import com.zalvono.dsphoto.instantupload.ui.IUPreferenceActivity
import com.zalvono.dsphoto.net.AbsConnectionManager
import com.zalvono.dsphoto.util.SchedulerProvider
import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException
import com.zalvono.syphotobackup.core.BackupCallbackHandler
import com.zalvono.syphotobackup.notification.BackupNotificationHelper
import com.zalvono.syphotobackup.util.ServiceStatus
import io.reactivex.Single

class MyBackupCallbackHandler: BackupCallbackHandler() {
    override fun doReconnect() {
        val backupActivated = InstantUploadConfig.getBackupActivatedPref(App.getContext())
        val loginInfo = InstantUploadConfig.getLoginInfo(App.getContext())
        // When backup is off or no login is saved, no network work happens; both cases end in the
        // generic failure.
        if (!backupActivated || loginInfo == null) {
            onReconnectFailed()
            return
        }

        var iotAddress = loginInfo.address
        val httpSource = loginInfo.httpsPref
        // Trimming the slash first lets "/photo/" match the next check: "host/photo/" becomes
        // "host/photo", then "host".
        if (iotAddress.endsWith("/")) {
            iotAddress = iotAddress.substring(0, iotAddress.length - 1)
        }

        if (iotAddress.endsWith("/photo")) {
            iotAddress = iotAddress.substring(0, iotAddress.length - 6)
        }

        // The first "/~" splits the address: "host/~user" gives personal name "user" and address
        // "host". Anything after the marker, slashes included, goes into the name.
        if (iotAddress.contains("/~")) {
            val startIndex = iotAddress.indexOf("/~")
            val personalName = iotAddress.substring(startIndex + 2)
            loginInfo.setPersonalName(personalName)
            iotAddress = iotAddress.substring(0, startIndex)
        }

        val normalActor = SynoURL.composeValidURL(iotAddress, httpSource, 80, 443)
        // Host and port come from the composed URL, not the raw string; 80 and 443 are the
        // well-known HTTP and HTTPS ports.
        loginInfo.setIpPort(normalActor.url.host, normalActor.url.port)

        doLoginAction(loginInfo)
    }

    private fun doLoginAction(loginInfo: InstantUploadConfig.UploadLoginInfo) {
        // Set before subscribing, so it is already in effect when the callable runs on the io
        // thread.
        Common.setVerifyCertFingerprint(true)

        Single.fromCallable {
            // The web API probe and the login are both blocking, so they run inside fromCallable
            // on the io scheduler. The WEB_API manager is used when the probe succeeds, otherwise
            // CGI.
            val connectionManager = if (AbsConnectionManager.isWebApiExist(
                    loginInfo.ip,
                    loginInfo.port,
                    loginInfo.personalName,
                    loginInfo.httpsPref
                )
            ) {
                AbsConnectionManager.createNewIUInstance(AbsConnectionManager.WEB_API)
            } else {
                AbsConnectionManager.createNewIUInstance(AbsConnectionManager.CGI)
            }

            connectionManager.login(
                loginInfo.address,
                loginInfo.ip,
                loginInfo.port,
                loginInfo.personalName,
                loginInfo.account,
                loginInfo.password,
                loginInfo.httpsPref
            )
        }.subscribeOn(SchedulerProvider.io()).subscribe(
            {
                    // No observeOn is applied, so both callbacks run on an io thread, not the main
                    // thread.
                    connectionInfo: Common.ConnectionInfo? ->
                val context = App.getContext()
                // Each handled branch returns early, so exactly one reconnect callback fires; null
                // and unlisted values fall through to the generic failure below.
                when (connectionInfo) {
                    Common.ConnectionInfo.SUCCESS -> {
                        onReconnectSuccess()
                        return@subscribe
                    }

                    Common.ConnectionInfo.ERROR_ACCOUNT -> {
                        // Only an account error also posts a suspended-backup notification,
                        // carrying the pending intent from IUPreferenceActivity.
                        BackupNotificationHelper.notifyBackupSuspended(
                            context,
                            ServiceStatus.ERROR_ACCOUNT_FAILED.getStatusStr(context),
                            IUPreferenceActivity.getNavigatePendingIntent(context)
                        )
                        onReconnectFailed(ServiceStatus.ERROR_ACCOUNT_FAILED)
                        return@subscribe
                    }

                    Common.ConnectionInfo.NORUNNING_PHOTOSTATION -> {
                        onReconnectFailed(ServiceStatus.ERROR_PACKAGE_NOT_RUNNING)
                        return@subscribe
                    }

                    else -> {
                    }
                }

                onReconnectFailed()
            },
            { throwable: Throwable ->
                if (throwable is CertificateFingerprintException) {
                    // The exception is stored on the instance from getIUInstance, not on the
                    // manager created inside the callable.
                    val connectionManager = AbsConnectionManager.getIUInstance()
                    connectionManager.notLoginException = throwable
                    onReconnectFailed(ServiceStatus.ERROR_CERTIFICATE_UNTRUSTED)
                } else if (Common.isVerifyCertException(throwable)) {
                    onReconnectFailed(ServiceStatus.ERROR_CERTIFICATE_UNTRUSTED)
                } else {
                    // Relay errors of any code, and throwables of any other kind, end in the
                    // generic failure callback.
                    onReconnectFailed()
                }
            }
        )
    }
}
