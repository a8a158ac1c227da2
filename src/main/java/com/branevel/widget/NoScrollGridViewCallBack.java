/*
 * The ItemCallBack sits in a static field, so one callback is shared by every instance and stays
 * until replaced; measuring is as in NoScrollGridView.
 */
package com.branevel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.branevel.ui.NoScrollGridView;

/**
 * Favourites grid; the ItemCallBack set here is told when an item's selection changes.
 */
public class NoScrollGridViewCallBack extends NoScrollGridView {
    private static ItemCallBack mItemCallBack;

    public NoScrollGridViewCallBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setmItemCallBack(ItemCallBack itemCallBack) {
        mItemCallBack = itemCallBack;
    }

    public static ItemCallBack getmItemCallBack() {
        return mItemCallBack;
    }
}
