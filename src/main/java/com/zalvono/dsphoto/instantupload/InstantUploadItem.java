/*
 * Holds one upload candidate: a file body with its base name and extension, all set once by the
 * constructor and then only read through getters; the constructor logs the name and extension at
 * debug level.
 */
package com.zalvono.dsphoto.instantupload;

import com.zalvono.SynoLog;

public class InstantUploadItem {
    private static final String LOG_TAG = "InstantUploadItem";
    private IUFileBody fileBody;
    private String baseName;
    private String ext;

    public InstantUploadItem(IUFileBody fileBody, String baseName, String ext) {
        this.fileBody = fileBody;
        this.baseName = baseName;
        this.ext = ext;

        SynoLog.d(LOG_TAG, "new  InstansUploadItem : ");
        SynoLog.d(LOG_TAG, "baseName = " + this.baseName);
        SynoLog.d(LOG_TAG, "ext = " + this.ext);
    }

    public IUFileBody getFileBody() {
        return fileBody;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getExt() {
        return ext;
    }
}
