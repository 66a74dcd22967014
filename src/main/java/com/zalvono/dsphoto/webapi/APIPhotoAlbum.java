/*
 * Constants for the album web API: its API name, version 1, the method names list, edit, getinfo,
 * create, delete and move, and a thumbnail size parameter, with shared keys inherited from
 * APIBase.
 */
package com.zalvono.dsphoto.webapi;

public class APIPhotoAlbum extends APIBase {
    
    public static final int API_VERSION = 1;

    public static final String API_NAME = "SYNO.PhotoStation.Album";
	
	public static final String METHOD_LIST = "list";
	public static final String METHOD_EDIT = "edit";
	public static final String METHOD_GET_INFO = "getinfo";
	public static final String METHOD_CREATE = "create";
	public static final String METHOD_DELETE = "delete";
	public static final String METHOD_MOVE = "move";

    //Miscellaneous
    public static final String PARAM_THUMB_SIZE = "thumb_size";
    public static final String PARAM_XXXX = "xxxx";
    
}
