/*
 * Holds one brand's Chinese and English names, an int image value and a selection flag, exposed
 * through plain getters and setters with no validation or derived values.
 */
package com.branevel.mine;

public class BrandItemInfo {
    private String brandChName ;
    private String brandEnName ;
    private int brandImage;
    /**
     * Starts unselected until setSelected(true) is called.
     */
    private boolean selected=false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBrandImage(int brandImage) {
        this.brandImage = brandImage;
    }

    public void setBrandChName(String brandChName) {
        this.brandChName = brandChName;
    }

    public void setBrandEnName(String brandEnName) {
        this.brandEnName = brandEnName;
    }

    public String getBrandChName() {
        return brandChName;
    }

    public String getBrandEnName() {
        return brandEnName;
    }

    public int getBrandImage() {
        return brandImage;
    }

}
