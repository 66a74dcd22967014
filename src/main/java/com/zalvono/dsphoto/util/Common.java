/*
 * Shared constants: the preferences file name and a five-column album grid width.
 */
package com.zalvono.dsphoto.util;

public class Common {
    public static final String PREF_NAME = "setting_pref";
    public static final int ALBUM_GRID_COLUMN_COUNT = 5;
}
