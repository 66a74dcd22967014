/*
 * An unchecked exception that carries an integer status plus optional extra values for the code
 * that catches it. The constants fall into a group below zero and a group from zero up. Both
 * constructors are package-private, so only classes in this package can create one.
 */
package com.zalvono.dsphoto.connection;

public class APIException extends RuntimeException {

    public static final int NO_CONNECTIVITY = -1;
    public static final int FAILED_CONNECTION = -2;
    public static final int SSL_NOT_TRUSTED = -3;
    public static final int CERTIFICATE_FINGERPRINT = -4;
    public static final int RELAY_EXCEPTION = -5;
    public static final int LOGIN_RESPONSE_INCORRECT = -6;
    public static final int DESTINATION_NOT_FOUND = -7;

    public static final int SUCCESS = 0;
    public static final int UNKNOWN = 1;
    public static final int WEBAPI_ERROR = 2;
    public static final int PHOTOSTATION_NEEDS_REPAIR = 3;
    public static final int NORUNNING_PHOTOSTATION = 4;

    private int status;
    /**
     * This may be null. The single-argument constructor leaves it null rather than setting an
     * empty array.
     */
    private Object[] additional;

    public int getStatus() {
        return status;
    }

    public Object[] getAdditional() {
        return additional;
    }

    APIException(int status, Object... additional) {
        this.status = status;
        this.additional = additional;
    }

    APIException(int status) {
        // Passing a bare null to the varargs parameter passes null as the array itself. As a
        // result, getAdditional() returns null here, not an empty array.
        this(status, null);
    }


}
