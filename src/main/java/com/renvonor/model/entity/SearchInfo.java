package com.renvonor.model.entity;

/**
 * Row of the search history (SearchHistoryDBHelper): its row id and the search key.
 */
public class SearchInfo {
    private int id;
    private String searchKey;

    public SearchInfo(int id, String searchKey) {
        this.id = id;
        this.searchKey = searchKey;
    }

    public int getId() {
        return id;
    }

    public String getSearchKey() {
        return searchKey;
    }
}
