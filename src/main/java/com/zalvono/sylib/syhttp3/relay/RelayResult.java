/*
 * Holds a URL and an integer connectivity value, both fixed when the object is constructed.
 */
package com.zalvono.sylib.syhttp3.relay;

import java.net.URL;

public class RelayResult {

    private URL mUrl;
    private int mConnectivity;

    public RelayResult(URL url, int connectivity) {
        mUrl = url;
        mConnectivity = connectivity;
    }

    public URL getURL() {
        return mUrl;
    }

    /**
     * Returns the same URL as getURL, with no further lookup.
     */
    public URL getRealURL() {
        return getURL();
    }

    public int getConnectivity() {
        return mConnectivity;
    }
}
