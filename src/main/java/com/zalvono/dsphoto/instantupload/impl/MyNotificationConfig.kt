/*
 * Supplies the app name string and splash icon for backup notifications.
 */
package com.zalvono.dsphoto.instantupload.impl

import com.zalvono.dsphoto.R
import com.zalvono.syphotobackup.core.NotificationConfig

class MyNotificationConfig : NotificationConfig(R.string.app_name, R.drawable.splash_icon)
