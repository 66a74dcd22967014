/*
 * An IOException that reports a lack of storage space for a download; DownloadExceptionMap maps it
 * to ERR_NO_ENOUGH_STORAGE.
 */
package com.zalvono.lib.downloadmanager.errors;

import java.io.IOException;

public class NoEnoughStorageException extends IOException{

    private static final long serialVersionUID = -7887396095926071658L;

    public NoEnoughStorageException(String detailMessage) {
        super(detailMessage);
    }

    public NoEnoughStorageException(String detailMessage, Throwable cause) {
        super(detailMessage);
        initCause(cause);
    }

    public NoEnoughStorageException(Throwable cause) {
        // A null cause gives a null message; otherwise the cause's toString text becomes the
        // message.
        super(cause == null ? null : cause.toString());
        initCause(cause);
     }

}
