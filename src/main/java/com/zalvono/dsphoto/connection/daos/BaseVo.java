/*
 * Common response envelope parsed by Gson: a success flag and, inside the error object, a numeric
 * code; the response classes here extend it and add their data.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

public class BaseVo {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error")
    private ErrorCodeVo error;

    public boolean getSuccess() {
        return success;
    }

    public ErrorCodeVo getError() {
        return error;
    }

    public static class ErrorCodeVo {
        @SerializedName("code")
        private int code;

        public int getCode() {
            return code;
        }
    }
}
