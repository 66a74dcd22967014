/*
 * Response whose data is a list of BasicItem entries; the getter and setter pass the list
 * reference through unchanged.
 */
package com.zalvono.dsphoto.vos;

import java.util.List;

public class PhotoVo extends BaseVo {

    private List<BasicItem> data;

    public List<BasicItem> getData() {
        return data;
    }

    public void setData(List<BasicItem> data) {
        this.data = data;
    }
}
