/*
 * Holds comments as a list of string-keyed maps together with whether commenting is allowed; the
 * list starts empty, and setCommentList replaces it by reference.
 */
package com.zalvono.dsphoto.item;

import java.util.ArrayList;
import java.util.Map;

public class Comment {

    private ArrayList<Map<String, String>> commentList = new ArrayList<>();

    private boolean isCommentable;

    public ArrayList<Map<String, String>> getCommentList() { return commentList; }

    public void setCommentList(ArrayList<Map<String, String>> commentList) { this.commentList = commentList; }

    public boolean isCommentable() { return isCommentable; }

    public void setCommentable(boolean isCommentable) { this.isCommentable = isCommentable; }
}
