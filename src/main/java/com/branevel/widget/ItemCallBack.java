package com.branevel.widget;

import net.InterfaceManager;

/**
 * Item点击
 */

public interface ItemCallBack {
    void itemCall();

    void itemCall(boolean but);

    void itemCall(boolean favoriteAndRead, int playIndex, InterfaceManager.MyFavoriteInfo thisFavorite);
}
