/*
 * Holds one search-history keyword; GoodsSuperSearchFragment reads these back from storage.
 */
package com.branevel.model;

/**
 * One keyword of the search history.
 */
public class GoodsSearchModel {
    private String keyword;

    public GoodsSearchModel(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
