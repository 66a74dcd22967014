/*
 * Common response envelope: a success flag and an error object holding a numeric code. Nothing in
 * these classes assigns the fields.
 */
package com.zalvono.dsphoto.vos;

public class BaseVo {

    private boolean success;
    private ErrorCodeVo error;

    public boolean getSuccess() {
        return success;
    }

    public ErrorCodeVo getError() {
        return error;
    }

    public static class ErrorCodeVo {
        private int code;

        public int getCode() {
            return code;
        }
    }
}
