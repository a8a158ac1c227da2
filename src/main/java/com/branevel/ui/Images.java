/*
 * Plain data holder: public fields, with no methods or checks.
 */
package com.branevel.ui;

/**
 * One picture of a NineViewGroup: its address, the small version and its width:height rate.
 */
public class Images {
    public String picAdd;
    public String smallPicAdd;
    public float spicSideRate;
}
