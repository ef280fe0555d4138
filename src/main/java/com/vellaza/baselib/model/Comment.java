package com.vellaza.baselib.model;

/**
 * A comment to post on a resource, such as a booking.
 */
public class Comment {

    private int resource_id;
    private String resource_type;
    private String text;

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    public void setText(String text) {
        this.text = text;
    }
}
