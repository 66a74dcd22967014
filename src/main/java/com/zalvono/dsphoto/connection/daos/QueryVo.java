/*
 * Gson model of an API query response whose "data" object maps each string key to an API entry.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;
import com.zalvono.dsphoto.net.API;

import java.util.HashMap;

public class QueryVo extends BaseVo {
    @SerializedName("data")
    private HashMap<String, API> data;

    public HashMap<String, API> getData() {
        return data;
    }
}
