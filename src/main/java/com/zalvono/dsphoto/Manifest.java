/*
 * Exposes one permission name string as a constant nested under Manifest.permission.
 */
package com.zalvono.dsphoto;

public final class Manifest {
    public static final class permission {
        public static final String PERMISSION_HISTORY_DATA = "com.zalvono.PERMISSION_HISTORY_DATA";
    }
}
