package com.zalvono.dsphoto.vos;

/**
 * Reply of tag creation: the new tag's id.
 */
public class CreateTagResultVo extends BaseVo {
    private Result data;

    public Result getData() {
        return data;
    }

    public static class Result {
        private String id;

        public String getId() {
            return id;
        }
    }
}
