package com.vellaza.baselib.model;

/**
 * The body of a post-comment request.
 */
public class PostComment {

    private Comment comment;

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
