package com.zalvono.dsphoto.vos;

import com.zalvono.dsphoto.TagItem;

import java.util.List;

/**
 * Reply of the tag list and tag getinfo calls: the tags under "tags".
 */
public class TagContentVo extends BaseVo {
    private Tags data;

    public Tags getData() {
        return data;
    }

    public static class Tags {
        private List<TagItem> tags;

        public List<TagItem> getTags() {
            return tags;
        }
    }
}
