/*
 * Holds the screen height and the status-bar height in px, each read once from the system
 * resources when the class first loads.
 */
package com.library.util;

import android.content.res.Resources;

/**
 * Screen sizes in px, read from the system resources.
 */
public class UIScreen {
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static int statusBarHeight = statusBarHeight();

    private static int statusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the framework's status_bar_height dimen; an id of 0 means it was not found, and
        // the height is then 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
