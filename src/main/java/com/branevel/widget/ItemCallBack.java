/*
 * Item click callbacks: a plain notice, a visibility change, and a favorite's selection at a
 * position.
 */
package com.branevel.widget;

import net.InterfaceManager;

/**
 * Item点击
 */

public interface ItemCallBack {
    void itemCall();

    void itemCall(boolean isVisible);

    void itemCall(boolean wasSelected, int position, InterfaceManager.MyFavoriteInfo favorite);
}
