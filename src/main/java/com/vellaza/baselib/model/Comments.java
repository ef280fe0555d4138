package com.vellaza.baselib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment as the server lists it: its text, who wrote it and when.
 */
public class Comments {

    private String text;
    @SerializedName("commented_by")
    private String commentedBy;
    @SerializedName("created_at")
    private String createdAt;

    public String getText() {
        return text;
    }

    public String getCommentedBy() {
        return commentedBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
