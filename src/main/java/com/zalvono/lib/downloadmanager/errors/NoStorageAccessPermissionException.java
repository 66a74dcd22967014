package com.zalvono.lib.downloadmanager.errors;

import java.io.IOException;

/**
 * Thrown when the download's file can be reached neither directly nor through a DocumentFile,
 * that is, no storage access has been granted for its location. Maps to
 * ERR_NO_STORAGE_ACCESS_PERM in DownloadExceptionMap.
 */
public class NoStorageAccessPermissionException extends IOException {

    private static final long serialVersionUID = 3046813914170276502L;

    public NoStorageAccessPermissionException(String detailMessage) {
        super(detailMessage);
    }
}
