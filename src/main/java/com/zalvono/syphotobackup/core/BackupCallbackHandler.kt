package com.zalvono.syphotobackup.core

import com.zalvono.syphotobackup.util.ServiceStatus

abstract class BackupCallbackHandler {
    open fun updateImageDb() {}

    open fun clearConvertFiles() {}

    open fun doReconnect() {}

    /**
     * Clears the pause before marking the service started and restarting it, so the restarted loop
     * does not stop straight away.
     */
    fun onReconnectSuccess() {
        PBServiceManager.isPaused = false
        PBServiceManager.updateStatus(ServiceStatus.STARTED)
        PBServiceManager.startService()
    }

    /**
     * Generates Java overloads so Java callers can omit the status and error code.
     */
    @JvmOverloads
    fun onReconnectFailed(result: ServiceStatus = ServiceStatus.ERROR_LOGIN_FAILED, errorCode: Int = -1) {
        PBServiceManager.updateStatus(result, errorCode)
    }
}
