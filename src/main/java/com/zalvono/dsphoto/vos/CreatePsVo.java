/*
 * Response for creating a shared album; it exposes only the new album's id.
 */
package com.zalvono.dsphoto.vos;

public class CreatePsVo extends BaseVo {

    private Data data;

    /**
     * Reads through data with no null check, so a response without data throws
     * NullPointerException.
     */
    public String getSharedAlbumId() {
        return data.getId();
    }

    private class Data {

        private String id;

        public String getId() {
            return id;
        }
    }
}
