/*
 * An IOException for a download that did not finish; it can be built from a message, a cause, or
 * both.
 */
package com.zalvono.lib.downloadmanager.errors;

import java.io.IOException;

public class DownloadIncompleteException extends IOException {
    private static final long serialVersionUID = -123418695948969840L;

    public DownloadIncompleteException(String s) {
        super(s);
    }
    
    public DownloadIncompleteException(String s, Throwable cause) {
        super(s);
        initCause(cause);
    }

    public DownloadIncompleteException(Throwable cause) {
        // With only a cause, the message is the cause's toString text, and a null cause gives a
        // null message instead of failing.
        super(cause == null ? null : cause.toString());
        initCause(cause);
     }
}
