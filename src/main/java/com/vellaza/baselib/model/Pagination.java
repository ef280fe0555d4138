package com.vellaza.baselib.model;

/**
 * Paging data of a list response.
 */
public class Pagination {

    private int total_count;
    private int current_page;

    public int getTotal_count() {
        return total_count;
    }

    public int getCurrent_page() {
        return current_page;
    }
}
