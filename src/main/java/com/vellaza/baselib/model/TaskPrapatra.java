package com.vellaza.baselib.model;

import com.vellaza.baselib.model.interlink_model.Item;

import java.util.Date;
import java.util.List;

/**
 * One submission of a form: who sent it, when, and its answers (each an Item, name = question,
 * description = answer). The clicked flag is the list row's open state, not server data.
 */
public class TaskPrapatra {

    private Date submitted_at;
    private String submitted_by;
    private List<Item> answers;
    private transient boolean clicked;

    public Date getSubmitted_at() {
        return submitted_at;
    }

    public String getSubmitted_by() {
        return submitted_by;
    }

    public List<Item> getAnswers() {
        return answers;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
