/*
 * Response carrying tags for several photos: data wraps a list of pairs, and each pair links a
 * photo id to its TagVo.Tag list.
 */
package com.zalvono.dsphoto.vos;

import java.util.List;

public class MultiImageTagVo extends BaseVo {

    private ImageTagPairs data;

    public ImageTagPairs getData() {
        return data;
    }

    public static class ImageTagPair {
        private List<TagVo.Tag> tags;
        private String photoId;

        public String getPhotoId() {
            return photoId;
        }

        public List<TagVo.Tag> getTags() {
            return tags;
        }
    }

    public static class ImageTagPairs {
        /**
         * Exposed through getImageTagPairs even though the field is named tags.
         */
        private List<ImageTagPair> tags;

        public List<ImageTagPair> getImageTagPairs() {
            return tags;
        }
    }
}
