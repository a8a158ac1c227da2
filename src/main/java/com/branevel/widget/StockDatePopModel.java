/*
 * Immutable pair built by StockDatePopView.setData; index holds the value from the values array,
 * not the option's position.
 */
package com.branevel.widget;

/**
 * One option of a StockDatePopView: the text shown and its index value.
 */
public class StockDatePopModel {
    private final String showString;
    private final int index;

    public StockDatePopModel(String showString, int index) {
        this.showString = showString;
        this.index = index;
    }

    public String getShowString() {
        return showString;
    }

    public int getIndex() {
        return index;
    }
}
