package com.zalvono.lib.downloadmanager.net;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Implementations write their key-value pairs onto an opened connection.
 */
public interface Builder {
    public void write(URLConnection conn) throws IOException;
    public Builder putKeyValuePair(String name, String value);
}
