/*
 * Holds the names of the MD5LIST backup table and its columns, integer codes for true and false,
 * and two marker strings.
 */
package com.zalvono.dsphoto.instantupload;

import android.provider.BaseColumns;

/**
 * Table and column names of the backup DB.
 */
public interface BackupDBConstants extends BaseColumns {
    
    /**
     * Integer encodings used where a true or false value is stored as a number.
     */
    public static final int BOOL_TRUE = 1;
    public static final int BOOL_FALSE = 0;
    
    /**
     * Through BaseColumns, the standard _ID and _COUNT names are available alongside these
     * columns.
     */
    public static final String BackupTableName = "MD5LIST";
    public static final String _MD5 = "_md5";
    public static final String _PATH = "_path";
    public static final String _DATA_SOURCE = "_data_source";
    public static final String _ADDED_TIME = "_added_time";
    public static final String _MODIFIED_TIME = "_modified_time";
    public static final String _TAKEN_TIME = "_taken_time";
    public static final String _DB_ID = "_db_id";
    public static final String _DB_TYPE = "_db_type";
    public static final String _HAD_BEEN_CLEANED = "_had_been_cleaned";
    public static final String _UPLOAD_TIME = "_upload_time";
    public static final String _UPLOADED = "_uploaded";
    public static final String MD5_NOT_EXIST = "FILE_DELETED";
    public static final String FAKE_MD5 = "FAKE_MD5";
}
