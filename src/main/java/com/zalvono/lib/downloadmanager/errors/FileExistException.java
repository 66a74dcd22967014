/*
 * An IOException that reports that a target file already exists; DownloadExceptionMap turns it
 * into ERR_FILE_ALREADY_EXIST.
 */
package com.zalvono.lib.downloadmanager.errors;

import java.io.IOException;

public class FileExistException extends IOException{

    private static final long serialVersionUID = 6738385759990613717L;

    public FileExistException(String detailMessage) {
        super(detailMessage);
    }
    
    public FileExistException(String detailMessage, Throwable cause) {
        super(detailMessage);
        initCause(cause);
    }
    
    public FileExistException(Throwable cause) {
        // Uses the cause's text as the message, or null when the cause is null.
        super(cause == null ? null : cause.toString());
        initCause(cause);
     }
    
}
