package com.zalvono.lib.util;

/**
 * The same server URL as {@link com.zalvono.sylib.data.SynoURL}, under the package the older
 * callers import; composeValidURL here returns this type.
 */
public class SynoURL extends com.zalvono.sylib.data.SynoURL {

    private SynoURL(com.zalvono.sylib.data.SynoURL synoURL) {
        super(synoURL);
    }

    /**
     * @see com.zalvono.sylib.data.SynoURL#composeValidURL(String, boolean, int, int)
     */
    public static SynoURL composeValidURL(String address, boolean isHttps, int httpPort, int httpsPort) {
        com.zalvono.sylib.data.SynoURL synoURL =
                com.zalvono.sylib.data.SynoURL.composeValidURL(address, isHttps, httpPort, httpsPort);
        return synoURL == null ? null : new SynoURL(synoURL);
    }
}
