/*
 * Maps numeric relay error codes to named constants, each built with its code. getById scans every
 * constant for a matching code and falls back to RELAY_ERR_UNKNOWN (code 1), so an unlisted code
 * such as 42 never yields null.
 */
package com.zalvono.lib.relay;

public enum Errno {

    RELAY_ERR_SUCCESS(0), RELAY_ERR_UNKNOWN(1), RELAY_ERR_AUTH(2), RELAY_ERR_NO_SUCH_API(3), RELAY_ERR_NOT_FOUND(4), RELAY_ERR_NOT_SUPPORTED_VERSION(5), RELAY_ERR_SESSION(
            6), RELAY_ERR_HAS_TUNNEL(7), RELAY_ERR_TL_FAIL(8), RELAY_ERR_INPUT(9), RELAY_ERR_DDNS_OCCUPIED(
            10), RELAY_ERR_SERVER_LIMIT(11), RELAY_ERR_TL_TIMEOUT(12), RELAY_ERR_SERVER_CHANGED(13), RELAY_ERR_IP_CHANGED(
            14), RELAY_ERR_API_KEY_EXPIRED(15), RELAY_ERR_PRIVILEGE(16), RELAY_ERR_VULNERABLE(
            17), RELAY_ERR_MIGRATE(18), RELAY_ERR_DISABLED(19);

    private int mErrno;

    public int getErrno() {
        return mErrno;
    }

    public static Errno getById(int id) {
        for (Errno e : Errno.values()) {
            if (e.getErrno() == id) {
                return e;
            }
        }
        return RELAY_ERR_UNKNOWN;
    }

    private Errno(int errno) {
        mErrno = errno;
    }
}
