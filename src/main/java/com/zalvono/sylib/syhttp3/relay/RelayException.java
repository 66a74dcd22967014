package com.zalvono.sylib.syhttp3.relay;

import java.io.IOException;

/**
 * A relay lookup that failed, with the relay error number.
 */
public class RelayException extends IOException {

    /**
     * The relay knows no server of that name.
     */
    public static final int RELAY_ERR_NOT_FOUND = 4;

    private final int mErrno;

    public RelayException(int errno, String message) {
        super(message);
        mErrno = errno;
    }

    public int getErrno() {
        return mErrno;
    }
}
