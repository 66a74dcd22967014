package com.zalvono.dsphoto.net;

import java.io.Serializable;

/**
 * One entry of the SYNO.API.Info answer: the script path of an API and the versions it accepts.
 * Parsed by Gson, so the field names are the JSON keys. Serializable because the known-API map is
 * stored to a file between sessions.
 */
public class API implements Serializable {
    private int minVersion;
    private int maxVersion;
    private String path;

    public API(int minVersion, int maxVersion, String path) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.path = path;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    /**
     * Path relative to the web API folder, for example "query.php".
     */
    public String getPath() {
        return path;
    }
}
