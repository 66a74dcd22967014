package com.zalvono.syphotobackup.core.impl

import com.zalvono.syphotobackup.core.BackupCallbackHandler

/**
 * Default callbacks when the app sets none: no image repository to refresh, no converted files to
 * clear and no way to log in again, so a lost connection stays paused until the next start.
 */
internal class BackupCallbackHandlerImpl : BackupCallbackHandler()
