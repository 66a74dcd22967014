package com.zalvono.sylib.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes a stream, reader, cursor or body, ignoring null and any IOException.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
