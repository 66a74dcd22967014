/*
 * An IOException for a denied permission, mapped to ERR_NO_PERMISSION by DownloadExceptionMap.
 */
package com.zalvono.lib.downloadmanager.errors;

import java.io.IOException;

public class PermissionDeniedException extends IOException {

    public PermissionDeniedException(String detailMessage) {
        super(detailMessage);
    }
    
    public PermissionDeniedException(String detailMessage, Throwable cause) {
        super(detailMessage);
        initCause(cause);
    }
    
    public PermissionDeniedException(Throwable cause) {
        // The message is taken from the cause's toString text, or is null when there is no cause.
        super(cause == null ? null : cause.toString());
        initCause(cause);
     }

}
