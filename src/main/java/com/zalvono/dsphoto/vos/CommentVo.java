/*
 * Gson target for a comments reply: data wraps a list of comments, and each comment carries a
 * name, email, text and date as strings.
 */
package com.zalvono.dsphoto.vos;

import java.util.List;

/**
 * Comments of one photo or video.
 */
public class CommentVo extends BaseVo {
    private Comments data;

    public Comments getData() {
        return data;
    }

    public static class Comments {
        private List<Comment> comments;

        /**
         * Null when the reply has no "comments" key, since Gson leaves absent fields at their
         * defaults.
         */
        public List<Comment> getComments() {
            return comments;
        }
    }

    public static class Comment {
        private String name;
        private String email;
        private String comment;
        private String date;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getComment() {
            return comment;
        }

        /**
         * The date stays the server's text and is not parsed here.
         */
        public String getDate() {
            return date;
        }
    }
}
