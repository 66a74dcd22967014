/*
 * Gson model of a tag list response: "data" holds a Tags wrapper whose "tags" array parses into
 * Tag entries of id, name, type and item tag id.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoTagListVo extends BaseVo {
    @SerializedName("data")
    private Tags data;

    public Tags getData() {
        return data;
    }

    /**
     * Only type and name have getters; the tag id and item tag id are parsed but stay private.
     */
    public static class Tag {
        @SerializedName("id")
        private String tagId;
        @SerializedName("name")
        private String name;
        @SerializedName("type")
        private String type;
        @SerializedName("item_tag_id")
        private String tagItemId;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    public static class Tags {
        @SerializedName("tags")
        private List<Tag> tags;

        public List<Tag> getTags() {
            return tags;
        }
    }
}
