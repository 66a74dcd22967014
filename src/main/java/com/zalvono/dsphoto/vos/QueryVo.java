/*
 * Response mapping string keys to API entries; the map is returned by reference.
 */
package com.zalvono.dsphoto.vos;

import com.zalvono.dsphoto.net.API;

import java.util.HashMap;

public class QueryVo extends BaseVo {

    private HashMap<String, API> data;

    public HashMap<String, API> getData() {
        return data;
    }
}
