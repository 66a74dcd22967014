package com.zalvono.sylib.syhttp3.tuple;

/**
 * One request parameter: a key and its value.
 */
public class BasicKeyValuePair {

    public final String first;
    public final String second;

    public BasicKeyValuePair(String key, String value) {
        first = key;
        second = value;
    }
}
