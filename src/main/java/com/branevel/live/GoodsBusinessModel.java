/*
 * Holds a platform's fixed display name and server value, plus a changeable selection mark that
 * GoodsBusinessPopView reads and sets.
 */
package com.branevel.live;

/**
 * A platform of the platform picker: its name, the value sent to the server and whether it is
 * selected (select tag 1).
 */
public class GoodsBusinessModel {
    private final String name;
    private final String value;
    /**
     * Package-private so the picker can read it directly; 1 marks the selected entry.
     */
    int selectTag;

    public GoodsBusinessModel(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setSelectTag(int selectTag) {
        this.selectTag = selectTag;
    }
}
