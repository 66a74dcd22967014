/*
 * Shared request parameter names for the web API: the api, version and method keys that select an
 * endpoint, plus common keys for id, name, paging and extra fields.
 */
package com.zalvono.dsphoto.webapi;

public class APIBase {

	public static final String API = "api";

    public static final String VERSION = "version";
    public static final String METHOD = "method";
    
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_ADDITIONAL = "additional";
}
