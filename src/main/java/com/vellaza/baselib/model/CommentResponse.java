package com.vellaza.baselib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The full comment list of a resource, returned after a comment is posted.
 */
public class CommentResponse {

    @SerializedName("comments_list")
    private List<Comments> commentsList;

    public List<Comments> getCommentsList() {
        return commentsList;
    }
}
